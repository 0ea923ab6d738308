/*
 * Models a workflow's initial action on the canvas as three renderers kept in list__Renderers and
 * painted in list order: a main box, a small icon connector below it, and a line joining them. The
 * connector accepts StepBean drops. Connecting through doConnectWithOtherBean or setConnectedStep
 * drops the connector, points the line's input end at the step's renderer and sets
 * is__ConnectWithStep. disconnect and eventBeanRemoved build a fresh connector and clear the flag.
 * Saving writes the main position, the connector position only while unconnected, and the step's
 * id from the container's save map; loading reads these back and resolves the id through the
 * container's load map.
 */
package com.garvitor.workflow.wfbuilder.model.entity.ia;

import com.garvitor.DrasaVio.WorkflowLogFactory;
import com.garvitor.workflow.wfbuilder.model.container.GraphicBeanContainer;
import com.garvitor.workflow.wfbuilder.model.entity.Disconnectable;
import com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean;
import com.garvitor.workflow.wfbuilder.model.entity.PaintComponentException;
import com.garvitor.workflow.wfbuilder.model.entity.step.StepBean;
import com.garvitor.workflow.wfbuilder.view.entity.AbstractBeanRenderer;
import com.garvitor.workflow.wfbuilder.view.entity.IconRenderer;
import com.garvitor.workflow.wfbuilder.view.entity.LineRenderer;
import com.garvitor.workflow.wfbuilder.view.entity.MainRenderer;

import java.awt.Color;
import java.awt.Graphics;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class InitialActionBean 
		extends GenericGraphicBean
		implements Serializable,Disconnectable {
	
	/**
	 * These defaults are replaced by initRenders; _loadGraphicState instead reuses the existing
	 * instances.
	 */
	private MainRenderer renderer__ia = new MainRenderer();
	private IconRenderer renderer__Connector = new IconRenderer();
	private LineRenderer rend__Line = new LineRenderer();
	
	/**
	 * getResult, the save methods and eventBeanRemoved choose their branch from this flag; while
	 * it is true after a connect call, renderer__Connector is null.
	 */
	private boolean is__ConnectWithStep = false;
	
	protected static Color COLOR_TITLE_BACKGROUND = new Color(253,249,206);
	/**
	 * The connector icon is 16 by 16 pixels, applied on every path that builds or restores it.
	 */
	protected static int IA_CONNECTOR_WIDTH = 16;
	protected static int IA_CONNECTOR_HEIGHT = 16;
	
	/**
	 * The vertical gap between the main box's bottom edge and the connector, used by initRenders
	 * and disconnect.
	 */
	public final static int DEFAULT_IA__IA_CONNECTOR_LINE_LENGTH = 100;

	public final static Color DEFAULT__COLOR_IA_CONNECTOR = new Color(230,230,247);
		
	//Saving/Loading Layer constants
	protected final static String SL__ELEMENT_MAIN_RENDERER = "main_renderer";
	/**
	 * Names of the child elements in the saved XML; they must match between the _save and _load
	 * methods.
	 */
	protected final static String SL__ELEMENT_CONN_RENDERER = "conn_renderer";
	
	protected final static String SL__ELEMENT_RESULT_STEP = "result_step";
	/**
	 * Filled once by loadClass on first use and reused afterwards.
	 */
	static Class initialActionBeanClass;
	static Class stepBeanClass;

	public InitialActionBean() {
		
		logger = WorkflowLogFactory.getExtendLog((initialActionBeanClass == null) ? (initialActionBeanClass = loadClass("com.garvitor.workflow.wfbuilder.model.entity.ia.InitialActionBean")) : initialActionBeanClass);

		I__ComponentType = 2;		
	}
							
	/**
	 * Builds all three renderers and always returns true. A start of -1 on either axis centres the
	 * box instead: a 800 by 600 container gives location (325, 270). The connector is centred
	 * under the box: at box x 325 and width 150 its x is 325 + (150 - 16) / 2 = 392.
	 */
	public boolean initRenders(int _containerWidth,int _containerHeight,String _initialLabel,int _startX,int _startY){
		
		this.str__Title = _initialLabel;
			        
        renderer__ia = new MainRenderer();
        
        renderer__ia.setColorTitleBackground(COLOR_TITLE_BACKGROUND); 
		
		if(_startX == -1 || _startY == -1)
			renderer__ia.setLocation((_containerWidth - 150)/2,
									 (_containerHeight - 60)/2);
		else
			renderer__ia.setLocation(_startX,_startY);
		
		renderer__ia.setBeanModel(this);
		
		// List order is paint order here: box, then connector, then line, so the line is drawn
		// last.
		list__Renderers.add(renderer__ia);
		
		renderer__Connector = new IconRenderer();	
			
		renderer__Connector.setSize(IA_CONNECTOR_WIDTH, IA_CONNECTOR_HEIGHT);
		
		renderer__Connector.setLocation(renderer__ia.getX() + (renderer__ia.getWidth() - IA_CONNECTOR_WIDTH)/2,
										renderer__ia.getY() + renderer__ia.getHeight() + DEFAULT_IA__IA_CONNECTOR_LINE_LENGTH);
		
		renderer__Connector.setImage(GraphicBeanContainer.getImageAccessor().getImageLink(),0,0);
								
		// Only StepBean instances may be dropped on the connector.
		renderer__Connector.addAvailableForDropClass((stepBeanClass == null) ? (stepBeanClass = loadClass("com.garvitor.workflow.wfbuilder.model.entity.step.StepBean")) : stepBeanClass);		
		
		renderer__Connector.setBeanModel(this);
		
		list__Renderers.add(renderer__Connector);			
																	
		// The main box is the line's output end and the connector its input end; connect calls
		// later swap the input end.
		rend__Line = new LineRenderer(renderer__ia,renderer__Connector);
		
		rend__Line.setBeanModel(this);
				
		// The line listens to both ends so it is redrawn when either one moves.
		renderer__ia.addMoveListener(rend__Line);		
		renderer__Connector.addMoveListener(rend__Line);		
									
		list__Renderers.add(rend__Line);		
		
		return true;		
	}
	
	/**
	 * Always returns null
	 * 
     * @return  a list of beans which currently are deleted
     * 
     */
	public List getListOfDeletedNestedBeans() {
		
		return null;
	}
	
	/**
	 * Always returns null
	 * 
     * @return  a renderer which currently intersected with specified renderer
     * @see com.garvitor.workflow.wfbuilder.view.entity.AbstractBeanRenderer
     * 
     */
	public AbstractBeanRenderer getIntersectedRenderer(AbstractBeanRenderer _renderer) {
		
		return null;
	}	
	
	/**
	 * Reattaches the line's input end to the dropped-on renderer. Removing the connector from the
	 * list stops it being painted, and the line must listen to the new end to follow it.
	 */
	public void doConnectWithOtherBean(GenericGraphicBean _bean, AbstractBeanRenderer _renderer, AbstractBeanRenderer _rendererDraged){
		
		list__Renderers.remove(renderer__Connector);
						
		renderer__Connector = null;
		
		rend__Line.setRendererIn(_renderer);
		
		_renderer.addMoveListener(rend__Line);
		
		is__ConnectWithStep = true;
		
	}
	
	/**
	 * Scans the removed bean's renderers. The first one that is the line's current input end,
	 * while connected, triggers a new connector and a reset to the unconnected state; later
	 * renderers are not checked.
	 */
	public void eventBeanRemoved(GenericGraphicBean _bean){
		
		for(int i = 0; i < _bean.getRenderers().size(); i++){
			
			AbstractBeanRenderer rend = (AbstractBeanRenderer)_bean.getRenderers().get(i);
			
			if(is__ConnectWithStep && rend__Line.getRendererIn().equals(rend)){
				
				renderer__Connector = new IconRenderer();	
					
				renderer__Connector.setSize(IA_CONNECTOR_WIDTH,IA_CONNECTOR_HEIGHT);
				
				// Unlike initRenders and disconnect, this places the connector at the box's left
				// edge, 20 pixels below it.
				renderer__Connector.setLocation(renderer__ia.getX(),
											 	renderer__ia.getY() + renderer__ia.getHeight() + 20);
				renderer__Connector.setImage(GraphicBeanContainer.getImageAccessor().getImageLink(),0,0);
										
				renderer__Connector.addAvailableForDropClass((stepBeanClass == null) ? (stepBeanClass = loadClass("com.garvitor.workflow.wfbuilder.model.entity.step.StepBean")) : stepBeanClass);				
				
				renderer__Connector.setBeanModel(this);
				
				renderer__Connector.addMoveListener(rend__Line);
				
				list__Renderers.add(renderer__Connector);				
																			
				rend__Line.setRendererIn(renderer__Connector);
				
				is__ConnectWithStep = false;
				
				break;
			}
		}		
	}
	
	/**
	 * Draws each renderer in list order and returns true; a PaintComponentException from any
	 * renderer ends the loop and propagates.
	 */
	public boolean paint(Graphics g) throws PaintComponentException {
		
		for(int i = 0; i < list__Renderers.size(); i++){
			
			AbstractBeanRenderer renderer = (AbstractBeanRenderer)list__Renderers.get(i);
						
			renderer.paint(g);
		}			

		return true;
	}
	
	public boolean isConnectWithStep(){
		
		return is__ConnectWithStep;
	}
	
	/**
	 * The result step is the bean model behind the line's input end, so it is only valid while the
	 * flag is set.
	 */
	public StepBean getResult(){
		
		if(isConnectWithStep())			
			return (StepBean)rend__Line.getRendererIn().getBeanModel();			
		else
			return null;
	}
	
	/**
	 * Rebuilds a centred connector at the default gap: a box at x 100 and width 150 puts it at x
	 * 100 + (150 - 16) / 2 = 167. The line's input end returns to it.
	 */
	public void disconnect(){
		
		renderer__Connector = new IconRenderer();
		
		renderer__Connector.setSize(IA_CONNECTOR_WIDTH,IA_CONNECTOR_HEIGHT);
		
		renderer__Connector.setLocation(renderer__ia.getX() + (renderer__ia.getWidth() - renderer__Connector.getWidth())/2,
										 renderer__ia.getY() + renderer__ia.getHeight() + DEFAULT_IA__IA_CONNECTOR_LINE_LENGTH);
		
		renderer__Connector.addMoveListener(rend__Line);
			
		renderer__Connector.setImage(GraphicBeanContainer.getImageAccessor().getImageLink(),0,0);
        								
		renderer__Connector.addAvailableForDropClass((stepBeanClass == null) ? (stepBeanClass = loadClass("com.garvitor.workflow.wfbuilder.model.entity.step.StepBean")) : stepBeanClass);
		
		renderer__Connector.setBeanModel(this);
		
		list__Renderers.add(renderer__Connector);			
																	
		rend__Line.setRendererIn(renderer__Connector);	
		
		is__ConnectWithStep = false;
	}
	
	/**
	 * Same rewiring as doConnectWithOtherBean, then moves the box 60 pixels right of the step: a
	 * step at (40, 100) with width 200 puts the box at (300, 100).
	 */
	public void setConnectedStep(StepBean _bean, AbstractBeanRenderer _renderer){
		
		list__Renderers.remove(renderer__Connector);
		
		renderer__Connector = null;
		
		rend__Line.setRendererIn(_renderer);
		
		_renderer.addMoveListener(rend__Line);
		
		is__ConnectWithStep = true;
			
		renderer__ia.setLocation(_renderer.getX() + _renderer.getWidth() + 60,
								 _renderer.getY());
						
	}	
	
	/**
	 * Resolves the saved step id through the container's load map, so that step must already be
	 * registered there. An unknown id yields null and fails at getStepRenderer. With no result
	 * element nothing changes, and the method always returns true.
	 */
	protected boolean _loadBeanState(Element _config){
		
		Element el_ResultStep = _config.getChild(SL__ELEMENT_RESULT_STEP);
		
		if(el_ResultStep != null){
		
			String str_StepId = el_ResultStep.getText();
			
			StepBean step = (StepBean)GraphicBeanContainer.getHshTmpLoad().get(str_StepId);
			
			AbstractBeanRenderer rend_Step = step.getStepRenderer();
			
			rend_Step.addMoveListener(rend__Line);			
													
			rend__Line.setRendererIn(rend_Step);					
					
			
			is__ConnectWithStep = true;
						
		}
		
		return true;
	}
	
	/**
	 * Replaces the renderer list. Missing main coordinates, or coordinates that are not numbers,
	 * make Integer.parseInt throw.
	 */
	protected boolean _loadGraphicState(Element _config){
		
		list__Renderers = new ArrayList();
		
		Element el_MainRenderer = _config.getChild(SL__ELEMENT_MAIN_RENDERER);
				
		String str_MRX = el_MainRenderer.getAttributeValue("x");
		String str_MRY = el_MainRenderer.getAttributeValue("y");
		
		renderer__ia.setLocation(Integer.parseInt(str_MRX),Integer.parseInt(str_MRY));
				
		Element el_ConditionalRenderer = _config.getChild(SL__ELEMENT_CONN_RENDERER);
		
		// The connector element exists only when the bean was saved unconnected, so only then is
		// the connector restored and made the line's input end.
		if(el_ConditionalRenderer != null){
		
			String str_CRX = el_ConditionalRenderer.getAttributeValue("x");
			String str_CRY = el_ConditionalRenderer.getAttributeValue("y");
					
			renderer__Connector.setLocation(Integer.parseInt(str_CRX),Integer.parseInt(str_CRY));
						
			renderer__Connector.setSize(IA_CONNECTOR_WIDTH,IA_CONNECTOR_HEIGHT);
			
			renderer__Connector.setImage(GraphicBeanContainer.getImageAccessor().getImageLink(),0,0);	
			
			renderer__Connector.addAvailableForDropClass((stepBeanClass == null) ? (stepBeanClass = loadClass("com.garvitor.workflow.wfbuilder.model.entity.step.StepBean")) : stepBeanClass);		
							
			renderer__Connector.setBeanModel(this);
					
			renderer__Connector.addMoveListener(rend__Line);
					
			list__Renderers.add(renderer__Connector);			
																			
			rend__Line.setRendererIn(renderer__Connector);
		
		}
						
		renderer__ia.setColorTitleBackground(COLOR_TITLE_BACKGROUND);					
				
		renderer__ia.setBeanModel(this);
					
		renderer__ia.addMoveListener(rend__Line);	
									
		// Here the list order is connector, box, line, which differs from initRenders.
		list__Renderers.add(renderer__ia);
		
		rend__Line.setRendererOut(renderer__ia);
		rend__Line.setBeanModel(this);
		
		list__Renderers.add(rend__Line);			
														
		return true;
		
	}
		
	
	/**
	 * Writes the connected step's id as looked up in the container's save map, keyed by the
	 * StepBean. When unconnected the bean_model element stays empty.
	 */
	protected Element _saveBeanState(){
		
		Element el_BeanModel = new Element("bean_model");
		
		if(isConnectWithStep()){
												
			StepBean step_Result = (StepBean)rend__Line.getRendererIn().getBeanModel();

			Element el_ResultedStep = new Element(SL__ELEMENT_RESULT_STEP);
			
			el_ResultedStep.setText((String)GraphicBeanContainer.getHshTmpSave().get(step_Result));
							
			el_BeanModel.addContent(el_ResultedStep);			
			
		}
				
		return el_BeanModel;
		
	}
	
	protected Element _saveGraphicState(){		
		
		Element el_GraphicModel = new Element("graphic_model");
		
		Element el_MainRenderer = new Element(SL__ELEMENT_MAIN_RENDERER);
		el_MainRenderer.setAttribute("x",String.valueOf(renderer__ia.getX()));
		el_MainRenderer.setAttribute("y",String.valueOf(renderer__ia.getY()));
		
				
		// The connector is null while connected, so its position is only saved in the unconnected
		// state.
		if(!isConnectWithStep()){
			
			Element el_ConnRenderer = new Element(SL__ELEMENT_CONN_RENDERER);
			el_ConnRenderer.setAttribute("x",String.valueOf(renderer__Connector.getX()));
			el_ConnRenderer.setAttribute("y",String.valueOf(renderer__Connector.getY()));
			
			el_GraphicModel.addContent(el_ConnRenderer);
			
		}		
			
		el_GraphicModel.addContent(el_MainRenderer);
					
		return el_GraphicModel;
		
	}
	
	/**
	 * Returns false when no step is connected; otherwise reports whether the step's renderer
	 * bounds overlap the main box.
	 */
	public boolean isIA_IntersectWithResultedBean(){
		
		if(getResult() == null)
			return false;
		
		return getResult().getStepRenderer().getBounds().intersects(renderer__ia.getBounds());
	}


	public MainRenderer getRendererIA() {
		return renderer__ia;
	}
	
	/**
	 * Wraps ClassNotFoundException in NoClassDefFoundError, an Error, so the field initialisers
	 * and callers need no checked handling.
	 */
	static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

	
}
