package com.garvitor.workflow.wfserver.template.config.inputs;

/**
 * Each input in some action can be: shown/hidden, read-only or not, obligatory or not.
 * This class store input's data allocated to some action.
 * 
 */
public class ActionContextData {
    /**
     * Field have read and write access.
     */
    private String notReadOnlyFlag;
    private String isShown;
    private String obligatoryFlag;

    /**
     * Flags are kept as raw attribute strings. Callers treat only "off" as read-only or hidden, so
     * null or "" leaves the field writable and shown.
     */
    public ActionContextData( String notReadOnlyFlag, String isShown, String obligatoryFlag ) {
         
        this.notReadOnlyFlag = notReadOnlyFlag;
        this.isShown = isShown;
        this.obligatoryFlag = obligatoryFlag;
    }

    public String getNotReadOnlyFlag() {
        return notReadOnlyFlag;
    }

    public String getShown() {
        return isShown;
    }

    public String getObligatoryFlag() {
        return obligatoryFlag;
    }


}
