// Stands in for the older OSWorkflow API (com.opensymphony.workflow.AbstractWorkflow).
package com.opensymphony.workflow;

import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.config.ConfigLoader;
import com.opensymphony.workflow.loader.ActionDescriptor;
import com.opensymphony.workflow.loader.ConditionDescriptor;
import com.opensymphony.workflow.loader.FunctionDescriptor;
import com.opensymphony.workflow.loader.RestrictionDescriptor;
import com.opensymphony.workflow.loader.ResultDescriptor;
import com.opensymphony.workflow.loader.StepDescriptor;
import com.opensymphony.workflow.loader.WorkflowDescriptor;
import com.opensymphony.workflow.spi.Step;
import com.opensymphony.workflow.spi.StoreFactory;
import com.opensymphony.workflow.spi.WorkflowEntry;
import com.opensymphony.workflow.spi.WorkflowStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The workflow engine: entries, current and history steps, restrictions, pre/post functions,
 * conditional results, splits, joins and trigger functions, over the descriptor and store that
 * getWorkflow and getPersistence give (both overridable).
 */
public abstract class AbstractWorkflow implements Workflow {
    private static WorkflowStore defaultStore;

    protected WorkflowContext context;

    public long createEntry(String workflowName) {
        return getPersistence().createEntry(workflowName).getId();
    }

    public void initialize(long id, int initialAction, Map inputs) throws InvalidRoleException, InvalidInputException {
        WorkflowEntry entry = getPersistence().findEntry(id);
        WorkflowDescriptor wf = getWorkflow(entry.getWorkflowName());
        ActionDescriptor action = wf.getInitialAction(initialAction);

        if (action == null) {
            throw new InvalidInputException("Invalid initial action " + initialAction + " for workflow " + id);
        }

        RestrictionDescriptor restriction = action.getRestriction();

        if (!passesConditions(restriction.getConditionType(), restriction.getConditions(), entry, inputs, wf.getRegisters(), null)) {
            throw new InvalidRoleException("You are restricted from initializing workflow " + id + " with action " + initialAction);
        }

        getPersistence().initialize(entry);
        transitionWorkflow(entry, null, wf, action, inputs);
    }

    public boolean canInitialize(String workflowName, int initialAction) {
        WorkflowDescriptor wf = getWorkflow(workflowName);
        ActionDescriptor action = wf.getInitialAction(initialAction);

        if (action == null) {
            return false;
        }

        RestrictionDescriptor restriction = action.getRestriction();

        return passesConditions(restriction.getConditionType(), restriction.getConditions(), null, new HashMap(), wf.getRegisters(), null);
    }

    /**
     * Takes the action from the first current step that has it. Its restriction is not checked
     * here: the project's conditions read inputs (type, id, process_id) that only its own checks
     * give (ExtendedWorkflow.getSecurityPermissions, checkConditions).
     */
    public void doAction(long id, int actionId, Map inputs) throws InvalidInputException {
        WorkflowEntry entry = getPersistence().findEntry(id);
        WorkflowDescriptor wf = getWorkflow(entry.getWorkflowName());
        List currentSteps = new ArrayList(getPersistence().findCurrentSteps(id));

        for (int i = 0; i < currentSteps.size(); i++) {
            Step step = (Step) currentSteps.get(i);
            StepDescriptor stepDescriptor = wf.getStep(step.getStepId());
            List actions = (stepDescriptor == null) ? new ArrayList() : stepDescriptor.getActions();

            for (int j = 0; j < actions.size(); j++) {
                ActionDescriptor action = (ActionDescriptor) actions.get(j);

                if (action.getId() == actionId) {
                    transitionWorkflow(entry, step, wf, action, inputs);

                    return;
                }
            }
        }

        throw new InvalidInputException("Action " + actionId + " is not available in the current steps of workflow " + id);
    }

    public void executeTriggerFunction(long id, int triggerId) {
        WorkflowEntry entry = getPersistence().findEntry(id);
        WorkflowDescriptor wf = getWorkflow(entry.getWorkflowName());

        executeFunction(wf.getTriggerFunction(triggerId), entry, new HashMap(), wf.getRegisters());
    }

    public List getCurrentSteps(long id) {
        return getPersistence().findCurrentSteps(id);
    }

    public String getWorkflowName(long id) {
        return getPersistence().findEntry(id).getWorkflowName();
    }

    /** A step action, else an initial action; null when neither has that id. */
    public String getActionName(String workflowName, int actionId) {
        WorkflowDescriptor wf = getWorkflow(workflowName);
        ActionDescriptor action = wf.getAction(actionId);

        if (action == null) {
            action = wf.getInitialAction(actionId);
        }

        return (action == null) ? null : action.getName();
    }

    public String getStepName(String workflowName, int stepId) {
        StepDescriptor step = getWorkflow(workflowName).getStep(stepId);

        return (step == null) ? null : step.getName();
    }

    protected WorkflowDescriptor getWorkflow(String workflowName) {
        return ConfigLoader.getWorkflow(workflowName);
    }

    protected WorkflowStore getPersistence() {
        synchronized (AbstractWorkflow.class) {
            if (defaultStore == null) {
                defaultStore = StoreFactory.getPersistence(null);
            }

            return defaultStore;
        }
    }

    /**
     * The entry's persisted variables, then "context" and "entry".
     */
    protected Map createVariableMap(WorkflowEntry entry, List registers) {
        // The registers argument is not used in this stub. OSWorkflow instead creates each
        // register and puts its value into the transient variables under the register's variable
        // name, so conditions and functions here see no register variables.
        Map vars = new HashMap();

        if (entry != null) {
            PropertySet ps = getPersistence().getPropertySet(entry.getId());

            for (Iterator iterator = ps.getKeys().iterator(); iterator.hasNext();) {
                String key = (String) iterator.next();
                vars.put(key, ps.getAsActualType(key));
            }
        }

        vars.put("context", context);
        vars.put("entry", entry);

        return vars;
    }

    /** An empty list passes; AND needs every condition, OR any one. */
    protected boolean passesConditions(int conditionType, List conditions, WorkflowEntry entry, Map inputs, List registers, JoinNodes jn) {
        if ((conditions == null) || conditions.isEmpty()) {
            return true;
        }

        Map vars = createVariableMap(entry, registers);

        for (int i = 0; i < conditions.size(); i++) {
            boolean passes = passesCondition((ConditionDescriptor) conditions.get(i), entry, inputs, registers, jn, vars);

            if (passes == (conditionType == RestrictionDescriptor.OR)) {
                return passes;
            }
        }

        return conditionType != RestrictionDescriptor.OR;
    }

    protected abstract boolean passesCondition(ConditionDescriptor conditionDesc, WorkflowEntry entry, Map inputs, List registers, JoinNodes jn, Map vars);

    protected abstract void executeFunction(FunctionDescriptor function, WorkflowEntry entry, Map inputs, List registers);

    /** Replaces each ${name} found in vars, else in inputs; other text stays as written. */
    protected Object translateVariables(String s, Map vars, Map inputs) {
        if (s == null) {
            return null;
        }

        StringBuffer translated = new StringBuffer();
        int from = 0;
        int start;
        int end;

        while (((start = s.indexOf("${", from)) >= 0) && ((end = s.indexOf('}', start)) >= 0)) {
            String name = s.substring(start + 2, end).trim();
            Object value = vars.get(name);

            if ((value == null) && (inputs != null)) {
                value = inputs.get(name);
            }

            translated.append(s.substring(from, start)).append((value == null) ? s.substring(start, end + 1) : value.toString());
            from = end + 1;
        }

        return translated.append(s.substring(from)).toString();
    }

    /**
     * Runs the action and its result: pre-functions, the first conditional result that passes
     * (else the unconditional one), then a split, a join or a plain move of step, then the
     * result's and the action's post-functions. step is null for an initial action.
     */
    private void transitionWorkflow(WorkflowEntry entry, Step step, WorkflowDescriptor wf, ActionDescriptor action, Map inputs) throws InvalidInputException {
        WorkflowStore store = getPersistence();
        List registers = wf.getRegisters();

        executeFunctions(action.getPreFunctions(), entry, inputs, registers);

        ResultDescriptor result = action.getUnconditionalResult();

        for (int i = 0; i < action.getConditionalResults().size(); i++) {
            ResultDescriptor conditional = (ResultDescriptor) action.getConditionalResults().get(i);
            RestrictionDescriptor conditions = conditional.getConditions();

            if (passesConditions(conditions.getConditionType(), conditions.getConditions(), entry, inputs, registers, null)) {
                result = conditional;

                break;
            }
        }

        if (result == null) {
            throw new InvalidInputException("Action " + action.getId() + " has no result");
        }

        executeFunctions(result.getPreFunctions(), entry, inputs, registers);

        Date now = new Date();
        long[] previousIds = (step == null) ? new long[0] : new long[] {step.getId()};

        if (result.getSplit() != 0) {
            if (step != null) {
                store.moveToHistory(action.getId(), now, step, result.getOldStatus());
            }

            List branches = wf.getSplit(result.getSplit());

            for (int i = 0; i < branches.size(); i++) {
                createStep(entry, (ResultDescriptor) branches.get(i), previousIds, now, inputs, registers);
            }
        } else if (result.getJoin() != 0) {
            store.markFinished(step, action.getId(), now, result.getOldStatus());

            List currentSteps = new ArrayList(store.findCurrentSteps(entry.getId()));
            List nodes = new ArrayList(currentSteps);
            nodes.addAll(store.findHistorySteps(entry.getId()));

            ResultDescriptor join = wf.getJoin(result.getJoin());
            RestrictionDescriptor conditions = join.getConditions();

            if (passesConditions(conditions.getConditionType(), conditions.getConditions(), entry, inputs, registers, new JoinNodes(nodes))) {
                List joined = new ArrayList();

                for (int i = 0; i < currentSteps.size(); i++) {
                    Step currentStep = (Step) currentSteps.get(i);

                    if (joinsAt(wf.getStep(currentStep.getStepId()), result.getJoin())) {
                        joined.add(currentStep);
                    }
                }

                long[] joinedIds = new long[joined.size()];

                for (int i = 0; i < joined.size(); i++) {
                    Step joinedStep = (Step) joined.get(i);
                    joinedIds[i] = joinedStep.getId();
                    store.moveToHistory(joinedStep.getActionId(), joinedStep.getFinishDate(), joinedStep, joinedStep.getStatus());
                }

                createStep(entry, join, joinedIds, now, inputs, registers);
            }
        } else {
            if (step != null) {
                store.moveToHistory(action.getId(), now, step, result.getOldStatus());
            }

            // a result without a step (the builder's finish actions) leaves the process in no step
            if (result.getStep() != 0) {
                store.createCurrentStep(entry.getId(), result.getStep(), owner(result, entry, inputs, registers), now, result.getStatus(), previousIds);
            }
        }

        executeFunctions(result.getPostFunctions(), entry, inputs, registers);
        executeFunctions(action.getPostFunctions(), entry, inputs, registers);
    }

    /** A split branch or a join's result: its own pre-functions, the new step, its post-functions. */
    private void createStep(WorkflowEntry entry, ResultDescriptor result, long[] previousIds, Date now, Map inputs, List registers) {
        executeFunctions(result.getPreFunctions(), entry, inputs, registers);
        getPersistence().createCurrentStep(entry.getId(), result.getStep(), owner(result, entry, inputs, registers), now, result.getStatus(), previousIds);
        executeFunctions(result.getPostFunctions(), entry, inputs, registers);
    }

    private String owner(ResultDescriptor result, WorkflowEntry entry, Map inputs, List registers) {
        return (result.getOwner() == null) ? null : (String) translateVariables(result.getOwner(), createVariableMap(entry, registers), inputs);
    }

    /** Whether any result of the step's actions goes to that join. */
    private boolean joinsAt(StepDescriptor step, int joinId) {
        List actions = (step == null) ? new ArrayList() : step.getActions();

        for (int i = 0; i < actions.size(); i++) {
            ActionDescriptor action = (ActionDescriptor) actions.get(i);
            List results = new ArrayList(action.getConditionalResults());
            results.add(action.getUnconditionalResult());

            for (int j = 0; j < results.size(); j++) {
                ResultDescriptor result = (ResultDescriptor) results.get(j);

                if ((result != null) && (result.getJoin() == joinId)) {
                    return true;
                }
            }
        }

        return false;
    }

    private void executeFunctions(List functions, WorkflowEntry entry, Map inputs, List registers) {
        for (int i = 0; i < functions.size(); i++) {
            executeFunction((FunctionDescriptor) functions.get(i), entry, inputs, registers);
        }
    }
}
