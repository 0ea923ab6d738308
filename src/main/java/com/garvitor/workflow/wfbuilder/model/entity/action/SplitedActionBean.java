package com.garvitor.workflow.wfbuilder.model.entity.action;

import com.garvitor.workflow.wfbuilder.model.container.EntityEnumeration;
import com.garvitor.workflow.wfbuilder.model.container.GraphicBeanContainer;
import com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean;
import com.garvitor.workflow.wfbuilder.model.entity.step.StepBean;
import com.garvitor.workflow.wfbuilder.view.entity.AbstractBeanRenderer;
import com.garvitor.workflow.wfbuilder.view.entity.IconRenderer;
import com.garvitor.workflow.wfbuilder.view.entity.LineRenderer;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * <p>Title: SplitedActionBean.java</p>
 * <p>Description: Class implemented abstract action functionality.
 * Are obligatory Icon and Line renderers.
 * Line is connected to the previous step and Icon, which shows, that is the action splited.</p>
 */
public class SplitedActionBean
    extends ActionBean
{


    /**
     * The main line ends at this icon and every branch line starts at it.
     */
    private IconRenderer             rend__SplitNode      = new IconRenderer();
    /**
     * One ConnContainer per split point, in creation order. This order is also the save and load
     * order of the steps and split_points elements.
     */
    private List                     list__SplitConnInfo  = new ArrayList();

    public static final Color COLOR_SPLIT_NODE = new Color(230,230,247);

    public static final int STEP__SPLIT_NODE_LINE_LENGTH = 100;
    public static final int SPLIT_NODE_WIDTH = 16;
    public static final int SPLIT_NODE_HEIGHT = 16;

    public static final Color COLOR_SPLIT_POINT = new Color(230,230,247);

    public static final int SPLIT_NODE__SPLIT_POINT_LINE_LENGTH = 100;
    public static final int SPLIT_POINT_WIDTH = 16;
    public static final int SPLIT_POINT_HEIGHT = 16;



    private static final String SL__ELEMENT_SNODE_RENDERER = "split_node";
    private static final String SL__ELEMENT_SPOINTS_RENDERER = "split_points";
    private static final String SL__ELEMENT_SPOINT_RENDERER = "split_point";
    private static final String SL__ELEMENT_RESULT_STEPS    = "steps";
    private static final String SL__ELEMENT_RESULT_STEP     = "step";



    public SplitedActionBean (AbstractBeanRenderer renderer__Parent, StepBean step__Parent)
    {
        super (renderer__Parent, step__Parent);
        this.I__ComponentType = 9;
    }


    public SplitedActionBean()
    {
        this.I__ComponentType = 9;
    }



    /**
     * Create split action from input entity
     * @param _action ActionBean
     * @return SplitedActionBean
     */
    public static SplitedActionBean createFromAction (ActionBean _action)
    {
        // Builds a split action that takes over the parent step, step renderer, main line, label,
        // model and pane flags of _action. It then replaces _action in the parent step's action
        // list and adds a split node with two free split points.
        SplitedActionBean bean_SplitedAction = new SplitedActionBean();

        bean_SplitedAction.step__Parent  = _action.step__Parent;
        bean_SplitedAction.renderer__Step    = _action. renderer__Step;
        bean_SplitedAction.rend__Line        = _action.rend__Line;



        bean_SplitedAction.str__Title = _action.getLabel();

        // Read before _action is disconnected below.
        boolean               is_ActionLoop = _action.isLoopAction();

        _action.disconnect();


        // The reused main line becomes the first renderer of the new bean.
        bean_SplitedAction.list__Renderers.add(bean_SplitedAction.rend__Line);


        bean_SplitedAction.model = _action.getModel();

        bean_SplitedAction.is__PaneConditionVisible = _action.isPaneConditionVisible();
        bean_SplitedAction.is__PaneDynamicConditionsVisible = _action.isPaneDynamicConditionsVisible();

        //delete unsplited action from the list of steps
        bean_SplitedAction.step__Parent.removeAction(_action);
        //and add splited action
        bean_SplitedAction.step__Parent.addAction(bean_SplitedAction);


        // For a loop action the split node goes to the action's connector position. Otherwise it
        // goes to the midpoint of the main line.
        if (is_ActionLoop)
        {
            bean_SplitedAction.rend__SplitNode.setLocation (_action.getConnectorX(), _action.getConnectorY());
        }
        else
        {
            //find the quadrant number
            int I_QuadrantNumber  =  _action.rend__Line.getQuadrantNumber();

            double I_X1 =  _action.rend__Line.getX1();
            double I_X2 = _action.rend__Line.getX2();
            double I_Y1 = _action.rend__Line.getY1();
            double I_Y2 = _action.rend__Line.getY2();

            int I_ActionX = -1;
            int I_ActionY = -1;

            // Every case yields the midpoint ((X1 + X2) / 2, (Y1 + Y2) / 2). For example, a line
            // from (40, 300) to (240, 100) gives (140, 200). A quadrant number outside 1..4 leaves
            // (-1, -1).
            switch (I_QuadrantNumber)
            {
                case 1:
                    I_ActionX = (int) (I_X1 + (I_X2 - I_X1)/2d);
                    I_ActionY = (int) (I_Y1 - (I_Y1 - I_Y2)/2d);
                break;
                case 2:
                    I_ActionX = (int) (I_X1 - (I_X1 - I_X2)/2d);
                    I_ActionY = (int) (I_Y1 - (I_Y1 - I_Y2)/2d);
                break;
                case 3:
                    I_ActionX = (int) (I_X1 - (I_X1 - I_X2)/2d);
                    I_ActionY = (int) (I_Y2 - (I_Y2 - I_Y1)/2d);
                break;
                case 4:
                    I_ActionX = (int) (I_X1 + (I_X2 - I_X1)/2d);
                    I_ActionY = (int) (I_Y2 - (I_Y2 - I_Y1)/2d);
                break;
            }//switch
            bean_SplitedAction.rend__SplitNode.setLocation(I_ActionX, I_ActionY);
        }


        bean_SplitedAction.rend__SplitNode.setSize(SPLIT_NODE_WIDTH, SPLIT_NODE_HEIGHT);
        bean_SplitedAction.rend__SplitNode.setImage (GraphicBeanContainer.getImageAccessor().getImageSpltNode(), 0, 0);
        bean_SplitedAction.rend__SplitNode.setBeanModel (bean_SplitedAction);
        bean_SplitedAction.list__Renderers.add(bean_SplitedAction.rend__SplitNode);
        // The main line now ends at the split node instead of at a target step.
        bean_SplitedAction.rend__Line.setRendererIn (bean_SplitedAction.rend__SplitNode);
        bean_SplitedAction.rend__SplitNode.addMoveListener(bean_SplitedAction.rend__Line);



        // A split always starts with two split points.
        for (int i = 0; i < 2; i++)
        {
            IconRenderer rend_C  = new IconRenderer();
            rend_C.setSize (SPLIT_POINT_WIDTH, SPLIT_POINT_HEIGHT);
            // Each point is registered by __addSplitContainer before the next call, so the second
            // call sees the first and lands elsewhere. With the first point straight below, angle
            // 10 gives offsets (int)(116 * sin 10°) = 20 and (int)(116 * cos 10°) = 114. That box
            // starts 20 pixels right of the first 16-pixel box and does not overlap it.
            Object[] objarr_XY = bean_SplitedAction.__getNewSplitConnXY ();
            int I_X = ((Integer)objarr_XY[0]).intValue();
            int I_Y = ((Integer)objarr_XY[1]).intValue();
            rend_C.setLocation(I_X, I_Y);
            rend_C.setImage (GraphicBeanContainer.getImageAccessor().getImageLink(), 0, 0);
            rend_C.setBeanModel (bean_SplitedAction);
            rend_C.addAvailableForDropClass (StepBean.class);
            bean_SplitedAction.list__Renderers.add(rend_C);

            // Each branch line runs from the split node to its split point icon.
            LineRenderer rend_Line = new LineRenderer(bean_SplitedAction.rend__SplitNode, rend_C);
            rend_Line.setBeanModel (bean_SplitedAction);

            bean_SplitedAction.rend__SplitNode.addMoveListener(rend_Line);
            rend_C.addMoveListener(rend_Line);

            bean_SplitedAction.list__Renderers.add(rend_Line);
            bean_SplitedAction.__addSplitContainer (rend_C, rend_Line);
        }//for


        bean_SplitedAction.rend__Line.setBeanModel (bean_SplitedAction);


        return bean_SplitedAction;
    }




    /**
     * Add one line with split renderer to list
     * @param _rendC IconRenderer
     * @param _rendLine LineRenderer
     */
    private void __addSplitContainer (IconRenderer _rendC, LineRenderer _rendLine)
    {
        list__SplitConnInfo.add (new ConnContainer (_rendC, _rendLine, this));
    }




    /**
     * Initialize all main Renderers
     * @param _containerWidth int
     * @param _containerHeight int
     * @param _initialLabel String
     * @param _startX int
     * @param _startY int
     * @return boolean
     */
    public boolean initRenders (int _containerWidth, int _containerHeight, String _initialLabel, int _startX, int _startY)
    {
        // Sets up a new split action with the same layout as createFromAction: a split node, the
        // main line ending at it, and two free split points.
        rend__SplitNode.setSize(SPLIT_NODE_WIDTH, SPLIT_NODE_HEIGHT);
        rend__SplitNode.setImage (GraphicBeanContainer.getImageAccessor().getImageSpltNode(), 0, 0);
        rend__SplitNode.setBeanModel (this);
        list__Renderers.add(rend__SplitNode);
        rend__Line.setRendererIn (rend__SplitNode);
        rend__SplitNode.addMoveListener(rend__Line);


        for (int i = 0; i < 2; i++)
        {
            IconRenderer rend_C  = new IconRenderer();
            rend_C.setSize (SPLIT_POINT_WIDTH, SPLIT_POINT_HEIGHT);
            Object[] objarr_XY = __getNewSplitConnXY ();
            int I_X = ((Integer)objarr_XY[0]).intValue();
            int I_Y = ((Integer)objarr_XY[1]).intValue();
            rend_C.setLocation(I_X, I_Y);
            rend_C.setImage (GraphicBeanContainer.getImageAccessor().getImageLink(), 0, 0);
            rend_C.setBeanModel (this);
            rend_C.addAvailableForDropClass (StepBean.class);
            list__Renderers.add(rend_C);

            LineRenderer rend_Line = new LineRenderer(rend__SplitNode, rend_C);
            rend_Line.setBeanModel (this);

            rend__SplitNode.addMoveListener(rend_Line);
            rend_C.addMoveListener(rend_Line);

            list__Renderers.add(rend_Line);
            list__SplitConnInfo.add (new ConnContainer (rend_C, rend_Line, this));
        }//for

        return true;
    }//initRenders




    public boolean isSelectedSPLoop()
    {
        // True when a selected split point is still free, that is, not attached to a step.
        for (int i = 0; i < list__SplitConnInfo.size(); )
        {
            ConnContainer cc = (ConnContainer)list__SplitConnInfo.get(i);
            if (cc.isSelected() && cc.isLoop())
            {
                return true;
            }
            i++;
        }//for
        return false;
    }



    /**
     * Cancel connection with first step Renderer
     * if renderer is for connection selected, cancel all connections with steps.
     */
    public void disconnect ()
    {
        // With neither the main line nor a free split point selected, only the first selected
        // split point is detached. Otherwise every split point attached to a step is detached.
        if (!rend__Line.isSelected() && !isSelectedSPLoop())
        {//only the selected split point is disconnected

            for (int i = 0; i < list__SplitConnInfo.size(); )
            {
                ConnContainer cc = (ConnContainer)list__SplitConnInfo.get(i);
                if (cc.isSelected())
                {
                    // The line stops following the step before it is given a new free end.
                    cc.getLineRend().getRendererIn().removeMoveListener(cc.getLineRend());

                    IconRenderer rend_C = new IconRenderer();
                    rend_C.setSize(AbstractActionBean.ACTION_WIDTH, AbstractActionBean.ACTION_HEIGHT);
                    // The position is searched while this entry still has a null icon, so the
                    // entry does not block its own search.
                    Object[] objarr_XY = __getNewSplitConnXY ();
                    int I_X = ((Integer)objarr_XY[0]).intValue();
                    int I_Y = ((Integer)objarr_XY[1]).intValue();
                    rend_C.setLocation(I_X, I_Y);
                    rend_C.setImage(GraphicBeanContainer.getImageAccessor().getImageLink(), 0, 0);
                    rend_C.setBeanModel(this);
                rend_C.addAvailableForDropClass (StepBean.class);
                    rend_C.addMoveListener(cc.getLineRend());

                    cc.getLineRend().setRendererIn(rend_C);

                    list__Renderers.add(rend_C);
                    cc.setRendIcon(rend_C);
                    break;
                }
                i++;
            }//for
        }
        else //všechno nebo jen loop
        {
            // Free split points are left as they are.
            for (int i = 0; i < list__SplitConnInfo.size(); )
            {
                ConnContainer cc = (ConnContainer)list__SplitConnInfo.get(i);
                if (!cc.isLoop())
                {
                    cc.getLineRend().getRendererIn().removeMoveListener(cc.getLineRend());

                    IconRenderer rend_C = new IconRenderer();
                    rend_C.setSize(AbstractActionBean.ACTION_WIDTH, AbstractActionBean.ACTION_HEIGHT);
                    Object[] objarr_XY = __getNewSplitConnXY ();
                    int I_X = ((Integer)objarr_XY[0]).intValue();
                    int I_Y = ((Integer)objarr_XY[1]).intValue();
                    rend_C.setLocation(I_X, I_Y);
                    rend_C.setImage(GraphicBeanContainer.getImageAccessor().getImageLink(), 0, 0);
                    rend_C.setBeanModel(this);
                rend_C.addAvailableForDropClass (StepBean.class);
                    rend_C.addMoveListener(cc.getLineRend());

                    cc.getLineRend().setRendererIn(rend_C);

                    list__Renderers.add(rend_C);
                    cc.setRendIcon(rend_C);
                }
                i++;
            }//for
        }
    }//disconnect







    /**
     * Pokud existuje selectnuty konecna pozice publikovaneho kroku a nenachazi se jiz w listu jiz takova
     * je rend_Icon spolu s prepona odkliknuty a je k nemu pripojena hrana ukazujici na dany krok
     * @param _bean GenericGraphicBean
     * @param _renderer AbstractBeanRenderer
     * @param _rendererDraged AbstractBeanRenderer
     */
    public void doConnectWithOtherBean (GenericGraphicBean _bean, AbstractBeanRenderer _renderer,AbstractBeanRenderer _rendererDraged)
    {
        // Connecting a split point back to the action's own parent step is ignored.
        if (_bean.equals(step__Parent))
        {
            return;
        }

        IconRenderer rend_C = null;
        LineRenderer rend_L = null;

        //krok jiz existuje ve vysledku splitu
        for (int i = 0; i < list__SplitConnInfo.size(); )
        {
            // A step already reached from another split point is not connected a second time.
            ConnContainer cc = (ConnContainer)list__SplitConnInfo.get(i);
            if (!cc.isLoop()  &&  cc.getResultStep().equals (_bean))
            {
                return;
            }
            i++;
        }//for

        //find the split point that was dragged
        for (int i = 0; i < list__SplitConnInfo.size(); )
        {
            // The dragged icon identifies which split point is being connected.
            ConnContainer cc = (ConnContainer)list__SplitConnInfo.get(i);
            if (cc.getConnRend() != null)
            {
                if (cc.getConnRend().equals(_rendererDraged))
                {
                    rend_C = cc.getConnRend();
                    rend_L = cc.getLineRend();
                    // A null icon marks the entry as attached. Placement and hit tests skip it
                    // from now on.
                    cc.setRendIcon(null);
                    break;
                }
            }
            i++;
        }//for


        list__Renderers.remove (rend_C);

        // The branch line now ends at the target renderer and follows it when it moves.
        rend_L.setRendererIn (_renderer);
        _renderer.addMoveListener (rend_L);

    }//doConnectWithOtherBean


    public void setSelected (boolean _value, MouseEvent e)
    {
        // A click on the main line or split node selects the whole action. A click elsewhere
        // selects exactly the split points under the cursor and deselects the main line.
        if (_value)
        {
            if (rend__Line.contains (e.getPoint()))
            {
                this.setSelected(true);
                return;
            }
            if (rend__SplitNode.contains(e.getPoint()))
            {
                this.setSelected(true);
                return;
            }
            for (int i = 0; i < list__SplitConnInfo.size(); i++)
            {
                ConnContainer cc = (ConnContainer)list__SplitConnInfo.get(i);
                if (cc.contains(e.getPoint()))
                {
                    cc.setSelected(true);
                    this.rend__Line.setSelected(false);
                }
                else
                {
                    cc.setSelected(false);
                }
            }//for
        }
        else
        {
            this.setSelected(false);
        }
    }


    public void setSelected(boolean _value)
    {
        // Selects or clears the main line, the split node and every split point together.
        this.is__Selected = _value;
        rend__Line.setSelected(_value);
        rend__SplitNode.setSelected(_value);
        for (int i = 0; i < list__SplitConnInfo.size(); i++)
        {
            ConnContainer cc = (ConnContainer)list__SplitConnInfo.get(i);
            cc.setSelected(_value);
        }//for
    }



    /**
     * Test whether the Action is split and connected with at aleast one step
     * @return boolean
     */
    public boolean isConnectedWithSomeStep()
    {
        boolean isLoop = false;
        // Returns true as soon as one split point is attached to a step.
        for (int i = 0; i < list__SplitConnInfo.size(); i++)
        {
            ConnContainer cc = (ConnContainer)list__SplitConnInfo.get(i);
            if (!cc.isLoop())
            {
                return true;
            }
        }

        return isLoop;
    }



    /**
     * Unsplits selected split actions and return new actions
     * @return ActionBean
     */
    public ActionBean convertToUnsplited()
    {
        //odstranim spojeni se vsemi kroky
        setSelected(true);
        // Selecting everything first makes disconnect take the branch that detaches all steps
        // before the unsplit action is built.
        this.disconnect();

        //create an unsplit action from this one

        ActionBean action = new ActionBean();
        action.createFromSplitedAction(this);
        return action;

    }




    public boolean isAllActionSelected()
    {
        // Only the main line's selection counts as selecting the whole action.
        if (rend__Line.isSelected())
        {
            return true;
        }

        return false;
    }



    /**
     * Tests whether the mouse position lies on a split line which is not a loop
     * @param e MouseEvent
     * @return boolean
     */
    public boolean isSplitPointLoop(MouseEvent e)
    {
        for (int i = 0; i < list__SplitConnInfo.size(); )
        {
            ConnContainer cc = (ConnContainer)list__SplitConnInfo.get(i);
            if (cc.getLineRend().contains(e.getPoint()))
            {
                if (!cc.isLoop())
                {
                    return true;
                }
            }
            i++;
        }
        return false;
    }//isSplitPointLoop





    /**
     * Tests whether the given step is one of the steps resulting from the split
     * @param _bean GenericGraphicBean
     * @return boolean
     */
    public boolean isThisStepResulted(GenericGraphicBean _bean)
    {
        for (int i = 0; i < list__SplitConnInfo.size(); i++)
        {
            ConnContainer cc = (ConnContainer)list__SplitConnInfo.get(i);
            // Free split points have no result step and are skipped.
            if (!cc.isLoop())
            {
                if (cc.getResultStep().equals(_bean))
                {
                    return true;
                }
            }
        }
        return false;
    }




    /**
     * Vraci list vsech stepu, na ktere je split napojen
     * @return List
     */
    public List getResultedSteps()
    {
        List list_ResultedSteps = new ArrayList();
        for (int i = 0; i < list__SplitConnInfo.size(); i++)
        {
            ConnContainer cc = (ConnContainer)list__SplitConnInfo.get(i);
            if (!cc.isLoop())
            {
                list_ResultedSteps.add(cc.getResultStep());
            }
        }
        return list_ResultedSteps;
    }



    /**
     * Save state of bean's model (workFlow Model,  connections to other beans, etc.)
     * @return Element
     */
    protected Element _saveBeanState ()
    {
        Element el_BeanModel = new Element ("bean_model");

        Element el_ResSteps = new Element(SL__ELEMENT_RESULT_STEPS);
        for (int i = 0; i < 	list__SplitConnInfo.size(); i++ )
        {
            ConnContainer cc = (ConnContainer)list__SplitConnInfo.get(i);
            Element 			el_ResultStep = new Element(SL__ELEMENT_RESULT_STEP);
            if (!cc.isLoop())
            {
                // One step element is written per split point, in list order, so its index matches
                // the split_point element written by _saveGraphicState. A free split point gets an
                // element with no text.
                el_ResultStep.setText ( (String)GraphicBeanContainer.getHshTmpSave().get(cc.getResultStep()) );
            }

            el_ResSteps.addContent(el_ResultStep);
        }


        //id predchoziho stepsu
        Element el_ParentStep = new Element("parent_step");
        // The parent step is saved by the same bean-to-id map as the result steps.
        el_ParentStep.setText ( (String)GraphicBeanContainer.getHshTmpSave().get(step__Parent) );
        el_BeanModel.addContent(el_ParentStep);


        el_BeanModel.addContent (el_ResSteps);
        return el_BeanModel;


    }



    /**
     * Save state of bean's GUI model (dimensions, position, font, etc.)
     * @return Element
     */
    protected Element _saveGraphicState ()
    {
        Element el_GraphicModel = new Element ("graphic_model");

        //---------- split node ----------
        Element el_SplitNodeRenderer = new Element (SL__ELEMENT_SNODE_RENDERER);
        el_SplitNodeRenderer.setAttribute ("x", String.valueOf(rend__SplitNode.getX()));
        el_SplitNodeRenderer.setAttribute ("y", String.valueOf(rend__SplitNode.getY()));
        el_GraphicModel.addContent(el_SplitNodeRenderer);



        Element el_SplitPoints = new Element (SL__ELEMENT_SPOINTS_RENDERER);
        el_GraphicModel.addContent(el_SplitPoints);
        for (int i = 0; i < list__SplitConnInfo.size(); i++)
        {
            ConnContainer cc = (ConnContainer)list__SplitConnInfo.get(i);
            Element el_SplitPoint = new Element (SL__ELEMENT_SPOINT_RENDERER);
            // Only free split points store a position. A point attached to a step gets an empty
            // element, because its end follows the step.
            if (cc.isLoop())
            {
                AbstractBeanRenderer rend = cc.getConnRend();
                el_SplitPoint.setAttribute ("x", String.valueOf(rend.getX()));
                el_SplitPoint.setAttribute ("y", String.valueOf(rend.getY()));
            }
            el_SplitPoints.addContent(el_SplitPoint);
        }
        return el_GraphicModel;
    }




    /**
     * Load state of bean's model (workFlow Model,  connections to other beans, etc.)
     * @param _config Element
     * @return boolean
     */
    protected boolean _loadBeanState (Element _config)
    {
        //......... result step ...........
        Element el_ResSteps = _config.getChild(SL__ELEMENT_RESULT_STEPS);

        // Step elements match split point entries by index. Entry i was built by _loadGraphicState
        // from split_point element i, so list__SplitConnInfo must already be filled when this
        // runs.
        List list_ResSteps = el_ResSteps.getChildren (SL__ELEMENT_RESULT_STEP);

        for (int i = 0; i < list_ResSteps.size(); i++)
        {
            Element el_ResultStep = (Element)list_ResSteps.get(i);
            String str_ResSteptId = el_ResultStep.getText ();

            // A free split point was saved as an element with no text.
            if (str_ResSteptId.length() > 0)
            {
                // getHshTmpLoad maps a saved id back to its step bean. That step must already be
                // loaded.
                StepBean step =  (StepBean)GraphicBeanContainer.getHshTmpLoad().get(str_ResSteptId);
                AbstractBeanRenderer rend_Step = step.getStepRenderer();

                ConnContainer cc = (ConnContainer)list__SplitConnInfo.get(i);
                cc.getLineRend().setRendererIn (rend_Step);
                rend_Step.addMoveListener(cc.getLineRend());
            }//if
        }//for


        //........... parent step .............

        Element el_ParentStep = _config.getChild("parent_step");
        String str_ParentStepId = el_ParentStep.getText ();
        // The parent step id must resolve in getHshTmpLoad, because its renderer is used on the
        // next line.
        step__Parent = (StepBean)GraphicBeanContainer.getHshTmpLoad().get(str_ParentStepId);
        renderer__Step = step__Parent.getStepRenderer();
        // The main line starts at the parent step and follows it when it moves.
        rend__Line.setRendererOut (renderer__Step);
        renderer__Step.addMoveListener(rend__Line);


        return true;
    }




    /**
     * Load state of bean's GUI model (dimensions, position, font, etc.)
     * @param _config Element
     * @return boolean
     */
    protected boolean _loadGraphicState (Element _config)
    {
        //---------- split node ----------
        Element el_SplitNodeRenderer = _config.getChild(SL__ELEMENT_SNODE_RENDERER);
        String str_SNX = el_SplitNodeRenderer.getAttributeValue("x");
        String str_SNY = el_SplitNodeRenderer.getAttributeValue("y");
        // Rebuilds the split node at the saved position and makes it the end of the main line.
        rend__SplitNode.setSize (SPLIT_NODE_WIDTH, SPLIT_NODE_HEIGHT);
        rend__SplitNode.setLocation(Integer.parseInt(str_SNX), Integer.parseInt(str_SNY));
        rend__SplitNode.setImage (GraphicBeanContainer.getImageAccessor().getImageSpltNode(), 0, 0);
        rend__SplitNode.setBeanModel (this);
        list__Renderers.add(rend__SplitNode);
        rend__Line.setRendererIn (rend__SplitNode);
        rend__SplitNode.addMoveListener(rend__Line);
        rend__Line.setBeanModel   (this);
        list__Renderers.add(rend__Line);


        Element el_SplitPoints = _config.getChild(SL__ELEMENT_SPOINTS_RENDERER);
        List    list_SplitPoints = el_SplitPoints.getChildren (SL__ELEMENT_SPOINT_RENDERER);
        for (int i = 0; i < list_SplitPoints.size(); i++)
        {
            Element el_SplitPoint = (Element)list_SplitPoints.get(i);
            LineRenderer rend_Line = new LineRenderer();
            rend_Line.setBeanModel    (this);
            rend__SplitNode.addMoveListener(rend_Line);
            rend_Line.setRendererOut (rend__SplitNode);
            list__Renderers.add(rend_Line);

            String str_SPX = el_SplitPoint.getAttributeValue("x");
            String str_SPY = el_SplitPoint.getAttributeValue("y");
            IconRenderer rend_C = null;
            // A split_point without x marks a branch attached to a step. It gets no icon, leaving
            // a null icon just like a branch connected through doConnectWithOtherBean.
            if (str_SPX != null)
            {
                rend_C  = new IconRenderer();
                rend_C.setSize (AbstractActionBean.ACTION_WIDTH, AbstractActionBean.ACTION_HEIGHT);
                rend_C.setLocation(Integer.parseInt(str_SPX), Integer.parseInt (str_SPY));
                rend_C.setImage (GraphicBeanContainer.getImageAccessor().getImageLink(), 0, 0);
                rend_C.setBeanModel (this);
                rend_C.addAvailableForDropClass (StepBean.class);
                list__Renderers.add(rend_C);
                rend_C.addMoveListener(rend_Line);
                rend_Line.setRendererIn(rend_C);
            }

            list__SplitConnInfo.add (new ConnContainer (rend_C, rend_Line, this));
        }//for


        return true;
    }




    /**
     * Vraci x pozici Renderu, ktery rozdeluje dalsi kroky
     * @return int
     */
    public int getSplitNodeX()
    {
        return rend__SplitNode.getX();
    }



    /**
     * Vraci y pozici Renderu, ktery rozdeluje dalsi kroky
     * @return int
     */
    public int getSplitNodeY()
    {
        return rend__SplitNode.getY();
    }



    /**
     * Returns an array 0 - X, 1 - Y with the position for a new split point.
     * Positions on a circle around the split node are tried in 10 degree steps;
     * the first one not overlapping an existing split point is returned.
     * If none is free, the position below the split node is returned.
     *
     * @return Object[]
     */
    private Object[] __getNewSplitConnXY ()
    {
        // The quadrants are searched in the order lower right, upper right, upper left, lower
        // left, each at 0, 10, ... 80 degrees, so at most 36 positions are tested. 90 degrees is
        // never tried because it is the 0 degree position of the next quadrant. Offsets are
        // truncated toward zero by the int casts.
        Object[] objarr_Return = new Object[2];

        int I_AlphaDistance = 10; 						//o kolik stupnu se bude alfa zvetsovat

        double d_AngleRad;
        int I_Angle = 0; 													//alfa ve stupnich
        // The radius runs from the centre of the split node to the centre of a split point. With a
        // 16x16 node and 16x16 points it is 16/2 + 100 + 16/2 = 116 pixels.
        int I_Radius  =  rend__SplitNode.getHeight()/2 + SPLIT_NODE__SPLIT_POINT_LINE_LENGTH + SPLIT_POINT_HEIGHT/2; //poloměr, na kterém se bude vkládat
        //default position below the split node
        int I_StartX = rend__SplitNode.getX() + (rend__SplitNode.getWidth() - SPLIT_POINT_WIDTH)/2;
        int I_StartY = rend__SplitNode.getY() + rend__SplitNode.getHeight() + SPLIT_NODE__SPLIT_POINT_LINE_LENGTH;

        //lower right quadrant
        while (I_Angle < 90)
        {
            // Angle 0 is straight below the node centre, and growing angles swing to the right.
            // With the node at (200, 100), angle 0 gives the top-left corner (200 + 8 + 0 - 8, 100
            // + 8 + 116 - 8) = (200, 216).
            d_AngleRad = Math.toRadians( (double)I_Angle);  //to radians
            //X, Y offset of the point on the circle
            double d_CentrX = (double)I_Radius*Math.sin(d_AngleRad);
            double d_CentrY = (double)I_Radius*Math.cos(d_AngleRad);
            //top left corner of the split point
            I_StartY      = (int) (rend__SplitNode.getY() + (rend__SplitNode.getHeight()/2)) + (int)d_CentrY - SPLIT_POINT_HEIGHT/2;
            I_StartX      = (int) (rend__SplitNode.getX() + (rend__SplitNode.getWidth()/2)) +  (int)d_CentrX - SPLIT_POINT_WIDTH/2;
            Rectangle2D.Double rect = new Rectangle2D.Double (I_StartX, I_StartY, SPLIT_POINT_WIDTH, SPLIT_POINT_HEIGHT);

            // The first position whose box touches no split point icon is taken. Entries attached
            // to a step have a null icon and never block a position.
            if (!__isSplitConnRendererContainRectangle (rect)) //na teto pozici je vkladani mozne
            {
                objarr_Return[0] = new Integer(I_StartX);
                objarr_Return[1] = new Integer(I_StartY);
                return objarr_Return;
            }
            I_Angle = I_Angle + I_AlphaDistance;
        }

        //upper right quadrant
        I_Angle = 0;
        while (I_Angle < 90)
        {
            // Angle 0 is straight right of the node centre, and growing angles rise toward the
            // top.
            d_AngleRad = Math.toRadians ((double)I_Angle); //to radians
            //X, Y offset of the point on the circle
            double d_CentrX = (double)I_Radius*Math.cos(d_AngleRad);
            double d_CentrY = (double)I_Radius*Math.sin(d_AngleRad);
            //top left corner of the split point
            I_StartY      = (int)(rend__SplitNode.getY() + (rend__SplitNode.getHeight()/2)) - (int)d_CentrY - SPLIT_POINT_HEIGHT/2;
            I_StartX      = (int)(rend__SplitNode.getX() + (rend__SplitNode.getWidth()/2)) + (int)d_CentrX - SPLIT_POINT_WIDTH/2;

            // Larger angles only move the point higher, so once Y is negative the rest of this
            // quadrant is off the top edge too.
            if (I_StartY < 0) //dalsi vlozeni pozici by bylo mimo zobrazovaci pole
            {
                break;
            }
            Rectangle2D.Double rect = new Rectangle2D.Double (I_StartX, I_StartY, SPLIT_POINT_WIDTH, SPLIT_POINT_HEIGHT);
            if (!__isSplitConnRendererContainRectangle (rect)) //na teto pozici je vkladani mozne
            {
                objarr_Return[0] = new Integer(I_StartX);
                objarr_Return[1] = new Integer(I_StartY);
                return objarr_Return;
            }
            I_Angle = I_Angle + I_AlphaDistance;
        }



        //upper left quadrant
        I_Angle = 0;
        while (I_Angle < 90)
        {
            // Angle 0 is straight above the node centre, and growing angles swing to the left.
            d_AngleRad = Math.toRadians( (double)I_Angle);  //to radians
            //X, Y offset of the point on the circle
            double d_CentrX = (double)I_Radius*Math.sin(d_AngleRad);
            double d_CentrY = (double)I_Radius*Math.cos(d_AngleRad);
            //top left corner of the split point
            I_StartY      = (int)(rend__SplitNode.getY() + (rend__SplitNode.getHeight()/2)) - (int)d_CentrY - SPLIT_POINT_HEIGHT/2;
            I_StartX      = (int)(rend__SplitNode.getX() + (rend__SplitNode.getWidth()/2))  - (int)d_CentrX - SPLIT_POINT_WIDTH/2;

            // A position above or left of the origin is skipped, but the remaining angles are
            // still tried.
            if ((I_StartY >= 0) && (I_StartX >= 0))
            {
                Rectangle2D.Double rect = new Rectangle2D.Double (I_StartX, I_StartY, SPLIT_POINT_WIDTH, SPLIT_POINT_HEIGHT);

                if (!__isSplitConnRendererContainRectangle (rect)) //na teto pozici je vkladani mozne
                {
                    objarr_Return[0] = new Integer(I_StartX);
                    objarr_Return[1] = new Integer(I_StartY);
                    return objarr_Return;
                }
            }//if
            I_Angle = I_Angle + I_AlphaDistance;
        }



        //lower left quadrant
        I_Angle = 0;
        while (I_Angle < 90)
        {
            // Angle 0 is straight left of the node centre, and growing angles swing down.
            d_AngleRad = Math.toRadians( (double)I_Angle);  //to radians
            //X, Y offset of the point on the circle
            double d_CentrX = (double)I_Radius*Math.cos(d_AngleRad);
            double d_CentrY = (double)I_Radius*Math.sin(d_AngleRad);
            //top left corner of the split point
            I_StartY      =  (int)(rend__SplitNode.getY() + (rend__SplitNode.getHeight()/2)) + (int)d_CentrY - SPLIT_POINT_HEIGHT/2;
            I_StartX      =  (int)(rend__SplitNode.getX() + (rend__SplitNode.getWidth()/2))  - (int)d_CentrX - SPLIT_POINT_WIDTH/2;
            // Larger angles pull X back toward the node, so a later angle in this quadrant may
            // still fit.
            if (I_StartX < 0) //dalsi vlozeni pozici by bylo mimo zobrazovaci pole
            {
                I_Angle = I_Angle + I_AlphaDistance;
                continue;
            }
            Rectangle2D.Double rect = new Rectangle2D.Double (I_StartX, I_StartY, SPLIT_POINT_WIDTH, SPLIT_POINT_HEIGHT);
            if (!__isSplitConnRendererContainRectangle (rect)) //na teto pozici je vkladani mozne
            {
                objarr_Return[0] = new Integer(I_StartX);
                objarr_Return[1] = new Integer(I_StartY);
                return objarr_Return;
            }

            I_Angle = I_Angle + I_AlphaDistance;
        }

        // With the 16-pixel node this is the same spot as the 0 degree try, (200, 216) in the
        // example above. It is returned even when occupied, so a position is always produced.
        I_StartX = rend__SplitNode.getX() + (rend__SplitNode.getWidth() - SPLIT_POINT_WIDTH)/2;
        I_StartY = rend__SplitNode.getY() + rend__SplitNode.getHeight() + SPLIT_NODE__SPLIT_POINT_LINE_LENGTH;
        //no free position found, use the position below the split node
        objarr_Return[0] = new Integer(I_StartX);
        objarr_Return[1] = new Integer(I_StartY);
        return objarr_Return;
    }



    /**
     * Tests whether any split point renderer intersects the given rectangle
     * @param _rect Rectangle2D
     * @return boolean
     */
    private boolean __isSplitConnRendererContainRectangle (Rectangle2D _rect)
    {
        for (int i = 0; i < list__SplitConnInfo.size(); i++)
        {
            ConnContainer cc = (ConnContainer)list__SplitConnInfo.get(i);
            if (cc.getConnRend() != null)
            {
                if (cc.getConnRend().getBounds().intersects(_rect))
                {
                    return true;
                }//if
            }//if
        }//for
        return false;
    }//__isSplitConnRendererContainRectangle




    /**
     * Add new split point
     */
    public void addSplit()
    {
        IconRenderer rend_C  = new IconRenderer();
        rend_C.setSize (SPLIT_POINT_WIDTH, SPLIT_POINT_HEIGHT);
        Object[] objarr_XY = __getNewSplitConnXY ();
        int I_X = ((Integer)objarr_XY[0]).intValue();
        int I_Y = ((Integer)objarr_XY[1]).intValue();
        rend_C.setLocation(I_X, I_Y);
        rend_C.setImage (GraphicBeanContainer.getImageAccessor().getImageLink(), 0, 0);
        rend_C.setBeanModel (this);
        rend_C.addAvailableForDropClass (StepBean.class);
        list__Renderers.add(rend_C);

        LineRenderer rend_Line = new LineRenderer(rend__SplitNode, rend_C);
        rend_Line.setBeanModel (this);

        rend__SplitNode.addMoveListener(rend_Line);
        rend_C.addMoveListener(rend_Line);

        list__Renderers.add(rend_Line);
        ConnContainer cc = new ConnContainer (rend_C, rend_Line, this);
        cc.setSelected(true);
        list__SplitConnInfo.add (cc);
    }




    /**
     * Removes the selected split point; at least two split points are always kept
     */
    public void deleteSelectedSplitPoint()
    {
        if (this.list__SplitConnInfo.size() <= 2)  //pod 2 body nejsou dovoleny
        {
            return;
        }
        // Only the first selected split point is removed, together with its line and icon. The
        // icon is null when the point is attached to a step.
        for (int i = 0; i < list__SplitConnInfo.size(); )
        {
            ConnContainer cc = (ConnContainer)list__SplitConnInfo.get(i);
            if (cc.isSelected())
            {
                if (!cc.isLoop())
                {
                    cc.getLineRend().getRendererIn().removeMoveListener(cc.getLineRend());
                }
                list__SplitConnInfo.remove(cc);
                list__Renderers.remove(cc.getLineRend());
                list__Renderers.remove(cc.getConnRend());
                break;
            }
            i++;
        }
    }



    /**
     * Returns the current number of split points
     * @return int
     */
    public int getSplitPointListSize()
    {
        return this.list__SplitConnInfo.size();
    }



    /**
     * Deassignes bean from passed class
     * @param _bean GenericGraphicBean
     */
    public void eventBeanRemoved(GenericGraphicBean _bean)
    {
        for (int i = 0; i < list__SplitConnInfo.size(); )
        {
            ConnContainer cc = (ConnContainer)list__SplitConnInfo.get(i);
            // Only the first split point reaching the removed step is freed. It gets a new free
            // icon at the next open position.
            if (!cc.isLoop() && cc.getResultStep().equals(_bean))
            {
                cc.getLineRend().getRendererIn().removeMoveListener(cc.getLineRend());

                IconRenderer rend_C = new IconRenderer();
                rend_C.setSize(AbstractActionBean.ACTION_WIDTH, AbstractActionBean.ACTION_HEIGHT);
                Object[] objarr_XY = __getNewSplitConnXY ();
                int I_X = ((Integer)objarr_XY[0]).intValue();
                int I_Y = ((Integer)objarr_XY[1]).intValue();
                rend_C.setLocation(I_X, I_Y);
                rend_C.setImage(GraphicBeanContainer.getImageAccessor().getImageLink(), 0, 0);
                rend_C.setBeanModel(this);
                rend_C.addAvailableForDropClass (StepBean.class);
                rend_C.addMoveListener(cc.getLineRend());

                cc.getLineRend().setRendererIn(rend_C);

                list__Renderers.add(rend_C);
                cc.setRendIcon(rend_C);
                break;
            }
            i++;
        }//for
    }//eventBeanRemoved



    /**
     * Returns the renderer of the last split point
     * @return AbstractBeanRenderer
     */
    public AbstractBeanRenderer getLastSplitPointRenderer()
    {
        // Returns null when the last split point is attached to a step.
        return ((ConnContainer)list__SplitConnInfo.get(list__SplitConnInfo.size()-1)).getConnRend();
    }





    /**
     * Returns the steps resulting from the split; loop split points are skipped
     * @return EntityEnumeration
     */
    public EntityEnumeration getListOfResultedStepsForTemplateChehckIntegrity()
    {
        List steps = new ArrayList();
 		for (int i = 0; i < this.list__SplitConnInfo.size(); ) {
            ConnContainer connector = (ConnContainer)list__SplitConnInfo.get(i);
            if (!connector.isLoop())
                steps.add(connector.getResultStep());
			i++;

        }//for
        return new EntityEnumeration(steps);
    }//getListOfResultedStepsForTemplateChehckIntegrity








    /**
     * One branch of the split: the line from the split node and, while the branch is free, the
     * icon at its far end. isLoop is true while the line ends at a renderer whose bean is this
     * split action, so the icon is null once the line ends at a step.
     */
    class ConnContainer
    {
        private LineRenderer rend__Line = new LineRenderer();  //prepona
        private IconRenderer rend__Icon = new IconRenderer();  //koncova pozice popr. ikona napojeni s loopem
        private SplitedActionBean bean__Split = null;          //ukazatel na splitnuti akci
        private boolean is__Selected = false;


        public ConnContainer (IconRenderer rend__Icon, LineRenderer rend__Line, SplitedActionBean _split)
        {
            this.rend__Icon = rend__Icon;
            this.rend__Line = rend__Line;
            this.bean__Split = _split;
        }


        public void setRendIcon (IconRenderer rend__Icon)
        {
            this.rend__Icon = rend__Icon;
        }


        public boolean contains (Point p)
        {
            // The icon is null for a branch attached to a step.
            return (rend__Line.contains(p) || (rend__Icon != null && rend__Icon.contains(p)));
        }


        public boolean isSelected() { return is__Selected; }


        public void setSelected (boolean _value)
        {
            rend__Line.setSelected(_value);
            if (rend__Icon != null) {
                rend__Icon.setSelected(_value);
            }
            is__Selected = _value;
        }


        /**
         * Kontroluje, zda se nejedna o Loop
         * jako vysledadk splitu
         * @return boolean
         */
        public boolean isLoop() { return rend__Line.getRendererIn().getBeanModel().equals(bean__Split); }


        public IconRenderer getConnRend() {return rend__Icon; }


        public LineRenderer getLineRend() {return rend__Line; }


        /**
         * Vraci vysledecny step
         * @return GenericGraphicBean
         */
        public GenericGraphicBean getResultStep()
        {
            // Null for a free branch, so callers test isLoop first.
            return isLoop() ? null : rend__Line.getRendererIn().getBeanModel();
        }
    }//ConnContainer
}
