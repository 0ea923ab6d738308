package com.garvitor.workflow.wfserver;

/**
 * <p>сервис не до конца проинициализировался</p>
 *
 */
class InitializeServiceException extends Exception {
    /**
     * This exception is checked and package-private, so only classes in this package can name it.
     */
    public InitializeServiceException(String message) {
        super(message);
    }
}
