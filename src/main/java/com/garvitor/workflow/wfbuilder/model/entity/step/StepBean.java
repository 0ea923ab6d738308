/*
 * A workflow step on the drawing canvas: one MainRenderer at a position, plus an ordered list of
 * the action beans attached to the step. A new step is placed by initRenders, while a loaded one
 * is placed by _loadGraphicState; the actions are restored as references through
 * GraphicBeanContainer's temporary id maps. Removal and disconnection events renumber the
 * remaining non-loop actions that lead to the same target step, closing the gap left by the
 * removed serial number. getNewActionXY picks a spot for a new action by sweeping points on a
 * circle around the step, one quarter at a time.
 */
package com.garvitor.workflow.wfbuilder.model.entity.step;

import com.garvitor.DrasaVio.WorkflowLogFactory;
import com.garvitor.workflow.wfbuilder.model.container.EntityEnumeration;
import com.garvitor.workflow.wfbuilder.model.container.GraphicBeanContainer;
import com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.AbstractActionBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.ActionBean;
import com.garvitor.workflow.wfbuilder.view.entity.AbstractBeanRenderer;
import com.garvitor.workflow.wfbuilder.view.entity.MainRenderer;

import java.awt.Color;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class StepBean extends GenericGraphicBean{
    /**
     * initRenders replaces this instance, while _loadGraphicState reuses it. Each of those two
     * methods adds the renderer to list__Renderers, so only one of them should run per bean, or
     * the renderer is listed twice.
     */
    protected MainRenderer renderer__Step = new MainRenderer();
    /**
     * Raw list of AbstractActionBean. It keeps insertion order from addAction or loading, and
     * _saveBeanState writes it back in that order.
     */
    protected List list__Actions = new ArrayList();
    /**
     * Static and shared by every StepBean. UserSelectorBean declares its own field of this name,
     * which does not replace the one used here.
     */
    protected static Color COLOR_TITLE_BACKGROUND = new Color(202, 242, 227);

    protected static final String SL__ELEMENT_MAIN_RENDERER = "main_renderer";
    protected static final String SL__ELEMENT_ACTION = "action";

    public StepBean() {
        logger = WorkflowLogFactory.getExtendLog(StepBean.class);
        // Subclasses overwrite this after super() returns, as UserSelectorBean does with 7.
        this.I__ComponentType = 1;
        
    }

    public boolean initRenders(int _containerWidth, int _containerHeight, String _initialLabel, int _startX, int _startY) {
        str__Title = _initialLabel;
        renderer__Step = new MainRenderer();
        renderer__Step.setColorTitleBackground(COLOR_TITLE_BACKGROUND);
        renderer__Step.setTitle(_initialLabel);
        renderer__Step.setBeanModel(this);
        // A -1 in either coordinate centres a 150x60 box in the container. For example, an 800x600
        // container gives (800-150)/2 = 325 and (600-60)/2 = 270.
        if ( (_startX == -1) || (_startY == -1) ) {
            renderer__Step.setLocation( (_containerWidth - 150)/2, (_containerHeight - 60) / 2);
        }else{
            renderer__Step.setLocation(_startX, _startY);
        }
        this.list__Renderers.add(renderer__Step);
        return true;
    }

    @Override
    public List getListOfDeletedNestedBeans(){
        // Collects the actions themselves, then whatever each action reports as its own nested
        // beans, so the whole subtree under this step is returned. A null from an action is
        // skipped.
        List list_Deleted = new ArrayList();
        list_Deleted.addAll(this.list__Actions);
        List list_DeletedBeansForAction;
        for(int i=0; i<this.list__Actions.size(); i++){
            AbstractActionBean bean_Action = (AbstractActionBean) this.list__Actions.get(i);
            list_DeletedBeansForAction = bean_Action.getListOfDeletedNestedBeans();
            if ( list_DeletedBeansForAction != null ){
                list_Deleted.addAll(list_DeletedBeansForAction);
            }
        }
        return list_Deleted;
    }

    public AbstractBeanRenderer getIntersectedRenderer(AbstractBeanRenderer _renderer) {
        // Compares only the two bounding rectangles. Any overlap with positive area returns this
        // step's renderer; edges that merely touch leave the intersection empty, so the result is
        // null.
        Area area_Rend = new java.awt.geom.Area(renderer__Step.getBounds());
        Area area_Compared = new Area(_renderer.getBounds());
        area_Rend.intersect(area_Compared);
        if ( ! area_Rend.isEmpty() ){
            return renderer__Step;
        }

        return null;
    }

    public void doConnectWithOtherBean(GenericGraphicBean _bean, AbstractBeanRenderer _renderer, AbstractBeanRenderer _rendererDraged) {
    }

    /**
     * Only action beans matter here. An action found in list__Actions is an outgoing one owned by
     * this step; otherwise it may be an incoming one that targets this step.
     */
    public void eventBeanRemoved(GenericGraphicBean _bean) {
        if ( _bean instanceof AbstractActionBean ){
            //Удаление action в своем списке
            boolean is_OwnAction = false;
            AbstractActionBean bean_Action = (AbstractActionBean) _bean;
            for(int i=0; i< this.list__Actions.size(); i++){
                AbstractActionBean action = (AbstractActionBean) this.list__Actions.get(i);
                // The loop stops at the first equal action, so a duplicate entry of the same
                // action would stay in the list.
                if ( action.equals(_bean) ){
                    this.list__Actions.remove(action);
                    is_OwnAction = true;
                    break;
                }
            }

            if ( is_OwnAction ){
                //Исходящий action
                //Сдвиг номеров остальных action`ов на тот же шаг
                StepBean step_Result = bean_Action.getResultedStep();
                if ( step_Result != null ){
                    int I_SerialNumber = bean_Action.getSerialNumber();
                    for(int i=0; i<this.list__Actions.size(); i++){
                        AbstractActionBean action = (AbstractActionBean) this.list__Actions.get(i);
                        // getResultedStep().equals is called on each non-loop action, so every
                        // such action in the list needs a non-null resulted step when this runs.
                        if (!action.isLoopAction() && action.getResultedStep().equals(step_Result) && action.getSerialNumber() > I_SerialNumber ){
                            action.setSerialNumber(action.getSerialNumber()-1);
                        }
                    }
                }
            }else{
                // The removed action belongs to another step. Loop actions and actions that lead
                // elsewhere are ignored.
                if (  ! bean_Action.isLoopAction() ){
                    //Входящий action.
                    if ( bean_Action.getResultedStep().equals(this) ){
                        // Renumbers this step's own actions that lead to the removed action's
                        // parent, matched through resetActionsNumbers' id check, when their number
                        // is above the removed one.
                        resetActionsNumbers(bean_Action.getParentStepId(),
                                            bean_Action.getSerialNumber());
                        // When the incoming action came from a UserSelectorBean, this step's
                        // condition panes are shown again.
                        if ( bean_Action.getParentStep() instanceof UserSelectorBean ){
                            setPaneConditionVisible(true);
                            setPaneDynamicConditionsVisible(true);
                        }
                    }
                }
            }
        }
    }

    public void addAction(AbstractActionBean _action){
        this.list__Actions.add(_action);
    }

    /**
     * Only beans whose class is exactly ActionBean count, because getClass is compared, not
     * instanceof; _action itself is skipped. Example: three ActionBeans lead to _step and one of
     * them is _action, so the result is 2.
     */
    public int getNumberOfActionResultedOnStep(StepBean _step, AbstractActionBean _action){
        int n_Actions = 0;
        for(int i=0; i<this.list__Actions.size(); i++){
            Object obj_Action = this.list__Actions.get(i);
            if ( obj_Action.getClass().equals(ActionBean.class) ){
                ActionBean action = (ActionBean) obj_Action;
                if ( ! _action.equals(action) ){
                    if ( action.isThisStepResulted(_step) ){
                        n_Actions++;
                    }
                }
            }
        }
        return n_Actions;
    }

    /**
     * The target is matched by comparing its hashCode() with _id, so the caller's id must equal
     * that hashCode. Loop actions are skipped, and only numbers above _serialNumber drop by one.
     */
    public void resetActionsNumbers(int _id, int _serialNumber){
        for(int i=0; i<this.list__Actions.size(); i++){
            AbstractActionBean action = (AbstractActionBean) this.list__Actions.get(i);
            if ( !action.isLoopAction() && action.getResultedStep().hashCode() == _id && action.getSerialNumber() > _serialNumber  ){
                   action.setSerialNumber(action.getSerialNumber()-1);
            }
        }
    }

    /**
     * Same renumbering as the outgoing branch of eventBeanRemoved, but _action is not removed from
     * list__Actions. If it is still listed, its own number is not greater than itself, so it stays
     * unchanged.
     */
    public void eventNestedActionDisconnected(ActionBean _action) {
        //Сдвиг номеров остальных action`ов на тот же шаг
        StepBean step_Result = _action.getResultedStep();
        if ( step_Result != null ){
            int I_SerialNumber = _action.getSerialNumber();
            for(int i=0; i<this.list__Actions.size(); i++){
                AbstractActionBean action = (AbstractActionBean) this.list__Actions.get(i);
                if (!action.isLoopAction() && action.getResultedStep().equals(step_Result) && action.getSerialNumber() > I_SerialNumber ){
                    action.setSerialNumber(action.getSerialNumber()-1);
                }
            }
        }
    }

    /**
     * Returns the field itself, so a caller's add or remove changes this step's actions directly.
     */
    public List getActions(){
        return this.list__Actions;
    }

    public EntityEnumeration getActionEnumerations(){
        return new EntityEnumeration(this.list__Actions);
    }

    protected boolean _loadBeanState(Element _config) {
        // Each "action" child holds an id, resolved through GraphicBeanContainer's temporary load
        // map. The actions must already be in that map when a step is loaded.
        List list_Actions = _config.getChildren(SL__ELEMENT_ACTION);

        for(int i=0; i< list_Actions.size(); i++){
            Element el_Action = (Element) list_Actions.get(i);
                String str_ActionId = el_Action.getText();
                AbstractActionBean action = (AbstractActionBean) GraphicBeanContainer.getHshTmpLoad().get(str_ActionId);
                this.list__Actions.add(action);
        }
        return true;
    }

    protected boolean _loadGraphicState(Element _config) {
        Element el_MainRenderer = _config.getChild(SL__ELEMENT_MAIN_RENDERER);
        // Both attributes must hold integer text; Integer.parseInt throws NumberFormatException
        // for anything else, including a missing attribute.
        String str_SRX = el_MainRenderer.getAttributeValue("x");
        String str_SRY = el_MainRenderer.getAttributeValue("y");
        renderer__Step.setColorTitleBackground(COLOR_TITLE_BACKGROUND);
        renderer__Step.setBeanModel(this);
        renderer__Step.setLocation( Integer.parseInt(str_SRX), Integer.parseInt(str_SRY));
        this.list__Renderers.add(renderer__Step);
        return true;
    }

    protected Element _saveBeanState() {
        Element el_BeanModel = new Element("bean_model");
        for(int i=0; i< this.list__Actions.size(); i++){
            AbstractActionBean action = (AbstractActionBean) this.list__Actions.get(i);
            Element el_Action = new Element(SL__ELEMENT_ACTION);
            // Mirror of _loadBeanState: each action is written as its id from the temporary save
            // map, so every listed action needs an entry there before saving.
            el_Action.setText((String)GraphicBeanContainer.getHshTmpSave().get(action));
            el_BeanModel.addContent(el_Action);
        }

        return el_BeanModel;
    }

    protected Element _saveGraphicState() {
        Element el_GraphicModel = new Element("graphic_model");
        Element el_MainRenderer = new Element(SL__ELEMENT_MAIN_RENDERER);
        // Only the position is saved; _loadGraphicState re-applies the colour and the bean model.
        el_MainRenderer.setAttribute("x", String.valueOf(renderer__Step.getX()));
        el_MainRenderer.setAttribute("y", String.valueOf(renderer__Step.getY()));
        el_GraphicModel.addContent(el_MainRenderer);
        return el_GraphicModel;
    }

    public AbstractBeanRenderer getStepRenderer(){
        return this.renderer__Step;
    }

    public void removeAction(AbstractActionBean _action) {
        this.list__Actions.remove(_action);
    }

    /**
     * Returns {x, y} as Integers for the top-left corner of a new action box. The centre is tried
     * on a circle around the step's centre, with radius = half the step height + 100 + half the
     * action height. Each quarter is swept at 0, 10, ..., 80 degrees, in order below-right,
     * above-right, above-left, below-left. The first box that no loop action's connection renderer
     * contains is returned.
     */
    public Object[] getNewActionXY(){
        final Object[] objarr_Return = new Object[2];
        final int I_AlphaDistance = 10;
        final int I_Angle = 0;
        final int I_Radius = this.renderer__Step.getHeight()/2 + 100 + ActionBean.ACTION_HEIGHT/2;
        int I_StartX = this.renderer__Step.getX() + (this.renderer__Step.getWidth() - ActionBean.ACTION_WIDTH)/2;
        int I_StartY = this.renderer__Step.getY() + this.renderer__Step.getHeight() + 100;

        //ищем снизу справа
        for(int I_Angle_Counter = I_Angle; I_Angle_Counter < 90; I_Angle_Counter+=I_AlphaDistance){
            double d_AngleRad = Math.toRadians(I_Angle_Counter);
            // At 0 degrees sin is 0 and cos is 1, so the first try is straight below the centre,
            // and growing angles swing it to the right. Example: a step at y 100 with height 60
            // has its centre at y 130, so the first box is centred at 130 plus the radius.
            double d_CentrX = ((double)I_Radius)*Math.sin(d_AngleRad);
            double d_CentrY = ((double)I_Radius)*Math.cos(d_AngleRad);

            I_StartY = this.renderer__Step.getY() + this.renderer__Step.getHeight()/2 + (int)d_CentrY - ActionBean.ACTION_HEIGHT/2;
            I_StartX = this.renderer__Step.getX() + this.renderer__Step.getWidth()/2 + (int)d_CentrX - ActionBean.ACTION_WIDTH/2;

            java.awt.geom.Rectangle2D.Double rect = new java.awt.geom.Rectangle2D.Double(I_StartX, I_StartY, ActionBean.ACTION_WIDTH, ActionBean.ACTION_HEIGHT);
            if ( ! isActionConnRendererContainRectangle(rect) ){
                objarr_Return[0] = new Integer(I_StartX);
                objarr_Return[1] = new Integer(I_StartY);
                return objarr_Return;
            }

        }

        //ищем сверху справа
        for(int I_Angle_Counter = I_Angle; I_Angle_Counter < 90; I_Angle_Counter+=I_AlphaDistance){
            double d_AngleRad = Math.toRadians(I_Angle_Counter);
            // sin and cos swap here, so the sweep starts straight right of the centre and climbs
            // upward as the angle grows.
            double d_CentrX = ((double)I_Radius)*Math.cos(d_AngleRad);
            double d_CentrY = ((double)I_Radius)*Math.sin(d_AngleRad);

            I_StartY = this.renderer__Step.getY() + this.renderer__Step.getHeight()/2 - (int)d_CentrY - ActionBean.ACTION_HEIGHT/2;
            I_StartX = this.renderer__Step.getX() + this.renderer__Step.getWidth()/2 + (int)d_CentrX - ActionBean.ACTION_WIDTH/2;

            // In this quarter each later angle sits higher, so once y is negative no later
            // candidate can be on the canvas and the quarter ends.
            if ( I_StartY < 0 ){
                break;
            }

            java.awt.geom.Rectangle2D.Double rect = new java.awt.geom.Rectangle2D.Double(I_StartX, I_StartY, ActionBean.ACTION_WIDTH, ActionBean.ACTION_HEIGHT);
            if ( ! isActionConnRendererContainRectangle(rect) ){
                objarr_Return[0] = new Integer(I_StartX);
                objarr_Return[1] = new Integer(I_StartY);
                return objarr_Return;
            }
        }

        //ищем сверху слева
        for(int I_Angle_Counter = I_Angle; I_Angle_Counter < 90; I_Angle_Counter+=I_AlphaDistance){
            double d_AngleRad = Math.toRadians(I_Angle_Counter);
            double d_CentrX = ((double)I_Radius)*Math.sin(d_AngleRad);
            double d_CentrY = ((double)I_Radius)*Math.cos(d_AngleRad);

            I_StartY = this.renderer__Step.getY() + this.renderer__Step.getHeight()/2 - (int)d_CentrY - ActionBean.ACTION_HEIGHT/2;
            I_StartX = this.renderer__Step.getX() + this.renderer__Step.getWidth()/2 - (int)d_CentrX - ActionBean.ACTION_WIDTH/2;

            // Here y moves back down toward the centre while x moves left as the angle grows. An
            // off-canvas point can be followed by a valid one, so the sweep continues instead of
            // stopping.
            if ( I_StartY < 0  || I_StartX < 0){
                continue;
            }

            java.awt.geom.Rectangle2D.Double rect = new java.awt.geom.Rectangle2D.Double(I_StartX, I_StartY, ActionBean.ACTION_WIDTH, ActionBean.ACTION_HEIGHT);
            if ( ! isActionConnRendererContainRectangle(rect) ){
                objarr_Return[0] = new Integer(I_StartX);
                objarr_Return[1] = new Integer(I_StartY);
                return objarr_Return;
            }

        }

        //ищем снизу слева
        for(int I_Angle_Counter = I_Angle; I_Angle_Counter < 90; I_Angle_Counter+=I_AlphaDistance){
            double d_AngleRad = Math.toRadians(I_Angle_Counter);
            double d_CentrX = ((double)I_Radius)*Math.cos(d_AngleRad);
            double d_CentrY = ((double)I_Radius)*Math.sin(d_AngleRad);

            I_StartY = this.renderer__Step.getY() + this.renderer__Step.getHeight()/2 + (int)d_CentrY - ActionBean.ACTION_HEIGHT/2;
            I_StartX = this.renderer__Step.getX() + this.renderer__Step.getWidth()/2 - (int)d_CentrX - ActionBean.ACTION_WIDTH/2;

            // x moves back toward the centre as the angle grows, so a negative x is skipped and
            // later angles are still tried.
            if ( I_StartX < 0 ){
                continue;
            }

            java.awt.geom.Rectangle2D.Double rect = new java.awt.geom.Rectangle2D.Double(I_StartX, I_StartY, ActionBean.ACTION_WIDTH, ActionBean.ACTION_HEIGHT);
            if ( ! isActionConnRendererContainRectangle(rect) ){
                objarr_Return[0] = new Integer(I_StartX);
                objarr_Return[1] = new Integer(I_StartY);
                return objarr_Return;
            }

        }

        // Fallback when all 36 candidates (4 quarters × 9 angles) are blocked or skipped: the box
        // is centred horizontally, 100 below the step's bottom edge, whether or not that spot is
        // free.
        I_StartX = this.renderer__Step.getX() + (this.renderer__Step.getWidth() - ActionBean.ACTION_WIDTH)/2;
        I_StartY = this.renderer__Step.getY() + this.renderer__Step.getHeight() + 100;
        objarr_Return[0] = new Integer(I_StartX);
        objarr_Return[1] = new Integer(I_StartY);
        return objarr_Return;
    }

    /**
     * Only loop actions that are ActionBean or ActionWithConditionResultBean instances are tested;
     * no other action blocks a position.
     */
    private boolean isActionConnRendererContainRectangle(java.awt.geom.Rectangle2D _rect){
        for(int i=0; i<this.list__Actions.size(); i++){
            GenericGraphicBean bean = (GenericGraphicBean) this.list__Actions.get(i);
            if ( bean instanceof ActionBean || bean instanceof com.garvitor.workflow.wfbuilder.model.entity.action.ActionWithConditionResultBean ){
                AbstractActionBean bean_Action = (AbstractActionBean) bean;
                if ( bean_Action.isLoopAction() ){
                    if ( bean_Action.isConnectRendererContainRectangle(_rect) ){
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
