package com.garvitor.workflow.wfbuilder;

/**
 * Internal error of the builder, e.g. a bean model flag that is missing.
 */
public class InternalException extends Exception
{
    public InternalException(String s)
    {
        super(s);
    }
}
