/*
 * Add event with code ACTION_TYPE__ADD_STEP that also carries an x/y position, stored once at
 * construction and returned unchanged by getX and getY.
 */
package com.garvitor.workflow.wfbuilder.model.events.AddEvents;

import com.garvitor.workflow.wfbuilder.model.events.GenericAddEvent;

public class AddStepEvent extends GenericAddEvent {

	private int I__X;

	private int I__Y;

	public AddStepEvent(Object _source, int _x, int _y) {
		super(_source);

		I__X = _x;
		I__Y = _y;
	}

	public int getActionType() {
		return GenericAddEvent.ACTION_TYPE__ADD_STEP;
	}

	public int getX() {
		return I__X;
	}

	public int getY() {
		return I__Y;
	}

}
