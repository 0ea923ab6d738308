/*
 * Decides whether the workflow caller belongs to at least one of the groups named in the
 * condition's "group" argument. The caller comes from the workflow context, and caller id "0"
 * passes at once. Otherwise the caller's groups from the user permissions store are compared with
 * the colon-separated allowed list, and one exact, case-sensitive match passes.
 */
package com.garvitor.workflow.wfserver.libs.users;

import com.garvitor.workflow.wfserver.persistance.InternalPersistanceException;
import com.garvitor.workflow.wfserver.persistance.users.UserPermissions;
import com.garvitor.workflow.wfserver.persistance.users.UsersInformationAPI;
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

public class GroupMemberCondition implements Condition, ICommon, IConditionDTDDescr {
	
	 private Log logger = LogFactory.getLog(GroupMemberCondition.class);
	
	public boolean passesCondition(Map inputs, Map args, Map variables) {
		
		// Gets the process id appended when an entry is present; it is used only to prefix the
		// error log.
		String FUNCTION_PREFIX = "Group Conditions" + "|" + "passes Condition";
		
		String str_AllowedGroupsSeq;
		List   list_AllowedGroups;
		List   list_UserGroups;
		String str_UserId;
		
		WorkflowEntry entry = (WorkflowEntry)variables.get("entry");
		if(entry != null) {
			FUNCTION_PREFIX = FUNCTION_PREFIX + "| Process ID|" + entry.getId();
		}
		WorkflowContext context = (WorkflowContext) variables.get("context");
		str_UserId = context.getCaller();
		/** caller id "0" always passes */
		if(str_UserId.equals("0"))
			return true;
		
		str_AllowedGroupsSeq = (String) args.get("group");
		
		// When the permissions lookup throws, an empty list comes back, so the condition fails
		// with only the warning logged, not the error below.
		list_UserGroups = getAvailableGroups(str_UserId);
		if(list_UserGroups == null) {
			logger.error(FUNCTION_PREFIX + "|Can't get list of user's groups ");
			return false;
		}
		
		
		// "admins:editors" gives [admins, editors]; empty tokens are dropped, so "a::b" gives [a,
		// b].
		list_AllowedGroups = __doParseIdSeqString(str_AllowedGroupsSeq);
		
		// Returns on the first match; the cost is the number of user groups times the number of
		// allowed groups.
		for(int i = 0; i < list_UserGroups.size(); i++) {
			String str_UserGroup = (String) list_UserGroups.get(i);
			for(int j = 0; j < list_AllowedGroups.size(); j++) {
				String str_AllowedGroup = (String) list_AllowedGroups.get(j);
				if(str_UserGroup.equals(str_AllowedGroup)) {
					return true;
				}
			}
			
		}
		
		return false;
	}
	
	private List getAvailableGroups(String userId) {
		UserPermissions userPermissions = null;
		try {
			userPermissions = UsersInformationAPI.getUserPermissions(userId);
		} catch (InternalPersistanceException e) {
			logger.warn("can't get user's permissions object from persistance",e);
			return new ArrayList();
		}
		return userPermissions.getAvailableGroups();
	}
	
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
