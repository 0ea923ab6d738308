// Stands in for the older OSWorkflow API (com.opensymphony.workflow.InvalidRoleException).
package com.opensymphony.workflow;

public class InvalidRoleException extends Exception {
    public InvalidRoleException(String message) {
        super(message);
    }
}
