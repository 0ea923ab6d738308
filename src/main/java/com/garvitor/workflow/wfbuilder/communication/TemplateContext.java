/*
 * A fixed pair, returned by IWorkflowServerConnector.getTemplate: the template's process type as
 * an id and label, and the template's JDOM root element. Neither field can be changed after
 * construction.
 */
package com.garvitor.workflow.wfbuilder.communication;

import com.garvitor.workflow.wfbuilder.Utils.Id_LabelStructure;

import org.jdom.Element;

public class TemplateContext 
{
    private Element templateDOM;
    
    private Id_LabelStructure processType;

    public TemplateContext(Id_LabelStructure processType, Element templateDOM)
    {
        this.processType = processType;
        this.templateDOM = templateDOM;
    }

    public Id_LabelStructure getProcessType()
    {
        return processType;
    }

    public Element getTemplateDOM()
    {
        return templateDOM;
    }
}
