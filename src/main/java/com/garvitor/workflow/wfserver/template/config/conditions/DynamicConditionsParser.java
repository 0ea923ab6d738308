/*
 * Does the same section parsing as DynamicConditionsDescriptor but returns new maps instead of
 * keeping state. init builds the root and runs both passes, then discards the results, so its only
 * effect is to throw if the XML does not build or lacks the expected sections. The public create
 * methods accept an already-built root and return a fresh HashMap on each call. No selection
 * message is set, so those remain null on the returned objects.
 */
package com.garvitor.workflow.wfserver.template.config.conditions;

import com.garvitor.workflow.BuilderExternalClasses.IDynamicConditionsDOM_Description;
import com.garvitor.workflow.wfserver.DocumentBuilder;
import com.garvitor.workflow.wfserver.template.config.TemplateConfigException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class DynamicConditionsParser  implements IDynamicConditionsDOM_Description{
	/**
	 * The parsed maps are dropped here; the call serves only to surface TemplateConfigException or
	 * a runtime failure from malformed structure.
	 */
	public void init(String xml) throws TemplateConfigException {
		Element root=createRootElementFromInputStream(xml);
		createInfoAboutEnitiesWithConditionsAssignedAtStart(root);
		createInfoAboutActionsWhichCanSetConditionsForResultStep(root);
		
	}
	public Map createInfoAboutActionsWhichCanSetConditionsForResultStep(Element root) {
		Map actionsWhichCreateConditionsForResultStep=new HashMap();
		Element el_SetAndAssignNestStepConditions=root.getChild("SELECT_AND_ASSIGMENT_NEXT_STEP");
		List actions=el_SetAndAssignNestStepConditions.getChildren();
		for(int i=0;i<actions.size();i++) {
			Element action=(Element)actions.get(i);
			ActionWhichCreateConditionsForResultStepContext actionContext=new ActionWhichCreateConditionsForResultStepContext();			
			// Same key rule as the descriptor: "action12" becomes "12", and names shorter than six
			// characters throw.
			String actionId=action.getName().substring("action".length());
			actionContext.setResultedStepId(action.getAttributeValue("result_step_id"));
			actionContext.setUserConditionsAvailable(action.getAttributeValue("user_conditions_flag")!=null);
			actionContext.setSystemName(action.getName());
			actionsWhichCreateConditionsForResultStep.put(actionId,actionContext);
		}
		return actionsWhichCreateConditionsForResultStep;
	}
	
	public Map createInfoAboutEnitiesWithConditionsAssignedAtStart(Element root) {
		Element allEnitityWithConditionsSetedAtStart=root.getChild("SELECTED_AT_INITIALIZATION");
		Map enitiesWithConditionsAssignedAtStart=new HashMap();
		  for(int i=0;i<allEnitityWithConditionsSetedAtStart.getChildren().size();i++) {
			  Element entityWCSetedAtStart=(Element)allEnitityWithConditionsSetedAtStart.getChildren().get(i);
			  createEnitityWithConditonsAssignedAtStart(entityWCSetedAtStart,enitiesWithConditionsAssignedAtStart);
		  }
		  return enitiesWithConditionsAssignedAtStart;
	}
	private void createEnitityWithConditonsAssignedAtStart(Element entityWCSetedAtStart,Map enitiesWithConditionsAssignedAtStart) {
		EntityWithConditionsAssignedAtStart entity=null;
		// Same split as in DynamicConditionsDescriptor: only names beginning with "step" produce a
		// step context.
		if(entityWCSetedAtStart.getName().startsWith("step"))
			entity=new StepWithConditionsAssignedAtStartContext();
		else
			entity=new ActionWithConditionsAssignedAtStartContext(entityWCSetedAtStart.getAttributeValue("own_step_id"),entityWCSetedAtStart.getAttributeValue("own_step_name"));
		enitiesWithConditionsAssignedAtStart.put(entityWCSetedAtStart.getName(),entity);
		entity.setSystemName(entityWCSetedAtStart.getName());
		entity.setId(entityWCSetedAtStart.getAttributeValue("id"));
		entity.setLabel(entityWCSetedAtStart.getAttributeValue("name"));	
		// Unlike the descriptor, no selection message is read here.
		entity.setUserConditionEnabled(entityWCSetedAtStart.getAttribute("user_conditions_flag")!=null);
	}

	private Element createRootElementFromInputStream(String xml) throws TemplateConfigException {
		return DocumentBuilder.build(xml);       
	}
}
