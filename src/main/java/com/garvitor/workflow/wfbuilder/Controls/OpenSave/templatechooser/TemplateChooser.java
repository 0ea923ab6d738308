/*
 * A Swing component that holds a list of template groups and a list of templates, either passed in
 * or fetched from a workflow server connector, and lets the user pick a template in a modal
 * dialog. A caller invokes showOpenDialog or showSaveDialog, which record the dialog type and
 * build a TemplateChooseDialog around this component. That call blocks until approveSelection or
 * cancel hides the dialog, then returns 0 for approved or 1 for cancelled. Protected accessors
 * expose the lists, the current group index and the selection, and getSelectedTemplate reports the
 * choice afterwards.
 */
package com.garvitor.workflow.wfbuilder.Controls.OpenSave.templatechooser;

import com.garvitor.workflow.wfbuilder.Utils.Id_LabelStructure;
import com.garvitor.workflow.wfbuilder.Utils.SystemUtils;
import com.garvitor.workflow.wfbuilder.communication.IWorkflowServerConnector;
import com.garvitor.workflow.wfbuilder.model.container.ImageAccessor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * This component is able to choose template from Templates structure.
 */
public class TemplateChooser extends JComponent{
    private List templateGroups;
    private List templates;

    private int currentGroupIndex = 0;
    private Id_LabelStructure selectedTemplate = null;

    private JDialog dialog = null;
    // 0 = approved, 1 = cancelled
    int action = 1;

    static Class frameClass;
    private ImageAccessor imageAccessor = null;
    private int dialogType;

    public TemplateChooser(List templateGroups, List templates) {
        this.templateGroups = templateGroups;
        this.templates = templates;
    }

    public TemplateChooser(String currentGroupId, List templateGroups, List templates) {
        this(templateGroups, templates);
        setCurrentGroupIndexByGroupId(currentGroupId);
    }

    public TemplateChooser(IWorkflowServerConnector serverConnector) throws IOException {
        // The connector's result must hold the group list at index 0 and the template list at
        // index 1; a null result is turned into an IOException.
        Vector vcGroupsAndTemplates = serverConnector.getAllTemplatesGroupsAndItsTemplates();
        if (vcGroupsAndTemplates == null)
            throw new IOException("Could not load template structure");

        this.templateGroups = (Vector)vcGroupsAndTemplates.get(0);
        this.templates = (Vector)vcGroupsAndTemplates.get(1);
    }

    public TemplateChooser(String currentGroupId, IWorkflowServerConnector serverConnector) throws IOException {
        this(serverConnector);
        setCurrentGroupIndexByGroupId(currentGroupId);
    }

    /**
     * Picks the first group whose id matches; a null id or no match leaves the index unchanged, so
     * it stays at its default of 0.
     */
    private void setCurrentGroupIndexByGroupId(String currentGroupId) {
        if (currentGroupId == null)
            return;

        for (int i=0; i < this.templateGroups.size(); i++) {
            Id_LabelStructure group = (Id_LabelStructure)this.templateGroups.get(i);
            if (group.getId().equals(currentGroupId)) {
                this.currentGroupIndex = i;
                break;
            }
        }
    }

    /**
     * An accessor set through setImageAccessor wins; otherwise the shared one from SystemUtils is
     * used on each call.
     */
    protected ImageAccessor getImageAccessor() {
        if (this.imageAccessor != null)
            return this.imageAccessor;

        return SystemUtils.getImageAccessor();
    }

    public void setImageAccessor(ImageAccessor imageAccessor) {
        this.imageAccessor = imageAccessor;
    }

    protected List getTemplateGroups() {
        return this.templateGroups;
    }

    protected List getTemplates() {
        return this.templates;
    }

    protected int getCurrentGroupIndex() {
        return this.currentGroupIndex;
    }

    /**
     * If no group has this id, the previous index is returned unchanged.
     */
    protected int setCurrentGroup(Id_LabelStructure group) {
        this.setCurrentGroupIndexByGroupId(group.getId());
        return this.getCurrentGroupIndex();
    }

    /**
     * With an empty group list this throws IndexOutOfBoundsException, since the index is at least
     * 0.
     */
    public Id_LabelStructure getSelectedTemplateGroup() {
        return (Id_LabelStructure)this.templateGroups.get(this.currentGroupIndex);
    }

    public Id_LabelStructure getSelectedTemplate() {
        return this.selectedTemplate;
    }

    protected void setSelectedTemplate(Id_LabelStructure selectedTemplate) {
        this.selectedTemplate = selectedTemplate;
    }

    private void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }

    protected int getDialogType() {
        return this.dialogType;
    }

    private int showDialog(Component parent) {
        // Uses the parent itself when it is a Frame, otherwise its nearest Frame ancestor; the
        // Class object for Frame is looked up once and cached in frameClass.
        Frame frame = (parent instanceof Frame) ? (Frame)parent : (Frame)SwingUtilities.getAncestorOfClass(frameClass == null ? (frameClass = loadClass("java.awt.Frame")) : frameClass, parent);

        dialog = new TemplateChooseDialog(frame, true, this);

        Container contentPane = dialog.getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(this, BorderLayout.CENTER);

        dialog.setUndecorated(true);
        dialog.getRootPane().setWindowDecorationStyle(JRootPane.PLAIN_DIALOG);

        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        // modal: blocks until approveSelection() or cancel() hides the dialog
        dialog.show();

        // Runs after the modal show returns, releasing the window; clearing the field makes later
        // approveSelection or cancel calls only set action.
        dialog.dispose();
        dialog=null;

        return action;
    }

    public int showOpenDialog(Component parent) {
        this.setDialogType(0);
        return showDialog(parent);
    }

    public int showSaveDialog(Component parent) {
        this.setDialogType(1);
        return showDialog(parent);
    }

    protected void approveSelection() {
        // Hiding the modal dialog is what lets show return inside showDialog.
        action = 0;
        if(dialog != null) {
            dialog.setVisible(false);
        }
    }

    protected void cancel() {
        action = 1;
        if(dialog != null) {
            dialog.setVisible(false);
        }
    }

    /**
     * A missing class is rethrown as NoClassDefFoundError, so callers need no checked exception
     * handling.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
