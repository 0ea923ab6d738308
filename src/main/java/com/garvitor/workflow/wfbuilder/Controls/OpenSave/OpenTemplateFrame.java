/*
 * Shows an internal dialog where the user picks a template group and then one template from that
 * group. The constructor fills the group combo and builds one template combo model per group, and
 * the group listener swaps the template combo to the matching model. Ok or Cancel records the
 * choice and disposes the frame, after which the caller reads the getters and isCanceled.
 */
package com.garvitor.workflow.wfbuilder.Controls.OpenSave;

import com.garvitor.workflow.wfbuilder.Utils.Id_LabelStructure;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class OpenTemplateFrame
  extends JInternalFrame
{
  /**
   * One template combo model per group, at the group's index in cb__Groups; since each group keeps
   * its own model, a template picked in a group stays selected when the user switches away and
   * back.
   */
  private Vector v__CbTemplatesModels = new Vector();
  private String str__SelectedGroupId = null;
  private String str__SelectedTemplateId = null;
  private String str__SelectedTemplateName = null;
  /**
   * Starts true and only doOk clears it, so closing the frame any other way reports a cancel.
   */
  private boolean is__Canceled = true;
  public static String NO_TEMPLATE_ITEM_ID = "-1";

  JPanel pan__Main = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JButton butt__Ok = new JButton();
  JButton butt__Cancel = new JButton();
  JComboBox cb__Groups = new JComboBox();
  JPanel pan__SelectTemplate = new JPanel();
  JComboBox cb__Templates = new JComboBox();
  JLabel lab__Groups = new JLabel();
  JLabel lab__Templates = new JLabel();

  public OpenTemplateFrame(Vector _vecConfig)
  {
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // Index 0 holds the groups and index 1 a parallel vector whose entry i lists group i's
    // templates, e.g. groups [A, B] with templates [[a1, a2], [b1]].
    Vector v_Groups = (Vector)_vecConfig.get(0);
    Vector v_TemplatesForGroup = (Vector)_vecConfig.get(1);
    for (int i = 0; i < v_Groups.size(); i++)
    {
      Id_LabelStructure cnt_Group = (Id_LabelStructure)v_Groups.get(i);
      cb__Groups.addItem(cnt_Group);
      Vector v_Templates = (Vector)v_TemplatesForGroup.get(i);
      // A model built from a non-empty vector starts with its first template selected, so doOk
      // finds a selection to read.
      DefaultComboBoxModel cbm_Template = new DefaultComboBoxModel(v_Templates);
      v__CbTemplatesModels.add(cbm_Template);
    }
    // Needs at least one group whose template list is non-empty, otherwise these index-0 calls
    // throw.
    cb__Groups.setSelectedIndex(0);
    cb__Templates.setModel((DefaultComboBoxModel)this.v__CbTemplatesModels.get(0));
    cb__Templates.setSelectedIndex(0);
    // Added after the initial selection, so setup bypasses it; it fires for both the deselect and
    // select events of a change, and each run installs the model of the currently selected group.
    cb__Groups.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        int I_SelectedIndex = cb__Groups.getSelectedIndex();
        DefaultComboBoxModel dcbm = (DefaultComboBoxModel)v__CbTemplatesModels.get(I_SelectedIndex);
        cb__Templates.setModel(dcbm);
      }
    });

  }

  private void jbInit() throws Exception
  {
    this.getContentPane().setLayout(borderLayout1);
    this.setSize(new Dimension(630, 220));
    this.setTitle("Open Template");
    // Null layouts, so components are placed by the absolute bounds below, those inside
    // pan__SelectTemplate relative to that panel.
    pan__Main.setLayout(null);
    butt__Ok.setText("Ok");
    butt__Ok.setBounds(new Rectangle(105, 160, 75, 25));
    butt__Ok.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        doOk(e);
      }
    });
    butt__Cancel.setText("Cancel");
    butt__Cancel.setBounds(new Rectangle(395, 160, 75, 25));
    butt__Cancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        doCancel(e);
      }
    });
    cb__Groups.setBounds(new Rectangle(190, 20, 160, 20));
    pan__SelectTemplate.setBounds(new Rectangle(95, 20, 400, 120));
    pan__SelectTemplate.setLayout(null);
    pan__SelectTemplate.setBorder(BorderFactory.createBevelBorder(1));
    cb__Templates.setBounds(new Rectangle(190, 70, 160, 20));
    lab__Groups.setText("Groups");
    lab__Groups.setBounds(new Rectangle(95, 20, 75, 25));
    lab__Templates.setText("Templates");
    lab__Templates.setBounds(new Rectangle(93, 65, 70, 25));
    pan__SelectTemplate.add(lab__Templates, null);
    pan__SelectTemplate.add(lab__Groups, null);
    pan__SelectTemplate.add(cb__Templates, null);
    pan__SelectTemplate.add(cb__Groups, null);
    pan__Main.add(pan__SelectTemplate, null);
    pan__Main.add(butt__Cancel, null);
    pan__Main.add(butt__Ok, null);
    this.getContentPane().add(pan__Main, BorderLayout.CENTER);
  }

  void doOk(ActionEvent e)
  {
    is__Canceled = false;
    // Ids come from the Id_LabelStructure items, while the name is the template item's toString
    // text as shown in the combo.
    str__SelectedGroupId = ((Id_LabelStructure)cb__Groups.getSelectedItem()).getId();
    str__SelectedTemplateId = ((Id_LabelStructure)cb__Templates.getSelectedItem()).getId();
    str__SelectedTemplateName = cb__Templates.getSelectedItem().toString();
    dispose();
  }

  void doCancel(ActionEvent e)
  {
    is__Canceled = true;
    dispose();
  }

  public String getSelectedGroupId()
  {
    return str__SelectedGroupId;
  }

  public String getSelectedTemplateId()
  {
    return str__SelectedTemplateId;
  }

  public String getSelectedTemplateName()
  {
    return str__SelectedTemplateName;
  }

  public boolean isCanceled()
  {
    return is__Canceled;
  }
}
