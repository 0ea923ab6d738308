/*
 * Builds a small properties window where the user picks which process status a workflow step sets,
 * from the list that BuilderApplet supplies plus an "Undefined" entry. The combo box is filled
 * first and preselects the entry whose id matches the status id stored on the bean. Then the
 * label, combo box and the inherited OK and Cancel buttons are placed at fixed pixel positions,
 * and the frame height is fitted to them. updateBeanModel writes the chosen id back to the bean,
 * or null for "Undefined", and repaints the workspace.
 */
package com.garvitor.workflow.wfbuilder.Controls.properties.status;

import com.garvitor.workflow.wfbuilder.BuilderApplet;
import com.garvitor.workflow.wfbuilder.Controls.AbstractPropertiesFrame;
import com.garvitor.workflow.wfbuilder.Utils.Id_LabelStructure;
import com.garvitor.workflow.wfbuilder.model.container.GraphicBeanContainer;
import com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean;

import java.awt.Container;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicInternalFrameUI;

public class ProcessStatusPropertiesFrame extends AbstractPropertiesFrame {
  private static final int Width = 250;
  private JComboBox cmbStatuses = new JComboBox();
  private JLabel label = new JLabel("Indicate process status at this step:");

  /**
   * initSwingObjects runs before centerFrame, so the frame already has its computed height when it
   * is positioned.
   */
  public ProcessStatusPropertiesFrame(final GraphicBeanContainer workspaceArea, final GenericGraphicBean bean) {
    super(workspaceArea, bean);
    initSwingObjects();
    centerFrame();
  }

  private void initSwingObjects() {
    final Container contentPane = getContentPane();
    // With a null layout, every child needs explicit bounds or a location, as set below.
    contentPane.setLayout(null);

    initComboBoxStatuses();

    int currentY = getStartY();
    currentY += 5;


    // This leaves a 10 px left margin and some right padding, so 250 - 30 = 220 px for the label
    // and combo box.
    final int availableWidth = Width - 30;

    label.setBounds(10, currentY, availableWidth, 20);

    cmbStatuses.setBounds(label.getX(),
                          (int)label.getY() + label.getHeight() + 5,
                          availableWidth,
                          20);

    JButton btnCancel = getBtnCancel();
    JButton btnOk = getBtnOk();

    int buttonsY = (int)cmbStatuses.getY() + cmbStatuses.getHeight() + 10;

    btnCancel.setLocation(Width - 20 - getBtnCancel().getWidth(), buttonsY);
    btnOk.setLocation((int)btnCancel.getX() - 20 - btnOk.getWidth(), buttonsY);

    // Content coordinates do not include the title bar, so its preferred height is added on top of
    // the Cancel bottom plus a 10 px margin. The width stays at the initial 250.
    final int height = (int)btnCancel.getY() +
                        btnCancel.getHeight() + 10 +
                        ((BasicInternalFrameUI)getUI()).getNorthPane().getPreferredSize().height;

    setSize(getWidth(), height);

    contentPane.add(label);
    contentPane.add(cmbStatuses);
  }

  private void initComboBoxStatuses() {
    // The id may be null, for example after "Undefined" was saved. In that case no real status
    // matches and the first item stays selected.
    final String beanBugStatusId = getBeanBugStatusId();

    final List bugStatuses = getBugStatusesList();
    // Clearing first keeps a repeated call from adding every status twice.
    cmbStatuses.removeAllItems();

    // "Undefined" is added first, so it is the default selection when no status id matches.
    cmbStatuses.addItem(createUndefinedBugStatusItem());

    for (int i = 0; i < bugStatuses.size(); i++) {
      final Id_LabelStructure status = (Id_LabelStructure)bugStatuses.get(i);

      final BugStatusContainer currentItem = createBugStatusContainer(status);

      cmbStatuses.addItem(currentItem);
      // If two statuses share an id, the later one ends up selected.
      if (status.getId().equals(beanBugStatusId)) {
        cmbStatuses.setSelectedItem(currentItem);
      }
    }

  }

  private String getBeanBugStatusId() {
    return getBeanDataModel().getBugStatusProperty().getBugStatusId();
  }

  /**
   * This is the combo box item. isUsed is false only for the "Undefined" entry, and toString
   * supplies the text shown in the list.
   */
  private static class BugStatusContainer {
    String title;
    String id;
    boolean isUsed;

    public BugStatusContainer(final String id, final boolean used, final String title) {
      this.id = id;
      isUsed = used;
      this.title = title;
    }

    public String getId() {
      return id;
    }

    public boolean isUsed() {
      return isUsed;
    }


    public String getTitle() {
      return title;
    }


    public String toString() {
      return title;
    }

    /**
     * JComboBox uses equals to find the item passed to setSelectedItem. All three fields must
     * match.
     */
    public boolean equals(final Object obj) {
      final BugStatusContainer bug = (BugStatusContainer)obj;
      return getId().equals(bug.getId()) &&
             getTitle().equals(bug.getTitle()) &&
             isUsed() == bug.isUsed();
    }
  }

  private BugStatusContainer createUndefinedBugStatusItem() {
    return new BugStatusContainer("1", false, "Undefined");
  }

  private BugStatusContainer createBugStatusContainer(final Id_LabelStructure struct) {
    return new BugStatusContainer(struct.getId(), true, struct.toString());
  }

  private List getBugStatusesList() {
    return BuilderApplet.getAllBugStatuses();
  }

  /**
   * The combo box always holds at least "Undefined", so every selection is accepted.
   */
  protected boolean validateEntry() {
    return true;
  }

  protected String getFrameTitle() {
    return " Process Status at ";
  }

  protected Dimension getInitialSize() {
    // The height of 100 is only a starting value, and initSwingObjects replaces it.
    return new Dimension(Width, 100);
  }

  protected void updateBeanModel() {
    final BugStatusContainer bug = (BugStatusContainer)cmbStatuses.getSelectedItem();
    // Choosing "Undefined" clears the stored id, so its placeholder id is never written to the
    // bean.
    if (!bug.isUsed()) {
      getBeanDataModel().getBugStatusProperty().setBugStatusId(null);
    } else {
      getBeanDataModel().getBugStatusProperty().setBugStatusId(bug.getId());
    }

    getWorkspaceArea().repaint();
  }

  protected String getBannerText() {
    return null;
  }
}
