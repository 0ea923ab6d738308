/*
 * Maps user ids to their cached UserPermissions and, in a separate map, to a per-user boolean
 * flag. The two maps are independent, so setting one never changes the other.
 */
package com.garvitor.workflow.wfserver.persistance.users;

import java.util.HashMap;
import java.util.Map;

/**
 * Cache for user permissions
 *
 */
public class UsersList
{
	private Map allUsers = new HashMap();

	private Map checkingFlags = new HashMap();

	public void setCheckingTimesatmpForUser(String userId, boolean value)
	{
		checkingFlags.put(userId, new Boolean(value));
	}

	public boolean isCheckingTimestampForUserAvailable(String userId)
	{
		// A user with no flag set reads as false.
		return checkingFlags.get(userId) != null ? ((Boolean) checkingFlags
				.get(userId)).booleanValue() : false;
	}

	public UserPermissions getUserPermissions(String userId)
	{
		return (UserPermissions) allUsers.get(userId);
	}

	public void setUserPermissions(String userId, UserPermissions user)
	{
		allUsers.put(userId, user);
	}

}
