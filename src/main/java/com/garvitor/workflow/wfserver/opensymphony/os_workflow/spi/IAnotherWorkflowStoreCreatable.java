/*
 * Lets a store supply a cache at startup: initial contents for the entry, current step and history
 * step maps, plus the global entry and step id counters. ExtendedStoreFactory passes its
 * persistence store under the "creatable_store" key.
 */
package com.garvitor.workflow.wfserver.opensymphony.os_workflow.spi;

import com.garvitor.workflow.wfserver.persistance.InternalPersistanceException;

import java.util.HashMap;

/*
  Создание начального содержимого кэшей и получение глобальных счетчиков ID
*/

public interface IAnotherWorkflowStoreCreatable {
  public HashMap createEntryCache() throws InternalPersistanceException ;
  public HashMap createCurrentStepsCache() throws InternalPersistanceException ;
  public HashMap createHistoryStepsCache() throws InternalPersistanceException ;
  public long getGlobalEntryId() throws InternalPersistanceException;
  public long getGlobalStepId() throws InternalPersistanceException;
}
