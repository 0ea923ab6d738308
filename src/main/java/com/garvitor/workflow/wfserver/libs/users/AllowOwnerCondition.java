package com.garvitor.workflow.wfserver.libs.users;

import com.garvitor.workflow.wfserver.workflow.ExtendedWorkflow;
import com.opensymphony.util.TextUtils;
import com.opensymphony.workflow.Condition;
import com.opensymphony.workflow.WorkflowContext;
import com.opensymphony.workflow.spi.Step;
import com.opensymphony.workflow.spi.WorkflowEntry;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Проверяет является ли пользователь владельцем заданного шага
 * если идентификатор шага равен 0, то проверяет является ли
 * пользователь владельцем хотя бы одного шага
 * 
 * входные параметры:
 * 	stepId - если равен 0 - хотябы одного шага
 */

public class AllowOwnerCondition implements Condition {
	
	public boolean passesCondition(Map inputs, Map args, Map variables) {
		
		int stepId = TextUtils.parseInt((String) args.get("stepId"));
		
		WorkflowContext context = (WorkflowContext) variables.get("context");
		WorkflowEntry entry = (WorkflowEntry)variables.get("entry");
		ExtendedWorkflow workflow = 
			new ExtendedWorkflow(entry.getId(),context.getCaller());
		
		List currentSteps = workflow.getCurrentSteps(entry.getId());
		
		
		if(stepId == 0) {
			//user can use owner functionality of all currentSteps
			Iterator it = currentSteps.iterator();
			Step step;
			while(it.hasNext()) {
				step = (Step) it.next();
				if(context.getCaller().equals(step.getOwner()))
					return true;
			}
			return false;
		}
		else {
			//user can use owners functionality of only one step (as parametr specify)
			Iterator it = currentSteps.iterator();
			Step step;
			while(it.hasNext()) {
				step = (Step) it.next();
				if(stepId == step.getStepId()) {
					if(context.getCaller().equals(step.getOwner())) {
						return true;
					}
					else {
						return false;
					}
				}
			}
			return false;
		}
	}
}
