/*
 * Holds the context needed to show a variable-conditions pane (variables element, builder, bean,
 * workspace and description label) inside a panel with its own Ok button. init replaces that
 * context and removes any child pane already added. initSwingComponents sizes the panel around the
 * child and places the button, and Ok calls dispose, which repaints the workspace and asks the
 * builder to remove this nested panel.
 */
package com.garvitor.workflow.wfbuilder.Controls;

import com.garvitor.workflow.wfbuilder.BuilderApplet;
import com.garvitor.workflow.wfbuilder.model.container.GraphicBeanContainer;
import com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdom.Element;

public class VariableConditionsParentPane extends JPanel implements MouseListener{
  private VariableConditionsPane pane_VariableConditions;
  private JButton butt__Ok = new JButton("Ok");
  private Element el__Variables;
  private BuilderApplet builder;
   private GenericGraphicBean bean;
  private GraphicBeanContainer workspace;
  private JLabel label__VCDescription;
  public VariableConditionsParentPane()
  {
  }
  public VariableConditionsParentPane(Element _varibales,BuilderApplet _builder,GenericGraphicBean _bean,GraphicBeanContainer _workspace,JLabel _label_VCD){
    this.el__Variables =  _varibales;
    this.builder  = _builder;
    this.bean =  _bean;
    this.workspace =  _workspace;
    this.label__VCDescription =  _label_VCD;
  }
  /**
   * Replaces the stored context and detaches the existing child pane, leaving no child until one
   * is built again.
   */
  public void init(Element _varibales,BuilderApplet _builder,GenericGraphicBean _bean,GraphicBeanContainer _workspace,JLabel _label_VCD){
    if (pane_VariableConditions != null){
      this.remove(pane_VariableConditions);
    }
    pane_VariableConditions =  null;
    this.el__Variables =  _varibales;
    this.builder  = _builder;
    this.bean =  _bean;
    this.workspace =  _workspace;
    this.label__VCDescription =  _label_VCD; 
  }
  public void initSwingComponents(){
    
    pane_VariableConditions =  null;
    // The panel is 70 pixels taller than the child, leaving room for the button row.
    this.setSize(this.getWidth(), pane_VariableConditions.getHeight()+70);
    
    pane_VariableConditions.setBounds(0,0,this.getWidth(), pane_VariableConditions.getExpandedHeight());
    
    // Centres the button 10 pixels below the child: with width 200 and child height 150 it lands
    // at (70, 160).
    this.butt__Ok.setBounds((getWidth() - 60) / 2,pane_VariableConditions.getHeight() + 10, 60, 20);
    butt__Ok.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          dispose();
        
        }
      
      });
   
    this.setLayout(null);
    this.add(pane_VariableConditions);
    this.add( butt__Ok );
    
  }
  
  
  public void dispose()
  {
     workspace.repaint();
    
    builder.removeNestedPanel(this);
   
  }
  /**
   * Mouse events are received but ignored.
   */
  public void mouseClicked(MouseEvent e)
  {
  }

  public void mouseEntered(MouseEvent e)
  {
  }

  public void mouseExited(MouseEvent e)
  {
  }

  public void mousePressed(MouseEvent e)
  {
  }

  public void mouseReleased(MouseEvent e)
  {
  }
}
