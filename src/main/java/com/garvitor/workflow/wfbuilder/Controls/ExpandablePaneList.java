/*
 * Stacks ExpandablePane rows vertically, where each row's Y is the sum of the heights of the rows
 * above it. When a row opens or closes, changeSize moves every row below it and resizeAll grows or
 * shrinks the preferred size of the list. removeAll records each row's open state by title, so
 * rows re-added under the same title reopen as they were. Mouse clicks and action events clear the
 * list, and lookup methods find rows by the class of their nested pane.
 */
package com.garvitor.workflow.wfbuilder.Controls;

import com.garvitor.DrasaVio.InternalLogger;
import com.garvitor.DrasaVio.WorkflowLogFactory;
import com.garvitor.workflow.wfbuilder.Controls.Events.ChangeSizeEvent;
import com.garvitor.workflow.wfbuilder.Controls.Events.ChangeSizeListener;
import com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JPanel;

public class ExpandablePaneList extends JPanel implements ChangeSizeListener,FocusListener,MouseListener,ActionListener{
	
	/**
	 * Holds the panes in stacking order from top to bottom, and getCurrentExpandablePaneY reads
	 * this order.
	 */
	private List list__ExpandablePanels = new ArrayList();
	private int I__InitialHeight = -1;
	private boolean is__Enlarged = false;
	private int I__NormalWidth = -1;
	
	private GenericGraphicBean bean_Identy;
	/**
	 * Maps each title to its saved open state as a Boolean. removeAll fills it and add uses each
	 * entry once.
	 */
	private Hashtable hsh__ExpanedePanels = new Hashtable ();
	private InternalLogger logger = (InternalLogger) WorkflowLogFactory.getExtendLog(ExpandablePaneList.class);
	
	public ExpandablePaneList(){
		this.addFocusListener(this);

	}
	
	public void setInitialHeight(int i__InitialHeight) {
		this.I__InitialHeight = i__InitialHeight;
	}
	
	public void setNormalWidth (int _normalWidth){
		this.I__NormalWidth = _normalWidth;
	}
	
	/**
	 * The pane joins the list before initialize runs, so the Y computed during initialize counts
	 * every earlier pane. A saved state is applied once and then removed.
	 */
	public ExpandablePane add (AbstractNestedPane _nestedPane, String _title){
		ExpandablePane expand_pane = new ExpandablePane();
		list__ExpandablePanels.add(expand_pane);
		Boolean b_Expanded = (Boolean)hsh__ExpanedePanels.get(_title);
		if(b_Expanded != null){
			expand_pane.initialize(_title, this.getWidth(), _nestedPane, this, b_Expanded.booleanValue()); 
			hsh__ExpanedePanels.remove(_title);
		}
		else {
			expand_pane.initialize(_title, this.getWidth(), _nestedPane, this, false); 
		}
		expand_pane.addChangeSizeListener(this);
		this.add(expand_pane);
		return expand_pane;
	}
	
	/**
	 * Panes after the source are rebuilt so they move to Y values based on its new height, while
	 * panes before it keep their place.
	 */
	public synchronized void changeSize(ChangeSizeEvent e) {
		List list_ResizedPanes = new ArrayList();
		boolean is_PanelFound = false;
		ExpandablePane event_Source = (ExpandablePane)e.getSource();
		for(int i = 0; i < list__ExpandablePanels.size() ; i++){
			ExpandablePane panel = (ExpandablePane)list__ExpandablePanels.get(i);
			if(is_PanelFound) {
				list_ResizedPanes.add(panel);
			}
			if(panel.equals(event_Source)){
				is_PanelFound = true;
			}
		}
		for(int i = 0; i < list_ResizedPanes.size(); i++){
			ExpandablePane panel = (ExpandablePane)list_ResizedPanes.get(i);
			panel.repaintPanel();
		}
		resizeAll();
	}
	
	/**
	 * Returns the summed height of the panes before _pane, or the total of all panes if _pane is
	 * absent. Heights of 30, 143 and 30 put the third pane at 173.
	 */
	public int getCurrentExpandablePaneY (ExpandablePane _pane){
		int I_Y = 0;
		for(int i = 0; i < list__ExpandablePanels.size() ; i++){
			JPanel panel = (JPanel)list__ExpandablePanels.get(i);
			if (panel.equals(_pane)){
				break;
			}
			I_Y += panel.getHeight();
		}
		return I_Y;
	}
	
	/**
	 * While I__InitialHeight is -1, any total takes the first branch. Otherwise, growing past the
	 * initial height sets a taller preferred size, and shrinking back restores the initial height
	 * once. revalidate lets an enclosing container lay out again.
	 */
	public void resizeAll (){
		int I_Height = 0;
		for(int i =0; i < list__ExpandablePanels.size() ; i++){
			ExpandablePane panel = (ExpandablePane)list__ExpandablePanels.get(i);
			I_Height += panel.getHeight();
		}
		if(I_Height > I__InitialHeight ){
			this.setPreferredSize(new java.awt.Dimension(I__NormalWidth,I_Height));
			for(int i =0; i < list__ExpandablePanels.size() ; i++){
				ExpandablePane panel = (ExpandablePane)list__ExpandablePanels.get(i);
				panel.setSize(I__NormalWidth,panel.getHeight());
				panel.repaintPanel();
			}
			is__Enlarged = true;
		}
		else if(is__Enlarged){
			this.setPreferredSize(new java.awt.Dimension(I__NormalWidth,I__InitialHeight));
			for(int i =0; i < list__ExpandablePanels.size() ; i++){
				ExpandablePane panel = (ExpandablePane)list__ExpandablePanels.get(i);
				panel.setSize(I__NormalWidth,panel.getHeight());
				panel.repaintPanel();
			}
			is__Enlarged = false;
		}

		this.revalidate();
	}
	
	/**
	 * States are saved before the list is replaced. With duplicate titles, the last pane's state
	 * wins.
	 */
	public void removeAll(){
		if (list__ExpandablePanels != null && list__ExpandablePanels.size() > 0){
			hsh__ExpanedePanels = null;
			hsh__ExpanedePanels = new Hashtable ();
			for (int i = 0; i < list__ExpandablePanels.size(); i++){
				ExpandablePane exp = (ExpandablePane)list__ExpandablePanels.get(i);
				hsh__ExpanedePanels.put(exp.getPropertyName(), new Boolean(exp.isExpanded()));
				exp = null;
			}
			list__ExpandablePanels = null;
			list__ExpandablePanels = new ArrayList();
		}
		if(is__Enlarged){
			this.setPreferredSize(new java.awt.Dimension(this.I__NormalWidth - 20, I__InitialHeight));
			this.revalidate();
		}
		super.removeAll();
	}
	
	public void focusGained(FocusEvent e) {
		
	}

	public void focusLost(FocusEvent e) {
		System.out.println("Focus Lost");
	}

	public void mouseClicked(MouseEvent e) {
		Object source = e.getSource();
		// A click whose source has the same hash code as the parent leaves the list unchanged, and
		// any other click clears it.
		if(source != null && source.hashCode() == getParent().hashCode()){
			return;
		}
		removeAll();
		repaint();
	}

	public void mouseEntered(MouseEvent e) {
		
	}

	public void mouseExited(MouseEvent e) {
			
	}

	public void mousePressed(MouseEvent e) {
		
	}

	public void mouseReleased(MouseEvent e) {
	

	}
	
	

	public void actionPerformed(ActionEvent e) {
		removeAll();
		repaint();
	}

	public GenericGraphicBean getBeanModel() {
		return bean_Identy;
	}

	public void setBeanModel(GenericGraphicBean _bean) {
		this.bean_Identy = _bean;
	}
	
	/**
	 * Matches by the nested pane's class rather than by identity, and removes only the first
	 * match.
	 */
	public void removeComponent(AbstractNestedPane _pane){
		for(int i = 0; i < list__ExpandablePanels.size(); i++){
			ExpandablePane  exp = (ExpandablePane)list__ExpandablePanels.get(i);
			if(exp.getNestedComponent().getClass().equals(_pane.getClass())){
				list__ExpandablePanels.remove(exp);
				this.remove(exp);
				return;
			}
		}
	}

	/**
	 * Expands every pane whose nested pane is exactly of _class, and each expanded pane sends its
	 * own size event.
	 */
	public void expandedComponent(Class _class){
		for(int i = 0; i < list__ExpandablePanels.size(); i++){
			ExpandablePane  exp = (ExpandablePane)list__ExpandablePanels.get(i);
			if(exp.getNestedComponent().getClass().equals(_class)){
				exp.__setExpandON();
			}
		}		
	}
	
	public boolean isComponentNest(Class _class){
		for(int i = 0; i < list__ExpandablePanels.size(); i++){
			ExpandablePane  exp = (ExpandablePane)list__ExpandablePanels.get(i);
			if(exp.getNestedComponent().getClass().equals(_class)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Nested panes that do not implement Refreshable are skipped, and the method always returns
	 * true.
	 */
	public boolean refreshAll(){
		for(int i = 0; i < list__ExpandablePanels.size(); i++){
			ExpandablePane  ep = (ExpandablePane)list__ExpandablePanels.get(i);
			Object obj_NestedPane = ep.getNestedComponent();
			if(obj_NestedPane instanceof Refreshable){
				Refreshable obj_Refreshable = (Refreshable)obj_NestedPane;
				obj_Refreshable.refresh();
			}
		}		
		return true;
	}
}
