/*
 * Holds the Swing widgets for one function row (an icon label, an HTML summary label, a Configure
 * button and a delete button) together with the function's type, its configuration and a pre/post
 * marker. The type selects the icon through FunctionPluginsService. The configuration fills the
 * summary label by rendering itself to HTML against the input field descriptors given at
 * construction. Callers place the widgets taken from getAllViewComponents and attach their own
 * button listeners; this class adds none.
 */
package com.garvitor.workflow.wfbuilder.view;

import com.garvitor.workflow.plugins.functions.FunctionPluginsService;
import com.garvitor.workflow.wfbuilder.BuilderApplet;
import com.garvitor.workflow.wfbuilder.Utils.Id_LabelStructure;
import com.garvitor.workflow.wfbuilder.Utils.SystemUtils;
import com.garvitor.workflow.wfbuilder.model.FunctionConfiguration;
import com.garvitor.workflow.wfbuilder.model.container.ImageAccessor;
import com.garvitor.workflow.wfbuilder.model.entity.property.functions.FunctionLocalDescriptor;

import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;

public class FunctionView {
    /**
     * Fixed column widths; the constructor applies them with zero height, leaving position and
     * height to whoever lays out the row.
     */
    public final static int WIDTH_ICON = 20;
    public final static int WIDTH_CONFIGURATION = 435;
    public final static int WIDTH_CONFIGURE = 80;
    public final static int WIDTH_DELETE = 20;

    private JLabel lblIcon = new JLabel();
    private JButton btnConfigure = new JButton("Configure");
    private JLabel lblConfiguration = new JLabel();
    private JButton btnDelete = new JButton();

    private Collection inputFieldsDescriptors;
    private String functionType = null;
    private FunctionConfiguration functionConfiguration = null;

    /**
     * A plain marker string that defaults to "post"; nothing here checks it against other values.
     */
    private String pre_post = "post";

    public FunctionView(final Collection _inputFieldsDescriptors) {
        this.inputFieldsDescriptors = _inputFieldsDescriptors;
        // The delete icon is set only when an image accessor is available; otherwise the delete
        // button has neither icon nor text.
        ImageAccessor imageAccessor = SystemUtils.getImageAccessor();
        if (imageAccessor != null) {
            javax.swing.Icon icon_Delete = imageAccessor.getIcon(BuilderApplet.
                IMAGE_PATH_TOOLBAR, "delete.gif");
            btnDelete.setIcon(icon_Delete);
        }

        btnConfigure.setEnabled(true);
        btnConfigure.setMargin(new Insets(0, 0, 0, 0));
        lblIcon.setBounds(0, 0, WIDTH_ICON, 0);
                          lblConfiguration.setBounds(0, 0, WIDTH_CONFIGURATION,
                                                     0);
                          btnConfigure.setBounds(0, 0, WIDTH_CONFIGURE, 0);
                          btnDelete.setBounds(0, 0, WIDTH_DELETE, 0);
    }

    /**
     * Restores a saved function by setting the type first and then the configuration, so the icon
     * and the HTML summary both reflect the descriptor at once. The descriptor must not be null.
     */
    public FunctionView(final Collection _inputFieldsDescriptors,
                        FunctionLocalDescriptor _functionLocalDescriptor) {
        this(_inputFieldsDescriptors);
        setFunctionType(_functionLocalDescriptor.getType());
        setFunctionConfiguration(_functionLocalDescriptor.
                                 getFunctionConfiguration());
        setFunctionIcon();
    }

    private void setFunctionIcon() {
        if (functionType != null) {
            Icon functionIcon = FunctionPluginsService.
                                getFunctionIconByType(functionType);
            lblIcon.setIcon(functionIcon);
        }
    }

    /**
     * Setting a type refreshes the icon; a null type leaves the current icon in place rather than
     * clearing it.
     */
    public void setFunctionType(String _functionType) {
        functionType = _functionType;
        setFunctionIcon();
    }

    public String getFunctionType() {
        return functionType;
    }

    /**
     * Builds a new list on each call, in the fixed order icon, summary, Configure, delete.
     */
    public List getAllViewComponents() {
        List allComponents = new ArrayList();
        allComponents.add(lblIcon);
        allComponents.add(lblConfiguration);
        allComponents.add(btnConfigure);
        allComponents.add(btnDelete);
        return allComponents;
    }

    public JButton getBtnDelete() {
        return btnDelete;
    }

    public JButton getBtnConfigure() {
        return btnConfigure;
    }

    public FunctionConfiguration getFunctionConfiguration() {
        return functionConfiguration;
    }

    /**
     * A null configuration clears the field, so isFunctionConfigured becomes false, but the old
     * label text and tooltip stay; resetConfiguration also blanks the text.
     */
    public void setFunctionConfiguration(final FunctionConfiguration
                                         _functionConfiguration) {
        functionConfiguration = _functionConfiguration;
        if (functionConfiguration != null) {
            String textHtml = functionConfiguration.toHtml(
                    inputFieldsDescriptors);
            lblConfiguration.setText(textHtml);
            lblConfiguration.setToolTipText(textHtml);
        }
    }

    public String getPre_post() {
        return pre_post;
    }

    public void setPre_post(String pre_post) {
        this.pre_post = pre_post;
    }

    /**
     * Clears the configuration, summary text and icon but keeps functionType and the tooltip, so
     * getFunctionType still returns the previous type.
     */
    public void resetConfiguration() {
        functionConfiguration = null;
        lblConfiguration.setText("");
        lblIcon.setIcon(null);
    }

    public boolean isFunctionConfigured() {
        boolean isFunctionConfigured = (functionConfiguration != null);
        return isFunctionConfigured;
    }

    /**
     * Looks up the title for the current type; the pair is built with the title first and the type
     * second.
     */
    public Id_LabelStructure getFunctionTitleAndType() {
        String functionTitle =
                FunctionPluginsService.getFunctionTitleByType(functionType);

        return new Id_LabelStructure(functionTitle, functionType);
    }
}
