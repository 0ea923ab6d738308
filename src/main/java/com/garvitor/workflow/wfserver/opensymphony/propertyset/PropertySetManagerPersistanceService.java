/*
 * Holds the database settings for the JDBC property set table and runs maintenance queries on it.
 * init reads the URL, login, password, table name and global-key column into static fields, so it
 * must run before either static method. Each static method opens its own DriverManager connection
 * with those values, runs one statement and passes cleanup to InternalUtils.doFinalizeDb.
 * getAllGlobalKeys lists the distinct keys, and removePropertySetByGlobalKey deletes rows by
 * pattern.
 */
package com.garvitor.workflow.wfserver.opensymphony.propertyset;

import com.garvitor.workflow.wfserver.persistance.InternalUtils;
import com.garvitor.workflow.wfserver.services.InternalService;
import com.garvitor.workflow.wfserver.services.InternalServiceInitializationException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PropertySetManagerPersistanceService implements InternalService
{
  /**
   * These settings are static and shared by all instances, so a later init call replaces them for
   * every caller.
   */
  private static String str__JDBCPSTable;
  private static String str__JDBCPSTableGlobalKeyColumn;
  private static String str__JDBCPS_DbUrl;
  private static String str__JDBCPS_DbLogin;
  private static String str__JDBCPS_DbPass;

  private static Log logger = LogFactory.getLog(PropertySetManagerPersistanceService.class);
  
  private final static String PK__JDBCPS_TABLE = "jdbcps.table";
  private final static String PK__JDBCPS_TABLE_GLOBAL_KEY_COLUMN = "jdbcps.table.global_key.column";
  private final static String PK__JDBCPS_DB_URL = "jdbcps.db.url";
  private final static String PK__JDBCPS_DB_LOGIN = "jdbcps.db.login";
  private final static String PK__JDBCPS_DB_PASSWORD = "jdbcps.db.pass";
  
	/**
	 * Each of the five properties must be present and non-empty. The first missing one throws,
	 * which leaves the fields read before it already updated and the later ones unchanged.
	 */
	public void init(Properties _config) throws InternalServiceInitializationException
	{
		final String FUNCTION_PREFIX ="init";
		
		str__JDBCPS_DbUrl = _config.getProperty(PK__JDBCPS_DB_URL);
		if(str__JDBCPS_DbUrl == null || str__JDBCPS_DbUrl.length()==0)
			throw new InternalServiceInitializationException(FUNCTION_PREFIX+":Can't get connection url to DB for JDBC PS");
		
		str__JDBCPS_DbLogin = _config.getProperty(PK__JDBCPS_DB_LOGIN);
		if(str__JDBCPS_DbLogin == null || str__JDBCPS_DbLogin.length()==0)
			throw new InternalServiceInitializationException(FUNCTION_PREFIX+":Can't get connection login to DB for JDBC PS");
		
		str__JDBCPS_DbPass = _config.getProperty(PK__JDBCPS_DB_PASSWORD);
		if(str__JDBCPS_DbPass == null || str__JDBCPS_DbPass.length()==0)
			throw new InternalServiceInitializationException(FUNCTION_PREFIX+":Can't get connection password to DB for JDBC PS");
		
		str__JDBCPSTable = _config.getProperty(PK__JDBCPS_TABLE);
			if(str__JDBCPSTable == null || str__JDBCPSTable.length()==0)
				throw new InternalServiceInitializationException(FUNCTION_PREFIX+":Can't get name of the JDBC PS table");
		str__JDBCPSTableGlobalKeyColumn = _config.getProperty(PK__JDBCPS_TABLE_GLOBAL_KEY_COLUMN);
		if(str__JDBCPSTableGlobalKeyColumn == null || str__JDBCPSTableGlobalKeyColumn.length()==0)
			throw new InternalServiceInitializationException(FUNCTION_PREFIX+":Can't get name for field \"global column\" of the JDBC PS table");
		
		
	}
	
	
	/**
	 * Returns each distinct global-key value in whatever order the database yields. An empty table
	 * gives an empty list, but an SQLException is logged and gives null, so callers must treat the
	 * two results differently.
	 */
	public static List getAllGlobalKeys()
	{
		final String FUNCTION_PREFIX ="get all global keys from JDBC_PS table |";
		
		List list_Return = new ArrayList();
		 
        Connection conn =null;
        Statement stmt = null;
        ResultSet rset = null;
        
		try
		{
				conn= DriverManager.getConnection(str__JDBCPS_DbUrl,str__JDBCPS_DbLogin,str__JDBCPS_DbPass);
				stmt = conn.createStatement();
				
				// The table and column names are joined into the SQL text from configuration, not
				// bound as parameters.
				String str_SQL = "SELECT DISTINCT "+str__JDBCPSTableGlobalKeyColumn+" FROM "+str__JDBCPSTable;
				
				rset = stmt.executeQuery(str_SQL);
				while(rset.next())
				{
					list_Return.add(rset.getString(1 ));
				}
							
			
		}
		catch(SQLException e)
		{
			logger.error(FUNCTION_PREFIX+" | SQLException was caught while select  data from table  " + str__JDBCPSTable+ "|"+e.getMessage(), e);
			// The finally block still runs after this return and releases the connection,
			// statement and result set.
			return null;			
		}finally {
        	InternalUtils.doFinalizeDb(conn, stmt, rset, PropertySetManagerPersistanceService.class.getName()+":"+FUNCTION_PREFIX );
        }
		
		return list_Return;
		
		
	}
	
	/**
	 * Deletes every row whose global key matches the given LIKE pattern. It returns true on success,
	 * or false after logging an SQLException.
	 */
	public static boolean removePropertySetByGlobalKey(String _key)
	{
		 String FUNCTION_PREFIX ="remove property set by key - "+_key;
		
		 Connection conn=null;
		 PreparedStatement stmt = null;
		
		 try
		 {
			 
			 // If the connection cannot be opened, the catch block runs and hands null objects to
			 // doFinalizeDb.
			 conn= DriverManager.getConnection(str__JDBCPS_DbUrl,str__JDBCPS_DbLogin,str__JDBCPS_DbPass);
			 // the key is bound as a parameter; table and column names come from the configuration
			 stmt = conn.prepareStatement("delete  from "+ str__JDBCPSTable +
			 " where "+ str__JDBCPSTableGlobalKeyColumn +" like ?" ) ;
			 // The key is a LIKE pattern: 42\_% removes 42_a and 42_b, osff\_42 only osff_42.
			 stmt.setString(1, _key);
			 // The count of deleted rows is ignored, so a pattern that matches nothing still leads
			 // to true.
			 stmt.executeUpdate();
			 
			 // Resources are released here on success and again in the catch on failure; between
			 // them these two calls cover both exits.
			 InternalUtils.doFinalizeDb(conn, stmt,PropertySetManagerPersistanceService.class.getName()+"|"+FUNCTION_PREFIX);
			 return true;
		 }
		 catch(SQLException ex)
		 {
		 	logger.error(FUNCTION_PREFIX+" | SQLEexception was caught while delete information about process  from "+ str__JDBCPSTable +"|"+ex.getMessage(), ex);
		 	InternalUtils.doFinalizeDb(conn, stmt,PropertySetManagerPersistanceService.class.getName()+"|"+FUNCTION_PREFIX);
			return false;
		 }
		
	}
}
