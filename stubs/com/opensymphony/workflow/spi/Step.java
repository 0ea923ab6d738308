// Stands in for the older OSWorkflow API (com.opensymphony.workflow.spi.Step).
package com.opensymphony.workflow.spi;

import java.util.Date;

public interface Step {
    long getId();

    long getEntryId();

    int getStepId();

    int getActionId();

    String getOwner();

    Date getStartDate();

    Date getFinishDate();

    String getStatus();

    long[] getPreviousStepIds();
}
