/*
 * Orders workflow entries by ascending id so that entryList stays sorted; both arguments must
 * implement IExtendedWorkflowEntry, or the cast throws ClassCastException.
 */
package com.garvitor.workflow.wfserver.opensymphony.os_workflow.spi.cached;

import com.garvitor.workflow.wfserver.opensymphony.os_workflow.spi.IExtendedWorkflowEntry;

import java.util.Comparator;

class WorkflowEntryComparator implements Comparator {

  public int compare(Object _o1, Object _o2) {
        IExtendedWorkflowEntry  entry1 = (IExtendedWorkflowEntry ) _o1;
        IExtendedWorkflowEntry entry2 = (IExtendedWorkflowEntry ) _o2;
        long l_Id1 = entry1.getId();
        long l_Id2 = entry2.getId();

        // Compares explicitly instead of subtracting and casting to int, which could give the
        // wrong sign for ids far apart.
        if (l_Id1 == l_Id2)
            return 0;
        else if (l_Id1 > l_Id2)
            return 1;
        else
            return -1;
  }
}
