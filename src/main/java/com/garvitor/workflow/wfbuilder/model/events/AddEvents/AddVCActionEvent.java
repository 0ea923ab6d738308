/*
 * Add event that carries only its source; its type code is ACTION_TYPE__ADD_STEP, which it shares
 * with several other add events.
 */
package com.garvitor.workflow.wfbuilder.model.events.AddEvents;

import com.garvitor.workflow.wfbuilder.model.events.GenericAddEvent;

public class AddVCActionEvent extends GenericAddEvent {


  public AddVCActionEvent(Object _source) {
    super(_source);
  }


  public int getActionType() {
    return GenericAddEvent.ACTION_TYPE__ADD_STEP;
  }

}
