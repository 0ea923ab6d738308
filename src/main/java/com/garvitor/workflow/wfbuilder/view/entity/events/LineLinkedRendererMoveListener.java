/*
 * Single-method callback that receives an event whose source is the moved object.
 */
package com.garvitor.workflow.wfbuilder.view.entity.events;

public interface LineLinkedRendererMoveListener{

    public abstract void objectMoved(LineLinkedRendererMoveEvent lineLinkedRendererMoveEvent);

}
