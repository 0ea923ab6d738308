// Stands in for the older OSWorkflow API (com.opensymphony.workflow.loader.ResultDescriptor).
package com.opensymphony.workflow.loader;

import org.w3c.dom.Element;

import java.util.List;

/**
 * A result, conditional or unconditional; also a split branch and a join's result, whose
 * conditions are the join's own.
 */
public class ResultDescriptor {
    private String oldStatus;
    private String status;
    private String owner;
    private int step;
    private int split;
    private int join;
    private List preFunctions;
    private List postFunctions;
    /**
     * The library keeps conditions as a list on a separate conditional-result subclass; here every
     * result carries one flat restriction, which is empty for unconditional ones.
     */
    private RestrictionDescriptor conditions;

    ResultDescriptor(Element result, Element conditionsElement) {
        oldStatus = WorkflowLoader.attribute(result, "old-status");
        status = WorkflowLoader.attribute(result, "status");
        owner = WorkflowLoader.attribute(result, "owner");
        step = WorkflowLoader.intAttribute(result, "step");
        split = WorkflowLoader.intAttribute(result, "split");
        join = WorkflowLoader.intAttribute(result, "join");
        preFunctions = WorkflowLoader.functions(result, "pre-functions");
        postFunctions = WorkflowLoader.functions(result, "post-functions");
        conditions = new RestrictionDescriptor(conditionsElement);
    }

    public String getOldStatus() {
        return oldStatus;
    }

    public String getStatus() {
        return status;
    }

    public String getOwner() {
        return owner;
    }

    public int getStep() {
        return step;
    }

    public int getSplit() {
        return split;
    }

    public int getJoin() {
        return join;
    }

    public List getPreFunctions() {
        return preFunctions;
    }

    public List getPostFunctions() {
        return postFunctions;
    }

    public RestrictionDescriptor getConditions() {
        return conditions;
    }
}
