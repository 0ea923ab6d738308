/*
 * Base for dynamic-condition descriptors that carry a selection message; it stays null unless a
 * parser sets it.
 */
package com.garvitor.workflow.wfserver.template.config.conditions;

public class AbstractDCDescriptor {
	private String selectionMessage;
	public String getSelectionMessage() {
		return selectionMessage;
	}
	public void setSelectionMessage(String message) {
		this.selectionMessage=message;
	}
}
