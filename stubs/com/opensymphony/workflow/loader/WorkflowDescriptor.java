// Stands in for the older OSWorkflow API (com.opensymphony.workflow.loader.WorkflowDescriptor).
package com.opensymphony.workflow.loader;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps no global actions, common actions or global conditions, which the library's workflow
 * descriptor parses.
 */
public class WorkflowDescriptor {
    private List initialActions = new ArrayList();
    private List steps = new ArrayList();
    private List registers = new ArrayList();
    private Map triggerFunctions = new HashMap();
    private Map splits = new HashMap();
    private Map joins = new HashMap();

    WorkflowDescriptor(Element workflow) {
        List list = WorkflowLoader.children(WorkflowLoader.child(workflow, "initial-actions"), "action");

        for (int i = 0; i < list.size(); i++) {
            initialActions.add(new ActionDescriptor((Element) list.get(i)));
        }

        list = WorkflowLoader.children(WorkflowLoader.child(workflow, "steps"), "step");

        for (int i = 0; i < list.size(); i++) {
            steps.add(new StepDescriptor((Element) list.get(i)));
        }

        list = WorkflowLoader.children(WorkflowLoader.child(workflow, "trigger-functions"), "trigger-function");

        for (int i = 0; i < list.size(); i++) {
            Element trigger = (Element) list.get(i);
            triggerFunctions.put(Integer.valueOf(WorkflowLoader.intAttribute(trigger, "id")), new FunctionDescriptor(WorkflowLoader.child(trigger, "function")));
        }

        list = WorkflowLoader.children(WorkflowLoader.child(workflow, "splits"), "split");

        for (int i = 0; i < list.size(); i++) {
            Element split = (Element) list.get(i);
            List results = new ArrayList();
            List branches = WorkflowLoader.children(split, "unconditional-result");

            for (int j = 0; j < branches.size(); j++) {
                results.add(new ResultDescriptor((Element) branches.get(j), null));
            }

            splits.put(Integer.valueOf(WorkflowLoader.intAttribute(split, "id")), results);
        }

        list = WorkflowLoader.children(WorkflowLoader.child(workflow, "joins"), "join");

        for (int i = 0; i < list.size(); i++) {
            Element join = (Element) list.get(i);
            joins.put(Integer.valueOf(WorkflowLoader.intAttribute(join, "id")), new ResultDescriptor(WorkflowLoader.child(join, "unconditional-result"), WorkflowLoader.child(join, "conditions")));
        }
    }

    public List getInitialActions() {
        return initialActions;
    }

    public ActionDescriptor getInitialAction(int id) {
        return findAction(initialActions, id);
    }

    public List getSteps() {
        return steps;
    }

    public StepDescriptor getStep(int id) {
        for (int i = 0; i < steps.size(); i++) {
            StepDescriptor step = (StepDescriptor) steps.get(i);

            if (step.getId() == id) {
                return step;
            }
        }

        return null;
    }

    /** A step action, searched in every step. */
    public ActionDescriptor getAction(int id) {
        // The library's lookup also finds global and initial actions. Here an initial action id
        // gives null unless some step has an action with the same id.
        for (int i = 0; i < steps.size(); i++) {
            ActionDescriptor action = findAction(((StepDescriptor) steps.get(i)).getActions(), id);

            if (action != null) {
                return action;
            }
        }

        return null;
    }

    public List getRegisters() {
        return registers;
    }

    public FunctionDescriptor getTriggerFunction(int id) {
        return (FunctionDescriptor) triggerFunctions.get(Integer.valueOf(id));
    }

    /** The branches (results) of split id, or null. */
    public List getSplit(int id) {
        // Returns the branch list, where the library returns a SplitDescriptor.
        return (List) splits.get(Integer.valueOf(id));
    }

    /** The result of join id, carrying the join's conditions, or null. */
    public ResultDescriptor getJoin(int id) {
        // A ResultDescriptor stands for the join here, where the library returns a JoinDescriptor.
        return (ResultDescriptor) joins.get(Integer.valueOf(id));
    }

    private static ActionDescriptor findAction(List actions, int id) {
        for (int i = 0; i < actions.size(); i++) {
            ActionDescriptor action = (ActionDescriptor) actions.get(i);

            if (action.getId() == id) {
                return action;
            }
        }

        return null;
    }
}
