/*
 * Keeps a process-wide table of caching property sets, one per global key. Each set wraps a "jdbc"
 * property set bound to the key inside a "cached" set that has bulk loading switched on.
 * getInstance returns the stored set, creating and storing one on a miss.
 * removePropertySetByProcessId drops a process's entries from the table, then deletes their rows
 * through PropertySetManagerPersistanceService using two LIKE patterns.
 */
package com.garvitor.workflow.wfserver.opensymphony.propertyset;

import com.garvitor.workflow.wse.ICommon;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.module.propertyset.PropertySetManager;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExtendedPropertySetManager implements ICommon
{
	/**
	 * Maps each global key to its caching property set; all lookups and inserts through
	 * getInstance lock on this table.
	 */
	private static Hashtable hsh__CachedPS =new Hashtable();
	
	private static Log logger = LogFactory.getLog(ExtendedPropertySetManager.class);
	
	public static final String JDBC_PS_ARG_GLOBAL_KEY="globalKey"; 
	
	public static final String CACHE_PS_ARG_PS = "PropertySet";
	
	public static final String CACHE_PS_ARG_BULKLOAD = "bulkload";
	
	/**
	 * Does no work with the given keys and always returns true.
	 */
	public static boolean initialize(List _keys)
	{
		return true;	
	}
	
	public static PropertySet getInstance(String _key)
	{
		
		// The lookup and insert share one lock, so two callers asking for the same new key get a
		// single instance and neither overwrites the other's.
		synchronized(hsh__CachedPS)
		{
			PropertySet ps = (PropertySet)hsh__CachedPS.get(_key);
			if(ps == null)
			{
				ps = __createNewCachingPropertySet(_key,true);
				hsh__CachedPS.put(_key,ps);
			}
			return ps;
		}
	}
	
	/**
	 * The bulkload argument is put in only when the flag is true; a false flag leaves it out
	 * rather than passing false.
	 */
	private static PropertySet __createNewCachingPropertySet(String _jdbcGlobalKey,boolean _bulkload )
	{
		
		
		Map args_ForNewJDBCPs = new HashMap(); 
		args_ForNewJDBCPs.put(JDBC_PS_ARG_GLOBAL_KEY,_jdbcGlobalKey);
		
		PropertySet ps_JDBC = PropertySetManager.getInstance("jdbc", args_ForNewJDBCPs);
		
		
		Map args_ForNewCachedPs = new HashMap();
		args_ForNewCachedPs.put(CACHE_PS_ARG_PS,ps_JDBC);
		if(_bulkload) 
			args_ForNewCachedPs.put(CACHE_PS_ARG_BULKLOAD,new Boolean(true));
		
		
		PropertySet ps_Caching = PropertySetManager.getInstance("cached",args_ForNewCachedPs);
		
		return ps_Caching;
		
	}
	
	public static boolean removePropertySetByProcessId(String _processId)
	{
	   final String FUNCTION_PREFIX ="remove PropertySet by Process Id "+_processId;
	   
	    // Enumerates a copy of the table, so entries can be removed from the live table during the
	    // loop.
	    Hashtable hsh_Dubl = (Hashtable)hsh__CachedPS.clone();
	   Enumeration enum_Keys = hsh_Dubl.keys();
	   while(enum_Keys.hasMoreElements())
	   {
	     String str_Key = (String)enum_Keys.nextElement();
	     // A process owns the key "osff_" plus its id and the keys that start with its id plus "_".
	     // For id "42" this matches "osff_42" and "42_dyn_con", not "osff_420" or "420_dyn_con".
	     if(str_Key.startsWith(_processId+"_" )|| str_Key.equals("osff_"+_processId))
	        hsh__CachedPS.remove(str_Key);
	   }
	   // The backslash makes the underscore literal in the LIKE pattern instead of matching any
	   // one character. If this delete fails, the method returns before the second pattern runs,
	   // and the cache entries are already gone.
	   boolean is_Ok= PropertySetManagerPersistanceService.removePropertySetByGlobalKey("osff\\_"+_processId);
	   if(!is_Ok)
	   {
	      logger.error(FUNCTION_PREFIX+"| can't remove information from Persistance. Internall Error.");
	      return false;
	   }
	   is_Ok= PropertySetManagerPersistanceService.removePropertySetByGlobalKey(_processId+"\\_%");
	   if(!is_Ok)
	   {
	      logger.error(FUNCTION_PREFIX+"| can't remove information from Persistance. Internall Error.");
	      return false;
	   }
	   
	   
	   // Reached only when both deletes report success.
	   return true; 
	}
	
}
