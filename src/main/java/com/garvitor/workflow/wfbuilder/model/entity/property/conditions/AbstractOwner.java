package com.garvitor.workflow.wfbuilder.model.entity.property.conditions;

import com.garvitor.workflow.wse.IConditionDTDDescr;

import org.jdom.Element;

/**
 *  This class represents abstract input for pool of conditions of execution
 *  and positive-ending.
 */
public abstract class AbstractOwner implements IConditionDTDDescr {
  /**
   *  label of owner (normalized string)
   */
  protected String str__Label;

  /**
   *  type of owner
   */
  protected int I__Type;

  /**
   *  internal id of owner (can be null)
   */
  protected String str__Id;

  // own types

  public final static int TYPE__GROUP_SETED_AT_START = 4;

  /**
   * Values 0 to 2 must stay equal to GenericCondition's user, group and role types, because
   * SecondaryPool.loadState matches saved owner types against those. Greater values sort first in
   * OwnersByTypeComparator.
   */
  public final static int TYPE__PI = 3;

  public final static int TYPE__ROLE = 2;

  public final static int TYPE__GROUP = 1;

  public final static int TYPE__USER = 0;

  static final String SL__ELEMENT_OWNER = "owner";

  static final String SL__ATTRIBUTE_OWNER_ID = "id";

  static final String SL__ATTRIBUTE_OWNER_TYPE = "type";

  static final String SL__ATTRIBUTE_OWNER_LABEL = "label";

  /**
   * Holds the full class name, which SecondaryPool.loadState uses to recreate the owner by
   * reflection.
   */
  static final String SL__ATTRIBUTE_OWNER_CLASS = "class";

  /**
   *  method return notmalize string that represents owner
   *
   *@return notmalize string that represents owner
   */
  public abstract String getContraction();


  /**
   *  Open accesor
   *
   *@return internal id of owner (can null)
   */
  public String getId() {
    return str__Id;
  }


  /**
   *  Open accesor
   *
   *@return type of owner
   */
  public int getType() {
    return I__Type;
  }


  /**
   *  Overrride toString()
   *
   *@return Label of owner
   */
  public String toString() {
    return str__Label;
  }


  /**
   *  Override equals for correct using this class in ArrayList
   *
   *@param  obj  compared object
   *@return is owners equals or not
   */
  public boolean equals(Object obj) {

    // Owners of the same type are equal when either id is null. So all PI owners are equal to each
    // other, and an owner without an id matches any owner of its type.
    if (obj instanceof AbstractOwner) {
      AbstractOwner comparedOwner = (AbstractOwner) obj;
      if (this.getType() == comparedOwner.getType()) {
        if (this.getId() != null && comparedOwner.getId() != null) {
          if (this.getId().equals(comparedOwner.getId())) {
            return true;
          }

          else {
            return false;
          }

        }

        else {
          return true;
        }

      }

      else {
        return false;
      }

    }

    else {
      return false;
    }
  }


  /**
   *  Return on the primary state this object at XML defined by config DOM Java
   *  bean approach
   *
   *@return DOM XML that describes primary state of object
   */
  public Element saveState() {
    Element el_Owner = new Element( SL__ELEMENT_OWNER );
    el_Owner.setAttribute( SL__ATTRIBUTE_OWNER_CLASS ,  this.getClass().getName() );
    el_Owner.setAttribute( SL__ATTRIBUTE_OWNER_TYPE , String.valueOf(this.getType()) );
    // Class and type are always written. Label and id are written only when they are non-null.
    if (this.toString()!=null)
        el_Owner.setAttribute( SL__ATTRIBUTE_OWNER_LABEL , String.valueOf(this.toString()) );
    if (this.getId()!=null)
        el_Owner.setAttribute( SL__ATTRIBUTE_OWNER_ID , this.getId() );
    return el_Owner;
  }


  /**
   *  Initialize state of new created object
   *
   *@param  config  initializing state
   */
  public void loadState(Element config) {
    // Only the id is read back here. Type comes from the subclass constructor, and
    // SecondaryPool.loadState sets the label before calling this.
    if (config.getAttribute( SL__ATTRIBUTE_OWNER_ID )!=null)
      this.setId( config.getAttributeValue( SL__ATTRIBUTE_OWNER_ID ) );
  }


  /**
   *  Set id of owner (concerned for subclasses)
   *
   *@param  str__Id  internal id of owner (can be null)
   */
  public void setId(String str__Id) {
    this.str__Id = str__Id;
  }


  /**
   *  Set label of owner
   *
   *@param  str__Label  label of owner (normalized string) that will be
   *      represented in GUI
   */
  public void setLabel(String str__Label) {
    this.str__Label = str__Label;
  }

}
