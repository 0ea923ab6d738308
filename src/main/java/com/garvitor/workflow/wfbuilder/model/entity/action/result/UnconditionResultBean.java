/*
 * Models an unconditional action result as a connector icon and a long-dashed line from the parent
 * action's renderer, placed at a fixed offset below and right-aligned with that renderer. The loop
 * flag tracks whether the line ends at the free connector (looped) or at a step renderer dropped
 * onto it. doConnectWithOtherBean and disconnect switch between the two states by removing or
 * rebuilding the connector. Saving writes the connector position when looped or the target step id
 * when connected, plus the parent action id. The two load methods rebuild the renderers and links
 * from those elements, using the container's temporary id-to-bean map.
 */
package com.garvitor.workflow.wfbuilder.model.entity.action.result;

import com.garvitor.workflow.wfbuilder.model.container.GraphicBeanContainer;
import com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.AbstractActionBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.ActionWithConditionResultBean;
import com.garvitor.workflow.wfbuilder.model.entity.ia.InitialActionBean;
import com.garvitor.workflow.wfbuilder.model.entity.step.StepBean;
import com.garvitor.workflow.wfbuilder.view.entity.AbstractBeanRenderer;
import com.garvitor.workflow.wfbuilder.view.entity.IconRenderer;
import com.garvitor.workflow.wfbuilder.view.entity.LineRenderer;

import java.awt.BasicStroke;
import java.util.List;

import org.jdom.Element;

/**
 *
 * <p>Title: Open Workflow Builder </p>
 * <p>Description: Unconditional Action Result Bean </p>
 */
public class UnconditionResultBean extends AbstractResultBean{

    /**
     * Gives an empty label and component type 13. The parent and its renderer stay null until
     * _loadBeanState restores them.
     */
    public UnconditionResultBean() {
        super();
        this.I__ComponentType = 13;
        setLabel("");
    }
    
    /**
     * Unconditional result constructor
     *
     * @param action__Parent Parent action
     * @param renderer__Action Renderer of the parent action
     */
    public UnconditionResultBean( GenericGraphicBean action__Parent, AbstractBeanRenderer  renderer__Action ) {
        // The parent renderer given here is what initRenders measures to place the connector and
        // anchors the line to.
        super();
        this.action__Parent = action__Parent;
        this.renderer__Action = renderer__Action;
        this.I__ComponentType = 13;
        setLabel("");
    }
    
    /**
     * Create all renderers for graphic bean
     * @param _containerWidth
     * @param _containerHeight
     * @param _initialLabel
     * @param _startX
     * @param _startY
     * @return
     */
    public boolean initRenders(int _containerWidth, int _containerHeight, String _initialLabel, int _startX, int _startY){
        
        // A fresh connector replaces the one from the base class, sized from the static connector
        // constants.
        rend__C = new IconRenderer();
        rend__C.setSize(this.CONNECTOR_WIDTH, this.CONNECTOR_HEIGHT);
        // Right-aligns the connector with the action and puts it DEFAULT_ACTION_RESULT_LINE_LENGTH
        // below the action's bottom edge. Example: an action renderer at (200, 80), 120 wide and
        // 40 high, with a 16-wide connector gives x = 200 + (120 − 16) = 304 and y = 80 + 40 + 100
        // = 220.
        rend__C.setLocation(renderer__Action.getX()+( renderer__Action.getWidth()-rend__C.getWidth()),
                            renderer__Action.getY()+renderer__Action.getHeight()+this.DEFAULT_ACTION_RESULT_LINE_LENGTH );
        rend__C.setImage(GraphicBeanContainer.getImageAccessor().getImageLoopAction(),0,0);
        // Accepts StepBean and UserSelectorBean drops. The ternaries resolve each Class once and
        // cache it in the static fields at the end of the class.
        rend__C.addAvailableForDropClass(stepBeanClass == null ? (stepBeanClass = classForName("com.garvitor.workflow.wfbuilder.model.entity.step.StepBean")) : stepBeanClass);
        rend__C.addAvailableForDropClass(userSelectorBeanClass == null ? (userSelectorBeanClass = classForName("com.garvitor.workflow.wfbuilder.model.entity.step.UserSelectorBean")) : userSelectorBeanClass);
        rend__C.setBeanModel(this);

        // The icon is added to list__Renderers ahead of the line; the loaders keep the same order.
        list__Renderers.add(rend__C);

        // New lines run from the action renderer to the connector, so the result starts looped.
        rend__Line =new LineRenderer(renderer__Action, rend__C);
        rend__Line.setBeanModel(this);

        //prepare lines
        float[] fl_arr={10f,10f};

        // 10-on, 10-off dashes, longer than the conditional result's 5-unit ones. The selected
        // stroke triples the width to 3 and keeps the pattern.
        rend__Line.setStrokeLine
        (new BasicStroke(1f,BasicStroke.CAP_SQUARE,
                 BasicStroke.JOIN_MITER,10f, fl_arr, 0f));
        rend__Line.setStrokeLineSelected
        (new BasicStroke(3f,BasicStroke.CAP_SQUARE,
                 BasicStroke.JOIN_MITER,10f, fl_arr, 0f));

        //bean add line.
        renderer__Action.addMoveListener(rend__Line);
        // Registering the line on both end renderers means a move of either the action or the
        // connector is passed to it.
        rend__C.addMoveListener( rend__Line);

        //add renderers
        list__Renderers.add(rend__Line);
        return true;
        
    }
      
    /**
     * Try perform connection with other bean. No much flexibility here. can be connected with only one Step 
     * which cant be wf initial one and it should not became smth like "loop" btw action parent and stepIn
     *
     * @param _bean Bean to connect with
     * @param _renderer Renderer of put bean
     * @param _rendererDraged what renderer of this bean was dragged
     */
    public void doConnectWithOtherBean(GenericGraphicBean _bean, AbstractBeanRenderer _renderer, AbstractBeanRenderer _rendererDraged) {
        
        //action parent
        InitialActionBean actionIA =null;
        AbstractActionBean action =null;    
        // Only a parent that is not an initial action fills action; with an InitialActionBean
        // parent every later branch is skipped and the connection is not made.
        if( this.isParentAction_IA() )  actionIA = (InitialActionBean) this.action__Parent;
        else action =  (AbstractActionBean) this.action__Parent;

//check if the bean to which we trying to connect == parent bean of action
        if(action!=null){
            // Refuses a link to the step that owns the parent action, so the result cannot lead
            // straight back to its source step.
            if(_bean.equals(action.getParentStep())) return;

        }

//if parent is "in action" ( not in IA)
        if( action!=null ){

                        //remove rend__C from list
                        list__Renderers.remove(rend__C);
                        // Drops the connector from the render list and the field. The saved
                        // graphic state stops recording its position, and disconnect must create a
                        // new one.
                        rend__C = null;

                             //line
                             rend__Line.setRendererIn(_renderer);

                                    //add listener to move
                                         _renderer.addMoveListener(rend__Line);

                        // The loop flag now reports a connected result, which getResultStep and
                        // _saveBeanState rely on.
                        this.setLoop(false);
        }
    }
    
    
    public void eventBeanRemoved(GenericGraphicBean _bean){
        
    }

        /**
         * Reports no intersecting renderer for any argument.
         */
        public AbstractBeanRenderer getIntersectedRenderer( AbstractBeanRenderer _renderer ){
            return null;
        }
    
    /**
	 * No nested beans are deleted together with this bean
	 * @return null
	 */
	public java.util.List getListOfDeletedNestedBeans(){
		
		return null;
	}
    
    
    /**
     * For a connected result, builds a new connector at the action renderer's left edge, 20 below
     * its bottom, and reattaches the line's incoming end to it. A result that is already looped is
     * left unchanged. Example: an action at (40, 60) with height 30 gives a connector at (40,
     * 110).
     */
    public void disconnect(){
        //If result was not loop
                if( !this.isLoop() ){
                    
                            rend__C = new IconRenderer();
                            rend__C.setSize(this.CONNECTOR_WIDTH, this.CONNECTOR_HEIGHT);
                            // This re-created position differs from initRenders, which
                            // right-aligns the connector 100 below the action.
                            rend__C.setLocation(renderer__Action.getX(),
                                                renderer__Action.getY()+ renderer__Action.getHeight()+20 );
                            rend__C.setImage(GraphicBeanContainer.getImageAccessor().getImageLoopAction(),0,0);
                            rend__C.addAvailableForDropClass(stepBeanClass == null ? (stepBeanClass = classForName("com.garvitor.workflow.wfbuilder.model.entity.step.StepBean")) : stepBeanClass);
                            rend__C.addAvailableForDropClass(userSelectorBeanClass == null ? (userSelectorBeanClass = classForName("com.garvitor.workflow.wfbuilder.model.entity.step.UserSelectorBean")) : userSelectorBeanClass);
                            rend__C.setBeanModel(this);

                            list__Renderers.add(rend__C);
                            
                                rend__Line.setRendererIn(rend__C);
                                rend__C.addMoveListener( rend__Line);
                            
                                this.setLoop(true);
                            
                }  
    }
    
    /**
     * Load graphic state for bean from serialized form
     */
    protected boolean _loadGraphicState(Element _config){
        
        /*****************Loading conn renderer instruction****************/
        Element el_ConnRenderer = _config.getChild(this.SL__ELEMENT_CONN_RENDERER);
        // Present only for results saved while looped. When it is missing, the base-class
        // connector stays unconfigured and outside list__Renderers, and the line's incoming end is
        // set by _loadBeanState instead.
        if( el_ConnRenderer!=null ){
        
            /**Get conn pushpin coords*/
            String str_CRX = el_ConnRenderer.getAttributeValue("x");
            String str_CRY = el_ConnRenderer.getAttributeValue("y");
                    // The existing connector is configured in place with the same size, image,
                    // drop classes and model as in initRenders.
                    rend__C.setSize(this.CONNECTOR_WIDTH, this.CONNECTOR_HEIGHT);

                    rend__C.setImage(GraphicBeanContainer.getImageAccessor().getImageLoopAction(),0,0);
                    rend__C.addAvailableForDropClass(stepBeanClass == null ? (stepBeanClass = classForName("com.garvitor.workflow.wfbuilder.model.entity.step.StepBean")) : stepBeanClass);
                    rend__C.addAvailableForDropClass(userSelectorBeanClass == null ? (userSelectorBeanClass = classForName("com.garvitor.workflow.wfbuilder.model.entity.step.UserSelectorBean")) : userSelectorBeanClass);
                    rend__C.setBeanModel(this);
                    rend__Line.setRendererIn(rend__C);
                    // The saved coordinates go through Integer.parseInt, so an absent or
                    // non-numeric attribute throws NumberFormatException.
                    rend__C.setLocation(Integer.parseInt(str_CRX), Integer.parseInt(str_CRY));
                    rend__C.addMoveListener( rend__Line);

                    //add renderers
                    list__Renderers.add(rend__C);
        
        }
        //*****************End Loading conn renderer instruction****************/
        
         //*****************Loading connection of result*************************/
        //prepare lines
            float[] fl_arr={10f,10f};

            // Line strokes and model are restored for both looped and connected results, and the
            // line goes into list__Renderers after any connector.
            rend__Line.setStrokeLine
            (new BasicStroke(1f,BasicStroke.CAP_SQUARE,
                     BasicStroke.JOIN_MITER,10f, fl_arr, 0f));
            rend__Line.setStrokeLineSelected
            (new BasicStroke(3f,BasicStroke.CAP_SQUARE,
                     BasicStroke.JOIN_MITER,10f, fl_arr, 0f));
            
            rend__Line.setBeanModel(this);
            
            list__Renderers.add(rend__Line);
        
        //*****************End Loading connection of result*************************/
        return true;
        
    }
    /**
     * Load internal bean model from serialized form
     */
    protected boolean _loadBeanState(Element _config){
        
        /*****Loading result step*************/
            Element el_ResultedStep = _config.getChild(this.SL__ELEMENT_RESULT_STEP);
            StepBean step_Resulted=null;
            // A result_step element marks a connected result. Its text is looked up in
            // GraphicBeanContainer.getHshTmpLoad(), and the step's renderer becomes the line's
            // incoming end and gains the line as a move listener.
            if( el_ResultedStep!=null ){
                String str_ResultStep= el_ResultedStep.getText();
                 step_Resulted = (StepBean) GraphicBeanContainer.getHshTmpLoad().get(str_ResultStep);
                AbstractBeanRenderer rend_Step = step_Resulted.getStepRenderer();
               
                rend__Line.setRendererIn(rend_Step);

                rend_Step.addMoveListener(rend__Line);
                this.setLoop(false);
            } else{
                
               this.setLoop(true);
                
            }
            /*****End loading resulted step*********************/
        
            /*****Loading parent action*************************/
            Element el_ParentAction = _config.getChild(this.SL__ELEMENT_PARENT_ACTION);
            // The parent_action child is expected; its text is the parent's saved id.
            String str_ParentActionId= el_ParentAction.getText();
            this.action__Parent = (GenericGraphicBean) GraphicBeanContainer.getHshTmpLoad().get(str_ParentActionId);
             // The renderer is taken from the parent only for ActionWithConditionResultBean
             // parents. Otherwise the constructor's renderer__Action is used, which is null after
             // the no-arg constructor.
             if ( this.action__Parent instanceof ActionWithConditionResultBean){
                  this.renderer__Action = ((ActionWithConditionResultBean) this.action__Parent).getRendAction();
             }     
            // Anchors the line's outgoing end on the action renderer and listens to its moves, as
            // initRenders does.
            rend__Line.setRendererOut(this.renderer__Action);

            this.renderer__Action.addMoveListener(rend__Line);
        
            /*****End loading action******************************/
        
        return true;
    }
    
    /**
     * Save graphic state for bean to be serialized
     */
    protected Element  _saveGraphicState( ){
        Element el_GraphicModel = new Element("graphic_model");

        // Only a looped result has a connector to record; a connected one keeps just its step
        // link, written by _saveBeanState.
        if ( this.isLoop() ) {
            //view section of bean
            Element el_ConnRenderer =new Element(this.SL__ELEMENT_CONN_RENDERER);
            el_ConnRenderer.setAttribute("x", String.valueOf(  rend__C.getX() ) );
            el_ConnRenderer.setAttribute("y", String.valueOf(  rend__C.getY() ) );
            el_GraphicModel.addContent(el_ConnRenderer);
        }

        return el_GraphicModel;
    }

    /**
     * Save internal bean model to be serialized
     */
    protected Element _saveBeanState(){
        Element el_BeanModel = new Element("bean_model");
        // The step is read from the line's incoming renderer and turned into its id through
        // GraphicBeanContainer.getHshTmpSave(), the inverse of the map _loadBeanState uses.
        if ( !this.isLoop() ) {
                StepBean step_Result = (StepBean) rend__Line.getRendererIn().getBeanModel();
                Element el_ResultedStep = new Element(this.SL__ELEMENT_RESULT_STEP);
                el_ResultedStep.setText( (String) GraphicBeanContainer.getHshTmpSave().get(step_Result));
                el_BeanModel.addContent(el_ResultedStep);
        }
        
        // The parent action id is written in both states, so _loadBeanState can always rebuild the
        // outgoing end.
        Element el_ParentStep = new Element(this.SL__ELEMENT_PARENT_ACTION);
        el_ParentStep.setText( (String) GraphicBeanContainer.getHshTmpSave().get(this.action__Parent));
        el_BeanModel.addContent(el_ParentStep);
        
        return el_BeanModel;
    }
    
    
    /**
     * Returns the bean behind the line's incoming renderer when connected, and null while looped.
     */
    public StepBean getResultStep(){
        if( !this.isLoop() ){ 
          return   (StepBean) rend__Line.getRendererIn().getBeanModel(); 
        }else{
            return null;
        }
    }
    
    
    /**
     * Rethrows a failed lookup as NoClassDefFoundError, so the drop-class expressions above need
     * no try block.
     */
    static Class classForName(String className) {
          try {
            return (java.lang.Class.forName(className));
          }
          catch (java.lang.ClassNotFoundException e) {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
          }
        }

    /**
     * Static caches for the two drop classes, shared by all instances and filled on first use.
     */
    static Class stepBeanClass;
    static Class userSelectorBeanClass;
}
