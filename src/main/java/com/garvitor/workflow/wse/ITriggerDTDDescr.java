package com.garvitor.workflow.wse;

/**
 * Interface included information about known triggers in the product.
 */
public interface ITriggerDTDDescr {
    // triggers names
    //Trigger for sending notification to process initiator
    String CLASS__SNTPI = "com.garvitor.workflow.wfserver.libs.utils.triggers.SendNotificationToPI";

    // triggers that check whether the process reached a given state
    String CLASS__CIPRTS = "com.garvitor.workflow.wfserver.libs.utils.triggers.CheckIfProcessReachThisState";
    /**
     * Full class names as text. Renaming or moving a trigger class does not update them.
     */
    String CLASS__CIPWNRTSSNTL = "com.garvitor.workflow.wfserver.libs.utils.triggers.IfProcessWasNotReachThisStateSendNotifToList";

    // trigger that performs an action if action was not performed
    String CLASS__CIAWPAPA = "com.garvitor.workflow.wfserver.libs.utils.triggers.IfActionWasNotPerformedPerformAction";

    // triggers that send notifications if action was not performed
    String CLASS__CIAWPANPI = "com.garvitor.workflow.wfserver.libs.utils.triggers.IfActionWasNotPerformedNPI";
    String CLASS__CIAWPANLU = "com.garvitor.workflow.wfserver.libs.utils.triggers.IfActionWasNotPerformedSendNotifyToList";

    // Name of arguments
    String ATT_ARG_NOTIFICATION_MODE = "nmode";
    String ATT_ARG_CHECK_MODE = "cmode";
    /**
     * step_name equals ICommon.PGK_FIELD_HISTORY_STEP_NAME.
     */
    String ATT_ARG_STEP_NAME = "step_name";
    String ATT_ARG_FINISH_NAME = "finish_name";
    String ATT_ARG_FINISH_ID = "finish_id";
    String ATT_ARG_STEP_ID = "step_id";

    /**
     * The value "action_id" equals IDynamicConditions.DCD_ACTION_ID_PREFIX.
     */
    String ATT_ARG_PERFORMED_ACTION_ID = "action_id";
    // notification list name argument
    String ARG_NL_NAME = "nl_name";

    // Argument values for nmode
    String NM_PDRS = "pdrs";
    String NM_PDRF = "pdrf";

    // Argument values for cmode
    String CM_STEP = "step";
    /**
     * The cmode values "step" and "finish" also match IFunctionDTDDescr BEAN_MODE_STEP and
     * BEAN_MODE_FINISH.
     */
    String CM_FINISH = "finish";


    // Activation time  AT
    String ATT_ARG_DAYS = "days";
    /**
     * Same keys as the IFunctionDTDDescr activation arguments.
     */
    String ATT_ARG_HOURS = "hours";
    String ATT_ARG_MIN = "min";

}
