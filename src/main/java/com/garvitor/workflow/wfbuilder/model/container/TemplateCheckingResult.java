/*
 * Carries a template check's outcome: a level compared against OK, WARNING or ERROR plus an
 * optional message; the no-argument constructor means OK with a null message.
 */
package com.garvitor.workflow.wfbuilder.model.container;

public class TemplateCheckingResult {
    private int errorCode = OK;
    private String errorMessage = null;

    static int OK = 0;
    static int WARNING = 1;
    static int ERROR = 2;

    public TemplateCheckingResult() {}

    public TemplateCheckingResult(String errorMessage, int errLevel) {
        this.errorMessage = errorMessage;
        this.errorCode = errLevel;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isOk() { return errorCode == OK; }
    public boolean isWarn() { return errorCode == WARNING; }
    public boolean isError() { return errorCode == ERROR; }
}
