/*
 * Event carrying nothing beyond its source object.
 */
package com.garvitor.workflow.wfbuilder.view.entity.events;

import java.util.EventObject;

public class LineLinkedRendererMoveEvent extends EventObject{
    /**
     * A null source throws IllegalArgumentException.
     */
    public LineLinkedRendererMoveEvent(Object source) {
        super(source);
    }
}
