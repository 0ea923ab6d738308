/*
 * Shared string keys under which a document id and a folder id are stored.
 */
package com.garvitor.workflow.wse;

public interface IDocuments {
    //----------------- Key identifiers
    String KEY_DOCUMENT_ID = "doc_id";
    String KEY_FOLDER_ID = "folder_id";
}
