/*
 * Parses dynamic-conditions XML into two lookup maps and answers queries over them. init builds
 * the root through DocumentBuilder, then turns the children of SELECTED_AT_INITIALIZATION into
 * entities keyed by element name, then turns the children of SELECT_AND_ASSIGMENT_NEXT_STEP into
 * action contexts keyed by action id. Queries made before init see empty maps. Calling init again
 * adds to the same maps, and entries with equal keys are replaced. If either section is absent,
 * getChild returns null and parsing stops with NullPointerException.
 */
package com.garvitor.workflow.wfserver.template.config.conditions;

import com.garvitor.workflow.BuilderExternalClasses.IDynamicConditionsDOM_Description;
import com.garvitor.workflow.wfserver.DocumentBuilder;
import com.garvitor.workflow.wfserver.template.config.TemplateConfigException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class DynamicConditionsDescriptor implements IDynamicConditionsDOM_Description{

	/**
	 * Keyed by the action element name with its first six characters removed, so "action12" is
	 * stored under "12".
	 */
	private Map actionsWhichCreateConditionsForResultStep=new HashMap();
	/**
	 * Keyed by the full element name, such as "step4" or "action7", which is also the entity's
	 * system name.
	 */
	private Map enitiesWithConditionsAssignedAtStart=new HashMap();
	public void init(String xml) throws TemplateConfigException {
		Element root=createRootElementFromInputStream(xml);
		createInfoAboutEnitiesWithConditionsAssignedAtStart(root);
		createInfoAboutActionsWhichCanSetConditionsForResultStep(root);
		
	}
	private void createInfoAboutActionsWhichCanSetConditionsForResultStep(Element root) {

		Element el_SetAndAssignNestStepConditions=root.getChild("SELECT_AND_ASSIGMENT_NEXT_STEP");
		List actions=el_SetAndAssignNestStepConditions.getChildren();
		for(int i=0;i<actions.size();i++) {
			Element action=(Element)actions.get(i);
			ActionWhichCreateConditionsForResultStepContext actionContext=new ActionWhichCreateConditionsForResultStepContext();			
			// The first six characters are dropped without checking that they are "action"; a name
			// shorter than six characters throws StringIndexOutOfBoundsException.
			String actionId=action.getName().substring("action".length());
			actionContext.setResultedStepId(action.getAttributeValue("result_step_id"));
			// Only the attribute's presence counts, so user_conditions_flag="false" still yields
			// true.
			actionContext.setUserConditionsAvailable(action.getAttributeValue("user_conditions_flag")!=null);
			actionContext.setSelectionMessage(getSelectionMessageFromElementDc(action));
			actionContext.setSystemName(action.getName());
			// Two elements that give the same id keep only the later one.
			actionsWhichCreateConditionsForResultStep.put(actionId,actionContext);
		}
	}
	
	private void createInfoAboutEnitiesWithConditionsAssignedAtStart(Element root) {
		Element allEnitityWithConditionsSetedAtStart=root.getChild("SELECTED_AT_INITIALIZATION");
		  // getChildren is called again on each pass; it returns the same live list, so the count
		  // stays consistent while the loop only reads.
		  for(int i=0;i<allEnitityWithConditionsSetedAtStart.getChildren().size();i++) {
			  Element entityWCSetedAtStart=(Element)allEnitityWithConditionsSetedAtStart.getChildren().get(i);
			  createEnitityWithConditonsAssignedAtStart(entityWCSetedAtStart);
		  }
	}
	private void createEnitityWithConditonsAssignedAtStart(Element entityWCSetedAtStart) {
		EntityWithConditionsAssignedAtStart entity=null;
		// A name starting with "step" becomes a step context; any other name, not only "action…",
		// becomes an action context.
		if(entityWCSetedAtStart.getName().startsWith("step"))
			entity=new StepWithConditionsAssignedAtStartContext();
		else
			entity=new ActionWithConditionsAssignedAtStartContext(entityWCSetedAtStart.getAttributeValue("own_step_id"),entityWCSetedAtStart.getAttributeValue("own_step_name"));
		// The entity is stored before its fields are set; that works because the map holds the
		// same object the setters then fill.
		enitiesWithConditionsAssignedAtStart.put(entityWCSetedAtStart.getName(),entity);
		entity.setSystemName(entityWCSetedAtStart.getName());
		entity.setId(entityWCSetedAtStart.getAttributeValue("id"));
		entity.setLabel(entityWCSetedAtStart.getAttributeValue("name"));	
		entity.setSelectionMessage(getSelectionMessageFromElementDc(entityWCSetedAtStart));
		entity.setUserConditionEnabled(entityWCSetedAtStart.getAttribute("user_conditions_flag")!=null);
	}

	private String getSelectionMessageFromElementDc(Element dc) {
		// A missing attribute becomes "" instead of null, so callers can use the message without a
		// null check.
		return dc.getAttribute("selection_message")!=null?dc.getAttributeValue("selection_message"):"";
	}
	private Element createRootElementFromInputStream(String xml) throws TemplateConfigException {
		return DocumentBuilder.build(xml);
	}
	public ActionWhichCreateConditionsForResultStepContext getActionWhichCreateConditionsForResultStep(String actionId) {
		return (ActionWhichCreateConditionsForResultStepContext)actionsWhichCreateConditionsForResultStep.get(actionId);
	}
	/**
	 * Filters the entity map by type; the order follows HashMap iteration and is unspecified, and
	 * the returned list is new on each call.
	 */
	public List getActionsWithConditionsSetedAtStart() {
		List allEnitities=new ArrayList(enitiesWithConditionsAssignedAtStart.values());
		List listReurned=new ArrayList();
		for(int i=0;i<allEnitities.size();i++) {
			if(allEnitities.get(i) instanceof ActionWithConditionsAssignedAtStartContext) {
				listReurned.add(allEnitities.get(i));
			}
		}
		return listReurned;		
	}

	/**
	 * Returns null when no element of that name was parsed.
	 */
	public EntityWithConditionsAssignedAtStart getEntityWithConditionsSetedAtStart(String systemName) {
		return (EntityWithConditionsAssignedAtStart)enitiesWithConditionsAssignedAtStart.get(systemName);
	}
	public List getStepsWithConditionsSetedAtStart() {
		List allEnitities=new ArrayList(enitiesWithConditionsAssignedAtStart.values());
		List listReurned=new ArrayList();
		for(int i=0;i<allEnitities.size();i++) {
			if(allEnitities.get(i) instanceof StepWithConditionsAssignedAtStartContext) {
				listReurned.add(allEnitities.get(i));
			}
		}
		return listReurned;
	}
	/**
	 * Linear search by full element name, such as "action12", unlike
	 * getActionWhichCreateConditionsForResultStep, which looks up the stripped id "12".
	 */
	public ActionWhichCreateConditionsForResultStepContext getActionWhichCreateConditionsForResultStepByActionSystemName(String systemName) {
		Collection values=actionsWhichCreateConditionsForResultStep.values();
		for(Iterator it=values.iterator();it.hasNext();) {
			ActionWhichCreateConditionsForResultStepContext actionContext=(ActionWhichCreateConditionsForResultStepContext)it.next();
			// systemName is always an element name set during parsing, so calling equals on it
			// cannot meet null.
			if(actionContext.getSystemName().equals(systemName)) {
				return actionContext;
			}
		}
		return null;
	}
}
