// Stands in for the older OSWorkflow API (com.opensymphony.workflow.loader.ConditionDescriptor).
package com.opensymphony.workflow.loader;

import org.w3c.dom.Element;

import java.util.HashMap;

/**
 * Lacks the library descriptor's negate flag and name.
 */
public class ConditionDescriptor {
    private String type;
    private HashMap args;

    ConditionDescriptor(Element condition) {
        type = condition.getAttribute("type");
        args = WorkflowLoader.args(condition);
    }

    public String getType() {
        return type;
    }

    public HashMap getArgs() {
        return args;
    }
}
