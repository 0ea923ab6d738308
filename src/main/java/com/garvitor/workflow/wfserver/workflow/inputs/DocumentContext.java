package com.garvitor.workflow.wfserver.workflow.inputs;

/**
 * <p>Description: DocumentContext is abstraction of a document that
 * is found within the ECM. The DocumentContext is a container that will
 * hold a document id and folder id needed to find a document
 * within the ECM. </p>
 */
public class DocumentContext {

  private String documentId;
  private String folderId;

  /**
   * Creates a DocumentContext
   * @param documentId String the ECM document id
   * @param folderId String the folder id
   */
  public DocumentContext(String documentId, String folderId) {
    // Neither id is checked for null or format, and each is stored as given. With no setters, the
    // pair is fixed after construction.
    this.documentId = documentId;
    this.folderId = folderId;
  }

  /**
   * Returns the document id
   * @return String
   */
  public String getDocumentId(){
    return this.documentId;
  }

  /**
   * Returns the folder id
   * @return String
   */
  public String getFolderId(){
    return this.folderId;
  }


}
