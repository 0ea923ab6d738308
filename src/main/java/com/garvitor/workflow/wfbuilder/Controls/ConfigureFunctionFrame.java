/*
 * An internal frame that hosts the configuration view a function plugin supplies for one workflow
 * function. The constructor gets the view by function type and preloads any existing
 * configuration. It then places a wrapped banner, the plugin's components and OK and Cancel
 * buttons at fixed positions. OK validates: errors appear in a dialog and the frame stays open;
 * otherwise the configuration is written back to the FunctionView and the frame closes with
 * isApproved true. Cancel closes with isApproved false.
 */
package com.garvitor.workflow.wfbuilder.Controls;

import com.garvitor.workflow.plugins.functions.FunctionConfigurationView;
import com.garvitor.workflow.plugins.functions.FunctionPluginsService;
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
import javax.swing.text.View;

public class ConfigureFunctionFrame extends JInternalFrame{

    // Constant Values
	private final static int INDENT = 10;

    // Local Objects
    private boolean isApproved = false;
    /**
     * The function being configured; it receives the new configuration on approval.
     */
    private FunctionView functionView;
    /**
     * Plugin-supplied view that builds the components, validates input and holds the configuration
     * being edited.
     */
    private FunctionConfigurationView functionConfigurationView;

    // Constructor
    public ConfigureFunctionFrame(FunctionView functionView, Collection inputFieldsDescriptors) throws Exception{

        this.functionView = functionView;

        String functionType = this.functionView.getFunctionType();

        functionConfigurationView = FunctionPluginsService.instantiateFunctionConfigurationViewObjectByType(functionType, inputFieldsDescriptors);

        FunctionConfiguration currentFunctionConfiguration = functionView.getFunctionConfiguration();
        // An existing configuration is handed to the view before initSwingObjects asks it for
        // components; with none, the view stays as created.
        if(currentFunctionConfiguration != null){

            functionConfigurationView.setFunctionConfiguration(currentFunctionConfiguration);
        }

        initSwingObjects();

		setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
    }

    private void initSwingObjects(){

        Id_LabelStructure functionTitleAndType = functionView.getFunctionTitleAndType();

        String functionTitle = functionTitleAndType.toString();
        setTitle(new StringBuffer().append(" ").append(functionTitle).append(" ").toString());

        getContentPane().setLayout(null);

        JButton btnOk = new JButton("Ok");
        JButton btnCancel = new JButton("Cancel");

        Dimension initialSize = functionConfigurationView.getInitialSize();

        JTextArea txtBanner = createTextAreaBanner();
        // Starts at height 0 with width less two indents (400 gives 380), so setOptimalHeight can
        // grow it to the wrapped text.
        txtBanner.setBounds(INDENT, INDENT, initialSize.width - INDENT - INDENT, 0);
        setOptimalHeight(txtBanner);
        int bannerHeight = txtBanner.getHeight();

        // The frame is the plugin's initial size plus the banner height.
        Dimension actualSize = new Dimension(initialSize.width, initialSize.height + bannerHeight);
        setSize(actualSize);

        Dimension appletDimension = SystemUtils.getAppletDimension();
        // Centres the frame in the applet: a 1000x800 applet and a 400x300 frame give the location
        // (300, 250).
        setLocation((appletDimension.width - actualSize.width) / 2, (appletDimension.height - actualSize.height) / 2);

        // Cancel sits 20 pixels in from the right edge and 70 up from the bottom, with OK 20
        // pixels to its left; a width of 400 puts Cancel at x = 310 and OK at x = 220.
        btnCancel.setBounds(getWidth() - 70 - 20, getHeight() - 70, 70, 30);
        btnCancel.setMargin(new Insets(0, 0, 0, 0));
        btnOk.setBounds(btnCancel.getX() - 70 - 20, getHeight() - 70, 70, 30);

        btnOk.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    doApprove();
                }
        });
        btnCancel.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e){
                    doCancel();
                }
        });

        getContentPane().add(txtBanner);

        // Plugin components start 10 pixels under the banner, so their layout follows the banner's
        // measured height.
        int startY = txtBanner.getY() + txtBanner.getHeight() + INDENT;
        List viewComponents = functionConfigurationView.getViewComponents(INDENT, startY);
        for(int i = 0; i < viewComponents.size(); i++){

            Component component = (Component)viewComponents.get(i);
            getContentPane().add(component);
        }

        getContentPane().add(btnOk);
        getContentPane().add(btnCancel);
    }

    private JTextArea createTextAreaBanner(){

        String functionBanner = retrieveBanner();

        JTextArea jTextArea = new JTextArea(functionBanner);

        jTextArea.setEditable(false);
        jTextArea.setLineWrap(true);
        jTextArea.setWrapStyleWord(true);

        return jTextArea;
    }

    private String retrieveBanner(){

        String functionType = functionView.getFunctionType();
        String functionBanner = FunctionPluginsService.getFunctionBannerUTF8ByType(functionType);

        return functionBanner;
    }

    // Resizes the text area to the height its wrapped text needs at the current width
    public void setOptimalHeight(JTextArea component){
        View view = component.getUI().getRootView(component);
        Dimension size = component.getSize();
        // The root view gets the current width, so its preferred Y span measures the wrapped
        // lines; the width must already be set, as the setBounds call before it does.
        view.setSize(size.width, size.height);
        Dimension newSize = new Dimension(size.width, (int)view.getPreferredSpan(View.Y_AXIS));
        component.setPreferredSize(newSize);
        component.setSize(newSize);
    }

    private void doCancel(){

        isApproved = false;
        dispose();
    }

    private void doApprove(){

        // The frame closes only when validation passes and the configuration was stored.
        boolean isModelUpdated = updateModel();
        if(isModelUpdated){

            isApproved = true;
            dispose();
        }
    }

    private boolean updateModel(){

        // All validation errors are joined one per line into a single error dialog.
        List validationErrors = functionConfigurationView.validateFunctionConfiguration();

        boolean isValidationOk = validationErrors.isEmpty();
        if( !isValidationOk ){

            StringBuffer validationErrorsBuffer = new StringBuffer();
            for(int i = 0; i < validationErrors.size(); i++){

                String error = (String)validationErrors.get(i);
                validationErrorsBuffer.append(error).append('\n');
            }


            JOptionPane.showMessageDialog(this, validationErrorsBuffer.toString(), "Function Configuration validation failed!", JOptionPane.ERROR_MESSAGE);

            return false;
        }

        // Copies the user's selections into the view's configuration before it is read back and
        // handed to the FunctionView.
        functionConfigurationView.updateFunctionConfigurationWithSelectedValues();

        FunctionConfiguration functionConfiguration = functionConfigurationView.getFunctionConfiguration();

        functionView.setFunctionConfiguration(functionConfiguration);

        return true;
    }

    public boolean isApproved(){

        return isApproved;
    }
}
