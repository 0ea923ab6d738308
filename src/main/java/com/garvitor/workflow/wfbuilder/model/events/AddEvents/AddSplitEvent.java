/*
 * Add event with only a source and no position; it reports the shared ACTION_TYPE__ADD_STEP code.
 */
package com.garvitor.workflow.wfbuilder.model.events.AddEvents;

import com.garvitor.workflow.wfbuilder.model.events.GenericAddEvent;

public class AddSplitEvent extends GenericAddEvent {

	public AddSplitEvent(Object _source) {
		super(_source);
	}

	public int getActionType() {
		return GenericAddEvent.ACTION_TYPE__ADD_STEP;
	}

}
