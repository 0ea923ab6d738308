package com.garvitor.workflow.wfbuilder.model.entity.property.conditions;

/**
 *  This class represents role as compatible 'Primary Task Owner' at GUI
 */
public class RoleOwner extends AbstractOwner {

  public RoleOwner() {
    // A no-arg constructor is required because SecondaryPool.loadState creates owners with
    // newInstance.
    I__Type = TYPE__ROLE;
  }

  /**
   *  Constructor (custom, external)
   *
   *@param  _label  label of role
   *@param  _id     id of role
   */
  public RoleOwner(String _label, String _id) {
    str__Label = _label;
    str__Id = _id;
    I__Type = TYPE__ROLE;
  }

  /**
   *  Override abstract method getContraction(). It represents role as unique
   *  normalize string - internal id with Prefix rl_ (role)
   *
   *@return normalize string that represents role
   */
  public String getContraction() {
    // For example, id "7" gives "rl_7". A null id gives "rl_null".
    return "rl_" + str__Id;
  }

}
