/*
 * Constants for the variables DOM tree. Structural nodes cover initial actions, steps, actions and
 * templates, and a meta-data branch identifies actions by id, name, action index and step index.
 * Variable elements have their own descriptive attributes, and the fixed sets of values those
 * attributes take are declared at the end. Code that builds or parses the tree uses these strings
 * instead of literals, so changing one here changes the tag that is both written and expected
 * everywhere it is used.
 */
package com.garvitor.workflow.BuilderExternalClasses;

public interface IVariablesDOM_Description 
{
    public static final String ELEMENT__ROOT_NODE = "root_node";
    public static final String ELEMENT__INITIAL_ACTIONS_NODE = "initial_actions_node";
    public static final String ELEMENT__STEP_NODE = "step_node";
    public static final String ELEMENT__ACTION_NODE = "action_node";
    public static final String ELEMENT__TEMPLATE_NODE = "template_node";
    public static final String ELEMENT__TEMPLATE_VARIABLES = "template_variables";

    
    //Meta data
    
    public static final String ELEMENT__META_DATA = "meta_data";
    public static final String ELEMENT__META_INITIAL_ACTIONS = "meta_initial_actions";
    public static final String ELEMENT__META_STEPS_ACTIONS = "meta_steps_acttions";
    public static final String ELEMENT__META_ACTION = "meta_action";
    
    public static final String ATTRIBUTE__ACTION_ID="action_id";
    public static final String ATTRIBUTE__ACTION_NAME = "action_name";
    public static final String ATTRIBUTE__ACTION_INDEX="action_index";
    public static final String ATTRIBUTE__STEP_INDEX="step_index";
    
    
    //Action related tags
    
    public static final String ELEMENT__VARIABLE = "variable";
    public static final String ELEMENT__VARIABLES = "variables";
    
    
    public static final String ATTRIBUTE__VARIABLE_NAME="name";
    public static final String ATTRIBUTE__VARIABLE_LABEL="label";
    public static final String ATTRIBUTE__VARIABLE_TYPE="type";
    public static final String ATTRIBUTE__VARIABLE_HELP_TEXT="help_text";
    public static final String ATTRIBUTE__VARIABLE_OBLIGATORY="obligatory";
    public static final String ATTRIBUTE__VARIABLE_FLAG_HIDDEN="hidden";
    public static final String ATTRIBUTE__VARIABLE_SYSTEM_VALUE="system_value";
    public static final String ATTRIBUTE__VARIABLE_DB_PATH="db_path";
    
    public static final String ATTRIBUTE__INPUT_INFO_TYPE="ii_type";
    public static final String ATTRIBUTE__ALLOW_IN="in";
    public static final String ATTRIBUTE__ALLOW_OUT="out";
    public static final String ATTRIBUTE__IS_SHOWN="is_shown";
    public static final String ATTRIBUTE__ALLOW_EDIT="edit_allow";

    
    /**
     * On and off are lowercase strings, not Booleans, so values must be compared with equals
     * against these constants.
     */
    public static final String VALUE_ON="on";
    public static final String VALUE_OFF="off";
    
    /**
     * Allowed type values. Case differs from entry to entry (DATE is all caps, while db_column and
     * dyn_sel_gr are lowercase), so each must be matched exactly as written.
     */
    public static final String VARIABLE__TYPE_NUMBER="Number";
    public static final String VARIABLE__TYPE_TEXT="Text";
    public static final String VARIABLE__TYPE_STRING="String";
    public static final String VARIABLE__TYPE_BOOLEAN="Boolean";
    public static final String VARIABLE__TYPE_DATE="DATE";
    public static final String VARIABLE__TYPE_DOCUMENT="Document";
    public static final String VARIABLE__TYPE_GARVITOR_DOCUMENT="GarviTor_Document";
    public static final String VARIABLE__TYPE_FOLDER="Folder";
    public static final String VARIABLE__TYPE_DB_COLUMN="db_column";
    public static final String VARIABLE__TYPE_DYNAMIC_SELECTED_GROUP="dyn_sel_gr";
    public static final String VARIABLE__TYPE_COMMENT="Comment";

    /**
     * The nl value has the same text as the nl element name in the notification configuration.
     */
    public static final String INFORMATION_INFO_TYPE_NL="nl";
    public static final String II_TYPE__ATTACHED_DOCS="attached_docs";
    public static final String II_TYPE__FIELDS="fields";
    public static final String II_TYPE__NOTIFICATION_LIST="notification_list";

}
