/*
 * Builds the process-wide cached workflow store. init gets the standard persistence store, passes
 * it in through a map of init arguments, and publishes the result in a static field.
 * getCachedStore returns that field, so it returns null until init succeeds.
 */
package com.garvitor.workflow.wfserver.opensymphony.os_workflow.spi;

import com.garvitor.workflow.wfserver.opensymphony.os_workflow.spi.cached.CachedWorkflowStore;
import com.garvitor.workflow.wfserver.persistance.InternalPersistanceException;
import com.opensymphony.workflow.spi.StoreFactory;
import com.opensymphony.workflow.spi.WorkflowStore;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
Фабрика хранилищ: хранилище, полученное штатной фабрикой (см. родительский класс),
передается в единственный статический экземпляр CachedWorkflowStore.
*/

public class ExtendedStoreFactory extends StoreFactory
{
  private static WorkflowStore wfs_Cached       = null;

  public static void init() throws InternalPersistanceException {
    // The standard store must implement IExtendedWorkflowStore; otherwise the cast throws
    // ClassCastException, which escapes unwrapped because it happens outside the try block.
    IExtendedWorkflowStore JDBC_WorkflowStore =(IExtendedWorkflowStore)getPersistence(null);
    Map map_ArgsForCached = new HashMap();
    // The same object is registered under both keys, acting as the extended store and as the
    // source the cache is built from.
    map_ArgsForCached.put("extended_store",JDBC_WorkflowStore);
    map_ArgsForCached.put("creatable_store", JDBC_WorkflowStore);

    try
    {
      log.info( "Initializing WorkflowStore: " + CACHED_WORKFLOW_STORE_CLASS );
      WorkflowStore wfs_New = ( WorkflowStore ) Class.forName( CACHED_WORKFLOW_STORE_CLASS ).newInstance();
      wfs_New.init( map_ArgsForCached );
      // Assigned only after init succeeds, so a failure leaves the previous value in place.
      wfs_Cached = wfs_New;
    } catch( Exception e ){
      throw new InternalPersistanceException(
                                    "Failed to initialize WorkflowStore (" +
                                      CACHED_WORKFLOW_STORE_CLASS + ") ",
                                    e );
    }

  }

  public static WorkflowStore getCachedStore() {
    return wfs_Cached;
  }

  private static Log log = LogFactory.getLog( ExtendedStoreFactory.class );

  private static final String CACHED_WORKFLOW_STORE_CLASS =
                  CachedWorkflowStore.class.getName();

}
