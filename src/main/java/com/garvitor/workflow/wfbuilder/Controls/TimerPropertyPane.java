/*
 * Swing panel that edits a workflow bean's TimerProperty in two sections. The first sets a
 * days/hours/minutes span within which an action must be performed, and the second sets a span
 * within which the process must reach this step. Each section has notify-initiator and notify-list
 * options, and the first can also name an action to perform. The constructor lays out the controls
 * with absolute bounds, fills the notification-list combos from the workspace's template
 * variables, then copies the stored timer values into the controls. Each user change goes through
 * listeners that recompute enabled states where needed, write the whole control state back into
 * the TimerProperty and repaint the workspace, while is__Init keeps them from writing during the
 * constructor's restore.
 */
package com.garvitor.workflow.wfbuilder.Controls;

import com.garvitor.workflow.BuilderExternalClasses.IVariablesDOM_Description;
import com.garvitor.workflow.wfbuilder.Utils.Id_LabelStructure;
import com.garvitor.workflow.wfbuilder.model.container.GraphicBeanContainer;
import com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.AbstractActionBean;
import com.garvitor.workflow.wfbuilder.model.entity.property.timer.TimerProperty;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdom.Element;

public class TimerPropertyPane extends AbstractNestedPane implements IVariablesDOM_Description
{

  /**
   * Master checkbox of the first section; it is disabled when the constructor gets no action list,
   * and updateBeanModel then leaves every action-section field of the model untouched.
   */
  private JCheckBox				check__ActMustBePerformed = new JCheckBox("Action must be performed in");

  private JCheckBox			check__AMBP_NotifyToInitiator = new JCheckBox("Notify Initiator");
  private JCheckBox				check__AMBP_PerformAction = new JCheckBox("Perform Action ");
  private JCheckBox				check__AMBP_NotifyToList = new JCheckBox("Notify user list ");
  /**
   * Holds the notification-list entries from the template variables; its enabled state, not the
   * checkbox, is what updateBeanModel reads to decide whether to store a list name.
   */
  private JComboBox					cb__AMBP_NL = new JComboBox();

  private JCheckBox				check__PMRTS = new JCheckBox("Process must reach this step in");
  private JCheckBox			check__PMRTS_NotifyToInitiator = new JCheckBox("Notify Initiator");
  private JCheckBox				check__PMRTS_NotifyToList = new JCheckBox("Notify user list ");
  private JComboBox					cb__PMRTS_NL = new JComboBox();


  /**
   * Each spinner cycles through decimal strings (days 0 to 999, hours 0 to 23, minutes 0 to 59),
   * which is why updateBeanModel can cast getValue to String.
   */
  private JSpinner				spin__AMBP_Days = new JSpinner();
  private JSpinner				spin__AMBP_Hours = new JSpinner();
  private JSpinner				spin__AMBP_Min = new JSpinner();

  private JSpinner				spin__PMRTS_Days = new JSpinner();
  private JSpinner				spin__PMRTS_Hours = new JSpinner();
  private JSpinner				spin__PMRTS_Min = new JSpinner();

  /**
   * Holds ActionInfo wrappers for the actions passed to the constructor; it stays empty when that
   * list is null or empty, and an empty combo keeps Perform Action disabled.
   */
  private JComboBox					cb__Actions = new JComboBox();

  private GenericGraphicBean		bean = null;
  private GraphicBeanContainer	workspace = null;

  /**
   * False until the constructor has restored the stored values; setSelectedItem and setValue
   * during that restore fire item and change events, and updateBeanModel ignores them while this
   * is false.
   */
  private boolean					is__Init = false;

	public TimerPropertyPane(int startWidth, GenericGraphicBean _bean, List _actions, GraphicBeanContainer _workspace)
	{
		super();

		super.expandedHeight = 250;
		
		bean = _bean;
		// workspace must be set before __initSwingComponents, because __initNL reads the template
		// variables from it while the controls are built.
		workspace = _workspace;
		
		__initSwingComponents(startWidth);
		
		TimerProperty bean_TP = bean.getModel().getTimerProprty();
		
    // With no action list the whole first section is skipped and its master checkbox disabled, so
    // none of its stored values are shown.
    if(_actions != null)
    {
    
//   Fill actions combo
      for(int i=0; i< _actions.size(); i++)
        cb__Actions.addItem(new ActionInfo((AbstractActionBean)_actions.get(i)));
        
      if(bean_TP.getFlagAMBP())
      {
        check__ActMustBePerformed.setSelected(true);
        check__AMBP_NotifyToInitiator.setSelected(bean_TP.canAMBP_NotifyInitiator());
        
//  action
        if(bean_TP.getBeanAMPBP_Action() != null)
        {
          // The stored action is found by equals against each wrapped bean; when none matches,
          // Perform Action stays unchecked.
          for(int i=0; i<cb__Actions.getItemCount(); i++)
          {
            Object obj_Item = cb__Actions.getItemAt(i);
            if(obj_Item instanceof ActionInfo)
            {
              if(bean_TP.getBeanAMPBP_Action().equals(((ActionInfo)obj_Item).getAction()))
              {
                cb__Actions.setSelectedItem(obj_Item);
                check__AMBP_PerformAction.setSelected(true);
                break;
              }
            }
        }}
//  notification list
        String str_ABMP_NLName = bean_TP.getAMBP_NLName();
        if(str_ABMP_NLName != null)
        {
          // The stored name is the getId of the entry chosen earlier, so it is matched back by id;
          // a name with no matching entry leaves Notify user list unchecked.
          for(int i=0; i<cb__AMBP_NL.getItemCount(); i++)
          {
            String str_NLName = ((Id_LabelStructure)cb__AMBP_NL.getItemAt(i)).getId();
            if(str_NLName.equals(str_ABMP_NLName))
            {
              cb__AMBP_NL.setSelectedIndex(i);
              check__AMBP_NotifyToList.setSelected(true);
              break;
        }}}
      }
      
      // Spinner values are restored even when the flag is off; each stored value has to equal one
      // of the spinner's strings, because SpinnerListModel.setValue rejects anything outside its
      // list.
      if(bean_TP.getAMBP_Days() != null)
        spin__AMBP_Days.setValue(bean_TP.getAMBP_Days());
      if(bean_TP.getAMBP_Hours() != null)
        spin__AMBP_Hours.setValue(bean_TP.getAMBP_Hours());
      if(bean_TP.getAMBP_Min() != null)
        spin__AMBP_Min.setValue(bean_TP.getAMBP_Min());

    }
    else
    {
      check__ActMustBePerformed.setEnabled(false);
    }

    
    // The second section is restored whether or not an action list was given.
    if(bean_TP.getFlagPMRTS())
    {
      check__PMRTS.setSelected(true);
      
      if(bean_TP.canPMRTS_NotifyInitiator())
        check__PMRTS_NotifyToInitiator.setSelected(true);
    
      String str_PMRTS_NLName = bean_TP.getPMRTS_NLName();
      if(str_PMRTS_NLName != null)
      {
        for(int i=0; i<cb__PMRTS_NL.getItemCount(); i++)
        {
          String str_NLName = ((Id_LabelStructure)cb__PMRTS_NL.getItemAt(i)).getId();
          if(str_NLName.equals(str_PMRTS_NLName))
          {
            cb__PMRTS_NL.setSelectedIndex(i);
            check__PMRTS_NotifyToList.setSelected(true);
            break;
      }}}
    }
    
    if(bean_TP.getPMRTS_Days() != null)
     spin__PMRTS_Days.setValue(bean_TP.getPMRTS_Days());
    if(bean_TP.getPMRTS_Hours() != null)
      spin__PMRTS_Hours.setValue(bean_TP.getPMRTS_Hours());
    if(bean_TP.getPMRTS_Min() != null)
      spin__PMRTS_Min.setValue(bean_TP.getPMRTS_Min());

    
    // Set only after all restoring calls, so from here on listener events reach updateBeanModel.
    is__Init = true;
    
    // Brings enablement in line with the restored check states, since __initSwingComponents left
    // every sub-control disabled.
    __setComponentProperties();
	}

  /**
   * Derives each sub-control's enabled state from the checkboxes and the combo contents; listeners
   * call it before updateBeanModel because that method reads enabled states, not just selections.
   */
  private void __setComponentProperties()
  {
    check__AMBP_NotifyToInitiator.setEnabled(check__ActMustBePerformed.isSelected());
    check__AMBP_PerformAction.setEnabled(check__ActMustBePerformed.isSelected());
    check__AMBP_NotifyToList.setEnabled(check__ActMustBePerformed.isSelected());
    
    spin__AMBP_Days.setEnabled(check__ActMustBePerformed.isSelected());
    spin__AMBP_Hours.setEnabled(check__ActMustBePerformed.isSelected());
    spin__AMBP_Min.setEnabled(check__ActMustBePerformed.isSelected());

    // Unchecking the master clears its sub-options, so a later re-check starts with none of them
    // set.
    if(!check__ActMustBePerformed.isSelected())
    {
      check__AMBP_NotifyToInitiator.setSelected(false);
      check__AMBP_PerformAction.setSelected(false);
      check__AMBP_NotifyToList.setSelected(false);
      cb__Actions.setEnabled(false);
    }

    if(cb__Actions.isEnabled())
      cb__Actions.setEnabled(cb__Actions.getItemCount() > 0);
    // Perform Action can't be enabled without actions to choose from; an empty action combo leaves
    // it disabled even with the master checked.
    if(check__AMBP_PerformAction.isEnabled())
      check__AMBP_PerformAction.setEnabled(cb__Actions.getItemCount() > 0);
    
    // Final word on the action combo: it is enabled exactly when Perform Action is checked,
    // whatever the two earlier steps set.
    cb__Actions.setEnabled(check__AMBP_PerformAction.isSelected());

    // Enabled only when Notify user list is checked and at least one list exists; since
    // DefaultComboBoxModel selects its first added item, an enabled combo has a selected item for
    // updateBeanModel to read.
    cb__AMBP_NL.setEnabled(check__AMBP_NotifyToList.isSelected());
    if(cb__AMBP_NL.isEnabled())
      cb__AMBP_NL.setEnabled(cb__AMBP_NL.getItemCount() > 0);
    if(check__AMBP_NotifyToList.isEnabled())
      check__AMBP_NotifyToList.setEnabled(cb__AMBP_NL.getItemCount() > 0);

    check__PMRTS_NotifyToInitiator.setEnabled(check__PMRTS.isSelected());
    check__PMRTS_NotifyToList.setEnabled(check__PMRTS.isSelected());

    spin__PMRTS_Days.setEnabled(check__PMRTS.isSelected());
    spin__PMRTS_Hours.setEnabled(check__PMRTS.isSelected());
    spin__PMRTS_Min.setEnabled(check__PMRTS.isSelected());
    
    // Same clearing for the second section's sub-options.
    if(!check__PMRTS.isSelected())
    {
      check__PMRTS_NotifyToInitiator.setSelected(false);
      check__PMRTS_NotifyToList.setSelected(false);
    }

    cb__PMRTS_NL.setEnabled(check__PMRTS_NotifyToList.isSelected());

    if(cb__PMRTS_NL.isEnabled())
      cb__PMRTS_NL.setEnabled(cb__PMRTS_NL.getItemCount() > 0);
    if(check__PMRTS_NotifyToList.isEnabled())
      check__PMRTS_NotifyToList.setEnabled(cb__PMRTS_NL.getItemCount() > 0);
  }

  /**
   * Places every control with absolute bounds and advances I_BeginHeight by each row's height,
   * read back with getHeight right after setBounds. Traced through, rows start at y 5, 30, 60, 80,
   * 100, 140, 165, 190 and 215, and the last row ends at 235, inside the 250-pixel expandedHeight.
   */
  private void __initSwingComponents(int startWidth)
  {
    this.setLayout(null);
    this.setSize(startWidth, super.expandedHeight);
    
		int I_BeginHeight = 5;
    
		check__ActMustBePerformed.setBounds(5, I_BeginHeight, 200, 25);
    check__ActMustBePerformed.setMargin(new Insets(0,0,0,0));
    I_BeginHeight += check__ActMustBePerformed.getHeight();
    // The spinner row is 200 pixels wide (60+20+40+20+40+20) and starts at startWidth minus 220,
    // so it ends 20 pixels from the right edge; for startWidth 400 the pieces sit at x 180, 240,
    // 260, 300, 320 and 360.
    spin__AMBP_Days.setBounds(startWidth - 220, I_BeginHeight, 60, 25);
    JLabel label_ABMPDays = new JLabel("DD");
    label_ABMPDays.setBounds(spin__AMBP_Days.getX()+spin__AMBP_Days.getWidth(),
                            I_BeginHeight, 20, 25);
    this.add(label_ABMPDays);
    spin__AMBP_Hours.setBounds(spin__AMBP_Days.getX()+spin__AMBP_Days.getWidth() + label_ABMPDays.getWidth(),
                               I_BeginHeight, 40, 25);
    JLabel label_ABMPHours = new JLabel("HH");
    label_ABMPHours.setBounds(spin__AMBP_Hours.getX()+spin__AMBP_Hours.getWidth(),
                              I_BeginHeight, 20, 25);
    this.add(label_ABMPHours);
    spin__AMBP_Min.setBounds(spin__AMBP_Hours.getX()+spin__AMBP_Hours.getWidth() + label_ABMPHours.getWidth(),
                             I_BeginHeight, 40, 25);
    JLabel label_ABMPMin = new JLabel("MM");
    label_ABMPMin.setBounds(spin__AMBP_Min.getX()+spin__AMBP_Min.getWidth(),
                            I_BeginHeight, 20, 25);
    this.add(label_ABMPMin);
    // The text fields are disabled so values change only through the arrows and stay within the
    // list strings.
    spin__AMBP_Days.setModel(new SpinnerListModel(__createListDays()));
    ((JSpinner.DefaultEditor)spin__AMBP_Days.getEditor()).getTextField().setEnabled(false);
    spin__AMBP_Hours.setModel(new SpinnerListModel(__createListHours()));
    ((JSpinner.DefaultEditor)spin__AMBP_Hours.getEditor()).getTextField().setEnabled(false);
    spin__AMBP_Min.setModel(new SpinnerListModel(__createListMin()));
    ((JSpinner.DefaultEditor)spin__AMBP_Min.getEditor()).getTextField().setEnabled(false);
    
    // The extra 5 pixels leave a gap below the spinner row.
    I_BeginHeight += spin__AMBP_Min.getHeight() + 5;
    
		check__AMBP_NotifyToInitiator.setMargin(new Insets(0,0,0,0));
		check__AMBP_NotifyToInitiator.setBounds(15, I_BeginHeight, 150, 20);
		check__AMBP_PerformAction.setMargin(new Insets(0,0,0,0));
		I_BeginHeight += check__AMBP_NotifyToInitiator.getHeight();
		check__AMBP_PerformAction.setBounds(15, I_BeginHeight, 110, 20);
    cb__Actions.setBounds(check__AMBP_PerformAction.getX()+check__AMBP_PerformAction.getWidth(),
                          I_BeginHeight, 90, 20);
		I_BeginHeight += check__AMBP_PerformAction.getHeight();
		check__AMBP_NotifyToList.setMargin(new Insets(0,0,0,0));
		check__AMBP_NotifyToList.setBounds(15, I_BeginHeight, 110, 20);
    cb__AMBP_NL.setBounds(check__AMBP_NotifyToList.getX() + 
                                            check__AMBP_NotifyToList.getWidth(),
                          I_BeginHeight,
                          90, 20);
    // Both notification combos are filled from the same template variables, so they list the same
    // entries.
    __initNL(cb__AMBP_NL);
    if(cb__AMBP_NL.getItemCount() == 0)
      cb__AMBP_NL.setEnabled(false);
    // The extra 20 pixels separate the two sections.
    I_BeginHeight += check__AMBP_NotifyToList.getHeight() + 20;
    
		check__PMRTS.setMargin(new Insets(0,0,0,0));
		check__PMRTS.setBounds(5,I_BeginHeight,200,25);
		I_BeginHeight += check__PMRTS.getHeight();
    spin__PMRTS_Days.setBounds(startWidth - 220, I_BeginHeight, 60, 25);
    JLabel label_PMRTSDays = new JLabel("DD");
    label_PMRTSDays.setBounds(spin__PMRTS_Days.getX()+spin__PMRTS_Days.getWidth(),
                              I_BeginHeight, 20, 25);
    this.add(label_PMRTSDays);
    spin__PMRTS_Hours.setBounds(spin__PMRTS_Days.getX()+spin__PMRTS_Days.getWidth() + label_PMRTSDays.getWidth(),
                               I_BeginHeight, 40, 25);
    JLabel label_PMRTSHours = new JLabel("HH");
    label_PMRTSHours.setBounds(spin__PMRTS_Hours.getX()+spin__PMRTS_Hours.getWidth(),
                              I_BeginHeight, 20, 25);
    this.add(label_PMRTSHours);
    spin__PMRTS_Min.setBounds(spin__PMRTS_Hours.getX()+spin__PMRTS_Hours.getWidth() + label_PMRTSHours.getWidth(),
                              I_BeginHeight, 40, 25);
    JLabel label_PMRTSMin = new JLabel("MM");
    label_PMRTSMin.setBounds(spin__PMRTS_Min.getX()+spin__PMRTS_Min.getWidth(),
                             I_BeginHeight, 20, 25);
    this.add(label_PMRTSMin);
    spin__PMRTS_Days.setModel(new SpinnerListModel(__createListDays()));
    ((JSpinner.DefaultEditor)spin__PMRTS_Days.getEditor()).getTextField().setEnabled(false);
    spin__PMRTS_Hours.setModel(new SpinnerListModel(__createListHours()));
    ((JSpinner.DefaultEditor)spin__PMRTS_Hours.getEditor()).getTextField().setEnabled(false);
    spin__PMRTS_Min.setModel(new SpinnerListModel(__createListMin()));
    ((JSpinner.DefaultEditor)spin__PMRTS_Min.getEditor()).getTextField().setEnabled(false);
    
    
		// Advances by the first section's spinner height, which equals the 25 pixels used for this
		// section's spinners.
		I_BeginHeight += spin__AMBP_Days.getHeight();
		check__PMRTS_NotifyToInitiator.setMargin(new Insets(0,0,0,0));
		check__PMRTS_NotifyToInitiator.setBounds(15, I_BeginHeight, 200, 25);
		I_BeginHeight += check__PMRTS_NotifyToInitiator.getHeight();
		check__PMRTS_NotifyToList.setMargin(new Insets(0,0,0,0));
		check__PMRTS_NotifyToList.setBounds(15, I_BeginHeight, 110, 20);
    cb__PMRTS_NL.setBounds(check__PMRTS_NotifyToList.getX() + 
                                            check__PMRTS_NotifyToList.getWidth(),
                          I_BeginHeight,
                          90, 20);
    __initNL(cb__PMRTS_NL);
    if(cb__PMRTS_NL.getItemCount() == 0)
      cb__PMRTS_NL.setEnabled(false);
		
    // Everything starts disabled; the constructor's final __setComponentProperties call enables
    // what the restored state allows.
    spin__AMBP_Days.setEnabled(false);
		spin__AMBP_Hours.setEnabled(false);
		spin__AMBP_Min.setEnabled(false);

		spin__PMRTS_Days.setEnabled(false);
		spin__PMRTS_Hours.setEnabled(false);
		spin__PMRTS_Min.setEnabled(false);
		
		check__AMBP_NotifyToInitiator.setEnabled(false);
		check__AMBP_PerformAction.setEnabled(false);
		check__PMRTS_NotifyToInitiator.setEnabled(false);

		cb__Actions.setEnabled(false);
		check__AMBP_NotifyToList.setEnabled(false);
		cb__AMBP_NL.setEnabled(false);

		check__PMRTS_NotifyToList.setEnabled(false);
		cb__PMRTS_NL.setEnabled(false);

		check__ActMustBePerformed.addActionListener(new action_CH_AMBP_adapter());
		check__PMRTS.addActionListener(new action_CH_PMRTS_adapter());
		check__AMBP_PerformAction.addActionListener(new action_CH_AMBP_PA_adapter());
		check__AMBP_NotifyToInitiator.addActionListener(new action_CH_AMBP_NI_adapter());
		check__PMRTS_NotifyToInitiator.addActionListener(new action_CH_PMRTS_NI_adapter());
    
    
		// Combos fire itemStateChanged for both the deselected and the selected item, so one
		// change writes the model twice; updateBeanModel rebuilds the same state each time.
		cb__Actions.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
        updateBeanModel();
			}
		});
    
		// Toggling a list checkbox changes the combo's enabled state, which updateBeanModel uses,
		// so enablement is refreshed first.
		check__AMBP_NotifyToList.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
        __setComponentProperties();
        updateBeanModel();
			}
		});
		check__PMRTS_NotifyToList.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
        __setComponentProperties();
        updateBeanModel();
			}
		});
    
		cb__AMBP_NL.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
        updateBeanModel();
			}
		});
		cb__PMRTS_NL.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
        updateBeanModel();
			}
		});
		// Spinner changes touch no enablement, so only the model is written.
		spin__AMBP_Days.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
        updateBeanModel();
			}
		});
		spin__AMBP_Hours.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
        updateBeanModel();
			}
		});
		spin__AMBP_Min.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
        updateBeanModel();
			}
		});
		spin__PMRTS_Days.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
        updateBeanModel();
			}
		});
		spin__PMRTS_Hours.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
        updateBeanModel();
			}
		});
		spin__PMRTS_Min.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
        updateBeanModel();
			}
		});
    
		this.add(check__ActMustBePerformed);
    this.add(spin__AMBP_Days);
    this.add(spin__AMBP_Hours);
    this.add(spin__AMBP_Min);
		this.add(check__AMBP_NotifyToInitiator);
		this.add(check__AMBP_PerformAction);
		this.add(cb__Actions);
		this.add(check__AMBP_NotifyToList);
		this.add(cb__AMBP_NL);
		this.add(check__PMRTS);
    this.add(spin__PMRTS_Days);
    this.add(spin__PMRTS_Hours);
    this.add(spin__PMRTS_Min);
		this.add(check__PMRTS_NotifyToInitiator);
		this.add(check__PMRTS_NotifyToList);
		this.add(cb__PMRTS_NL);
  }

   /**
    * Adds one entry per variable child of the template whose ii_type is notification_list, built
    * from its label and name attributes; other variable types are skipped, and with none the combo
    * stays empty.
    */
   private void __initNL(JComboBox _list)
  {
    Element el_TemplateInputs = workspace.getTemplateVariables();
    List list_Inputs = el_TemplateInputs.getChildren("variable");
    
    for(int i=0; i<list_Inputs.size(); i++)
    {
      Element el_Input = (Element)list_Inputs.get(i);
      String str_IType = el_Input.getAttributeValue("ii_type");
  
      if(str_IType.equals("notification_list"))
      {
        String str_IName = el_Input.getAttributeValue("name");
        String str_ILabel = el_Input.getAttributeValue("label");

        _list.addItem(new Id_LabelStructure(str_ILabel, str_IName));
  }}}

  /**
   * Writes the full control state into the TimerProperty rather than just the changed field, so
   * every listener can call it alike. An unchecked section stores null for days, hours and
   * minutes; a checked one stores the spinner strings, such as "2", "5" and "30".
   */
  void updateBeanModel()
  {
    if(!is__Init) return;
    
    TimerProperty bean_TP = bean.getModel().getTimerProprty();

    // A disabled master means no action list was given; the action-section fields of the model
    // then keep the values they were loaded with.
    if(check__ActMustBePerformed.isEnabled())
    {
      bean.getModel().getTimerProprty().setAMBP_NotifyInitiator(check__AMBP_NotifyToInitiator.isSelected());
      
      if(check__ActMustBePerformed.isSelected())
      {
        bean_TP.setAMBP_Days((String)spin__AMBP_Days.getValue());
        bean_TP.setAMBP_Hours((String)spin__AMBP_Hours.getValue());
        bean_TP.setAMBP_Min((String)spin__AMBP_Min.getValue());
      }
      else
      {
        bean_TP.setAMBP_Days(null);
        bean_TP.setAMBP_Hours(null);
        bean_TP.setAMBP_Min(null);
      }

      // Cleared first so an unchecked Perform Action or a selection that is not an ActionInfo
      // leaves no stale action.
      bean_TP.setBeanAMPBP_Action(null);
      if(check__AMBP_PerformAction.isSelected())
        if(cb__Actions.getSelectedItem() instanceof ActionInfo)
          bean_TP.setBeanAMPBP_Action(((ActionInfo)cb__Actions.getSelectedItem()).getAction());
    
      // Keyed on enabled, which __setComponentProperties sets only when the list checkbox is
      // checked and the combo has entries.
      if(cb__AMBP_NL.isEnabled())
      {
        String str_NLName = ((Id_LabelStructure)cb__AMBP_NL.getSelectedItem()).getId();
        bean_TP.setAMBP_NLName(str_NLName);
      }
      else
        bean_TP.setAMBP_NLName(null);
    }
    
    // The second section is written whether or not an action list was given.
    bean_TP.setPMRTS_NotifyInitiator(check__PMRTS_NotifyToInitiator.isSelected());
    if(cb__PMRTS_NL.isEnabled())
    {
      String str_NLName = ((Id_LabelStructure)cb__PMRTS_NL.getSelectedItem()).getId();
      bean_TP.setPMRTS_NLName(str_NLName);
    }
    else
      bean_TP.setPMRTS_NLName(null);

    if(check__PMRTS.isSelected())
    {
      bean_TP.setPMRTS_Days((String)spin__PMRTS_Days.getValue());
      bean_TP.setPMRTS_Hours((String)spin__PMRTS_Hours.getValue());
      bean_TP.setPMRTS_Min((String)spin__PMRTS_Min.getValue());
    }
    else
    {
      bean_TP.setPMRTS_Days(null);
      bean_TP.setPMRTS_Hours(null);
      bean_TP.setPMRTS_Min(null);
    }

    workspace.repaint();
  }
  
  /**
   * Returns "0" to "999" as strings; each spinner gets its own fresh list from these builders.
   */
  private List __createListDays()
  {
    List list_Return = new ArrayList();
    for(int i=0; i<1000; i++)
      list_Return.add(String.valueOf(i));
    
    return list_Return;
  }
  private List __createListHours()
  {
    List list_Return = new ArrayList();
    for(int i=0; i<24; i++)
      list_Return.add(String.valueOf(i));
    
    return list_Return;
  }
  private List __createListMin()
  {
    List list_Return = new ArrayList();
    for(int i=0; i<60; i++)
      list_Return.add(String.valueOf(i));
    
    return list_Return;

  }


  /**
   * Master checkboxes and Perform Action change other controls' enablement, so their adapters
   * refresh it before writing; the Notify Initiator adapters only write, as those boxes affect no
   * other control.
   */
  class action_CH_AMBP_adapter implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      __setComponentProperties();
      updateBeanModel();
    }
  }
  class action_CH_AMBP_PA_adapter implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      __setComponentProperties();
      updateBeanModel();
    }
  }
  class action_CH_AMBP_NI_adapter implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      updateBeanModel();
    }
  }
  class action_CH_PMRTS_adapter implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      __setComponentProperties();
      updateBeanModel();
    }
  }
  class action_CH_PMRTS_NI_adapter implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      updateBeanModel();
    }
  }

  /**
   * Wraps an action bean so the combo shows its label through toString, while getAction returns
   * the bean itself for equals matching and storage.
   */
  class ActionInfo
  {
    AbstractActionBean action;
    
    public ActionInfo(AbstractActionBean action)
    {
      this.action = action;
    }
    
    public String toString()
    {
      return action.getLabel();
    }
    
    public AbstractActionBean getAction()
    {
      return action;
    }
  }

}
