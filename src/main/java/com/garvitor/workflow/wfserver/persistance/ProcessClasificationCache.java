/*
 * Keeps an in-memory map from process classification id to title, read once from a database table
 * named in configuration. init checks that the table name and both column names are present and
 * non-empty, then calls fillCache. A database failure there is only logged, so the service still
 * starts, with the cache empty or holding the rows read before the error. getTitle and getAllId
 * read only that map and never query the database, so later changes to the table are not seen.
 */
package com.garvitor.workflow.wfserver.persistance;

import com.garvitor.workflow.wfserver.WorkflowServer;
import com.garvitor.workflow.wfserver.services.InternalService;
import com.garvitor.workflow.wfserver.services.InternalServiceInitializationException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProcessClasificationCache implements InternalService
{
  /**
   * The class reference is resolved and cached when the first instance is created. Static fields
   * are initialized before instance fields, so the static field declared at the end is already
   * usable here.
   */
  private Log logger = LogFactory.getLog
    (processClasificationCacheClass == null ? 
     (processClasificationCacheClass = loadClass("com.garvitor.workflow.wfserver.persistance.ProcessClasificationCache")) : 
       processClasificationCacheClass);
  
  /**
   * Table and column names are taken from configuration and pasted verbatim into the SELECT that
   * fillCache builds.
   */
  private String str__ProcessClassificationTable;
  private String str__PCTableIdColumn;
  private String str__PCTableTitleColumn;

  /**
   * Maps an Integer id to a String title. Only fillCache fills it, and when an id repeats, the
   * title from the last row read wins.
   */
  private Map cache = new HashMap();
  
  private final static String PK__TABLE_PROCESS_CLASSIFICATION = "table.process_classification";

  private final static String PK__PC_COLUMN_ID = "table.process_classification.column.id";

  private final static String PK__PC_COLUMN_TITLE= "table.process_classification.column.title";

  public void init(Properties _config) throws InternalServiceInitializationException
  {
    String FUNCTION_PREFIX = "init service";
    
    // let's check an information about table "Process Classification". Engine server need information
    // about name of the table and names of it's column. 
    // try find table name
    str__ProcessClassificationTable = _config.getProperty(PK__TABLE_PROCESS_CLASSIFICATION);
    // Missing and empty values are both rejected, and the first failure stops init before the
    // later names are read.
    if (str__ProcessClassificationTable == null || str__ProcessClassificationTable.length() == 0) 
      throw new InternalServiceInitializationException(new StringBuffer()
                                                       .append(FUNCTION_PREFIX)
                                                       .append(" - Can't get name of the table \"Process Classification\" ")
                                                       .toString());
    
    // try find column "id" name
    str__PCTableIdColumn = _config.getProperty(PK__PC_COLUMN_ID);
    if (str__PCTableIdColumn == null || str__PCTableIdColumn.length() == 0) 
      throw new InternalServiceInitializationException(new StringBuffer()
                                                       .append(FUNCTION_PREFIX)
                                                       .append(" - Can't get name of column \"Id\". Table \"Process Classification\"")
                                                       .toString());
    
    // try find column "title" name
    str__PCTableTitleColumn = _config.getProperty(PK__PC_COLUMN_TITLE);
    if (str__PCTableTitleColumn == null || str__PCTableTitleColumn.length() == 0) 
      throw new InternalServiceInitializationException(new StringBuffer()
                                                       .append(FUNCTION_PREFIX)
                                                       .append(" - Can't get name of column \"Title\". Table \"Process Classification\"")
                                                       .toString());
    
    // Unlike a missing name, a failed load does not abort init: the exception is logged and the
    // method returns normally.
    try
    {
      //fill cache
      fillCache();
    }
    catch(InternalPersistanceException e)
    {
      logger.error(new StringBuffer()
              .append(FUNCTION_PREFIX)
              .append(" - Can't fill Cache.")
              .toString());
    }
               
  }
  
  private void fillCache() throws InternalPersistanceException
  {
    String FUNCTION_PREFIX = "get all global keys from JDBC_PS table |";
  
    Connection conn = null;
    Statement stmt = null;
    ResultSet rset = null;
    
    try
           {
             // The connection comes from WorkflowServer's default source and is closed in the
             // finally block below.
             conn = WorkflowServer.getDefaultConnection();
             stmt = conn.createStatement();
             
             // The query selects the configured id and title columns, so the first result column
             // is the id and the second the title, whatever the table's column order.
             String str_SQL = new StringBuffer().append("SELECT ").append(str__PCTableIdColumn).append(", ").append(str__PCTableTitleColumn).append(" FROM ").append(str__ProcessClassificationTable).toString();
             rset = stmt.executeQuery(str_SQL);
             
             while( rset.next())
             {
                
                 // A NULL id reads as 0 and a NULL title as null, so such rows land under key 0 or
                 // with a null title.
                 cache.put(new Integer(rset.getInt(1)), rset.getString(2));

             } 
           } 
           catch(SQLException e)
           {
             // The SQL message is copied into the text and the SQLException is kept as the cause;
             // the finally block still runs and closes everything.
             throw new InternalPersistanceException(new StringBuffer()
                                                    .append(FUNCTION_PREFIX)
                                                    .append(" - Can't select  data from table  ")
                                                    .append(str__ProcessClassificationTable)
                                                    .append(". SQL Error - ")
                                                    .append(e.getMessage())
                                                    .toString(),
                                                    e
                                                   );
               }
               finally
               {
                 // Closes the result set, statement and connection, each only when non-null, and
                 // logs failures rather than throwing them. The log tag is the
                 // PropertySetManagerPersistanceService class name plus ':' and the prefix, so
                 // that class must be loadable or loadClass throws NoClassDefFoundError.
                 InternalUtils.doFinalizeDb
                 (
                   conn, stmt, rset,
                   new StringBuffer()
                     .append((propertySetManagerPersistanceServiceClass == null ?
                         (propertySetManagerPersistanceServiceClass = loadClass("com.garvitor.workflow.wfserver.opensymphony.propertyset.PropertySetManagerPersistanceService")) :
                           propertySetManagerPersistanceServiceClass).getName())
                     .append(":")
                     .append(FUNCTION_PREFIX)
                     .toString()
                 );
               }   
  }
  
  /**
   * Returns null when the id was not loaded and also when its title was NULL in the table.
   */
  public String getTitle(int _id)
  {
    return (String)cache.get(new Integer(_id));
  }
  
  /**
   * Copies the keys into a new list, so callers can change it without touching the cache. The list
   * is sorted ascending by numeric value: keys {7, 2, 5} give [2, 5, 7].
   */
  public List getAllId()
  {
    Set keys = cache.keySet();
    List list_Id = new ArrayList();
    Iterator it = keys.iterator();
    
    while(it.hasNext())
    {
      list_Id.add(it.next());
    }
    Collections.sort(list_Id);
    return list_Id;
  }

  /**
   * Converts ClassNotFoundException into NoClassDefFoundError, so the field initializer and the
   * finally block above need no checked exception handling.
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

  /**
   * Lazily set, and used only to name the logger.
   */
  static Class processClasificationCacheClass;

  /**
   * Lazily set, and used only to build the log tag in fillCache.
   */
  static Class propertySetManagerPersistanceServiceClass;
}
