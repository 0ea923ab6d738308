package com.garvitor.workflow.wse;

/**
 * Class includes all information about WIM DTD elements for Conditions
 */
public interface IConditionDTDDescr {
    // conditions class names
    String CLASS__RoleCondition = "com.garvitor.workflow.wfserver.libs.users.RoleCondition";
    /**
     * These are full class names kept as text. Moving or renaming a referenced class does not
     * update them, and each must match its class exactly.
     */
    String CLASS__GroupCondition = "com.garvitor.workflow.wfserver.libs.users.GroupMemberCondition";
    String CLASS__UserIdCondition = "com.garvitor.workflow.wfserver.libs.users.UserIdConditions";
    String CLASS__CommonStaticCondition = "com.garvitor.workflow.wfserver.libs.utils.conditions.CommonCondition";

    String CLASS__SACNS_UserId = "com.garvitor.workflow.wfserver.libs.users.SANS_UserIdConditions";
    String CLASS__SCI_UserId = "com.garvitor.workflow.wfserver.libs.users.SAI_UserIdConditions";
    String CLASS__COIPI = "com.garvitor.workflow.wfserver.libs.users.ProcessInitiatorCondition";

    String CLASS__JoinConditions = "com.garvitor.workflow.wfserver.libs.utils.JoinConditions";
    String CLASS__VariableConditions = "com.garvitor.workflow.wfserver.libs.utils.VariableCondition";

    // step list argument
    String ARG_VALUE_STEP_LIST = "step_list";

    /**
     * This is an alias, so it always equals ICommon.ATT_ARG_CLASS_NAME.
     */
    String ARG_VALUE_CLASS_NAME = ICommon.ATT_ARG_CLASS_NAME;

    // role argument
    String ARG_VALUE_ROLE = "role";

    // group argument
    String ARG_VALUE_GROUP = "group";

    // user argument
    String ARG_VALUE_USER = "user";

    // owners sequence argument for 'Set and Assign to the next step' conditions
    String ARG_VALUE_OWNERS_SEQ = "owners_seq";

    // variable conditions
    String ARG_VALUE_VARIABLE_NAME = "var_name";
    String ARG_VALUE_VARIABLE_VALUE = "var_value";
    String ARG_VALUE_VARIABLE_TYPE = "var_type";
    String ARG_VALUE_VARIABLE_SYSTEM_VALUE = "var_system_value";
    String ARG_VALUE_COMP_SYMBOL = "comp_symbol";


    /**
     * Condition type attribute value for class based conditions.
     */
    String CONDITION_TYPE_CLASS = "class";


    // Id for process initiator
    String OWNER_PROCESS_INITIATOR = "pi";
    // user prefix = "us", group prefix = "gr", role prefix = "rl"
    String OWNER_ROLE_PREFIX = "rl";
    /**
     * Prefix values are compared as text, so keep them distinct from one another and from
     * OWNER_PROCESS_INITIATOR.
     */
    String OWNER_USER_PREFIX = "us";
    String OWNER_GROUP_PREFIX = "gr";

    /**
     * Ends in an underscore, so text appended to it stays separated from the prefix.
     */
    String PREFIX_FOR_DSG_NAME = "dsgname_";
}
