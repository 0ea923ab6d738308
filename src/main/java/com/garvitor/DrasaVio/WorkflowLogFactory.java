/*
 * Acts as a commons-logging LogFactory: getInstance by class or by name builds a new StubLogger on
 * each call, while the static getExtendLog methods build InternalLogger instances. Both kinds
 * write to the writers set on their own classes. Attributes are kept in a Hashtable that belongs
 * to each factory.
 */
package com.garvitor.DrasaVio;

import java.io.PrintWriter;
import java.util.Date;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WorkflowLogFactory extends LogFactory 
{
	
	private Hashtable hsh__attributes = new Hashtable();
	private static PrintWriter pw__log = null;
	
	public String[] getAttributeNames()
	{
	  String FUNCTION_PREFIX = "get attributes name";
		
	  return null;
	}

	public void release()
	{
	  String FUNCTION_PREFIX = "release";
	}

	/**
	 * Nothing is cached, so two calls with the same name return two separate loggers, each
	 * building its own prefix.
	 */
	public Log getInstance(String _name)
	{
    String FUNCTION_PREFIX = "get instance by name";
    
    return new StubLogger(_name);
	}

	public Log getInstance(Class _class)
	{
    String FUNCTION_PREFIX = "get instance by class";
   
    return getInstance(_class.getName()); 
	}

	public Object getAttribute(String _name)
	{
    String FUNCTION_PREFIX = "get attribute";
    
    return hsh__attributes.get(_name);
	}

	public void removeAttribute(String _name)
	{
    String FUNCTION_PREFIX = "remove attribute";
    
    hsh__attributes.remove(_name);
	}

	/**
	 * Hashtable refuses null values, so a null object removes the entry instead; a null name makes
	 * Hashtable throw NullPointerException.
	 */
	public void setAttribute(String _name, Object _object)
	{
    String FUNCTION_PREFIX = "set attribute";
    
    if (_object == null)
      hsh__attributes.remove(_name);
    else
      hsh__attributes.put(_name, _object);
	}
  
  public static Log getExtendLog(Class _class)
  {
    String FUNCTION_PREFIX = "get log (Class)";
    
    return new InternalLogger(_class.getName());
  }
  public static Log getExtendLog(String _class_name)
  {
    String FUNCTION_PREFIX = "get log (String)";
    
    return new InternalLogger(_class_name);
  }
  
  public static boolean setOwnPW(PrintWriter _pw_log)
  {
    String FUNCTION_PREFIX = "set own logger";
    
    pw__log = _pw_log;
    
    return true;
  }
  
  /**
   * Prints the date and a fixed tag before the message to pw__log, which setOwnPW must set first.
   */
  private static void Log(String _log_message)
  {
    String FUNCTION_PREFIX = "own logger";
    
    pw__log.println("[" + new Date().toString() + "] {WORKFLOW LOG FACTORY} " + _log_message);
  }
}
