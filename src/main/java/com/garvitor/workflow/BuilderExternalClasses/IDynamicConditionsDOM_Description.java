/*
 * Holds only string constants: the element and attribute names of the dynamic-conditions DOM tree,
 * so code that writes the tree and code that reads it spell every tag the same way. The node names
 * cover a root, a next-step selection node, an initialization selection node and finished actions.
 * The attributes link an entry to its own step and to a result step, and carry a selection message
 * and three condition flags.
 */
package com.garvitor.workflow.BuilderExternalClasses;

public interface IDynamicConditionsDOM_Description {
    //Nodes
    public static final String DCC__ELEMENT_ROOT="root";
    public static final String DCC__ELEMENT_SELECT_AND_ASSIGMENT_NEXT_STEP_NODE="SELECT_AND_ASSIGMENT_NEXT_STEP";
    public static final String DCC__ELEMENT_SELECTED_AT_INITIALIZATION_NODE="SELECTED_AT_INITIALIZATION";

    
    public static final String DCC__ELEMENT_FINISHED_ACTIONS_NODE="FINISHED_ACTIONS";
    public static final String DCC__ELEMENT_FINISHED_ACTION="FINISHED_ACTIONS";
    /**
     * These two are prefixes rather than whole element names, so matching on them needs a
     * starts-with test, not equality.
     */
    public static final String DCC__ELEMENT_ACTION_NODE_PREFIX="action";
    public static final String DCC__ELEMENT_STEP_NODE_PREFIX="step";

    //Attributes
    public static final String DCC__ATTRIBUTE_ID="id";
    public static final String DCC__ATTRIBUTE_NAME="name";
    
    public static final String DCC__ATTRIBUTE_RESULT_STEP_ID="result_step_id";
    public static final String DCC__ATTRIBUTE_OWN_STEP_ID="own_step_id";
    public static final String DCC__ATTRIBUTE_OWN_STEP_NAME="own_step_name";
    public static final String DCC__ATTRIBUTE_SELECTION_MESSAGE="selection_message";
    public static final String DCC__ATTRIBUTE_USER_CONDITIONS_FLAG="user_conditions_flag";
    public static final String DCC__ATTRIBUTE_ROLE_CONDITIONS_FLAG="role_conditions_flag";
    public static final String DCC__ATTRIBUTE_GROUP_CONDITIONS_FLAG="group_conditions_flag";


    
}
