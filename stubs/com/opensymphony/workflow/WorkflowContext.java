// Stands in for the older OSWorkflow API (com.opensymphony.workflow.WorkflowContext).
package com.opensymphony.workflow;

public interface WorkflowContext {
    String getCaller();
}
