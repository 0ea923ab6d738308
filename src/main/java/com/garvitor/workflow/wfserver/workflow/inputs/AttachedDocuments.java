package com.garvitor.workflow.wfserver.workflow.inputs;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * <p>Description: AttachedDocuments contains Enumeration of DocumentContext</p>
 */
public class AttachedDocuments implements Enumeration{

  /**
   * Index of the next document. It never resets, so one instance can be traversed only once.
   */
  private int counter = 0;
  private List attachedDocuments = new ArrayList();

  public AttachedDocuments() {
  }

  /**
   *Specifies whether there are more elements within the attached documents
   * @return boolean
   */
  public boolean hasMoreElements() {
    // This is false at once for an empty list, where size() - 1 is -1.
    return this.counter <= this.attachedDocuments.size() - 1;
  }

  /**
   * Pops the next element of the enumeration if there is one
   * @return Object
   */
  public Object nextElement() {
    if (this.hasMoreElements()) {
      this.counter++;
      // With counter at 0, this returns element 0 and leaves counter at 1.
      return this.attachedDocuments.get(this.counter -1);
    } else
      throw new NoSuchElementException();
  }

  /**
   * Cast next element as DocumentContext object
   * @return DocumentContext
   */
  public DocumentContext nextDocument(){
    return (DocumentContext)this.nextElement();
  }

  /**
   * Adds an document to this AttachedDocuments enumeration
   * @param doc DocumentContext
   */
  public void addDocument(DocumentContext doc){
    this.attachedDocuments.add(doc);
  }
}
