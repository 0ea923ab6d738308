package com.garvitor.workflow.wfserver.workflow.inputs.history;

/**
 * <p>Description: FieldHistoryPhase describes a phase of the field history
 * in the context of the workflow. The history phase of the field refers to
 * when the field was edited by an action performed in a given step</p>
 */
public class FieldHistoryPhase {

  private String value;
  private String userId;
  private String actionName;
  private String stepName;
  /**
   * The date is kept as the given string, with no parsing or format check.
   */
  private String date;

  /**
   * Creates a FieldHistoryPhase
   * @param actionName String
   * @param date String
   * @param stepName String
   * @param userId String
   * @param value String
   */
  public FieldHistoryPhase(String actionName, String date, String stepName,
                           String userId, String value) {
    // Parameters come in the order action, date, step, user, value, which differs from the field
    // order. Since all are Strings, swapped arguments still compile. No value is checked, and null
    // is stored as given.
    this.actionName = actionName;
    this.date = date;
    this.stepName = stepName;
    this.userId = userId;
    this.value = value;
  }

  /**
   * Returns the name of action that affected the field
   * @return String
   */
  public String getActionName(){
   return this.actionName;
  }

  /**
   * Returns the date of the action
   * @return String
   */
  public String getDate(){
    return this.date;
  }

  /**
   * Returns the name of the step associated with the action
   * that affected the field
   * @return String
   */
  public String getStepName(){
    return this.stepName;
  }

  /**
   * Returns the user id of the user who performed the action
   * that affected the value of the field
   * @return String
   */
  public String getUserId(){
    return this.userId;
  }

  /**
   * Returns the historical value of the field
   * @return String
   */
  public String getValue(){
    return this.value;
  }


}
