/*
 * Tag names for the conditions container and each condition element in the process configuration
 * tree.
 */
package com.garvitor.workflow.BuilderExternalClasses;

public interface IProcessConfigurationDOM_Description {
    //Tags:
    public static final String PGC__ELEMENT_CONDITIONS="conditions";
    public static final String PGC__ELEMENT_CONDITION="condition";
}
