/*
 * Base panel for a nested section inside an ExpandablePane. It stores the parent pane, the
 * workspace and the bean whose data it edits, plus the height recorded for its expanded state.
 * Subclasses record that height through setExpandedHeight and write their edits back into the bean
 * in updateBeanModel.
 */
package com.garvitor.workflow.wfbuilder.Controls;

import com.garvitor.workflow.wfbuilder.model.container.GraphicBeanContainer;
import com.garvitor.workflow.wfbuilder.model.entity.DataModel;
import com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean;

import javax.swing.JPanel;

public abstract class AbstractNestedPane extends JPanel {
	protected ExpandablePane pane__Parent;
	/**
	 * Stays -1 until a subclass calls setExpandedHeight.
	 */
	protected int expandedHeight = -1;
	
	private GraphicBeanContainer workspaceArea;
	private GenericGraphicBean bean;
	
	protected static final int INDENT_WIDTH = 10;
	
	public	static	final	int	INDENT_FROM_RIGH_BORDER	=	14;
	
	public int getExpandedHeight() {
		return expandedHeight;
	}
	
	public void	setParent(ExpandablePane	pane__Parent)	{ this.pane__Parent = pane__Parent; };
	public ExpandablePane	getParentPane()	{   return	pane__Parent;	};
	
	abstract void updateBeanModel();
	

	
	public	GraphicBeanContainer	getWorkspaceArea()	{   return	workspaceArea;	};
	public	void	setWorkspaceArea(GraphicBeanContainer	workspaceArea)	
	{   this.workspaceArea	=	workspaceArea;	};
	

			
	public	GenericGraphicBean	getBean()	{   return	bean;	}
	/**
	 * Throws NullPointerException if setBean has not been called.
	 */
	public DataModel getBeanDataModel()		
	{   
		return	bean.getModel(); 
	};
	public	void	setBean(GenericGraphicBean	bean)	{   this.bean	=	bean;	}
	
	protected void setExpandedHeight(int expandedHeight) {
		this.expandedHeight = expandedHeight;
	}
}
