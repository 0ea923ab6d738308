// Stands in for the older OSWorkflow API (com.opensymphony.workflow.spi.SimpleStep).
package com.opensymphony.workflow.spi;

import java.util.Date;

/**
 * Has setters only for action id, finish date and status, and no no-argument constructor, whereas
 * the library's step bean offers a setter for every field.
 */
public class SimpleStep implements Step {
    private long id;
    private long entryId;
    private int stepId;
    private int actionId;
    private String owner;
    private Date startDate;
    private Date finishDate;
    private String status;
    private long[] previousStepIds;

    public SimpleStep(long id, long entryId, int stepId, int actionId, String owner, Date startDate, Date finishDate, String status, long[] previousStepIds) {
        this.id = id;
        this.entryId = entryId;
        this.stepId = stepId;
        this.actionId = actionId;
        this.owner = owner;
        this.startDate = startDate;
        this.finishDate = finishDate;
        this.status = status;
        this.previousStepIds = previousStepIds;
    }

    public long getId() {
        return id;
    }

    public long getEntryId() {
        return entryId;
    }

    public int getStepId() {
        return stepId;
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public String getOwner() {
        return owner;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(Date finishDate) {
        this.finishDate = finishDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long[] getPreviousStepIds() {
        return previousStepIds;
    }
}
