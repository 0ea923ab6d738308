/*
 * Shared names for the elements, attributes and fixed values of workflow definition XML. Readers
 * and writers of that XML use these constants so that the tags they emit and look up stay in step;
 * renaming a value changes the document format for every user at once.
 */
package com.garvitor.workflow.wfbuilder.Utils;

public interface IWorkflowDTD_Description 
{
    public static final String ELEMENT_INITIAL_ACTIONS = "initial-actions";
    public static final String ELEMENT_STEPS = "steps";
    public static final String ELEMENT_STEP = "step";
    public static final String ELEMENT_ACTIONS = "actions";
    public static final String ELEMENT_ACTION = "action";
    public static final String ELEMENT_EXTRENAL_PERMISSIONS = "external-permissions";
    public static final String ELEMENT_PERMISSION = "permission";
    public static final String ELEMENT_RESTRICT_TO = "restrict-to";
    public static final String ELEMENT_CONDITIONS = "conditions";
    public static final String ELEMENT_SPLITS = "splits";
    public static final String ELEMENT_SPLIT = "split";
    public static final String ELEMENT_JOINS = "joins";
    public static final String ELEMENT_JOIN = "join";
    public static final String ELEMENT_WORKFLOW = "workflow";
    public static final String ELEMENT_PRE_FUNCTIONS = "pre-functions";
    public static final String ELEMENT_POST_FUNCTIONS = "post-functions";
    public static final String ELEMENT_FUNCTION = "function";
    public static final String ELEMENT_TRIGGER_FUNCTIONS = "trigger-functions";
    public static final String ELEMENT_TRIGGER_FUNCTION = "trigger-function";
    public static final String ELEMENT_RESULTS = "results";
    /**
     * An unconditional result and a conditional result are different elements, so code walking a
     * results element must check for both names.
     */
    public static final String ELEMENT_UNCOND_RESULT = "unconditional-result";
    public static final String ELEMENT_COND_RESULT = "result";
    
    public static final String ATTRIBUTE_ID = "id";
    public static final String ATTRIBUTE_NAME = "name";
    /**
     * The string "step" is both an element name and an attribute name, so choose the constant by
     * context.
     */
    public static final String ATTRIBUTE_STEP = "step";
    public static final String ATTRIBUTE_TYPE = "type";
    public static final String ATTRIBUTE_OLD_STATUS = "old-status";
    public static final String ATTRIBUTE_STATUS = "status";
    public static final String ATTRIBUTE_OWNER = "owner";
    /**
     * "split" and "join" are also element names, so choose the constant by context.
     */
    public static final String ATTRIBUTE_SPLIT = "split";
    public static final String ATTRIBUTE_JOIN = "join";
    
    public static final String ELEMENT_CONDITION = "condition";
    public static final String ELEMENT_ARG = "arg";
    /**
     * These are the values expected in a conditions element's type attribute.
     */
    public static final String CONDITIONS_TYPE_AND = "AND";
    public static final String CONDITIONS_TYPE_OR = "OR";
    /**
     * Split and join ids are strings, so checks for an absent split or join compare against these
     * constants rather than a number.
     */
    public static final String EMPTY_SPLIT_ID = "0";
    public static final String EMPTY_JOIN_ID = "0";
}
