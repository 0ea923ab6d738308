package com.garvitor.workflow.wse;

/**
 * Fields here are implicitly public static final compile-time constants, so classes that use them
 * hold their own copies of the values. Changing one needs those classes recompiled.
 */
public interface ICommon {
    /**
     * IConditionDTDDescr.ARG_VALUE_CLASS_NAME refers to this constant, so editing this value
     * changes both.
     */
    String ATT_ARG_CLASS_NAME = "class.name";
    // Some constants
    String WFINVAR_CONTEXT = "context";
    String WFINVAR_STORE = "store";
    String WFINVAR_ENTRY = "entry";
    String WFINVAR_NOTIF_LIST = "notif_list";
    String WFINVAR_ATTACHED_DOCS = "att_docs";


    // constants for workflow variables
    String WFINVAR_COMPLTRIGGSMM = "exec_trigg_smm";

    String TRIGGSMM_AMBP = "TRIGGSMM_ABMP";
    String TRIGGSMM_PMRTS = "TRIGGSMM_PMRTS";

    String TSMM_PMRTS_STEPS = "TSMM_PMRTS_STEPS";
    String TSMM_PMRTS_FINISH = "TSMM_PMRTS_FINISH";

    String TSMM_AMBP_STEPS = "TSMM_AMBP_STEPS";

    String WFINVAR_ACTIVETRIGGSMM = "active_trigg_smm";

    // constants for workflow parameters
    String WFINPUT_FIELDS = "fields";
    /**
     * Same value as WFINVAR_NOTIF_LIST, so the variable and the parameter are stored under one key
     * name.
     */
    String WFINPUT_NOTIF_LIST = "notif_list";

    // symbolic const for key prefix for global workflow variables
    String OSWORKFLOW_GLOBAL_KEY_PREFIX = "osff_";

    // Super user string constant
    String SUPERUSER_ID = "0";

    /**
     * This constant is used for storing to transient map an instance of JDBC PropertySet.
     */
    String JDBC_PROPERTY_SET_KEY = "jdbc";

    /**
     * This constant is used for storing to transient map an instance of cached PropertySet.
     */
    String CACHED_PROPERTY_SET_KEY = "cached";

    // Property keys
    String PGK_VARIABLE = "wtvar";
    String PGK_VARIABLE_HISTORY = "wthisvar";
    String PGK_PROCESS_PARTICIPANTS = "wppart";

    // Property key names
    String PK__PROCESS_USERS_LIST = "users_list";

    // number of history phases
    String PGK_HISTORY_FIELDS_PHASES_NUMBER = "last_id";

    // history field's value
    String PGK_FIELD_HISTORY_FIELD_VALUE = "value";

    // date of the change
    String PGK_FIELD_HISTORY_DATE = "date";

    // id of user, who changed value of the field
    String PGK_FIELD_HISTORY_USER_ID = "user_id";

    // name of the action
    String PGK_FIELD_HISTORY_ACTION_NAME = "action_name";

    // step name
    String PGK_FIELD_HISTORY_STEP_NAME = "step_name";
}
