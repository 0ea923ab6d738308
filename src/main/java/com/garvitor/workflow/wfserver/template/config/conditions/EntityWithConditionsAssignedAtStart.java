/*
 * Common data for an entity whose conditions are assigned at initialization: id and label from the
 * id and name attributes, the element name as system name, and the user-condition flag. The
 * setters are package-private, so values come only from the parsers in this package. The group and
 * role flags have no setter and always read false.
 */
package com.garvitor.workflow.wfserver.template.config.conditions;

public class EntityWithConditionsAssignedAtStart extends AbstractDCDescriptor {
	private String id;
	private String label;
	private String systemName;
	private boolean userConditionEnabled;
	private boolean groupConditionEnabled=false;
	private boolean roleConditionEnabled=false;
	public EntityWithConditionsAssignedAtStart() {
		
	}
	void setId(String id) {
		this.id=id;
	}
	void setLabel(String label) {
		this.label=label;
	}
	public String getId() {
		return id;
	}
	public String getLabel() {
		return label;
	}
	public boolean isUserConditionEnabled() {
		return userConditionEnabled;
	}
	void setUserConditionEnabled(boolean userConditionEnabled) {
		this.userConditionEnabled = userConditionEnabled;
	}
	public boolean isGroupConditionEnabled() {
		return groupConditionEnabled;
	}
	public boolean isRoleConditionEnabled() {
		return roleConditionEnabled;
	}
	public String getSystemName() {
		return systemName;
	}
	void setSystemName(String systemName) {
		this.systemName = systemName;
	}	
};
