/*
 * Callback that receives a DeleteEvent and returns nothing to the sender.
 */
package com.garvitor.workflow.wfbuilder.model.events;

public interface DeleteComponentListener {
	public void deleteComponent(DeleteEvent _event);
}
