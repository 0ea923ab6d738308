/*
 * Holds the attributes shared by every input descriptor, read from one input element of the
 * configuration, plus the priority that orders descriptors when they are listed.
 */
package com.garvitor.workflow.wfserver.template.config.inputs;

import com.garvitor.workflow.BuilderExternalClasses.IVariablesDOM_Description;

import org.jdom.Element;

/**
 * Hold all data necessary for each input element.
 * All such data possible to get from input configuration file.
 */
public class AbstractInputDescriptor implements IVariablesDOM_Description{

    protected String name;
    protected String label;
    protected String helpText;
    protected int priority;

    /**
     * Copies the name, label and help_text attributes, each null if absent; priority comes from
     * the caller, not from the element.
     */
    public void init( Element inputConfig, int priority ){
        name = inputConfig.getAttributeValue("name");        
        label = inputConfig.getAttributeValue("label");
        helpText = inputConfig.getAttributeValue("help_text");
        this.priority = priority;
    }

    public String getName() {
        return name;
    }

    public String getHelpText() {
        return helpText;
    }


    public String getLabel() {
        return label;
    }

    public int getPriority() {
        return priority;
    }

}
