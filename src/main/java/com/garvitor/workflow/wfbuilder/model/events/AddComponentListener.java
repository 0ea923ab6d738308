/*
 * Callback through which a listener handles an add event and returns a graphic bean.
 */
package com.garvitor.workflow.wfbuilder.model.events;

import com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean;

public interface AddComponentListener {
	public GenericGraphicBean addComponent(GenericAddEvent _event);
}
