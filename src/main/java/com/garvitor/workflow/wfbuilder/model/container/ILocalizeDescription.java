/*
 * Holds the fixed English texts for template-checking messages as implicitly public static final
 * String constants, read by LocalizerTemplateChecking.
 */
package com.garvitor.workflow.wfbuilder.model.container;

/**
 * 
 * Interface to access string codes.
 * 
 */

public interface ILocalizeDescription
{
    //---------------------------------------------------------------------------------------
    // Some messages
    //
    String TCM_TEMPLATE_HAVNT_ANY_STARTS ="Template has no start points!";
    String TCM_TEMPLATE_HAVNT_ANY_FINISH ="Template has no finish points!";
    String TCM_TEMPLATE_HAVE_SOME_FREE_STARTS = "Template has unconnected start points!";
    /**
     * It is joined directly to a caller's text, so its trailing space is the only separator
     * between the two.
     */
    String BROKEN_INTEGRITY_PREFIX = "Broken integrity - ";
    
    /**
     * %step% is a placeholder that parsePattern replaces with a step title, so the percent signs
     * must stay paired around the key.
     */
    String TCM_TEMPLATE_STEP_IS_LOOP_OR_SINGLE = "Step %step% is looped or not connected anywhere.";
    String TCM_TEMPLATE_STEP_HASNT_ANY_FINISH_OR_RESULT_ACTIONS = "Step %step% has no Finish or resultative actions.";
    
    //---------------------------------------------------------------------------------------
    
}//end of interface ILocalizeDescription
