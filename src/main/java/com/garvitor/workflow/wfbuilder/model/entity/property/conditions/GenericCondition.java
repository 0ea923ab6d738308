package com.garvitor.workflow.wfbuilder.model.entity.property.conditions;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 *  This class it is abstract condition at current JSPeed condition behaviour.
 */
public abstract class GenericCondition {
  /**
   *  member's type ID (user, role, group)
   */
  protected int I__CONDITION_TYPE;

  /**
   *  internal ID of allowed member
   */
  protected Object obj__AllowedId;

  /**
   *  string that establishes when condition return ture.
   */
  protected Object obj__AllowedName;

  // Values for types
  public final static int CONDITION_TYPE__USER = 0;

  /**
   * These values equal AbstractOwner's user, group and role types. SecondaryPool.loadState
   * switches on saved owner types using them.
   */
  public final static int CONDITION_TYPE__GROUP = 1;

  public final static int CONDITION_TYPE__ROLE = 2;

  public final static int CONDITION_TYPE__OTHER = 3;

  /**
   *  In this method must be realized XML presentation of condition. Template of
   *  XML should be:
   *  <code>
   * <arg name="class.name">com.garvitor.workflow.wfserver.libs.users.UserIdConditions</arg>
   * <arg name="user">user_id</arg>
   *  </code>
   *
   *
   *@return condition representation in XML.
   */
  public abstract Element generateCondition();

  /**
   *  This method return list of allowed objects that must be displayed at GUI.
   *  (Usually it is obj__AllowedName field)
   *
   *@return list of allowed objects
   */
  public List getListOfAllowedMemberNames() {
    // Always one element, which is null if no name was set.
    ArrayList arl = new ArrayList();
    arl.add(obj__AllowedName);
    return arl;
  }

  /**
   *  This method return list of allowed objects IDs (not object name)
   *
   *@return list of allowed objects
   */
  public List getListOfAllowedMemberIDs() {
    // Always one element, which is null if no id was set.
    ArrayList arl = new ArrayList();
    arl.add(obj__AllowedId);
    return arl;
  }

  /**
   *  This method return type of condition, public service
   *
   *@return type of condition
   */
  public int getConditionType() {
    return I__CONDITION_TYPE;
  }

  /**
   *  this method sets allowed object (concerned for subclasses)
   *
   *@param  obj__Allowed  allowed object that will be used at method
   *      generateCondition()
   */
  public void setAllowedID(Object obj__Allowed) {
    // Subclasses cast this value to String in generateCondition, so it must be a String or null.
    this.obj__AllowedId = obj__Allowed;
  }
  public void setAllowedName(Object obj__AllowedName) {
    this.obj__AllowedName = obj__AllowedName;
  }

}
