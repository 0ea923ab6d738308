package com.garvitor.workflow.wfbuilder.model.entity.property.conditions;

import com.garvitor.DrasaVio.WorkflowLogFactory;
import com.garvitor.workflow.wfbuilder.BuilderApplet;
import com.garvitor.workflow.wfbuilder.Utils.IWorkflowDTD_Description;
import com.garvitor.workflow.wse.IConditionDTDDescr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.jdom.Element;

/**
 * One OR branch of a ConditionsPool. Owners are kept in insertion order, with a separate copy
 * sorted for display.
 */
public class SecondaryPool implements IWorkflowDTD_Description, IConditionDTDDescr {
  /**
   *  List of owners
   */
  private ArrayList list__Owners;

  /**
   *  List of owners sorted by type
   */
  private ArrayList list__SortedOwners;

  private static final String SL__ELEMENT_ROOT = "secondary_pool";

  public SecondaryPool() {
    list__Owners = new ArrayList();
    list__SortedOwners = new ArrayList();
  }

  /**
   *  This method sorts the list list__Owners and stores results at
   *  list__SortedOwners. It uses specially implemented class
   *  OwnersByTypeComparator compare Owners by types of owner.
   *
   *@see #getSortedOwners()
   */
  public void sort() {
    // create clone of owner list
    list__SortedOwners = (ArrayList) list__Owners.clone();

    // sort owner pool
    Collections.sort(list__SortedOwners, new OwnersByTypeComparator());
  }

  /**
   *  Update all owners in this pool and sort them by type
   *
   *@param  _owners      new pool of owners' bean
   */
  public void setOwners(List _owners) {
    // Copies the given list, so later changes by the caller do not affect this pool. The sorted
    // copy is then rebuilt.
    list__Owners = new ArrayList(_owners);
    sort();
  }

  /**
   *  Access method to internal owners list
   *
   *@return list of owners stored in the secondary pool
   */
  public List getOwners() {
    // A shallow copy: the list is new, but the owner objects are shared.
    return (List) list__Owners.clone();
  }

  /**
   *  Access method to sorted by type list of owners
   *
   *@return list of sorted owners
   *@see com.garvitor.workflow.wfbuilder.model.entity.property.conditions.OwnersByTypeComparator
   */
  public List getSortedOwners() {
    // The internal list, rebuilt only by sort(), which setOwners and loadState call.
    return list__SortedOwners;
  }

  /**
   *  This method loads pool of owners from _config.
   *
   *@param  _config  loaded state of secondary pool
   *@return loading was successfully
   */
  public boolean loadState(Element _config) {
    final String FUNCTION_PREFIX = "load state";
    // get list of owners
    List list_Owners = _config.getChildren(AbstractOwner.SL__ELEMENT_OWNER);

    // Owners are appended to the current list, so loading the same pool twice duplicates them.
    for (int i = 0; i < list_Owners.size(); i++) {
      // get owner DOM representation
      Element el_Owner = (Element) list_Owners.get(i);
      // read type of owner
      String str_OwnerType = el_Owner.getAttributeValue(
          AbstractOwner.SL__ATTRIBUTE_OWNER_TYPE);
      // read class name of owner
      String str_OwnerClass = el_Owner.getAttributeValue(
          AbstractOwner.SL__ATTRIBUTE_OWNER_CLASS);
      // read id of owner
      String str_OwnerId = el_Owner.getAttributeValue(
          AbstractOwner.SL__ATTRIBUTE_OWNER_ID);
      // define variable that will be holded name of owner
      String str_Label = null;
      AbstractOwner owner = null;
      // If the class attribute is missing, Class.forName throws NullPointerException, which these
      // catches do not handle.
      try {
        // create owner through java reflection, only owner classes are allowed
        Class ownerClass = Class.forName(str_OwnerClass);
        // Classes that are not owners are rejected before they are instantiated. Any failure
        // returns false, keeps the owners read so far and skips sorting.
        if (!AbstractOwner.class.isAssignableFrom(ownerClass)) {
          logger.trace(FUNCTION_PREFIX +
              " | class is not an owner class |" +
              str_OwnerClass);
          return false;
        }
        // The owner class must have an accessible no-arg constructor.
        owner = (AbstractOwner) ownerClass.
            newInstance();
      }
      catch (InstantiationException e) {
        logger.trace(FUNCTION_PREFIX +
            " | InstantiationException was caught while create instance of owner |" +
            e.getMessage());
        return false;
      }
      catch (IllegalAccessException e) {
        logger.trace(FUNCTION_PREFIX +
            " | IllegalAccessException was caught while create instance of owner |" +
            e.getMessage());
        return false;
      }
      catch (ClassNotFoundException e) {
        logger.trace(FUNCTION_PREFIX +
            " | ClassNotFoundException was caught while create instance of owner |" +
            e.getMessage());
        return false;
      }

      // parse string number to Integer
      int I_OwnerType = Integer.parseInt(str_OwnerType);

      // The type attribute must be numeric; otherwise parseInt above throws NumberFormatException.
      // With an id, the label is looked up by that id, and the saved label is ignored. Types 3 and
      // 4 match no case and get a null label.
      if ( str_OwnerId!=null )
          {
              // redefine label of owner using type and id
              switch (I_OwnerType) {
                // These constants equal AbstractOwner's user, group and role types.
                case GenericCondition.CONDITION_TYPE__USER:
                  str_Label = BuilderApplet.getUserName(str_OwnerId);
                  break;
                case GenericCondition.CONDITION_TYPE__GROUP:
                  str_Label = BuilderApplet.getGroupName(str_OwnerId);
                  break;
                case GenericCondition.CONDITION_TYPE__ROLE:
                  str_Label = BuilderApplet.getRoleName(str_OwnerId);
                  break;
              }

              // set label established at previous block
              owner.setLabel(str_Label);

          }
        else
            // set label stored in the owner element
            owner.setLabel(el_Owner.getAttributeValue( AbstractOwner.SL__ATTRIBUTE_OWNER_LABEL ));

      // load state of owner
      owner.loadState(el_Owner);

      // add owner to list of owners
      list__Owners.add(owner);

    }
    // sort owner list
    this.sort();
    // Reached only when every owner loaded.
    return true;
  }

  /**
   *  This method saves state of all owners of this pool
   *
   *@return root element of DOM of save state
   */
  public Element saveState() {
    Element el_Root = new Element(SecondaryPool.SL__ELEMENT_ROOT);
    // Saved in insertion order, not sorted order.
    for (int i = 0; i < list__Owners.size(); i++) {
      AbstractOwner owner = (AbstractOwner) list__Owners.get(i);
      Element el_Owner = owner.saveState();
      el_Root.addContent(el_Owner);
    }
    return el_Root;
  }

  /**
   *  This method returns XML-representation of this pool for usage in
   *  workflow engine.
   *
   *@return XML-representation of this pool
   */
  public Element createConfigDOM() {
    Element el_Condition = new Element("condition");
    el_Condition.setAttribute("type", "class");

    Element el_ClassName = new Element("arg");
    el_ClassName.setAttribute("name", "class.name");
    el_ClassName.setText("com.garvitor.workflow.wfserver.libs.utils.conditions.CommonCondition");

    Element el_Allowed = new Element("arg");
    el_Allowed.setAttribute("name", "owners_seq");
    // Owners in insertion order. For example, user 5 then role 7 give "us_5|rl_7|".
    String str_Sequence = this.__generateOwnersSeq();
    // An empty pool gives "", which is replaced by a single space so the arg always has text.
    if (str_Sequence == null || str_Sequence.length() == 0) {
      str_Sequence = " ";
    }
    el_Allowed.setText(str_Sequence);

    el_Condition.addContent(el_ClassName);
    el_Condition.addContent(el_Allowed);

    return el_Condition;
  }

  /**
   *  this method geneartes sequence of owners devided by sybmol "|". This
   *  method can called in class only.
   *
   *@return generated sequence of owner contractions
   */
  private String __generateOwnersSeq() {

    // Every contraction is followed by "|", including the last one.
    String str_Seq = "";

    for (int i = 0; i < list__Owners.size(); i++) {
      str_Seq += ( (AbstractOwner) list__Owners.get(i)).getContraction() +
          "|";
    }

    return str_Seq;
  }

  /**
   * Created with each instance and used by loadState.
   */
  private Log logger = WorkflowLogFactory.getExtendLog(SecondaryPool.class);

}
