// Stands in for the older OSWorkflow API (com.opensymphony.workflow.basic.BasicWorkflowContext).
package com.opensymphony.workflow.basic;

import com.opensymphony.workflow.WorkflowContext;

public class BasicWorkflowContext implements WorkflowContext {
    private String caller;

    public BasicWorkflowContext(String caller) {
        this.caller = caller;
    }

    public String getCaller() {
        return caller;
    }
}
