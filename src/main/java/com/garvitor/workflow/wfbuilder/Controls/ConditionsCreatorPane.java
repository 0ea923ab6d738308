/*
 * Edits the owner list of one SecondaryPool through an owner-type combo, a candidate combo and a
 * list. The constructor loads the pool's sorted owners into the list model, builds the
 * fixed-position controls and fills the candidate combo for the first type. Add, Remove and Ok
 * each call updateBeanModel, which copies the list model into the pool, sorts it and rewrites the
 * row label. Ok then calls dispose, which hands the space in the property container back to
 * ConditionsPane.
 */
package com.garvitor.workflow.wfbuilder.Controls;

import com.garvitor.workflow.wfbuilder.BuilderApplet;
import com.garvitor.workflow.wfbuilder.Utils.Id_LabelStructure;
import com.garvitor.workflow.wfbuilder.model.container.GraphicBeanContainer;
import com.garvitor.workflow.wfbuilder.model.container.inputs.DynamicSelectedGroupDescriptor;
import com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean;
import com.garvitor.workflow.wfbuilder.model.entity.property.conditions.AbstractOwner;
import com.garvitor.workflow.wfbuilder.model.entity.property.conditions.GroupOwner;
import com.garvitor.workflow.wfbuilder.model.entity.property.conditions.GroupSelectedAtStartOwner;
import com.garvitor.workflow.wfbuilder.model.entity.property.conditions.PIOwner;
import com.garvitor.workflow.wfbuilder.model.entity.property.conditions.RoleOwner;
import com.garvitor.workflow.wfbuilder.model.entity.property.conditions.SecondaryPool;
import com.garvitor.workflow.wfbuilder.model.entity.property.conditions.UserOwner;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Editor for the owners of one secondary pool (one row of ConditionsPane): users, groups and
 * roles known to the server, the process initiator and groups selected at process start. Every
 * change is written to the pool at once; Ok closes the editor.
 */
public class ConditionsCreatorPane extends AbstractNestedPane
{
  /**
   * The order matters: __fillOwnersCombo and __addOwner switch on the selected index (0 user, 1
   * group, 2 role, 3 process initiator, 4 group selected at start), so reordering these strings
   * changes which owner type is built.
   */
  private static final String[] OWNER_TYPES = {"User", "Group", "Role", "Process Initiator", "Group selected at start"};

  private BuilderApplet builder;
  private SecondaryPool sp;
  private ConditionsPane conditionsPane;
  private JLabel label__Owners;
  /**
   * Usable width, computed once in the constructor; every control's bounds are derived from it.
   */
  private int I__Width;

  private JComboBox cb__OwnerType = new JComboBox(OWNER_TYPES);
  private JComboBox cb__Owners = new JComboBox();
  private JButton butt__Add = new JButton("Add");
  private JButton butt__Remove = new JButton("Remove");
  private JButton butt__Ok = new JButton("Ok");
  /**
   * Working copy of the pool's owners; the pool only changes when updateBeanModel copies this
   * model into it.
   */
  private DefaultListModel model__Owners = new DefaultListModel();
  private JList list__Owners = new JList(model__Owners);

  public ConditionsCreatorPane(BuilderApplet _builder, GraphicBeanContainer _workspace, SecondaryPool _sp, ConditionsPane _conditionsPane, JLabel _labelOwners, GenericGraphicBean _bean)
  {
    this.builder = _builder;
    this.sp = _sp;
    this.conditionsPane = _conditionsPane;
    this.label__Owners = _labelOwners;
    this.setWorkspaceArea(_workspace);
    this.setBean(_bean);
    // Read once here, so the editor keeps this width for its whole life.
    this.I__Width = _builder.getPropertyContainerPanel().getWidth() - INDENT_FROM_RIGH_BORDER;

    List list_Owners = _sp.getSortedOwners();
    for (int i = 0; i < list_Owners.size(); i++)
      model__Owners.addElement(list_Owners.get(i));

    __initSwingObjects();
    // Runs after the controls exist and with index 0 selected, so the candidate combo starts with
    // the users.
    __fillOwnersCombo();
  }

  private void __initSwingObjects()
  {
    this.setLayout(null);
    // Type and owner lists on top, the pool's owners below, Remove and Ok at the bottom.
    cb__OwnerType.setBounds(INDENT_WIDTH, 2, I__Width - 2 * INDENT_WIDTH, 20);
    // The combo leaves 65 px for the Add button (60 wide plus a 5 px gap); Add then starts at
    // I__Width - INDENT_WIDTH - 60 and ends exactly where the type combo ends.
    cb__Owners.setBounds(INDENT_WIDTH, 27, I__Width - 2 * INDENT_WIDTH - 65, 20);
    butt__Add.setBounds(cb__Owners.getX() + cb__Owners.getWidth() + 5, 27, 60, 20);
    JScrollPane sp_Owners = new JScrollPane(list__Owners);
    sp_Owners.setBounds(INDENT_WIDTH, 52, I__Width - 2 * INDENT_WIDTH, 80);
    butt__Remove.setBounds(INDENT_WIDTH, 137, 80, 20);
    // Same x as Add, so Ok is right aligned with the controls above it.
    butt__Ok.setBounds(I__Width - INDENT_WIDTH - 60, 137, 60, 20);
    butt__Add.setMargin(new Insets(1, 1, 1, 1));
    butt__Remove.setMargin(new Insets(1, 1, 1, 1));
    butt__Ok.setMargin(new Insets(1, 1, 1, 1));
    // 137 + 20 for the bottom row plus a 5 px margin.
    setExpandedHeight(162);

    cb__OwnerType.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        __fillOwnersCombo();
      }
    });
    butt__Add.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        __addOwner();
      }
    });
    butt__Remove.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // The selection is copied first because each removal changes the list and its selection;
        // removeElement drops the first equal element.
        Object[] arr_Selected = list__Owners.getSelectedValues();
        for (int i = 0; i < arr_Selected.length; i++)
          model__Owners.removeElement(arr_Selected[i]);
        updateBeanModel();
      }
    });
    butt__Ok.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Writes the list once more before the editor is taken away.
        updateBeanModel();
        dispose();
      }
    });

    this.add(cb__OwnerType);
    this.add(cb__Owners);
    this.add(butt__Add);
    this.add(sp_Owners);
    this.add(butt__Remove);
    this.add(butt__Ok);
  }

  /**
   * Lists the candidates of the chosen owner type. The process initiator needs no choice.
   */
  private void __fillOwnersCombo()
  {
    cb__Owners.removeAllItems();
    List list_Candidates = null;
    switch (cb__OwnerType.getSelectedIndex())
    {
      case 0: list_Candidates = BuilderApplet.getAllUsers(); break;
      case 1: list_Candidates = BuilderApplet.getAllGroups(); break;
      case 2: list_Candidates = BuilderApplet.getAllRoles(); break;
      // Index 3 (process initiator) leaves the list null, so the combo stays empty and is
      // disabled.
      case 4: list_Candidates = getWorkspaceArea().getDynamicSelectedGroupDescriptors(); break;
    }
    if (list_Candidates != null)
      for (int i = 0; i < list_Candidates.size(); i++)
        cb__Owners.addItem(list_Candidates.get(i));
    cb__Owners.setEnabled(list_Candidates != null);
  }

  private void __addOwner()
  {
    Object obj_Selected = cb__Owners.getSelectedItem();
    AbstractOwner owner = null;
    switch (cb__OwnerType.getSelectedIndex())
    {
      // Needs no candidate; whether a second PIOwner counts as a duplicate below depends on its
      // equals.
      case 3:
        owner = new PIOwner();
        break;
      case 4:
        // The combo is empty when the template has no group-at-start inputs.
        if (obj_Selected == null) return;
        GroupSelectedAtStartOwner dsgOwner = new GroupSelectedAtStartOwner();
        dsgOwner.setLabel(obj_Selected.toString());
        // The descriptor's toString is its label; getName gives the input the owner refers to.
        dsgOwner.setInputName(((DynamicSelectedGroupDescriptor) obj_Selected).getName());
        owner = dsgOwner;
        break;
      default:
        if (obj_Selected == null) return;
        // The user, group and role lists must hold Id_LabelStructure items, or this cast throws.
        Id_LabelStructure id_Label = (Id_LabelStructure) obj_Selected;
        if (cb__OwnerType.getSelectedIndex() == 0)
          owner = new UserOwner(id_Label.toString(), id_Label.getId());
        else if (cb__OwnerType.getSelectedIndex() == 1)
          owner = new GroupOwner(id_Label.toString(), id_Label.getId());
        else
          owner = new RoleOwner(id_Label.toString(), id_Label.getId());
    }
    // An owner already in the pool is not added twice.
    if (!model__Owners.contains(owner))
      model__Owners.addElement(owner);
    // Pool and label are updated at once, even when the owner was already listed.
    updateBeanModel();
  }

  /**
   * Writes the listed owners to the pool and shows them on the row label, joined with "/" as
   * ConditionsPane does.
   */
  void updateBeanModel()
  {
    ArrayList list_Owners = new ArrayList();
    for (int i = 0; i < model__Owners.size(); i++)
      list_Owners.add(model__Owners.get(i));
    sp.setOwners(list_Owners);
    // Sorting before reading getSortedOwners makes the label follow the sorted order: owners A and
    // B give "A/B", one owner gives no slash, an empty list gives "".
    sp.sort();

    String str_Owners = "";
    List list_Sorted = sp.getSortedOwners();
    for (int i = 0; i < list_Sorted.size(); i++)
    {
      str_Owners += list_Sorted.get(i).toString();
      if (i != list_Sorted.size() - 1)
        str_Owners += "/";
    }
    label__Owners.setText(str_Owners);
    // Repaints the diagram so it shows the new owners.
    getWorkspaceArea().repaint();
  }

  /**
   * Removes this editor from the property container, expands the ConditionsPane again and
   * re-enables its rows.
   */
  public void dispose()
  {
    getWorkspaceArea().repaint();
    builder.getPropertyContainerPanel().removeComponent(this);
    builder.getPropertyContainerPanel().expandedComponent(ConditionsPane.class);
    // Runs after the removal and the expansion, so the remaining components are resized to the
    // freed space.
    builder.getPropertyContainerPanel().resizeAll();
    builder.getPropertyContainerPanel().repaint();
    conditionsPane.setAllButtonEnabled();
  }
}
