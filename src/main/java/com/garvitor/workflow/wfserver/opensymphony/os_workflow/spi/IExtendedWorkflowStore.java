/*
 * Extends the OSWorkflow store with process-level bookkeeping. It records a new entry's template
 * and caption, marks processes finished and changes the template of a running process. It also
 * lists or removes processes. ExtendedStoreFactory casts the standard persistence store to this
 * type, so the configured store must implement it.
 */
package com.garvitor.workflow.wfserver.opensymphony.os_workflow.spi;

import com.garvitor.workflow.wfserver.persistance.InternalPersistanceException;
import com.opensymphony.workflow.spi.WorkflowStore;

import java.util.List;
import java.util.Map;

public interface IExtendedWorkflowStore extends WorkflowStore {

  /**
   * Status strings for a running process and for a completed one; note that the finished value is
   * the word "complete".
   */
  public static final String  PROCESS_STATUS_ACTIVE = "active";
  public static final String  PROCESS_STATUS_FINISHED = "complete";

    /**
   * Установить признак завершения процесса с определенным ID
   * @param id - the workflow id
   */
  public void setFinished( String id, String finish_id, String status ) throws InternalPersistanceException;

  public void updateInfoAboutNewEntry( long id, String template_id, String entry_caption )
                                  throws InternalPersistanceException;
  public void     updateEntry( String id_template, String nextAction )  throws InternalPersistanceException;
  public Boolean  isProcessEnabled( long entry_id ) throws InternalPersistanceException;
  public void     removeAllFinishedProceses()  throws InternalPersistanceException;
  public void     removeProcess( long entry_id ) throws InternalPersistanceException;
  public List     getAllProceses()  throws InternalPersistanceException;
  public Map      getAllProcesesMap()  throws InternalPersistanceException;
  /**
   * Takes the template id first and the entry id second, the reverse of the order used by
   * updateInfoAboutNewEntry.
   */
  public void     setNewTemplateIdForProcess( String template_id, long entry_id ) throws InternalPersistanceException;
}
