package com.garvitor.workflow.wfbuilder.model.container;

/**
 * Access point for localized descriptions.
 * 
 */

public class Localizer
{
    /**
     * One instance is created per Localizer, and the getter always returns that same instance.
     */
    LocalizerTemplateChecking templateCkeckingLocalizer = new LocalizerTemplateChecking();

    public LocalizerTemplateChecking getTemplateCkeckingLocalizer()
    {
        return templateCkeckingLocalizer;
    }

}//end of class Localizer
