package com.garvitor.workflow.wfbuilder.model.entity.property.conditions;

/**
 *  This class represents user as compatible 'Primary Task Owner' at GUI
 */
public class UserOwner extends AbstractOwner {

  public UserOwner() {
    // A no-arg constructor is required because SecondaryPool.loadState creates owners with
    // newInstance.
    I__Type = TYPE__USER;
  }

  /**
   *  Constructor (full, external)
   *
   *@param  _label  label of user
   *@param  _id     id of user
   */
  public UserOwner(String _label, String _id) {
    str__Label = _label;
    str__Id = _id;
    I__Type = TYPE__USER;
  }

  /**
   *  Override abstract method getContraction(). It represents user as unique
   *  normalize string - internal id with Prefix us_ (user)
   *
   *@return normalize string that represents user
   */
  public String getContraction() {
    // For example, id "42" gives "us_42". A null id gives "us_null".
    return "us_" + str__Id;
  }

}
