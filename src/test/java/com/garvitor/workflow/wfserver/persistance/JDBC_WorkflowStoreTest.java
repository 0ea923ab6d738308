/*
 * Checks that JDBC_WorkflowStore keeps entries and steps in the database: one store writes an
 * entry with a finished and a current step, and a second store made by newStore reads them back.
 * Step ids and entry ids carry on across store instances.
 */
package com.garvitor.workflow.wfserver.persistance;

import static org.junit.Assert.*;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.garvitor.workflow.wfserver.workflow.ProcessDescription;
import com.opensymphony.workflow.spi.Step;
import com.opensymphony.workflow.spi.WorkflowEntry;

public class JDBC_WorkflowStoreTest {
  /**
   * Gives init the connection settings and the names of the entry and step tables.
   */
  private static JDBC_WorkflowStore newStore() throws Exception {
    Map props = new HashMap();
    props.put("database.url", "jdbc:mariadb://127.0.0.1/wfapp");
    props.put("database.username", "wfapp");
    props.put("database.userpass", "DB_PASSWORD_PLACEHOLDER");
    props.put("table.entry", "workflow_entry");
    props.put("table.step", "workflow_step");
    JDBC_WorkflowStore store = new JDBC_WorkflowStore();
    store.init(props);
    return store;
  }

  @Test
  public void entryAndStepsSurviveANewStore() throws Exception {
    JDBC_WorkflowStore store = newStore();
    WorkflowEntry entry = store.createEntry("7");
    store.initialize(entry);
    Step first = store.createCurrentStep(entry.getId(), 1, "u1", new Date(), "Queued", null);
    store.moveToHistory(2, new Date(), first, "Finished");
    // The second step lists the first as its previous step, after the first has moved to history.
    Step second = store.createCurrentStep(entry.getId(), 3, "u1", new Date(), "Queued", new long[] {first.getId()});

    JDBC_WorkflowStore again = newStore();
    WorkflowEntry read = again.findEntry(entry.getId());
    assertTrue(read instanceof ProcessDescription);
    assertEquals("7", read.getWorkflowName());
    assertTrue(read.isInitialized());
    List current = again.findCurrentSteps(entry.getId());
    assertEquals(1, current.size());
    assertEquals(second.getId(), ((Step) current.get(0)).getId());
    assertEquals(3, ((Step) current.get(0)).getStepId());
    List history = again.findHistorySteps(entry.getId());
    assertEquals(1, history.size());
    assertEquals(first.getId(), ((Step) history.get(0)).getId());
    // The global step id equals the last step created, and the next entry id follows on from this
    // test's entry.
    assertEquals(second.getId(), again.getGlobalStepId());
    assertEquals(entry.getId() + 1, again.createEntry("7").getId());
  }
}
