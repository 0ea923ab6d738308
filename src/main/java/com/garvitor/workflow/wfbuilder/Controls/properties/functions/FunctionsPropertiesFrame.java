/*
 * Lets the user edit a list of function descriptors in an internal frame, where the list is either
 * passed in directly or taken from a bean's model. The constructor copies the descriptors into a
 * working list and wraps each one in a FunctionView. It then lays out a banner, a grid with one
 * add button per function plugin type, a panel listing the views, and Ok/Cancel buttons. Adding or
 * deleting a view changes list__FunctionViews and reruns paintAllComponents, which rebuilds the
 * function panel and resizes the frame. The configure and add buttons open a
 * ConfigureFunctionFrame on the builder's layered pane, and a new view joins the list only if that
 * frame closes approved. Ok writes the views back into the functions list and, when a bean was
 * given, into the bean's model.
 */
package com.garvitor.workflow.wfbuilder.Controls.properties.functions;

import com.garvitor.workflow.BuilderExternalClasses.IVariablesDOM_Description;
import com.garvitor.workflow.plugins.functions.FunctionPluginsService;
import com.garvitor.workflow.wfbuilder.BuilderApplet;
import com.garvitor.workflow.wfbuilder.Controls.utils.SwingUtils;
import com.garvitor.workflow.wfbuilder.Utils.Id_LabelStructure;
import com.garvitor.workflow.wfbuilder.Utils.SystemUtils;
import com.garvitor.workflow.wfbuilder.model.FunctionConfiguration;
import com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean;
import com.garvitor.workflow.wfbuilder.model.entity.property.functions.FunctionLocalDescriptor;
import com.garvitor.workflow.wfbuilder.view.FunctionView;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * This property configure frame allows configuration of
 * functions attached to a bean or given as a list.
 */
public class FunctionsPropertiesFrame
extends JInternalFrame
implements IVariablesDOM_Description {
    /**
     * Left margin for the banner and panels, and right margin for Cancel. It is subtracted twice
     * from Width to get the panel width, e.g. 620 - 2 * 25 = 570.
     */
    public static final int INDENT = 25;

    /**
     * Fixed frame width in pixels. The frame height instead follows the number of function rows
     * shown.
     */
    private static final int Width = 620;

    /**
     * One FunctionView per function, in display order. This is the working copy that add and
     * delete change, while functions is rewritten from it only on Ok.
     */
    private List list__FunctionViews = new ArrayList();

    /**
     * Input variables descriptors.
     * All functions belonging to the frame will be able to use this variables.
     */
    private Collection inputFieldsDescriptors;

    /**
     * Its layered pane hosts the ConfigureFunctionFrame windows opened from this frame.
     */
    BuilderApplet builder;

    /**
     * List of current functions.
     */
    private List functions = new ArrayList();

    private JButton btnOk = new JButton("Ok");

    private JButton btnCancel = new JButton("Cancel");

    /**
     * Marker whether frame is approved i.e. closed with clicking Ok button.
     */
    private boolean isApproved = false;

    /**
     * Set only by the bean constructor. When it is non-null, Ok also replaces the functions held
     * in the bean's model.
     */
    GenericGraphicBean bean = null;

    /**
     * Built once by createAddButtonsPanel and positioned again on every paintAllComponents call.
     */
    private JPanel topPanel = null;

    /**
     * Emptied and refilled with the view components on every paintAllComponents call.
     */
    private JPanel panelFunctions = null;

    private JTextArea textAreaBanner = null;

    /**
     * Takes the initial list from the bean model's functions, then records the bean and puts its
     * label in the title.
     */
    public FunctionsPropertiesFrame(Collection inputFieldsDescriptors,
                                    BuilderApplet builder,
                                    GenericGraphicBean bean) {
        this(inputFieldsDescriptors,
             builder,
             bean.getModel().getFunctions().getFunctionList());
        // The delegated constructor has already built and laid out the views while bean was still
        // null. From here on, bean only affects updateModel.
        this.bean = bean;
        String beanLabel = this.bean.getLabel();
        setTitle(new StringBuffer().append(" Functions at ").append(beanLabel).toString());
    }

    /**
     * Constructor.
     *
     * @param inputFieldsDescriptors
     * @param builder                        - we need it to open
     *                                       internal frames on the desktop.
     */
    public FunctionsPropertiesFrame(Collection inputFieldsDescriptors,
                                    BuilderApplet builder,
                                    List functions) {
        super(" Functions Management ");
        this.builder = builder;
        this.inputFieldsDescriptors = inputFieldsDescriptors;
        // addAll puts the references into this frame's own ArrayList, so edits made on Ok land in
        // that list and not in the list the caller passed.
        this.functions.addAll(functions);

        // Order matters here. initSwingObjects creates the panels that paintAllComponents needs,
        // addBeanFunctions fills the views before they are laid out, and centerFrame runs last
        // because it reads the height set by paintAllComponents.
        this.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
        initSwingObjects();
        addBeanFunctions();

        repaint();
        paintAllComponents();
        centerFrame();
    }

    private void centerFrame() {
        Dimension appletDimension = SystemUtils.getAppletDimension();
        // Centers the frame using the constant Width and the current height. For example, an
        // applet 1000 pixels wide gives x = (1000 - 620) / 2 = 190.
        setLocation((appletDimension.width - Width) / 2,
                          (appletDimension.height - getHeight()) / 2);
    }

    /**
     * Adds bean functions to the frame.
     */
    private void addBeanFunctions() {
        // Builds the views in descriptor order, so rows appear in the same order as the stored
        // functions.
        int numOfFunctions = functions.size();
        for (int i = 0; i < numOfFunctions; i++) {
            FunctionLocalDescriptor functionLocalDescriptor
                = (FunctionLocalDescriptor) functions.get(i);
            FunctionView functionView = createFunctionView(functionLocalDescriptor);
            list__FunctionViews.add(functionView);
        }
    }

    /**
     * Initializes swing objects for the frame.
     */
    private void initSwingObjects() {
        // With a null layout, every component here is placed by absolute bounds in
        // paintAllComponents.
        this.getContentPane().setLayout(null);

        //panel with buttons for adding functions
        int availableWidth = Width - 2 * INDENT;
        // topPanel is still null at this point, so createAddButtonsPanel builds it instead of
        // returning a cached panel.
        topPanel = createAddButtonsPanel(availableWidth);

        //panel with defined functions
        panelFunctions = new JPanel();
        panelFunctions.setLayout(null);
        panelFunctions.setBorder(BorderFactory.createTitledBorder(" Defined functions "));

        // Only the width is fixed here. The height is computed from the function rows in
        // paintAllComponents.
        panelFunctions.setSize(availableWidth, panelFunctions.getHeight());

        //Ok and Cancel buttons
        btnCancel.setSize(70, 30);
        btnOk.setSize(70, 30);
        btnCancel.setMargin(new Insets(0, 0, 0, 0));
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doApprove();
            }
        });
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doCancel();
            }
        }
        );

        //adding components
        textAreaBanner = SwingUtils.createTextAreaBanner("Define additional operations to be performed automatically.",
        availableWidth);

        this.getContentPane().add(textAreaBanner);
        this.getContentPane().add(topPanel);
        this.getContentPane().add(panelFunctions);
        this.getContentPane().add(btnOk);
        this.getContentPane().add(btnCancel);

    }

    private JPanel createAddButtonsPanel(int availableWidth) {
        // Returns the already built panel, so the plugin buttons are created only once.
        if (topPanel != null) {
            return topPanel;
        }

        int numOfColumns = 3;
        // Zero rows lets GridLayout add rows as needed. For example, 7 plugin types give 3 rows of
        // 3 columns, with the last row holding one button.
        GridLayout layout = new GridLayout(0, numOfColumns);
        layout.setHgap(5);
        layout.setVgap(5);
        topPanel = new JPanel(layout);
        TitledBorder titledBorder = BorderFactory.createTitledBorder(" Add function ");

        topPanel.setBorder(titledBorder);

        Collection functionPluginsTypesAndTitles
            = FunctionPluginsService.getFunctionPluginsTypesAndTitles();
        Iterator iterator = functionPluginsTypesAndTitles.iterator();

        while (iterator.hasNext()) {
            Id_LabelStructure functionTypeAndTitle
                = (Id_LabelStructure) iterator.next();
            String functionTitle = functionTypeAndTitle.toString();
            // The id is the function type. It is used both for the icon lookup and for the type
            // given to a newly added function.
            String functionType = functionTypeAndTitle.getId();
            Icon functionIcon = FunctionPluginsService.getFunctionIconByType(functionType);

            String buttonText = functionTitle;
            JButton btnAddFunction = new JButton(buttonText, functionIcon);
            btnAddFunction.setToolTipText(new StringBuffer().append("Add ").append(buttonText).toString());
            // Each button's adapter keeps its own type, so a click adds a function of exactly that
            // plugin type.
            btnAddFunction.addActionListener(new btnAddFunctionByTypeAdapter(functionType));
            topPanel.add(btnAddFunction);
        }

        // The width is fixed, but the height comes from the preferred size. More plugin types make
        // the panel taller and push everything below it down.
        topPanel.setSize(availableWidth,
                         topPanel.getPreferredSize().height);
        return topPanel;
    }

    class cb_FunctionTypeItemAdapter
    implements ItemListener {
        private FunctionView functionView = null;

        public cb_FunctionTypeItemAdapter(FunctionView functionView) {
            this.functionView = functionView;
        }

        /**
         * Fires on both selection and deselection, and resets the wrapped view's configuration
         * each time.
         */
        public void itemStateChanged(ItemEvent e) {
            functionView.resetConfiguration();
        }
    }

    /**
     * Marks frame as not approved and closes it.
     */
    private void doCancel() {
        isApproved = false;
        this.dispose();
    }

    private void doApprove() {
        // When updateModel refuses, the frame stays open and isApproved is left unchanged, so the
        // user can finish configuring the functions.
        boolean isModelUpdated = updateModel();
        if (isModelUpdated) {
            isApproved = true;
            this.dispose();
        }
    }

    /**
     * Paints all components in the frame.
     */
    private void paintAllComponents() {
        // Recomputes the whole layout top-down on each call: the banner at y = 5, the add panel 10
        // pixels below it, and the functions panel 8 pixels below that.
        int availableWidth = Width - 2 * INDENT;

        textAreaBanner.setLocation(INDENT, 5);
        topPanel.setLocation(INDENT, textAreaBanner.getY() + textAreaBanner.getHeight() + 10);
        panelFunctions.setLocation(INDENT, topPanel.getY() + topPanel.getHeight() + 8);

        //add existing functions to be displayed
        panelFunctions.removeAll();

        // The titled border's insets give the inner origin, so rows start below the border title
        // rather than on top of it.
        Insets borderInsets = panelFunctions.getBorder().getBorderInsets(panelFunctions);

        // Each function view becomes one row 20 pixels high. Its components are placed left to
        // right by their own current widths.
        int I_CurrentY = borderInsets.top;
        int componentHeight = 20;

        int currentX = borderInsets.left;

        int numOfFunctionViews = list__FunctionViews.size();
        if (numOfFunctionViews != 0) {
            for (int i = 0; i < numOfFunctionViews; i++) {
                currentX = borderInsets.left;
                FunctionView functionView = (FunctionView) list__FunctionViews.get(i);
                List viewComponents = functionView.getAllViewComponents();
                int numOfViewComponents = viewComponents.size();

                for (int j = 0; j < numOfViewComponents; j++) {
                    Component component = (Component) viewComponents.get(j);
                    int componentWidth = component.getWidth();
                    // Keeps each component's existing width but forces its height to the row
                    // height. A component whose width is still 0 would take no horizontal space.
                    component.setBounds(currentX, I_CurrentY, componentWidth, componentHeight);
                    panelFunctions.add(component);
                    currentX = currentX + componentWidth;  //next component position
                }

                //shift Y for the next one
                I_CurrentY += (componentHeight + 4);  //4 is extra gap
            }
        }
        else {
            // An empty list shows a single "None" label, so the panel keeps one row of height.
            JLabel labelNone = new JLabel("None");
            labelNone.setSize(labelNone.getPreferredSize().width, componentHeight);
            labelNone.setLocation(currentX + 4, I_CurrentY);
            panelFunctions.add(labelNone);
            I_CurrentY += labelNone.getHeight();
        }

        // Each function row adds 24 pixels, so with top inset t and bottom inset b, three views
        // give a panel height of t + 72 + b.
        int totalHeight = I_CurrentY + borderInsets.bottom;
        panelFunctions.setSize(availableWidth, totalHeight);

        //re-validate panel after components were added to it.
        panelFunctions.repaint();
        panelFunctions.revalidate();

        int y = panelFunctions.getY() + panelFunctions.getHeight() + 10;
        // Cancel is right-aligned at 620 - 25 - 70 = 525, and Ok sits 20 pixels to its left at 525
        // - 70 - 20 = 435.
        btnCancel.setLocation(Width - INDENT - btnCancel.getWidth(), y);
        btnOk.setLocation(btnCancel.getX() - btnOk.getWidth() - 20, y);

        // The frame height follows the buttons' bottom edge plus 50 pixels, so the frame grows and
        // shrinks with the number of functions.
        int frameHeight = btnCancel.getY() + btnCancel.getHeight() + 50;
        this.setSize(Width, frameHeight);
    }

    /**
     * Approve of frame results with implicit model update.
     * All function views must be configured; their functions replace
     * the current function list and, if present, the bean's functions.
     *
     * @return true if model is updated, false if model is not updated.
     */
    protected boolean updateModel() {
        //final check of function views - all of them must be configured
        for (int i = 0; i < list__FunctionViews.size(); i++) {
            // Any unconfigured view aborts before anything is cleared, so the functions list and
            // the bean model stay as they were.
            FunctionView functionView = (FunctionView) list__FunctionViews.get(i);
            boolean isFunctionConfigured = functionView.isFunctionConfigured();
            if (!isFunctionConfigured) {
                SwingUtils.showErrorMessage(this,
                                            " Some functions are not configured",
                                            "Wrong function definitions");
                return false;
            }
        }

        if (bean != null) {
            // The bean's functions are cleared and then refilled in the loop below with the same
            // descriptor objects added to functions, so both end up in view order.
            bean.getModel().getFunctions().clearAll();
        }

        //transfer configured functions from function views to functions list
        functions.clear();
        for (int i = 0; i < list__FunctionViews.size(); i++) {
            FunctionView functionView = (FunctionView) list__FunctionViews.get(i);
            String type = functionView.getFunctionType();
            String pre_post = functionView.getPre_post();
            FunctionConfiguration functionConfiguration = functionView.getFunctionConfiguration();
            // Builds a fresh descriptor from each view's type, pre_post and configuration, rather
            // than reusing the descriptor the view was created from.
            FunctionLocalDescriptor functionDescriptor
                = new FunctionLocalDescriptor(type,
                                              pre_post,
                                              functionConfiguration);
            functions.add(functionDescriptor);
            if (bean != null) {
                bean.getModel().getFunctions().addFunction(functionDescriptor);
            }
        }
        return true;
    }

    /**
     * Returns functions currently configured by user in the frame.
     *
     * @return List of configured functions.
     */
    public List getFunctionList() {
        // Returns the frame's own list, which updateModel clears and refills on Ok.
        return functions;
    }

    /**
     * Use to get information whether user pressed Ok.
     *
     * @return true if Ok was pressed, false otherwise.
     */
    public boolean isApproved() {
        return isApproved;
    }

    /**
     * Removes the view and rebuilds the panel, so the frame shrinks by one row.
     */
    protected void deleteFunctionView(FunctionView functionView) {
        //removing components from panel
        list__FunctionViews.remove(functionView);
        this.repaint();
        paintAllComponents();
    }

    protected void addFunctionView(FunctionView functionView) {
        // New views go at the end, so they appear as the last row.
        list__FunctionViews.add(functionView);
        this.repaint();
        paintAllComponents();
    }

    class btnAddFunctionByTypeAdapter
    implements ActionListener {
        String functionType = null;

        public btnAddFunctionByTypeAdapter(String functionType) {
            this.functionType = functionType;
        }

        public void actionPerformed(ActionEvent e) {
            addFunctionByType(functionType);
        }
    }

    /**
     * The new view has a type but no configuration until its ConfigureFunctionFrame is approved.
     */
    private FunctionView createFunctionViewByType(String functionType) {
        FunctionView newFunctionView = new FunctionView(inputFieldsDescriptors);
        newFunctionView.setFunctionType(functionType);
        addListenersToFunctionView(newFunctionView);
        return newFunctionView;
    }

    private FunctionView createFunctionView(FunctionLocalDescriptor functionLocalDescriptor) {
        FunctionView newFunctionView = new FunctionView(inputFieldsDescriptors,
                                                        functionLocalDescriptor);
        addListenersToFunctionView(newFunctionView);
        return newFunctionView;
    }

    /**
     * Wires both the delete and configure buttons, so every view made by either factory method
     * responds to them.
     */
    private void addListenersToFunctionView(FunctionView newFunctionView) {
        newFunctionView.getBtnDelete().addActionListener(new butt__DeleteFunctionViewAdapter(newFunctionView));
        newFunctionView.getBtnConfigure().addActionListener(new butt_ShowFrameConfigureFunctionAdapter(newFunctionView));
    }

    class butt__DeleteFunctionViewAdapter
    implements ActionListener {
        FunctionView functionView;

        public butt__DeleteFunctionViewAdapter(FunctionView functionView) {
            this.functionView = functionView;
        }

        public void actionPerformed(ActionEvent e) {
            deleteFunctionView(functionView);
        }
    }

    class butt_ShowFrameConfigureFunctionAdapter
    implements ActionListener {
        FunctionView functionView = null;

        public butt_ShowFrameConfigureFunctionAdapter(FunctionView functionView) {
            this.functionView = functionView;
        }

        public void actionPerformed(ActionEvent e) {
            // Errors from building the configure frame are shown in a dialog instead of
            // propagating out of the event handler.
            try {
                showFrameConfigureFunction(functionView);
            }
            catch (Exception e1) {
                SwingUtils.showErrorMessage(null,
                                            "An error has occured preparing function to configure.",
                                            "Could not configure function");
            }
        }
    }

    /**
     * Adds the frame to the builder's layered pane, shows it, and removes it from the pane when it
     * closes. Constructor exceptions propagate to the caller, and the frame is returned so callers
     * can attach their own close listeners.
     */
    public ConfigureFunctionFrame showFrameConfigureFunction(FunctionView functionView)
    throws Exception {
        final ConfigureFunctionFrame frameConfigureFunction = new ConfigureFunctionFrame(functionView, inputFieldsDescriptors);

        frameConfigureFunction.setClosable(true);
        builder.getLayeredPane().add(frameConfigureFunction);
        // Position 0 puts the frame in front of the other components in its layer.
        builder.getLayeredPane().setPosition(frameConfigureFunction, 0);
        frameConfigureFunction.show();

        frameConfigureFunction.addInternalFrameListener(new InternalFrameAdapter() {
            public void internalFrameClosed(InternalFrameEvent e){
                builder.getLayeredPane().remove(frameConfigureFunction);
            }
        });
        return frameConfigureFunction;
    }

    /**
     * The new view joins the list only after its configure frame closes approved. Closing it with
     * Cancel or the close box discards the view.
     */
    protected void addFunctionByType(String functionType) {
        final FunctionView newFunctionView = createFunctionViewByType(functionType);

        ConfigureFunctionFrame configureFunctionFrame;
        try {
            configureFunctionFrame = showFrameConfigureFunction(newFunctionView);
        }
        catch (Exception e) {
            SwingUtils.showErrorMessage(null,
                                        "An error has occured preparing function to configure.",
                                        "Could not configure function");
            return;
        }

        final ConfigureFunctionFrame configureFunctionFrame0 = configureFunctionFrame;
        configureFunctionFrame0.addInternalFrameListener(

        new InternalFrameAdapter() {
            public void internalFrameClosed(InternalFrameEvent e){
                // isApproved is true only after updateModel succeeded, so an added view always has
                // a validated configuration.
                if (configureFunctionFrame0.isApproved()) {
                    //now frame is closed with Ok
                    addFunctionView(newFunctionView);
                    //remove frame from desktop
                    builder.getLayeredPane().remove(configureFunctionFrame0);
                }
            }
        });
    }
}
