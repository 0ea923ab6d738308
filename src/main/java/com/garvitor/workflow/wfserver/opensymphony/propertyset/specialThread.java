/*
 * A thread that walks a list of global keys and builds a caching property set for each, wrapping a
 * "jdbc" set in a "cached" one with bulk load. It stores each set in a table supplied by the
 * caller, pausing briefly before each key. isLive stays true until every key has been stored.
 */
package com.garvitor.workflow.wfserver.opensymphony.propertyset;

import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.module.propertyset.PropertySetManager;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class specialThread extends Thread
{
    List keys;
    Hashtable hsh;
    /**
     * In seconds; run multiplies it by 1000, so each key waits 10 ms.
     */
    double TIMEOUT = 0.01;
    private boolean is__Alive = true ;
  private static Log logger = LogFactory.getLog(specialThread.class);
	
   public specialThread(List _keys, Hashtable _hsh)
	{
		keys = _keys;
		hsh = _hsh;
	}
	
	public void run()
	{
		for (int i = 0; i < keys.size(); i++)
		{
		    String str_Key = (String)keys.get(i);
		    // An interrupt is only printed, and the loop goes on to the next key.
		    try{Thread.sleep((long)(TIMEOUT*1000));} catch (InterruptedException e) {e.printStackTrace();}
		    PropertySet ps_Cached = __createNewCachingPropertySet(str_Key, true);
		    hsh.put(str_Key, ps_Cached); 
		}
		// Cleared only after the loop completes; if run throws earlier, isLive keeps reporting
		// true.
		is__Alive = false;
	}
  
 private static PropertySet __createNewCachingPropertySet(String _jdbcGlobalKey,boolean _bulkload )
	{
		
		
		Map args_ForNewJDBCPs = new HashMap(); 
		// The literal argument names match the constants in ExtendedPropertySetManager.
		args_ForNewJDBCPs.put("globalKey",_jdbcGlobalKey);
		
		PropertySet ps_JDBC = PropertySetManager.getInstance("jdbc", args_ForNewJDBCPs);
		logger.trace("GLOBAL KEY FOR ADDED PS- "+_jdbcGlobalKey);
		
		Map args_ForNewCachedPs = new HashMap();
		args_ForNewCachedPs.put("PropertySet",ps_JDBC);
		if(_bulkload) 
			args_ForNewCachedPs.put("bulkload",new Boolean(true));
		
		
		PropertySet ps_Caching = PropertySetManager.getInstance("cached",args_ForNewCachedPs);
		
		return ps_Caching;
		
	}
 public boolean isLive() { return is__Alive; }
}
