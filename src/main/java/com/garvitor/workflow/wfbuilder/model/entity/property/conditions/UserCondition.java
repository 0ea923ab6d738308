package com.garvitor.workflow.wfbuilder.model.entity.property.conditions;

import com.garvitor.workflow.wfbuilder.Utils.IWorkflowDTD_Description;
import com.garvitor.workflow.wse.IConditionDTDDescr;

import org.jdom.Element;

/**
 *  Entity that describes another JSPeed (and probably user) condition.
 *  It using at conditions pool.
 */
public class UserCondition extends GenericCondition
                            implements IWorkflowDTD_Description,
                                       IConditionDTDDescr {

  public UserCondition() {
    // The type is fixed here.
    I__CONDITION_TYPE = GenericCondition.CONDITION_TYPE__USER;
  }

  /**
   *  generate JSeed condition representation in XML: 
   *  <code>
   *   <condition type="class">
   *      <arg name="class.name">com.garvitor.workflow.wfserver.libs.users.UserIdConditions</arg>
   *      <arg name="user">desire_name</arg>
   *  </code>
   *
   *@return XML part with information about requiring condition
   */
  public Element generateCondition() {
    Element el_Condition = new Element("condition");
    el_Condition.setAttribute("type", "class");

    Element el_ClassName = new Element("arg");
    el_ClassName.setAttribute("name", "class.name");
    el_ClassName.setText("com.garvitor.workflow.wfserver.libs.users.UserIdConditions");

    Element el_Allowed = new Element("arg");
    el_Allowed.setAttribute("name", "user");
    // The id, not the name, becomes the user argument. A value that is not a String throws
    // ClassCastException.
    el_Allowed.setText( (String) obj__AllowedId);

    // The class-name arg is added before the value arg.
    el_Condition.addContent(el_ClassName);
    el_Condition.addContent(el_Allowed);
    return el_Condition;
  }
}
