// Stands in for the older OSWorkflow API (com.opensymphony.workflow.JoinNodes).
package com.opensymphony.workflow;

import com.opensymphony.workflow.spi.Step;

import java.util.List;

/**
 * The steps a join's conditions look at: the entry's current steps, then its history steps.
 */
public class JoinNodes {
    private List steps;

    public JoinNodes(List steps) {
        this.steps = steps;
    }

    /** The first step with that step id, or null. */
    public Step getStep(int stepId) {
        for (int i = 0; i < steps.size(); i++) {
            Step step = (Step) steps.get(i);

            if (step.getStepId() == stepId) {
                return step;
            }
        }

        return null;
    }
}
