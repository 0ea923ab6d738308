package com.garvitor.workflow.wfbuilder.Controls.properties.functions;

import com.garvitor.workflow.plugins.functions.FunctionConfigurationView;
import com.garvitor.workflow.plugins.functions.FunctionPluginsService;
import com.garvitor.workflow.wfbuilder.Controls.utils.SwingUtils;
import com.garvitor.workflow.wfbuilder.Utils.Id_LabelStructure;
import com.garvitor.workflow.wfbuilder.Utils.SystemUtils;
import com.garvitor.workflow.wfbuilder.model.FunctionConfiguration;
import com.garvitor.workflow.wfbuilder.view.FunctionView;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/**
 * This Frame displays Function configuration internal frame and allows
 * you to configure parameters of the function. The configuration view
 * is created by FunctionPluginsService for the function type.
 */
public class ConfigureFunctionFrame extends JInternalFrame {
    /**
     * The original FunctionView passed from caller.
     * Should be updated with new data/configuration.
     */
    private FunctionView functionView;

    /**
     * Function configuration view uses to display function configuration
     * for user interation.
     */
    private FunctionConfigurationView functionConfigurationView;

    /**
     * Marker whether frame is approved i.e. closed with clicking Ok button.
     */
    private boolean isApproved = false;

    /**
     * Constructor initializes frame components.
     * Creates the function configuration view for the function type
     * and passes the current configuration (if any) to it.
     *
     * @param functionView        caller function view
     * @param inputFieldsDescriptors list of available input fields which could
     * be used by the function.
     * @throws Exception if anything goes wrong.
     */
    public ConfigureFunctionFrame(FunctionView functionView,
                                  Collection inputFieldsDescriptors)
    throws Exception {
        // The caller's view only receives a new configuration when Ok passes validation. Cancel,
        // or closing from the title bar, leaves it as it was.
        this.functionView = functionView;
        // Create function configuration view instance.
        String functionType = this.functionView.getFunctionType();
        this.functionConfigurationView =
            FunctionPluginsService.instantiateFunctionConfigurationViewObjectByType(
                functionType, inputFieldsDescriptors);

        // Set current configuration (if any) to the view.
        FunctionConfiguration currentFunctionConfiguration
            = functionView.getFunctionConfiguration();
        if (currentFunctionConfiguration != null) {
            functionConfigurationView.setFunctionConfiguration(currentFunctionConfiguration);
        }

        // This must run after the configuration view is created, because the layout reads that
        // view's initial size and components.
        initSwingObjects();
        // Closing from the title bar disposes the frame without touching isApproved, so the frame
        // then reads as not approved.
        this.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
    }

    /**
     * Initialize swing components of the form.
     */
    private void initSwingObjects() {
        // Get function title.
        Id_LabelStructure functionTitleAndType = functionView.getFunctionTitleAndType();
        String functionTitle = functionTitleAndType.toString();
        this.setTitle(new StringBuffer().append(" ").append(functionTitle).append(" ").toString());

        // Create components for the view.
        this.getContentPane().setLayout(null);
        JButton btnOk = new JButton("Ok");
        JButton btnCancel = new JButton("Cancel");

        // Get initial size of the configuration view.
        Dimension initialSize = functionConfigurationView.getInitialSize();
        String bannerText = retrieveBanner();
        // The banner spans the view width less a 10-pixel margin on each side. For example, a
        // width of 400 gives 380.
        JTextArea txtBanner = SwingUtils.createTextAreaBanner(bannerText,
        initialSize.width - 10 - 10);
        txtBanner.setLocation(10, 10);
        int bannerHeight = txtBanner.getHeight();
        // The frame grows by the banner height so the plugin components below the banner still
        // fit. For example, 400x300 with a 40-pixel banner gives 400x340.
        Dimension actualSize = new Dimension(initialSize.width, initialSize.height + bannerHeight);
        this.setSize(actualSize);
        // The frame is centred on the applet. A frame larger than the applet gets a negative
        // offset.
        Dimension appletDimension = SystemUtils.getAppletDimension();
        this.setLocation((appletDimension.width - actualSize.width) / 2,
                          (appletDimension.height - actualSize.height) / 2);

        // Initialize buttons.
        btnCancel.setBounds(getWidth() - 70 - 20, getHeight() - 70, 70, 30);
        btnCancel.setMargin(new Insets(0, 0, 0, 0));
        // Buttons sit 70 pixels above the bottom edge. Cancel is 20 pixels in from the right and
        // Ok is 20 pixels left of Cancel. For width 400, Cancel x is 310 and Ok x is 220.
        btnOk.setBounds(btnCancel.getX() - 70 - 20, getHeight() - 70, 70, 30);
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

        // Add all components to the view.
        this.getContentPane().add(txtBanner);
        // Plugin components are laid out from 10 pixels below the banner, starting at INDENT from
        // the left. The content pane has no layout manager, so each component's own bounds are
        // used.
        int startY = txtBanner.getY() + txtBanner.getHeight() + 10;
        List viewComponents = functionConfigurationView.getViewComponents(INDENT, startY);

        for (int i = 0; i < viewComponents.size(); i++) {
            Component component = (Component) viewComponents.get(i);
            this.getContentPane().add(component);
        }

        this.getContentPane().add(btnOk);
        this.getContentPane().add(btnCancel);
    }

    /**
     * Retrieve banner to display.
     * @return banner as text to display.
     */
    private String retrieveBanner() {
        String functionType = functionView.getFunctionType();
        String functionBanner = FunctionPluginsService.getFunctionBannerUTF8ByType(functionType);
        return functionBanner;
    }

    /**
     * Interaction with the user.
     * Marks frame as not approved and closes it.
     */
    private void doCancel() {
        isApproved = false;
        dispose();
    }

    /**
     * Interaction with the user.
     * Performs approval; if it is possible, updates model
     * and closes frame.
     */
    private void doApprove() {
        // On failed validation the frame stays open so the user can correct the values.
        boolean isModelUpdated = updateModel();
        if (isModelUpdated) {
            isApproved = true;
            dispose();
        }
    }

    /**
     * Update model with new data from current configuration form.
     * Model is not directly updated but values are copied to the
     * original function view.
     *
     * @return true if model was updated, false otherwise.
     */
    private boolean updateModel() {
        // Validation.
        List validationErrors = functionConfigurationView.validateFunctionConfiguration();
        // An empty error list means the configuration is valid. Each error is shown on its own
        // line.
        boolean isValidationOk = validationErrors.isEmpty();
        if (!isValidationOk) {
            // There were some errors. Show them to user.
            StringBuffer validationErrorsBuffer = new StringBuffer();
            for (int i = 0; i < validationErrors.size(); i++) {
                String error = (String) validationErrors.get(i);
                validationErrorsBuffer.append(error).append('\n');
            }

            JOptionPane.showMessageDialog(this,
                                          validationErrorsBuffer.toString(),
                                          "Function Configuration validation failed!",
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Selected values are written into the configuration only after validation passes, and are
        // then handed to the caller's view.
        functionConfigurationView.updateFunctionConfigurationWithSelectedValues();

        FunctionConfiguration functionConfiguration
            = functionConfigurationView.getFunctionConfiguration();
        functionView.setFunctionConfiguration(functionConfiguration);
        return true;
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
     * Default indentation for components on the form.
     */
    private static final int INDENT = 10;

}
