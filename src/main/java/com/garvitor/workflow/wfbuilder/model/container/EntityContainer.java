package com.garvitor.workflow.wfbuilder.model.container;

import com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean;

import java.util.Vector;

/**
 * This container stores all entities inside the one vector. All entities inside are
 * also divided by type into separate lists.
 */
public class EntityContainer {

	/**
	 * Every entity is stored twice: once here in insertion order, and once in the vector for its
	 * type. The typed add and remove methods keep both in step.
	 */
	private Vector list__NestedBeans = new Vector();
	private Vector list__InitialActionNode = new Vector();
	private Vector list__StepsNode = new Vector();
	private Vector list__ActionsNode = new Vector();
	private Vector list__ResultsNode = new Vector();
	
	/*
	 ################################################
	 # Common module methods
	 ################################################
	 */
		
        /**
         * Returns all stored enties. 
         * @return enumeration
         */
	public EntityEnumeration getAllBeansEnumeration() {
		// The enumeration wraps the live Vector, not a copy. Adding or removing during iteration
		// changes what it returns.
		return new EntityEnumeration(list__NestedBeans);
	}
	/**
         * Returns amount of all stored enties. 
         * @return amount
         */
	public int getAllBeansSize() {
		return list__NestedBeans.size();
	}
	/**
         * Returns entity by his index . 
         * @return entity
         */
	public GenericGraphicBean getBean(int i) {
		// The index follows insertion order across all types, so it differs from the index of the
		// same bean in getStep or getAction.
		return (GenericGraphicBean)list__NestedBeans.get(i);
	}
	
	/*
	 ################################################
	 # Work with initial action group
	 ################################################
	 */
	/**
	 * Gets enumeration process.
	 * @return enumeration
	 */
	public EntityEnumeration getInitialActionEnumeration() {
		return new EntityEnumeration(list__InitialActionNode);
	}
	/**
	 * Gets size process.
	 * @return size
	 */
	public int getIASize() {
		return list__InitialActionNode.size();
	}
	/**
	 * Gets Ia index process.
	 * @param ia
	 * @return index
	 */
	public int getIAIndexOf(Object ia) {
		// Vector.indexOf returns -1 when the object is absent.
		return list__InitialActionNode.indexOf(ia);
	}
	/**
	 * Gets Ia process.
	 * @param i
	 * @return ia
	 */
	public GenericGraphicBean getIa(int i) {
		return (GenericGraphicBean)list__InitialActionNode.get(i);
	}
	/**
	 * Adds Ia process.
	 * @param ia
	 */
	public void addIA(Object ia) {
		list__NestedBeans.add(ia);
		list__InitialActionNode.add(ia);
	}
	/**
	 * Removes Ia process.
	 * @param ia
	 */
	public void removeIA(Object ia) {
		// Vector.remove(Object) removes only the first equal element. A bean added twice stays
		// once in each vector.
		list__NestedBeans.remove(ia);
		list__InitialActionNode.remove(ia);
	}
	
	/*
	 ################################################
	 # Work with steps group
	 ################################################
	 */
	/**
	 * Gets step enumeration.
	 * @return enumeration
	 */
	public EntityEnumeration getStepEnumeration() {
		return new EntityEnumeration(list__StepsNode);
	}
	/**
	 * Gets size step process.
	 * @return size
	 */
	public int getStepsSize() {
		return list__StepsNode.size();
	}
	/**
	 * Gets step index process.
	 * @param step
	 * @return index
	 */
	public int getStepIndexOf(Object step) {
		return list__StepsNode.indexOf(step);
	}
	/**
	 * Gets step process.
	 * @param i
	 * @return step
	 */
	public GenericGraphicBean getStep(int i) {
		return (GenericGraphicBean)list__StepsNode.get(i);
	}
	/**
	 * Adds step process.
	 * @param step
	 */
	public void addStep(Object step) {
		list__NestedBeans.add(step);
		list__StepsNode.add(step);
	}
	/**
	 * Removes step process.
	 * @param step
	 */
	public void removeStep(Object step) {
		list__NestedBeans.remove(step);
		list__StepsNode.remove(step);
	}

	/*
	 ################################################
	 # Work with actions group
	 ################################################
	 */
	/**
	 * Gets action enumeration.
	 * @return enumeration
	 */
	public EntityEnumeration getActionEnumeration() {
		return new EntityEnumeration(list__ActionsNode);
	}
	/**
	 * Gets size action process.
	 * @return size
	 */
	public int getActionsSize() {
		return list__ActionsNode.size();
	}
	/**
	 * Gets action index process.
	 * @param action
	 * @return index
	 */
	public int getActionIndexOf(Object action) {
		return list__ActionsNode.indexOf(action);
	}
	/**
	 * Gets action process.
	 * @param i
	 * @return action
	 */
	public GenericGraphicBean getAction(int i) {
		return (GenericGraphicBean)list__ActionsNode.get(i);
	}
	/**
	 * Adds action process.
	 * @param action
	 */
	public void addAction(Object action) {
		list__NestedBeans.add(action);
		list__ActionsNode.add(action);
	}
	/**
	 * Removes action 
	 * @param action
	 */
	public void removeAction(Object action) {
		list__NestedBeans.remove(action);
		list__ActionsNode.remove(action);
	}
	
	/*
	 ################################################
	 # Work with results group
	 ################################################
	 */
	/**
	 * Gets result enumeration process.
	 * @return enumeration
	 */
	public EntityEnumeration getResultsEnumeration() {
		return new EntityEnumeration(list__ResultsNode);
	}
	/**
	 * Adds result process.
	 * @param result
	 */
	public void addResult(Object result) {
		list__NestedBeans.add(result);
		list__ResultsNode.add(result);
	}
	/**
	 * Removes result process.
	 * @param result
	 */
	public void removeResult(Object result) {
		list__NestedBeans.remove(result);
		list__ResultsNode.remove(result);
	}
	
	
	/**
	 * Single reset for every stored element.
	 */
	public void reset() {
		// The vectors are replaced, not cleared. Enumerations handed out earlier keep iterating
		// the old contents.
		list__ActionsNode = null;
		list__InitialActionNode = null;
		list__StepsNode = null;
		list__NestedBeans = null;
		list__ResultsNode = null;
		list__ActionsNode = new Vector();
		list__InitialActionNode = new Vector();
		list__StepsNode = new Vector();
		list__NestedBeans = new Vector();
		list__ResultsNode = new Vector();
	}
}
