/*
 * Workflow function that moves a document into a folder when it runs. execute reads the names of
 * two variables from its arguments and resolves each name to a value through getInputValue. It
 * then hands both ids, with the calling user, to DocumentUtil.moveDocumentToFolder. Missing names,
 * resolution errors, null ids and a failed move are logged and end the call without an exception.
 */
package com.garvitor.workflow.plugins.functions.movedocumenttofolder;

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

/**
 * Provides function logic. It moves document to selected folder
 */

public class FunctionProviderImpl implements FunctionProvider, ICommon,
		FunctionArgumentNames {

	private Log logger = LogFactory.getLog(this.getClass());

	public void execute(Map inputs, Map args, Map variables) {
		final String FUNCTION_PREFIX = "Move Document to Folder: execute | ";

		// The arguments hold variable names, not ids; the ids are resolved below.
		String documentIdVarName = (String) args.get(ARG_NAME_DOCUMENT_ID);
		String folderIdVarName = (String) args.get(ARG_NAME_FOLDER_ID);

		WorkflowContext workflowContext = (WorkflowContext) variables
				.get("context");
		String userId = workflowContext.getCaller();

		// With either variable name missing nothing can be resolved, so the call only logs both
		// names and returns.
		if (documentIdVarName == null || folderIdVarName == null) {
			logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(
					"Some of function arguments are null: ").append(
					"documentId variable=[").append(documentIdVarName)
					.append("] ").append("folderId variable=[").append(
							folderIdVarName).append("]").toString());
			return;

		}

		String strDocumentId = null, strFolderId = null;
		// Any exception from resolving, such as a failed cast of the fields map or a missing
		// entry, is caught below and ends the call.
		try {
			strDocumentId = getInputValue(inputs, variables, documentIdVarName);
			strFolderId = getInputValue(inputs, variables, folderIdVarName);
		} catch (Exception e) {
			logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(
					"An error has occured resolving variables values: ").append(
					e.getMessage()).toString(), e);
			return;
		}
		// getInputValue yields null when the inputs carry no fields map or when both of its
		// lookups return null.
		if (strDocumentId == null || strFolderId == null) {
			logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(
					"Some of variable are null: ").append("documentId=[")
					.append(strDocumentId).append("] ").append("folderId=[")
					.append(strFolderId).append("]").toString());
			return;
		}

		boolean isDocumentMoved = DocumentUtil.moveDocumentToFolder(
				strDocumentId, strFolderId, userId);

		if (!isDocumentMoved) {
			logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(
					"Could not move document: documentId=[").append(
					strDocumentId).append("] ").append("folderId=[").append(
					strFolderId).append("]").toString());
		} else {
			logger.info(new StringBuffer().append(FUNCTION_PREFIX).append(
					"Successfully moved document [").append(strDocumentId)
					.append("] to folder [").append(strFolderId).append("]")
					.toString());
		}

	}

	/**
	 * Resolves a variable name in two steps: first the "fields" Hashtable of the inputs, then,
	 * when that holds no value, the workflow entry's field read through ExtendedWorkflow. With no
	 * "fields" entry at all it returns null at once and skips the workflow. For example, a name
	 * absent from fields leads to workflow.getFieldValue with that name.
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
