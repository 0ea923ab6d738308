/*
 * Runs a trigger function for process id on a fresh ExtendedWorkflow with caller "0"; synchronized
 * lets one trigger run at a time per wrapper instance.
 */
package com.garvitor.workflow.wfserver.utils;

import com.garvitor.workflow.wfserver.workflow.ExtendedWorkflow;
import com.opensymphony.workflow.Workflow;

/**
 * This class executes triggers function 
 *
 * @see ExtendedWorkflow#executeTriggerFunction(long, int)
 */

public class TriggerWrapper
{
  public synchronized void executeTrigger(long id, int triggerId)
  {
      Workflow   wf = new ExtendedWorkflow(id, "0");

      wf.executeTriggerFunction(id, triggerId);
  }
}
