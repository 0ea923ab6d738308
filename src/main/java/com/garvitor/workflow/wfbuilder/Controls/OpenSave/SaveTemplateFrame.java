/*
 * Shows an internal dialog for naming a template and choosing its group before a save. The
 * constructor preselects the group and name, the text field's key handlers cut the name to 64
 * characters and strip '<', '>' and '&', and doOk looks up whether the name already exists in the
 * chosen group. After disposal the caller reads isCanceled, getGroupId, getTemplateName,
 * getTemplateId and isSaveAsNewRecord, which use the live combo and text field or the id found by
 * doOk.
 */
package com.garvitor.workflow.wfbuilder.Controls.OpenSave;

import com.garvitor.workflow.wfbuilder.Utils.Id_LabelStructure;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SaveTemplateFrame
  extends JInternalFrame implements KeyListener
{
  private boolean is__Canceled = true;
  /**
   * Index 0 is the list of groups and index 1 a parallel vector whose entry i holds the
   * Id_LabelStructure templates of group i.
   */
  private Vector v__AllGroupsAndTemplates;
  /**
   * Stays null unless doOk finds a template in the chosen group whose label equals the entered
   * name.
   */
  private String str__TemplateId = null;
  private boolean is__NewTemplate;

  BorderLayout borderLayout1 = new BorderLayout();
  JPanel pan__Main = new JPanel();
  JPanel pan__Config = new JPanel();
  JButton butt__Ok = new JButton();
  JButton butt__Cancel = new JButton();
  JLabel lab__TemplatesGroup = new JLabel();
  JLabel lab__TemplatesName = new JLabel();
  JComboBox cb__TemplatesGroup = new JComboBox();
  JTextField tf__TemplatesName = new JTextField();


  public SaveTemplateFrame(String _templateName,
                           String _groupId,
                           Vector _groupsAndTemplates,
                           boolean _isNewTemplate)
  {
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    v__AllGroupsAndTemplates = _groupsAndTemplates;
    String str_groupId = _groupId;
    int I_SelectedGroupId= 0;
    // The selection becomes the last group whose id equals _groupId, or the first group when none
    // matches; e.g. ids ["7", "9"] with _groupId "9" select index 1.
    List _groupList = (List)v__AllGroupsAndTemplates.get(0);
    for (int i = 0; i < _groupList.size(); i++)
    {
      Id_LabelStructure cnt = (Id_LabelStructure) _groupList.get(i);
      cb__TemplatesGroup.addItem(cnt);
      String str_Id = cnt.getId();
      if (str_Id.equals(str_groupId)) I_SelectedGroupId = i;
    }
    cb__TemplatesGroup.setSelectedIndex(I_SelectedGroupId);
    // Overwrites the placeholder text set in jbInit; a null name leaves the field empty.
    if (_templateName != null)
    {
      tf__TemplatesName.setText(_templateName);
    }
    else
    {
      tf__TemplatesName.setText("");
    }
    // Key handling applies only to typed input; the prefilled name above is set directly.
    tf__TemplatesName.addKeyListener(this);
    this.is__NewTemplate = _isNewTemplate;
  }


  private void jbInit() throws Exception
  {
    this.getContentPane().setLayout(borderLayout1);
    this.setSize(new Dimension(466, 227));
    this.setTitle("Save Template");
    // Null layouts: components are placed by the absolute bounds below, those inside pan__Config
    // relative to that panel.
    pan__Main.setLayout(null);
    pan__Config.setBounds(new Rectangle(35, 20, 390, 115));
    pan__Config.setBorder(BorderFactory.createBevelBorder(1));
    pan__Config.setLayout(null);
    butt__Ok.setText("Ok");
    butt__Ok.setBounds(new Rectangle(35, 150, 110, 35));
    butt__Ok.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        doOk(e);
      }
    });
    butt__Cancel.setText("Cancel");
    butt__Cancel.setBounds(new Rectangle(315, 150, 110, 35));
    butt__Cancel.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        doCancel(e);
      }
    });
    lab__TemplatesGroup.setText("Template's Group");
    lab__TemplatesGroup.setBounds(new Rectangle(15, 15, 160, 30));
    lab__TemplatesName.setText("Template's Name");
    lab__TemplatesName.setBounds(new Rectangle(15, 65, 165, 25));
    cb__TemplatesGroup.setBounds(new Rectangle(220, 20, 150, 25));
    tf__TemplatesName.setText("jTextField1");
    tf__TemplatesName.setBounds(new Rectangle(220, 65, 150, 25));
    pan__Main.add(butt__Cancel, null);
    pan__Main.add(butt__Ok, null);
    pan__Main.add(pan__Config, null);
    pan__Config.add(tf__TemplatesName, null);
    pan__Config.add(cb__TemplatesGroup, null);
    pan__Config.add(lab__TemplatesName, null);
    pan__Config.add(lab__TemplatesGroup, null);
    this.getContentPane().add(pan__Main, BorderLayout.CENTER);
  }

  void doOk(ActionEvent e)
  {
    // Only this path clears the flag; Cancel and closing the frame leave the initial true.
    is__Canceled = false;
    int I_SelectedGroupIndex = cb__TemplatesGroup.getSelectedIndex();
    Vector v_AllTemplates = (Vector)v__AllGroupsAndTemplates.get(1);
    Vector v_SelectedGroupTemplates = (Vector)v_AllTemplates.get(I_SelectedGroupIndex);
    String str_SelectedTemplateName = tf__TemplatesName.getText();
    // Exact, case-sensitive label match within the chosen group; the first match wins, and a name
    // not found leaves str__TemplateId null.
    for (int i = 0; i < v_SelectedGroupTemplates.size(); i++)
    {
      Id_LabelStructure cnt_Template = (Id_LabelStructure)v_SelectedGroupTemplates.get(i);
      String str_TemplateName = cnt_Template.toString();
      if (str_TemplateName.equals(str_SelectedTemplateName))
      {
        str__TemplateId = cnt_Template.getId();
        break;
      }
    }
    dispose();
  }

  void doCancel(ActionEvent e)
  {
    dispose();
  }

  /**
   * Reads the combo's current selection, not a value saved by doOk.
   */
  public String getGroupId()
  {
    return ((Id_LabelStructure)cb__TemplatesGroup.getSelectedItem()).getId();
  }

  public String getTemplateName()
  {
    return tf__TemplatesName.getText();
  }

  /**
   * A isSaveAsNewRecord() method. Returns true if the selected group already
   * contains a template with the entered name.
   *
   * @return boolean
   */
  public boolean isSaveAsNewRecord()
  {
    // Uses the same exact label comparison as doOk, so with unchanged inputs it is true exactly
    // when doOk's search matched.
    int I_SelectedGroupIndex = cb__TemplatesGroup.getSelectedIndex();
    Vector v_AllTemplates = (Vector)v__AllGroupsAndTemplates.get(1);
    Vector v_SelectedGroupTemplates = (Vector)v_AllTemplates.get(I_SelectedGroupIndex);
    for (int i = 0; i < v_SelectedGroupTemplates.size(); i++)
    {
      Id_LabelStructure cnt_Template = (Id_LabelStructure)v_SelectedGroupTemplates.get(i);
      if (cnt_Template.toString().equals(tf__TemplatesName.getText()))
      {
        return true;
      }
    }
    return false;
  }

  public String getTemplateId()
  {
    return this.str__TemplateId;
  }

  public boolean isNewTemplate()
  {
    return this.is__NewTemplate;
  }

  /**
   * A isCanceled() method. If user canceled save dialog, it's return true.
   *
   * @return boolean
   */
  public boolean isCanceled()
  {
    return this.is__Canceled;
  }

  public void keyTyped(KeyEvent e)
  {
  }

  public void keyPressed(KeyEvent e)
  {
    // Runs before the pressed key's character enters the field, so it trims text already too long,
    // e.g. a 70-character name cut to its first 64.
    if (tf__TemplatesName.getText().length() > 64)
    {
      String str_Text = tf__TemplatesName.getText();
      str_Text = str_Text.substring(0,64);
      tf__TemplatesName.setText(str_Text);
    }
    return;
  }

  public void keyReleased(KeyEvent e)
  {
    // Only when the released key typed one of the three symbols; removeSpecialSymbols then strips
    // every occurrence in the field, not just the one typed.
    if ((e.getKeyChar() == '<') || (e.getKeyChar() == '>') || (e.getKeyChar() == '&'))
    {
      String str_Text = tf__TemplatesName.getText();
      str_Text = removeSpecialSymbols(str_Text);
      tf__TemplatesName.setText(str_Text);
    }
    // Applies the 64-character cap again once the typed character is in the field.
    if (tf__TemplatesName.getText().length() > 64)
    {
      tf__TemplatesName.setText(tf__TemplatesName.getText().substring(0, 64));
    }
    return;
  }

  /**
   * A removeSpecialSymbols() method. Remove from the setted string these simbols: "<", ">" and "&".
   *
   * @param _input String
   * @return String
   */
  private String removeSpecialSymbols(String _input)
  {
    // Each pass removes the first remaining '<', else the first '>', else the first '&', then
    // restarts; a pass finding none ends the loop. For "a<b&c>" the passes give "ab&c>", "ab&c",
    // then "abc".
    boolean is_AnySpecialSimbols = true;
    while (is_AnySpecialSimbols)
    {
      if (_input.indexOf('<') != -1)
      {
        int I_Start = _input.indexOf('<');
        String str_Dubl = _input;
        // When the symbol is the last character nothing follows it, so only the prefix is kept.
        _input = _input.substring(0, I_Start) + (I_Start < (str_Dubl.length() -1) ? str_Dubl.substring(I_Start + 1) : "");
        continue;
      }
      if (_input.indexOf('>') != -1)
      {
        int I_Start = _input.indexOf('>');
        String str_Dubl = _input;
        _input = _input.substring(0, I_Start) + (I_Start < (str_Dubl.length() - 1) ? str_Dubl.substring(I_Start + 1) : "");
        continue;
      }
      if (_input.indexOf('&') != -1)
      {
        int I_Start = _input.indexOf('&');
        String str_Dubl = _input;
        _input = _input.substring(0, I_Start) + (I_Start < (str_Dubl.length() - 1) ? str_Dubl.substring(I_Start + 1) : "");
        continue;
      }
      is_AnySpecialSimbols = false;
    }

    return _input;
  }

}
