package com.garvitor.workflow.wfbuilder.model.entity.action.result;

import com.garvitor.workflow.wfbuilder.model.entity.Disconnectable;
import com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean;
import com.garvitor.workflow.wfbuilder.model.entity.step.StepBean;
import com.garvitor.workflow.wfbuilder.view.entity.AbstractBeanRenderer;
import com.garvitor.workflow.wfbuilder.view.entity.IconRenderer;
import com.garvitor.workflow.wfbuilder.view.entity.LineRenderer;

import java.awt.geom.Rectangle2D;

/**
 * Base actionresult bean class
 */
public abstract class AbstractResultBean extends GenericGraphicBean implements Disconnectable{
	
	/**Graphic props*/
	protected LineRenderer rend__Line = new LineRenderer();
	/**Renderer mediating loop link */
	protected IconRenderer rend__C = new IconRenderer();
	/**
	 * Shared, non-final size of the connector icon. Subclasses apply it whenever they create or
	 * restore rend__C, so a change affects every result bean.
	 */
	public static int CONNECTOR_WIDTH = 16;
	public static int CONNECTOR_HEIGHT = 16;
	/**
	 * Vertical gap in pixels between the bottom of the action renderer and a new unconditional
	 * result's connector.
	 */
	public static final int DEFAULT_ACTION_RESULT_LINE_LENGTH = 100;
	/**Parent action*/
	protected GenericGraphicBean action__Parent; 
	protected AbstractBeanRenderer renderer__Action;
	/**Is the actionresult need to be chained with initial action*/
	protected boolean is__ParentAction_IA = false;
		
	/**
	 * True while the line ends on the connector icon rend__C, false once it ends on a step
	 * renderer. Saving writes conn_renderer only when true and result_step only when false.
	 */
	protected boolean is__Looped = true;
	
	/**Sl xml labels*/
	protected static final String SL__ELEMENT_CONN_RENDERER="conn_renderer";
	/**
	 * These names are written into and read back from saved XML, so renaming them stops existing
	 * files from loading.
	 */
	protected static final String SL__ELEMENT_LINE_RENDERER="line_renderer";
	protected static final String SL__ELEMENT_RESULT_STEP="result_step";
	protected static final String SL__ELEMENT_PARENT_ACTION="parent_action";

	/**
	 * Is the parent action an initial action
	 * @return
	 */
	public boolean isParentAction_IA(){
		return this.is__ParentAction_IA;
	}

	/**
	 * Get parent action, resgrettable but 2 diff classes can be here initial action(step) and action
	 * @return
	 */
	public GenericGraphicBean getParentAction(){
		return this.action__Parent;
	}

	
	/**
	 * Set 'parent action is initial' flag
	 */
	public void setParentAction_IA(boolean _isParentAction_IA){
		this.is__ParentAction_IA = _isParentAction_IA;
	}

	
	/**
	 * Is result link is "looped"
	 * @return
	 */
	public boolean isLoop(){
		return this.is__Looped;
	}

	/**
	 * Set result looped
	 * @param _blIsLooped
	 */
	public void setLoop(boolean _blIsLooped){
		this.is__Looped = _blIsLooped;
		
	}
	
	
	/**
	 * Return step result
	 * @return Result step
	 */
	public abstract StepBean getResultStep();
	
	
	/**
	 * Test if cretain rect intersects this result bean connector (may be for some selection ..)
	 * @param _rect 
	 * @return
	 */
	public boolean isConnectRendererContainRectangle(Rectangle2D _rect){
		// Subclasses set rend__C to null while the result is attached to a step, so call this only
		// while looped.
		return rend__C.getBounds().intersects(_rect);
		
	}
	
	/**
	 * is result has line connection painted (step at the other site of result condition)
	 * @return
	 */
	public boolean isLinePainted(){
		return rend__Line.isPainted();
		
	}

}
