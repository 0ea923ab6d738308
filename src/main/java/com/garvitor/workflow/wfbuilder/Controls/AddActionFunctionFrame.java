/*
 * An internal frame for editing the list of functions attached to a graphic bean. The constructor
 * builds a fixed-position form, wraps each FunctionLocalDescriptor already in the bean's model in
 * a FunctionView, and lays the views out row by row inside a scrolling panel. The add and delete
 * buttons change list__FunctionViews and then call paintAllComponents, so that list decides which
 * rows are shown. This frame writes the bean's functions only in updateModel, which Ok runs: it
 * checks that every view is configured, replaces the bean's functions with the data from the
 * views, and refreshes the builder's property panel. Each row's configure button opens a
 * ConfigureFunctionFrame from a new thread.
 */
package com.garvitor.workflow.wfbuilder.Controls;

import com.garvitor.DrasaVio.WorkflowLogFactory;
import com.garvitor.workflow.BuilderExternalClasses.IVariablesDOM_Description;
import com.garvitor.workflow.wfbuilder.BuilderApplet;
import com.garvitor.workflow.wfbuilder.model.FunctionConfiguration;
import com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean;
import com.garvitor.workflow.wfbuilder.model.entity.property.functions.FunctionLocalDescriptor;
import com.garvitor.workflow.wfbuilder.model.entity.property.functions.Functions;
import com.garvitor.workflow.wfbuilder.view.FunctionView;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.jdom.Element;

public class AddActionFunctionFrame extends JInternalFrame implements IVariablesDOM_Description {
    private Log logger = WorkflowLogFactory.getExtendLog(AddActionFunctionFrame.class);
    private JScrollPane sp__FunctionsTable = new JScrollPane();
    private JButton butt__AddFunction = new JButton();
    private JPanel panel__UserInput = new JPanel();
    private JPanel pane__Functions = new JPanel();
    /**
     * Holds the FunctionView rows in order; this order is both the display order and the order in
     * which functions are added to the model in updateModel.
     */
    private List list__FunctionViews = new ArrayList();
    /**
     * Stays -1 until initSwingObjects sets it from the scroll pane width; paintAllComponents uses
     * it as the preferred width of pane__Functions.
     */
    private int I__VariablesPaneWidth = -1;
    private static final int WIDTH_TITLE = 150;
    /**
     * Header label widths; the labels are placed left to right from x=27, so type covers 27..227,
     * the unlabelled configure column 227..347 and configuration 347..747.
     */
    private static final int WIDTH_TYPE = 200;
    private static final int WIDTH_CONFIGURE = 120;
    private static final int WIDTH_CONFIGURATION = 400;
    private BuilderApplet builder;
    private Collection inputFieldsDescriptors;
    private GenericGraphicBean bean;

    public AddActionFunctionFrame(Collection inputFieldsDescriptors, BuilderApplet builder, GenericGraphicBean actionBean) {
        super(" Functions Management ");
        this.builder = builder;
        this.inputFieldsDescriptors = inputFieldsDescriptors;
        this.bean = actionBean;
        // The order matters: initSwingObjects puts pane__Functions in the viewport and sets
        // I__VariablesPaneWidth, addBeanFunctions fills the list, and only then can
        // paintAllComponents lay out rows.
        initSwingObjects();
        addBeanFunctions();
        repaint();
        paintAllComponents();
    }

    /**
     * Add functions from current variable properties
     */
    private void addBeanFunctions() {
        Functions beanFunctionsModel = bean.getModel().getFunctions();
        List beanFunctions = beanFunctionsModel.getFunctionList();
        for (int i = 0; i < beanFunctions.size(); i++) {
            FunctionLocalDescriptor functionLocalDescriptor = (FunctionLocalDescriptor) beanFunctions.get(i);

            FunctionView functionView = createFunctionView(functionLocalDescriptor);
            this.list__FunctionViews.add(functionView);
        }
    }
    /**
     * Initializes all swing objects
     */
    private void initSwingObjects() {
        getContentPane().setLayout(null);

        int I_Width = 815;
        int I_Height = 360;
        // Centers the frame over the builder; for example a 1015x760 builder gives
        // x=(1015-815)/2=100 and y=(760-360)/2=200.
        setBounds((builder.getWidth() - I_Width) / 2, (builder.getHeight() - I_Height) / 2, I_Width, I_Height);

        setBounds((builder.getWidth() - I_Width) / 2, (builder.getHeight() - I_Height) / 2, I_Width, I_Height);
        //panel__UserInput pane__Functions functionsPane
        panel__UserInput.setLayout(null);
        // The input area takes the top three quarters of the frame, 3*360/4=270 px, which leaves
        // the strip below it for Ok and Cancel.
        panel__UserInput.setBounds(0, 0, I_Width, 3 * I_Height / 4);
        pane__Functions.setLayout(null);
        //butt__AddFunction
        butt__AddFunction.setText("Add function  ");
        butt__AddFunction.setBounds(new Rectangle(25, 10, 90, 20));
        butt__AddFunction.setMargin(new Insets(0, 0, 0, 0));
        butt__AddFunction.addActionListener(new butt__AddFunction_actionAdapter(this));
        butt__AddFunction.setIcon(builder.getIcon(builder.IMAGE_PATH_TREE, "document/table.gif"));

        //labels type, configure, configuration
        JLabel label_Type = new JLabel("Function type");
        JLabel label_Configure = new JLabel("");
        JLabel label_Configuration = new JLabel("Configuration");
        // Headers sit 3 px below the add button: 10+20+3=33.
        int I_YForHeaderLabels = butt__AddFunction.getY() + butt__AddFunction.getHeight() + 3;
        label_Type.setBounds(27, I_YForHeaderLabels, WIDTH_TYPE, 20);
        label_Configure.setBounds(label_Type.getX() + label_Type.getWidth(), I_YForHeaderLabels, WIDTH_CONFIGURE, 20);
        label_Configuration.setBounds(label_Configure.getX() + label_Configure.getWidth(), I_YForHeaderLabels, WIDTH_CONFIGURATION, 20);
        panel__UserInput.add(label_Type);
        panel__UserInput.add(label_Configure);
        panel__UserInput.add(label_Configuration);

        //sp__FunctionsTable
        sp__FunctionsTable.setBounds(new Rectangle(25,
                butt__AddFunction.getY() + butt__AddFunction.getHeight() + 25,
                panel__UserInput.getWidth() - 50,
                panel__UserInput.getHeight() - butt__AddFunction.getY() - butt__AddFunction.getHeight() - 30));
        // The scroll pane set just above starts at y=10+20+25=55, is 815-50=765 wide and
        // 270-10-20-30=210 high; pane__Functions is its view, so the preferred size set in
        // paintAllComponents decides how far it scrolls.
        sp__FunctionsTable.getViewport().add(pane__Functions, null);
        panel__UserInput.add(sp__FunctionsTable, null);
        panel__UserInput.add(butt__AddFunction, null);

//ok, cancel
        butt__Cancel.setBounds(getWidth() - 70 - 20, panel__UserInput.getHeight() + 10, 70, 30);
        // butt__Ok and butt__Cancel are declared further down, but field initializers run before
        // the constructor body, so they already exist here; with the 815 px frame Cancel lands at
        // x=725 and Ok at x=635, both at y=280.
        butt__Ok.setBounds(butt__Cancel.getX() - 70 - 20, panel__UserInput.getHeight() + 10, 70, 30);
        butt__Cancel.setMargin(new Insets(0, 0, 0, 0));
        butt__Ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The frame closes only when updateModel succeeds; if a row is unconfigured it
                // stays open after the warning, so the user's rows are kept.
                boolean isModelUpdated = updateModel();
                if (isModelUpdated) {
                    dispose();
                }
            }
        });
        butt__Cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        getContentPane().add(butt__Ok, null);
        getContentPane().add(butt__Cancel, null);

        //user input panel
        getContentPane().add(panel__UserInput, null);
        // With the 765 px scroll pane this gives 745.
        I__VariablesPaneWidth = sp__FunctionsTable.getWidth() - 20;
    }

    /**
     * Paints all function views on Functions Panel.
     */
    private void paintAllComponents() {
        // Clears pane__Functions and adds every component of every view again, so calling this
        // after any change to the list brings the panel back in step with it.
        this.pane__Functions.removeAll();
        int I_CurrentY = 5;
        final int componentHeight = 20;
        for (int i = 0; i < list__FunctionViews.size(); i++) {
            int currentX = 2;
            FunctionView functionView = (FunctionView) list__FunctionViews.get(i);
            List viewComponents = functionView.getAllViewComponents();
            for (int j = 0; j < viewComponents.size(); j++) {
                Component component = (Component) viewComponents.get(j);
                int componentWidth = component.getWidth();
                // Each component keeps the width it already has, while its height is forced to 20;
                // x advances by that width, starting at 2 for each row.
                component.setBounds(currentX, I_CurrentY, componentWidth, componentHeight);
                this.pane__Functions.add(component);
                currentX = currentX + componentWidth;
            }
            // Rows are 24 px apart, so they start at y=5, 29, 53 and so on.
            I_CurrentY = I_CurrentY + componentHeight + 4;
        }

        // The final y becomes the preferred height: three rows give 5+3*24=77, and an empty list
        // gives 5; the null layout has no size of its own, so without this the viewport would not
        // scroll.
        this.pane__Functions.setPreferredSize(new Dimension(I__VariablesPaneWidth, I_CurrentY));
        this.pane__Functions.repaint();
        // Revalidating makes the scroll pane pick up the new preferred size after rows are added
        // or removed.
        this.pane__Functions.revalidate();
    }


    /**
     * Adds new created Functions to variable.
     */
    protected boolean updateModel() {
        // The first pass only checks rows: if any view is unconfigured, it warns and returns false
        // before the bean's functions are touched.
        for (int i = 0; i < list__FunctionViews.size(); i++) {
            FunctionView functionView = (FunctionView) list__FunctionViews.get(i);
            boolean isFunctionConfigured = functionView.isFunctionConfigured();
            if (!isFunctionConfigured) {
               JOptionPane.showMessageDialog(this, " Some functions are not configured", "Wrong function definitions", JOptionPane.WARNING_MESSAGE);
               return false;
            }
        }
        Functions beanFunctions = bean.getModel().getFunctions();
        // All functions are cleared and rebuilt from the views in list order, so deleted rows
        // disappear from the model; an empty list leaves the bean with no functions.
        beanFunctions.clearAll();
        for (int i = 0; i < list__FunctionViews.size(); i++) {
            FunctionView functionView = (FunctionView) list__FunctionViews.get(i);
            String type = functionView.getFunctionType();
            String pre_post = functionView.getPre_post();
            FunctionConfiguration functionConfiguration = functionView.getFunctionConfiguration();
            beanFunctions.addFunction(type, pre_post, functionConfiguration);
        }
        // Refreshes the property panel so it shows the functions just written.
        builder.getPropertyContainerPanel().refreshAll();
        return true;
    }

    void deleteFunctionView(FunctionView functionView) {
        // Drops the row from the list; paintAllComponents then rebuilds the panel without it.
        this.list__FunctionViews.remove(functionView);
        repaint();
        paintAllComponents();
    }

    /**
     * Adds new FunctionView to variable
     */
    void addFunctionView(ActionEvent e) {
        FunctionView newFunctionView = null;
        // The new view is built from inputFieldsDescriptors only and appended, so it appears as
        // the last row.
        newFunctionView = createFunctionView();
        list__FunctionViews.add(newFunctionView);
        repaint();
        paintAllComponents();
    }

    private FunctionView createFunctionView() {
        FunctionView newFunctionView = new FunctionView(this.inputFieldsDescriptors);
        addListenersToFunctionView(newFunctionView);

        return newFunctionView;
    }
    private FunctionView createFunctionView(final FunctionLocalDescriptor functionLocalDescriptor) {
        FunctionView newFunctionView = new FunctionView(this.inputFieldsDescriptors, functionLocalDescriptor);
        addListenersToFunctionView(newFunctionView);

        return newFunctionView;
    }

    /**
     * Both createFunctionView variants pass through here, so rows loaded from the bean and newly
     * added rows get the same delete and configure handlers.
     */
    private void addListenersToFunctionView(FunctionView newFunctionView) {
        newFunctionView.getBtnDelete().addActionListener(new butt__DeleteFunctionViewAdapter(this, newFunctionView));
        newFunctionView.getBtnConfigure().addActionListener(new butt_ShowFrameConfigureFunctionAdapter(newFunctionView));
    }

////////////////////////////////////////////////////////////////////////////////
//                         INNER CLASSES
////////////////////////////////////////////////////////////////////////////////

    class butt__AddFunction_actionAdapter implements java.awt.event.ActionListener {
        AddActionFunctionFrame adaptee;

        butt__AddFunction_actionAdapter(AddActionFunctionFrame adaptee) {
            this.adaptee = adaptee;
        }

        public void actionPerformed(ActionEvent e) {
            adaptee.addFunctionView(e);
        }
    }

    class cb_FunctionTypeItemAdapter implements ItemListener {
        private FunctionView functionView = null;

        public cb_FunctionTypeItemAdapter(FunctionView functionView) {
            this.functionView = functionView;
        }

        public void itemStateChanged(ItemEvent e) {
            functionView.resetConfiguration();

        }
    }

    class butt__DeleteFunctionViewAdapter implements ActionListener {
        AddActionFunctionFrame adaptee;
        FunctionView functionView;

        public butt__DeleteFunctionViewAdapter(AddActionFunctionFrame adaptee, FunctionView functionView) {
            this.adaptee = adaptee;
            this.functionView = functionView;
        }

        public void actionPerformed(ActionEvent e) {
            adaptee.deleteFunctionView(functionView);
        }
    }

    class TitleKeyListener implements KeyListener {
        JTextField tf = null;

        public TitleKeyListener(JTextField tf) {
            this.tf = tf;
        }

        public void keyPressed(KeyEvent e) {

        }

        public void keyReleased(KeyEvent e) {
            WorkWithTextElementService.removeSpecialSymbols(tf.getDocument());
        }

        public void keyTyped(KeyEvent e) {

        }


    }
////////////////////////////////////////////////////////////////////////////////
//                       END INNER CLASSES
////////////////////////////////////////////////////////////////////////////////
    private JButton butt__Ok = new JButton("Ok");
    private JButton butt__Cancel = new JButton("Cancel");

    /**
     * Runs showFrame_SelectDatabaseLink on a new thread, so the caller returns at once.
     */
    public void showFrame_SelectDatabaseLinkThreadable(final Object[] row) {
        Runnable simpleThread = new Runnable() {
            public void run() {
                showFrame_SelectDatabaseLink(row);
            }
        };

        Thread thread = new Thread(simpleThread);
        thread.start();
    }



    public void showFrame_SelectDatabaseLink(Object[] row) {
        final String FUNCTION_PREFIX = "show frame \"select database link\"";
//get Dom of DB structure
        Element el_DBSTructure = builder.getExternalDBStructure();
        // When the builder has no DOM describing the external database structure, this only logs
        // an error and opens nothing.
        if (el_DBSTructure == null) {
            logger.error(FUNCTION_PREFIX + "| can't get DOM Object,  which contain information about external DB structure.");
        } else {
            SelectDBLinkFrame frame = new SelectDBLinkFrame(el_DBSTructure, builder, row);
            frame.setVisible(true);
            frame.setClosable(true);
            builder.getLayeredPane().add(frame);
            // Position 0 puts the frame in front of others in the same layer, and the next line
            // centers it over the builder in the same way as this frame.
            builder.getLayeredPane().setPosition(frame, 0);
            frame.setLocation((builder.getWidth() - frame.getWidth()) / 2, (builder.getHeight() - frame.getHeight()) / 2);
        }
    }

    /**
     * Any exception thrown while building the configure frame on the new thread is caught here and
     * shown as an error dialog instead of ending the thread silently.
     */
    public void showFrameConfigureFunctionThreadable(final FunctionView functionView) {
        Runnable simpleThread = new Runnable() {
            public void run() {
                try {
                    showFrameConfigureFunction(functionView);
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(null, "An error has occured preparing function to configure.", "Could not configure function", JOptionPane.ERROR_MESSAGE);
                }
            }
        };

        Thread thread = new Thread(simpleThread);
        thread.start();
    }
    public void showFrameConfigureFunction(FunctionView functionView) throws Exception {
        // The configure frame gets the same FunctionView instance as the row, along with the
        // frame's input field descriptors.
        ConfigureFunctionFrame frameConfigureFunction = new ConfigureFunctionFrame(functionView, this.inputFieldsDescriptors);
        frameConfigureFunction.setVisible(true);
        frameConfigureFunction.setClosable(true);
        builder.getLayeredPane().add(frameConfigureFunction);
        builder.getLayeredPane().setPosition(frameConfigureFunction, 0);
        frameConfigureFunction.setLocation((builder.getWidth() - frameConfigureFunction.getWidth()) / 2, (builder.getHeight() - frameConfigureFunction.getHeight()) / 2);

    }

    //configure functions
    class butt_ShowFrameConfigureFunctionAdapter implements ActionListener {
        FunctionView functionView = null;
        public butt_ShowFrameConfigureFunctionAdapter(FunctionView functionView) {
            this.functionView = functionView;
        }
        /**
         * Each row's configure button is bound to its own view through this adapter.
         */
        public void actionPerformed(ActionEvent e) {
            showFrameConfigureFunctionThreadable(functionView);
        }
    }





}
