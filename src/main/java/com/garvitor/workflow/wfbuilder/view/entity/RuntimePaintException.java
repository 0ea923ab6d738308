/*
 * Unchecked exception; callers need not declare or catch it.
 */
package com.garvitor.workflow.wfbuilder.view.entity;

public class RuntimePaintException extends RuntimeException
{
    public RuntimePaintException(String s)
    {
        super(s);
    }

    /**
     * Preserves the underlying cause.
     */
    public RuntimePaintException(String s, Throwable cause) {
        super(s, cause);
    }
}
