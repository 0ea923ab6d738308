// Stands in for the older OSWorkflow API (com.opensymphony.workflow.spi.WorkflowEntry).
package com.opensymphony.workflow.spi;

public interface WorkflowEntry {
    long getId();

    String getWorkflowName();

    boolean isInitialized();
}
