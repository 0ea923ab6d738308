/*
 * Constants naming the notification-configuration DOM tree: a root with list nodes and list
 * entries, editable ia and action elements, and step elements, plus an id, a list name and two
 * flag attributes. Nothing here reads or writes the tree; the names only keep the code that builds
 * it and the code that reads it in step.
 */
package com.garvitor.workflow.BuilderExternalClasses;

public interface INotificationConfig {
    //Elements
    public static final String NC__ELEMENT_ROOT="root";
    public static final String NC__ELEMENT_NL_NODE="nl_node";
    public static final String NC__ELEMENT_NL="nl";
    public static final String NC__ELEMENT_EDITABLE_IA="ia";
    public static final String NC__ELEMENT_EDITABLE_ACTION="action";
    public static final String NC__ELEMENT_STEP="step";
    
    //Attributes
    public static final String NC__ATTRIBUTE_ID="id";
    public static final String NC__ATTRIBUTE_NL_NAME="name";
    public static final String NC__ATTRIBUTE_SNTPI="flag_sntpi";
    public static final String NC__ATTRIBUTE_SNTSO="flag_sntso";
}
