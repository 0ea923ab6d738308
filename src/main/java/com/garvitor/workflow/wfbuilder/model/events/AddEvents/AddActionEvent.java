/*
 * Add event that carries only its source; listeners identify it by the type code
 * ACTION_TYPE__ADD_ACTION.
 */
package com.garvitor.workflow.wfbuilder.model.events.AddEvents;

import com.garvitor.workflow.wfbuilder.model.events.GenericAddEvent;

public class AddActionEvent extends GenericAddEvent {

	public AddActionEvent(Object _source) {
		super(_source);
	}

	public int getActionType() {
		return GenericAddEvent.ACTION_TYPE__ADD_ACTION;
	}

}
