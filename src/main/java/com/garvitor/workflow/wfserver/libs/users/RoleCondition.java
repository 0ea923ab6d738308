/*
 * Checks whether the workflow caller holds at least one of the roles listed in the "role"
 * argument. Caller id "0" always passes. Otherwise the caller's roles come from the user
 * permissions store and are compared with the colon-separated allowed roles, passing on the first
 * exact, case-sensitive match and failing when none match.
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

/**
 * проверка является ли пользователю обладателем требуемой роли
 */
public class RoleCondition implements Condition, ICommon,IConditionDTDDescr {

	 private Log logger = LogFactory.getLog(RoleCondition.class);

	public boolean passesCondition(Map inputs,
			Map args, Map variables) {

		// Gets the process id appended below when an entry is present; it only prefixes the error
		// log.
		String FUNCTION_PREFIX = "Role Conditions" + "|"
				+ "passes Condition";

		String str_AllowedRoleSeq;
		List list_AllowedRoles;
		List list_UserRoles;
		String str_UserId;

		WorkflowContext context = (WorkflowContext) variables
				.get("context");

		str_UserId = context.getCaller();
		str_AllowedRoleSeq = (String) args.get("role");

		WorkflowEntry entry = (WorkflowEntry) variables.get("entry");
		if (entry != null) {
			FUNCTION_PREFIX = FUNCTION_PREFIX + "| Process ID|" + entry.getId();
		}

		// The bypass is checked after the argument and entry are read, so those reads still happen
		// for caller "0".
		if (str_UserId.equals("0"))
			return true;

		// If the permissions lookup throws, getAvailableRoles logs a warning and returns an empty
		// list, so the role check fails without the error below.
		list_UserRoles = getAvailableRoles(str_UserId);
		if (list_UserRoles == null) {
			logger.error(FUNCTION_PREFIX + "|Can't get list of user's roles ");
			return false;
		}

		// "manager:clerk" gives [manager, clerk]; empty tokens between colons are dropped.
		list_AllowedRoles = __doParseIdSeqString(str_AllowedRoleSeq);

		for (int i = 0; i < list_UserRoles.size(); i++) {
			String str_UserRole = (String) list_UserRoles.get(i);
			for (int j = 0; j < list_AllowedRoles.size(); j++) {
				String str_AllowedRole = (String) list_AllowedRoles.get(j);
				if (str_UserRole.equals(str_AllowedRole)) {
					return true;
				}
			}

		}

		return false;
	}
	
	private List getAvailableRoles(String userId) {
		UserPermissions userPermissions = null;
		try {
			userPermissions = UsersInformationAPI.getUserPermissions(userId);
		} catch (InternalPersistanceException e) {
			logger.warn("can't get user's permissions object from persistance",e);
			return new ArrayList();
		}
		return userPermissions.getAvailableRoles();
	}

	private List __doParseIdSeqString(String _idSequences) {
		String str_Delimeter;

		str_Delimeter = ":";
		ArrayList arl_Return = new ArrayList();
		StringTokenizer st = new StringTokenizer(_idSequences, str_Delimeter);
		while (st.hasMoreTokens()) {
			arl_Return.add(st.nextToken());
		}

		return arl_Return;
	}
}
