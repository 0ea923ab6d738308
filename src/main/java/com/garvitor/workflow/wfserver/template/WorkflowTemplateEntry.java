/*
 * Holds one loaded workflow template: its ids, title, description, group, process type, parent
 * template id, the parsed workflow, inputs and dynamic-conditions descriptors, and the raw JDOM
 * configuration elements. The element getters return copies, so callers can change them without
 * affecting the shared entry. The descriptor getters return the stored objects themselves. After
 * construction, only the new-version flag, the process type and the parent template id can change.
 */
package com.garvitor.workflow.wfserver.template;

import com.garvitor.workflow.wfserver.template.config.conditions.DynamicConditionsDescriptor;
import com.garvitor.workflow.wfserver.template.config.inputs.InputsDescriptor;
import com.opensymphony.workflow.loader.WorkflowDescriptor;

import org.jdom.Element;

public class WorkflowTemplateEntry {
	private int I__Id;
	private String str__Title;
	private WorkflowDescriptor wd;
	private int I__GroupId;
	private String str__GroupName;
	/**
	 * Filled from the constructor's el__Variables argument and read back through getInputsConfig.
	 */
	private Element el__Inputs;
	private String str__Description;
	private Element el__GlobalCondition;
	private Element el__DynamicConditions;
	
	private int processTypeId;
	
	private boolean isNewVersion;
	
	private InputsDescriptor inputs;
	private DynamicConditionsDescriptor dynamicConditions;
	
	private int parentTemplateId;
	
	/**
	 * Parameter order differs from the field order: group id and group name come before
	 * description and title, so check call sites when changing the argument order.
	 */
	public WorkflowTemplateEntry(int i__Id,int i__GroupId,String _groupName,String str__Description,
			String str__Title,WorkflowDescriptor wd,Element el__DynamicConditions,Element el__GlobalCondition,
			Element el__Variables,boolean _newVersion,int processTypeId,InputsDescriptor inputs,
			DynamicConditionsDescriptor dconditions,int parentTemplateId) {
		this.el__DynamicConditions=el__DynamicConditions;
		this.el__GlobalCondition=el__GlobalCondition;
		this.el__Inputs=el__Variables;
		this.I__GroupId=i__GroupId;
		this.I__Id=i__Id;
		this.str__Description=str__Description;
		this.str__Title=str__Title;
		this.wd=wd;
		this.isNewVersion=_newVersion;
		this.str__GroupName=_groupName;
		
		this.processTypeId=processTypeId;
		this.inputs=inputs;
		this.dynamicConditions=dconditions;
		this.parentTemplateId=parentTemplateId;
	}
	public Element getDynamicConditionsConfig() {		
		// A JDOM clone is a deep copy with no parent, so it can be attached to another document;
		// if no element was supplied, this throws NullPointerException.
		return (Element)el__DynamicConditions.clone();
	}
	public Element getGlobalCondition() {
		// Same copying rule as above: edits to the returned element do not reach this entry.
		return (Element)el__GlobalCondition.clone();
	}
	
	public Element getInputsConfig() {
		return (Element)el__Inputs.clone();
	}
	
	public int getGroupId() {
		return I__GroupId;
	}
	public int getId() {
		return I__Id;
	}
	public String getDescription() {
		return str__Description;
	}
	public String getTitle() {
		return str__Title;
	}
	public WorkflowDescriptor getTemplateDescriptor() {
		// Returned without copying, so changes through this reference are seen by every holder of
		// the entry.
		return wd;
	}
	public boolean isNewVersion() {
		return isNewVersion;
	}
	public void setIsNewVersion(boolean isNewVersion) {
		this.isNewVersion=isNewVersion;
	}
	public String getGroupName() {
		return str__GroupName;
	}
	public int getProcessTypeId() {
		return processTypeId;
	}
	public void setProcessTypeId(int processTypeId) {
		this.processTypeId = processTypeId;
	}
	public InputsDescriptor getInputs() {
		return inputs;
	}

	public DynamicConditionsDescriptor getDynamicConditions() {
		return dynamicConditions;
	}
	public int getParentTemplateId() {
		return parentTemplateId;
	}
	
	public void setParentTemplateId(int parentTemplateId) {
		this.parentTemplateId = parentTemplateId;
	}

}
