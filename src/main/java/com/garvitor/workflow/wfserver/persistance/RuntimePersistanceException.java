/*
 * Persistence error type whose three constructors hand a cause, a message, or both unchanged to
 * the matching InternalWorkflowRuntimeException constructors.
 */
package com.garvitor.workflow.wfserver.persistance;

import com.garvitor.workflow.wfserver.InternalWorkflowRuntimeException;

public class RuntimePersistanceException  extends InternalWorkflowRuntimeException{

  public RuntimePersistanceException(Throwable cause) {
    super(cause);
  }

  public RuntimePersistanceException(String message) {
    super(message);
  }

  public RuntimePersistanceException(String message, Throwable cause) {
    super(message, cause);
  }
}
