/*
 * Unchecked exception for failures inside the workflow service; its three constructors pass a
 * message, a cause, or both straight to RuntimeException.
 */
package com.garvitor.workflow.wfserver;

/**
 * <p>ошибка, вызванная некорректной работой сервиса
 *
 */
public class InternalWorkflowRuntimeException extends RuntimeException {
    public InternalWorkflowRuntimeException(Throwable cause){
        super(cause);
    }
    public InternalWorkflowRuntimeException(String message){
        super(message);
    }
    public InternalWorkflowRuntimeException(String message, Throwable cause){
        super(message, cause);
    }
}
