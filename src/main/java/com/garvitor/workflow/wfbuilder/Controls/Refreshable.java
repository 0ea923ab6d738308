/*
 * Controls that reload their state on request and report success.
 */
package com.garvitor.workflow.wfbuilder.Controls;

public interface Refreshable {
	public boolean refresh();
}
