/*
 * Add event that carries only its source and is reported to listeners with the type code
 * ACTION_TYPE__ADD_FINISH.
 */
package com.garvitor.workflow.wfbuilder.model.events.AddEvents;

import com.garvitor.workflow.wfbuilder.model.events.GenericAddEvent;

public class AddFinishEvent extends GenericAddEvent {

    public AddFinishEvent(Object _source) {
        super(_source);
    }


    public int getActionType() {
        return GenericAddEvent.ACTION_TYPE__ADD_FINISH;
    }

}
