/*
 * Persistence-layer exception whose three constructors pass a cause, a message, or both straight
 * to InternalWorkflowServerException.
 */
package com.garvitor.workflow.wfserver.persistance;

import com.garvitor.workflow.wfserver.InternalWorkflowServerException;

public class InternalPersistanceException extends InternalWorkflowServerException
{
	public InternalPersistanceException(Throwable _cause)
	{
		super(_cause);
	}

	public InternalPersistanceException(String _message)
	{
		super(_message);
	}
	
	public InternalPersistanceException(String _message, Throwable _cause)
	{
		super(_message, _cause);
	}
}
