// Stands in for the older OSWorkflow API (com.opensymphony.workflow.loader.RegisterDescriptor).
package com.opensymphony.workflow.loader;

/**
 * The builder writes no registers and WorkflowDescriptor.getRegisters() is always empty; the
 * type is here for the callers that walk that list.
 */
public class RegisterDescriptor {
    private String variableName;

    public String getVariableName() {
        return variableName;
    }
}
