package com.garvitor.workflow.wfbuilder.model.entity.property.conditions;

/**
 *  This class represents PI as compatible 'Primary Task Owner' at GUI
 */
public class PIOwner extends AbstractOwner {

  /**
   *  Constructor (main)
   */
  public PIOwner() {


    // The label is fixed, so a saved label is only used for display.
    I__Type = TYPE__PI;
    str__Label = "Process Initiator";
  }

  /**
   *  Override method getId(): PI has not id, it is default PI, but others PI is
   *  unknown yet
   *
   *@return custom id of owner
   */
  public String getId() {
    // Always null, so all PI owners are equal, and no id attribute is saved for them.
    return null;
  }

  /**
   *  Override abstract method getContraction(). It "format" correctly owner
   *  (PI) for config file to correct usage in the workflow engine. Owner PI
   *  always is written lower case string 'pi', because in theory to only one
   *  primary owner.
   *
   *@return string that represents PI
   */
  public String getContraction() {
    // Every PI owner gives the same contraction.
    return "pi";
  }

}
