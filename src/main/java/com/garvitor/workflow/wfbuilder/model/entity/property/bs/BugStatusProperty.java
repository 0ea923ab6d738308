package com.garvitor.workflow.wfbuilder.model.entity.property.bs;

import com.garvitor.workflow.wfbuilder.model.entity.property.IComponentProperty;

import org.jdom.Element;

/**
 *  Current property describes id of BUG status that will be assigned to newly
 *  created task by this bean.
 */
public class BugStatusProperty implements IComponentProperty {
  // reference to internal id of bug status
  String bugStatusId;

  // string constants for collection of data and generation configuration XML
  private static final String SL__ELEMENT_ROOT = "root";

  private static final String SL__ELEMENT_BUG_STATUS_ID = "bug_status_id";

  /**
   *  this method does nothing in current implementation
   *
   */

  public void clearAll() {

  }

  /**
   *  this method describe state of property.
   *
   *@return root of collected properties of bean
   */
  public Element getState() {
    Element root = new Element(SL__ELEMENT_ROOT);
    // A null id writes an empty root with no bug_status_id child. loadState then leaves the id
    // unchanged, so null survives a save and load.
    if (this.getBugStatusId() != null) {
      root.addContent(new Element(SL__ELEMENT_BUG_STATUS_ID).setText(this.getBugStatusId()));
    }
    return root;
  }

  /**
   *  this method returns true because this property is available for all beans.
   *
   *@return true
   */
  public boolean isAvailableForThisBean() {
    // The property is offered to every bean.
    return true;
  }

  /**
   *  this method loads state of property
   *
   *@param  _config  root of complex structure of data
   *@return true if state of property was successfully loaded
   */
  public boolean loadState(Element _config) {
    // When the child is missing, the id already set is kept. The method reports success either
    // way.
    if (_config.getChild(SL__ELEMENT_BUG_STATUS_ID) != null) {
      this.setBugStatusId(_config.getChild(SL__ELEMENT_BUG_STATUS_ID).getText());
    }
    return true;
  }

  public String getBugStatusId() {
    return bugStatusId;
  }

  public void setBugStatusId(String bugStatusId) {
    this.bugStatusId = bugStatusId;
  }

}
