/*
 * Rejects migration when the new template declares an input field whose name the old template
 * lacks. Old input names are gathered first, then each new input name is looked up among them.
 * Inputs removed in the new template pass.
 */
package com.garvitor.workflow.wfserver.migration.validation;

import com.garvitor.workflow.BuilderExternalClasses.IVariablesDOM_Description;
import com.garvitor.workflow.wfserver.template.WorkflowTemplateEntry;
import com.garvitor.workflow.wfserver.template.config.inputs.FieldDescriptor;
import com.garvitor.workflow.wse.ICommon;

import java.util.ArrayList;
import java.util.List;

/**
 * Check if new template have new inputs.
 */
public class NewInputsValidator implements IProcessMigrationValidator, ICommon, IVariablesDOM_Description {

    /**
     * @see com.garvitor.workflow.wfserver.migration.validation.IProcessMigrationValidator#validate(java.lang.String, long, com.garvitor.workflow.wfserver.template.WorkflowTemplateEntry,
     * com.garvitor.workflow.wfserver.template.WorkflowTemplateEntry)
     */
    public void validate(String _newTemplateId, long _processId, WorkflowTemplateEntry _templateEntry,
            WorkflowTemplateEntry _newTemplateEntry) throws ProcessMigrationException {

        // Holds only the names, so the check ignores any change to a field's label or other
        // properties.
        List list_OldInputs = new ArrayList();

        List list_Inputs = _templateEntry.getInputs().getSortedFields();
        for (int i = 0; i < list_Inputs.size(); i++) {
            list_OldInputs.add(((FieldDescriptor) list_Inputs.get(i)).getName());
        }

        List list_NewInputs = _newTemplateEntry.getInputs().getSortedFields();
        for (int i = 0; i < list_NewInputs.size(); i++) {
            String str_InputName = ((FieldDescriptor) list_NewInputs.get(i)).getName();
            // The lookup is a linear equals search per name. Two templates with the same names in
            // a different order still pass.
            if (!list_OldInputs.contains(str_InputName)) {
                // The message carries the field's label, not its name, and the first unmatched
                // input ends validation.
                throw new ProcessMigrationException(new StringBuffer().append("Added new Input. Label - ").append(
                        ((FieldDescriptor) list_NewInputs.get(i)).getLabel()).toString(),
                        ProcessMigrationException.NEW_INPUTS_VALIDATION_FAILED);
            }
        }
    }
}
