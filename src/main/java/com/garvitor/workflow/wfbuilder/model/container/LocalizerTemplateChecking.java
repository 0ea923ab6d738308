/*
 * Builds English template-checking messages from the ILocalizeDescription constants. Three methods
 * return a constant unchanged. One puts the broken-integrity prefix in front of a caller's text.
 * Two put a step title into the %step% placeholder by way of parsePattern.
 */
package com.garvitor.workflow.wfbuilder.model.container;

import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This class returns plain english messages about template checking.
 * 
 */

public class LocalizerTemplateChecking
{
    public String getTemplateCheckingMessageNoAnyStarts()
    {
        return ILocalizeDescription.TCM_TEMPLATE_HAVNT_ANY_STARTS;
    }

    public String getTemplateCheckingMessageNoAnyFinish()
    {
        return ILocalizeDescription.TCM_TEMPLATE_HAVNT_ANY_FINISH;
    }

    public String getTemplateCheckingMessageIsSomeFreeStarts()
    {
        return ILocalizeDescription.TCM_TEMPLATE_HAVE_SOME_FREE_STARTS;
    }

    public String createMessageAboutBrokenIntegrity(String message)
    {
        // Apart from the space that ends the prefix, no separator is added; a null message is
        // appended as the text "null".
        return new StringBuffer().append(ILocalizeDescription.BROKEN_INTEGRITY_PREFIX).append(
                message).toString();
    }

    public String createMessageStepIsLoopOrSingle(String stepTitle)
    {
        Properties keys = new Properties();
        // Properties extends Hashtable, so a null stepTitle makes put throw NullPointerException.
        keys.put("step", stepTitle);
        return parsePattern(ILocalizeDescription.TCM_TEMPLATE_STEP_IS_LOOP_OR_SINGLE, keys);
    }

    public String createMessageStepHaventAnyFinishOrResultativeActions(String stepTitle)
    {
        Properties keys = new Properties();
        keys.put("step", stepTitle);
        return parsePattern(ILocalizeDescription.TCM_TEMPLATE_STEP_HASNT_ANY_FINISH_OR_RESULT_ACTIONS,
                keys);
    }

    private String parsePattern(String _pattern, Properties keys)
    {
        // Splitting on % yields literal text and keys in turn. For example, "Step %step% is
        // looped..." with step=Task1 gives the tokens "Step ", "step" and " is looped...", which
        // produce "Step Task1 is looped...". The delimiters are dropped, so a literal % in a
        // pattern is lost.
        StringTokenizer st = new StringTokenizer(_pattern, "%");
        String parsedText = ""; //$NON-NLS-1$

        while (st.hasMoreTokens())
        {
            String nextToken = st.nextToken();
            // Every token is looked up, not just those between percent signs. Text matching a key
            // anywhere is replaced, and any other token is appended unchanged.
            if (keys.getProperty(nextToken) != null)
            {
                parsedText = new StringBuffer().append(parsedText).append(
                        keys.getProperty(nextToken)).toString();
            }
            else
            {
                parsedText = new StringBuffer().append(parsedText).append(nextToken).toString();
            }
        }
        return parsedText;
    }

}//end of class LocalizerTemplateChecking
