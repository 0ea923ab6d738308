// Stands in for the older OSWorkflow API (com.opensymphony.workflow.loader.ActionDescriptor).
package com.opensymphony.workflow.loader;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only the id, name, restriction, pre- and post-functions and results; the library's action
 * descriptor also has validators, meta attributes, an auto-execute flag and XML writing.
 */
public class ActionDescriptor {
    private int id;
    private String name;
    private RestrictionDescriptor restriction;
    private List preFunctions;
    private List postFunctions;
    private List conditionalResults = new ArrayList();
    private ResultDescriptor unconditionalResult;

    ActionDescriptor(Element action) {
        id = WorkflowLoader.intAttribute(action, "id");
        name = action.getAttribute("name");
        restriction = new RestrictionDescriptor(WorkflowLoader.child(WorkflowLoader.child(action, "restrict-to"), "conditions"));
        preFunctions = WorkflowLoader.functions(action, "pre-functions");
        postFunctions = WorkflowLoader.functions(action, "post-functions");

        Element results = WorkflowLoader.child(action, "results");
        List list = WorkflowLoader.children(results, "result");

        for (int i = 0; i < list.size(); i++) {
            Element result = (Element) list.get(i);
            conditionalResults.add(new ResultDescriptor(result, WorkflowLoader.child(result, "conditions")));
        }

        Element result = WorkflowLoader.child(results, "unconditional-result");

        if (result != null) {
            unconditionalResult = new ResultDescriptor(result, null);
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public RestrictionDescriptor getRestriction() {
        return restriction;
    }

    public List getPreFunctions() {
        return preFunctions;
    }

    public List getPostFunctions() {
        return postFunctions;
    }

    public List getConditionalResults() {
        return conditionalResults;
    }

    public ResultDescriptor getUnconditionalResult() {
        return unconditionalResult;
    }
}
