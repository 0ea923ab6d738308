// Stands in for the older OSWorkflow API (com.opensymphony.workflow.spi.WorkflowStore).
package com.opensymphony.workflow.spi;

import com.opensymphony.module.propertyset.PropertySet;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Declares only part of the library's store interface.
 */
public interface WorkflowStore {
    void init(Map props) throws Exception;

    PropertySet getPropertySet(long entryId);

    WorkflowEntry createEntry(String workflowName);

    WorkflowEntry findEntry(long entryId);

    WorkflowEntry initialize(WorkflowEntry entry);

    List findCurrentSteps(long entryId);

    List findHistorySteps(long entryId);

    Step createCurrentStep(long entryId, int stepId, String owner, Date startDate, String status, long[] previousIds);

    void moveToHistory(int actionId, Date finishDate, Step step, String status);

    Step markFinished(Step step, int actionId, Date finishDate, String status);
}
