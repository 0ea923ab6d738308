/*
 * Describes one action listed under SELECT_AND_ASSIGMENT_NEXT_STEP: the step it results in, its
 * element name as system name, and whether user conditions are flagged. The setters are
 * package-private, so only the parsers in this package fill it.
 */
package com.garvitor.workflow.wfserver.template.config.conditions;

public class ActionWhichCreateConditionsForResultStepContext extends AbstractDCDescriptor{
	private String resultedStepId;	
	private String systemName;
	private boolean isUserConditionsAvailable;
	/**
	 * No setter exists for the role and group flags, so both always report false.
	 */
	private boolean isRoleConditionsAvailable=false;
	private boolean isGroupConditionsAvailable=false;
	public boolean isUserConditionsAvailable() {
		return isUserConditionsAvailable;
	}
	void setUserConditionsAvailable(boolean userConditionsAvailable) {
		this.isUserConditionsAvailable = userConditionsAvailable;
	}
	public String getResultedStepId() {
		return resultedStepId;
	}
	void setResultedStepId(String resultedStepId) {
		this.resultedStepId = resultedStepId;
	}
	public String getSystemName() {
		return systemName;
	}
	void setSystemName(String systemName) {
		this.systemName = systemName;
	}
	public boolean isGroupConditionsAvailable() {
		return isGroupConditionsAvailable;
	}	
	public boolean isRoleConditionsAvailable() {
		return isRoleConditionsAvailable;
	}
}
