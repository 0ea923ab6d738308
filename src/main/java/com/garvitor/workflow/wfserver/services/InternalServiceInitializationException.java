/*
 * Checked exception that InternalService.init throws when setup fails, carrying a message, a
 * cause, or both.
 */
package com.garvitor.workflow.wfserver.services;

public class InternalServiceInitializationException extends Exception {
	public InternalServiceInitializationException(Throwable t) {
		super(t);
	}

	public InternalServiceInitializationException(String str) {
		super(str);
	}
	
	public InternalServiceInitializationException(String str,Throwable t) {
		super(str,t);
	}
}
