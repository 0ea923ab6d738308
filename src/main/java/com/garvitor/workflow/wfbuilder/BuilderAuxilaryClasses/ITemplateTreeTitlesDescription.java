/*
 * Holds the fixed label strings for the template tree: prefixes with a trailing space for newly
 * created nodes, and titles for the grouping nodes.
 */
package com.garvitor.workflow.wfbuilder.BuilderAuxilaryClasses;

public interface ITemplateTreeTitlesDescription 
{
	static final String TITLE_NEW_STEP = "Step ";
	static final String TITLE_NEW_ACTION = "Action ";
	static final String TITLE_NEW_INITIAL_ACTION = "Start ";
	static final String TITLE_NEW_FINIAH = "Finish ";
	

	static final String TITLE_STEPS = "Steps";
	static final String TITLE_CONDITIONAL_RESULT = "Conditional Result";
	static final String TITLE_INITIAL_ACTIONS = "Initial actions";
}
