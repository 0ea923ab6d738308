// Stands in for the older OSWorkflow API (com.opensymphony.workflow.Condition).
package com.opensymphony.workflow;

import java.util.Map;

public interface Condition {
    boolean passesCondition(Map inputs, Map args, Map variables);
}
