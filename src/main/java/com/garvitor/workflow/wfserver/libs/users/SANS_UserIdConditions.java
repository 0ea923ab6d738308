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

/**
 * <B>Package : </B>com.garvitor.workflow.wfserver.libs.users
 * 
 * <P>
 * <B>Description: </B>This condition passes if caller is allowed member. Allowed users are read from a property set
 * with key PROCESS_ID + "_dyn_con"; the property name is
 * "sansprocess_id" + PROCESS_ID + "step_id" + STEP_ID + "user_conditions",
 * value is seq of allowed user ids separated by ':' or NONE for all users
 * 
 * inputs map contains values like: 
 * process_id : process id
 * id : step id
 * 
 * 
 */
public class SANS_UserIdConditions implements Condition, IDynamicConditions, ICommon{

	/**
	 * The class object is looked up by name once and cached in the static field. A failed lookup
	 * surfaces as NoClassDefFoundError.
	 */
	Log logger = LogFactory.getLog(sansUserIdConditionsClass == null ? (sansUserIdConditionsClass = loadClass("com.garvitor.workflow.wfserver.libs.users.SANS_UserIdConditions")) : sansUserIdConditionsClass);

	/**
	 * Passes for caller "0", for a stored value of exactly "NONE", or when the caller id is one of
	 * the ':'-separated ids. A missing property or no match fails.
	 */
	public boolean passesCondition(Map _inputs, Map _args, Map _variables){
		String FUNCTION_PREFIX = "passe condition";

		String str_CallerId = null;

		WorkflowEntry entry = (WorkflowEntry) _variables.get("entry");

		if (entry != null) {
			FUNCTION_PREFIX = FUNCTION_PREFIX + "| PROCESS ID|" + entry.getId();
		}

		WorkflowContext context = (WorkflowContext) _variables.get("context");
		// variables must hold "context". A null caller fails the condition, and the error is
		// logged only when an entry is present.
		str_CallerId = context.getCaller();
		if (str_CallerId == null) {
			if (entry != null) {
				logger.error(FUNCTION_PREFIX + "| can't find caller PROCESS ID |" + entry.getId());
			}
			return false;
		}
		
		if(str_CallerId.equals("0"))
		{
			// always true for root caller
			return true;
		}
		
		String str_ProcessId = (String) _inputs.get("process_id");
		String str_Id = (String) _inputs.get("id");
		
		PropertySet ps = null;

		String str_Key = str_ProcessId + "_" + "dyn_con";
		ps = ExtendedPropertySetManager.getInstance(str_Key);
		// With process_id "12" and id "3", the key is "12_dyn_con" and the property is
		// "sansprocess_id12step_id3user_conditions".
		String str_ProperyName = "sansprocess_id" + str_ProcessId + "step_id" + str_Id + "user_conditions";
		String str_AllowedUsersSeq = ps.getString(str_ProperyName);
		
		if(str_AllowedUsersSeq != null )
		{
			if(str_AllowedUsersSeq.equals("NONE"))
			{
				// is allowed for all users
				return true;
			}
			else
			{
				List list_AllowedUsers = __doParseIdSeqString(str_AllowedUsersSeq);
				// Ids are compared as exact strings, so "007" does not match caller "7".
				for(int i = 0; i < list_AllowedUsers.size(); i++)
				{
					String str_AllowedUser = (String) list_AllowedUsers.get(i);
					if(str_CallerId.equals(str_AllowedUser))
					{
						return true;
					}
				}
				return false;
			}
		}
		return false;
	}


	/**
	 * StringTokenizer drops empty tokens: "5::7:" yields [5, 7], and an empty string yields an
	 * empty list.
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

	static Class sansUserIdConditionsClass;


	static Class loadClass(String className) {
	        try {
	            return Class.forName(className);
	        }catch(ClassNotFoundException e){
	            throw new NoClassDefFoundError(e.getMessage());
	        }
	}
}
