/*
 * Loads connection settings and table and column names into static fields, then runs queries
 * against two JDBC databases: a main database describing objects and nested areas, and a dynamic
 * data database holding one prefixed table per object. init must succeed before any other method
 * is called, since every query is built from these static strings. getAllTablesStructure lists the
 * table objects from the main database and reads each table's columns from the dynamic data
 * database. It then hangs each table under folders built by walking area parent links up to id
 * "0", using a shared id-to-element map. getListOfFieldValues and getValue read column data after
 * checking that the column exists, and updateWorkflowTimestamp stamps the controls table.
 */
package com.garvitor.workflow.wfserver.persistance.wwea;

import com.garvitor.workflow.BuilderExternalClasses.IExternalDBStructureDOM_Description;
import com.garvitor.workflow.wfserver.persistance.InternalUtils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Element;

/**
 *  Access to the structure and data of external database tables
 */
public class WorkWithExternalDBTablesUtil implements IExternalDBStructureDOM_Description {
    /**
     * Connections to Main Database
     */
    private static String str__MainDB_Url                       = "";
    private static String str__MainDB_Login                     = "";
    private static String str__MainDB_Pass                      = "";
    /**
     * Table - Objects
     */
    private static String str__MainDB_ObjectsTable              = "";
    /**
     * init fills these column names, and they are joined into SQL text exactly as given, so each
     * must be a valid identifier in the main database.
     */
    private static String str__MainDB_Objects_IdColumn          = "";
    private static String str__MainDB_Objects_ObjectTypeColumn  = "";
    private static String str__MainDB_Objects_AreaColumn        = "";
    private static String str__MainDB_Objects_NameColumn        = "";
    /**
     * Value compared with the object-type column to pick which rows of the objects table are
     * tables.
     */
    private static String str__ObjectsType__Table               = "";
    /**
     * Table - Area
     */
    private static String str__MainDB_AreasTable                 = "";
    private static String str__MainDB_Areas_IdColumn            = "";
    private static String str__MainDB_Areas_NameColumn          = "";
    private static String str__MainDB_Areas_ParentIdColumn      = "";
    /**
     * Table - Controls
     */
    private static String str__MainDB_ControlsTable                     = "";
    /**
     * Column set to the database's current time by updateWorkflowTimestamp.
     */
    private static String str__MainDB_Controls_WFTimestampColumn        = "";
    /**
     * Connections to Dynamic Data database
     */
    private static String str__DD_DB_Url                        = "";
    private static String str__DD_DB_Login                      = "";
    private static String str__DD_DB_Pass                       = ""; 
    /**
     * prefix of tables name
     */
    private static String str__TablePrefix                      = "";
    /**
     * Property keys of the configuration
     */
    private static final String PK__MAIN_DB_URL                 = "main.db.url";
    /**
     * init reads every one of these keys, and each must map to a non-empty value or init fails.
     */
    private static final String PK__MAIN_DB_LOGIN               = "main.db.login";
    private static final String PK__MAIN_DB_PASS                = "main.db.pass";
    private static final String PK__MAIN_DB_OBJECTS_TABLE       = "main.db.table.objects"; 
    private static final String PK__MAIN_DB_OBJECTS_ID_COLUMN   = "main.db.objects.column.id";
    private static final String PK__MAIN_DB_OBJECTS_OBJECT_TYPE_COLUM   = "main.db.objects.column.objects_type";
    private static final String PK__MAIN_DB_OBJECTS_AREA_COLUMN   = "main.db.objects.column.area";
    private static final String PK__MAIN_DB_OBJECTS_NAME_COLUMN = "main.db.objects.column.name";
    private static final String PK__MAIN_DB_AREA_TABLE          = "main.db.table.area";
    private static final String PK__MAIN_DB_AREA_ID_COLUMN      = "main.db.area.column.id";
    private static final String PK__MAIN_DB_AREA_NAME_COLUMN    = "main.db.area.column.name";
    private static final String PK__MAIN_DB_AREA_PARENT_ID_COLUMN   = "main.db.area.column.parent_id";
    private static final String PK__MAIN_DB_CONTROLS_TABLE          = "main.db.table.controls";
    private static final String PK__MAIN_DB_CONTROLS_WORKFLOW_TIMESTAMP_COLUMN   = "main.db.controls.column.workflow_timestamp";
    private static final String PK__DD_DB_URL                   = "dd.db.url";
    private static final String PK__DD_DB_LOGIN                 = "dd.db.login";
    private static final String PK__DD_DB_PASSWORD              = "dd.db.pass"; 
    /**
     * Its value is placed as-is after "=" in the objects query, so it must already be a valid SQL
     * literal for that comparison, for example a bare number for a numeric type column.
     */
    private static final String PK__OBJECT_TYPE__TABLE          = "object_type_table";   
    /**
     * Put in front of object ids and caller-supplied table names to form table names in the
     * dynamic data database.
     */
    private static final String PK__TABLE_PREFIX                = "table_prefix";   

    private static Log logger = LogFactory.getLog(WorkWithExternalDBTablesUtil.class);
    /**
     * All elements for creating tree structures - HASHTABLE of DOM elements by object id
     */    
    private static Hashtable hsh__AllElements = new Hashtable(); 
    
    
    /**
     * Initialization 
     * @param _prop_config configuration properties
     * @return true if all required properties were found
     */
    public static boolean init( Properties _prop_config ){
        // Properties are checked one at a time in a fixed order. The first missing or empty one is
        // logged and returns false at once, so fields read before it keep their new values and the
        // rest keep what they held before, which is an empty string until a call succeeds.
        String FUNCTION_PREFIX = "initialization";
        
        str__MainDB_Url = _prop_config.getProperty( PK__MAIN_DB_URL );
        if(( str__MainDB_Url == null )||( str__MainDB_Url.length() == 0 )){
            logger.error( FUNCTION_PREFIX + " | Can't find main databases url" );
            return false;
        }
        str__MainDB_Login = _prop_config.getProperty( PK__MAIN_DB_LOGIN );
        if(( str__MainDB_Login == null )||( str__MainDB_Login.length() == 0 )){
            logger.error( FUNCTION_PREFIX + " | Can't find main databases login" );
            return false;
        }        
        str__MainDB_Pass = _prop_config.getProperty( PK__MAIN_DB_PASS );
        if(( str__MainDB_Pass == null )||( str__MainDB_Pass.length() == 0 )){
            logger.error( FUNCTION_PREFIX + " | Can't find main databases password" );
            return false;
        }        
        str__MainDB_ObjectsTable = _prop_config.getProperty( PK__MAIN_DB_OBJECTS_TABLE );
        if(( str__MainDB_ObjectsTable == null )||( str__MainDB_ObjectsTable.length() == 0 )){
            logger.error( FUNCTION_PREFIX + " | Can't find table \"objects\" name in Main DB" );
            return false;
        }
        str__MainDB_Objects_IdColumn = _prop_config.getProperty( PK__MAIN_DB_OBJECTS_ID_COLUMN );
        if(( str__MainDB_Objects_IdColumn == null )||( str__MainDB_Objects_IdColumn.length() == 0 )){
            logger.error( FUNCTION_PREFIX + " | Can't find column \"id\" of table \"objects\" from Main DB " );
            return false;
        }
        str__MainDB_Objects_AreaColumn = _prop_config.getProperty( PK__MAIN_DB_OBJECTS_AREA_COLUMN );
        if(( str__MainDB_Objects_AreaColumn == null )||( str__MainDB_Objects_AreaColumn.length() == 0 )){
            logger.error( FUNCTION_PREFIX + " | Can't find column \"area\" of table \"objects\" from Main DB " );
            return false;
        }
        str__MainDB_Objects_ObjectTypeColumn = _prop_config.getProperty( PK__MAIN_DB_OBJECTS_OBJECT_TYPE_COLUM );
        if(( str__MainDB_Objects_ObjectTypeColumn == null )||( str__MainDB_Objects_ObjectTypeColumn.length() == 0 )){
            logger.error( FUNCTION_PREFIX + " | Can't find column \"object's type\" of table \"objects\" from Main DB " );
            return false;
        }
        str__MainDB_Objects_NameColumn = _prop_config.getProperty( PK__MAIN_DB_OBJECTS_NAME_COLUMN );
        if(( str__MainDB_Objects_NameColumn == null )||( str__MainDB_Objects_NameColumn .length() == 0 )){
            logger.error( FUNCTION_PREFIX + " | Can't find column \"name\" of table \"objects\" from Main DB " );
            return false;
        }                
        str__MainDB_AreasTable = _prop_config.getProperty( PK__MAIN_DB_AREA_TABLE );
        if(( str__MainDB_AreasTable == null )||( str__MainDB_AreasTable.length() == 0 )){
            logger.error( FUNCTION_PREFIX + " | Can't find table \"objects\" name in Main DB" );
            return false;
        }
        str__MainDB_Areas_IdColumn = _prop_config.getProperty( PK__MAIN_DB_AREA_ID_COLUMN );
        if(( str__MainDB_Areas_IdColumn == null )||( str__MainDB_Areas_IdColumn.length() == 0 )){
            logger.error( FUNCTION_PREFIX + " | Can't find column \"id\" of table \"areas\" from Main DB " );
            return false;
        }
        str__MainDB_Areas_NameColumn = _prop_config.getProperty( PK__MAIN_DB_AREA_NAME_COLUMN );
        if(( str__MainDB_Areas_NameColumn == null )||( str__MainDB_Areas_NameColumn.length() == 0 )){
            logger.error( FUNCTION_PREFIX + " | Can't find column \"name\" of table \"areas\" from Main DB " );
            return false;
        }
        str__MainDB_Areas_ParentIdColumn = _prop_config.getProperty( PK__MAIN_DB_AREA_PARENT_ID_COLUMN );
        if(( str__MainDB_Areas_ParentIdColumn == null )||( str__MainDB_Areas_ParentIdColumn.length() == 0 )){
            logger.error( FUNCTION_PREFIX + " | Can't find column \"parent's id\" of table \"areas\" from Main DB " );
            return false;
        }
        /**
         * Table - Controls
         */
        str__MainDB_ControlsTable = _prop_config.getProperty( PK__MAIN_DB_CONTROLS_TABLE );
        if(( str__MainDB_ControlsTable == null )||( str__MainDB_ControlsTable.length() == 0 )){
            logger.error( FUNCTION_PREFIX + " | Can't find table \"Controls\" name in Main DB" );
            return false;
        }
        str__MainDB_Controls_WFTimestampColumn = _prop_config.getProperty( PK__MAIN_DB_CONTROLS_WORKFLOW_TIMESTAMP_COLUMN );
        if(( str__MainDB_Controls_WFTimestampColumn == null )||( str__MainDB_Controls_WFTimestampColumn.length() == 0 )){
            logger.error( FUNCTION_PREFIX + " | Can't find column \"workflow timestamp\" of table \"Controls\" from Main DB " );
            return false;
        }
        /**
         * Dynamic Data database
         */
        str__DD_DB_Url = _prop_config.getProperty( PK__DD_DB_URL );
        if(( str__DD_DB_Url == null )||( str__DD_DB_Url.length() == 0 )){
            logger.error( FUNCTION_PREFIX + " | Can't find dynamic data databases url" );
            return false;
        }
        str__DD_DB_Login = _prop_config.getProperty( PK__DD_DB_LOGIN );
        if(( str__DD_DB_Login == null )||( str__DD_DB_Login.length() == 0 )){
            logger.error( FUNCTION_PREFIX + " | Can't find dynamic data databases login" );
            return false;
        }        
        str__DD_DB_Pass = _prop_config.getProperty( PK__DD_DB_PASSWORD );
        if(( str__DD_DB_Pass == null )||( str__DD_DB_Pass.length() == 0 )){
            logger.error( FUNCTION_PREFIX + " | Can't find dynamic data databases password" );
            return false;
        }                        
        str__ObjectsType__Table = _prop_config.getProperty( PK__OBJECT_TYPE__TABLE );
        if(( str__ObjectsType__Table == null )||( str__ObjectsType__Table.length() == 0 )){
            logger.error( FUNCTION_PREFIX + " | Can't find value for object type constants - \"table\"" );
            return false;
        }
        // An empty prefix counts as missing, so every dynamic data table name starts with a
        // non-empty configured prefix.
        str__TablePrefix = _prop_config.getProperty( PK__TABLE_PREFIX );
        if(( str__TablePrefix == null )||( str__TablePrefix.length() == 0 )){
            logger.error( FUNCTION_PREFIX + " | Can't find prefix for table name in dynaimc data DB." );
            return false;
        }
        
        // Reaching this point means every static setting is non-empty.
        return true;
    }
    
    
    /**
     * Builds the DOM tree of all external tables with their fields, grouped by areas
     * @return root element of the tree or null on error
     */
    public static org.jdom.Element getAllTablesStructure(){
        // Returns null when the objects query fails, when any table's area path can't be built, or
        // when no area chain reached id "0", as happens when there are no table objects at all.
        String FUNCTION_PREFIX = "get from external DB structure of all tables";
        /**
         * Get all tables  from main metadata db - table "OBJECTS"
         */
        Connection conn             = null;
        Statement stmt              = null;
        ResultSet rset              = null;
        // Three parallel lists keep the id, area id and label of the same row at the same index,
        // so the main connection can be closed before the per-table work starts.
        List list_TableIDs      = new ArrayList();
        List list_TableAreaIDs  = new ArrayList();
        List list_TableLabels   = new ArrayList();
        try{
            conn = DriverManager.getConnection( str__MainDB_Url, str__MainDB_Login, str__MainDB_Pass );
            stmt = conn.createStatement();
            // The columns are read by position 1 to 3 below, so the select order id, area, name
            // must match those getString calls.
            rset = stmt.executeQuery( "select " + str__MainDB_Objects_IdColumn+","+
                                                  str__MainDB_Objects_AreaColumn+","+
                                                  str__MainDB_Objects_NameColumn+" from "+
                                                  str__MainDB_ObjectsTable + 
                                     " where " + str__MainDB_Objects_ObjectTypeColumn + 
                                     " = " + str__ObjectsType__Table );
            while( rset.next() ){
                String str_TableId = rset.getString( 1 );
                String str_AreaId  = rset.getString( 2 );
                String str_Label   = rset.getString( 3 );
                list_TableIDs.add( str_TableId );
                list_TableAreaIDs.add( str_AreaId );
                list_TableLabels.add( str_Label );
            }
        }
        catch( SQLException e ){
            logger.error( FUNCTION_PREFIX + "| SQLException was caught while select all table's id from table " 
                            + str__MainDB_ObjectsTable+ "|"+e.getMessage(), e );
            return null;
        }
        finally{
            // Runs both on success and on the early return in the catch, releasing the main
            // database resources.
            InternalUtils.doFinalizeDb( conn, stmt, rset, WorkWithExternalDBTablesUtil.class.getName()+"|" + FUNCTION_PREFIX );
        }
        /**
         * Create base of DOM tree
         */
        hsh__AllElements = new Hashtable();
        for( int i = 0; i < list_TableIDs.size(); i ++ ){
            String str_Id           = (String)list_TableIDs.get( i );
            String str_AreaId       = (String)list_TableAreaIDs.get( i );
            Element el_Table        = new Element( "table" );
            el_Table.setAttribute( "id", str_Id );
            // The table goes into the map before its columns are read. If that read fails, the
            // continue below leaves it in the map but never attaches it to a folder, so it is
            // missing from the returned tree.
            hsh__AllElements.put( str_Id, el_Table );            
            // Example: with prefix "dd_" and id "15", the dynamic data table queried is dd_15.
            String str_TableName    = str__TablePrefix +str_Id;
            String str_Label        = (String)list_TableLabels.get( i );
            // Null labels become empty titles.
            if( str_Label == null ) 
                str_Label = "";
            el_Table.setAttribute( "title", str_Label );
            // Reset so the finally block below closes only the resources opened for this table.
            conn = null;
            stmt = null;
            rset = null;
            List list_FieldNames = new ArrayList();
            try{
                // A new dynamic data connection is opened and closed for every table.
                conn = DriverManager.getConnection( str__DD_DB_Url, str__DD_DB_Login, str__DD_DB_Pass );
                stmt = conn.createStatement();
                // Only the result metadata is used: no rows are read, just the column names and
                // type names.
                rset = stmt.executeQuery( "select * from " + str_TableName );       
                ResultSetMetaData metadata = rset.getMetaData();
                // JDBC column indexes start at 1, hence j + 1.
                for( int j = 0; j < metadata.getColumnCount(); j ++ ){
                    logger.trace( "Table "+str_TableName+" column "+metadata.getColumnName( j + 1 )+":"+metadata.getColumnTypeName( j + 1 ) );
                    // Columns whose type name is exactly "BLOB" are left out. The comparison is
                    // case-sensitive, so any other spelling or other binary types are kept.
                    if( !metadata.getColumnTypeName( j + 1 ).equals( "BLOB" ))
                    {
                        String str_ColumnName = metadata.getColumnName( j + 1 ); 
                        list_FieldNames.add( str_ColumnName );
                    }
                }                    
            }
            catch( SQLException e ){
                logger.error( FUNCTION_PREFIX + "| SQLException was caught while select all fields names from  " 
                                + str_TableName+ "|"+e.getMessage(), e );
                // One unreadable table is skipped, and the build goes on with the next one.
                continue;
            }
            finally{
                InternalUtils.doFinalizeDb( conn, stmt, rset, WorkWithExternalDBTablesUtil.class.getName()+"|" + FUNCTION_PREFIX );
            }
            /**
             * Add all fields
             */
            for( int j = 0; j < list_FieldNames.size(); j ++ ){
                String str_FieldName = (String)list_FieldNames.get( j );
                Element el_Field = new Element( "field" );                
                el_Field.setAttribute( "title", str_FieldName );
                el_Table.addContent( el_Field );
            }
            /**
             * Create parent tree of this object
             */
            boolean is_Ok = __createParentPathForObject( str_AreaId, el_Table );           
            if( !is_Ok ){
               logger.error( FUNCTION_PREFIX + "| Can't create path for table |" + str_Id );
               // A single failed path stops the whole build and returns null, leaving the map
               // partly filled until the next call replaces it.
               return null;
            }
        }
        
        // The root exists only if at least one path reached area id "0".
        Element el_Root = (Element)hsh__AllElements.get( "0" );
        if( el_Root == null ){
            logger.error( FUNCTION_PREFIX + "| Can't find element \"ROOT\" in all hash elements." );
            return null;
        }
         
        return el_Root;
    }
    
    
    
    /**
     * Attaches the child to the area with the given id, creating the missing parent folders up to the root
     * @param _id area id
     * @param _child element to attach
     * @return false if the path could not be created
     */
    private static boolean __createParentPathForObject( String _id, org.jdom.Element _child ){
        // Each call attaches _child to the element for _id. It recurses with the area's parent id
        // only when that element was newly created, so each folder is looked up in the database
        // and linked upward once per build.
        String FUNCTION_PREFIX = "create parent for object id |" + _id;
        /**
         * Initialization of root
         */
        if( _id.equals( "0" )){
            Element el_Root = (Element)hsh__AllElements.get( "0" );
            if( el_Root == null ){
                el_Root = new Element( "root");
                el_Root.setAttribute( "title", "root");
                hsh__AllElements.put( "0", el_Root );
            }
            el_Root.addContent( _child );
            return true;                   
        }        
        
        Connection conn = null;
        Statement stmt  = null;
        ResultSet rset  = null;
        String str_ParentId    = null;
        String str_Title       = null;
        try{
            conn = DriverManager.getConnection( str__MainDB_Url, str__MainDB_Login, str__MainDB_Pass );
            stmt = conn.createStatement();
            // The area id is joined into the where clause without quotes, so it is compared as
            // whatever SQL literal its text forms.
            rset = stmt.executeQuery( "select "+str__MainDB_Areas_ParentIdColumn+","+
                                                  str__MainDB_Areas_NameColumn + " from "+
                                                  str__MainDB_AreasTable + 
                                     " where " + str__MainDB_Areas_IdColumn+"="+_id );       
            // No matching area row means the chain cannot continue. Resources are closed here by
            // hand because this method has no finally block.
            if( !rset.next() ){
                logger.error( FUNCTION_PREFIX + "| can't find record for this object." );
                InternalUtils.doFinalizeDb( conn, stmt, rset, WorkWithExternalDBTablesUtil.class.getName()+"|" + FUNCTION_PREFIX );                
                return false;
            }
            // Only the first matching row is used.
            str_ParentId = rset.getString( 1 );
            str_Title    = rset.getString( 2 );
            // Resources are closed by hand on each exit path: after success, on a missing row and
            // in the catch.
            InternalUtils.doFinalizeDb( conn, stmt, rset, WorkWithExternalDBTablesUtil.class.getName()+"|" + FUNCTION_PREFIX );
        }
        catch( SQLException e ){
            logger.error( FUNCTION_PREFIX + "| SQLException was caught while select data  from table " 
                            + str__MainDB_ObjectsTable+ "|"+e.getMessage(), e );
            InternalUtils.doFinalizeDb( conn, stmt, rset, WorkWithExternalDBTablesUtil.class.getName()+"|" + FUNCTION_PREFIX );
            return false;
        }
       
        // The lookup uses the same map that holds the table elements, keyed by id string.
        Element el_Object = (Element)hsh__AllElements.get( _id );        
        boolean is_ElementContained = true;
        if( el_Object == null ){
            is_ElementContained    = false;
            el_Object              = new Element( "folder" );
            el_Object.setAttribute( "title", str_Title );
            el_Object.setAttribute( "id"   , _id );
            hsh__AllElements.put( _id, el_Object );
        }
        el_Object.addContent( _child );
        // An element already in the map was linked to its parent when it was created, so stopping
        // here attaches each folder only once.
        if( is_ElementContained ) return true;
        return __createParentPathForObject( str_ParentId, el_Object );
    }
    
    
    /**
     * Returns all values of the field as "value" elements under a "root" element, or null on error
     */
    public static org.jdom.Element getListOfFieldValues( String _tableName, String _fieldName ){
        // The field is checked against database metadata before its name goes into the select
        // text. A missing field, a missing table or an SQL error returns null, while an existing
        // empty table returns a root with no children.
        String FUNCTION_PREFIX = "get list of field values table_name|" + _tableName + "|field name|" + _fieldName;
        
        Connection conn           = null;
        Statement stmt            = null;
        ResultSet rset            = null;
        Element el_Rooot          = new Element( "root" );
        try{
            conn   = DriverManager.getConnection( str__DD_DB_Url, str__DD_DB_Login, str__DD_DB_Pass );
            // __isColumnOf uses the same connection, so it runs before the statement is created;
            // on a false result the finally block still closes the connection.
            if( !__isColumnOf( conn, str__TablePrefix+_tableName, _fieldName )){
                logger.error( FUNCTION_PREFIX + "| Can't find field in table " + str__TablePrefix+_tableName );
                return null;
            }
            stmt   = conn.createStatement();
            rset   = stmt.executeQuery( "select "+_fieldName + " from " +str__TablePrefix+_tableName );
            while( rset.next() ){
                Element el_Value = new Element( "value" );
                // Each row becomes one "value" element in result order. No order by is given, so
                // the order is whatever the database returns.
                el_Value.setText( rset.getString( 1 ) );
                el_Rooot.addContent( el_Value );
            }
        }
        catch( SQLException e ){
            logger.error( FUNCTION_PREFIX + "| SQLException was caught while select data  from table " 
                            + str__TablePrefix+_tableName+ "|"+e.getMessage(), e );
            return null;
        }
        finally{
            InternalUtils.doFinalizeDb( conn, stmt, rset, WorkWithExternalDBTablesUtil.class.getName()+"|" + FUNCTION_PREFIX );
        }
        
        return el_Rooot;
    }
    
    /**
     * Reads the value of the field from the row with the given id
     * @param _tableName table name without prefix
     * @param _fieldName field name
     * @param _key row id
     * @return the value, or null on error or empty key
     */
    public static String getValue( String _tableName, String _fieldName, String _key ){
        // Reads one value from the row whose id column equals _key, which is bound as a string
        // parameter. The field and table names are checked against metadata first because they go
        // into the SQL text directly.
        String FUNCTION_PREFIX = "get  value from table_name|"+_tableName + "|field name|" + _fieldName +"|KEY|" + _key;
        
        Connection conn           = null;
        PreparedStatement stmt    = null;
        ResultSet rset            = null;
        
        // Null or empty keys return null without opening a connection.
        if(( _key == null )||( _key.length() == 0 )){            
            logger.warn( FUNCTION_PREFIX + " -  Empty Key ...");
            return null;
        }
        
        String str_Value = ""; 
        
        try{
            conn   = DriverManager.getConnection( str__DD_DB_Url, str__DD_DB_Login, str__DD_DB_Pass );
            if( !__isColumnOf( conn, str__TablePrefix+_tableName, _fieldName )){
                logger.error( FUNCTION_PREFIX + "| Can't find field in table " + str__TablePrefix+_tableName );
                // There is no finally block here, so each exit closes resources itself; stmt and
                // rset are still null at this point.
                InternalUtils.doFinalizeDb( conn, stmt, rset, WorkWithExternalDBTablesUtil.class.getName()+"|" + FUNCTION_PREFIX );
                return null;
            }
            // The key column is named id in every dynamic data table read this way.
            stmt   = conn.prepareStatement( "select "+_fieldName + " from " +str__TablePrefix+_tableName+" where id=?" );
            stmt.setString( 1, _key );
            rset   = stmt.executeQuery();
            if( !rset.next() ){
                logger.error( FUNCTION_PREFIX + "| Can't find row" );                
            }
            // Only the first row with this id is read.
            str_Value     = rset.getString( 1 );
            InternalUtils.doFinalizeDb( conn, stmt, rset, WorkWithExternalDBTablesUtil.class.getName()+"|" + FUNCTION_PREFIX );
            return str_Value;
        }
        catch( SQLException e ){
            logger.error( FUNCTION_PREFIX + "| SQLException was caught while select data  from table " 
                            + str__TablePrefix+_tableName+ "|"+e.getMessage(), e );
            InternalUtils.doFinalizeDb( conn, stmt, rset, WorkWithExternalDBTablesUtil.class.getName()+"|" + FUNCTION_PREFIX );
            return null;
        }
    }
    
    /**
     * Checks that the database has a table with the given name containing the given column
     */
    private static boolean __isColumnOf( Connection _conn, String _tableName, String _fieldName ) throws SQLException {
        // Walks every table visible through the metadata, matching names without regard to case,
        // then scans that table's columns. The first match returns true, and the finally blocks
        // close both result sets even on that early return.
        if( _fieldName == null ) return false;
        DatabaseMetaData dbmd = _conn.getMetaData();
        // A null catalog, schema and types together with the "%" pattern ask for all tables in all
        // catalogs and schemas.
        ResultSet rs_Tables = dbmd.getTables( null, null, "%", null );
        try{
            while( rs_Tables.next() ){
                String str_Table = rs_Tables.getString( "TABLE_NAME" );
                if( !_tableName.equalsIgnoreCase( str_Table )) continue;
                // Columns are fetched with the catalog and schema of the matched table row, so a
                // same-named table in another schema is checked on its own.
                ResultSet rs_Columns = dbmd.getColumns( rs_Tables.getString( "TABLE_CAT" ), rs_Tables.getString( "TABLE_SCHEM" ), str_Table, "%" );
                try{
                    while( rs_Columns.next() ){
                        // The table name from the column row must match exactly, while the column
                        // name match ignores case.
                        if( str_Table.equals( rs_Columns.getString( "TABLE_NAME" ))
                                && _fieldName.equalsIgnoreCase( rs_Columns.getString( "COLUMN_NAME" )))
                            return true;
                    }
                }
                finally{
                    rs_Columns.close();
                }
            }
        }
        finally{
            rs_Tables.close();
        }
        // Reached when no table or column matched, including when several tables share the name
        // but none of them has the column.
        return false;
    }
    
    /**
     * update workflow timestamp
     */
    public static void updateWorkflowTimestamp(){
        // The update has no where clause, so every row of the controls table gets the database's
        // current time from NOW(). Failures are only logged, and the caller gets no result.
        String FUNCTION_PREFIX = "update workflow timestamp";
        
        Connection conn           = null;
        Statement stmt            = null;
        try{
            conn   = DriverManager.getConnection( str__MainDB_Url, str__MainDB_Login, str__MainDB_Pass );
            stmt   = conn.createStatement();
            
            stmt.executeUpdate( "update "+str__MainDB_ControlsTable+" set "+str__MainDB_Controls_WFTimestampColumn + "=NOW()" );
        }
        catch( SQLException e ){
            logger.error( FUNCTION_PREFIX + "| SQLException was caught while upadate date in table " 
                            + str__MainDB_ControlsTable+ "|"+e.getMessage(), e );
            return;
        }
        finally{
            // The overload without a result set is used, since executeUpdate opens none.
            InternalUtils.doFinalizeDb( conn, stmt, WorkWithExternalDBTablesUtil.class.getName()+"|" + FUNCTION_PREFIX );            
        }
    }
    
}
