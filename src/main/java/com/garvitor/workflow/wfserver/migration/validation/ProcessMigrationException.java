package com.garvitor.workflow.wfserver.migration.validation;

/**
 * Exception for Process Migration.
 */
public class ProcessMigrationException extends Exception {

    /**
     * The constructor that takes a cause does not set this field, so it stays 0, which equals
     * INTERNALL_ERROR.
     */
    private int errorCode;

    public static final int INTERNALL_ERROR = 0;

    // Current Steps Validation Failed.
    public static final int CURRENT_STEPS_VALIDATION_FAILED = 1;

    // Dynamic Users Condition, seted at Start, Validator failed.
    public static final int DYNAMIC_CONDITIONS_SETED_AT_START_VALIDATION_FAILED = 2;

    // Dynamic Users Condition, seted at Action, Validator Failed.
    public static final int DYNAMIC_CONDITIONS_SETED_AT_ACTION_VALIDATION_FAILED = 3;

    // Validation of New Inputs Failed.
    public static final int NEW_INPUTS_VALIDATION_FAILED = 4;

    // Validation of Triggers Failed.
    public static final int TRIGGERS_VALIDATION_FAILED = 5;

    /**
     * Used for failures that belong to no particular validation rule.
     */
    public ProcessMigrationException(String message) {
        super(message);
        errorCode = INTERNALL_ERROR;
    }

    public ProcessMigrationException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * errorCode stays at its default 0, the same as INTERNALL_ERROR.
     */
    public ProcessMigrationException(String message, Throwable cause) {
        super(message, cause);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
