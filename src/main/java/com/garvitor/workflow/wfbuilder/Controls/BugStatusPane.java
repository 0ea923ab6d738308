/*
 * A nested pane with one combo box for choosing a graphic bean's bug status. The combo lists an
 * "Undefined" entry followed by one entry per status from BuilderApplet.getAllBugStatuses, and
 * preselects the entry whose id matches the bean's current bug status id. Once construction is
 * finished, each selection change writes the chosen id back to the bean, or null for the undefined
 * entry, and repaints the workspace.
 */
package com.garvitor.workflow.wfbuilder.Controls;

import com.garvitor.workflow.wfbuilder.BuilderApplet;
import com.garvitor.workflow.wfbuilder.Utils.Id_LabelStructure;
import com.garvitor.workflow.wfbuilder.model.container.GraphicBeanContainer;
import com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.JComboBox;

public class BugStatusPane extends AbstractNestedPane {
    private JComboBox cbBugStatuses = new JComboBox();
    /**
     * Remains false for the whole constructor, so item events fired while the combo is filled and
     * preselected do not write to the bean.
     */
    private boolean isInitialized = false;
    public BugStatusPane(int startWidth, GenericGraphicBean model, GraphicBeanContainer workspace) {
        super();
        setBean(model);
        setWorkspaceArea(workspace);
        setExpandedHeight(150);
        initSwingObjects(startWidth);
        isInitialized = true;
    }

    private void initSwingObjects(int startWidth) {
        setNullLayout();
        initComboBugStatus(startWidth);
    }

    private void setNullLayout() {
        this.setLayout(null);
    }

    private void initComboBugStatus(int startWidth) {
        initComboBoxBugStatusModel();
        setSelectedItemForComboBugStatus();
        // The combo leaves a 30 px margin, for example 170 px wide when startWidth is 200.
        this.cbBugStatuses.setBounds(10, 5, startWidth-30, 20);
        this.cbBugStatuses.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                updateBeanModel();
            }
        });
        this.add(this.cbBugStatuses);
    }

    private void setSelectedItemForComboBugStatus() {
        List bugStatuses = getBugStatusesList();
        for (int i = 0; i < bugStatuses.size(); i++)
            if (((Id_LabelStructure)bugStatuses.get(i)).getId().equals(getBeanBugStatusId())) {
                // A new container is passed here, and JComboBox matches it against the existing
                // items using equals, which compares id, title and isUsed, so the matching entry
                // gets selected.
                this.cbBugStatuses.setSelectedItem(
                        createBugStatusContainer((Id_LabelStructure)bugStatuses.get(i)));
            }
    }

    private void initComboBoxBugStatusModel() {
        List bugStatuses = getBugStatusesList();
        // The undefined entry is added first, so it stays selected when no status id matches the
        // bean's id.
        this.cbBugStatuses.addItem(createUndefinedBugStatusItem());
        for (int i = 0; i < bugStatuses.size(); i++)
            this.cbBugStatuses.addItem(createBugStatusContainer((Id_LabelStructure)bugStatuses.get(i)));
    }

    private String getBeanBugStatusId() {
        return getBeanDataModel().getBugStatusProperty().getBugStatusId();
    }
    private BugStatusContainer createUndefinedBugStatusItem() {
        return new BugStatusContainer("1", false, "Undefined");
    }
    private BugStatusContainer createBugStatusContainer(Id_LabelStructure struct) {
        return new BugStatusContainer(struct.getId(), true, struct.toString());
    }
    private List getBugStatusesList() {
        return BuilderApplet.getAllBugStatuses();
    }

    void updateBeanModel() {
        // selection changes made while the pane is being built are not written to the bean
        if (!isInitialized)
            return;
        BugStatusContainer bug = (BugStatusContainer)cbBugStatuses.getSelectedItem();
        // isUsed is false only for the undefined entry, so its placeholder id "1" is never
        // written; null is stored instead.
        if (!bug.isUsed())
            getBeanDataModel().getBugStatusProperty().setBugStatusId(null);
        else
            getBeanDataModel().getBugStatusProperty().setBugStatusId(bug.getId());
        getWorkspaceArea().repaint();
    }

    private static class BugStatusContainer {
        String title;
        String id;
        boolean isUsed;
        public BugStatusContainer(String id, boolean isUsed, String title) {
            this.id = id;
            this.isUsed = isUsed;
            this.title = title;
        }
        public String getId() {
            return this.id;
        }
        public boolean isUsed() {
            return isUsed;
        }
        public String getTitle() {
            return title;
        }
        public String toString() {
            return getTitle();
        }
        public boolean equals(Object obj) {
            BugStatusContainer bug = (BugStatusContainer)obj;
            // Equality on all three fields is what allows setSelectedItem to find an item from a
            // newly built container.
            return getId().equals(bug.getId()) && getTitle().equals(bug.getTitle()) && isUsed() == bug.isUsed();
        }
    }

}
