/*
 * Holds the summary of one workflow process (identity, template, initiator, status, last action
 * and dates) as an IExtendedWorkflowEntry. The full constructor fills every field; the
 * three-argument one sets only id, template and initialized flag, leaving the other strings null
 * and both dates 0. Status, finish id, last action data, template and initialized flag can be
 * changed afterwards.
 */
package com.garvitor.workflow.wfserver.workflow;

import com.garvitor.workflow.wfserver.opensymphony.os_workflow.spi.IExtendedWorkflowEntry;

/**
 * Workflow description class
 * 
 *  
 */
public class ProcessDescription implements IExtendedWorkflowEntry {
	private String str__Id;
	private String str__Title;
	private String str__StartedBy;
	private String str__LastActionBy;
	private String str__Status;
	private long l__StartDate;
	private long l__LastActionDate;
	private String str__NextAction;
	private String str__FinishId;
	private String str__TemplateId;
	private boolean is__Initialized;

	/**
	 * The date arguments are longs despite their str__ prefixes and go into l__StartDate and
	 * l__LastActionDate.
	 */
	public ProcessDescription(String _id, String str__Title,
			String str__StartedBy, String str__LastActionBy,
			String str__Status, long str__StartDate, long str__LastActionDate,
			String str__NextAction, String str__FinishId, String _templateId,
			boolean _initialized) {
		this.str__Id = _id;
		this.str__TemplateId = _templateId;
		this.is__Initialized = _initialized;
		this.str__Title = str__Title;
		this.str__StartedBy = str__StartedBy;
		this.str__LastActionBy = str__LastActionBy;
		this.str__Status = str__Status;
		this.l__StartDate = str__StartDate;
		this.l__LastActionDate = str__LastActionDate;
		this.str__NextAction = str__NextAction;
		this.str__FinishId = str__FinishId;
	}

	public ProcessDescription(String _id, String _templateId, boolean _initialized) {
		this.str__Id = _id;
		this.str__TemplateId = _templateId;
		this.is__Initialized = _initialized;
	}

	public String getTitle() {
		return str__Title;
	}

	public String getStartedBy() {
		return str__StartedBy;
	}

	public String getLastActionBy() {
		return str__LastActionBy;
	}

	public String getStatus() {
		return str__Status;
	}

	public long getStartDate() {
		return l__StartDate;
	}

	public long getLastActionDate() {
		return l__LastActionDate;
	}

	public String getNextAction() {
		return str__NextAction;
	}

	public String getFinishId() {
		return str__FinishId;
	}

	public String getProcessId() {
		return str__Id;
	}

	/**
	 * Parses the string id, so a null or non-numeric id throws NumberFormatException; getProcessId
	 * returns the raw string.
	 */
	public long getId() {
		return Long.parseLong(str__Id);
	}

	public boolean isInitialized() {
		return is__Initialized;
	}

	public String getTemplateId() {
		return str__TemplateId;
	}

	public void setLastActionDate(long l__LastActionDate) {
		this.l__LastActionDate = l__LastActionDate;
	}

	public void setLastActionBy(String str__LastActionBy) {
		this.str__LastActionBy = str__LastActionBy;
	}

	public void setStatus(String str__Status) {
		this.str__Status = str__Status;
	}

	public void setFinishId(String str__FinishId) {
		this.str__FinishId = str__FinishId;
	}

	/**
	 * The workflow name is the template id, so setTemplateId changes both.
	 */
	public String getWorkflowName() {
		return str__TemplateId;
	}

	public void setInitialized(boolean value) {
		this.is__Initialized = value;
	}

	/**
	 * Only the exact status "complete" counts as finished; a null status, as left by the short
	 * constructor, makes this throw NullPointerException.
	 */
	public boolean isFinished() {
		return getStatus().equals("complete");
	}

	public void setTemplateId(String str__TemplateId) {
		this.str__TemplateId = str__TemplateId;
	}
}
