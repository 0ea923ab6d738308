/*
 * Contract for panes that report their height, accept a width and update.
 */
package com.garvitor.workflow.wfbuilder.Controls;

public interface IGenericPane {

	public int getPaneHeight();
	
	public void setWidth(int _width);

	public void updatePane();
}
