package com.garvitor.workflow.wfbuilder.model.container.template;

import com.garvitor.workflow.wfbuilder.Utils.Id_LabelStructure;

/**
 * Template id (null until the template is opened or saved) and the process type given to the
 * child processes, sent as process_type when the template is written.
 */
public class TemplateInfo
{
    private String templateId = null;
    private Id_LabelStructure typeForTheChildProceses = null;

    public String getTemplateId()
    {
        return templateId;
    }

    public void setTemplateId(String templateId)
    {
        this.templateId = templateId;
    }

    public Id_LabelStructure getTypeForTheChildProceses()
    {
        return typeForTheChildProceses;
    }

    public void setTypeForTheChildProceses(Id_LabelStructure typeForTheChildProceses)
    {
        this.typeForTheChildProceses = typeForTheChildProceses;
    }
}
