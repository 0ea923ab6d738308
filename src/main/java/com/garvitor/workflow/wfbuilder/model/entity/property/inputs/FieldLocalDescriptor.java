/*
 * Describes how one variable appears as a field: label, variable name and type, writable,
 * editable, shown and obligatory flags, and a priority used for ordering. LocalVariables stores
 * one of these per variable name and saves each flag as an attribute present only when true. A new
 * field here therefore also needs handling in its getState and loadState, as well as in clone and
 * toString below.
 */
package com.garvitor.workflow.wfbuilder.model.entity.property.inputs;

public class FieldLocalDescriptor implements Cloneable {
    private String label = "";

    private String variableName = "";

    private String variableType = "";

    private boolean isWritable = false;

    private boolean isEditable = false;

    private int priority = 0;

    /**
     * Unlike the other flags, shown and obligatory start as true for a freshly built descriptor.
     */
    private boolean isShown = true;

    private boolean isObligatory = true;

    public boolean isEditable() {
        return isEditable;
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }

    public boolean isShown() {
        return isShown;
    }

    public void setShown(boolean shown) {
        isShown = shown;
    }

    public boolean isWritable() {
        return isWritable;
    }

    public void setWritable(boolean writable) {
        isWritable = writable;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isObligatory() {
        return isObligatory;
    }

    public void setObligatory(boolean obligatory) {
        isObligatory = obligatory;
    }

    public String getVariableName() {
        return variableName;
    }

    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }

    public String getVariableType() {
        return variableType;
    }

    public void setVariableType(String variableType) {
        this.variableType = variableType;
    }

    /**
     * Builds a new instance through the setters instead of Object.clone, so no
     * CloneNotSupportedException can arise, and the copy shares the same unchangeable String
     * objects. Any field left out here would fall back to its default in the copy.
     */
    public Object clone() {
        FieldLocalDescriptor clone = new FieldLocalDescriptor();
        clone.setLabel(this.getLabel());
        clone.setVariableName(this.getVariableName());
        clone.setVariableType(this.getVariableType());
        clone.setWritable(this.isWritable());
        clone.setEditable(this.isEditable());
        clone.setPriority(this.getPriority());
        clone.setShown(this.isShown());
        clone.setObligatory(this.isObligatory());
        return clone;
    }

    /**
     * Produces a multi-line block headed by the runtime class name, with one line per field and
     * priority first.
     */
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("\n");
        stringBuffer.append("-------- " + this.getClass().getName() + " --------\n");
        stringBuffer.append("priority: " + this.priority);
        stringBuffer.append("\n");
        stringBuffer.append("label: " + this.label);
        stringBuffer.append("\n");
        stringBuffer.append("variableName: " + this.variableName);
        stringBuffer.append("\n");
        stringBuffer.append("variableType: " + this.variableType);
        stringBuffer.append("\n");
        stringBuffer.append("isWritable: " + this.isWritable);
        stringBuffer.append("\n");
        stringBuffer.append("isEditable: " + this.isEditable);
        stringBuffer.append("\n");
        stringBuffer.append("isShown: " + this.isShown);
        stringBuffer.append("\n");
        stringBuffer.append("isObligatory: " + this.isObligatory);
        stringBuffer.append("\n");
        stringBuffer.append("--------------------------------------\n");

        return stringBuffer.toString();
    }
}
