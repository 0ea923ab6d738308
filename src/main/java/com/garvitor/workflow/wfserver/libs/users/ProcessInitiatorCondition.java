/*
 * Passes when the caller is the process's initiator or has caller id "0". The initiator id is read
 * as "initiator_id" from the property set keyed by the process_id input plus "_dyn_con"; for
 * process_id 42 that key is "42_dyn_con".
 */
package com.garvitor.workflow.wfserver.libs.users;

import com.garvitor.workflow.wfserver.opensymphony.propertyset.ExtendedPropertySetManager;
import com.garvitor.workflow.wse.ICommon;
import com.garvitor.workflow.wse.IDynamicConditions;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.Condition;
import com.opensymphony.workflow.WorkflowContext;

import java.util.Map;

public class ProcessInitiatorCondition implements Condition, 
												  IDynamicConditions,
												  ICommon
{
	public boolean passesCondition(Map _inputs,
								   Map _args, 
								   Map _variables) {
		
		WorkflowContext context;
		String str_CallerId;
		
		context = (WorkflowContext) _variables.get("context");
		str_CallerId = context.getCaller();
		
		/** caller id "0" always passes */
		if(str_CallerId.equals("0"))
			return true;
		
		String str_ProcessId = (String) _inputs.get("process_id");
		
		String str_Key = str_ProcessId + "_" + 
			  	         "dyn_con";
		
		PropertySet ps = ExtendedPropertySetManager.getInstance(str_Key);
		
		String str_ProcessInitiatorId = ps.getString(
				"initiator_id");
		
		// A missing initiator id fails the condition for every caller except "0".
		if(str_ProcessInitiatorId != null && 
				str_ProcessInitiatorId.equals(str_CallerId))
			return true;
		else
			return false;
	}
	
}
