/*
 * Describes one function attached to a bean: its type, a pre/post marker and its
 * FunctionConfiguration. Functions keeps a list of these. It writes type and pre_post as
 * attributes of each saved function element and the configuration's arguments as child elements.
 */
package com.garvitor.workflow.wfbuilder.model.entity.property.functions;

import com.garvitor.workflow.wfbuilder.model.FunctionConfiguration;

public class FunctionLocalDescriptor {

    private String type;

    private FunctionConfiguration functionConfiguration;

    private String pre_post; // PRE / POST function

    public FunctionLocalDescriptor() {
        // does nothing
    }

    public FunctionLocalDescriptor(String type, String pre_post, FunctionConfiguration functionConfiguration) {
        super();
        this.type = type;
        this.functionConfiguration = functionConfiguration;
        this.pre_post = pre_post;
    }

    public FunctionConfiguration getFunctionConfiguration() {
        return functionConfiguration;
    }

    public void setFunctionConfiguration(FunctionConfiguration functionConfiguration) {
        this.functionConfiguration = functionConfiguration;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return Returns the pre_post.
     */
    public String getPre_post() {
        return pre_post;
    }

    /**
     * @param _pre_post The pre_post to set.
     */
    public void setPre_post(String _pre_post) {
        pre_post = _pre_post;
    }

    protected void finalize() {
        // does nothing
    }

    /**
     * toString method: creates a String representation of the object
     * @return the String representation
     */
    public String toString() {
        // The configuration must be set before this is called, because its toString is invoked
        // directly and a null one throws NullPointerException; 264 is only the initial buffer
        // capacity.
        StringBuffer stringBuffer = new StringBuffer(264);
        stringBuffer.append("type=").append(this.type).append(" | pre_post: ").append(this.pre_post).append(
            " | configuration: [").append(functionConfiguration.toString()).append("]");
        return stringBuffer.toString();
    }
}
