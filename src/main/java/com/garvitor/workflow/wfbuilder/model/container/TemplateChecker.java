/*
 * Validates a workflow template and returns one TemplateCheckingResult describing the first
 * problem found. check runs a fixed series of tests over the entity enumerations from the static
 * GraphicBeanContainer.getEntities(): at least one initial action connected to a step, at least
 * one finished action, and no unconnected initial action. It then walks depth-first from each
 * connected initial action's step through the steps its actions lead to. The walk records every
 * reached step in allSteps, so any step never reached can be reported afterwards. The walk's state
 * lives in instance lists, which are reset at the start of each integrity pass.
 */
package com.garvitor.workflow.wfbuilder.model.container;

import com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.AbstractActionBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.ActionBean;
import com.garvitor.workflow.wfbuilder.model.entity.ia.InitialActionBean;
import com.garvitor.workflow.wfbuilder.model.entity.step.StepBean;

import java.util.ArrayList;
import java.util.List;

class TemplateChecker {

    /**
     * Used only to reach the localizer for messages; the entities come from the static
     * GraphicBeanContainer.getEntities().
     */
    private GraphicBeanContainer container = null;

    /**
     * Every step reached from any connected initial action in the current pass; any step missing
     * from it is reported as unreached.
     */
    private List allSteps = new ArrayList();
    /**
     * Steps whose whole reachable subtree checked OK; a later visit from another initial action
     * returns OK for them without walking again.
     */
    private List checkedSteps = new ArrayList();
    /**
     * Never popped on return: it is reset per initial action and only grows, so it is the set of
     * steps already entered from that start, which keeps cycles from recursing forever.
     */
    private List stepsStack = new ArrayList();

    public TemplateChecker(GraphicBeanContainer container) {
        this.container = container;
    }

    /**
     * Tests run in this order and the first failure wins, so a template with no connected start
     * reports only that ERROR; every later test yields a WARNING.
     */
    public TemplateCheckingResult check() {

        if (!__isAnyIa())
            {return new TemplateCheckingResult(
                    getLocalizer().getTemplateCheckingMessageNoAnyStarts(),
                    TemplateCheckingResult.ERROR
                    ); }

        if (!__isAnyFinish())
            {return new TemplateCheckingResult(
                    getLocalizer().getTemplateCheckingMessageNoAnyFinish(),
                    TemplateCheckingResult.WARNING
                    ); }

        // Reached only when at least one initial action is connected, so this flags templates that
        // mix connected and unconnected starts.
        if (__isAnyFreeIA())
            {return new TemplateCheckingResult(
                    getLocalizer().getTemplateCheckingMessageIsSomeFreeStarts(),
                    TemplateCheckingResult.WARNING
                    ); }

        TemplateCheckingResult result = null;
        // The inner failure's message is wrapped in a broken-integrity message, and the level is
        // set to WARNING here.
        if (!(result = __checkIntegrity()).isOk()) 
            {return new TemplateCheckingResult(
                    getLocalizer().createMessageAboutBrokenIntegrity(result.getErrorMessage()),
                    TemplateCheckingResult.WARNING
                    ); }

        return new TemplateCheckingResult();
    }


    private LocalizerTemplateChecking getLocalizer() {
        return container.getLocalizer().getTemplateCkeckingLocalizer();
    }


    private TemplateCheckingResult __checkIntegrity() {
        // Clears state left by an earlier check, so allSteps and checkedSteps reflect only this
        // pass.
        resetListWithCheckedSteps();

        for(EntityEnumeration ias = GraphicBeanContainer.getEntities().getInitialActionEnumeration();
            ias.hasMoreElements(); ) {
                
            InitialActionBean ia = (InitialActionBean)ias.nextEntity();
            // An unconnected initial action has no step to start from, so it is skipped.
            if (!ia.isConnectWithStep()) continue;

            // Each start begins with an empty visited set, so a step shared by two starts is
            // entered again unless checkedSteps already holds it.
            resetStepsStack();

            StepBean step = ia.getResult();
            stepsStack.add(step);
            allSteps.add(step);

            TemplateCheckingResult result = __checkIntegrityForStep(step);
            // Returns at the first failing start; the remaining starts are not walked and the
            // unreached-step test below is not run.
            if (!result.isOk()) return result;
        }

        // Runs only after every start was walked without failure, so allSteps then holds each
        // reachable step.
        if (__checkSingleAndLoopedSteps()!=null) {
            return __checkSingleAndLoopedSteps();
        }

        return new TemplateCheckingResult();
    }

    /**
     * Returns null when every enumerated step is in allSteps, otherwise a WARNING naming the first
     * step, in enumeration order, that no walk reached.
     */
    private TemplateCheckingResult __checkSingleAndLoopedSteps() {
        TemplateCheckingResult checkingForSingleAndLoopesSteps = null;

        for(EntityEnumeration steps = GraphicBeanContainer.getEntities().getStepEnumeration();
            steps.hasMoreElements(); ) {

            GenericGraphicBean step = (GenericGraphicBean) steps.nextEntity();
            // The null test keeps the first unreached step; later unreached steps do not replace
            // it.
            if (!allSteps.contains(step) && checkingForSingleAndLoopesSteps==null) 
                {checkingForSingleAndLoopesSteps = new TemplateCheckingResult(
                        getLocalizer().createMessageStepIsLoopOrSingle(step.getLabel()),
                        TemplateCheckingResult.WARNING
                        ); }
        }

        return checkingForSingleAndLoopesSteps;
    }

    private void resetListWithCheckedSteps() {
        checkedSteps = null;
        checkedSteps = new ArrayList();
        allSteps = null;
        allSteps = new ArrayList();
    }

    private void resetStepsStack() {
        stepsStack = null;
        stepsStack = new ArrayList();
    }

    private TemplateCheckingResult __checkIntegrityForStep(StepBean _step) {

        // Successor steps are walked before this step's own test, so a failure deeper in the graph
        // is reported ahead of this step's.
        for(EntityEnumeration actions = __getStepActions(_step); actions.hasMoreElements();) {
            AbstractActionBean abstractAction = (AbstractActionBean) actions.nextEntity();

            TemplateCheckingResult errorSubCheckingResult = __checkAllActionResultedSteps(abstractAction);
            if (errorSubCheckingResult != null) return errorSubCheckingResult;
        }

        return __createStepCheckingResult(_step);
    }

    private TemplateCheckingResult __checkAllActionResultedSteps(AbstractActionBean abstractAction) {
        TemplateCheckingResult errorSubCheckingResult = null;
        for(EntityEnumeration resultedSteps = __getResultedSteps(abstractAction);
            resultedSteps.hasMoreElements();) {

           StepBean step = (StepBean) resultedSteps.nextEntity();
            // Skipping steps already entered from this start is what ends loops: in A to B to A,
            // the second A is skipped.
            if (stepsStack.contains(step)) continue;

            stepsStack.add(step);
            allSteps.add(step);

            TemplateCheckingResult subCheckingResult = __createSubCheckingResult(step);
            // A failure does not stop the loop, so remaining sibling steps are still entered and
            // added to allSteps; if an action leads to A and B and both fail, B's result is
            // returned.
            if (!subCheckingResult.isOk()) errorSubCheckingResult = subCheckingResult;

        }

        return errorSubCheckingResult;
    }

    private EntityEnumeration __getStepActions(StepBean _step) {
        return _step.getActionEnumerations();
    }

    private TemplateCheckingResult __createSubCheckingResult(StepBean step) {
        TemplateCheckingResult subCheckingResult = new TemplateCheckingResult();
        // A step already fully checked reports OK without being walked again; a failing step is
        // never added here.
        if (!checkedSteps.contains(step)) {
            subCheckingResult = __checkIntegrityForStep(step);

            if (subCheckingResult.isOk()) {
                checkedSteps.add(step);
            }
        }
        return subCheckingResult;
    }

    /**
     * True when at least one action either leads to some step or is a finished ActionBean.
     */
    private boolean __hasStepAnyFinishOrResultActions(StepBean _step) {
        EntityEnumeration actionsEnum = __getStepActions(_step);

        boolean isAnyFinishOrResultActions = false;
        while (actionsEnum.hasMoreElements()) {
            AbstractActionBean abstractAction = (AbstractActionBean) actionsEnum.nextEntity();
            isAnyFinishOrResultActions = __isThisActionFinishOrReult(
                    isAnyFinishOrResultActions, abstractAction);
        }

        return isAnyFinishOrResultActions;
    }

    /**
     * The incoming flag is carried through, so once any action qualifies every later call returns
     * true; an action with no resulted steps counts only if it is an ActionBean marked finished.
     */
    private boolean __isThisActionFinishOrReult(boolean anyFinishOrResultActions, AbstractActionBean abstractAction) {
        EntityEnumeration steps = __getResultedSteps(abstractAction);
        if (steps.hasMoreElements()||anyFinishOrResultActions)
            {anyFinishOrResultActions = true; }
        else
            if (abstractAction instanceof ActionBean) {
                ActionBean action = (ActionBean) abstractAction;
                if (action.isFinished()) anyFinishOrResultActions = true;
            }
        return anyFinishOrResultActions;
    }

    /**
     * Yields a WARNING naming the step when none of its actions leads anywhere or finishes,
     * otherwise OK.
     */
    private TemplateCheckingResult __createStepCheckingResult(StepBean _step) {
        TemplateCheckingResult result = new TemplateCheckingResult();
        if (!__hasStepAnyFinishOrResultActions(_step)) {
            result = new TemplateCheckingResult(
                    getLocalizer().createMessageStepHaventAnyFinishOrResultativeActions(_step.getLabel()),
                    TemplateCheckingResult.WARNING);
        }
        return result;
    }

    private EntityEnumeration __getResultedSteps(AbstractActionBean abstractAction) {
        return abstractAction
                .getListOfResultedStepsForTemplateChehckIntegrity();
    }

    private boolean __isAnyIa() {
        for(EntityEnumeration ias = GraphicBeanContainer.getEntities().getInitialActionEnumeration();
            ias.hasMoreElements();) {
            InitialActionBean ia = (InitialActionBean)ias.nextEntity();
            if (ia.isConnectWithStep()) return true;
        }
        return false;
    }

    /**
     * Scans every action in the container, reached or not, so a finished action on an unreached
     * step still satisfies this test.
     */
    private boolean __isAnyFinish() {
        for(EntityEnumeration actions = GraphicBeanContainer.getEntities().getActionEnumeration();
            actions.hasMoreElements();) {
            AbstractActionBean abstractAction = (AbstractActionBean) actions.nextEntity();
            if (abstractAction instanceof ActionBean) {
                ActionBean action = (ActionBean) abstractAction;
                if (action.isFinished()) return true;
            }
        }
        return false;
    }

    /**
     * True as soon as any initial action lacks a connected step.
     */
    private boolean __isAnyFreeIA() {
        for(EntityEnumeration ias = GraphicBeanContainer.getEntities().getInitialActionEnumeration();
            ias.hasMoreElements();) {
            InitialActionBean ia = (InitialActionBean)ias.nextEntity();
            if (!ia.isConnectWithStep()) return true;
        }
        return false;
    }

}
