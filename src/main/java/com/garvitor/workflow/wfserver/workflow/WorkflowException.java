package com.garvitor.workflow.wfserver.workflow;

/**
 * Error of the server's own workflow layer (process fields, history, participants, conditions).
 */
public class WorkflowException extends Exception {
    public WorkflowException(String message){
        super(message);
    }
    public WorkflowException(String message, Throwable cause){
        super(message, cause);
    }
}
