/*
 * Builds a template load or save chooser whose widgets are placed into the supplied
 * TemplateChooser component. Dialog type 0 gives the Load texts and a read-only name field, and
 * type 1 gives the Save texts and an editable one. The constructor sets the texts, then lays out a
 * group combo box on top, a template list in the middle, and a name field with Load/Save and
 * Cancel buttons below. Choosing a group sets the chooser's current group and refills the shared
 * list model. Approval passes an Id_LabelStructure to the chooser before approveSelection, and
 * cancelling clears it before cancel.
 */
package com.garvitor.workflow.wfbuilder.Controls.OpenSave.templatechooser;

import com.garvitor.workflow.wfbuilder.Controls.utils.ButtonAreaLayout;
import com.garvitor.workflow.wfbuilder.Utils.Id_LabelStructure;
import com.garvitor.workflow.wfbuilder.model.container.ImageAccessor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.metal.MetalIconFactory;
import javax.swing.text.Position;

/**
 * Acts as both the mouse listener of the template list and the action listener of the group combo
 * box, so the two interface method sets below are the click and group-change handlers.
 */
@SuppressWarnings("all")
class TemplateChooseDialog extends JDialog
        implements MouseListener, ActionListener {
    // Dimensions, borders and spacing.
    private static int LIST_PREF_WIDTH = 405;
    /**
     * Together with the width this sizes the list panel at 405 by 250 pixels through
     * LIST_PREF_SIZE.
     */
    private static int LIST_PREF_HEIGHT = 250;
    private static Dimension LIST_PREF_SIZE =
            new Dimension(LIST_PREF_WIDTH, LIST_PREF_HEIGHT);
        /**
         * A 1 by 5 pixel gap placed under the template name row inside the vertical bottom panel.
         */
        private static final Dimension vstrut5 = new Dimension(1, 5);
    // Labels and mnemonics.
    private JLabel lookInLabel;
    /**
     * Stays null until installLabels runs, which must happen before installComponents builds the
     * label from it.
     */
    private String lookInLabelText = null;
    private static final int lookInLabelMnemonic = 1;

    private JComboBox directoryComboBox;
    /**
     * Filled by createDirectoryComboBoxModel with every template group, and read back in
     * actionPerformed to learn the chosen group.
     */
    private ComboBoxModel directoryComboBoxModel = null;

    private JPanel listViewPanel;
    private JList templateList;
    /**
     * Created once and then cleared and refilled in place on every group change, so the list keeps
     * showing the same model instance.
     */
    private ListModel templateListModel = null;
    /**
     * Taken from the list after createListPanel has created it, and used only to clear the
     * selection on cancel.
     */
    private ListSelectionModel listSelectionModel;

    private JPanel bottomPanel;
    private String templateNameLabelText = null;
    private static final int templateNameLabelMnemonic = 2;

    private JTextField templateNameTextField;

    private JPanel buttonPanel;

    private JButton approveButton;
    private String approveButtonText = null;
    private JButton cancelButton;
    private static final String cancelButtonText = "Cancel";
    private TemplateChooser chooserComponent;
    /**
     * Read once from the chooser in the constructor; 0 selects load behaviour and 1 selects save
     * behaviour, and any other value makes installLabels throw.
     */
    private int dialogType;

    public TemplateChooseDialog(
            Frame parentFrame,
            boolean modal,
            TemplateChooser chooserComponent)
            throws HeadlessException {
        // Widgets are added to the chooser component through addComponent, not to this dialog's
        // own content pane.
        super(parentFrame, modal);
        this.chooserComponent = chooserComponent;
        dialogType = chooserComponent.getDialogType();
        // Must come before installComponents, because the labels, the combo description and the
        // buttons read the texts set here.
        installLabels();
        installComponents();
    }

    /**
     * Every top-level panel goes into the chooser, which installComponents gives a BorderLayout,
     * so the constraints are BorderLayout positions.
     */
    private void addComponent(Component component, String constraints) {
        chooserComponent.add(component, constraints);
    }

    /**
     * Picks the look-in text, name label text, approve button text and window title for the
     * current dialog type, and throws IllegalArgumentException for a type other than 0 or 1.
     */
    public void installLabels() {
        String dialogTitle;
        switch (dialogType) {
            case 0:
                lookInLabelText = "Look in:"; //$NON-NLS-1$
                templateNameLabelText = "Selected Template:"; //$NON-NLS-1$
                approveButtonText = "Load"; //$NON-NLS-1$
                dialogTitle = "Load Template"; //$NON-NLS-1$
                break;

            case 1:
                lookInLabelText = "Save to:"; //$NON-NLS-1$
                templateNameLabelText = "New Template Name:"; //$NON-NLS-1$
                approveButtonText = "Save"; //$NON-NLS-1$
                dialogTitle = "Save Template As"; //$NON-NLS-1$
                break;
            default:
                throw new IllegalArgumentException("Wrong dialog type: "
                        + dialogType);
        }
        setTitle(dialogTitle);
    }

    /**
     * Lays out three regions in the chooser: the group combo at NORTH, the template list at CENTER
     * and the name field plus buttons at SOUTH.
     */
    public void installComponents() {
        // The 12/12/11/11 empty border and the 11-pixel vertical gap of the layout space the three
        // regions apart.
        chooserComponent.setBorder(new EmptyBorder(12, 12, 11, 11));
        chooserComponent.setLayout(new BorderLayout(0, 11));

        // ======== topPanel ========
        {
            // --- Toolbar buttons

            JPanel topPanel = new JPanel(new BorderLayout(11, 0));
            // Stays empty here; it only reserves the line-end slot of the top panel.
            JPanel topButtonPanel = new JPanel();
            topButtonPanel.setLayout(new BoxLayout(topButtonPanel, BoxLayout.LINE_AXIS));
            topPanel.add(topButtonPanel, BorderLayout.LINE_END);
            addComponent(topPanel, BorderLayout.NORTH);

            // --- Directory combo box and label
            lookInLabel = new JLabel(lookInLabelText);
            lookInLabel.setDisplayedMnemonic(lookInLabelMnemonic);
            topPanel.add(lookInLabel, BorderLayout.LINE_START);

            directoryComboBox = new JComboBox();
            directoryComboBox.getAccessibleContext().setAccessibleDescription(lookInLabelText);
            directoryComboBox.putClientProperty(
                    "JComboBox.lightweightKeyboardNavigation", "Lightweight");
            lookInLabel.setLabelFor(directoryComboBox);
            // The model is filled and its selection set before the action listener is added, so
            // choosing the current group here does not run actionPerformed.
            directoryComboBoxModel = createDirectoryComboBoxModel();
            directoryComboBox.setModel(directoryComboBoxModel);
            directoryComboBox.addActionListener(this);
            directoryComboBox.setRenderer(createDirectoryComboBoxRenderer());
            directoryComboBox.setAlignmentX(LEFT_ALIGNMENT);
            directoryComboBox.setAlignmentY(TOP_ALIGNMENT);
            directoryComboBox.setMaximumRowCount(8);
            topPanel.add(directoryComboBox, BorderLayout.CENTER);
        }
        final AlignedLabel templateNameLabel;
        // ======== listViewPanel ========
        {
            // --- listViewPanel
            JPanel centerPanel = new JPanel(new BorderLayout());
            // Creates templateList as a side effect, which the next line relies on.
            listViewPanel = createListPanel();
            listSelectionModel = templateList.getSelectionModel();
            listViewPanel.setPreferredSize(LIST_PREF_SIZE);
            centerPanel.add(listViewPanel, BorderLayout.CENTER);
            addComponent(centerPanel, BorderLayout.CENTER);

            // ======== bottomPanel ========
            {
                // Lazily creates the panel and stores it in the same field it is assigned to.
                bottomPanel = getBottomPanel();
                bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.Y_AXIS));
                addComponent(bottomPanel, BorderLayout.SOUTH);

                // ======== templateNamePanel ========
                {
                    // --- TemplateNamePanel
                    JPanel templateNamePanel = new JPanel();
                    templateNamePanel.setLayout(new BoxLayout(templateNamePanel, BoxLayout.LINE_AXIS));
                    bottomPanel.add(templateNamePanel);
                    bottomPanel.add(Box.createRigidArea(vstrut5));

                    // --- templateNameLabel
                    templateNameLabel = new AlignedLabel(this, templateNameLabelText);
                    templateNameLabel.setDisplayedMnemonic(templateNameLabelMnemonic);
                    templateNamePanel.add(templateNameLabel);

                    // --- templateNameTextField
                    templateNameTextField = new JTextField(35) {
                        public Dimension getMaximumSize() {
                            return new Dimension(Short.MAX_VALUE, super.getPreferredSize().height);
                        }
                    };
                    // In load mode the name is only filled from list clicks, so the field is
                    // read-only; the dialog type is checked again here and an unknown type throws.
                    switch (dialogType) {
                        case 0:
                            templateNameTextField.setEditable(false);
                            break;
                        case 1:
                            break;
                        default:
                            throw new IllegalArgumentException("Wrong dialog type: "
                                    + dialogType);
                    }
                    // --- Approve on the return key and cancel on the escape
                    // --- key in the template name.
                    templateNameTextField.addKeyListener(
                            new KeyAdapter() {
                                // Enter runs the same approval as the approve button and Escape
                                // runs the same cancel as the cancel button; other keys are
                                // ignored.
                                public void keyPressed(KeyEvent e) {
                                    int keyCode = e.getKeyCode();
                                    switch (keyCode) {
                                        case KeyEvent.VK_ENTER:
                                            doApproveSelection();
                                            break;
                                        case KeyEvent.VK_ESCAPE:
                                            doCancel();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                    templateNamePanel.add(templateNameTextField);
                    templateNameLabel.setLabelFor(templateNameTextField);
                }
                // ======== buttonPanel ========
                {
                    // --- Approve and Cancel buttons
                    getButtonPanel().setLayout(new ButtonAreaLayout());
                    getBottomPanel().add(getButtonPanel());

                    // --- approveButton
                    approveButton = new JButton(approveButtonText);
                    approveButton.addActionListener(
                            new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    doApproveSelection();
                                }
                            });
                    getButtonPanel().add(approveButton);

                    // --- cancelButton
                    cancelButton = new JButton(cancelButtonText);
                    cancelButton.addActionListener(
                            new ActionListener() {
                                public void actionPerformed(ActionEvent event) {
                                    doCancel();
                                }
                            });
                    getButtonPanel().add(cancelButton);
                }
            }
        }
        // Gives the name label its shared group, which AlignedLabel needs to compute its width;
        // with one label the group width is that label's own width.
        groupLabels(new AlignedLabel[]{templateNameLabel});
    }

    /**
     * Resolves the template to hand to the chooser. In load mode this is the list selection, and
     * the name field is not used. In save mode it is built from the typed name. When nothing is
     * resolved, the chooser is not told and the dialog stays open.
     */
    final void doApproveSelection() {
        Id_LabelStructure selectedTemplate = null;
        switch (dialogType) {
            case 0:
                selectedTemplate = (Id_LabelStructure) templateList.getSelectedValue();
                // Load with no list item selected only shows a message, leaving selectedTemplate
                // null.
                if (selectedTemplate == null)
                    JOptionPane.showMessageDialog(chooserComponent, "Please select an existing template!"); //$NON-NLS-1$

                break;

            case 1: {
                String newTemplateName = templateNameTextField.getText();
                // A name that is empty after trimming, such as three spaces, clears the field and
                // shows a message instead of saving.
                if (newTemplateName == null || newTemplateName.trim().length() <= 0) {
                    templateNameTextField.setText(null);
                    JOptionPane.showMessageDialog(
                            chooserComponent,
                            "Please select an existing template to overwrite" //$NON-NLS-1$
                                    + "\nor enter a new emplate name."); //$NON-NLS-1$
                    break;
                }
                // For example "  Report " becomes "Report", and the field is updated to show the
                // trimmed name.
                newTemplateName = newTemplateName.trim();
                templateNameTextField.setText(newTemplateName);

                // Matching is exact and case sensitive against the names in the currently shown
                // group, so "report" does not match an existing "Report".
                String strTemplateIdWIthSameName = getTemplateIdExistInCurrentGroup(newTemplateName);

                boolean isTemplateWithSameNameExist = (strTemplateIdWIthSameName != null);
                if (isTemplateWithSameNameExist) {
                    int confirmationResult =
                            JOptionPane.showConfirmDialog(
                                    chooserComponent, "Template with this name already exists!" + "\nOverwrite it?"); //$NON-NLS-1$ //$NON-NLS-2$
                    // Only a Yes answer builds a structure with the existing template's id; No or
                    // closing the confirm box leaves selectedTemplate null and nothing is
                    // approved.
                    if (confirmationResult == JOptionPane.YES_OPTION)
                        selectedTemplate =
                                new Id_LabelStructure(newTemplateName, strTemplateIdWIthSameName);
                } else {
                    // A name not found in the group gets a null id.
                    selectedTemplate = new Id_LabelStructure(newTemplateName, null);
                }
            }
            break;
            default:
                throw new IllegalArgumentException(
                        "Wrong dialog type: " + dialogType); //$NON-NLS-1$
        }
        // The selected template is set on the chooser before approveSelection is called, so the
        // chooser can read it during approval.
        if (selectedTemplate != null) {
            chooserComponent.setSelectedTemplate(selectedTemplate);
            chooserComponent.approveSelection();
        }
    }

    /**
     * Clears the list selection, the chooser's selected template and the name field before telling
     * the chooser to cancel.
     */
    final void doCancel() {
        clearSelection();
        chooserComponent.cancel();
    }

    private void clearSelection() {
        if (listSelectionModel != null) {
            listSelectionModel.clearSelection();
        }
        chooserComponent.setSelectedTemplate(null);
        templateNameTextField.setText(null);
    }

    /**
     * Scans the current list model from the top and returns the id of the first entry whose
     * displayed name equals the given name, or null when none does. Entries left out by
     * getTemplateListModel are never found. A null name throws IllegalArgumentException.
     */
    private String getTemplateIdExistInCurrentGroup(String templateName) {
        if (templateName == null)
            throw new IllegalArgumentException(
                    "Specified Template Name is null."); //$NON-NLS-1$

        ListModel listModel = templateList.getModel();
        int numOfTemplatesInCurrentGroup = listModel.getSize();
        for (int i = 0; i < numOfTemplatesInCurrentGroup; i++) {
            Id_LabelStructure templateIdAndName =
                    (Id_LabelStructure) listModel.getElementAt(i);
            if (templateIdAndName.toString().equals(templateName)) {
                String strTemplateId = templateIdAndName.getId();
                return strTemplateId;
            }
        }
        return null;
    }

    private ListCellRenderer createDirectoryComboBoxRenderer() {
        return new DirectoryComboBoxRenderer(this);
    }

    /**
     * Renders each template group in the combo box with its name and a folder icon. The icon comes
     * from the chooser's ImageAccessor when one is set, or else from the Metal look and feel.
     */
    static class DirectoryComboBoxRenderer extends DefaultListCellRenderer {
        private final TemplateChooseDialog dialog;

        DirectoryComboBoxRenderer(TemplateChooseDialog dialog) {
            super();
            this.dialog = dialog;
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

            // The superclass call applies the selection colours and border before the text and
            // icon are replaced.
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // A null value, such as when the combo has no selected item, is shown as blank text
            // with no icon set.
            if (value == null) {
                setText(""); //$NON-NLS-1$
                return this;
            }
            Id_LabelStructure templateGroup = (Id_LabelStructure) value;

            setText(templateGroup.toString());

            Icon icon;
            ImageAccessor imageAccessor = dialog.chooserComponent.getImageAccessor();
            if (imageAccessor == null) {
                icon = MetalIconFactory.getTreeFolderIcon();
            } else {
                icon = imageAccessor.getIcon("", "folder.gif"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            setIcon(icon);
            return this;
        }
    }

    private MouseListener createDoubleClickMouseListener(JList templateList) {
        return new DoubleClickMouseListener(this, templateList);
    }

    /**
     * Approves the selection on a left-button double click on the template list.
     */
    private static class DoubleClickMouseListener extends MouseAdapter {
        JList templateList;
        private final TemplateChooseDialog dialog;

        public DoubleClickMouseListener(TemplateChooseDialog dialog, JList templateList) {
            super();
            this.dialog = dialog;
            this.templateList = templateList;
        }

        public void mouseClicked(MouseEvent e) {
            // A click count of exactly 2 is required, so a triple click does not approve a second
            // time.
            if (SwingUtilities.isLeftMouseButton(e)
                    && e.getClickCount() == 2) {
                dialog.doApproveSelection();
            }
        }
    }

    /**
     * Lazily creates the panel on first call, so every later call returns the same instance.
     */
    protected JPanel getButtonPanel() {
        if (buttonPanel == null) {
            buttonPanel = new JPanel();
        }
        return buttonPanel;
    }

    protected JPanel getBottomPanel() {
        if (bottomPanel == null) {
            bottomPanel = new JPanel();
        }
        return bottomPanel;
    }

    /**
     * Builds the scrolling template list with single selection, a vertical layout and two mouse
     * listeners, one for single clicks and one for double clicks.
     */
    private JPanel createListPanel() {
        JPanel p = new JPanel(new BorderLayout());
        templateList =
                new JList() {
                    // Type-ahead matching on the template name.
                    public int getNextMatch(String prefix, int startIndex, Position.Bias bias) {
                        ListModel model = getModel();
                        int max = model.getSize();
                        // Throws for a null prefix, a negative start or a start past the end,
                        // which includes any start on an empty list.
                        if (prefix == null || startIndex < 0 || startIndex >= max) {
                            throw new IllegalArgumentException();
                        }
                        boolean backwards = (bias == Position.Bias.Backward);
                        for (int i = startIndex; backwards ? (i >= 0) : (i < max); i += (backwards ? -1 : 1)) {
                            String templateName = ((Id_LabelStructure) model.getElementAt(i)).toString();
                            if (templateName.regionMatches(true, 0, prefix, 0, prefix.length())) {
                                return i;
                            }
                        }
                        return -1;
                    }
                };

        // ---- templateList setting
        templateList.setCellRenderer(new TemplateRenderer(this));
        templateList.setLayoutOrientation(JList.VERTICAL);
        // A visible row count of -1 lets the list fill the space given by the scroll pane.
        templateList.setVisibleRowCount(-1);
        templateList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        templateList.setModel(getTemplateListModel());
        templateList.addMouseListener(this);

        templateList.addMouseListener(createDoubleClickMouseListener(templateList));

        // --- Scrollpane
        JScrollPane scrollpane = new JScrollPane(templateList);
        p.add(scrollpane, BorderLayout.CENTER);
        return p;
    }

    /**
     * Reuses the single DefaultListModel and refills it from the template list at the chooser's
     * current group index, so getTemplates holds one list per group in group order. Each entry
     * whose id is the string "-1" is left out, so list indexes may differ from positions in the
     * group list.
     */
    private ListModel getTemplateListModel() {
        if (templateListModel == null) {
            templateListModel = new DefaultListModel();
        }
        ((DefaultListModel) templateListModel).removeAllElements();

        int currentGroupIndex = chooserComponent.getCurrentGroupIndex();
        List templates = chooserComponent.getTemplates();
        List currentGroupTemplates = (List) templates.get(currentGroupIndex);

        for (int i = 0; i < currentGroupTemplates.size(); i++) {
            Id_LabelStructure templateIdAndName =
                    (Id_LabelStructure) currentGroupTemplates.get(i);
            if (!templateIdAndName.getId().equals("-1")) {
                ((DefaultListModel) templateListModel).addElement(templateIdAndName);
            }
        }
        return templateListModel;
    }

    /**
     * Fills the combo model with every template group in order and selects the one at the
     * chooser's current group index. If that index is out of range, nothing is selected.
     */
    private ComboBoxModel createDirectoryComboBoxModel() {
        if (directoryComboBoxModel == null) {
            directoryComboBoxModel = new DefaultComboBoxModel();
        }
        ((DefaultComboBoxModel) directoryComboBoxModel).removeAllElements();

        int currentGroupIndex = chooserComponent.getCurrentGroupIndex();
        List templateGroups = chooserComponent.getTemplateGroups();
        for (int i = 0; i < templateGroups.size(); i++) {
            Object templateGroup = templateGroups.get(i);
            ((DefaultComboBoxModel) directoryComboBoxModel).addElement(templateGroup);
            if (currentGroupIndex == i) {
                directoryComboBoxModel.setSelectedItem(templateGroup);
            }
        }
        return directoryComboBoxModel;
    }

    /* ---- Implementation of the MouseListener interface ---- */
    public void mouseClicked(MouseEvent event) {
        // JList returns -1 for this only when the list is empty; otherwise it gives the nearest
        // cell, so a click below the last row picks the last template.
        int templateListIndex = templateList.locationToIndex(event.getPoint());
        if (templateListIndex < 0) {
            return;
        }

        // The index is looked up in templateListModel, which is the same instance the list shows.
        Id_LabelStructure selectedTemplateIdAndName =
                (Id_LabelStructure) templateListModel.getElementAt(templateListIndex);

        String selectedTemplateName = selectedTemplateIdAndName.toString();

        // Copies the clicked template's name into the name field, so in save mode approving it
        // overwrites that template after confirmation.
        templateNameTextField.setText(selectedTemplateName);

        templateList.setSelectedIndex(templateListIndex);
    }

    public void mousePressed(MouseEvent event) {
    }

    public void mouseReleased(MouseEvent event) {
    }

    public void mouseEntered(MouseEvent event) {
    }

    public void mouseExited(MouseEvent event) {
    }

    /* ---- Implementation of the ActionListener interface ----- */
    public void actionPerformed(ActionEvent event) {
        Id_LabelStructure selectedTemplateGroupIdAndName =
                (Id_LabelStructure) directoryComboBoxModel.getSelectedItem();

        // Must come before getTemplateListModel, which reads the chooser's current group index to
        // pick the templates to show.
        chooserComponent.setCurrentGroup(selectedTemplateGroupIdAndName);

        ListModel updatedTemplateListModel = getTemplateListModel();
        // The model instance is the one already installed, refilled in place, and setting it again
        // makes the list update for the new contents.
        templateList.setModel(updatedTemplateListModel);

        // Clears the name field so a name from the previous group is not approved against the new
        // one.
        templateNameTextField.setText(""); //$NON-NLS-1$
    }

    /* ---- Inner classes ---- */
    protected static class TemplateRenderer extends DefaultListCellRenderer {

        private final TemplateChooseDialog dialog;

        protected TemplateRenderer(TemplateChooseDialog dialog) {
            super();
            this.dialog = dialog;
        }

        public Component getListCellRendererComponent(
                JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus) {
            super.getListCellRendererComponent(
                    list, value, index, isSelected, cellHasFocus);

            // Every list value is an Id_LabelStructure, because getTemplateListModel adds only
            // those.
            Id_LabelStructure templateIdAndName = (Id_LabelStructure) value;
            String templateName = templateIdAndName.toString();
            setText(templateName);
            Icon icon = null;
            ImageAccessor imageAccessor = dialog.chooserComponent.getImageAccessor();
            if (imageAccessor == null) {
                icon = MetalIconFactory.getTreeLeafIcon();
            } else {
                icon = imageAccessor.getIcon("", "workflow_template.gif"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            setIcon(icon);
            return this;
        }
    }

    /*
     * A convenience component for placing labels next to components. Note:
     * because of the way BoxLayout lines up components we have to make some
     * calculations to keep the labels the same size.
     */
    private static class AlignedLabel extends JLabel {
        /**
         * The labels sharing one width, set by groupLabels; while it is null the width stays 0 and
         * the preferred width is just the 11-pixel gap.
         */
        private AlignedLabel[] group;
        /**
         * Cached shared width; 0 means not yet computed, so it is recomputed on each call while it
         * remains 0.
         */
        private int maxWidth;
        private final TemplateChooseDialog dialog;

        AlignedLabel(TemplateChooseDialog dialog, String text) {
            super(text);
            this.dialog = dialog;
            maxWidth = 0;
            setAlignmentX(LEFT_ALIGNMENT);
        }

        public Dimension getPreferredSize() {
            Dimension d = super.getPreferredSize();
            // Adds an 11-pixel gap to the group's widest text width, so with labels of 80 and 120
            // pixels both report a preferred width of 131.
            return new Dimension(getMaxWidth() + 11, d.height);
        }

        /**
         * On first use, finds the largest plain preferred width in the group and stores it in
         * every member, so the other labels reuse it without recomputing.
         */
        private int getMaxWidth() {
            if (maxWidth == 0 && group != null) {
                int max = 0;
                for (int i = 0; i < group.length; i++) {
                    max = Math.max(group[i].getSuperPreferredWidth(), max);
                }

                for (int i = 0; i < group.length; i++) {
                    group[i].maxWidth = max;
                }
            }
            return maxWidth;
        }

        /**
         * Reads JLabel's own width, bypassing the widened override, so the group maximum is not
         * inflated by the added gap.
         */
        private int getSuperPreferredWidth() {
            return super.getPreferredSize().width;
        }
    }

    /**
     * Gives each label a reference to the same array; call it after all labels in the group are
     * created so the computed width covers them all.
     */
    private static void groupLabels(AlignedLabel[] group) {
        for (int i = 0; i < group.length; i++) {
            group[i].group = group;
        }
    }
}
