package com.garvitor.workflow.wse;

/**
 * Constants for resolving dynamic conditions.
 */
public interface IDynamicConditions {

    /**
     * Key prefix for dynamic conditions global variables.
     */
    String DCD_GLOBAL_KEY_PREFIX = "dyn_con";

    //----------- interface constant
    /**
     * Tab name for conditions set at initialization.
     */
    String DCD_DCT_SET_AT_INITIALIZTION = "sai";

    /**
     * Tab name for conditions set and assigned at the next step.
     */
    String DCD_DCT_SET_AND_ASSIGN_NEXT_STEP = "sans";
    /**
     * Same value as WIMK__PROCESS_ID, so both names give one key. Changing either splits them.
     */
    String DCD_PROCESS_ID_PREFIX = "process_id";
    String DCD_STEP_ID_PREFIX = "step_id";

    // for action:
    String DCD_ACTION_ID_PREFIX = "action_id";
    String DCD_CONDITIONS_TYPE__USER = "user_conditions";
    String DCD_CONDITIONS_TYPE__ROLE = "role_conditions";
    String DCD_CONDITIONS_TYPE__GROUP = "group_conditions";
    // id key for the process initiator
    String DCD_PROCESS_INITIATOR_ID = "initiator_id";
    // Workflow instance manager keys
    String WIMK__PROCESS_ID = "process_id";
    //  key for step or action id
    String WIMK__ID = "id";
    //  key in wim for conditions type (step or action)
    String WIMK__TYPE = "type";
    //  values for type key:
    String WIMK__TYPE_VALUE_STEP = "step";
    /**
     * Matched as text, so "step" here is the same string as ITriggerDTDDescr.CM_STEP and
     * IFunctionDTDDescr.BEAN_MODE_STEP.
     */
    String WIMK__TYPE_VALUE_ACTION = "action";
}
