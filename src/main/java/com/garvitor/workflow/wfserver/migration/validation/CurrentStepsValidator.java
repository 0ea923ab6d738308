/*
 * Checks that every step the process is currently waiting in still has a step description in the
 * new template. It reads the current steps from the running workflow and looks each step id up in
 * the new descriptor. It fails on the first id with no description.
 */
package com.garvitor.workflow.wfserver.migration.validation;

import com.garvitor.workflow.wfserver.template.WorkflowTemplateEntry;
import com.garvitor.workflow.wfserver.workflow.ExtendedWorkflow;
import com.opensymphony.workflow.spi.Step;

import java.util.List;

/**
 * Try to check - if you can found description of all Step where process is waiting the performing.
 */
public class CurrentStepsValidator implements IProcessMigrationValidator {

    /**
     * @see com.garvitor.workflow.wfserver.migration.validation.IProcessMigrationValidator#validate(java.lang.String, long, com.garvitor.workflow.wfserver.template.WorkflowTemplateEntry,
     * com.garvitor.workflow.wfserver.template.WorkflowTemplateEntry)
     */
    public void validate(String _templateId, long _processId, WorkflowTemplateEntry _templateStorage,
            WorkflowTemplateEntry _newTemplateEntry) throws ProcessMigrationException {

        // Only getCurrentSteps is called on this object, with the process id passed again as its
        // argument.
        ExtendedWorkflow workflow = new ExtendedWorkflow(_processId, "0");
        List list_Steps = workflow.getCurrentSteps(_processId);

        // A null list is an internal error (code INTERNALL_ERROR). An empty list passes, since
        // there is nothing to match.
        if (list_Steps == null) {
            throw new ProcessMigrationException(new StringBuffer().append(
                    "Can't create list of current steps for process - ").append(_processId).toString());
        }

        // Check current steps.
        if (list_Steps.size() > 0) {
            for (int i = 0; i < list_Steps.size(); i++) {
                Step step = (Step) list_Steps.get(i);
                // Steps are matched only by numeric id, so a step that was renamed but kept its id
                // still passes.
                if (_newTemplateEntry.getTemplateDescriptor().getStep(step.getStepId()) == null) {
                    throw new ProcessMigrationException(new StringBuffer().append("Can't find description for step ")
                            .append(step.getStepId()).toString(),
                            ProcessMigrationException.CURRENT_STEPS_VALIDATION_FAILED);
                }
            }
        }
    }
}
