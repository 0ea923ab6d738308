/*
 * Argument keys for the update function's master and draft document variables.
 */
package com.garvitor.workflow.plugins.functions.updatedocument;

public interface FunctionArgumentNames {
	public static final String ARG_NAME_MASTER_DOCUMENT_ID = "master_document_id";
	public static final String ARG_NAME_DRAFT_DOCUMENT_ID = "draft_document_id";
}
