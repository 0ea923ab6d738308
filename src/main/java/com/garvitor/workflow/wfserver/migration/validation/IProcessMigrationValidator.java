package com.garvitor.workflow.wfserver.migration.validation;

import com.garvitor.workflow.wfserver.template.WorkflowTemplateEntry;

/**
 * Main interface for running all validation of Process Migration Engine.
 */
public interface IProcessMigrationValidator {

    /**
     * _templateId - Template Id for old and New Templates, we assume, that New template version have the same name.
     *
     * @param _templateId        - Template Id from Old and New Templates.
     * @param _processId         - Process Id for Migration.
     * @param _templateStorage   - Old Template.
     * @param _newTemplateEntry  - New Template.
     * @throws ProcessMigrationException - Fatal Error.
     */
    public void validate(String _templateId, long _processId, WorkflowTemplateEntry _templateStorage,
            WorkflowTemplateEntry _newTemplateEntry) throws ProcessMigrationException;
}
