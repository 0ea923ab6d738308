package com.garvitor.workflow.wfserver.libs.utils;

import com.opensymphony.workflow.loader.StepDescriptor;
import com.opensymphony.workflow.loader.WorkflowDescriptor;

/**
 * <B>Package : </B>com.garvitor.workflow.wfserver.libs.utils
 * 
 * <P>
 * <B>Description: </B>This class provides methods for work with 
 * wf template.
 * 
 * 
 */ 

public class TemplateInfoService {

	private WorkflowDescriptor wd = null; 
	
	public TemplateInfoService (WorkflowDescriptor wd)
	{
		this.wd = wd;
	}
	
	/**
	 * wd must be non-null, and _stepId must name a step in it, since the result is dereferenced
	 * directly.
	 */
	public String getStepName(int _stepId)
	{
		StepDescriptor step = wd.getStep(_stepId);
		return step.getName();
	}
	
}
