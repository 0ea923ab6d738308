/*
 * Event carrying only a source object, passed to DisconnectListener.objectDisconnected.
 */
package com.garvitor.workflow.wfbuilder.model.events;

import java.util.EventObject;

public class DisconnectEvent extends EventObject {

  public DisconnectEvent(Object _source) {
    super(_source);
  }
}
