/*
 * Performs a workflow action for a caller on process id: doAction gets a new ExtendedWorkflow from
 * getWorkflow and delegates, synchronized per wrapper instance.
 */
package com.garvitor.workflow.wfserver.workflow;

import com.opensymphony.workflow.InternalWorkflowException;
import com.opensymphony.workflow.InvalidInputException;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * This class executes extended workflow in single thread
 * 
 * 
 * @see ExtendedWorkflow
 *  
 */
public class ExtensionWorkflowWrapper {
	public synchronized void doAction(String caller, int actionId, Map inputs,
			Hashtable _variables, List attachedDocs, long id)
			throws InvalidInputException, InternalWorkflowException,
			WorkflowException {
		getWorkflow(id, caller).doAction(actionId, inputs, _variables,
				attachedDocs);
	}

	/**
	 * Overridable factory; the default builds a new workflow object on every call.
	 */
	protected ExtendedWorkflow getWorkflow(long id, String caller) {
		return new ExtendedWorkflow(id, caller);
	}
}
