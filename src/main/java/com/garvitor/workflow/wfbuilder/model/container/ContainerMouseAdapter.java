/*
 * Handles mouse and motion events for a GraphicBeanContainer, driving selection, dragging, context
 * menus and drop connections by reading and writing the container's shared fields. A press selects
 * the bean under the pointer and, if a draggable renderer is there, records it and its bean as the
 * drag target. Each drag event moves that renderer by the pointer's change since the last move or
 * drag event. A release shows a popup menu when it or its press was the popup trigger, connects a
 * dropped renderer to an intersecting one, refreshes unused areas and then clears the drag target.
 * Each handler with a body returns at once while the container is blocked.
 */
package com.garvitor.workflow.wfbuilder.model.container;

import com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.AbstractActionBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.ActionBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.SplitedActionBean;
import com.garvitor.workflow.wfbuilder.model.entity.ia.InitialActionBean;
import com.garvitor.workflow.wfbuilder.model.entity.step.StepBean;
import com.garvitor.workflow.wfbuilder.view.entity.AbstractBeanRenderer;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;

// Klasa obsˇugi zdarze˝ myszy dla kontenera
class ContainerMouseAdapter implements MouseListener,MouseMotionListener{
    /**
     * The handlers work directly on this container's drag, selection and popup position fields, so
     * they and the container share that state.
     */
    GraphicBeanContainer container;
    
    /**
     * Last pointer position seen by mouseMoved or mouseDragged; each drag step moves the renderer
     * by the difference from it, and it starts at -1.
     */
    int Ii_OldMouseXPosition=-1;
    int Ii_OldMouseYPosition=-1;
    
    /**
     * Some platforms (Linux) give the popup trigger on press, others on release; mouseReleased
     * shows the popup for either.
     */
    boolean is__PopupTriggerOnPress=false;
    

    /**
     * Every handler dereferences the owner, so it must not be null.
     */
    public ContainerMouseAdapter(GraphicBeanContainer owner ){
        super();
        this.container = owner;
    }

    /**
     * Repeats the first steps of mousePressed: take focus, select the bean under the pointer and
     * update the property view from the clickable bean found there.
     */
    public void mouseClicked(MouseEvent me) {
       if(GraphicBeanContainer.isBlocked())
            return;
       
       container.requestFocus();
       container._createSelectedBean(me);
       container.setViewProperiesDependsFromSelectedBean(container.isSomeComponentClickable(me));
    }

    public void mouseDragged(MouseEvent me) {
        if(GraphicBeanContainer.isBlocked())
            return;
        
        // Anti-aliasing is switched off for the whole drag and switched back on only in
        // mouseReleased.
        GraphicBeanContainer.is__AntiAliasing=false;
        // Nothing moves unless mousePressed found a draggable renderer under the pointer, and the
        // clamping below can clear this flag part way through a drag.
        if(container.is__MousePressedOnSomeBean){
            
            AbstractBeanRenderer rend_Dragged = container.renderer__Dragged;
            if(null != rend_Dragged){
                int I_NewX = me.getX();
                int I_NewY = me.getY();

                // With the last position at (100,50) and this event at (110,45), the renderer
                // moves by (+10,-5).
                int I_XDiff = I_NewX - Ii_OldMouseXPosition;
                int I_YDiff = I_NewY - Ii_OldMouseYPosition;
                
                rend_Dragged
                    .setLocation(
                    rend_Dragged.getX() + I_XDiff,
                    rend_Dragged.getY()+ I_YDiff);
                    
                // A renderer pushed past the left or top edge is clamped to 0 on that axis, so an
                // x of -4 becomes 0; the pressed flag is then cleared, and later drag events of
                // the same gesture leave the renderer where it is.
                if( rend_Dragged.getX() < 0 || rend_Dragged.getY() < 0  ){
                    int I_NewRendererX = rend_Dragged.getX();
                    int I_NewRendererY = rend_Dragged.getY();

                    if(rend_Dragged.getX() < 0 )
                        I_NewRendererX = 0;

                    if( rend_Dragged.getY() < 0)
                        I_NewRendererY = 0;
                        
                    rend_Dragged
                        .setLocation(
                        I_NewRendererX,
                        I_NewRendererY);
                    container.is__MousePressedOnSomeBean=false;
                }             
                
                // Stored after the move, so the next drag step is measured from this event.
                Ii_OldMouseXPosition = I_NewX;
                Ii_OldMouseYPosition = I_NewY;
                
                int I_RendRichtAngle = rend_Dragged.getX()+rend_Dragged.getWidth();
                int I_RendDownAngle = rend_Dragged.getY()+rend_Dragged.getHeight();
                
                int I_WorkspaceWidth = -1;
                int I_WorkspaceHeight = -1;
                
                // Runs after each drag step that had a renderer to move.
                container.setContainerZoom();
            }
        }
    }

    public void mouseEntered(MouseEvent me) {
    }

    public void mouseExited(MouseEvent me) {
    }

    /**
     * Motion events without a held button keep the reference point current, so the first drag step
     * starts from where the pointer actually was.
     */
    public void mouseMoved(MouseEvent me) {
        if(GraphicBeanContainer.isBlocked())
            return;
        
        Ii_OldMouseXPosition = me.getX();
        Ii_OldMouseYPosition = me.getY();
    }

    public void mousePressed(MouseEvent me) {
        if(GraphicBeanContainer.isBlocked())
            return;
        
        container.requestFocus();
        container._createSelectedBean(me);
        container.setViewProperiesDependsFromSelectedBean(container.isSomeComponentClickable(me));
        // True only when isSomeComponentDragable returns a renderer rather than null; mouseDragged
        // and the block below both read this flag.
        container.is__MousePressedOnSomeBean = (container.isSomeComponentDragable(me)!=null ? true:false);
        // Set on every press, so a normal press resets a trigger flag left by an earlier popup
        // press.
        is__PopupTriggerOnPress = me.isPopupTrigger();

        if (container.is__MousePressedOnSomeBean){
            // A popup press on a draggable bean only records the popup position; a normal press
            // makes the renderer under the pointer and its bean model the drag target that
            // mouseDragged and mouseReleased use.
            if (me.isPopupTrigger()){
            	container._createSelectedBean(me);
                container.I__PopupMouseX = me.getX();
                container.I__PopupMouseY = me.getY();
            }else{
                container.renderer__Dragged = container.isSomeComponentDragable(me);
                container.bean__Dragged = container.renderer__Dragged.getBeanModel();
            }
        }
    }

    public void mouseReleased(MouseEvent me) {
        if(GraphicBeanContainer.isBlocked())
            return;
        
        // Reset informacji o zaznaczeniu
        container.is__MousePressedOnSomeBean= false;
        
        // Odblokowanie antyaliasingu
        GraphicBeanContainer.is__AntiAliasing= true;
        
        // Sprawdzenie czy wywolane menu poup dla istniejacego beana
        GenericGraphicBean bean_Clicked = container.isSomeComponentClickable(me);
          
        MainPanelPopupMenu popupMenu = container.getPopupMenu();
        // True when either this release or its press was the popup trigger, so one check covers
        // platforms that signal it at either point.
        boolean is_PopupTrigger = me.isPopupTrigger() || is__PopupTriggerOnPress;
        
        // With a bean under the pointer, a popup trigger builds that bean's context menu; with
        // none, the workspace menu below is used.
        if(bean_Clicked!=null){
            if(is_PopupTrigger){
                container._createSelectedBean(me);
               
                JLabel menuLabel = new JLabel();
                menuLabel.setText("Unknown");
                
                // Index lists for the popup: one for graphic commands and one for property
                // commands, kept in the order they are added.
                List visibleGraphicMenuItems = new ArrayList();
                List visiblePropertyMenuItems = new ArrayList();
                
                // The bean type selects the title and items; a type not in the switch keeps the
                // title Unknown and shows both lists empty.
                int clickedBeanType = bean_Clicked.getType();
                switch(clickedBeanType){
                    case 1:
                        menuLabel.setText("step");
                        visibleGraphicMenuItems.add(new Integer(0));
                        visibleGraphicMenuItems.add(new Integer(4));
                        visibleGraphicMenuItems.add(new Integer(3));
                        visibleGraphicMenuItems.add(new Integer(15));
                        visibleGraphicMenuItems.add(new Integer(7));
                        visibleGraphicMenuItems.add(new Integer(6));
                        
                           
                        visiblePropertyMenuItems.add(new Integer(0));
                        
                        // Property item 7 is added only when the step has more than one joined
                        // action.
                        Object[] arr_JoinedActionsStep = container.getListOfTheStepsJoinedActions(bean_Clicked);
                        if(arr_JoinedActionsStep.length>1)
                            visiblePropertyMenuItems.add(new Integer(7));
                        
                        visiblePropertyMenuItems.add(new Integer(4));
                        visiblePropertyMenuItems.add(new Integer(3));
                        visiblePropertyMenuItems.add(new Integer(6));
                        break;
                    case 3:
                      	menuLabel.setText("action");
                        
                        ActionBean actionBean = (ActionBean)bean_Clicked;
                        boolean isParentStep_us = actionBean.isParentStep_US();
                        
                        boolean isFinished = ((ActionBean)bean_Clicked).isFinished();
                        
                        // For an unfinished action, the split item's visibility is set straight on
                        // the menu and graphic item 9 is added when isParentStep_US is false; a
                        // finished action leaves both alone.
                        if(!isFinished){
                            popupMenu.getMitem__DoSplit().setVisible(!isParentStep_us);
                            if(!isParentStep_us)
                                visibleGraphicMenuItems.add(new Integer(9));
                            }
                      	
                        
                        if(!isParentStep_us)
                            visibleGraphicMenuItems.add(new Integer(0));
                        boolean isLoopAction = actionBean.isLoopAction();
                        if(!isLoopAction)
                            visibleGraphicMenuItems.add(new Integer(1));
                      	
                      	visiblePropertyMenuItems.add(new Integer(0));
                      	visiblePropertyMenuItems.add(new Integer(1));
                        // Finished actions get property items 3 and 4, unfinished ones item 2, and
                        // item 5 follows in both cases.
                        if(isFinished){
                            visiblePropertyMenuItems.add(new Integer(3));
                            visiblePropertyMenuItems.add(new Integer(4));
                            }
                        else
                            visiblePropertyMenuItems.add(new Integer(2));
                        visiblePropertyMenuItems.add(new Integer(5));
                      	break;
                    case 2:
                      	menuLabel.setText("Initial action");
                      	visibleGraphicMenuItems.add(new Integer(0));
                        // Graphic item 17 is offered only when the initial action is connected
                        // with a step.
                        boolean isConnectedWithStep = ((InitialActionBean)bean_Clicked).isConnectWithStep();
                        if(isConnectedWithStep)
                            visibleGraphicMenuItems.add(new Integer(17));
                      	
                      	visiblePropertyMenuItems.add(new Integer(0));
                      	visiblePropertyMenuItems.add(new Integer(1));
                      	break;
                    case 13:
                      	menuLabel.setText("Unconditional Result");
                      	visiblePropertyMenuItems.add(new Integer(0));
                      	visiblePropertyMenuItems.add(new Integer(1));
                      	visiblePropertyMenuItems.add(new Integer(2));
                      	break;
                    case 7:
                      	menuLabel.setText("step");
                      	visibleGraphicMenuItems.add(new Integer(0));
                        visiblePropertyMenuItems.add(new Integer(0));
            
                        Object[] arr_JoinedActionsUSelector = container.getListOfTheStepsJoinedActions(bean_Clicked);
                        if(arr_JoinedActionsUSelector.length>1)
                            visiblePropertyMenuItems.add(new Integer(7));
                                        
                        visiblePropertyMenuItems.add(new Integer(4));
                        visiblePropertyMenuItems.add(new Integer(3));
                      	break;
                    case 9:
                        menuLabel.setText("Splited action");
                        
                        SplitedActionBean split = (SplitedActionBean)bean_Clicked;
                        
                        // With the whole split action selected it gets items 0, 9, 10 and 14, plus
                        // 12 when connected with some step; otherwise item 0 needs more than two
                        // split points and item 11 needs isSplitPointLoop to be true for this
                        // event.
                        if(split.isAllActionSelected()){
                            
                            visibleGraphicMenuItems.add(new Integer(0));
                            visibleGraphicMenuItems.add(new Integer(9));
                            visibleGraphicMenuItems.add(new Integer(10));
                            visibleGraphicMenuItems.add(new Integer(14));
                            if(split.isConnectedWithSomeStep())
                                visibleGraphicMenuItems.add(new Integer(12));
                            }
                            else{
                            if(split.getSplitPointListSize()>2)
                                visibleGraphicMenuItems.add(new Integer(0));
                            if(split.isSplitPointLoop(me))
                                visibleGraphicMenuItems.add(new Integer(11));
                            }

                        visiblePropertyMenuItems.add(new Integer(0));
                      	visiblePropertyMenuItems.add(new Integer(1));		                      	
                      	break;
                    case 12:
                      	menuLabel.setText("Conditional Result");
                      	visiblePropertyMenuItems.add(new Integer(0));
                      	visiblePropertyMenuItems.add(new Integer(1));
                      	visiblePropertyMenuItems.add(new Integer(2));
                      	break;
                    case 11:
                        menuLabel.setText("action");
                      	isParentStep_us = ((AbstractActionBean)bean_Clicked).isParentStep_US();
                      	if(!isParentStep_us)
                      	    visibleGraphicMenuItems.add(new Integer(0));
                      	visibleGraphicMenuItems.add(new Integer(8));
                      	visiblePropertyMenuItems.add(new Integer(0));
                      	visiblePropertyMenuItems.add(new Integer(1));
                      	visiblePropertyMenuItems.add(new Integer(2));
                        break;
                }      
                
                menuLabel.setAlignmentX(JLabel.RIGHT);
            
            	// Utworzenie tablicy widzialnych elementow menu – uzyta w zaleznosci od wybranego obiektu;
                int[] visibleGraphicMenuItemsForCurrentSelection = transformIntegersList(visibleGraphicMenuItems);
                int[] visiblePropertyMenuItemsForCurrentSelection = transformIntegersList(visiblePropertyMenuItems);
          
                // The menu opens at the event's position on the component that received it, and
                // that same position is then stored in the container as the popup position.
                popupMenu.show(me.getComponent(), me.getX(), me.getY(),menuLabel,visibleGraphicMenuItemsForCurrentSelection,visiblePropertyMenuItemsForCurrentSelection);
                
                container.I__PopupMouseX = me.getX();
                container.I__PopupMouseY = me.getY();
            }
        }
        else{
            if(is_PopupTrigger){
                // A popup on empty space first deselects the selected bean and clears the
                // container's reference to it.
                if(container.bean__Selected != null){
                    container.bean__Selected.setSelected(false);
                    container.bean__Selected = null;
                }
                List visibleGraphicMenuItems = new ArrayList();
            	// Uzyskanie dodatowego zestawu komand dla tworzenia Workflow w Buildrze
                if(GraphicBeanContainer.builder.isTemplateInBuilder()){
                    // Items 2 and 4 are added only when the builder reports a template, while item
                    // 5 is always offered.
                    visibleGraphicMenuItems.add(new Integer(2));
                    visibleGraphicMenuItems.add(new Integer(4));
                }
                
                visibleGraphicMenuItems.add(new Integer(5));
                JLabel menuLabel = new JLabel("Workflow", JLabel.RIGHT);
          		menuLabel.setAlignmentX(JLabel.RIGHT);
          		
          		int[] visibleGraphicMenuItemsForCurrentSelection = transformIntegersList(visibleGraphicMenuItems);
                // No property item array is passed for the workspace menu.
                popupMenu.show(me.getComponent(), me.getX(),me.getY(),menuLabel,visibleGraphicMenuItemsForCurrentSelection,null);
                
                container.I__PopupMouseX = me.getX();
                container.I__PopupMouseY = me.getY();
            }
        }
        
        // Runs whenever a press set a drag target, whether or not the pointer moved, and also
        // after a popup was shown.
        if(container.renderer__Dragged !=null){
        // Wkladanie porzuconego obiektu do komponentu docelowego
            Vector list_IntersectedElements = new Vector();
            GenericGraphicBean bean_Parent = container.renderer__Dragged.getBeanModel();
            
            // Sprawdz czy porzucona becan wykryta przez jeden z elementow 
            for(int i = GraphicBeanContainer.getEntities().getAllBeansSize()-1;i>=0;i--){
                GenericGraphicBean bean = GraphicBeanContainer.getEntities().getBean(i);
                // Each bean other than the dragged one whose class the dragged renderer accepts
                // adds its intersecting renderer, if any; beans are scanned from last index to
                // first.
                if (!bean.equals(bean_Parent)){
                    if(container.renderer__Dragged.canConnectWithThisBean(bean.getClass())){
                        AbstractBeanRenderer rend = ((GenericGraphicBean)bean).getIntersectedRenderer(container.renderer__Dragged);
                        if(null != rend)
                            list_IntersectedElements.add(rend);
                    }
                }
            }
            
           	// Bazujac na umiejscowieniu
            // wybierz renderer do ktorego undzie wskoczony dragred 
            if(list_IntersectedElements.size() > 0){
                AbstractBeanRenderer rend_Connected = null;
                
                // With several candidates, the first whose bounds contain the dragged renderer's
                // centre wins, and none winning means no connection; a renderer at (100,40) sized
                // 60x20 has centre (130,50). A single candidate is taken without this check.
                if(list_IntersectedElements.size()!=1){
                    for(int i = 0; i<list_IntersectedElements.size();i++){
                        int I_DroppedCentrX = container.renderer__Dragged.getX()+container.renderer__Dragged.getWidth()/2;
                        int I_DroppedCentrY = container.renderer__Dragged.getY()+container.renderer__Dragged.getHeight()/2;
                        
                        AbstractBeanRenderer rend = (AbstractBeanRenderer)list_IntersectedElements.get(i);
                        
                        if(rend.getBounds().contains(I_DroppedCentrX , I_DroppedCentrY)){
                            rend_Connected = rend;
                            break;
                        }    
                    }
                }
                else
                    rend_Connected = (AbstractBeanRenderer)list_IntersectedElements.get(0);
                
                if(null != rend_Connected){
                    // The dragged bean connects itself to the chosen renderer's bean, getting both
                    // renderers, and the container repaints.
                    container.renderer__Dragged.getBeanModel().doConnectWithOtherBean((GenericGraphicBean)rend_Connected.getBeanModel(),rend_Connected,container.renderer__Dragged);
                    container.repaint();
                }
            }
        }
        
        // Jesli beanem który by³ edytowany jest akcja,
        // Obsˇugiwnie nieuzywanych obszarow dla akcji od poczatku listy do aktualnej
        if (container.bean__Dragged instanceof AbstractActionBean){
            // Refreshes unused areas of actions from index 0 through the dragged action's own
            // index.
            if(GraphicBeanContainer.getEntities().getActionsSize()>0){
                for(int i = 0; i<=GraphicBeanContainer.getEntities().getActionIndexOf(container.bean__Dragged);i++){
                    GenericGraphicBean bean = GraphicBeanContainer.getEntities().getAction(i);
                    Utils._updateUnusedAreas((GenericGraphicBean)bean);
                }
            }
        }
        
        // Jesli beanem który by³ edytowany jest krok, obsˇugiwnie nieuzywanych obszarow 
        if (container.bean__Dragged instanceof StepBean){
            // Moving a step refreshes every action first, then the steps from index 0 through the
            // dragged step.
            for(EntityEnumeration actions = GraphicBeanContainer.getEntities().getActionEnumeration();actions.hasMoreElements();){
                GenericGraphicBean bean = actions.nextEntity();
                Utils._updateUnusedAreas(bean);
            }
            if(GraphicBeanContainer.getEntities().getStepsSize()>0){
                for(int i = 0; i<=GraphicBeanContainer.getEntities().getStepIndexOf(container.bean__Dragged);i++){
                    GenericGraphicBean bean = GraphicBeanContainer.getEntities().getStep(i);
                    Utils._updateUnusedAreas(bean);
                }
            }
        }
        
        // Dla Initial Action – obsˇ³uga niewykorzystywanych obszarˇw
        if (container.bean__Dragged instanceof InitialActionBean){
            // Moving an initial action refreshes all actions, then all steps, then the initial
            // actions from index 0 through the dragged one.
            for(EntityEnumeration actions = GraphicBeanContainer.getEntities().getActionEnumeration();actions.hasMoreElements();){
                GenericGraphicBean bean = actions.nextEntity();
                Utils._updateUnusedAreas(bean);
            }
            for(EntityEnumeration steps = GraphicBeanContainer.getEntities().getStepEnumeration();steps.hasMoreElements();){
                GenericGraphicBean bean = steps.nextEntity();
                Utils._updateUnusedAreas(bean);
            }
            
            if(GraphicBeanContainer.getEntities().getIASize()>0){
                for(int i = 0; i<=GraphicBeanContainer.getEntities().getIAIndexOf(container.bean__Dragged);i++){
                    GenericGraphicBean bean = GraphicBeanContainer.getEntities().getIa(i);
                    Utils._updateUnusedAreas(bean);
                }
            }
        }
        // The drag target is cleared only after the drop and area updates above have read it, then
        // the whole container repaints.
        container.renderer__Dragged = null;
        container.bean__Dragged = null;
        
        container.repaint();
    }
    
    /**
     * Transformacja listy wartoœci typu Integer do pojedynczej zmiennej tablicowej.
     * 
     * @param listOfIntegers - oryginalna lista wartoœci
     * 
     *  @return transformowana tablica
     */
    private int[] transformIntegersList(List listOfIntegers){
        // Unboxes each element in list order; an empty list gives an empty array, and any element
        // that is not an Integer throws ClassCastException.
        int numOfIntegers = listOfIntegers.size();
        int[] transformed = new int[numOfIntegers];
        for(int i=0;i<listOfIntegers.size(); i++){
            Integer integer = (Integer)listOfIntegers.get(i);
            transformed[i] = integer.intValue();
        }
        return transformed;
    }
    
    
    /* Metoda sprawdza, czy obiekty wypelniajace workspace
               wychodza poza podane granice szerokosci lub wysokosci
     */
    private boolean __doCompareBeansOnWorkspace(
        AbstractBeanRenderer _comparedRend
        ,int _limitWidth
        ,int _limitHeight ){
        // Start at -1, so the first renderer's right and bottom edges always replace them.
        int I_MaxWidth=-1;
        int I_MaxHeight=-1;
        EntityEnumeration allBeans;
        
        // Wyznacz poozycjepraw¹ i doln¹ - maksymalne pozycje zajmowane przez obiekty
        for(allBeans = GraphicBeanContainer.getEntities().getAllBeansEnumeration();allBeans.hasMoreElements();){
            GenericGraphicBean bean = allBeans.nextEntity();
            
            // Beans that own the compared renderer are skipped, so its own edges don't count
            // toward the maximum.
            if(bean.isThisBeanContainRenderer(_comparedRend))
                continue;
                for(int j=0;j<bean.getRenderers().size();j++){
                    AbstractBeanRenderer beanRender =(AbstractBeanRenderer) bean.getRenderers().get(j);

                    // The right edge is x plus width and the bottom edge is y plus height; a
                    // renderer at (700,300) sized 120x40 reaches (820,340).
                    int I_Width = beanRender.getX()+beanRender.getWidth();
                    int I_Height =beanRender.getY()+beanRender.getHeight();
                    if(I_Width > I_MaxWidth)
                        I_MaxWidth = I_Width;
                    if(I_Height > I_MaxHeight)
                        I_MaxHeight = I_Height;
                }
            
            GraphicBeanContainer.logger.trace("MAX:w:"+I_MaxWidth+":h:"+I_MaxHeight);

            int I_WorkspaceWidth = -1;
            int I_WorkspaceHeight = -1;
            	GraphicBeanContainer.logger.trace("LIMIT:W:"+_limitWidth+":H:"+_limitHeight);
            	GraphicBeanContainer.logger.trace("WORKSPACE:w:"+I_WorkspaceWidth+":h:"+I_WorkspaceHeight);
            
            // Checked after each bean, so the method returns true as soon as the running maximum
            // passes a limit: with a width limit of 800, a right edge of 820 returns true. Because
            // I_WorkspaceWidth stays -1, the second condition holds whenever the maximum is at
            // least -1.
            if((I_MaxWidth>_limitWidth) && (I_MaxWidth >= I_WorkspaceWidth ))
                return true;

            if((I_MaxHeight>_limitHeight)&& (I_MaxHeight >=  I_WorkspaceHeight))
                return true;
        }
        // Reached only when no bean pushed either maximum past its limit, including when there are
        // no beans.
        return false;
    }

}
