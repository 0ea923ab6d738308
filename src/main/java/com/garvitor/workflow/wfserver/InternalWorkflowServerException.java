/*
 * Checked exception for faults in the workflow service, so callers must catch or declare it;
 * constructors forward message, cause, or both to Exception.
 */
package com.garvitor.workflow.wfserver;

/**
 * <p>ошибка, вызванная некорректной работой сервиса
 *
 */
public class InternalWorkflowServerException extends Exception {
    public InternalWorkflowServerException(Throwable cause){
        super(cause);
    }
    public InternalWorkflowServerException(String message){
        super(message);
    }
    public InternalWorkflowServerException(String message, Throwable cause){
        super(message, cause);
    }
}
