/*
 * Workflow function that updates a master document from a draft document when it runs. execute
 * reads two variable names from the function arguments and resolves them to document ids through
 * getInputValue. It then calls DocumentUtil.updateDocument with both ids and the caller. Missing
 * names, resolution errors, null ids and a failed update are each logged and end the call without
 * an exception.
 */
package com.garvitor.workflow.plugins.functions.updatedocument;

import com.garvitor.workflow.wfserver.opensymphony.os_workflow.spi.IExtendedWorkflowEntry;
import com.garvitor.workflow.wfserver.persistance.DocumentUtil;
import com.garvitor.workflow.wfserver.workflow.ExtendedWorkflow;
import com.garvitor.workflow.wfserver.workflow.WorkflowException;
import com.garvitor.workflow.wse.ICommon;
import com.opensymphony.workflow.FunctionProvider;
import com.opensymphony.workflow.WorkflowContext;

import java.util.Hashtable;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FunctionProviderImpl implements FunctionProvider, ICommon,
		FunctionArgumentNames {

	private Log logger = LogFactory.getLog(this.getClass());

	public void execute(Map inputs, Map args, Map variables) {
		final String FUNCTION_PREFIX = "Update Document: execute | ";

		// Get the name of the variables from the
		// function arg map
		String masterDocumentIdVarName = (String) args.get(ARG_NAME_MASTER_DOCUMENT_ID);
		String draftDocumentIdVarName = (String) args.get(ARG_NAME_DRAFT_DOCUMENT_ID);

		// Retrieve the user id from workflow context
		WorkflowContext workflowContext = (WorkflowContext) variables
				.get("context");
		// The caller becomes the user id passed to DocumentUtil.updateDocument.
		String userId = workflowContext.getCaller();

		// A null name leaves nothing to resolve, so the call logs both names and returns.
		if (masterDocumentIdVarName == null || draftDocumentIdVarName == null) {
			logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(
					"Some of function arguments are null: ").append(
					"master documentId variable=[").append(masterDocumentIdVarName)
					.append("] ").append("draft documentId variable=[").append(
							draftDocumentIdVarName).append("]").toString());
			return;

		}

		String strMasterDocumentId = null, strDraftDocumentId = null;
		// Exceptions such as a ClassCastException on the fields map or a NullPointerException from
		// a missing entry are caught below and end the call.
		try {
			// Retrieve the values of the master and draft document id
			// variables
			strMasterDocumentId = getInputValue(inputs, variables,
					masterDocumentIdVarName);
			strDraftDocumentId = getInputValue(inputs, variables,
					draftDocumentIdVarName);
		} catch (Exception e) {
			logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(
					"An error has occured resolving variables values: ").append(
					e.getMessage()).toString(), e);
			return;
		}
		// Either id may be null when the inputs lack a fields map or both lookups come back empty.
		if (strMasterDocumentId == null || strDraftDocumentId == null) {
			logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(
					"Some of variable are null: ").append("master documentId=[")
					.append(strMasterDocumentId).append("] ").append("draft documentId=[")
					.append(strDraftDocumentId).append("]").toString());
			return;
		}

		// Update the document
		boolean isDocumentUpdated = DocumentUtil.updateDocument(strMasterDocumentId,
				strDraftDocumentId, userId);

		// The outcome is only logged; execute returns nothing to the workflow.
		if (!isDocumentUpdated) {
			logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(
					"Could not update document: master documentId=[").append(
					strMasterDocumentId).append("] ").append("draft documentId=[").append(
					strDraftDocumentId).append("]").toString());
		} else {
			logger.info(new StringBuffer().append("Successfully update master document [")
					.append(strMasterDocumentId).append("] with draft document [")
					.append(strDraftDocumentId).append("]")
					.toString());
		}
	}

	/**
	 * Looks the name up in the "fields" Hashtable of the inputs first. It falls back to the
	 * workflow entry's stored field through ExtendedWorkflow only when the name is absent there.
	 * If the inputs hold no "fields" map, it returns null without the fallback.
	 */
	String getInputValue(Map inputs, Map variables, String inputName)
			throws NullPointerException, WorkflowException {
		String value = null;

		if (inputs.get("fields") == null) {
			return value;
		} else {
			value = (String) ((Hashtable) inputs.get("fields"))
					.get(inputName);

			if (value == null) {
				IExtendedWorkflowEntry entry = (IExtendedWorkflowEntry) variables
						.get("entry");
				ExtendedWorkflow workflow = new ExtendedWorkflow(
						entry.getId(), "0");
				value = workflow.getFieldValue(inputName);
			}
			return value;
		}
	}
}
