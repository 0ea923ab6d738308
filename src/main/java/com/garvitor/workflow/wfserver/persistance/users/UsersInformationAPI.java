package com.garvitor.workflow.wfserver.persistance.users;

import com.garvitor.workflow.wfserver.persistance.InternalPersistanceException;
import com.garvitor.workflow.wfserver.persistance.InternalUtils;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Element;

/**
 * Users, groups, roles and their links as the host application keeps them in its tables. Table
 * and column names come from the properties of the "user_managment" element; every statement opens
 * its own connection through DriverManager. Ids are handled as Strings. The List methods return
 * null and the Element methods return null when the database can't be read.
 */
public class UsersInformationAPI
{
	private static Log logger = LogFactory.getLog(UsersInformationAPI.class);

	private static final String[] PROPERTY_KEYS = {
		"conn.url", "conn.username", "conn.userpass",
		"table.users", "users.column.id", "users.column.name", "users.column.surname",
		"users.column.email", "users.column.permissions_timestamp",
		"table.groups", "groups.column.id", "groups.column.name",
		"table.roles", "roles.column.id", "roles.column.name",
		"table.users_groups", "users_groups.column.user_id", "users_groups.column.group_id",
		"table.users_roles", "users_roles.column.user_id", "users_roles.column.role_id"
	};

	private static Properties config = null;

	private static UsersList usersList = new UsersList();

	/**
	 * Keeps the properties. Returns false when one of the keys is missing or empty.
	 */
	public static boolean doInitilize(Properties _properties)
	{
		String FUNCTION_PREFIX = "initialize";
		// conn.userpass may be empty (a user without password)
		for(int i=0; i<PROPERTY_KEYS.length; i++) {
			String str_Value = _properties.getProperty(PROPERTY_KEYS[i]);
			if(str_Value == null || (str_Value.length() == 0 && !PROPERTY_KEYS[i].equals("conn.userpass"))) {
				logger.error(FUNCTION_PREFIX+" | Can't find property \""+PROPERTY_KEYS[i]+"\"");
				return false;
			}
		}
		config = _properties;
		usersList = new UsersList();
		return true;
	}

	public static List getAllUsersList()
	{
		return __selectColumn("select "+p("users.column.id")+" from "+p("table.users"), null, "get all users");
	}

	/**
	 * Ids of the users who share at least one group with the given user (the user included when
	 * it is in a group).
	 */
	public static List getAllUsersIDFromCurrentUserGroups(String _userId)
	{
		return __selectColumn("select distinct ug2."+p("users_groups.column.user_id")
				+" from "+p("table.users_groups")+" ug1, "+p("table.users_groups")+" ug2"
				+" where ug1."+p("users_groups.column.group_id")+"=ug2."+p("users_groups.column.group_id")
				+" and ug1."+p("users_groups.column.user_id")+"=?", _userId, "get users of common groups");
	}

	public static List getAllUserIDsInGroup(String _groupId)
	{
		return __selectColumn("select "+p("users_groups.column.user_id")+" from "+p("table.users_groups")
				+" where "+p("users_groups.column.group_id")+"=?", _groupId, "get users in group");
	}

	public static List getAllUserIDsInRole(String _roleId)
	{
		return __selectColumn("select "+p("users_roles.column.user_id")+" from "+p("table.users_roles")
				+" where "+p("users_roles.column.role_id")+"=?", _roleId, "get users in role");
	}

	public static List getGroupsByUserId(String _userId)
	{
		return __selectColumn("select "+p("users_groups.column.group_id")+" from "+p("table.users_groups")
				+" where "+p("users_groups.column.user_id")+"=?", _userId, "get groups of user");
	}

	public static List getRolesByUserId(String _userId)
	{
		return __selectColumn("select "+p("users_roles.column.role_id")+" from "+p("table.users_roles")
				+" where "+p("users_roles.column.user_id")+"=?", _userId, "get roles of user");
	}

	/**
	 * Returns null when the user is not found.
	 */
	public static String getUserEmail(String _userId)
	{
		List list_Rows = __selectRows("select "+p("users.column.email")+" from "+p("table.users")
				+" where "+p("users.column.id")+"=?", _userId, 1, "get user's e-mail");
		return (list_Rows == null || list_Rows.isEmpty()) ? null : ((String[])list_Rows.get(0))[0];
	}

	/**
	 * "name surname"; null when the user is not found.
	 */
	public static String getUserName(String _userId)
	{
		List list_Rows = __selectRows("select "+p("users.column.name")+","+p("users.column.surname")+" from "+p("table.users")
				+" where "+p("users.column.id")+"=?", _userId, 2, "get user's name");
		if(list_Rows == null || list_Rows.isEmpty()) return null;
		String[] row = (String[])list_Rows.get(0);
		return __nvl(row[0])+" "+__nvl(row[1]);
	}

	public static synchronized void setCheckingTimesatmpForUser(String _userId, boolean _value)
	{
		usersList.setCheckingTimesatmpForUser(_userId, _value);
	}

	/**
	 * Cached permissions of the user. While timestamp checking is on for the user, the user's
	 * permissions timestamp is read and the groups and roles are read again when it has changed;
	 * while it is off the cached object is returned as is.
	 */
	public static synchronized UserPermissions getUserPermissions(String _userId) throws InternalPersistanceException
	{
		String FUNCTION_PREFIX = "get user's permissions |"+_userId;
		UserPermissions permissions = usersList.getUserPermissions(_userId);
		if(permissions != null && !usersList.isCheckingTimestampForUserAvailable(_userId)) return permissions;

		Date timestamp = __getPermissionsTimestamp(_userId);
		if(permissions != null && (timestamp == null ? permissions.getLastPermissionsChanges() == null
				: timestamp.equals(permissions.getLastPermissionsChanges()))) return permissions;

		List list_Groups = getGroupsByUserId(_userId);
		List list_Roles = getRolesByUserId(_userId);
		if(list_Groups == null || list_Roles == null)
			throw new InternalPersistanceException(FUNCTION_PREFIX+" | Can't read user's groups and roles.");
		permissions = new UserPermissions();
		permissions.setPermissionChangesTimestamp(timestamp);
		permissions.setAvailableGroups(list_Groups);
		permissions.setAvailableRoles(list_Roles);
		usersList.setUserPermissions(_userId, permissions);
		return permissions;
	}

	/**
	 * ROLES with a ROLE (ID, NAME) for every role.
	 */
	public static Element getAllRoles()
	{
		List list_Rows = __selectRows("select "+p("roles.column.id")+","+p("roles.column.name")+" from "+p("table.roles"),
				null, 2, "get all roles");
		return list_Rows == null ? null : __rowsElement(list_Rows, "ROLES", "ROLE", new String[] {"ID", "NAME"});
	}

	/**
	 * GROUPS with a GROUP (ID, NAME) for every group of the user; every group when the user id is
	 * null.
	 */
	public static Element createResponseAboutAllAvailableGroups(String _userId)
	{
		String str_Sql = "select g."+p("groups.column.id")+",g."+p("groups.column.name")+" from "+p("table.groups")+" g";
		if(_userId != null) {
			str_Sql += ", "+p("table.users_groups")+" ug where g."+p("groups.column.id")+"=ug."+p("users_groups.column.group_id")
				+" and ug."+p("users_groups.column.user_id")+"=?";
		}
		List list_Rows = __selectRows(str_Sql, _userId, 2, "get all available groups");
		return list_Rows == null ? null : __rowsElement(list_Rows, "GROUPS", "GROUP", new String[] {"ID", "NAME"});
	}

	/**
	 * USERS with a USER (ID, NAME, SURNAME) for every user who shares a group with the user;
	 * every user when the user id is null.
	 */
	public static Element createResponseAboutAllAvailableUsers(String _userId)
	{
		String str_Sql = "select distinct u."+p("users.column.id")+",u."+p("users.column.name")+",u."+p("users.column.surname")
			+" from "+p("table.users")+" u";
		if(_userId != null) {
			str_Sql += ", "+p("table.users_groups")+" ug1, "+p("table.users_groups")+" ug2"
				+" where u."+p("users.column.id")+"=ug2."+p("users_groups.column.user_id")
				+" and ug2."+p("users_groups.column.group_id")+"=ug1."+p("users_groups.column.group_id")
				+" and ug1."+p("users_groups.column.user_id")+"=?";
		}
		List list_Rows = __selectRows(str_Sql, _userId, 3, "get all available users");
		return list_Rows == null ? null : __rowsElement(list_Rows, "USERS", "USER", new String[] {"ID", "NAME", "SURNAME"});
	}

	/**
	 * A list element holding one item element per row, the row's columns as the given attributes.
	 */
	private static Element __rowsElement(List _rows, String _listName, String _itemName, String[] _attributes)
	{
		Element el_List = new Element(_listName);
		for(int i=0; i<_rows.size(); i++) {
			String[] row = (String[])_rows.get(i);
			Element el_Item = new Element(_itemName);
			for(int j=0; j<_attributes.length; j++) el_Item.setAttribute(_attributes[j], __nvl(row[j]));
			el_List.addContent(el_Item);
		}
		return el_List;
	}

	private static Date __getPermissionsTimestamp(String _userId) throws InternalPersistanceException
	{
		String FUNCTION_PREFIX = "get user's permissions timestamp |"+_userId;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		try {
			conn = __getConnection();
			stmt = conn.prepareStatement("select "+p("users.column.permissions_timestamp")+" from "+p("table.users")
					+" where "+p("users.column.id")+"=?");
			stmt.setString(1, _userId);
			rset = stmt.executeQuery();
			Timestamp timestamp = rset.next() ? rset.getTimestamp(1) : null;
			return timestamp == null ? null : new Date(timestamp.getTime());
		}
		catch(SQLException e) {
			throw new InternalPersistanceException(FUNCTION_PREFIX+" | SQLException was caught:"+e.getMessage(), e);
		}
		finally {
			InternalUtils.doFinalizeDb(conn, stmt, rset, UsersInformationAPI.class.getName()+"|"+FUNCTION_PREFIX);
		}
	}

	private static List __selectColumn(String _sql, String _parameter, String FUNCTION_PREFIX)
	{
		List list_Rows = __selectRows(_sql, _parameter, 1, FUNCTION_PREFIX);
		if(list_Rows == null) return null;
		List list_Return = new ArrayList();
		for(int i=0; i<list_Rows.size(); i++) list_Return.add(((String[])list_Rows.get(i))[0]);
		return list_Return;
	}

	/**
	 * Rows of the query as String[_columns]; _parameter (when not null) is bound to the only "?".
	 * Returns null on a database error.
	 */
	private static List __selectRows(String _sql, String _parameter, int _columns, String FUNCTION_PREFIX)
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rset = null;
		List list_Return = new ArrayList();
		try {
			conn = __getConnection();
			stmt = conn.prepareStatement(_sql);
			if(_parameter != null) stmt.setString(1, _parameter);
			rset = stmt.executeQuery();
			while(rset.next()) {
				String[] row = new String[_columns];
				for(int i=0; i<_columns; i++) row[i] = rset.getString(i+1);
				list_Return.add(row);
			}
		}
		catch(SQLException e) {
			logger.error(FUNCTION_PREFIX+" | SQLException was caught:"+e.getMessage()+":SQL:"+_sql, e);
			return null;
		}
		finally {
			InternalUtils.doFinalizeDb(conn, stmt, rset, UsersInformationAPI.class.getName()+"|"+FUNCTION_PREFIX);
		}
		return list_Return;
	}

	private static Connection __getConnection() throws SQLException
	{
		return DriverManager.getConnection(p("conn.url"), p("conn.username"), p("conn.userpass"));
	}

	private static String p(String _key)
	{
		return config.getProperty(_key);
	}

	private static String __nvl(String _value)
	{
		return _value == null ? "" : _value;
	}
}
