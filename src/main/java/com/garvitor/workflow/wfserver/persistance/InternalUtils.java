/*
 * Closes JDBC resources, logging failures instead of throwing them, and builds random alphanumeric
 * strings. Every doFinalizeDb overload fills in defaults (no result set, no statement, the class's
 * own logger, close the connection) and ends in the six-argument version, which reports success as
 * a boolean.
 */
package com.garvitor.workflow.wfserver.persistance;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <br>
 * Class InternalUtils
 * 
 * <p>
 * 
 * This class provides a set of static methods for internal service's functions
 *
 */
public class InternalUtils
{
  /**
   * Cached on first use, so the class is looked up by name only once for the default logger.
   */
  static Class internalUtilsClass;
  
  /**
   * Close result set, statement and connection. Null arguments are skipped.
   */
  public static boolean doFinalizeDb(Connection _conn, Statement _stmt,
      ResultSet _rset, String _class_name, Log _ext_logger)
  {
    return doFinalizeDb(_conn, _stmt, _rset, _class_name, _ext_logger, true);
  }

  
  /**
   * Closes the result set, then the statement, then the connection, so dependent objects go first.
   * If closing the result set or the statement throws, it closes the connection whatever
   * _close_connection says, logs the error and returns false without closing the remaining
   * objects. It returns true only when every non-null object it reached closed without error.
   */
  public static boolean doFinalizeDb(Connection _conn, Statement _stmt,
      ResultSet _rset, String _class_name, Log _ext_logger, boolean _close_connection)
  {
		Log own_logger = null;
		
		if ( _ext_logger != null) own_logger = _ext_logger;
		else own_logger = LogFactory.getLog((internalUtilsClass == null ? 
			(internalUtilsClass = loadClass("com.garvitor.workflow.wfserver.persistance.InternalUtils")) : 
				internalUtilsClass));
		
		if (_rset != null)
		{
			try { _rset.close(); }
			catch(SQLException ex)
			{
				try
				{
					_conn.close();
					__finalizeDbLog 
                    ("E-[close DB connection]-SQLException was caught while close ResultSet object:" 
                    +ex.getMessage(), _class_name, own_logger);
					return false;
				}
				catch(SQLException ex_1) 
				{
					__finalizeDbLog
                    ("E-[close DB connection]-SQLException. Database finalizer can't  normally close ResultSet object. " +
                     		"Database finalizer try close connection, but can't do it:" 
                     		+ex_1.getMessage(), _class_name, own_logger);	
					return false;
				}
			}
		}
		if (_stmt != null)
		{
			try { _stmt.close(); }
			catch(SQLException ex) 
			{
				try
				{
					_conn.close();
					__finalizeDbLog
                    ("E-[close DB connection]-SQLException was caught while close Statement objects:" +
							ex.getMessage(), _class_name, own_logger);	
					return false;
				}
				catch(SQLException ex_1) 
				{
					__finalizeDbLog
                    ("E-[close DB connection]-SQLException. Database finalizer can't normally " +
							"Statement object. Database finalizer try close connection, but can't do it:" +
							ex_1.getMessage(), _class_name, own_logger);
					return false;
				}
			}
		}
		// This step is reached only after the result set and statement closed cleanly. With
		// _close_connection false, the connection is left open for the caller.
		if( _close_connection &&  _conn != null)  try { _conn.close(); }   
		catch(SQLException ex) 
		{
			__finalizeDbLog
            ("E-[close DB connection]-SQLException was caught while close connection:" +
            ex.getMessage(), _class_name, own_logger);
			return false;
		}
		return true;
	}

	
  public static boolean doFinalizeDb(Connection _conn, Statement _stmt, ResultSet _rset,
    String _class_name)
  {
    return doFinalizeDb(_conn, _stmt, _rset, _class_name, (Log)null);
  }
  public static boolean doFinalizeDb(Connection _conn, String _class_name)
	{
		return doFinalizeDb( _conn, null, null, _class_name, (Log)null);
	}
	public static boolean doFinalizeDb(Connection _conn, Statement _stmt, String _class_name)
	{ 
		return doFinalizeDb(_conn, _stmt, null, _class_name, (Log)null);
	}
	public static boolean doFinalizeDb(Connection _conn, Statement _stmt, String _class_name,
          Log _ext_logger)
    {
	  return doFinalizeDb(_conn, _stmt, null, _class_name, _ext_logger);
    }
	public static boolean doFinalizeDb(Connection _conn, Statement _stmt, String _class_name,
		boolean _close_connection)
	{ 
		return doFinalizeDb(_conn, _stmt, null, _class_name, (Log)null, _close_connection);
	}
	
	public static boolean doFinalizeDb(Connection _conn, Statement _stmt, ResultSet _rset,
		String _class_name, boolean _close_connection)
	{
		return doFinalizeDb(_conn, _stmt, _rset, _class_name, (Log)null, _close_connection);
	}
  private static void __finalizeDbLog(String _message, String _class_name, Log _ext_logger)
  {
    // Messages come out as '{ClassName} text'. A null class name becomes UNKNOWN_CLASS, so 'E-x'
    // logged with a null name reads '{UNKNOWN_CLASS} E-x'.
    if (_class_name == null) _class_name = "UNKNOWN_CLASS";
    _ext_logger.error(new StringBuffer().append("{").append(_class_name).append("} ").append(_message).toString());
  }

  
  /**
   * Each character is picked with Math.random from the 36-character set. The product lies in [0,
   * 36), and the cast truncates it to an index from 0 to 35. A length of 0 or less returns an
   * empty string.
   */
  public static String doGenRandomSeq(int _seq_length)
  {
    String sIdChars =  "0123456789QWERTYUIOPASDFGHJKLZXCVBNM"; 
    String s_rezult_seq = "";
    int c, iBase = sIdChars.length();
    for (c = 0; c < _seq_length; c++)
      s_rezult_seq = new StringBuffer().append(s_rezult_seq).append(sIdChars.charAt((int)(Math.random()*iBase))).toString();
    return s_rezult_seq;
  }
  
 /**
  * Converts the checked ClassNotFoundException into NoClassDefFoundError for the logger lookup
  * above.
  */
 static Class loadClass(String className)
 {
 	try
 	{
 	return Class.forName(className);
 	}
 	catch(ClassNotFoundException e)
 	{
 		throw new NoClassDefFoundError(e.getMessage());
 	}
 }
}
