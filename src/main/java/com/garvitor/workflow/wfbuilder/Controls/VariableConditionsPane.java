/*
 * Edits one variable condition of a workflow bean: the user picks a template variable, a
 * comparison and a value, and each control change is written into the bean model's VC property.
 * Construction lays out the controls, then __parseVariablesAndSetAllControls fills the variable
 * list from the workspace template and restores the stored condition; refresh repeats that fill.
 * __setControlMode decides which value control is shown and which comparisons are allowed for the
 * chosen variable's type. updateBeanModel does the writing, guarded by the initialized flag. The
 * Ok button saves, then dispose removes the pane, expands the condition results pane and
 * re-enables its buttons.
 */
package com.garvitor.workflow.wfbuilder.Controls;

import com.garvitor.workflow.BuilderExternalClasses.IExternalDBStructureDOM_Description;
import com.garvitor.workflow.BuilderExternalClasses.IVariablesDOM_Description;
import com.garvitor.workflow.wfbuilder.BuilderApplet;
import com.garvitor.workflow.wfbuilder.model.container.GraphicBeanContainer;
import com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.jdom.Element;

/**
 * Uses absolute positioning, so every control is placed by hand relative to the combo above it and
 * the panel width.
 */
public class VariableConditionsPane extends AbstractNestedPane  implements Refreshable,IVariablesDOM_Description,IExternalDBStructureDOM_Description
{
  private BuilderApplet builder;
  private GenericGraphicBean bean;
  private GraphicBeanContainer workspace;
  private JLabel label_VCD;
  private ConditionResultsPane pane__CR;
  /**
   * Panel width from the constructor; for example, 300 gives the variable combo and value field a
   * width of 280.
   */
  private int I__Width;  
  private int I__Height = 150;
  private JComboBox cb__Variables= new JComboBox();
  /**
   * Value choices for db_column variables, loaded from the external table; it shares one row with
   * the text field and the True/False buttons, and __setControlMode shows only one of them.
   */
  private JComboBox cb__DBFieldValues= new JComboBox();
  private JTextField tf__VariableValue = new JTextField();
  private  JButton  butt__Ok = new JButton("Ok");
  
  JComboBox cb__ComparisonSymbols = new JComboBox();
  JRadioButton rb__Yes = new JRadioButton("True");
  JRadioButton rb__No = new JRadioButton("False");
  JRadioButton rb__Equal = new JRadioButton("=");
  JRadioButton rb__NotEqual = new JRadioButton("!=");
  JRadioButton rb__GreatThen = new JRadioButton(">");
  JRadioButton rb__LowThen = new JRadioButton("<");
  
  /**
   * The two groups make each set exclusive, so updateBeanModel sees at most one comparison radio
   * and one of True/False selected.
   */
  ButtonGroup bg__Boolean = new ButtonGroup();
  ButtonGroup bg__CompSymbols = new ButtonGroup();
  
  /**
   * Stays false while the controls are being filled from the model, so listeners fired during a
   * fill do not overwrite the stored condition.
   */
  private boolean initialized = false;
  
  /**
   * workspace and bean are read during construction; label_VCD may be null, in which case no
   * description text is written.
   */
  public VariableConditionsPane(BuilderApplet _builder, GenericGraphicBean _bean, int _width, GraphicBeanContainer _workspace, JLabel _labelVCD, ConditionResultsPane _pane_CR)
  {
    this.builder = _builder;
    this.bean = _bean;
    this.I__Width = _width;
    this.workspace = _workspace;
    this.label_VCD = _labelVCD;
    this.pane__CR = _pane_CR;
    __initSwingObjects();
  }

  private void __initSwingObjects()
  {
    this.setSize(I__Width,I__Height);
    this.setLayout(null);
    
    // setSize already fixed the width, so getWidth equals I__Width: with 300 the button sits at x
    // 120, y 120, centred near the bottom edge.
    this.butt__Ok.setBounds((getWidth() - 60) / 2, I__Height - 30, 60, 20);
    // Saves before closing, because dispose takes the pane out of the property container.
    butt__Ok.addActionListener(new ActionListener()
                               {
                                 public void actionPerformed(ActionEvent e)
                                 {
                                   updateBeanModel();
                                   dispose();
                                   
                                 }

                               });
    
    this.add( butt__Ok );
    
    this.cb__Variables.setBounds(2, 2, this.I__Width - 20, 20);
    // Only switches the control mode for the new variable; values are saved by the listeners on
    // the other controls.
    this.cb__Variables.addItemListener(new changeItem_VariablesList_adapter( ));
    
    this.rb__Equal.setMargin(new Insets(0,0,0,0));
    // The comparison row starts 10 pixels below the combo, at y 32, with buttons 40 wide and 5
    // apart (x 2, 47, 92, 137).
    this.rb__Equal.setBounds(2,this.cb__Variables.getY() + this.cb__Variables.getHeight() + 10, 40, 20);
    
    this.rb__NotEqual.setMargin(new Insets(0,0,0,0));
    this.rb__NotEqual.setBounds(this.rb__Equal.getX() + this.rb__Equal.getWidth() + 5,this.cb__Variables.getY() + this.cb__Variables.getHeight() + 10, 40, 20);
      
    this.rb__LowThen.setMargin(new Insets(0,0,0,0));
    this.rb__LowThen.setBounds(this.rb__NotEqual.getX() + this.rb__NotEqual.getWidth() + 5,this.cb__Variables.getY() + this.cb__Variables.getHeight() + 10, 40, 20);
      
    this.rb__GreatThen.setMargin(new Insets(0,0,0,0));
    this.rb__GreatThen.setBounds(this.rb__LowThen.getX() + this.rb__LowThen.getWidth() + 5,this.cb__Variables.getY() + this.cb__Variables.getHeight() + 10, 40, 20);
    
    // Value row y: 32 + 20 + 10 = 62, shared by the text field, the value combo and the True/False
    // buttons.
    int I_VVC_Height = this.rb__Equal.getY() + this.rb__Equal.getHeight() + 10;
    this.tf__VariableValue.setBounds(2,I_VVC_Height,this.I__Width - 20, 20 );  
    
    this.cb__DBFieldValues.setBounds(2,I_VVC_Height,this.I__Width - 20, 20 );  
    // Starts hidden; __setControlMode shows it only for db_column variables.
    this.cb__DBFieldValues.setVisible(false);
    
    this.rb__Yes.setBounds(2,I_VVC_Height, 60, 20 );      
    this.rb__No.setBounds(I__Width - 80,I_VVC_Height,70, 20 );    
    
    this.rb__Yes.setMargin(new Insets(0,0,0,0));
    this.rb__No.setMargin(new Insets(0,0,0,0));
    
    this.rb__Yes.setVisible(false);
    this.rb__No.setVisible(false);
    
    // Each radio saves the condition at once, so the model follows every click without waiting for
    // Ok.
    this.rb__Yes.addActionListener(new ActionListener()
                                   {
                                     public void actionPerformed(ActionEvent e)
                                     {
                                       updateBeanModel();
                                     }

                                   });
    
    this.rb__No.addActionListener(new ActionListener()
                                   {
                                     public void actionPerformed(ActionEvent e)
                                     {
                                       updateBeanModel();
                                     }

                                   });
    
    this.rb__Equal.addActionListener(new ActionListener()
                                   {
                                     public void actionPerformed(ActionEvent e)
                                     {
                                       updateBeanModel();
                                     }

                                   });
    
    this.rb__NotEqual.addActionListener(new ActionListener()
                                   {
                                     public void actionPerformed(ActionEvent e)
                                     {
                                       updateBeanModel();
                                     }

                                   });
    
    this.rb__GreatThen.addActionListener(new ActionListener()
                                   {
                                     public void actionPerformed(ActionEvent e)
                                     {
                                       updateBeanModel();
                                     }

                                   });
    
    this.rb__LowThen.addActionListener(new ActionListener()
                                   {
                                     public void actionPerformed(ActionEvent e)
                                     {
                                       updateBeanModel();
                                     }

                                   });
    
    // Also fires while the list is refilled; updateBeanModel ignores those calls until initialized
    // is true.
    this.cb__DBFieldValues.addItemListener(new ItemListener()
                                           {
                                             public void itemStateChanged(ItemEvent e)
                                             {
                                               updateBeanModel();
                                             }
                                           });
    
    this.cb__ComparisonSymbols.addItemListener(new ItemListener()
                                               {
                                                 public void itemStateChanged(ItemEvent e)
                                                 {
                                                   updateBeanModel();
                                                 }
                                               });
    
    
    // Both typed and released keys save; the release call reads the field after the key's edit is
    // applied, so the stored value ends up matching the text.
    this.tf__VariableValue.addKeyListener(new KeyListener()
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
                                              updateBeanModel();
                                            }
                                          }); 
    
    
    this.bg__CompSymbols.add(this.rb__Equal);
    this.bg__CompSymbols.add(this.rb__NotEqual);
    this.bg__CompSymbols.add(this.rb__GreatThen);
    this.bg__CompSymbols.add(this.rb__LowThen);
    
    this.bg__Boolean.add(this.rb__Yes);
    this.bg__Boolean.add(this.rb__No);
    
    this.add(this.cb__Variables);
    this.add(this.cb__DBFieldValues);
    this.add(this.tf__VariableValue);
    this.add(this.rb__Yes);
    this.add(this.rb__No);
    this.add(this.rb__Equal);
    this.add(this.rb__NotEqual);
    this.add(this.rb__GreatThen);
    this.add(this.rb__LowThen);
    
    // Runs after every listener is attached, so the initialized flag is what keeps the fill from
    // writing back to the model.
    __parseVariablesAndSetAllControls();
  }
  
  /**
   * Rebuilds the variable list, then selects the stored variable, its value and its comparison
   * symbol.
   */
  private void __parseVariablesAndSetAllControls(){
    // Cleared first so that item and selection events raised by the refill do not overwrite the
    // stored condition.
    initialized = false;
    Element _variables =  workspace.getTemplateVariables();
    cb__Variables.removeAllItems();
    List  list_Variables = _variables.getChildren("variable");
     
     for(int i=0;i < list_Variables.size();i++){
       
       Element el_Variable = (Element)list_Variables.get(i);
       String str_IType = el_Variable.getAttributeValue("ii_type");
       // Variables with ii_type notification_list are never offered.
       if (str_IType != null && str_IType.equals("notification_list"))
       continue;
       String str_Label = el_Variable.getAttributeValue("label");
       String str_Type = el_Variable.getAttributeValue("type");
       String str_SystemValue =  el_Variable.getAttributeValue("system_value");
       String str_VarName = el_Variable.getAttributeValue("name");
       
       // Only Boolean, Number and db_column variables are listed.
       if (str_Type.equals("Boolean") || str_Type.equals("Number") || str_Type.equals("db_column"))
       {
         if (str_Type.equals("db_column")){
           // the last two parts of the dotted system value are table and field
           String str_TableName=null;
           String str_FieldName=null;
           if (str_SystemValue != null){
             
             List list_Path = new ArrayList();
             // For example, "db.orders.status" yields table "orders" and field "status".
             StringTokenizer st = new StringTokenizer(str_SystemValue,".");
             while (st.hasMoreTokens()) {
               String str_Id = st.nextToken();
               list_Path.add(str_Id);
             }
             // With fewer than two parts both names stay null and are still passed to the lookup.
             if (list_Path.size() >= 2) {
               str_TableName = (String)list_Path.get(list_Path.size() - 2);
               str_FieldName = (String)list_Path.get(list_Path.size() - 1);
               
             }
           }
           
           Element el_FieldValues = builder.getListOfFieldValuesFromExternalTable(str_TableName,str_FieldName);
           
           List list_Values = el_FieldValues.getChildren("value");
           
           // A db_column variable whose table returns no values is left out of the list.
           if (list_Values.size() == 0)
             
             continue;
           
         } 
         VarContainer  varc = new VarContainer(str_Label,str_Type,str_SystemValue,str_VarName);
         cb__Variables.addItem(varc);
         
       }  
     }
    
    // Placeholder string, not a VarContainer, so updateBeanModel and the list adapter both ignore
    // it.
    if (cb__Variables.getItemCount() ==0 ){
      cb__Variables.addItem("No Varaiables");
    }
    
    String str_VarName = bean.getModel().getVCProprty().getVarName();
    String str_CompSymbol =  bean.getModel().getVCProprty().getComparsionSymbol();
    String str_Value =  bean.getModel().getVCProprty().getVarValue();
    
    
    // The first variable whose name matches the stored one wins; with no match, the combo keeps
    // its default selection.
    for (int i=0;i<cb__Variables.getItemCount();i++){
      if (cb__Variables.getItemAt(i) instanceof VarContainer){
        VarContainer  varc = (VarContainer)cb__Variables.getItemAt(i);
        if (varc.getVarName().equals(str_VarName)){
          // The mode is set first because it loads the db_column value list that the stored value
          // is matched against below.
          __setControlMode(varc);
          this.cb__Variables.setSelectedIndex(i);
          
          String str_Type =  varc.getType();
          if (str_Type.equals("Boolean")){
            if (str_Value != null)
              if (str_Value.equals("true")){
                this.rb__Yes.setSelected(true);
              }else {
                this.rb__No.setSelected(true);
              }
              // Leaves the loop whether or not a stored value existed.
              break;
          }else  
            if (str_Type.equals("db_column")){
              
              if (str_Value != null){
                for (int j=0; j < this.cb__DBFieldValues.getItemCount(); j++){
                  // Matching is by string equality on each item's text.
                  if (str_Value.equals(this.cb__DBFieldValues.getItemAt(j).toString())){
                    this.cb__DBFieldValues.setSelectedIndex(j);
                    break;
                  }
                }
              }
              break;
            }else {
              if (str_Value != null)
                this.tf__VariableValue.setText(str_Value);
              break;
            }
        }
      }
      
    }
    
     // Applied after __setControlMode, which always selects "=", so the stored symbol overrides
     // that default.
     if (str_CompSymbol != null){
       if (str_CompSymbol.equals("=")){
         this.rb__Equal.setSelected(true);
       }
       
       if (str_CompSymbol.equals("!=")){
         this.rb__NotEqual.setSelected(true);
       }
       
       if (str_CompSymbol.equals(">")){
         this.rb__GreatThen.setSelected(true);
       }
       
       if (str_CompSymbol.equals("<")){
         this.rb__LowThen.setSelected(true);
       }
     }  
    
    initialized = true;
  }
  /**
   * Copies the control state into the bean model's VC property and updates the description label.
   * It does nothing while the controls are being filled or while only the placeholder is listed.
   */
  void updateBeanModel(){
            // Works only when a real variable is selected and the fill has finished.
            if (cb__Variables.getItemCount() != 0  && cb__Variables.getSelectedItem()  instanceof  VarContainer){  
              if (initialized == false)
             return;   
            VarContainer  varc = (VarContainer)cb__Variables.getSelectedItem(); 
             String str_Type =  varc.getType();
             // The button group allows at most one of these four to be true.
             if (rb__Equal.isSelected()){
               bean.getModel().getVCProprty().setComparsionSymbol("=");
             }
             if (rb__NotEqual.isSelected()){
               bean.getModel().getVCProprty().setComparsionSymbol("!=");
             }
             if (rb__LowThen.isSelected()){
               bean.getModel().getVCProprty().setComparsionSymbol("<");
             }
             if (rb__GreatThen.isSelected()){
               bean.getModel().getVCProprty().setComparsionSymbol(">");
             }
             
            
             
            if (str_Type.equals("Boolean")){
               if (rb__Yes.isSelected()){
                 bean.getModel().getVCProprty().setVarValue("true");
               }else{
                 if (rb__No.isSelected()){
                   bean.getModel().getVCProprty().setVarValue("false");
                 }
               }
               // Boolean conditions always use "=", even though the comparison radios may say
               // otherwise.
               bean.getModel().getVCProprty().setComparsionSymbol("=");
             }else  
             if (str_Type.equals("db_column")){
               // Stores the selected table value (null if the list is empty) and the variable's
               // dotted path.
               bean.getModel().getVCProprty().setVarValue((String)cb__DBFieldValues.getSelectedItem());
               bean.getModel().getVCProprty().setSystemValue(((VarContainer)cb__Variables.getSelectedItem()).getSystemValue());
             }
             else  {
              
              if (str_Type.equals("Number")){
                
                // The text is trimmed and must parse as an int: "12 " stores "12", while "1.5" or
                // "" stores "0".
                String str_Number = tf__VariableValue.getText().trim();
                try{
                  Integer.parseInt(str_Number);
                  bean.getModel().getVCProprty().setVarValue(str_Number);
                }catch(NumberFormatException e){
                  bean.getModel().getVCProprty().setVarValue("0");
                }
              } else{
              bean.getModel().getVCProprty().setVarValue(tf__VariableValue.getText().trim());
                
              }
             }
             
             // Name, label and type are always rewritten so they match the selected variable.
             bean.getModel().getVCProprty().setVarName(varc.getVarName());
             bean.getModel().getVCProprty().setLabel(varc.toString());
             bean.getModel().getVCProprty().setType(varc.getType());
             
             if (label_VCD!=null){
             // The description joins label, symbol and value with no spaces, for example
             // "Amount>10".
             label_VCD.setText(varc.toString() + bean.getModel().getVCProprty().getComparsionSymbol()   + bean.getModel().getVCProprty().getVarValue());
              builder.getPropertyContainerPanel().repaint();
             }
             
          }
  }
  /**
   * Shows the value control for the variable type and enables the allowed comparisons, each time
   * resetting the selection to "=".
   */
  private void __setControlMode(VarContainer varc){
    if (varc.getType().equals("Boolean")){
      rb__Yes.setVisible(true);
      rb__No.setVisible(true);
      tf__VariableValue.setVisible(false);
      rb__Equal.setSelected(true);
      // Boolean: True/False buttons, with all comparisons disabled and fixed at "=".
      rb__Equal.setEnabled(false);
      rb__NotEqual.setEnabled(false);
      rb__LowThen.setEnabled(false);
      rb__GreatThen.setEnabled(false);
      cb__DBFieldValues.setVisible(false); 
    }
    else {
      if (varc.getType().equals("db_column")){
        rb__Yes.setVisible(false);
        rb__No.setVisible(false);
        tf__VariableValue.setVisible(false);
        rb__Equal.setSelected(true);
        // db_column: value combo, only "=" and "!=".
        rb__Equal.setEnabled(true);
        rb__NotEqual.setEnabled(true);
        rb__LowThen.setEnabled(false);
        rb__GreatThen.setEnabled(false);
        
        cb__DBFieldValues.setVisible(true);
        // Clearing and refilling fire the value combo's listener, so once initialized the model
        // follows the items as they change.
        cb__DBFieldValues.removeAllItems();

        
        String str_SystemValue = varc.getSystemValue();
        
        String str_TableName=null;
        String str_FieldName=null;
        if (str_SystemValue != null){
          
          List list_Path = new ArrayList();
          StringTokenizer st = new StringTokenizer(str_SystemValue,".");
          while (st.hasMoreTokens()) {
            String str_Id = st.nextToken();
            list_Path.add(str_Id);
          }
          if (list_Path.size() >= 2) {
            str_TableName = (String)list_Path.get(list_Path.size() - 2);
            str_FieldName = (String)list_Path.get(list_Path.size() - 1);
            
          }
        }
        
        // Same path split as in the list fill; table and field stay null when the path has fewer
        // than two parts.
        Element el_FieldValues = builder.getListOfFieldValuesFromExternalTable(str_TableName,str_FieldName);
        
        List list_Values = el_FieldValues.getChildren("value");
        
        for (int i=0;i<list_Values.size();i++){
          Element el_Value = (Element)list_Values.get(i);
          
          cb__DBFieldValues.addItem(el_Value.getText());
        }
        
        // Returns early so the text-field settings below do not apply.
        return;
      }  
      
      // Other types use the text field with "=" and "!="; "<" and ">" are enabled only for Number.
      rb__Yes.setVisible(false);
      rb__No.setVisible(false);
      tf__VariableValue.setVisible(true);
      
      
      rb__Equal.setEnabled(true);
      rb__NotEqual.setEnabled(true);
      
      rb__LowThen.setEnabled(false);
      rb__GreatThen.setEnabled(false);
      
      if (varc.getType().equals("Number")){
        rb__LowThen.setEnabled(true);
        rb__GreatThen.setEnabled(true);
      }
      rb__Equal.setSelected(true);
      cb__DBFieldValues.setVisible(false); 
      
    }
    
  }
  /**
   * Fixed height that the property container uses when it expands this pane.
   */
  public int getExpandedHeight()
  {
    return this.I__Height;
  }
  
  /**
   * Repaints the workspace, removes this pane, expands the condition results pane, relays out the
   * container and re-enables the results pane's buttons.
   */
  public void dispose()
  {
     this.workspace.repaint(); 
    
    builder.getPropertyContainerPanel().removeComponent(this);
    builder.getPropertyContainerPanel().expandedComponent(ConditionResultsPane.class);
                                                     
    builder.getPropertyContainerPanel().resizeAll();
    builder.getPropertyContainerPanel().repaint();
    this.pane__CR.setAllButtonEnabled();
  }
  
  
  /**
   * Reloads variables and the stored condition from the model; always reports success.
   */
  public boolean refresh(){
    this.__parseVariablesAndSetAllControls();
    return true; 
  }
  
  /**
   * Ignores items that are not VarContainer, such as the placeholder. A change fires deselect for
   * the old item and then select for the new one, so the final mode follows the new variable.
   */
  class changeItem_VariablesList_adapter implements ItemListener,IExternalDBStructureDOM_Description{
    public void itemStateChanged(ItemEvent e){
        if (!(e.getItem() instanceof VarContainer))
          return;
        VarContainer  varc = (VarContainer)e.getItem();
       __setControlMode(varc);
      
    }
  }
  
  /**
   * Combo entry for one template variable; toString returns the label, so the list and the
   * description label show labels.
   */
  class VarContainer{
    String str_Label;
    String str_Type;
    String str_SystemValue;
    String str_VarName;
    public VarContainer(String str_Label,String str_Type,String _systemValue,String _name){
      this.str_Label = str_Label;
      this.str_Type = str_Type;
      this.str_SystemValue =  _systemValue;
      this.str_VarName =  _name;
    }
    public String toString(){
      return str_Label;
    }
    public String getType(){
      return  str_Type; 
    }
    public String  getVarName(){
      return this.str_VarName;
    }
    public String getSystemValue(){
      return this.str_SystemValue;
    }
  }
}
