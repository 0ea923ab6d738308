package com.garvitor.workflow.wfbuilder.model.entity.property.conditions;

/**
 *  This class represents group as compatible 'Primary Task Owner' at GUI
 */
public class GroupOwner extends AbstractOwner {

  public GroupOwner() {
    // A no-arg constructor is required because SecondaryPool.loadState creates owners with
    // newInstance.
    I__Type = TYPE__GROUP;
  }

  /**
   *  Constructor (full, external)
   *
   *@param  _label  label of group
   *@param  _id     id of group
   */
  public GroupOwner(String _label, String _id) {
    str__Label = _label;
    str__Id = _id;
    I__Type = TYPE__GROUP;
  }

  /**
   *  Override abstract method getContraction(). It represents group as unique
   *  normalize string - internal id with Prefix gr_ (group)
   *
   *@return normalize string that represents group
   */
  public String getContraction() {
    // For example, id "15" gives "gr_15". A null id gives "gr_null".
    return "gr_" + str__Id;
  }

}
