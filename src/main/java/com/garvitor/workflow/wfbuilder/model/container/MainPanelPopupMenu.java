/*
 * Builds the right-click menu for the workflow diagram editor. Nineteen menu items are created
 * once, most get icons from the container's image accessor, and most are wired to send add,
 * delete, disconnect or split requests to the GraphicBeanContainer. Eighteen of them are stored in
 * a map under integer mnemonics 0 to 17, while property entries arrive from the caller as a
 * ready-made mnemonic-to-item map. Each show() call assembles a fresh popup from a header label
 * plus only the graphic and property mnemonics the caller lists, in the caller's order. The
 * container must be assigned before installGraphicMenuItems runs, because icon loading and every
 * listener read it.
 */
package com.garvitor.workflow.wfbuilder.model.container;

import com.garvitor.DrasaVio.WorkflowLogFactory;
import com.garvitor.workflow.wfbuilder.BuilderApplet;
import com.garvitor.workflow.wfbuilder.model.events.AddEvents.AddActionEvent;
import com.garvitor.workflow.wfbuilder.model.events.AddEvents.AddActionWCR_Event;
import com.garvitor.workflow.wfbuilder.model.events.AddEvents.AddConditionResultEvent;
import com.garvitor.workflow.wfbuilder.model.events.AddEvents.AddFinishEvent;
import com.garvitor.workflow.wfbuilder.model.events.AddEvents.AddIAEvent;
import com.garvitor.workflow.wfbuilder.model.events.AddEvents.AddSplitEvent;
import com.garvitor.workflow.wfbuilder.model.events.AddEvents.AddStepEvent;
import com.garvitor.workflow.wfbuilder.model.events.AddEvents.AddUserSelectorEvent;
import com.garvitor.workflow.wfbuilder.model.events.AddEvents.AddVCActionEvent;
import com.garvitor.workflow.wfbuilder.model.events.DeleteEvent;
import com.garvitor.workflow.wfbuilder.model.events.DisconnectEvent;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.apache.commons.logging.Log;

/**
 * Implements both mnemonic interfaces so their constants are in scope, though the map registration
 * below uses literal integers rather than those constant names.
 */
class MainPanelPopupMenu
    implements PropertiesPopupMenuItemsMnemonics, GraphicPopupMenuItemsMnemonics {

/**
 * Used only to warn about icons that could not be loaded.
 */
Log logger = WorkflowLogFactory.getExtendLog(MainPanelPopupMenu.class);


    /**
     * Placed at the top of the menu field at construction; show() uses the caller's label instead.
     */
    private JLabel label__PopupHeader = new JLabel();

    /**
     * Target of every menu listener and the source of icons and of the popup mouse position.
     */
    private GraphicBeanContainer container;

    private BuilderApplet builderApplet;

    // --------------------------------------------------------Menu Items

    private final Map propertyActionsByMnemonics = new Hashtable();

    /**
     * Keys are Integer mnemonics and values are JMenuItems.
     */
    private final Map graphicMenuItemsByMnemonics = new Hashtable();

    /**
     * Built in the constructor with the header label and a separator only; show() never adds to
     * it, and getMenu() exposes it.
     */
    JPopupMenu menu = null;

    /**
     * These items are reused across popups, so each is the same object every time show() includes
     * it.
     */
    JMenuItem mitem__ConvertActionToSingle;
    JMenuItem mitem__Delete;
    JMenuItem mitem__AddStep;
    JMenuItem mitem__AddAction;
    JMenuItem mitem__AddInitialAction;
    JMenuItem mitem__DoSplit;
    JMenuItem mitem__UndoSplit;
    JMenuItem mitem__Disconnect;
    JMenuItem mitem__DisconnectAll;
    JMenuItem mitem__DisconnectResult;
    JMenuItem mitem__AddFinishPoint;
    JMenuItem mitem__AddFinishedAction;
    JMenuItem mitem__AddUserSelector;
    JMenuItem mitem__DisconnectIA_FromStep;
    JMenuItem mitem__AddVCAction;
    JMenuItem mitem__AddActionWithConditionResult;
    JMenuItem mitem__AddConditionResult;
    JMenuItem mitem__AddSplitPoint;
    JMenuItem mitem__ActionFunctions;

// --------------------------------------------------------constructors

    public MainPanelPopupMenu(
        final Map propertyMenuItemsByMnemonics,
        final GraphicBeanContainer _container) {

        // populate property actions
        this.propertyActionsByMnemonics.putAll(propertyMenuItemsByMnemonics);

        // set graphic objects container
        this.container = _container;

        this.menu = new JPopupMenu();

        // Inserted at index 0 so the header stays first, ahead of the separator added next.
        this.menu.insert(this.label__PopupHeader, 0);

        menu.addSeparator();

        // Must come after container is assigned above, because icon lookups dereference it at
        // once; a null container fails here with a NullPointerException.
        this.installGraphicMenuItems();

    }

    /**
     * Runs in four phases: create the items, attach icons, attach listeners, then register items
     * in graphicMenuItemsByMnemonics. The map must be filled before show() is called, or every
     * graphic mnemonic resolves to nothing.
     */
    private void installGraphicMenuItems() {

        // Prefix for warning messages: the fully qualified class name plus this method's name.
        final String FUNCTION_PREFIX =
        	getClass().getName() + ".installGraphicMenuItems()";

        // Labels repeat: ConvertActionToSingle, Disconnect and DisconnectIA_FromStep all read
        // "Disconnect", and AddFinishedAction and AddFinishPoint both read "Add Finish", so only
        // the mnemonic chosen by the caller decides which one appears.
        this.mitem__Delete = new JMenuItem("Delete");
        this.mitem__ConvertActionToSingle =
            new JMenuItem("Disconnect");
        this.mitem__AddStep = new JMenuItem("Add Step");
        this.mitem__AddAction =
            new JMenuItem("Add Action");
        this.mitem__AddInitialAction =
            new JMenuItem("Add Start");
        this.mitem__AddUserSelector =
            new JMenuItem("Add User Selection");

        this.mitem__AddVCAction = new JMenuItem("Add Condition action");
        this.mitem__AddActionWithConditionResult =
            new JMenuItem("Add Action With Condition Result");
        this.mitem__AddConditionResult = new JMenuItem("Add Condition Result");

        this.mitem__DoSplit = new JMenuItem("Split");
        this.mitem__UndoSplit =
            new JMenuItem("Undo Split");
        this.mitem__Disconnect = new JMenuItem("Disconnect");
        this.mitem__DisconnectAll =
            new JMenuItem("Disconnect All");
        this.mitem__DisconnectResult =
            new JMenuItem("Disconnect Result");
        this.mitem__AddSplitPoint =
            new JMenuItem("Add Split Point");
        this.mitem__AddFinishedAction =
            new JMenuItem("Add Finish");
        this.mitem__AddFinishPoint =
            new JMenuItem("Add Finish");
        this.mitem__DisconnectIA_FromStep =
            new JMenuItem("Disconnect");
        // Gets no icon, no listener and no map entry, so it can reach a menu only through its
        // getter.
        this.mitem__ActionFunctions =
            new JMenuItem("Functions");

        /**
         * icons inserting
         */
        this.addIconToMenuItem(this.mitem__Delete, BuilderApplet.IMAGE_PATH_POPUP,
                "delete.gif");

        // The remaining icons are fetched inline with the same null check as addIconToMenuItem. A
        // missing image leaves the item text-only and logs a warning, so menu construction does
        // not fail on absent images; these messages join path and file name with no separator,
        // unlike the helper's slash.
        Icon icon_AddStep = this.container.getImageAccessor().
        getIcon(BuilderApplet.IMAGE_PATH_TOOLBAR,
            "workflow_add_step.gif");

        if(icon_AddStep != null) {
            this.mitem__AddStep.setIcon(icon_AddStep);
        } else{
            this.logger.warn(FUNCTION_PREFIX + " | Can't create icon:" +
                BuilderApplet.IMAGE_PATH_TOOLBAR +
                "workflow_add_step.gif");
        }

        Icon icon_AddAction = this.container.getImageAccessor().
        getIcon(BuilderApplet.IMAGE_PATH_TOOLBAR,"workflow_add_action.gif");
        if(icon_AddAction != null) {
            this.mitem__AddAction.setIcon(icon_AddAction);
        } else{
            this.logger.warn(FUNCTION_PREFIX + " | Can't create icon:" +
                BuilderApplet.IMAGE_PATH_TOOLBAR +
                "workflow_add_action.gif");
        }

        Icon icon_AddInitialAction = this.container.getImageAccessor().
        getIcon(BuilderApplet.IMAGE_PATH_TOOLBAR,
            "workflow_add_start.gif");
        if(icon_AddInitialAction != null) {
            this.mitem__AddInitialAction.setIcon(icon_AddInitialAction);
        } else{
            this.logger.warn(FUNCTION_PREFIX + " | Can't create icon:" +
                BuilderApplet.IMAGE_PATH_TOOLBAR +
                "workflow_add_start.gif");
        }

        // One icon is shared by both finish items.
        Icon icon_AddFinish = this.container.getImageAccessor().
        getIcon(BuilderApplet.IMAGE_PATH_TOOLBAR,"workflow_finish.gif");
        if(icon_AddFinish != null) {
            this.mitem__AddFinishedAction.setIcon(icon_AddFinish);
            this.mitem__AddFinishPoint.setIcon(icon_AddFinish);
        } else{
            this.logger.warn(FUNCTION_PREFIX + " | Can't create icon:" +
                BuilderApplet.IMAGE_PATH_TOOLBAR +
                "workflow_finish.gif");
        }

        Icon icon_AddUserSelector = this.container.getImageAccessor().
        getIcon(BuilderApplet.IMAGE_PATH_TOOLBAR,
            "user_select.gif");
        if(icon_AddUserSelector != null) {
            this.mitem__AddUserSelector.setIcon(icon_AddUserSelector);
        } else{
            this.logger.warn(FUNCTION_PREFIX + " | Can't create icon:" +
                BuilderApplet.IMAGE_PATH_TOOLBAR +
                "user_select.gif");
        }

        Icon icon_Split = this.container.getImageAccessor().
        getIcon(BuilderApplet.IMAGE_PATH_TOOLBAR,
            "workflow_split.gif");
        if(icon_Split != null) {
            this.mitem__DoSplit.setIcon(icon_Split);
        } else{
            this.logger.warn(FUNCTION_PREFIX + " | Can't create icon:" +
                BuilderApplet.IMAGE_PATH_TOOLBAR +
                "workflow_split.gif");
        }

        // Split point, condition action, action with condition result and condition result all
        // reuse workflow_add_action.gif, each fetched by a separate lookup.
        Icon icon_AddSplit = this.container.getImageAccessor().
        getIcon(BuilderApplet.IMAGE_PATH_TOOLBAR,
            "workflow_add_action.gif");
        if(icon_AddSplit != null) {
            this.mitem__AddSplitPoint.setIcon(icon_AddSplit);
        } else{
            this.logger.warn(FUNCTION_PREFIX + " | Can't create icon:" +
                BuilderApplet.IMAGE_PATH_TOOLBAR +
                "workflow_add_action.gif");
        }

        // One disconnect icon serves all five disconnect items.
        Icon icon_Disconnect = this.container.getImageAccessor().
            getIcon(BuilderApplet.IMAGE_PATH_TOOLBAR,
            "workflow_disconnect.gif");
        if(icon_Disconnect != null) {
            this.mitem__ConvertActionToSingle.setIcon(icon_Disconnect);
            this.mitem__Disconnect.setIcon(icon_Disconnect);
            this.mitem__DisconnectAll.setIcon(icon_Disconnect);
            this.mitem__DisconnectIA_FromStep.setIcon(icon_Disconnect);
            this.mitem__DisconnectResult.setIcon(icon_Disconnect);
        } else{
            this.logger.warn(FUNCTION_PREFIX + " | Can't create icon:" +
                BuilderApplet.IMAGE_PATH_TOOLBAR +
                "workflow_disconnect.gif");
        }

        Icon icon_AddVCAction = this.container.getImageAccessor().
            getIcon(BuilderApplet.IMAGE_PATH_TOOLBAR,"workflow_add_action.gif");
        if(icon_AddVCAction != null) {
            this.mitem__AddVCAction.setIcon(icon_AddVCAction);
        } else{
            this.logger.warn(FUNCTION_PREFIX + " | Can't create icon:" +
                BuilderApplet.IMAGE_PATH_TOOLBAR +
                "workflow_add_action.gif");
        }

        Icon icon_AddActionWCR = this.container.getImageAccessor().
            getIcon(BuilderApplet.IMAGE_PATH_TOOLBAR,"workflow_add_action.gif");
        if(icon_AddActionWCR != null) {
            this.mitem__AddActionWithConditionResult.setIcon(icon_AddActionWCR);
        } else{
            this.logger.warn(FUNCTION_PREFIX + " | Can't create icon:" +
                BuilderApplet.IMAGE_PATH_TOOLBAR +
                "workflow_add_action.gif");
        }

        Icon icon_AddConditionResult = this.container.getImageAccessor().
            getIcon(BuilderApplet.IMAGE_PATH_TOOLBAR,"workflow_add_action.gif");
        if(icon_AddConditionResult != null) {
            this.mitem__AddConditionResult.setIcon(icon_AddConditionResult);
        } else{
            this.logger.warn(FUNCTION_PREFIX + " | Can't create icon:" +
                BuilderApplet.IMAGE_PATH_TOOLBAR +
                "workflow_add_action.gif");
        }

        // --------------------------------------------------------Listeners

        this.mitem__Delete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The event source is a fresh Object, so nothing identifying the clicked element
                // travels with the event; the same holds for every event sent below.
                container.deleteComponent(new DeleteEvent(new Object()));
            }
        });

        // Sends the same DisconnectEvent as the other three disconnect items; these items differ
        // only in label and mnemonic.
        this.mitem__ConvertActionToSingle.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                container.objectDisconnected(new DisconnectEvent(new Object()));
            }
        });

        this.mitem__AddStep.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                // Passes the container's recorded popup mouse position with the event; adding an
                // action or a split point sends no position.
                container.addComponent(new AddStepEvent(new Object(),
                                       container.getPopupMouseX(),
                                       container.getPopupMouseY()));

            }
        });

        this.mitem__AddAction.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                // Carries no coordinates, unlike AddStepEvent.
                container.addComponent(new AddActionEvent(new Object()));

            }
        });

        this.mitem__AddVCAction.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                container.addComponent(new AddVCActionEvent(new Object()));

            }
        });

        this.mitem__AddActionWithConditionResult.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                container.addComponent(new AddActionWCR_Event(new Object()));

            }
        });

        this.mitem__AddConditionResult.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                container.addComponent(new AddConditionResultEvent(new Object()));

            }
        });


        this.mitem__AddInitialAction.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Like AddStep it carries the popup mouse position, and it then repaints the
                // container explicitly.
                container.addComponent(new AddIAEvent(new Object(),
                                       container.getPopupMouseX(),
                                       container.getPopupMouseY()));
                container.repaint();
            }
        });

        this.mitem__DoSplit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Split and unsplit call container methods directly instead of sending an event
                // object.
                container.eventSplit();
            }
        });

        this.mitem__UndoSplit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                container.eventUnSplit();
            }
        });

        this.mitem__AddSplitPoint.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                container.addComponent(new AddSplitEvent(new Object()));

            }
        });

        // Disconnect and DisconnectAll send identical events.
        this.mitem__Disconnect.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                container.objectDisconnected(new DisconnectEvent(new Object()));
            }
        });

        this.mitem__DisconnectAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                container.objectDisconnected(new DisconnectEvent(new Object()));
            }
        });

        this.mitem__AddFinishedAction.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Both finish items send AddFinishEvent with no coordinates.
                container.addComponent(new AddFinishEvent(new Object()));
            }
        });

        this.mitem__AddFinishPoint.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                container.addComponent(new AddFinishEvent(new Object()));
            }
        });

        this.mitem__AddUserSelector.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Sends the popup mouse position and then repaints, as the initial-action item
                // does.
                container.addComponent(new AddUserSelectorEvent(new Object(),
                                       container.getPopupMouseX(),
                                       container.getPopupMouseY()));
                container.repaint();

            }
        });

        this.mitem__DisconnectIA_FromStep.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                container.objectDisconnected(new DisconnectEvent(new Object()));
            }
        });

        this.mitem__DisconnectResult.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                container.objectDisconnected(new DisconnectEvent(new Object()));
            }
        });

        // --------------------------------------------------------Store menu

        this.graphicMenuItemsByMnemonics.put(
            new Integer(0),
            this.mitem__Delete);
        // A mnemonic passed to show() that is not registered is skipped silently. Reusing a key
        // replaces the earlier item, because put overwrites it.
        this.graphicMenuItemsByMnemonics.put(
            new Integer(1),
            this.mitem__ConvertActionToSingle);
        this.graphicMenuItemsByMnemonics.put(
            new Integer(2),
            this.mitem__AddStep);
        this.graphicMenuItemsByMnemonics.put(
            new Integer(3),
            this.mitem__AddAction);
        this.graphicMenuItemsByMnemonics.put(
            new Integer(4),
            this.mitem__AddInitialAction);
        this.graphicMenuItemsByMnemonics.put(
            new Integer(9),
            this.mitem__DoSplit);
        this.graphicMenuItemsByMnemonics.put(
            new Integer(10),
            this.mitem__UndoSplit);
        this.graphicMenuItemsByMnemonics.put(
            new Integer(11),
            this.mitem__Disconnect);
        this.graphicMenuItemsByMnemonics.put(
            new Integer(12),
            this.mitem__DisconnectAll);
        // Keys 16 and 15 are registered out of numeric order; this does not matter, because show()
        // orders items by the caller's array, not by key.
        this.graphicMenuItemsByMnemonics.put(
            new Integer(16),
            this.mitem__AddFinishPoint);
        this.graphicMenuItemsByMnemonics.put(
            new Integer(15),
            this.mitem__AddFinishedAction);
        this.graphicMenuItemsByMnemonics.put(
            new Integer(5),
            this.mitem__AddUserSelector);
        this.graphicMenuItemsByMnemonics.put(
            new Integer(17),
            this.mitem__DisconnectIA_FromStep);
        this.graphicMenuItemsByMnemonics.put(
            new Integer(13),
            this.mitem__DisconnectResult);
        // Across the whole block, keys 0 to 17 are each used exactly once, so no registration here
        // overwrites another.
        this.graphicMenuItemsByMnemonics.put(new Integer(6), this.mitem__AddVCAction);
        this.graphicMenuItemsByMnemonics.put(new Integer(7), this.mitem__AddActionWithConditionResult);
        this.graphicMenuItemsByMnemonics.put(new Integer(8), this.mitem__AddConditionResult);
        this.graphicMenuItemsByMnemonics.put(new Integer(14), this.mitem__AddSplitPoint);

    }

    /**
     * Applies an icon only when the accessor returns one; otherwise it logs the path and name
     * joined with a slash and leaves the item unchanged.
     */
    private void addIconToMenuItem(JMenuItem menuItem, String iconPath, String iconName) {
        Icon icon = this.container.getImageAccessor().getIcon(iconPath, iconName);
        if(icon != null) {
            menuItem.setIcon(icon);
        } else {
            this.logger.warn(this.getClass().getName() +
                             ".addIconToMenuItem | Can't get icon: " + iconPath + "/" + iconName);
        }

    }


    public javax.swing.JMenuItem getMitem__ActionFunctions() {
        return mitem__ActionFunctions;
    }


    /**
     * Getters return the live shared items, so a change such as setEnabled(false) carries over to
     * every later popup that includes the item.
     */
    public javax.swing.JMenuItem getMitem__AddAction() {
        return mitem__AddAction;
    }


    public javax.swing.JMenuItem getMitem__AddActionWithConditionResult() {
        return mitem__AddActionWithConditionResult;
    }


    public javax.swing.JMenuItem getMitem__AddConditionResult() {
        return mitem__AddConditionResult;
    }


    public javax.swing.JMenuItem getMitem__AddFinishedAction() {
        return mitem__AddFinishedAction;
    }


    public javax.swing.JMenuItem getMitem__AddFinishPoint() {
        return mitem__AddFinishPoint;
    }


    public javax.swing.JMenuItem getMitem__AddInitialAction() {
        return mitem__AddInitialAction;
    }


    public javax.swing.JMenuItem getMitem__AddSplitPoint() {
        return mitem__AddSplitPoint;
    }


    public javax.swing.JMenuItem getMitem__AddStep() {
        return mitem__AddStep;
    }


    public javax.swing.JMenuItem getMitem__AddUserSelector() {
        return mitem__AddUserSelector;
    }


    public javax.swing.JMenuItem getMitem__AddVCAction() {
        return mitem__AddVCAction;
    }


    public javax.swing.JMenuItem getMitem__ConvertActionToSingle() {
        return mitem__ConvertActionToSingle;
    }


    public javax.swing.JMenuItem getMitem__Delete() {
        return mitem__Delete;
    }


    public javax.swing.JMenuItem getMitem__Disconnect() {
        return mitem__Disconnect;
    }


    public javax.swing.JMenuItem getMitem__DisconnectAll() {
        return mitem__DisconnectAll;
    }


    public javax.swing.JMenuItem getMitem__DisconnectIA_FromStep() {
        return mitem__DisconnectIA_FromStep;
    }


    public javax.swing.JMenuItem getMitem__DisconnectResult() {
        return mitem__DisconnectResult;
    }


    public javax.swing.JMenuItem getMitem__DoSplit() {
        return mitem__DoSplit;
    }


    public javax.swing.JMenuItem getMitem__UndoSplit() {
        return mitem__UndoSplit;
    }


    /**
     * Returns the constructor-built menu, not the popup that show() displays.
     */
    public javax.swing.JPopupMenu getMenu() {
        return menu;
    }

    /**
     * Shows popup menu for specified component.
     * @param component <code>java.awt.Component</code> the menu will be shown for.
     * @param menuLabel <code>javax.swing.JLabel</code> the label added to top of the menu.
     * @param visibleGraphicMenuItemsMnemonics <code>int[]</code> mnemonics of graphic menu
     * items
     * @param visiblePropertyMenuItemsMnemonics <code>int[]</code> mnemonics of properties menu
     * items
     */
    public void show(
        final Component component,
        final int x, final int y,
        final JLabel menuLabel,
        final int[] visibleGraphicMenuItemsMnemonics,
        final int[] visiblePropertyMenuItemsMnemonics) {

        // A new popup is created per call. Adding a JMenuItem here removes it from any previous
        // popup, because a Swing component has only one parent, so the shared items move to the
        // newest popup.
        final JPopupMenu popupMenu = new JPopupMenu();
        // The header comes first. For example, with graphic mnemonics {0, 2} and an empty property
        // array, the popup shows: label, separator, Delete, Add Step.
        popupMenu.add(menuLabel);

        this.filterGraphicMenuItems(popupMenu, visibleGraphicMenuItemsMnemonics);
        this.filterProperyMenuItems(popupMenu, visiblePropertyMenuItemsMnemonics);

        // x and y are in the coordinate space of component.
        popupMenu.show(component, x, y);
    }

    /**
     * Inserts specified menu items into specified menu.
     * @param popupMenu <code>javax.swing.JPopupMenu</code>
     * @param visibleGraphicMenuItemsMnemonics <code>int[]</code>
     */
    private void filterGraphicMenuItems(
        final JPopupMenu popupMenu,
        final int[] visibleGraphicMenuItemsMnemonics
        )
    {
        // Resolves against the internal graphic map filled by installGraphicMenuItems.
        this.filterMenuItems(
            popupMenu,
            visibleGraphicMenuItemsMnemonics,
            this.graphicMenuItemsByMnemonics);
    }

    private void filterProperyMenuItems(
        final JPopupMenu popupMenu,
        final int[] visiblePropertyMenuItemsMnemonics
        )
    {
        // Resolves against the map copied from the constructor argument, so its keys must be
        // Integer objects for lookups to match.
        this.filterMenuItems(
            popupMenu,
            visiblePropertyMenuItemsMnemonics,
            this.propertyActionsByMnemonics);
    }

    /**
     * Appends one group to popupMenu: a separator, then each resolvable mnemonic's item in array
     * order. Duplicate mnemonics in the array add a JMenuItem only once, since re-adding moves it,
     * but an Action adds a new menu item on each occurrence.
     */
    private void filterMenuItems(
        final JPopupMenu popupMenu,
        final int[] visibleMenuItemsMnemonics,
        final Map menuItemsByMnemonics)
    {
        // A null array skips the group entirely, with no separator.
        if(visibleMenuItemsMnemonics != null) {

            final int numOfItems = visibleMenuItemsMnemonics.length;

            // The separator depends only on array length, so an array holding only unregistered
            // mnemonics still yields a lone separator.
            if(numOfItems > 0) {
                popupMenu.addSeparator();
            }

            for(int i = 0; i < numOfItems; i++){

                // Lookup works with a new Integer because Integer keys compare by value.
                Object menuObject = menuItemsByMnemonics.get(
                    new Integer(visibleMenuItemsMnemonics[i]));

                if(menuObject != null) {

                    // Actions are force-enabled before adding, overriding any disabled state set
                    // elsewhere. JPopupMenu.add(Action) builds a new menu item bound to the action
                    // each time.
                    if(menuObject instanceof Action){

                        final Action action = (Action)menuObject;
                        action.setEnabled(true);
                        popupMenu.add(action);
                    } else if(menuObject instanceof JMenuItem){

                        popupMenu.add((JMenuItem)menuObject);
                    } else {
                        // Any other value type aborts the build midway; the popup is not shown,
                        // and items already added have been moved out of their earlier popup.
                        throw new IllegalArgumentException(
                            "Supplied menu item is of not supported class type: " +
                            menuObject.getClass().getName());
                    }

                } // if menuObject != null

            } // for
        } // if(visibleMenuItemsMnemonics != null
    }

}
