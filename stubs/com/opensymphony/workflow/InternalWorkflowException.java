// Stands in for the older OSWorkflow API (com.opensymphony.workflow.InternalWorkflowException).
package com.opensymphony.workflow;

public class InternalWorkflowException extends RuntimeException {
    public InternalWorkflowException(String message) {
        super(message);
    }

    public InternalWorkflowException(String message, Throwable cause) {
        super(message, cause);
    }
}
