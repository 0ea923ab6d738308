/*
 * Keys for the move function's document and destination folder arguments.
 */
package com.garvitor.workflow.plugins.functions.movedocumenttofolder;

public interface FunctionArgumentNames {
	public static final String ARG_NAME_DOCUMENT_ID = "document_id";
	public static final String ARG_NAME_FOLDER_ID = "folder_id";
}
