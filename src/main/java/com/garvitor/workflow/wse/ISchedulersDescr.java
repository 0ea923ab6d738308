package com.garvitor.workflow.wse;

/**
 * Scheduler names and ids used by workflow functions.
 */
public interface ISchedulersDescr {

    // for notify initiator
    String SCHEDNAME__AMBP_NPI = "NAME_ABMPBNI";
    /**
     * All five name and id pairs below hold the same two strings. Giving a pair new values is the
     * only way to tell it apart from the others.
     */
    String SCHEDID__AMBP_NPI = "ID_ABMPBNI";
    // for set abandoned
    String SCHEDNAME__AMBP_PA = "NAME_ABMPBNI";
    String SCHEDID__AMBP_PA = "ID_ABMPBNI";
    // for notify users list
    String SCHEDNAME__AMBP_NL = "NAME_ABMPBNI";
    String SCHEDID__AMBP_NL = "ID_ABMPBNI";


    //for  notify initiator
    String SCHEDNAME__PMRTS_NI = "NAME_ABMPBNI";
    String SCHEDID__PMRTS_NI = "ID_ABMPBNI";
    // for notify list
    String SCHEDNAME__PMRTS_NL = "NAME_ABMPBNI";
    String SCHEDID__PMRTS_NL = "ID_ABMPBNI";

    // Names of the properties that we use for passing information to scheduler
    String JOB_ARG_TRIGGER_ID = "triggerId";
    String JOB_ARG_PROCESS_ID = "entryId";

}
