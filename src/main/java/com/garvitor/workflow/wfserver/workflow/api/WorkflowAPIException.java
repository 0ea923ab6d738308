/*
 * Checked exception raised by the workflow API helpers, for example when a field value can't be
 * read; it carries a message and an optional cause.
 */
package com.garvitor.workflow.wfserver.workflow.api;

public class WorkflowAPIException extends Exception {
	
	public WorkflowAPIException () {
		super();
	}
	
	public WorkflowAPIException(String message) {
		super(message);
	}
	
	public WorkflowAPIException(String message, Throwable cause) {
		super(message, cause);
	}

}
