/*
 * Decides whether the workflow caller may pass this condition. The caller id comes from the
 * WorkflowContext stored under "context" in the variables map, and a null caller fails, logging
 * the entry id when an "entry" is present. Caller "0" passes at once, and any other caller passes
 * only if it exactly equals one of the colon-separated ids in the "user" argument. The logger's
 * class is resolved once through loadClass and kept in a static field.
 */
package com.garvitor.workflow.wfserver.libs.users;

import com.garvitor.workflow.wse.ICommon;
import com.garvitor.workflow.wse.IConditionDTDDescr;
import com.opensymphony.workflow.Condition;
import com.opensymphony.workflow.WorkflowContext;
import com.opensymphony.workflow.spi.WorkflowEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <B>Package : </B>com.garvitor.workflow.wfserver.libs.users
 * 
 * <P>
 * <B>Description: </B>This condition start if caller authenticated user is allowed
 * 
 * args map contains values like: 
 * user : seq of allowed user ids ID:ID:...ID
 * 
 * 
 */ 

public class UserIdConditions implements Condition, ICommon, IConditionDTDDescr {

	private Log logger = LogFactory.getLog(userIdConditionsClass == null ? (userIdConditionsClass = loadClass("com.garvitor.workflow.wfserver.libs.users.UserIdConditions")) : userIdConditionsClass);
	
	public boolean passesCondition(Map inputs, Map args, Map variables){
		final String FUNCTION_PREFIX = "user's ID condition | passe condition";
		
		String str_UserId = null;
		WorkflowContext context = (WorkflowContext) variables.get("context");
		str_UserId = context.getCaller();
		if(str_UserId == null)
		{
			WorkflowEntry entry = (WorkflowEntry) variables.get("entry");
			if(entry != null)
			{
				logger.error(FUNCTION_PREFIX + "| can't find caller PROCESS ID |" + entry.getId());
			}
			return false;
		}
		
		// always true for root caller
		if(str_UserId.equals("0"))
		{
			return true;
		}
		
		String str_AllowedUsersSeq = (String) args.get("user");
		// If args has no "user", the null reaches StringTokenizer and a NullPointerException
		// leaves the method.
		List list_AllowedUsers = __doParseIdSeqString(str_AllowedUsersSeq);
		
		for(int i = 0; i < list_AllowedUsers.size(); i++)
		{
			String str_AllowedUser = (String) list_AllowedUsers.get(i);
			// Matching is exact and case-sensitive: with user "12:7:30", caller "7" passes while
			// "07" fails.
			if(str_UserId.equals(str_AllowedUser))
			{
				return true;
			}
		}
		return false;
	}

	
	


	/**
	 * StringTokenizer drops empty tokens, so "12::7:" yields [12, 7], and an empty string yields
	 * an empty list, which makes the condition fail for every caller except "0".
	 */
	private List __doParseIdSeqString(String _idSequences)
	{
		String str_Delimeter = ":";
		List arl_Return = new ArrayList();

		StringTokenizer st = new StringTokenizer(_idSequences,str_Delimeter);
		while(st.hasMoreTokens()){
			String str_Id = st.nextToken();
			arl_Return.add(str_Id);
		}

			return arl_Return;
	}
	static Class userIdConditionsClass;

	
	/**
	 * Turns a missing class into NoClassDefFoundError; called once to fill userIdConditionsClass
	 * for the logger.
	 */
	static Class loadClass(String className) {
	        try {
	            return Class.forName(className);
	        }catch(ClassNotFoundException e){
	            throw new NoClassDefFoundError(e.getMessage());
	        }
	}
	
}
