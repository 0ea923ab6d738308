package com.garvitor.workflow.wse;

/**
 * The "class" type value equals IConditionDTDDescr.CONDITION_TYPE_CLASS. The CLASS__ names are
 * full class names as text and must match the classes exactly.
 */
public interface IFunctionDTDDescr {
    // Attribute function type
    String FUNCTION_TYPE_CLASS = "class";

    String CLASS__ScheduleJob = "com.garvitor.workflow.wfserver.libs.utils.functions.ScheduleJob";
    String CLASS__UnscheduleJob = "com.garvitor.workflow.wfserver.libs.utils.functions.UnscheduleJob";

    // functions for sending notification to participants
    String CLASS__SendNotificationToParticipantsAboutFinish =
            "com.garvitor.workflow.wfserver.scripts.functions.NotifyProcessParticipantsAboutFinish";
    String CLASS__SendNotTPI = "com.garvitor.workflow.wfserver.libs.utils.functions.SendNotifToPI";
    String CLASS__FinishProcess = "com.garvitor.workflow.wfserver.libs.utils.functions.FinishProcess";
    String CLASS__UpdateNotificationList = "com.garvitor.workflow.wfserver.libs.utils.functions.UpdateNotifList";
    String CLASS__SendNotification = "com.garvitor.workflow.wfserver.libs.utils.functions.SendNotification";
    String ARG_SEND_NOTIFICATIONS_ABOUT_FINISH_FLAG = "sn_not_ab_finish";

    // updating bug status
    String CLASS__UpdateBugStatusAttribute = "com.garvitor.workflow.wfserver.scripts.functions.UpdateBugStatus";
    String ARG_BUG_STATUS_ID = "status_id";


    // For scheduler functionality
    String ATT_ARG_TRIGGER_ID = "trigger_id";
    String ATT_ARG_JOB_MODE = "job_mode";
    /**
     * step_id and finish_id equal the same-named ITriggerDTDDescr arguments, so both interfaces
     * name one argument.
     */
    String ATT_ARG_STEP_ID = "step_id";
    String ATT_ARG_FINISH_ID = "finish_id";
    String ATT_ARG_NOTIF_MODE = "nm";

    String ATT_ARG_BEAN_ID = "bean_id";
    String ATT_ARG_BEAN_MODE = "bean_mode";

    /**
     * Same keys as the ITriggerDTDDescr activation-time arguments.
     */
    String ATT_ARG_DAYS = "days";
    String ATT_ARG_HOURS = "hours";
    String ATT_ARG_MIN = "min";

    // notification functions
    String ATT_ARG_VARIABLES_COUNT = "variables_count";
    /**
     * Ends in an underscore, so an appended suffix stays separated from the prefix text.
     */
    String ATT_ARGPREFIX_NOTIFICATION_VARIABLE = "notification_variable_";
    /**
     * Same "pi" value as IConditionDTDDescr.OWNER_PROCESS_INITIATOR.
     */
    String ARG_NR_PI = "pi";
    String ARG_NR_SOUSERS = "sousers";
    String ARG_NR_SOGROUPS = "sogroups";
    String ARG_NR_SO_MIXEDSEQ = "somix";

    // if use dynamic conditions dereferences for getting owners lists
    String ARG_NR_SODC = "sodc";

    // argument name for notification list id
    String ARG_NR_NL = "nl";

    // used to fill map for properties if we use dynamics conditions descriptors support
    String ARG_CONDITIONS_TYPE = "cond_type";
    String ARG_DC_SAI = "dc_sai";
    String ARG_DC_SRSC = "dc_srsc";
    String ARG_DC_PI = "dc_pi";
    // step type argument used while filling notification lists for process
    String ARG_STEP_TYPE_US = "step_type_us";


    String ARG_BEAN_NAME = "bean_name";

    // available job mode for scheduler job
    String JOB_MODE_AMBP_NI = "ampb_ni";
    /**
     * Each job mode value must stay distinct from the others in this group.
     */
    String JOB_MODE_AMBP_NLU = "ampb_nlu";
    String JOB_MODE_AMBP_PA = "ampb_pa";

    String JOB_MODE_PMRTS_NI = "pmrts_ni";
    String JOB_MODE_PMRTS_NLU = "pmrts_nlu";

    String BEAN_MODE_STEP = "step";
    String BEAN_MODE_FINISH = "finish";

    // possible value for the notification mode argument
    String NM_PF = "nmpf";
}
