/*
 * Extends the OSWorkflow entry with read-only accessors for process bookkeeping, such as its
 * title, the people who acted on it, its status, timestamps and the template it uses.
 */
package com.garvitor.workflow.wfserver.opensymphony.os_workflow.spi;

import com.opensymphony.workflow.spi.WorkflowEntry;

public interface IExtendedWorkflowEntry extends WorkflowEntry
{
  public  boolean isFinished();
  public  String  getTitle();
  public  String  getStartedBy();
  public  String  getLastActionBy();
  public  String  getStatus();
  public  long    getStartDate();
  public  long    getLastActionDate();
  public  String  getNextAction();
  public  String  getFinishId();
  public  String getProcessId();
  public  String getTemplateId();
}
