/*
 * Passes when the caller id appears in a colon-separated user list stored for each process and
 * each step or action. The inputs process_id, id and type build both the property set key and the
 * property name. Caller id "0" passes without any lookup, and a missing stored list fails the
 * condition with a warning.
 */
package com.garvitor.workflow.wfserver.libs.users;

import com.garvitor.workflow.wfserver.opensymphony.propertyset.ExtendedPropertySetManager;
import com.garvitor.workflow.wse.ICommon;
import com.garvitor.workflow.wse.IDynamicConditions;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.Condition;
import com.opensymphony.workflow.WorkflowContext;
import com.opensymphony.workflow.spi.WorkflowEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SAI_UserIdConditions implements Condition,IDynamicConditions,ICommon {
	
	Log logger = LogFactory.getLog(SAI_UserIdConditions.class);
	
	public boolean passesCondition (Map _inputs, Map _args, Map _variables) {
		
		String FUNCTION_PREFIX = "passe condition";
		String str_ProcessId;
		String str_Id;
		String str_Type;
		String str_CallerId;
		String str_AllowedUsersSeq;
		List   list_AllowedUsers;
		
		WorkflowEntry entry = (WorkflowEntry)_variables.get("entry");
		if(entry != null) {
			FUNCTION_PREFIX = FUNCTION_PREFIX + "| Process ID|" + entry.getId();
		}
		
		WorkflowContext context = (WorkflowContext) _variables.get("context");
		str_CallerId = context.getCaller();
		if(str_CallerId.equals("0"))
			return true;
		
		str_ProcessId = (String) _inputs.get("process_id");
		str_Id        = (String) _inputs.get("id");
		str_Type      = (String) _inputs.get("type");
		
		String str_TypePrefix;
		// Any type other than "step" is treated as an action.
		if(str_Type.equals("step"))
			str_TypePrefix = "step_id";
		else
			str_TypePrefix = "action_id"; 
		
		String str_Key = str_ProcessId + "_" + 
		"dyn_con";
		
		PropertySet ps = ExtendedPropertySetManager.getInstance(str_Key);
		
		// For process 42, type step and id 7, the name is
		// "saiprocess_id42step_id7user_conditions", read from property set "42_dyn_con".
		String str_ProperyName = "saiprocess_id" + 
		str_ProcessId + str_TypePrefix + 
		str_Id + "user_conditions";
		
		/**
		 * если ничего не хранится, условие не пройдено
		 */
		str_AllowedUsersSeq = ps.getString(
				str_ProperyName);
		if(str_AllowedUsersSeq != null) {
			list_AllowedUsers = __doParseIdSeqString(str_AllowedUsersSeq);
			
			// Caller "u5" against "u1:u5" matches on the second entry; an empty stored string
			// yields no entries and fails.
			for(int i = 0; i < list_AllowedUsers.size(); i++) {
				String str_AllowedUser = (String) list_AllowedUsers.get(i);
				if(str_CallerId.equals(str_AllowedUser))
					return true;
			}
			
			return false;
		}
		else {
			logger.warn(FUNCTION_PREFIX + "| Can't find user's id list in Storage");
			return false;
		}
	}
	
	/**
	 * Splits on ':' with StringTokenizer, which skips empty tokens, so "u1::u2" gives [u1, u2].
	 */
	private List __doParseIdSeqString(String _idSequences) {
		String str_Delimeter;
		
		str_Delimeter = ":";
		ArrayList arl_Return = new ArrayList();
		StringTokenizer st = new StringTokenizer(_idSequences,str_Delimeter);
		while(st.hasMoreTokens()) {
			arl_Return.add(st.nextToken());
		}
		
		return arl_Return;
	}	
}
