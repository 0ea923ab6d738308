// Stands in for the older OSWorkflow API (com.opensymphony.workflow.loader.FunctionDescriptor).
package com.opensymphony.workflow.loader;

import org.w3c.dom.Element;

import java.util.Map;

/**
 * Only type and args; the library's function descriptor also has a name.
 */
public class FunctionDescriptor {
    private String type;
    private Map args;

    FunctionDescriptor(Element function) {
        type = function.getAttribute("type");
        args = WorkflowLoader.args(function);
    }

    public String getType() {
        return type;
    }

    public Map getArgs() {
        return args;
    }
}
