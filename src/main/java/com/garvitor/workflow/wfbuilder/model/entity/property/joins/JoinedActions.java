/*
 * Keeps an ordered list of graphic beans and writes it as an "actions" element with one "action"
 * child per bean, whose text is the id found for that bean in GraphicBeanContainer's save map.
 * loadState turns such an element back into beans through the container's load map, so both maps
 * must be filled before these calls.
 */
package com.garvitor.workflow.wfbuilder.model.entity.property.joins;

import com.garvitor.workflow.wfbuilder.model.container.GraphicBeanContainer;
import com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean;
import com.garvitor.workflow.wfbuilder.model.entity.property.IComponentProperty;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class JoinedActions implements IComponentProperty{
	
	/**
	 * Beans in join order; getState and loadState both keep this order across a save and load.
	 */
	List list__JoinedActions;
	private static final String SL__ELEMENT_ACTIONS = "actions";
	private static final String SL__ELEMENT_ACTION = "action";
	
	public JoinedActions(){
		list__JoinedActions = new ArrayList();
	}

	public void clearAll() {}

	public Element getState() {
		Element el_Actions = new Element(SL__ELEMENT_ACTIONS);
		for(int i = 0; i < list__JoinedActions.size(); i++){
			Element el_Action = new Element(SL__ELEMENT_ACTION);
			GenericGraphicBean bean = (GenericGraphicBean) list__JoinedActions.get(i);
			if(bean == null) System.out.println("NULL " + i);
			String str_BeanId = (String) GraphicBeanContainer.getHshTmpSave().get(bean);
			el_Action.setText(str_BeanId);
			el_Actions.addContent(el_Action);
		}
		return el_Actions;
	}

	public boolean loadState(Element _config) {
		// A fresh list replaces the old one, so loading never adds to beans held before.
		list__JoinedActions = new ArrayList();
		// Reads "action" children straight from _config, so _config must be the "actions" element
		// itself, as getState returns it.
		List list_Actions = _config.getChildren(SL__ELEMENT_ACTION);
		for(int i = 0; i < list_Actions.size(); i++){
			Element el_Action = (Element) list_Actions.get(i);
			String str_BeanId = el_Action.getText();
			GenericGraphicBean bean = (GenericGraphicBean) GraphicBeanContainer.getHshTmpLoad().get(str_BeanId);
			list__JoinedActions.add(bean);
		}
		return true;
	}

	public boolean isAvailableForThisBean() {
		return true;
	}

	/**
	 * Returns the live list, so changes made by the caller show up in the next getState.
	 */
	public List getActions() {
		return list__JoinedActions;
	}

	public void setActions(List list__JoinedActions) {
		this.list__JoinedActions = list__JoinedActions;
	}

}
