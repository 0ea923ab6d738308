// Stands in for the older OSWorkflow API (com.opensymphony.workflow.Workflow).
package com.opensymphony.workflow;

public interface Workflow {
    void executeTriggerFunction(long id, int triggerId);
}
