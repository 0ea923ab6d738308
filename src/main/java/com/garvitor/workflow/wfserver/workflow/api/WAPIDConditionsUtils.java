/*
 * Builds JDOM elements that describe a template's dynamic conditions for the client.
 * createElementAllEntitiesWithConditionsSetedAtStart reads the template's
 * DynamicConditionsDescriptor. It wraps every action, then every step, whose conditions are set at
 * start into one "dc_set_at_initialization" element, and a shared per-entity builder fills each
 * child. createElementConditionsForResultStep looks up a single action's result-step context and
 * resolves the target step's name through the running process. No state is kept between calls.
 */
package com.garvitor.workflow.wfserver.workflow.api;

import com.garvitor.workflow.BuilderExternalClasses.IDynamicConditionsDOM_Description;
import com.garvitor.workflow.BuilderExternalClasses.INotificationConfig;
import com.garvitor.workflow.BuilderExternalClasses.IUS_ConfigDOM_Description;
import com.garvitor.workflow.BuilderExternalClasses.IVariablesDOM_Description;
import com.garvitor.workflow.DaltaTix.ICommunicationWithPHP_Description;
import com.garvitor.workflow.wfserver.template.WorkflowTemplateEntry;
import com.garvitor.workflow.wfserver.template.config.conditions.ActionWhichCreateConditionsForResultStepContext;
import com.garvitor.workflow.wfserver.template.config.conditions.ActionWithConditionsAssignedAtStartContext;
import com.garvitor.workflow.wfserver.template.config.conditions.DynamicConditionsDescriptor;
import com.garvitor.workflow.wfserver.template.config.conditions.EntityWithConditionsAssignedAtStart;
import com.garvitor.workflow.wfserver.template.config.conditions.StepWithConditionsAssignedAtStartContext;
import com.garvitor.workflow.wfserver.workflow.ExtendedWorkflow;
import com.garvitor.workflow.wse.ICommon;
import com.garvitor.workflow.wse.IConditionDTDDescr;
import com.garvitor.workflow.wse.IDynamicConditions;

import org.jdom.Element;

class WAPIDConditionsUtils implements IVariablesDOM_Description, ICommunicationWithPHP_Description, IDynamicConditionsDOM_Description, IDynamicConditions,
	IUS_ConfigDOM_Description, INotificationConfig, IConditionDTDDescr, ICommon	 {

	
	/**
	 * Action children are appended before step children, so in the returned element all actions
	 * come first, each group in descriptor list order.
	 */
	public Element createElementAllEntitiesWithConditionsSetedAtStart(WorkflowTemplateEntry _template) {
		DynamicConditionsDescriptor dcDescriptor = _template.getDynamicConditions();
		Element returnedElement = new Element("dc_set_at_initialization");
		addInfoAboutStartConditionsForActions(dcDescriptor, returnedElement);
		addInfoAboutStartConditionsForStep(dcDescriptor, returnedElement);
		return returnedElement;
	}
	
	private void addInfoAboutStartConditionsForActions(DynamicConditionsDescriptor dcDescriptor, Element returnedElement) {
		ActionWithConditionsAssignedAtStartContext actionContext;
		// The list is fetched again on each pass and each entry is cast, so an entry of another
		// type fails with ClassCastException.
		for (int i=0; i< dcDescriptor.getActionsWithConditionsSetedAtStart().size(); i++) {
			actionContext = (ActionWithConditionsAssignedAtStartContext)dcDescriptor.getActionsWithConditionsSetedAtStart().get(i);
			// Actions also carry the id and name of their owning step, which the shared builder
			// does not write; steps get only the common attributes.
			Element entity = createElementEnityWithConditionsAssignedAtStart("action", actionContext, "action");
			entity.setAttribute("own_step_id", actionContext.getStepId());
			entity.setAttribute("own_step_name", actionContext.getStepName());
			returnedElement.addContent(entity);
		}
	}
	
	private void addInfoAboutStartConditionsForStep(DynamicConditionsDescriptor dcDescriptor, Element returnedElement) {
		StepWithConditionsAssignedAtStartContext step;
		for (int i=0; i < dcDescriptor.getStepsWithConditionsSetedAtStart().size(); i++) {
			step = (StepWithConditionsAssignedAtStartContext)dcDescriptor.getStepsWithConditionsSetedAtStart().get(i);
			returnedElement.addContent(createElementEnityWithConditionsAssignedAtStart("step", step, "step"));
		}
	}
	
	/**
	 * The "user" attribute appears only as "ON" when user conditions are enabled; when disabled it
	 * is left out rather than set to another value.
	 */
	private Element createElementEnityWithConditionsAssignedAtStart(String keyType,  EntityWithConditionsAssignedAtStart entity, String elemntName) {
		Element el_Item = null;
		el_Item = new Element(elemntName);
		el_Item.setAttribute("type", keyType);
		el_Item.setAttribute("id", entity.getId());
		el_Item.setAttribute("name", entity.getLabel());
		el_Item.setAttribute("selection_message", entity.getSelectionMessage());
		if (entity.isUserConditionEnabled()) {
			el_Item.setAttribute("user", "ON");
		}
		return el_Item;
	}
		
	public Element createElementConditionsForResultStep(String actionId, ExtendedWorkflow process) {
		Element returnedElement = new Element("dc_set_and_assign_next_step");
		DynamicConditionsDescriptor dcDescriptor = process.getTemplate().getDynamicConditions();
		ActionWhichCreateConditionsForResultStepContext actionContext = dcDescriptor.getActionWhichCreateConditionsForResultStep(actionId);
		// An unknown action id returns a separate "EMPTY_STUB" element, not an empty
		// "dc_set_and_assign_next_step".
		if (actionContext == null) {
			return new Element("EMPTY_STUB");
		}
		// The resulted step id must parse as an int, or NumberFormatException propagates; the name
		// is looked up even when user conditions are off and the result is then unused.
		String resultedStepName = process.getStepName(process.getWorkflowName(process.getId()), Integer.parseInt(actionContext.getResultedStepId()));
		// Without user conditions the caller receives the bare "dc_set_and_assign_next_step"
		// element with no attributes or children.
		if (actionContext.isUserConditionsAvailable()) {
			returnedElement.setAttribute("selection_message", actionContext.getSelectionMessage());
			returnedElement.addContent(new Element("user").setText("ON"));
			returnedElement.addContent(new Element("step_id").setText(actionContext.getResultedStepId()));
			returnedElement.addContent(new Element("step_name").setText(resultedStepName));
		}
		return returnedElement;
	}
	
}
