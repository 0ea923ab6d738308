/*
 * Integer codes for each kind of diagram element, kept in a bean's component type and written as
 * its "type" attribute on save. The codes run from 1 to 13 with no gaps, so none of them equals
 * the -1 a bean holds before a subclass sets its type.
 */
package com.garvitor.workflow.wfbuilder.model.entity;

public interface IGraphicBeanTypes {

	public static final int TYPE__STEP								= 1;
	public static final int TYPE__INITIAL_ACTION					= 2;
	public static final int TYPE__ACTION							= 3;
	public static final int TYPE__SPLIT_NODE						= 4;
	public static final int TYPE__SPLIT_POINT						= 5;
	public static final int TYPE__FINISH							= 6;
	public static final int TYPE__USER_SELECTOR						= 7;
	public static final int TYPE__INITIAL_ACTION_CONNECTOR			= 8;
	
	public static final int TYPE__SPLITED_ACTION					= 9;
	public static final int TYPE__VARIABLE_CONDITION_ACTION			= 10;
	public static final int TYPE__ACTION_WITH_CONDITION_RESULT		= 11;
	public static final int TYPE__CONDITION_RESULT					= 12;
	public static final int TYPE__UNCONDITION_RESULT				= 13;

	
}
