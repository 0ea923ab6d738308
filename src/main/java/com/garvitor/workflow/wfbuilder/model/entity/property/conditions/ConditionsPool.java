package com.garvitor.workflow.wfbuilder.model.entity.property.conditions;

import com.garvitor.workflow.wfbuilder.Utils.IWorkflowDTD_Description;
import com.garvitor.workflow.wfbuilder.model.entity.IComponentsSaveLoadDescr;
import com.garvitor.workflow.wfbuilder.model.entity.property.IComponentProperty;
import com.garvitor.workflow.wse.IConditionDTDDescr;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 *  This class describe pool of conditions that using for resolve: can user or
 *  group start the task or create bug at bug tracking system (bug tracking
 *  system) or not.
 * (2) ConditionsPool -> [ 1 -> * SecondaryPool ...]
 */
public class ConditionsPool
implements IComponentProperty,
           IComponentsSaveLoadDescr,
           IWorkflowDTD_Description,
           IConditionDTDDescr {
  /**
   *  list of 'OR' secondary pools
   */
  private ArrayList list__SecondaryPools = new ArrayList();

  private static final String SL__ELEMENT_ROOT = "conditions_pool";

  /**
   *  This method saves state of all subcomponents: SecondaryPool
   *
   *@return root element of DOM of save state
   */
  public Element getState() {
    // Writes one child per secondary pool, in list order. loadState reads them back in the same
    // order.
    Element el_Root = new Element(ConditionsPool.SL__ELEMENT_ROOT);
    for (int i = 0; i < list__SecondaryPools.size(); i++) {
      SecondaryPool sp = (SecondaryPool) list__SecondaryPools.get(i);
      el_Root.addContent(sp.saveState());
    }
    return el_Root;
  }

  /**
   *  This method loads whole pool from _config.
   *
   *@param  _config  loaded state of pool
   *@return loading was successfully
   */
  public boolean loadState(Element _config) {
    // get list of secondary pools - lists of owners that linked with bean by OR-operation
    List list_SecondaryPools = _config.getChildren();

    // Every child is read as a secondary pool whatever its name. Pools are appended to the current
    // list, so call clearAll first to replace the contents.
    for (int i = 0; i < list_SecondaryPools.size(); i++) {
      SecondaryPool sp = new SecondaryPool();
      sp.loadState((Element) list_SecondaryPools.get(i));
      list__SecondaryPools.add(sp);
    }

    return true;
  }

  /**
   *  This method returns XML-representation of this pool for usage in
   *  workflow engine.
   *
   *@return XML-representation of this pool
   */
  public Element createConfigDOM() {
    Element el_Conditions = new Element("conditions");
    // "OR" when at least one pool exists. An empty pool gives <conditions type="AND"/> with no
    // children.
    el_Conditions.setAttribute("type",
                               (list__SecondaryPools.size() > 0 ? "OR" : "AND"));
    for (int i = 0; i < list__SecondaryPools.size(); i++) {
      SecondaryPool sp = (SecondaryPool) list__SecondaryPools.get(i);
      el_Conditions.addContent(sp.createConfigDOM());
    }
    return el_Conditions;
  }

  public boolean isAvailableForThisBean() {
    return true;
  }

  public void clearAll() {
    // Replaces the list rather than emptying it, so lists returned earlier by getAllSecondaryPools
    // keep the old pools.
    list__SecondaryPools = new ArrayList();
  }

  /**
   *  Method determines some conditions stored in pool or not
   *
   *@return true or false
   */
  public boolean isSomeConditions() {
    return list__SecondaryPools.size() > 0;
  }

  /**
   *  this method implements adding new sub-component (secondary pool) to
   *  current pool. This method is open for using by other components of this
   *  property.
   *
   *@return created secondary pool.
   *@see com.garvitor.workflow.wfbuilder.model.entity.property.conditions.SecondaryPool
   */
  public SecondaryPool createNewSecondaryPool() {
    // The new empty pool is appended and returned for the caller to fill.
    SecondaryPool sp = new SecondaryPool();
    list__SecondaryPools.add(sp);
    return sp;
  }

  public void removeSecondaryPool(Object _secPool) {
    // Removal uses equals, which SecondaryPool does not override, so only the same instance is
    // removed.
    list__SecondaryPools.remove(_secPool);
  }

  public List getAllSecondaryPools() {
    // Returns the live internal list. Changes made through it change this pool.
    return list__SecondaryPools;
  }

}
