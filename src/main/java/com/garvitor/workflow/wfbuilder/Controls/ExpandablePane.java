/*
 * A header button that shows or hides a nested pane inside a list of such panes, with each child
 * placed by explicit bounds. A click calls actionPerformed, which switches between two layouts.
 * The collapsed layout shows only the button. The expanded layout shows a bordered panel holding
 * the button and the nested pane. Each switch rebuilds the children, takes its Y from the parent
 * list, and sends a ChangeSizeEvent with the new height to the one registered listener.
 */
package com.garvitor.workflow.wfbuilder.Controls;

import com.garvitor.workflow.wfbuilder.Controls.Events.ChangeSizeEvent;
import com.garvitor.workflow.wfbuilder.Controls.Events.ChangeSizeListener;

import java.awt.Color;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

public class ExpandablePane extends JPanel implements ActionListener{
	
	/**
	 * Flipped only by the two __set methods, and each flip also sends the size event.
	 */
	private boolean is__Expanded = false;
	private String s_PropertyName;
	private JButton b_ExpandButton = new JButton();
	private int i_PaneWidth;
	private ChangeSizeListener o_SizeListener;
	private AbstractNestedPane p_NestedComponent;
	private ExpandablePaneList p_ParentPanel;
	private JPanel pnl_BorderedPane = new JPanel();
	
	/**
	 * The collapsed pane is I_BUTTON_PROPERTY_HEIGHT + I_INDENT_HEIGHT = 30 high, with the
	 * 20-pixel button placed 10 pixels down.
	 */
	private final static int I_INDENT_HEIGHT = 10;
	private final static int I_BUTTON_PROPERTY_HEIGHT = 20;
	
	/**
	 * Must run before the pane is laid out or shown, because both layout methods read the parent
	 * list and the nested pane. The null layout means every child is placed only by the bounds set
	 * here.
	 */
	public boolean initialize (String _propertyName, 
							   int _paneWidth, 
							   AbstractNestedPane _nestedPane,
							   ExpandablePaneList _parent,
							   boolean _isExpanded){	
		b_ExpandButton.addActionListener(this);
		_nestedPane.setParent(this);
		s_PropertyName = _propertyName;
		this.is__Expanded = false;
		i_PaneWidth = _paneWidth;
		p_NestedComponent = _nestedPane;
		this.p_ParentPanel = _parent;
		setLayout ((LayoutManager)null);
		if(_isExpanded){
			__setExpandON();
		}
		else{
			__setExpandedOFF();
		}
		return true;
	}
	
	public String getPropertyName(){return s_PropertyName; }
	public boolean isExpanded(){return this.is__Expanded; }
	
	/**
	 * Keeps the current size and moves to the Y that the parent sums from the heights of the panes
	 * above this one.
	 */
	public void resize(){
		this.setLocation(0, p_ParentPanel.getCurrentExpandablePaneY(this));
	}
	
	public boolean __setExpandedOFF(){
		__paintConvolutedPanel();
		this.is__Expanded = false;
		this.notifyEvent(new ChangeSizeEvent(this, getHeight(), this.is__Expanded));
		return true;
	}
	
	public boolean __setExpandON(){
		__paintExpandedPanel();
		
		this.is__Expanded = true;
		this.notifyEvent(new ChangeSizeEvent(this, getHeight(), this.is__Expanded));
		return true;
	}
	
	private void __paintExpandedPanel(){
		this.removeAll();
		pnl_BorderedPane.setLayout((LayoutManager)null);
		// The pane's height is the nested height + 43. For a nested height of 100 the pane is 143
		// high, and the bordered panel at y 5 is 133 high, so it ends at 138.
		setBounds (0,
				   p_ParentPanel.getCurrentExpandablePaneY(this),
				   i_PaneWidth,
				   p_NestedComponent.getExpandedHeight() + I_BUTTON_PROPERTY_HEIGHT + I_INDENT_HEIGHT + 3 + I_INDENT_HEIGHT);
		b_ExpandButton.setText(" - " + s_PropertyName);
		b_ExpandButton.setMargin(new java.awt.Insets(1,1,1,1));
		b_ExpandButton.setHorizontalAlignment(SwingConstants.LEADING);
		// Sits below the button, which spans y 5 to 25 inside the border.
		p_NestedComponent.setBounds(2,31, i_PaneWidth - 14, p_NestedComponent.getExpandedHeight());
		pnl_BorderedPane.add(b_ExpandButton);
		pnl_BorderedPane.add(p_NestedComponent);
		p_NestedComponent.repaint();
		pnl_BorderedPane.setBorder(new javax.swing.border.LineBorder(new Color(150,150,150),2));
		pnl_BorderedPane.setBounds(5,5,i_PaneWidth - 8, p_NestedComponent.getExpandedHeight() + I_BUTTON_PROPERTY_HEIGHT + I_INDENT_HEIGHT - 7 + 10);
		b_ExpandButton.setBounds(5,5, pnl_BorderedPane.getWidth() - 8, 20);
		this.add(pnl_BorderedPane);
	}
	
	private void __paintConvolutedPanel(){
		this.removeAll();
		setBounds(0,
				  p_ParentPanel.getCurrentExpandablePaneY(this),
				  i_PaneWidth,
				  I_BUTTON_PROPERTY_HEIGHT + I_INDENT_HEIGHT);
		b_ExpandButton.setText(" + " + s_PropertyName);
		b_ExpandButton.setMargin(new java.awt.Insets(1,1,1,1));
		b_ExpandButton.setHorizontalAlignment(SwingConstants.LEADING);
		b_ExpandButton.setBounds(10, 10, i_PaneWidth - 16, 20);
		this.add(b_ExpandButton);
	}
	
	/**
	 * Only one listener is kept, and addChangeSizeListener replaces any earlier one. With no
	 * listener the event is dropped.
	 */
	public void notifyEvent (ChangeSizeEvent e){
		if(o_SizeListener != null) o_SizeListener.changeSize(e);
	}
	
	public void addChangeSizeListener(ChangeSizeListener _listener){
		o_SizeListener = _listener;
	}
	
	public void actionPerformed(ActionEvent e) {
		if(this.is__Expanded){
			__setExpandedOFF();
		}
		else{
			__setExpandON();
		}
	}
	
	/**
	 * Rebuilds the current layout so that a new Y from the parent, or a width stored by setSize,
	 * takes effect.
	 */
	public void repaintPanel(){
		if(is__Expanded){ __paintExpandedPanel();}
		else {__paintConvolutedPanel();}
		this.repaint();
	}
	/**
	 * Stores the width so the next rebuild sizes the button and nested pane to it.
	 */
	public void setSize (int width, int height){
		i_PaneWidth = width;
		super.setSize(width,height);
	}


	public AbstractNestedPane getNestedComponent() {
		return p_NestedComponent;
	}

}
