/*
 * Callback that receives a DisconnectEvent and returns nothing to the sender.
 */
package com.garvitor.workflow.wfbuilder.model.events;

public interface DisconnectListener {
	public void objectDisconnected(DisconnectEvent _event);
}
