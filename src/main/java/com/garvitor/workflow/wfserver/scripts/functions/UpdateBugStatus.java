/*
 * Implements the OSWorkflow function interface with an execute that ignores its inputs, args and
 * variables and does nothing.
 */
package com.garvitor.workflow.wfserver.scripts.functions;

import com.opensymphony.workflow.FunctionProvider;

import java.util.Map;

public class UpdateBugStatus implements FunctionProvider
{

	public void execute(Map inputs, Map args, Map variables)
	{
	}
}
