/*
 * Initialization entity whose element name does not start with "step"; it also records the owning
 * step's id and name from the own_step_id and own_step_name attributes.
 */
package com.garvitor.workflow.wfserver.template.config.conditions;

public class ActionWithConditionsAssignedAtStartContext extends EntityWithConditionsAssignedAtStart {
	private String stepName;
	private String stepId;
	
	public ActionWithConditionsAssignedAtStartContext(String stepId,String stepName) {
		this.stepId=stepId;
		this.stepName=stepName;
	}
	public String getStepId() {
		return stepId;
	}
	public String getStepName() {
		return stepName;
	}
}
