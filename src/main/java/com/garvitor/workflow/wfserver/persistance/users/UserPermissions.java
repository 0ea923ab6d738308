/*
 * Holds one user's permitted groups and roles, plus the time of the last permission change, as a
 * plain bean. The list setters store the caller's list reference, so the caller and this object
 * share the same lists.
 */
package com.garvitor.workflow.wfserver.persistance.users;

import java.sql.Date;
import java.util.List;

public class UserPermissions
{

	private Date lastPermissionsChanges;

	private List availableGroups;

	private List availableRoles;

	public void setPermissionChangesTimestamp(Date date)
	{
		lastPermissionsChanges = date;
	}

	public void setAvailableGroups(List userGroups)
	{
		availableGroups = userGroups;
	}

	public void setAvailableRoles(List userRoles)
	{
		availableRoles = userRoles;
	}

	public List getAvailableGroups()
	{
		return availableGroups;
	}

	public List getAvailableRoles()
	{
		return availableRoles;
	}

	public Date getLastPermissionsChanges()
	{
		return lastPermissionsChanges;
	}

}
