/*
 * Builds and runs the applet that edits workflow templates: init connects to the workflow server,
 * loads shared lists of process types, users, groups and roles, creates the property actions, menu
 * bar and toolbar, then lays out the diagram container, navigator, name pane and property pane.
 * Toolbar buttons and menu items all report to one actionPerformed, which forwards diagram edits
 * as events to the GraphicBeanContainer and runs new, open, save and check itself. Open and save
 * go through the connector and a TemplateChooser, and save does nothing until New or Open has run.
 * Property actions keyed by mnemonic open a frame or the owner pane for the selected bean, and
 * static getters let other classes read the loaded lists and look up labels by id.
 */
package com.garvitor.workflow.wfbuilder;

import com.garvitor.DrasaVio.InternalLogger;
import com.garvitor.DrasaVio.WorkflowLogFactory;
import com.garvitor.workflow.wfbuilder.Controls.ConditionsPane;
import com.garvitor.workflow.wfbuilder.Controls.DebugFrame;
import com.garvitor.workflow.wfbuilder.Controls.ExpandablePaneList;
import com.garvitor.workflow.wfbuilder.Controls.NamePane;
import com.garvitor.workflow.wfbuilder.Controls.NavigatorPane;
import com.garvitor.workflow.wfbuilder.Controls.VariableConditionsParentPane;
import com.garvitor.workflow.wfbuilder.Controls.OpenSave.templatechooser.TemplateChooser;
import com.garvitor.workflow.wfbuilder.Controls.properties.conditions.ConditionsPropertiesFrame;
import com.garvitor.workflow.wfbuilder.Controls.properties.functions.FunctionsPropertiesFrame;
import com.garvitor.workflow.wfbuilder.Controls.properties.inputs.InputsManagementFrame;
import com.garvitor.workflow.wfbuilder.Controls.properties.inputs.InputsPropertiesFrame;
import com.garvitor.workflow.wfbuilder.Controls.properties.milestone.MilestonePropertiesFrame;
import com.garvitor.workflow.wfbuilder.Controls.properties.notifications.NotificationsPropertiesFrame;
import com.garvitor.workflow.wfbuilder.Controls.properties.status.ProcessStatusPropertiesFrame;
import com.garvitor.workflow.wfbuilder.Controls.properties.stepjoin.StepJoinPropertiesFrame;
import com.garvitor.workflow.wfbuilder.Utils.Id_LabelStructure;
import com.garvitor.workflow.wfbuilder.Utils.SystemUtils;
import com.garvitor.workflow.wfbuilder.communication.HttpsWorkflowServerConnector;
import com.garvitor.workflow.wfbuilder.communication.IWorkflowServerConnector;
import com.garvitor.workflow.wfbuilder.communication.TemplateContext;
import com.garvitor.workflow.wfbuilder.communication.WorkflowServerConnector;
import com.garvitor.workflow.wfbuilder.model.container.GraphicBeanContainer;
import com.garvitor.workflow.wfbuilder.model.container.ImageAccessor;
import com.garvitor.workflow.wfbuilder.model.container.PropertiesPopupMenuItemsMnemonics;
import com.garvitor.workflow.wfbuilder.model.container.TemplateCheckingResult;
import com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.result.AbstractResultBean;
import com.garvitor.workflow.wfbuilder.model.entity.step.StepBean;
import com.garvitor.workflow.wfbuilder.model.events.AddEvents.AddActionEvent;
import com.garvitor.workflow.wfbuilder.model.events.AddEvents.AddActionWCR_Event;
import com.garvitor.workflow.wfbuilder.model.events.AddEvents.AddConditionResultEvent;
import com.garvitor.workflow.wfbuilder.model.events.AddEvents.AddFinishEvent;
import com.garvitor.workflow.wfbuilder.model.events.AddEvents.AddSplitEvent;
import com.garvitor.workflow.wfbuilder.model.events.AddEvents.AddVCActionEvent;
import com.garvitor.workflow.wfbuilder.model.events.DeleteEvent;
import com.garvitor.workflow.wfbuilder.model.events.DisconnectEvent;

import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * The template builder: a workspace with the workflow diagram, its navigator, the name and
 * property panels of the selected bean, a toolbar and the Template and Properties menus.
 * Applet parameters: host, port and buffer_size of the workflow server's builder port, or
 * web_application_url when the builder talks to the server through the web application.
 */
public class BuilderApplet extends JApplet implements PropertiesPopupMenuItemsMnemonics, ActionListener, AdjustmentListener
{
    /**
     * Static, so one logger serves every instance of the applet; messages carry the calling step
     * as a prefix followed by " | ".
     */
    static InternalLogger logger = (InternalLogger) WorkflowLogFactory.getExtendLog(BuilderApplet.class);

    /**
     * Every image lies in one classpath folder, IMAGE_ROOT. The three prefixes, joined directly to
     * the file names, are relative to it, as is the empty path some callers pass.
     */
    public static final String IMAGE_PATH_TOOLBAR = "";
    public static final String IMAGE_PATH_TREE = "";
    public static final String IMAGE_PATH_POPUP = "";
    private static final String IMAGE_ROOT = "/com/garvitor/workflow/wfbuilder/images/";

    /**
     * The navigator shows the normal workspace at this width, so a 664 px workspace gives zoom 0.5.
     */
    private static final int NAVIGATOR_WIDTH = 332;
    /**
     * Height of the name strip below the toolbar; its width follows the applet width read in init.
     */
    private static final int NAME_PANE_HEIGHT = 30;

    /**
     * Filled from the server at start, as Id_LabelStructure(name, id). The server has no bug
     * statuses to give, so that list stays empty.
     */
    private static List list__ProcessTypes = new ArrayList();
    /**
     * These lists are static, so they are shared by every BuilderApplet in the class loader and
     * read through the static getters; a later init can replace what an earlier one loaded.
     */
    private static List list__BugStatuses = new ArrayList();
    private static List list__Users = new ArrayList();
    private static List list__Groups = new ArrayList();
    private static List list__Roles = new ArrayList();

    /**
     * init hands InternalLogger a PrintWriter on this buffer, and the Debug menu item opens a
     * DebugFrame on the same buffer.
     */
    private StringWriter sw__Debug = new StringWriter();
    /**
     * Chosen in init: the HTTPS connector when web_application_url is given, otherwise a
     * WorkflowServerConnector built from host, port and buffer_size.
     */
    private IWorkflowServerConnector connector;
    private GraphicBeanContainer container;
    private NavigatorPane pane__Navigator = new NavigatorPane();
    private NamePane pane__Name = new NamePane();
    /**
     * Holds the expandable property panes of the selected bean; init gives it a null layout, so
     * ExpandablePaneList places its children itself.
     */
    private ExpandablePaneList pane__Properties = new ExpandablePaneList();
    private JScrollPane sp__Workspace;
    /**
     * Maps an Integer mnemonic to its PropertyAction; filled once in init before the menu and
     * container are built, then switched as a set by disableInvisiblePropertiesActions.
     */
    private Map map__PropertyActions = new Hashtable();

    /**
     * False until New or Open has run __resetTemplate; while false, Save returns at once.
     */
    private boolean is__TemplateInBuilder = false;
    /**
     * Spare pixels between the visible workspace and the default panel size, measured once in
     * init; the calculation is traced there.
     */
    private int I__HorisontalAlligment = 0;
    private int I__VerticalAlligment = 0;

    /**
     * Kept from the opened template and sent back when it is saved.
     */
    private String str__TemplateGroupId = null;
    private String str__TemplateDescription = "";
    /**
     * Null when no conditions were loaded; Save then sends an empty root element in its place.
     */
    private Element el__TemplateConditions = null;

    /**
     * Created disabled by __createToolBar and handed out by the getters at the end of the class.
     */
    private JButton butt__AddAction;
    private JButton butt__AddFinishedAction;
    private JButton butt__AddVarConAction;
    private JButton butt__AddActionWithConditionResult;
    private JButton butt__AddConditionResult;
    private JButton butt__DoSplit;
    private JButton butt__UndoSplit;
    private JButton butt__AddSplit;
    private JButton butt__Disconnect;
    private JButton butt__Delete;

    /**
     * Each item is registered with this applet in __createMenuBar and told apart by identity in
     * actionPerformed.
     */
    private JMenuItem mitem__New = new JMenuItem("New");
    private JMenuItem mitem__Open = new JMenuItem("Open...");
    private JMenuItem mitem__Save = new JMenuItem("Save...");
    private JMenuItem mitem__Inputs = new JMenuItem("Template Inputs...");
    private JMenuItem mitem__Check = new JMenuItem("Check");
    private JMenuItem mitem__Debug = new JMenuItem("Debug");

    /**
     * The order matters: the log writer comes first, the image accessor and the server lists before
     * the container, the property actions before the container copies them into its popup, and the
     * navigator both ways before the first paint.
     */
    public void init()
    {
        final String FUNCTION_PREFIX = "initialization";
        // Set before any other step of init, so the debug writer is in place for everything that
        // follows.
        InternalLogger.set_PW(new PrintWriter(sw__Debug, true));
        // SystemUtils keeps the image accessor, applet size and layered pane statically for other
        // classes; the size is the one the applet has at init, before any layout here.
        SystemUtils.setImageAccessor(new ImageAccessor(this));
        SystemUtils.setAppletDimension(getWidth(), getHeight());
        SystemUtils.setLayeredPane(getLayeredPane());

        // When web_application_url is absent, host, port and buffer_size must all be present and
        // numeric, otherwise Integer.parseInt throws NumberFormatException and init stops at this
        // point.
        String str_WebApplicationURL = getParameter("web_application_url");
        if (str_WebApplicationURL != null)
            connector = new HttpsWorkflowServerConnector(str_WebApplicationURL);
        else
            connector = new WorkflowServerConnector(getParameter("host"), Integer.parseInt(getParameter("port")),
                                                    Integer.parseInt(getParameter("buffer_size")));
        // A failed load does not stop init: the builder still opens, the lists keep their earlier
        // contents (empty on a first start), and only the error dialog tells the user.
        if (!__loadServerLists())
        {
            logger.error(FUNCTION_PREFIX + " | Can't load process types, users, groups and roles from workflow server.");
            // The dialog is queued on the event dispatch thread, so it appears after init has
            // returned and the applet's components exist.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    __showError("Can't connect to the workflow server.");
                }
            });
        }

        // The mnemonics from OWNER to STEP_JOIN are used as a contiguous range and index
        // PropertyAction.TITLES directly, so they must stay within its eight entries and in its
        // order.
        for (int i = PROPERTIES_MENU_ITEM_OWNER; i <= PROPERTIES_MENU_ITEM_STEP_JOIN; i++)
            map__PropertyActions.put(new Integer(i), new PropertyAction(i));
        setJMenuBar(__createMenuBar());
        JToolBar toolbar = __createToolBar();

        // Container and navigator are each handed the other, so both must exist before either is
        // used.
        container = new GraphicBeanContainer(this);
        pane__Navigator.setWorkspacePane(container);
        container.setNavigator(pane__Navigator);
        // Both scrollbars are always shown, which keeps the viewport size measured below from
        // depending on content; their changes reach the navigator through adjustmentValueChanged.
        sp__Workspace = new JScrollPane(container, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        sp__Workspace.getHorizontalScrollBar().addAdjustmentListener(this);
        sp__Workspace.getVerticalScrollBar().addAdjustmentListener(this);

        // setSize as well as the preferred size, so the pane already has its size when initialize
        // runs, before any layout pass.
        pane__Name.setPreferredSize(new Dimension(getWidth(), NAME_PANE_HEIGHT));
        pane__Name.setSize(getWidth(), NAME_PANE_HEIGHT);
        pane__Name.initialize(this);

        pane__Properties.setLayout(null);
        JScrollPane sp_Properties = new JScrollPane(pane__Properties, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // BorderLayout EAST uses only the preferred width, so the 0 height is ignored and
        // pane_Side gets the full height of the centre row.
        sp_Properties.setPreferredSize(new Dimension(NAVIGATOR_WIDTH, 0));

        // Toolbar above the name pane at the top, workspace in the centre, navigator above the
        // properties on the right.
        JPanel pane_North = new JPanel(new BorderLayout());
        pane_North.add(toolbar, BorderLayout.NORTH);
        pane_North.add(pane__Name, BorderLayout.SOUTH);
        JPanel pane_Side = new JPanel(new BorderLayout());
        pane_Side.add(pane__Navigator, BorderLayout.NORTH);
        pane_Side.add(sp_Properties, BorderLayout.CENTER);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(pane_North, BorderLayout.NORTH);
        getContentPane().add(sp__Workspace, BorderLayout.CENTER);
        getContentPane().add(pane_Side, BorderLayout.EAST);

        // The normal workspace fills the visible area; the navigator keeps its proportions.
        pane__Navigator.setPreferredSize(new Dimension(NAVIGATOR_WIDTH, 0));
        // The first validate lays out the applet so the viewport's extent size is real rather than
        // zero.
        validate();
        Dimension dim_Visible = sp__Workspace.getViewport().getExtentSize();
        // For example, a 1000 px wide visible area and a default panel width of 800 would give
        // 1000 - 1 - 800 = 199; the value turns negative when the default panel is wider than the
        // visible area.
        I__HorisontalAlligment = dim_Visible.width - 1 - GraphicBeanContainer.DEFAULT_PANEL_WIDTH;
        I__VerticalAlligment = dim_Visible.height - 1 - GraphicBeanContainer.DEFAULT_PANEL_HEIGHT;
        // Multiplying before dividing keeps integer precision: a normal workspace of 664 x 500
        // gives 332 * 500 / 664 = 250 px of navigator height, while 500 / 664 alone would truncate
        // to 0.
        pane__Navigator.setPreferredSize(new Dimension(NAVIGATOR_WIDTH, NAVIGATOR_WIDTH * container.getNormalHeight() / container.getNormalWidth()));
        pane__Navigator.invalidate();
        // The second pass lets the navigator's new height shrink the properties scroll pane before
        // its viewport is measured below.
        validate();

        Dimension dim_Properties = sp_Properties.getViewport().getExtentSize();
        // The property pane starts exactly as large as its visible viewport, and that width and
        // height are kept for later resizing of the expandable panes.
        pane__Properties.setNormalWidth(dim_Properties.width);
        pane__Properties.setInitialHeight(dim_Properties.height);
        pane__Properties.setPreferredSize(dim_Properties);
        pane__Properties.setSize(dim_Properties);

        // The navigator zoom is set from the container's normal width before the container derives
        // its own zoom.
        pane__Navigator.setNormalZoom(container.getNormalWidth());
        container.setContainerZoom();
        // An empty array disables every property action, as no bean is selected yet.
        disableInvisiblePropertiesActions(new int[0]);
    }

    /**
     * Returns false when the server can't be reached or gives no process types.
     */
    private boolean __loadServerLists()
    {
        // Nothing else is requested when the connection test fails, so every list keeps its
        // contents.
        if (!connector.testOpenConnection())
            return false;
        try
        {
            // A RuntimeException here is logged and counts as failure, and users, groups and roles
            // are then not requested.
            list__ProcessTypes = connector.getAllProcessTypes();
        }
        catch (RuntimeException e)
        {
            logger.error("load server lists | " + e.getMessage(), e);
            return false;
        }
        // A null from the user, group or role call keeps the earlier list instead of storing null,
        // so the static getters do not return null for these lists.
        List list_Loaded = connector.getAllUsers(null);
        if (list_Loaded != null) list__Users = list_Loaded;
        list_Loaded = connector.getAllGroups(null);
        if (list_Loaded != null) list__Groups = list_Loaded;
        list_Loaded = connector.getAllRoles(null);
        if (list_Loaded != null) list__Roles = list_Loaded;
        return true;
    }

    private JMenuBar __createMenuBar()
    {
        JMenuBar menuBar = new JMenuBar();
        JMenu menu_Template = new JMenu("Template");
        // Menu order follows this array; every item reports to actionPerformed.
        JMenuItem[] arr_Items = {mitem__New, mitem__Open, mitem__Save, mitem__Inputs, mitem__Check, mitem__Debug};
        for (int i = 0; i < arr_Items.length; i++)
        {
            arr_Items[i].addActionListener(this);
            menu_Template.add(arr_Items[i]);
        }
        JMenu menu_Properties = new JMenu("Properties");
        // Each entry is the same Action held in the map, so enabling or disabling it through
        // disableInvisiblePropertiesActions also updates this menu item.
        for (int i = PROPERTIES_MENU_ITEM_OWNER; i <= PROPERTIES_MENU_ITEM_STEP_JOIN; i++)
            menu_Properties.add((Action) map__PropertyActions.get(new Integer(i)));
        menuBar.add(menu_Template);
        menuBar.add(menu_Properties);
        return menuBar;
    }

    /**
     * The buttons carry the icons and captions of the matching popup menu items. Until the
     * selected bean enables them they stay disabled.
     */
    private JToolBar __createToolBar()
    {
        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        butt__AddAction = __createToolBarButton(toolbar, "workflow_add_action.gif", "Add Action");
        butt__AddFinishedAction = __createToolBarButton(toolbar, "workflow_finish.gif", "Add Finish");
        butt__AddVarConAction = __createToolBarButton(toolbar, "workflow_add_action.gif", "Add Condition action");
        butt__AddActionWithConditionResult = __createToolBarButton(toolbar, "workflow_add_action.gif", "Add Action With Condition Result");
        butt__AddConditionResult = __createToolBarButton(toolbar, "workflow_add_action.gif", "Add Condition Result");
        toolbar.addSeparator();
        butt__DoSplit = __createToolBarButton(toolbar, "workflow_split.gif", "Split");
        // A null icon name skips the image lookup, so Undo Split always shows its caption as text.
        butt__UndoSplit = __createToolBarButton(toolbar, null, "Undo Split");
        butt__AddSplit = __createToolBarButton(toolbar, "workflow_add_action.gif", "Add Split Point");
        toolbar.addSeparator();
        butt__Disconnect = __createToolBarButton(toolbar, "workflow_disconnect.gif", "Disconnect");
        butt__Delete = __createToolBarButton(toolbar, "delete.gif", "Delete");
        return toolbar;
    }

    /**
     * Every button starts disabled and has this applet as listener, so its clicks arrive in
     * actionPerformed.
     */
    private JButton __createToolBarButton(JToolBar toolbar, String iconName, String caption)
    {
        JButton button = new JButton();
        // A missing image file also gives null, and the button then shows the caption as text; the
        // tooltip is set either way.
        ImageIcon icon = (iconName == null) ? null : getIcon(IMAGE_PATH_TOOLBAR, iconName);
        if (icon != null)
            button.setIcon(icon);
        else
            button.setText(caption);
        button.setToolTipText(caption);
        button.setEnabled(false);
        button.addActionListener(this);
        toolbar.add(button);
        return button;
    }

    /**
     * Toolbar buttons send the same events as the popup items; the menu items do the
     * template-level work.
     */
    public void actionPerformed(ActionEvent e)
    {
        // Sources are compared by identity and the source is passed into each event; a source
        // matching no branch is ignored.
        Object obj_Source = e.getSource();
        if (obj_Source == butt__AddAction) container.addComponent(new AddActionEvent(obj_Source));
        else if (obj_Source == butt__AddFinishedAction) container.addComponent(new AddFinishEvent(obj_Source));
        else if (obj_Source == butt__AddVarConAction) container.addComponent(new AddVCActionEvent(obj_Source));
        else if (obj_Source == butt__AddActionWithConditionResult) container.addComponent(new AddActionWCR_Event(obj_Source));
        else if (obj_Source == butt__AddConditionResult) container.addComponent(new AddConditionResultEvent(obj_Source));
        else if (obj_Source == butt__DoSplit) container.eventSplit();
        else if (obj_Source == butt__UndoSplit) container.eventUnSplit();
        else if (obj_Source == butt__AddSplit) container.addComponent(new AddSplitEvent(obj_Source));
        else if (obj_Source == butt__Disconnect) container.objectDisconnected(new DisconnectEvent(obj_Source));
        else if (obj_Source == butt__Delete) container.deleteComponent(new DeleteEvent(obj_Source));
        else if (obj_Source == mitem__New) eventNewTemplate();
        else if (obj_Source == mitem__Open) eventOpenTemplate();
        else if (obj_Source == mitem__Save) eventSaveTemplate();
        else if (obj_Source == mitem__Inputs) showTemplateUserInputFrame();
        else if (obj_Source == mitem__Check) eventCheckTemplate();
        else if (obj_Source == mitem__Debug) new DebugFrame(sw__Debug).setVisible(true);
    }

    /**
     * Keeps the navigator in step with the workspace scrollbars: init registers this applet on
     * both, and the orientation picks which navigator handler runs.
     */
    public void adjustmentValueChanged(AdjustmentEvent e)
    {
        if (e.getAdjustable().getOrientation() == Adjustable.HORIZONTAL)
            pane__Navigator.event_WorkspaceAreaHorizontalSbAdjustmentWasOccur(e);
        else
            pane__Navigator.event_WorkspaceAreaVerticalSbAdjustmentWasOccur(e);
    }

    /**
     * Clears workspace, selection and property panels for a new or opened template.
     */
    private void __resetTemplate()
    {
        // Property panes are removed and the pane's bean model cleared, so no pane keeps editing a
        // bean of the old diagram.
        container.reset();
        pane__Properties.removeAll();
        pane__Properties.setBeanModel(null);
        pane__Properties.repaint();
        pane__Name.reset();
        str__TemplateGroupId = null;
        str__TemplateDescription = "";
        el__TemplateConditions = null;
        // From here on Save is allowed.
        is__TemplateInBuilder = true;
    }

    void eventNewTemplate()
    {
        __resetTemplate();
        // The zoom is computed again for the cleared workspace.
        container.setContainerZoom();
    }

    /**
     * Null, after telling the user, when the server gives no template groups.
     */
    private TemplateChooser __createTemplateChooser()
    {
        // The chooser gets the group id kept from the last open or save, which is null before
        // either has happened.
        try
        {
            return new TemplateChooser(str__TemplateGroupId, connector);
        }
        catch (IOException e)
        {
            logger.error("create template chooser | " + e.getMessage(), e);
            __showError("Can't load the templates from the workflow server.");
            return null;
        }
    }

    void eventOpenTemplate()
    {
        TemplateChooser chooser = __createTemplateChooser();
        // A chooser that could not be built, or any dialog result other than 0, leaves the current
        // template as it is.
        if (chooser == null || chooser.showOpenDialog(this) != 0)
            return;

        Id_LabelStructure template = chooser.getSelectedTemplate();
        // The workspace is reset only after the server has returned a context, so a failed load
        // keeps the current diagram; variables, graphic configuration, description and conditions
        // are then read from the connector without a template id.
        TemplateContext context = connector.getTemplate(template.getId());
        if (context == null)
        {
            __showError("Can't load template \"" + template + "\" from the workflow server.");
            return;
        }
        __resetTemplate();
        container.setVariables(connector.getTemplateVariables());
        // Without a graphic configuration the workspace stays empty after the reset.
        if (connector.getGraphicConfiguration() != null)
            container.loadState(connector.getGraphicConfiguration());
        container.setTemplateId(template.getId());
        container.getTemplateInfo().setTypeForTheChildProceses(context.getProcessType());
        // Group id, description and conditions are kept so Save can send them back.
        str__TemplateGroupId = chooser.getSelectedTemplateGroup().getId();
        str__TemplateDescription = connector.getTemplateDescription();
        el__TemplateConditions = connector.getTemplateConditions();
        container.setContainerZoom();
    }

    /**
     * Checks the template, asks for name, group and child process type, and writes it with its
     * pictures: the navigator picture, the per-step navigator pictures and the large workspace
     * picture.
     */
    void eventSaveTemplate()
    {
        // Nothing to save before New or Open has run.
        if (!is__TemplateInBuilder)
            return;
        // An error stops the save; a warning is shown with a Yes/No question, and only Yes goes
        // on.
        TemplateCheckingResult result = container.checkTemplateBeforeSaving();
        if (result.isError())
        {
            __showError(result.getErrorMessage());
            return;
        }
        if (result.isWarn() && JOptionPane.showConfirmDialog(this, result.getErrorMessage() + "\nSave anyway?",
                "Save Template", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            return;

        TemplateChooser chooser = __createTemplateChooser();
        if (chooser == null || chooser.showSaveDialog(this) != 0)
            return;
        // The options are the loaded process types, with the template's current child process type
        // preselected; Cancel returns null and ends the save.
        Object obj_ProcessType = JOptionPane.showInputDialog(this, "Type of the child processes:", "Save Template",
                JOptionPane.QUESTION_MESSAGE, null, list__ProcessTypes.toArray(), container.getTemplateInfo().getTypeForTheChildProceses());
        if (obj_ProcessType == null)
            return;
        // The cast holds because the options come from list__ProcessTypes, which holds
        // Id_LabelStructure entries.
        container.getTemplateInfo().setTypeForTheChildProceses((Id_LabelStructure) obj_ProcessType);

        Id_LabelStructure template = chooser.getSelectedTemplate();
        String str_GroupId = chooser.getSelectedTemplateGroup().getId();
        // Ids are created and the temporary save hash is built before saveState and the create
        // calls in the write below, which all run after these two steps.
        container.createIdForAllBeans();
        container.createTmpSaveHash();
        Element el_GraphicState = container.saveState();
        // The server reads a model statement but keeps none; the graphic state stands for it.
        byte[] bar_ModelStatement = new XMLOutputter().outputString(el_GraphicState).getBytes();
        List list_Screenshots = container.createListOfScreenshotsForEachWorkflowSteps();
        // Java evaluates the arguments left to right, so the navigator picture and the workspace
        // picture are taken after the ids were created; missing conditions go out as an empty root
        // element.
        String str_TemplateId = connector.writeWorkflowTemplate(template.getId(), template.toString(), str_GroupId,
                container.createTemplateXML(), container.createVariablesConfig(), str__TemplateDescription,
                (el__TemplateConditions != null) ? el__TemplateConditions : new Element("root"), el_GraphicState,
                pane__Navigator.getImage(), container.createDC_Config(), bar_ModelStatement, container.createUS_Config(),
                container.createNotificationConfig(), list_Screenshots, container.getImage(), container.getTemplateInfo());
        // A null id means the server did not store the template; the container keeps its old id.
        if (str_TemplateId == null)
        {
            __showError("The workflow server couldn't write template \"" + template + "\".");
            return;
        }
        // The container takes the id the server returned, which may differ from the chooser's, and
        // the group is kept for the next chooser.
        container.setTemplateId(str_TemplateId);
        str__TemplateGroupId = str_GroupId;
        JOptionPane.showMessageDialog(this, "Template \"" + template + "\" was saved.");
    }

    /**
     * Runs the same check as Save without writing: OK gives a plain message, otherwise the text is
     * shown as an error or a warning.
     */
    void eventCheckTemplate()
    {
        TemplateCheckingResult result = container.checkTemplateBeforeSaving();
        if (result.isOk())
            JOptionPane.showMessageDialog(this, "The template is correct.");
        else
            JOptionPane.showMessageDialog(this, result.getErrorMessage(), "Check Template",
                    result.isError() ? JOptionPane.ERROR_MESSAGE : JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Modal error dialog for every failure the user must see.
     */
    private void __showError(String message)
    {
        JOptionPane.showMessageDialog(this, message, "Workflow Builder", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Shows the property frame or pane of the given mnemonic for the selected bean; a result
     * shows the properties of its parent action.
     */
    void eventShowProperties(int _mnemonic)
    {
        // With no bean selected nothing happens.
        GenericGraphicBean bean = container.getSelectedBean();
        if (bean == null)
            return;
        // For example, choosing Conditions on a result bean opens the frame of the action that
        // owns the result.
        if (bean instanceof AbstractResultBean)
            bean = ((AbstractResultBean) bean).getParentAction();

        JInternalFrame frame = null;
        switch (_mnemonic)
        {
            case PROPERTIES_MENU_ITEM_OWNER:
                // The owner pane is added only once, and later calls just expand it; a null
                // isUserInitAtStartup counts as off, because Boolean.TRUE.equals(null) is false,
                // and the last argument is true for every bean that is not a StepBean.
                if (!pane__Properties.isComponentNest(ConditionsPane.class))
                {
                    Boolean is_UserInitAtStartup = bean.getModel().getDConditions().isUserInitAtStartup();
                    pane__Properties.add(new ConditionsPane(pane__Properties.getWidth(), container, bean.isPaneConditionVisible(),
                            bean.isPaneDynamicConditionsVisible(),
                            Boolean.TRUE.equals(is_UserInitAtStartup) ? ConditionsPane.INITIAL_VALUE_ON : ConditionsPane.INITIAL_VALUE_OFF,
                            ConditionsPane.INITIAL_VALUE_NOT_USED, bean, this, !(bean instanceof StepBean)), "Owner");
                }
                // The owner case ends here without an internal frame.
                pane__Properties.expandedComponent(ConditionsPane.class);
                pane__Properties.resizeAll();
                pane__Properties.repaint();
                return;
            case PROPERTIES_MENU_ITEM_USER_INPUT:
                frame = new InputsPropertiesFrame(container, bean);
                break;
            case PROPERTIES_MENU_ITEM_CONDITIONS:
                frame = new ConditionsPropertiesFrame(container, bean, this);
                break;
            case PROPERTIES_MENU_ITEM_MILESTONE:
                // If the milestone frame can't be built, the error is only logged and no frame is
                // shown.
                try
                {
                    frame = new MilestonePropertiesFrame(container, bean);
                }
                catch (InternalException e)
                {
                    logger.error("show milestone properties | " + e.getMessage(), e);
                    return;
                }
                break;
            case PROPERTIES_MENU_ITEM_NOTIFICATIONS:
                frame = new NotificationsPropertiesFrame(container, bean);
                break;
            case PROPERTIES_MENU_ITEM_FUNCTIONS:
                frame = new FunctionsPropertiesFrame(container.getTemplateVariablesDescriptors(), this, bean);
                break;
            case PROPERTIES_MENU_ITEM_PROCESS_STATUS:
                frame = new ProcessStatusPropertiesFrame(container, bean);
                break;
            case PROPERTIES_MENU_ITEM_STEP_JOIN:
                frame = new StepJoinPropertiesFrame(container, bean, container.getListOfTheStepsJoinedActions(bean));
                break;
        }
        // Reached by every frame case; the owner case and a failed milestone frame have returned
        // before it.
        SystemUtils.showInternalFrame(frame);
    }

    /**
     * An inner class, so each action calls eventShowProperties on the applet that created it; its
     * mnemonic is fixed at construction.
     */
    class PropertyAction extends AbstractAction
    {
        /**
         * Indexed by mnemonic, so the order must match the constants from OWNER to STEP_JOIN; the
         * title becomes the menu caption.
         */
        private static final String[] TITLES = {"Owner", "Inputs", "Conditions", "Milestone", "Notifications",
                                                "Functions", "Process Status", "Step Join"};
        private int I__Mnemonic;

        PropertyAction(int _mnemonic)
        {
            super(TITLES[_mnemonic]);
            I__Mnemonic = _mnemonic;
        }

        public void actionPerformed(ActionEvent e)
        {
            eventShowProperties(I__Mnemonic);
        }
    }

    /**
     * Enables the property actions listed and disables all others.
     */
    public void disableInvisiblePropertiesActions(int[] _visibleMnemonics)
    {
        // Disabling all first leaves any mnemonic missing from the array disabled, whatever its
        // state before; each listed mnemonic must lie between OWNER and STEP_JOIN, since a missing
        // key gives null and the cast call then throws NullPointerException.
        Iterator iterator = map__PropertyActions.values().iterator();
        while (iterator.hasNext())
            ((Action) iterator.next()).setEnabled(false);
        for (int i = 0; i < _visibleMnemonics.length; i++)
            ((Action) map__PropertyActions.get(new Integer(_visibleMnemonics[i]))).setEnabled(true);
    }

    /**
     * Returns the map itself, so changes made through it act on the applet's actions and menu.
     */
    public Map getPropertyActionsByMnemonics()
    {
        return map__PropertyActions;
    }

    /**
     * The frame is given this applet, whose setTemplateVariables applies the new inputs to every
     * bean.
     */
    public void showTemplateUserInputFrame()
    {
        SystemUtils.showInternalFrame(new InputsManagementFrame(container, container.getTemplateVariables(), this));
    }

    /**
     * OK of the inputs frames: every bean takes over the new template inputs.
     */
    public void setTemplateVariables(Element _variables)
    {
        container.updateAllBeanVariables(_variables);
        container.repaint();
    }

    /**
     * Removes one nested condition pane from the property list and repaints the list.
     */
    public void removeNestedPanel(VariableConditionsParentPane _pane)
    {
        pane__Properties.remove(_pane);
        pane__Properties.repaint();
    }

    /**
     * Never null: an empty element stands for values the server couldn't give.
     */
    public Element getListOfFieldValuesFromExternalTable(String _table, String _field)
    {
        Element el_Values = connector.getFieldValues(_table, _field);
        return (el_Values != null) ? el_Values : new Element("root");
    }

    /**
     * Unlike the field values, the connector's result is returned as it is.
     */
    public Element getExternalDBStructure()
    {
        return connector.getDBStructure();
    }

    /**
     * Loaded at once through ImageIcon, so the width is known on return. Null when the file is
     * missing.
     */
    public Image getImage(String _path, String _name)
    {
        // The path is IMAGE_ROOT + _path + _name with no separator added, so a non-empty _path
        // needs its own trailing slash; the leading slash of IMAGE_ROOT makes the classpath lookup
        // absolute.
        URL url = BuilderApplet.class.getResource(IMAGE_ROOT + _path + _name);
        if (url == null)
        {
            logger.error("get image | Can't find image " + IMAGE_ROOT + _path + _name);
            return null;
        }
        return new ImageIcon(url).getImage();
    }

    /**
     * A missing image gives null rather than an empty icon, which lets __createToolBarButton fall
     * back to text.
     */
    public ImageIcon getIcon(String _path, String _name)
    {
        Image image = getImage(_path, _name);
        return (image != null) ? new ImageIcon(image) : null;
    }

    /**
     * These getters return the shared lists themselves.
     */
    public static List getAllProcessTypes()
    {
        return list__ProcessTypes;
    }

    public static List getAllBugStatuses()
    {
        return list__BugStatuses;
    }

    public static List getAllUsers()
    {
        return list__Users;
    }

    public static List getAllGroups()
    {
        return list__Groups;
    }

    public static List getAllRoles()
    {
        return list__Roles;
    }

    /**
     * Bug labels always fall back to the id, as their list stays empty.
     */
    public static String getBugLabel(String _id)
    {
        return __getLabel(list__BugStatuses, _id);
    }

    public static String getUserName(String _id)
    {
        return __getLabel(list__Users, _id);
    }

    public static String getGroupName(String _id)
    {
        return __getLabel(list__Groups, _id);
    }

    public static String getRoleName(String _id)
    {
        return __getLabel(list__Roles, _id);
    }

    /**
     * The label of the entry with this id; the id itself when no entry has it.
     */
    private static String __getLabel(List _entries, String _id)
    {
        // Linear search in list order: the first entry with an equal id wins. For example, id "7"
        // with no matching entry returns "7", and a null _id returns the string "null".
        for (int i = 0; i < _entries.size(); i++)
        {
            Id_LabelStructure entry = (Id_LabelStructure) _entries.get(i);
            if (entry.getId().equals(_id))
                return entry.toString();
        }
        return String.valueOf(_id);
    }

    public NamePane getNamePropertyPanel()
    {
        return pane__Name;
    }

    public ExpandablePaneList getPropertyContainerPanel()
    {
        return pane__Properties;
    }

    /**
     * True once New or Open has run; nothing sets it back to false.
     */
    public boolean isTemplateInBuilder()
    {
        return is__TemplateInBuilder;
    }

    /**
     * Both values are computed once in init from the first measured viewport and are not updated
     * when the applet is resized.
     */
    public int getHorisontalResolutionAlligment()
    {
        return I__HorisontalAlligment;
    }

    public int getVerticalResolutionAlligment()
    {
        return I__VerticalAlligment;
    }

    /**
     * The button getters return the buttons built in __createToolBar; they are null until init has
     * run.
     */
    public JButton getButtAddAction()
    {
        return butt__AddAction;
    }

    public JButton getButtAddFinishedAction()
    {
        return butt__AddFinishedAction;
    }

    public JButton getButtAddVarConAction()
    {
        return butt__AddVarConAction;
    }

    public JButton getButtAddActionWithConditionResult()
    {
        return butt__AddActionWithConditionResult;
    }

    public JButton getButtAddConditionResult()
    {
        return butt__AddConditionResult;
    }

    public JButton getButtDoSplit()
    {
        return butt__DoSplit;
    }

    public JButton getButtUndoSplit()
    {
        return butt__UndoSplit;
    }

    public JButton getButtAddSplit()
    {
        return butt__AddSplit;
    }

    public JButton getButtDisconnect()
    {
        return butt__Disconnect;
    }

    public JButton getButtDelete()
    {
        return butt__Delete;
    }
}
