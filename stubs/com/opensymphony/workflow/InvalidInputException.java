// Stands in for the older OSWorkflow API (com.opensymphony.workflow.InvalidInputException).
package com.opensymphony.workflow;

public class InvalidInputException extends Exception {
    public InvalidInputException(String message) {
        super(message);
    }
}
