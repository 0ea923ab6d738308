// Stands in for the older OSWorkflow API (com.opensymphony.workflow.FunctionProvider).
package com.opensymphony.workflow;

import java.util.Map;

public interface FunctionProvider {
    void execute(Map inputs, Map args, Map variables);
}
