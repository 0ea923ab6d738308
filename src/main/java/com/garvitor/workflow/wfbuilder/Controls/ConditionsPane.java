/*
 * Shows and edits who owns a workflow step or action. Three radio buttons, grouped so only one is
 * selected, choose the mode: owner assigned at one of the step's input actions, owner selected at
 * process start, or owners listed explicitly as secondary pools. The constructor reads the bean's
 * model to pick the starting mode and build one row per secondary pool, and every component is
 * placed with absolute bounds. Button and radio events go through the inner adapter classes to the
 * event handlers, which change list__AllConditions and the bean's conditions, redraw the rows with
 * __paintAllConditions and then write the radio and combo box state back to the model with
 * updateBeanModel.
 */
package com.garvitor.workflow.wfbuilder.Controls;

import com.garvitor.DrasaVio.InternalLogger;
import com.garvitor.DrasaVio.WorkflowLogFactory;
import com.garvitor.workflow.wfbuilder.BuilderApplet;
import com.garvitor.workflow.wfbuilder.Controls.Events.ChangeSizeEvent;
import com.garvitor.workflow.wfbuilder.model.container.GraphicBeanContainer;
import com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean;
import com.garvitor.workflow.wfbuilder.model.entity.IComponentsSaveLoadDescr;
import com.garvitor.workflow.wfbuilder.model.entity.action.AbstractActionBean;
import com.garvitor.workflow.wfbuilder.model.entity.property.conditions.PIOwner;
import com.garvitor.workflow.wfbuilder.model.entity.property.conditions.SecondaryPool;
import com.garvitor.workflow.wfbuilder.model.entity.step.StepBean;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ConditionsPane extends AbstractNestedPane implements Refreshable, IComponentsSaveLoadDescr
{
  private InternalLogger logger = (InternalLogger)
      WorkflowLogFactory.getExtendLog(com.garvitor.workflow.wfbuilder.Controls.ConditionsPane.class);

  /**
   * Usable width: the constructor's width minus 14, the base for every row width in
   * __setComponentsSize.
   */
  private int     I__Width;
  /**
   * Height returned by getExpandedHeight; it starts at 150 and is recomputed each time the rows
   * are painted.
   */
  private int     I__Height = 150;

  private JPanel  pane__AllConditions       = new JPanel();

  private JButton butt__AddCondition        = new JButton("Add Owner");
  //
  // ラジオボタン
  private JRadioButton rb__OwnerIsAssignedAtAction       = new JRadioButton("Owner is assigned at action:");
  private JRadioButton rb__OwnerSelectedAtProcessStart   = new JRadioButton("Owner selected at process start");
  private JRadioButton rb__SpecifyOwner                  = new JRadioButton("Specify Owner");
  private ButtonGroup  bg__ConditionsMode          = new ButtonGroup();

  private JComboBox cb__InputActions = new JComboBox();

  private JLabel labelSelectionMessage = new JLabel("Selection message.");

  private JTextField tfDcLabel = new JTextField();

  /**
   * Stays -1 until __setComponentsSize copies the conditions panel's width here, and
   * __paintAllConditions reuses it when it resizes that panel.
   */
  private int I__AllConditionsPaneWidth = -1;

  //
  // each row: label, edit button, delete button, secondary pool
  private List list__AllConditions = new ArrayList();

  private GraphicBeanContainer WorkspaceArea;

  private Icon icon__Delete;

  private com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean bean;

  private BuilderApplet builder;

  /**
   * Set only at the end of the constructor, so listeners that fire while the pane is being built
   * leave the model alone because updateBeanModel returns at once.
   */
  private boolean is__Initialized = false;

  /**
   * When true the last remaining row may be deleted, which leaves the "Everyone" placeholder.
   */
  private boolean is__AllowedForEveryone = false;

  /**
   * Decides whether the action combo box is enabled when the user switches to the
   * assigned-at-action mode.
   */
  private boolean is__DCEnabled = true;

  /**
   * Stops a repeated click on Specify Owner from adding another default owner row.
   */
  private boolean is__SpecifyOwnerMode = false;

  private final static int INDENT_WIDTH =  10;

  //
  // initial states accepted for the radio buttons
         final static public int INITIAL_VALUE_ON      = 1;
         /**
          * Values read by __macrosRbInitialization: ON selects the radio, OFF clears it, NOT_USED
          * disables it.
          */
         final static public int INITIAL_VALUE_OFF     = 0;
         final static public int INITIAL_VALUE_NOT_USED = -1;

  public ConditionsPane(int _width,GraphicBeanContainer _graphic,boolean _conditionsEnabled,boolean _dynamicConditionsEnabled,int _ownerSelectedAtProcessStart,int _ownerIsAssignedAtAction, GenericGraphicBean _bean, BuilderApplet _builder, boolean _allowedForEveryone)
  {
    // 14 pixels are taken off the given width before any layout is done.
    I__Width       = _width - 14;
    WorkspaceArea = _graphic;
    bean          = _bean;
    builder       = _builder;
    is__AllowedForEveryone = _allowedForEveryone;
    is__DCEnabled          = _dynamicConditionsEnabled;

    if (!_conditionsEnabled)
    {
      pane__AllConditions.setEnabled(false);
    }
    rb__SpecifyOwner.setEnabled(_conditionsEnabled);
    // All dynamic controls start disabled; the steps below enable only those the bean and the
    // flags allow.
    rb__OwnerIsAssignedAtAction.setEnabled(false);
    rb__OwnerSelectedAtProcessStart.setEnabled(false);
    cb__InputActions.setEnabled(false);
    butt__AddCondition.setEnabled(false);

    if (_dynamicConditionsEnabled)
    {
      rb__OwnerSelectedAtProcessStart.setEnabled(true);
    }

    // Only a step can take its owner from an input action, so only a step fills the combo box.
    if (bean instanceof StepBean)
    {
      Object[] objarr_InputActions = this.WorkspaceArea.getListOfTheStepsJoinedActions(bean);
      if (objarr_InputActions.length > 0)
      {
        rb__OwnerIsAssignedAtAction.setEnabled(true);
        // The caller's value is replaced by what the model already holds: ON if an action is
        // stored, otherwise OFF.
        _ownerIsAssignedAtAction = (bean.getModel().getDConditions().getActionInWhichOwnerIsAssigned() != null) ? INITIAL_VALUE_ON : INITIAL_VALUE_OFF;
        __macrosRbInitialization(rb__OwnerIsAssignedAtAction, _ownerIsAssignedAtAction);
        // The combo box is usable only when that radio ended up selected and dynamic conditions
        // are on.
        cb__InputActions.setEnabled(rb__OwnerIsAssignedAtAction.isSelected() && _dynamicConditionsEnabled);
        for(int i=0; i<objarr_InputActions.length; i++)
        {
          Object[] objarr = (Object[])objarr_InputActions[i];
          // Element 3 of each entry is cast to the action and element 0 to its label; the label is
          // what the combo box shows.
          cb__InputActions.addItem(new ActionBeanContext((AbstractActionBean) objarr[3], (String) objarr[0]));
          if (bean.getModel().getDConditions().getActionInWhichOwnerIsAssigned() != null
              && bean.getModel().getDConditions().getActionInWhichOwnerIsAssigned().equals(objarr[3]))
          {
            // Preselects the action the model already names, so the combo box opens on the stored
            // choice.
            cb__InputActions.setSelectedIndex(i);
          }

          // Each listener calls updateBeanModel, which does nothing until is__Initialized is set,
          // so the addItem and setSelectedIndex calls above write nothing to the model.
          cb__InputActions.addItemListener(new ItemListener()
          {
            public void itemStateChanged(ItemEvent e)
            {
              updateBeanModel();
            }
          });
        }
      }
    }

    initComponentTfDcLabel();

    // A value of NOT_USED (-1) disables this radio without changing its selection.
    __macrosRbInitialization(rb__OwnerSelectedAtProcessStart, _ownerSelectedAtProcessStart);

    // If a dynamic mode is already selected the explicit owner list is inactive; otherwise the
    // pane starts in Specify Owner mode.
    if (rb__OwnerSelectedAtProcessStart.getModel().isSelected() || rb__OwnerIsAssignedAtAction.getModel().isSelected())
    {
      pane__AllConditions.setEnabled(false);
    }
    else
    {
      switchOnComponentsForSpecifyOwner();
    }

    // A selected radio that is also disabled fixes the mode, so Specify Owner and Add Owner are
    // turned off.
    if (rb__OwnerSelectedAtProcessStart.getModel().isSelected() && !rb__OwnerSelectedAtProcessStart.isEnabled())
    {
      switchOffComponentsForSpecifyOwner();
    }

    if (rb__OwnerIsAssignedAtAction.getModel().isSelected() && !rb__OwnerIsAssignedAtAction.isEnabled())
    {
      switchOffComponentsForSpecifyOwner();
    }

    this.__initSwingObjects();
    // The delete icon must be loaded before any row is built, because each row's delete button
    // uses it.
    icon__Delete = GraphicBeanContainer.getBuilder().getIcon(BuilderApplet.IMAGE_PATH_TOOLBAR,"cancel.gif");
    if (icon__Delete == null)
    {
      this.logger.error("Can't find icon " + BuilderApplet.IMAGE_PATH_TOOLBAR + "cancel.gif");
      // On a missing icon the constructor stops here, so no rows are built and is__Initialized
      // stays false, which keeps updateBeanModel from writing.
      return;
    }

    this.initializeAllConditions();
    this.__paintAllConditions();

    this.is__Initialized = true;
  }

  /**
   * Used when explicit owners are the starting mode; the selection message field is disabled
   * because only the dynamic modes use it.
   */
  private void switchOnComponentsForSpecifyOwner()
  {
    rb__SpecifyOwner.setSelected(true);
    is__SpecifyOwnerMode = true;
    butt__AddCondition.setEnabled(true);
    tfDcLabel.setEnabled(false);
  }

  /**
   * Disables both the Specify Owner radio and the Add Owner button.
   */
  private void switchOffComponentsForSpecifyOwner()
  {
    rb__SpecifyOwner.setEnabled(false);
    butt__AddCondition.setEnabled(false);
  }

  /**
   * The field starts disabled and is enabled only for action and step beans. Its text comes from
   * the model, and every key release writes it back through updateBeanModel.
   */
  private void initComponentTfDcLabel()
  {
    tfDcLabel.setEnabled(false);
    if (bean instanceof com.garvitor.workflow.wfbuilder.model.entity.action.AbstractActionBean
        || bean instanceof com.garvitor.workflow.wfbuilder.model.entity.step.StepBean)
    {
      tfDcLabel.setEnabled(true);
    }
    tfDcLabel.setText(this.bean.getModel().getDConditions().getSelectionMessageForDc());
    tfDcLabel.addKeyListener(new KeyListener()
    {
      public void keyPressed(KeyEvent e)
      {
      }

      public void keyReleased(KeyEvent e)
      {
        updateBeanModel();
      }

      public void keyTyped(KeyEvent e)
      {
      }
    });
  }

  /**
   * Rebuilds the row list from the model's secondary pools; each row holds [label, edit button,
   * delete button, pool]. For example, a pool with sorted owners A and B gets the label "A/B".
   */
  private void initializeAllConditions()
  {
    this.list__AllConditions = new ArrayList();
    List list_SecondaryPool = this.bean.getModel().getConditions().getAllSecondaryPools();

    for(int i=0; i<list_SecondaryPool.size(); i++)
    {
      Object[] row = new Object[4];

      SecondaryPool sp = (SecondaryPool)list_SecondaryPool.get(i);
      List list_SortedOwners = sp.getSortedOwners();

      String str_Owners = "";

      for(int j=0; j<list_SortedOwners.size(); j++)
      {
        String str_OwnerLabel = list_SortedOwners.get(j).toString();
        str_Owners += str_OwnerLabel;
        // The slash goes only between owners, never after the last one.
        if(j!=list_SortedOwners.size()-1)
        {
          str_Owners += "/";
        }
      }

      //  例：Everyone
      row[0] = new JLabel(str_Owners);

      JButton butt_Edit = new JButton("Edit");
      JButton butt_Delete = new JButton(icon__Delete);

      //  編集／削除ボタンを調整
      row[1] = butt_Edit;
      row[2] = butt_Delete;
      // The row keeps the pool itself, so delete and edit act on that model object directly.
      row[3] = list_SecondaryPool.get(i);

      butt_Edit.addActionListener(new action_EditConditions_adapter(row));
      butt_Delete.addActionListener(new action_DeleteConditionAdapter(row));
      butt_Delete.setMargin(new Insets(1,1,1,1));

      //  ★リストへ追加
      this.list__AllConditions.add(row);
    }
  }

  /**
   * A null layout makes setBounds the only positioning, so sizes are set before the components are
   * added.
   */
  private void __initSwingObjects()
  {
    this.setLayout(null);

    this.__setComponentsSize();

    this.add(rb__OwnerIsAssignedAtAction);
    this.add(rb__OwnerSelectedAtProcessStart);
    this.add(rb__SpecifyOwner);
    this.add(tfDcLabel);
    this.add(labelSelectionMessage);

    rb__OwnerIsAssignedAtAction.addActionListener(new action_OwnerAssignedAtAction_adapter());
    rb__OwnerSelectedAtProcessStart.addActionListener(new action_OwnerSelectedAtProcessStart_adapter());
    rb__SpecifyOwner.addActionListener(new action_SpecifyOwner_adapter());

    rb__OwnerSelectedAtProcessStart.setMargin(new Insets(1, 0, 1, 0));
    rb__OwnerIsAssignedAtAction.setMargin(new Insets(1, 0, 1, 0));
    rb__SpecifyOwner.setMargin(new Insets(1, 0, 1, 0));

    butt__AddCondition.setMargin(new Insets(1, 0, 1, 0));

    //
    // レジオボタン群のリストに、登録する
    bg__ConditionsMode.add(rb__OwnerIsAssignedAtAction);
    // The ButtonGroup keeps the three modes exclusive: selecting one clears the other two.
    bg__ConditionsMode.add(rb__OwnerSelectedAtProcessStart);
    bg__ConditionsMode.add(rb__SpecifyOwner);

    this.add(butt__AddCondition);
    this.add(pane__AllConditions);
    this.add(cb__InputActions);

    butt__AddCondition.addActionListener(new action_AddConditionAdapter());

    // The Add Owner button shows the owner icon from the shared image accessor as well as its
    // text.
    butt__AddCondition.setIcon(GraphicBeanContainer.getImageAccessor().getIconOwner());
  }

  /**
   * Any value above -1 sets the selection: 1 selects the radio, and 0 or any other non-negative
   * value clears it. A negative value disables the radio and leaves its selection unchanged.
   */
  private void __macrosRbInitialization(JRadioButton _checkbox,int _value)
  {
    if (_value > -1)
    {
      if (_value == INITIAL_VALUE_ON)
        _checkbox.setSelected(true);
      else
        _checkbox.setSelected(false);
    }
    else
    {
      _checkbox.setEnabled(false);
    }
  }

  /**
   * Stacks the controls from top to bottom, each below the one before it. With the fixed heights
   * this gives: radio at y=4, combo box at 24, start radio at 47, label at 70, text field at 93,
   * Specify Owner at 116, and the conditions panel at 146. Add Owner sits beside Specify Owner at
   * x=117.
   */
  private void __setComponentsSize()
  {
    rb__OwnerIsAssignedAtAction.setBounds( INDENT_WIDTH                        , 4         , I__Width - 2 * INDENT_WIDTH, 20);
    cb__InputActions.setBounds(INDENT_WIDTH + 20, rb__OwnerIsAssignedAtAction.getY() + rb__OwnerIsAssignedAtAction.getHeight(), I__Width - 2 * INDENT_WIDTH - 30, 20);
    rb__OwnerSelectedAtProcessStart.setBounds( INDENT_WIDTH                        , cb__InputActions.getY() + cb__InputActions.getHeight() + 3   , I__Width - 2 * INDENT_WIDTH, 20);
    labelSelectionMessage.setBounds(INDENT_WIDTH, rb__OwnerSelectedAtProcessStart.getY() + rb__OwnerSelectedAtProcessStart.getHeight() + 3, I__Width - 2 * INDENT_WIDTH, 20);
    tfDcLabel.setBounds(INDENT_WIDTH, labelSelectionMessage.getY() + labelSelectionMessage.getHeight() + 3, I__Width - 2 * INDENT_WIDTH, 20);
    rb__SpecifyOwner.setBounds( INDENT_WIDTH                        , tfDcLabel.getY() + tfDcLabel.getHeight() + 3   , 100, 20);
    butt__AddCondition.setBounds(rb__SpecifyOwner.getX() + rb__SpecifyOwner.getWidth() + 7, rb__SpecifyOwner.getY()  , 100, 20);
    // The 1000-pixel height is temporary; __paintAllConditions shrinks the panel to fit its rows.
    pane__AllConditions.setBounds(5                                   , butt__AddCondition.getY() + butt__AddCondition.getHeight() + 10 , I__Width - 6, 1000);

    I__AllConditionsPaneWidth = pane__AllConditions.getWidth();

    pane__AllConditions.setLayout(null);
  }

  /**
   * The row array's identity ties the list entry to its pool: element 3 is removed from the model,
   * and then this same array is removed from the list.
   */
  void eventDeleteConditionPressed(Object[] _row)
  {
    Object sp = _row[3];
    this.bean.getModel().getConditions().removeSecondaryPool(sp);

    this.list__AllConditions.remove(_row);
    this.__paintAllConditions();

    updateBeanModel();
  }

  /**
   * Explicit owners and this mode exclude each other, so every pool in the list is removed from
   * the model and the list is emptied.
   */
  void eventChooseRb_OwnerAssignedAtAction()
  {
    for (int i = 0; i < this.list__AllConditions.size(); i++)
    {
      Object[] row = (Object[]) this.list__AllConditions.get(i);
      this.bean.getModel().getConditions().removeSecondaryPool(row[3]);
    }

    this.list__AllConditions = new ArrayList();
    is__SpecifyOwnerMode = false;

    if ( this.is__DCEnabled ) {
      cb__InputActions.setEnabled(true);
    }
    butt__AddCondition.setEnabled(false);
    // The selection message field is enabled here; resetTfSelectionMessage disables it again when
    // Specify Owner is chosen.
    tfDcLabel.setEnabled(true);

    this.__paintAllConditions();
    updateBeanModel();
  }

  /**
   * Does the same clearing as the assigned-at-action handler, but the combo box is disabled
   * because no action is chosen in this mode.
   */
  void eventChooseRb_OwnerSelectedAtProcessStart()
  {
    for (int i = 0; i < this.list__AllConditions.size(); i++)
    {
      Object[] row = (Object[]) this.list__AllConditions.get(i);
      this.bean.getModel().getConditions().removeSecondaryPool(row[3]);
    }

    this.list__AllConditions = new ArrayList();
    is__SpecifyOwnerMode = false;

    cb__InputActions.setEnabled(false);
    butt__AddCondition.setEnabled(false);
    tfDcLabel.setEnabled(true);

    this.__paintAllConditions();
    updateBeanModel();
  }

  /**
   * On the first switch into this mode, one row is created with a new default PIOwner. Further
   * clicks while still in the mode add nothing, because is__SpecifyOwnerMode stays true.
   */
  void eventChooseRb_SpecifyOwner()
  {
    if (!is__SpecifyOwnerMode)
    {
      is__SpecifyOwnerMode = true;
      __addCondition(new PIOwner());
    }

    cb__InputActions.setEnabled(false);

    butt__AddCondition.setEnabled(true);
    // The message field is cleared and disabled, so updateBeanModel stores an empty selection
    // message.
    this.resetTfSelectionMessage();

    this.__paintAllConditions();
    updateBeanModel();
  }

  /**
   * Clears the text before disabling the field, so the empty value is the one written to the
   * model.
   */
  private void resetTfSelectionMessage() {
    this.tfDcLabel.setText("");
    this.tfDcLabel.setEnabled(false);
  }

  /**
   * Rebuilds the panel's children from list__AllConditions. Each row gets a fresh label and the
   * row's stored buttons. The pane's height is the fixed top part plus 23 pixels per row, starting
   * from 2; for example, two rows give I_Y = 48 and a height of 146 + 48 = 194.
   */
  private void __paintAllConditions()
  {
    this.pane__AllConditions.setLocation(5,this.butt__AddCondition.getY() + this.butt__AddCondition.getHeight() + 10 );
    this.pane__AllConditions.removeAll();

    int I_Y = 2;

    if (this.list__AllConditions.size()!=0)
    {
      for (int i = 0; i < this.list__AllConditions.size(); i++)
      {
        Object[] row = (Object[]) this.list__AllConditions.get(i);
        JLabel label_ConditionDescr = (JLabel) row[0];
        JButton butt_Edit = (JButton) row[1];
        JButton butt_Delete = (JButton) row[2];

        JLabel label_Displayed = new JLabel(label_ConditionDescr.getText());
        // A pool with no owners has an empty label, and it is shown as "Everyone".
        if (label_Displayed.getText() == null || label_Displayed.getText().length() == 0) label_Displayed.setText("Everyone");

        // Unless everyone is allowed, a single remaining row keeps its delete button disabled, so
        // at least one owner row remains.
        butt_Delete.setEnabled((this.list__AllConditions.size() > 1) || this.is__AllowedForEveryone);

        butt_Edit.setMargin(new Insets(0, 0, 0, 0));

        label_Displayed.setBounds(2, I_Y, 150, 20);
        butt_Edit.setBounds(label_Displayed.getX() + label_Displayed.getWidth() + 3, I_Y, 30, 20);
        butt_Delete.setBounds(butt_Edit.getX() + butt_Edit.getWidth() + 5, I_Y, 20, 20);

        this.pane__AllConditions.add(label_Displayed);
        this.pane__AllConditions.add(butt_Edit);
        this.pane__AllConditions.add(butt_Delete);

        I_Y += label_Displayed.getHeight() + 3;
      }
    }
    else
    {
      // no conditions: show a placeholder label for the selected mode
      JLabel label_EmptyConditionsList = null;
      // The placeholder text follows the selected mode.
      if (this.rb__SpecifyOwner.isSelected())
              label_EmptyConditionsList = new JLabel("Everyone");
      else if (this.rb__OwnerSelectedAtProcessStart.isSelected())
              label_EmptyConditionsList = new JLabel("Selected at start");
      else if (this.rb__OwnerIsAssignedAtAction.isSelected())
              label_EmptyConditionsList = new JLabel("Assigned at action");
      label_EmptyConditionsList.setBounds(5,0,160,20);
      this.pane__AllConditions.add(label_EmptyConditionsList);

      I_Y += label_EmptyConditionsList.getHeight() + 3;
    }

    this.pane__AllConditions.setSize(I__AllConditionsPaneWidth, I_Y);
    // Height covers the fixed controls down to Add Owner, the 10-pixel gap and the rows.
    this.setSize(this.getWidth(),this.butt__AddCondition.getY() + this.butt__AddCondition.getHeight() + 10 + I_Y);
    this.pane__AllConditions.repaint();

    this.I__Height = this.butt__AddCondition.getY() + this.butt__AddCondition.getHeight() + 10 + I_Y;

    // When an enclosing pane is set, it is repainted and sent the size change so it can lay out
    // again.
    if (this.pane__Parent!=null)
    {
      this.pane__Parent.repaintPanel();
      this.pane__Parent.notifyEvent(new ChangeSizeEvent(this.pane__Parent,this.pane__Parent.getHeight(),this.pane__Parent.isExpanded()));
    }

    this.repaint();
  }

  /**
   * Writes the form's state to the bean's dynamic conditions. The startup flag is written only
   * when its radio is visible and enabled. The assigned action is set from the combo box, or
   * cleared, and the can-assign-next-step-user flags are kept in step on the new and old actions.
   */
  public void updateBeanModel()
  {
    if (!this.is__Initialized) return;

    if (rb__OwnerSelectedAtProcessStart.isVisible() && rb__OwnerSelectedAtProcessStart.isEnabled())
    {
      this.bean.getModel().getDConditions().setIsUserInitAtStartup(Boolean.valueOf(rb__OwnerSelectedAtProcessStart.isSelected()));
      this.WorkspaceArea.repaint();
    }

    // The previous action is read before it is overwritten, so its flag can be reset below.
    AbstractActionBean action_Old = this.bean.getModel().getDConditions().getActionInWhichOwnerIsAssigned();

    AbstractActionBean action_Selected = null;
    if (rb__OwnerIsAssignedAtAction.isVisible() && rb__OwnerIsAssignedAtAction.isEnabled() && rb__OwnerIsAssignedAtAction.isSelected())
    {
      // The selected item is an ActionBeanContext built in the constructor; its action is what
      // gets stored.
      action_Selected = ((ActionBeanContext) this.cb__InputActions.getSelectedItem()).getAction();
      this.bean.getModel().getDConditions().setActionInWhichOwnerIsAssigned(action_Selected);
      this.WorkspaceArea.repaint();
    }
    else
    {
      // In every other mode no action is stored, and the previously stored action loses its flag.
      this.bean.getModel().getDConditions().setActionInWhichOwnerIsAssigned(null);

      if (action_Old != null)
        action_Old.getModel().getDConditions().setCanAssignNextStepUser(Boolean.valueOf(false));

      this.WorkspaceArea.repaint();
    }

    updateDcPropertySelectionMessage();

    if (action_Selected != null)
    {
      action_Selected.getModel().getDConditions().setCanAssignNextStepUser(Boolean.valueOf(true));
    }

    // When the user switches from action A to action B, B's flag becomes true and A's becomes
    // false; reselecting the same action changes nothing.
    if (action_Selected != null && action_Old != null && !action_Selected.equals(action_Old))
    {
      action_Old.getModel().getDConditions().setCanAssignNextStepUser(Boolean.valueOf(false));
    }
  }

  /**
   * A disabled field stores an empty message, so the modes that do not use a message leave none in
   * the model.
   */
  private void updateDcPropertySelectionMessage() {
    if(this.tfDcLabel.isEnabled()) {
      this.bean.getModel().getDConditions().setSelectionMessageForDc(this.tfDcLabel.getText());
    } else {
      this.bean.getModel().getDConditions().setSelectionMessageForDc(new String(""));
    }
  }

  public int getExpandedHeight()
  {
    return this.I__Height;
  }

  /**
   * The pool is created in the model right away. A null owner (from the Add Owner button) gives a
   * row labelled "Everyone" with no owners set here; a given owner becomes the pool's only owner
   * and also its label.
   */
  private void __addCondition(Object _predefinedOwner)
  {
    Object[] objarr_Row = new Object[4];
    JLabel label = new JLabel("Everyone");
    JButton butt_Edit = new JButton("Edit");
    JButton butt_Delete = new JButton(this.icon__Delete);

    SecondaryPool sp = this.bean.getModel().getConditions().createNewSecondaryPool();

    if (_predefinedOwner != null)
    {
      ArrayList list_PredefinedOwners = new ArrayList();
      list_PredefinedOwners.add(_predefinedOwner);

      sp.setOwners(list_PredefinedOwners);
      sp.sort();

      label.setText(_predefinedOwner.toString());
    }

    objarr_Row[0] = label;
    objarr_Row[1] = butt_Edit;
    objarr_Row[2] = butt_Delete;
    objarr_Row[3] = sp;

    butt_Delete.addActionListener(new action_DeleteConditionAdapter(objarr_Row));
    butt_Edit.addActionListener(new action_EditConditions_adapter(objarr_Row));
    butt_Delete.setMargin(new Insets(1, 1, 1, 1));

    this.list__AllConditions.add(objarr_Row);

    this.__paintAllConditions();
    updateBeanModel();
  }

  /**
   * Runs only when no VariableConditionsPane is already nested in the property container. It
   * disables every row's buttons, collapses this pane's parent and opens an expanded
   * ConditionsCreatorPane for the row's pool and label.
   */
  private void __editCondition(Object[] _row)
  {
    SecondaryPool obj_Condition = (SecondaryPool) _row[3];

    if (!this.builder.getPropertyContainerPanel().isComponentNest(VariableConditionsPane.class))
    {
      // while one condition is being edited, the other rows cannot be edited or deleted
      for(int i=0; i<this.list__AllConditions.size(); i++)
      {
        Object[] row = (Object[]) this.list__AllConditions.get(i);

        JButton butt_Edit = (JButton)row[1];
        butt_Edit.setEnabled(false);

        JButton butt_Delete = (JButton)row[2];
        butt_Delete.setEnabled(false);
      }
      ConditionsCreatorPane pane = new ConditionsCreatorPane(this.builder,this.WorkspaceArea,obj_Condition,this,(JLabel)_row[0], this.bean);
      this.getParentPane().__setExpandedOFF();
      ExpandablePane exp = this.builder.getPropertyContainerPanel().add(pane,"conditions Creator");
      exp.__setExpandON();

      this.builder.getPropertyContainerPanel().resizeAll();
      this.builder.getPropertyContainerPanel().repaint();
    }
  }

  /**
   * Turns every row's buttons back on. The repaint that follows applies the last-row rule to the
   * delete buttons again.
   */
  public void setAllButtonEnabled()
  {
    for (int i = 0; i < this.list__AllConditions.size(); i++)
    {
      Object[] row = (Object[]) this.list__AllConditions.get(i);

      JButton butt_Edit = (JButton) row[1];
      butt_Edit.setEnabled(true);

      JButton butt_Delete = (JButton) row[2];
      butt_Delete.setEnabled(true);
    }
    this.__paintAllConditions();
  }

  /**
   * Rebuilds the rows from the model and redraws them, always returning true.
   */
  public boolean refresh()
  {
    this.initializeAllConditions();
    this.__paintAllConditions();
    return true;
  }

  class action_AddConditionAdapter implements ActionListener
  {
    public action_AddConditionAdapter()
    {
    }

    public void actionPerformed(ActionEvent e)
    {
      __addCondition(null);
    }
  }

  /**
   * Holds the row array that eventDeleteConditionPressed uses to find and remove both the list
   * entry and its pool.
   */
  class action_DeleteConditionAdapter implements ActionListener
  {
    Object[] obj__Row;

    public action_DeleteConditionAdapter(Object[] _row)
    {
      this.obj__Row = _row;
    }

    public void actionPerformed(ActionEvent e)
    {
      eventDeleteConditionPressed(obj__Row);
    }
  }

  class action_OwnerAssignedAtAction_adapter implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {

      eventChooseRb_OwnerAssignedAtAction();

    }
  }

  class action_OwnerSelectedAtProcessStart_adapter implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      eventChooseRb_OwnerSelectedAtProcessStart();
    }
  }

  class action_SpecifyOwner_adapter implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      eventChooseRb_SpecifyOwner();
    }
  }

  /**
   * Passes its row to __editCondition, which reads the pool from element 3 and the label from
   * element 0.
   */
  class action_EditConditions_adapter implements ActionListener
  {
    Object[] row = null;

    public action_EditConditions_adapter(Object[] row)
    {
      this.row = row;
    }

    public void actionPerformed(ActionEvent e)
    {
      __editCondition(row);
    }
  }

  /**
   * Pairs an action with its display label; toString returns the label, so the combo box shows it.
   */
  class ActionBeanContext
  {
    AbstractActionBean action;
    String str_Label;
    public ActionBeanContext(AbstractActionBean action, String str_Label)
    {
      this.action = action;
      this.str_Label = str_Label;
    }

    public AbstractActionBean getAction()
    {
      return this.action;
    }

    public String toString()
    {
      return this.str_Label;
    }
  }

}
