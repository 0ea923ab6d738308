/*
 * Stores and reads workflow templates and their groups in relational tables over JDBC, taking
 * every table and column name from a Properties object. init keeps the properties and initDone
 * copies each required key into a field, so initDone must succeed before any query method builds
 * SQL. Each query method opens its own connection through DriverManager and passes it to
 * InternalUtils.doFinalizeDb in a finally block. Saving a template takes the next id from a
 * one-row sequence table, inserts a row marked NEW, marks the previous row OLD and points its
 * older versions at the new id. Most public methods also edit a caller-owned Hashtable that maps
 * group id strings to lists of template id strings, so that map tracks the tables after each
 * successful call.
 */
package com.garvitor.workflow.wfserver.persistance.templates;

import com.garvitor.workflow.BuilderExternalClasses.IUS_ConfigDOM_Description;
import com.garvitor.workflow.DaltaTix.ICommunicationWithBuilderDescription;
import com.garvitor.workflow.DaltaTix.ICommunicationWithPHP_Description;
import com.garvitor.workflow.wfserver.InternalWorkflowServerException;
import com.garvitor.workflow.wfserver.opensymphony.os_workflow.spi.IExtendedWorkflowEntry;
import com.garvitor.workflow.wfserver.persistance.InternalPersistanceException;
import com.garvitor.workflow.wfserver.persistance.InternalUtils;
import com.garvitor.workflow.wfserver.persistance.SaveTemplateScreenshotInDBService;
import com.garvitor.workflow.wfserver.template.WorkflowTemplateEntry;
import com.garvitor.workflow.wfserver.template.config.TemplateConfigException;
import com.garvitor.workflow.wfserver.template.config.conditions.DynamicConditionsDescriptor;
import com.garvitor.workflow.wfserver.template.config.inputs.InputsDescriptor;
import com.opensymphony.workflow.config.ConfigLoader;
import com.opensymphony.workflow.loader.WorkflowDescriptor;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Instances hold no open connection between calls; their only state is the configuration read by
 * initDone. setTemplate and setTemplateDEPRECATED are synchronized, so within one instance two
 * saves never run the read, increment, insert and sequence update steps at the same time.
 */
public class JDBC_StorageManager
  implements AbstractStorageManager, ICommunicationWithBuilderDescription, IUS_ConfigDOM_Description, ICommunicationWithPHP_Description
{
  /**
   * The class object is cached in the static jdbcStorageManagerClass on first use. This
   * initialiser runs for every instance, so the static is set before any method calls
   * jdbcStorageManagerClass.getName() in its finally block.
   */
  private Log logger = LogFactory.getLog(jdbcStorageManagerClass==null ? ( jdbcStorageManagerClass = classForName("com.garvitor.workflow.wfserver.persistance.templates.JDBC_StorageManager")) : jdbcStorageManagerClass);

  /**
   * init replaces this reference outright. If init is never called, the default empty Properties
   * makes initDone throw on its first key, "conn.url".
   */
  protected Properties prop_config = new Properties();
  /**
   * The URL and credentials are passed to getDBConnection, and setTemplateDEPRECATED passes them
   * straight to DriverManager on every connection it opens.
   */
  private String connUrl = null;
  private String connUserName = null;
  private String connUserPass = null;
  /**
   * These fields hold table and column names, not data. They are concatenated into SQL text, and
   * initDone rejects a null or empty value for each one.
   */
  private String templateTableName = null;
  private String idColumn = null;
  private String parentIdColumn = null;
  private String nameColumn = null;
  private String templateColumn = null;
  private String groupIdColumn = null;
  private String variablesColumn = null;
  private String graphicColumn = null;
  private String descriptionColumn = null;
  private String globalConditionsColumn = null;
  private String pictureColumn = null;
  private String dynamicConditionsColumn = null;
  private String modelStatementColumn = null;
  private String usConfigColumn = null;

  private String notificationConfigColumn = null;
  private String versionColumn = null;
  private String groupTableName = null;
  private String groupColumnId = null;
  private String groupColumnName = null;
  private String groupColumnSystemFlag = null;
  /**
   * The sequence table is expected to hold a single row whose id column is the highest template id
   * handed out so far. retrieveCurrentTemplateIdFromSequenceTable reads it and
   * updateTemplateIdSequenceTable rewrites it.
   */
  private String templateIdSeqTableName = null;
  private String tistIdColumn = null;
  /**
   * The process type id column name is kept in this inner object rather than in a plain field.
   * initDone sets it, and the insert and select statements read it back through
   * getColumnProcessTypeId.
   */
  private DBConfig dbconfig = new DBConfig();

  /**
   * initDone and the rest of the class use literal key strings that match these constants rather
   * than the constants themselves. Renaming a constant alone therefore does not change which
   * property key is read.
   */
  private final String PK_CONN_URL = "conn.url";

  private final String PK_CONN_USERNAME = "conn.username";

  private final String PK_CONN_USERPASS = "conn.userpass";

  private final String PK_TABLE_NAME = "table_name";

  private final String PK_ID_COLUMN = "id";

  private final String PK_PARENT_TEMPLATE_ID_COLUMN = "parent_template_id";

  private final String PK_NAME_COLUMN = "name";
  private final String PK_TEMPLATE_COLUMN = "template";
  private final String PK_GROUP_ID_COLUMN = "group_id";
  private final String PK_VARIABLES_COLUMN = "variables";
  private final String PK_GRAPHIC_COLUMN = "graphic";
  private final String PK_DESCRIPTION_COLUMN = "description";
  private final String PK_GLOBAL_CONDITIONS_COLUMN = "global_conditions";
  private final String PK_PICTURE_COLUMN = "picture";

  private final String PK_DYNAMIC_CONDITIONS_COLUMN = "dynamic_conditions";
  private final String PK_MODEL_STEMENT_COLUMN = "model_statement";
  private final String PK_US_CONFIG_COLUMN = "us_config";
  private final String PK_VERSION_COLUMN = "version";

  private final String PK_NOTIFICATION_CONFIG_COLUMN = "notify_config";

  private final String PK_TYPE_ID_FOR_CHILD_PROCESES = "type_id_for_child_proceses";

  private final String PK_GROUP_ID_TABLE = "table.groups";

  private final String PK_GROUPS_ID_COLUMN = "groups.column.id";

  private final String PK_GROUPS_SYSTEM_FLAG_COLUMN = "groups.column.system_flag";

  private final String PK_GROUPS_NAME_COLUMN = "groups.column.name";

  private final String PK_TEMPLATE_ID_SEQ_TABLE = "table.tist";

  private final String PK_TIST_ID_COLUMN = "tist.column.id";

  /**
   * These values are written into the version column and the group system flag column. The SQL
   * strings repeat them as literals ("NEW", "OLD", "on", "off"), so any change must be made in
   * both places.
   */
  private static final String TEMPLATE_VERSION_VALUE_OLD = "OLD";
  private static final String TEMPLATE_VERSION_VALUE_NEW = "NEW";
  private static final String GROUP_SYSTEM_FLAG_ON = "on";
  private static final String GROUP_SYSTEM_FLAG_OFF = "off";

  /**
   * This is set lazily by the logger initialiser through classForName, and method finally blocks
   * later read its name.
   */
  static Class jdbcStorageManagerClass;

  /**
   * Keeps the given Properties object itself, not a copy, and always returns true. Nothing is
   * validated here; initDone does the checking and must be called afterwards.
   */
  public boolean init(Properties _property)
  {
    this.prop_config = _property;

    return true;
  }

  /**
   * Every key is required. A missing or empty value throws,
   * leaving the fields read so far set and the rest null.
   */
  public void initDone()
    throws InternalWorkflowServerException
  {
    // Each check below reports the first missing key in the order they are read. For example, with
    // "conn.url" set but "conn.username" absent, connUrl is filled and the exception names the
    // user's name.
    String FUNCTION_PREFIX = "post init function";

    this.connUrl = this.prop_config.getProperty("conn.url");

    if ((this.connUrl == null) || (this.connUrl.length() == 0))
    {
      throw new InternalWorkflowServerException(FUNCTION_PREFIX + " - Can't get connection url");
    }

    this.connUserName = this.prop_config.getProperty("conn.username");

    if ((this.connUserName == null) || (this.connUserName.length() == 0))
    {
      throw new InternalWorkflowServerException(FUNCTION_PREFIX + " - Can't get connection user's name");
    }

    this.connUserPass = this.prop_config.getProperty("conn.userpass");

    if ((this.connUserPass == null) || (this.connUserPass.length() == 0))
    {
      throw new InternalWorkflowServerException(FUNCTION_PREFIX + " - Can't get connection user's password");
    }

    // From here on every value is a table or column name. A value containing spaces or SQL text
    // would be placed into queries unchanged, so the configured names must be plain identifiers.
    this.templateTableName = this.prop_config.getProperty("table_name");

    if ((this.templateTableName == null) || (this.templateTableName.length() == 0))
    {
      throw new InternalWorkflowServerException(FUNCTION_PREFIX + " - Can't get workflow template's table name");
    }

    this.idColumn = this.prop_config.getProperty("id");

    if ((this.idColumn == null) || (this.idColumn.length() == 0))
    {
      throw new InternalWorkflowServerException(FUNCTION_PREFIX + " - Can't get template's id column's name");
    }

    this.parentIdColumn = this.prop_config.getProperty("parent_template_id");

    if ((this.parentIdColumn == null) || (this.parentIdColumn.length() == 0))
    {
      throw new InternalWorkflowServerException(FUNCTION_PREFIX + " - Can't get template's id column's name");
    }

    this.nameColumn = this.prop_config.getProperty("name");

    if ((this.nameColumn == null) || (this.nameColumn.length() == 0))
    {
      throw new InternalWorkflowServerException(FUNCTION_PREFIX + " - Can't get templet's name column's name");
    }

    this.templateColumn = this.prop_config.getProperty("template");

    if ((this.templateColumn == null) || (this.templateColumn.length() == 0))
    {
      throw new InternalWorkflowServerException(FUNCTION_PREFIX + " - Can't get templet's configuration column's name");
    }

    this.groupIdColumn = this.prop_config.getProperty("group_id");

    if ((this.groupIdColumn == null) || (this.groupIdColumn.length() == 0))
    {
      throw new InternalWorkflowServerException(FUNCTION_PREFIX + " - Can't get templet's group's id column's name");
    }

    this.variablesColumn = this.prop_config.getProperty("variables");

    if ((this.variablesColumn == null) || (this.variablesColumn.length() == 0))
    {
      throw new InternalWorkflowServerException(FUNCTION_PREFIX + " - Can't get Variables column's name");
    }

    this.graphicColumn = this.prop_config.getProperty("graphic");

    if ((this.graphicColumn == null) || (this.graphicColumn.length() == 0))
    {
      throw new InternalWorkflowServerException(FUNCTION_PREFIX + " - Can't get graphic column's name");
    }

    this.descriptionColumn = this.prop_config.getProperty("description");

    if ((this.descriptionColumn == null) || (this.descriptionColumn.length() == 0))
    {
      throw new InternalWorkflowServerException(FUNCTION_PREFIX + " - Can't get description column's name");
    }

    this.globalConditionsColumn = this.prop_config.getProperty("global_conditions");

    if ((this.globalConditionsColumn == null) || (this.globalConditionsColumn.length() == 0))
    {
      throw new InternalWorkflowServerException(FUNCTION_PREFIX + " - Can't get global conditions column's name");
    }

    this.pictureColumn = this.prop_config.getProperty("picture");

    if ((this.pictureColumn == null) || (this.pictureColumn.length() == 0))
    {
      throw new InternalWorkflowServerException(FUNCTION_PREFIX + " - Can't get picture column's name");
    }

    this.dynamicConditionsColumn = this.prop_config.getProperty("dynamic_conditions");

    if ((this.dynamicConditionsColumn == null) || (this.dynamicConditionsColumn.length() == 0))
    {
      throw new InternalWorkflowServerException(FUNCTION_PREFIX + " - Can't get \"dynamic conditions\" column's name");
    }

    this.modelStatementColumn = this.prop_config.getProperty("model_statement");

    if ((this.modelStatementColumn == null) || (this.modelStatementColumn.length() == 0))
    {
      throw new InternalWorkflowServerException(FUNCTION_PREFIX + " - Can't get \"model statement\" column's name");
    }

    this.usConfigColumn = this.prop_config.getProperty("us_config");

    if ((this.usConfigColumn == null) || (this.usConfigColumn.length() == 0))
    {
      throw new InternalWorkflowServerException(FUNCTION_PREFIX + " -  Can't get \"user's selectors\" column's name");
    }

    this.notificationConfigColumn = this.prop_config.getProperty("notify_config");

    if ((this.notificationConfigColumn == null) || (this.notificationConfigColumn.length() == 0))
    {
      throw new InternalWorkflowServerException(FUNCTION_PREFIX + " - Can't get \"notification config\" column's name");
    }

    this.versionColumn = this.prop_config.getProperty("version");

    if ((this.versionColumn == null) || (this.versionColumn.length() == 0))
    {
      throw new InternalWorkflowServerException(FUNCTION_PREFIX + " - Can't get \"version\" column's name");
    }

    // Like every other key, a missing process type id column throws. The value is
    // put into the column lists of insertNewTemplate and createWorkflowTemplateEntry.
    this.dbconfig.setColumnProcessTypeId(this.prop_config.getProperty("type_id_for_child_proceses"));

    // isValid applies the same null-or-empty rule that is written out inline for the other keys.
    if (!isValid(this.dbconfig.getColumnProcessTypeId())) {
      throw new InternalWorkflowServerException(FUNCTION_PREFIX + " - Can't get \"type id for child proceses\" column's name");
    }

    // The groups table supplies group ids, names in UTF-8 byte form, and a text system flag
    // compared against "on".
    this.groupTableName = this.prop_config.getProperty("table.groups");

    if ((this.groupTableName == null) || (this.groupTableName.length() == 0))
    {
      throw new InternalWorkflowServerException(FUNCTION_PREFIX + " - Can't get group id table name");
    }

    this.groupColumnId = this.prop_config.getProperty("groups.column.id");

    if ((this.groupColumnId == null) || (this.groupColumnId.length() == 0))
    {
      throw new InternalWorkflowServerException(FUNCTION_PREFIX + " - Can't get id column name of the group's id table");
    }

    this.groupColumnName = this.prop_config.getProperty("groups.column.name");

    if ((this.groupColumnName == null) || (this.groupColumnName.length() == 0))
    {
      throw new InternalWorkflowServerException(FUNCTION_PREFIX + " - Can't get name column's name of the group's id table");
    }

    this.groupColumnSystemFlag = this.prop_config.getProperty("groups.column.system_flag");

    if ((this.groupColumnSystemFlag == null) || (this.groupColumnSystemFlag.length() == 0))
    {
      throw new InternalWorkflowServerException(FUNCTION_PREFIX + " - Can't get \"SYSTEM FLAG\" column's name of the table \"groups\" ");
    }

    // The sequence table and its id column are read and rewritten only while a template is being
    // saved.
    this.templateIdSeqTableName = this.prop_config.getProperty("table.tist");

    if ((this.templateIdSeqTableName == null) || (this.templateIdSeqTableName.length() == 0))
    {
      throw new InternalWorkflowServerException(FUNCTION_PREFIX + " - Can't get template id sequences column name");
    }

    this.tistIdColumn = this.prop_config.getProperty("tist.column.id");

    if ((this.tistIdColumn == null) || (this.tistIdColumn.length() == 0))
    {
      throw new InternalWorkflowServerException(FUNCTION_PREFIX + " - Can't get  column \"id\" name of the table \"template id sequences\" ");
    }
  }

  /**
   * A value counts as valid when it is non-null and has at least one character. Whitespace-only
   * strings pass.
   */
  private boolean isValid(String value)
  {
    return (value != null) && (value.length() != 0);
  }

  /**
   * Returns the id of every row in the template table as a string, with NEW and OLD versions
   * alike, in whatever order the database returns them. An empty table gives an empty list, not
   * null.
   */
  public List getAllTemplatesIdList()
    throws InternalPersistanceException
  {
    String FUNCTION_PREFIX = "get list of all template ID's";

    List list_Return = new ArrayList();
    Connection conn = null;
    Statement stmt = null;
    ResultSet rset = null;
    try
    {
      conn = getDBConnection();
      stmt = conn.createStatement();

      // No version filter is applied here, unlike createHashTemplatesGroup_nestedTemplates and
      // getAllGroupsAndItsTemplates, which keep only rows marked NEW.
      rset = stmt.executeQuery("select " + this.idColumn + " from " + this.templateTableName);

      while (rset.next()) {
        list_Return.add(rset.getString(1));
      }

    }
    catch (SQLException e)
    {
      throw new InternalPersistanceException(FUNCTION_PREFIX + " - Can't  select all template's id from " + this.templateTableName + " - " + e.getMessage(), e);
    }
    finally
    {
      // The finally block runs even when the catch has thrown, so the connection objects are
      // passed to doFinalizeDb on both the success path and the error path.
      InternalUtils.doFinalizeDb(conn, stmt, rset, jdbcStorageManagerClass.getName() + ":" + FUNCTION_PREFIX);
    }

    return list_Return;
  }

  /**
   * Opens a new physical connection through DriverManager on each call; nothing is pooled or
   * reused. The caller owns the connection and passes it to InternalUtils.doFinalizeDb when done.
   */
  private Connection getDBConnection()
    throws SQLException
  {
    Connection conn = DriverManager.getConnection(this.connUrl, this.connUserName, this.connUserPass);

    return conn;
  }

  /**
   * Builds the in-memory map that other methods keep up to date. Each group id maps to an
   * ArrayList of its NEW template ids. The method makes one query for the groups, then one query
   * per group, each on a new connection. A group with no NEW templates still gets an empty list,
   * so later lookups by its id return a list rather than null.
   */
  public Hashtable createHashTemplatesGroup_nestedTemplates()
    throws InternalPersistanceException
  {
    String FUNCTION_PREFIX = "get template's groups";

    Hashtable hsh_Return = new Hashtable();

    ArrayList arl_Groups = new ArrayList();

    Connection conn = null;
    Statement stmt = null;
    ResultSet rset = null;
    try
    {
      conn = getDBConnection();
      stmt = conn.createStatement();
      rset = stmt.executeQuery("select " + this.groupColumnId + " from " + this.groupTableName);

      while (rset.next()) {
        arl_Groups.add(rset.getString(1));
      }

    }
    catch (SQLException ex)
    {
      throw new InternalPersistanceException(FUNCTION_PREFIX + " | SQLException was caugh while select data from " + this.groupTableName + ":" + ex.getMessage(), ex);
    }
    finally
    {
      InternalUtils.doFinalizeDb(conn, stmt, rset, jdbcStorageManagerClass.getName() + ":" + FUNCTION_PREFIX);
    }

    // The group ids are collected first and the first connection is finalised before this loop
    // starts. The loop then reuses the conn, stmt and rset variables, one connection per group.
    for (int i = 0; i < arl_Groups.size(); i++)
    {
      String str_GroupId = (String)arl_Groups.get(i);
      ArrayList arl_Templates = new ArrayList();
      try
      {
        conn = getDBConnection();
        stmt = conn.createStatement();

        // The group id is placed unquoted into the SQL, so it must be numeric text. For group "3"
        // the condition reads group_id=3 and version='NEW', using the configured column names.
        rset = stmt.executeQuery("select " + this.idColumn + " from " + this.templateTableName + " where " + this.groupIdColumn + "=" + str_GroupId + " and " + this.versionColumn + "=" + "'" + "NEW" + "'");

        while (rset.next()) {
          arl_Templates.add(rset.getString(1));
        }

      }
      catch (SQLException ex)
      {
        throw new InternalPersistanceException(FUNCTION_PREFIX + " | SQLException was caught while seleect data from " + this.templateTableName + ":" + ex.getMessage(), ex);
      }
      finally
      {
        InternalUtils.doFinalizeDb(conn, stmt, rset, jdbcStorageManagerClass.getName() + ":" + FUNCTION_PREFIX);
      }

      // Hashtable.put replaces an earlier list if the groups table returns the same id twice.
      hsh_Return.put(str_GroupId, arl_Templates);
    }

    return hsh_Return;
  }

  /**
   * Saves a template as a new row and, when id is non-null, retires the version with that id. The
   * steps run in a fixed order. First the sequence is read and incremented, then the row is
   * inserted, then the sequence is stored, then the old row is marked OLD and its descendants are
   * repointed, and finally the caller's group map is updated. Any failure throws
   * InternalPersistanceException, and work from earlier steps stays in the database.
   */
  public synchronized String setTemplate(String id, String templateName, String groupId, String template, String templateVariables, String description, String conditions, Hashtable mapTemplatesNameAndGroups, String graphicConfig, String dynamicConditions, byte[] bytesModelStatement, String usConfig, String notifyConfig, int processTypeId)
    throws InternalPersistanceException
  {
    String FUNCTION_PREFIX = "set workflow template| id=[" + id + "]";

    this.logger.debug(FUNCTION_PREFIX + " | STARTED");

    String strTemplateOldVersionId = id;

    this.logger.debug(FUNCTION_PREFIX + " | strTemplateOldVersionId = [" + strTemplateOldVersionId + "]");

    String strNewTemplateId = null;

    // An empty sequence table yields -1, so the first template id becomes 0. If the table holds
    // 41, the new id is 42.
    long newTemplateId = retrieveCurrentTemplateIdFromSequenceTable();

    this.logger.debug(FUNCTION_PREFIX + " |   newTemplateId = [" + newTemplateId + "]");

    newTemplateId += 1L;

    this.logger.debug(FUNCTION_PREFIX + " | newTemplateId++ = [" + newTemplateId + "]");

    strNewTemplateId = String.valueOf(newTemplateId);

    this.logger.debug(FUNCTION_PREFIX + " |   strNewTemplateId = [" + strNewTemplateId + "]");

    // Prefixes a UTF-8 XML declaration so the stored text, which insertNewTemplate encodes as
    // UTF-8 bytes, names its own encoding.
    template = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + template;

    insertNewTemplate(groupId, conditions, usConfig, notifyConfig, newTemplateId, processTypeId, templateName, template, graphicConfig, templateVariables, description, dynamicConditions, bytesModelStatement);

    this.logger.debug(FUNCTION_PREFIX + " |   new template inserted OK");

    // The sequence is advanced only after the insert has succeeded. A failed insert leaves it
    // unchanged, so the next save computes the same id again.
    updateTemplateIdSequenceTable(newTemplateId);

    // A null id means a brand-new template. A non-null id names the version being replaced and
    // must be numeric text.
    if (strTemplateOldVersionId != null)
    {
      this.logger.debug(FUNCTION_PREFIX + " | strTemplateOldVersionId = [" + strTemplateOldVersionId + "]");

      long oldTemplateId = 0L;
      try {
        // The id is parsed only after the new row and the sequence update have been written. A
        // non-numeric id therefore throws with the new row already stored and still marked NEW.
        oldTemplateId = Long.parseLong(strTemplateOldVersionId);
      } catch (NumberFormatException e) {
        throw new InternalPersistanceException(FUNCTION_PREFIX + "| wrong template id supplied for update: [" + strTemplateOldVersionId + "]", e);
      }

      this.logger.debug(FUNCTION_PREFIX + " | oldTemplateId = [" + oldTemplateId + "]");

      // For an old id of 10 and a new id of 42, row 10 becomes OLD with parent 42, and then every
      // row whose parent was 10 gets parent 42. As a result, each earlier version of a template
      // points straight at the newest one.
      setTemplateOldVersionAndNewParent(oldTemplateId, newTemplateId);

      setParentTemplateIdForTemplateChildren(oldTemplateId, newTemplateId);
    }

    // The map is only consulted after every database write, so an unknown groupId throws while the
    // new row already exists. Keys are the group id strings that
    // createHashTemplatesGroup_nestedTemplates or addTemplateGroup put there.
    List groupTemplates = (List)mapTemplatesNameAndGroups.get(groupId);

    if (groupTemplates == null)
    {
      throw new InternalPersistanceException(FUNCTION_PREFIX + "| can't find templates list for this group ID |" + groupId);
    }

    this.logger.trace("NEW TEMPLATE ID|" + strNewTemplateId);

    // The old id is removed only from the list of the group the new version is saved into. If the
    // old version was listed under a different group, it stays there. List.remove does nothing
    // when the id is absent.
    groupTemplates.add(strNewTemplateId);

    if (strTemplateOldVersionId != null)
    {
      groupTemplates.remove(strTemplateOldVersionId);
    }

    this.logger.debug(FUNCTION_PREFIX + " | FINISHED returning strNewTemplateId=[" + strNewTemplateId + "]");

    return strNewTemplateId;
  }

  /**
   * Reads only the first row of the sequence table and returns its id column as a long. It returns
   * -1 when the table has no rows; the caller adds 1 to get the next id.
   */
  private long retrieveCurrentTemplateIdFromSequenceTable()
    throws InternalPersistanceException
  {
    String FUNCTION_PREFIX = "retrieveCurrentTemplateIdFromSequenceTable";

    Connection connection = null;
    Statement statement = null;
    ResultSet resultSet = null;

    long newTemplateId = -1L;
    try {
      connection = getDBConnection();
      statement = connection.createStatement();

      StringBuffer selectTemplateIdSQLStringBuffer = new StringBuffer();

      selectTemplateIdSQLStringBuffer.append("SELECT ");
      selectTemplateIdSQLStringBuffer.append(this.tistIdColumn);
      selectTemplateIdSQLStringBuffer.append(" FROM ");
      selectTemplateIdSQLStringBuffer.append(this.templateIdSeqTableName);
      selectTemplateIdSQLStringBuffer.append(";");

      resultSet = statement.executeQuery(selectTemplateIdSQLStringBuffer.toString());

      if (!resultSet.next()) {
        return newTemplateId;
      }

      return resultSet.getLong(1);
    }
    catch (SQLException e) {
      throw new InternalPersistanceException(FUNCTION_PREFIX + " | SQLException was caught while select id for new template from |" + this.templateIdSeqTableName + "|" + e.getMessage(), e);
    }
    finally
    {
      InternalUtils.doFinalizeDb(connection, statement, resultSet, jdbcStorageManagerClass.getName() + "|" + FUNCTION_PREFIX);
    }
  }

  /**
   * Inserts one row marked NEW. The id and process type id are written into the SQL as numbers,
   * and the remaining eleven values are bound as parameters. Every String argument encoded here
   * (templateName, template, templateVariables, description, graphicConfig, dynamicConditions)
   * must be non-null, because getBytes on null throws NullPointerException, which is not caught.
   */
  private void insertNewTemplate(String groupId, String conditions, String usConfig, String notifyConfig, long newTemplateId, int processTypeId, String templateName, String template, String graphicConfig, String templateVariables, String description, String dynamicConditions, byte[] bytesModelStatement)
    throws InternalPersistanceException
  {
    String FUNCTION_PREFIX = "insertNewTemplate";

    Connection connection = null;
    PreparedStatement preparedStatement = null;
    ResultSet resultSet = null;
    try
    {
      connection = getDBConnection();

      String sqlForPreparedStatement = null;

      // The placeholder order follows the column list: name, template, group id, variables,
      // description, global conditions, graphic, dynamic conditions, model statement, us config
      // and notify config. The literal 'NEW', the new id and processTypeId fill the last three
      // columns. Reordering either the columns or the setX calls below breaks the mapping.
      sqlForPreparedStatement = new StringBuffer().append("insert into ").append(this.templateTableName).append(" (").append(this.nameColumn).append(", ").append(this.templateColumn).append(",").append(this.groupIdColumn).append(",").append(this.variablesColumn).append(",").append(this.descriptionColumn).append(",").append(this.globalConditionsColumn).append(",").append(this.graphicColumn).append(",").append(this.dynamicConditionsColumn).append(",").append(this.modelStatementColumn).append(",").append(this.usConfigColumn).append(",").append(this.notificationConfigColumn).append(",").append(this.versionColumn).append(", ").append(this.idColumn).append(",").append(this.dbconfig.getColumnProcessTypeId()).append(") ").append("values(?,?,?,?,?,?,?,?,?,?,?,'").append("NEW").append("',").append(newTemplateId).append(",").append(processTypeId).append(")").toString();

      preparedStatement = connection.prepareStatement(sqlForPreparedStatement);

      byte[] bytesTemplateName = createByteArrayFromString(templateName);

      // Text columns such as the name are bound as UTF-8 bytes. createWorkflowTemplateEntry and
      // getAllGroupsAndItsTemplates read them back with getBytes and decode them as UTF-8.
      preparedStatement.setBytes(1, bytesTemplateName);

      byte[] bytesTemplateConfig = createByteArrayFromString(template);
      preparedStatement.setBytes(2, bytesTemplateConfig);

      // The group id, global conditions, user selector config and notify config are bound as
      // strings, not bytes. createWorkflowTemplateEntry reads global conditions back with
      // getString to match.
      preparedStatement.setString(3, groupId);

      byte[] barr_InputsConfig = createByteArrayFromString(templateVariables);
      preparedStatement.setBytes(4, barr_InputsConfig);

      byte[] barr_Description = createByteArrayFromString(description);
      preparedStatement.setBytes(5, barr_Description);

      preparedStatement.setString(6, conditions);

      byte[] barr_GraphicConfig = createByteArrayFromString(graphicConfig);
      preparedStatement.setBytes(7, barr_GraphicConfig);

      // convertUnicodeStringToByteArray produces the same UTF-8 bytes as
      // createByteArrayFromString, but puts FUNCTION_PREFIX into its error message.
      preparedStatement.setBytes(8, convertUnicodeStringToByteArray(dynamicConditions, FUNCTION_PREFIX));

      // The model statement is stored exactly as the caller's byte array. getModelStatement later
      // turns a null column into an empty array.
      preparedStatement.setBytes(9, bytesModelStatement);

      preparedStatement.setString(10, usConfig);

      preparedStatement.setString(11, notifyConfig);

      preparedStatement.executeUpdate();
    }
    catch (SQLException e)
    {
      throw new InternalPersistanceException(FUNCTION_PREFIX + " - Can't inser/update data in table " + this.templateTableName + ". SQL Error.", e);
    }
    finally
    {
      // resultSet is never assigned here, so doFinalizeDb always receives null for it.
      InternalUtils.doFinalizeDb(connection, preparedStatement, resultSet, getClass().getName() + "|" + FUNCTION_PREFIX);
    }
  }

  /**
   * Encodes with the "UTF8" charset alias. UTF-8 is a charset every Java platform must support, so
   * the catch branch only maps the checked exception. A null string throws NullPointerException.
   */
  private static byte[] createByteArrayFromString(String string)
    throws InternalPersistanceException
  {
    String FUNCTION_PREFIX = "createByteArrayFromString";

    byte[] byteArray = null;
    try
    {
      byteArray = string.getBytes("UTF8");
    } catch (UnsupportedEncodingException e) {
      throw new InternalPersistanceException(FUNCTION_PREFIX + "| Can't support encoding " + "UTF8");
    }

    return byteArray;
  }

  /**
   * The UPDATE has no WHERE clause, so it rewrites the id column of every row. This relies on the
   * sequence table already holding its single row; on an empty table the statement changes
   * nothing.
   */
  private void updateTemplateIdSequenceTable(long newId)
    throws InternalPersistanceException
  {
    String FUNCTION_PREFIX = "updateTemplateIdSequenceTable";

    Connection connection = null;
    ResultSet resultSet = null;
    Statement statement = null;
    try {
      connection = getDBConnection();
      statement = connection.createStatement();

      statement.executeUpdate(new StringBuffer().append("UPDATE ").append(this.templateIdSeqTableName).append(" SET ").append(this.tistIdColumn).append("=").append(newId).toString());
    }
    catch (SQLException e)
    {
      throw new InternalPersistanceException(FUNCTION_PREFIX + " | SQLException has occured inserting new sequences value into |" + this.templateIdSeqTableName, e);
    }
    finally
    {
      InternalUtils.doFinalizeDb(connection, statement, resultSet, getClass().getName() + "|" + FUNCTION_PREFIX);
    }
  }

  /**
   * Always inserts a new row through its own inline SQL, then looks for an older row with the same
   * name bytes in the same group and marks it OLD. Unlike setTemplate, it finds the old version by
   * name rather than by id and leaves the parent id column untouched.
   */
  public synchronized String setTemplateDEPRECATED(String _id, String _templateName, String _groupId, String _template, String _templateVariables, String _description, String _conditions, Hashtable _templatesNameAndGroups, String _graphicConfig, String _dynamicConditions, byte[] _modelStatement, String _US_Config, String _notifyConfig, int processTypeId)
    throws InternalPersistanceException
  {
    String FUNCTION_PREFIX = "set workflow template";
    String str_NewTemplateId = null;

    // this path always inserts a new template
    _id = null;
    if (_id == null) {
      FUNCTION_PREFIX = "insert new workflow template";
    } else {
      FUNCTION_PREFIX = "update workflow template." + "template's id:" + _id;
    }

    // The same UTF-8 declaration prefix is added as in setTemplate, before encoding.
    _template = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + _template;

    byte[] barr_TemplateConfig = null;
    try {
      barr_TemplateConfig = _template.getBytes("UTF8");
    } catch (UnsupportedEncodingException e) {
      throw new InternalPersistanceException(FUNCTION_PREFIX + "| Can't support encoding " + "UTF8");
    }

    Connection conn = null;
    PreparedStatement pstmt = null;
    Statement stmt = null;
    ResultSet rset = null;

    // The id stays -1 when the sequence table is empty, so after the increment the first id is 0.
    // For a stored 41 the insert uses 42.
    long l_NewId = -1L;

    if (_id == null) {
      try {
        conn = DriverManager.getConnection(this.connUrl, this.connUserName, this.connUserPass);

        stmt = conn.createStatement();

        rset = stmt.executeQuery("select " + this.tistIdColumn + " from " + this.templateIdSeqTableName);

        if (rset.next())
          l_NewId = rset.getLong(1);
      }
      catch (SQLException e)
      {
        throw new InternalPersistanceException(FUNCTION_PREFIX + " | SQLException was caught while select id for new template from |" + this.templateIdSeqTableName + "|" + e.getMessage(), e);
      }
      finally
      {
        InternalUtils.doFinalizeDb(conn, pstmt, rset, jdbcStorageManagerClass.getName() + "|" + FUNCTION_PREFIX);
      }

    }

    l_NewId += 1L;

    byte[] barr_TemplateName = null;
    try
    {
      // Every stage in this method opens a new connection directly through DriverManager instead
      // of calling getDBConnection.
      conn = DriverManager.getConnection(this.connUrl, this.connUserName, this.connUserPass);

      String sqlForPreparedStatement = null;

      // The SQL is built only when _id is null, which is always the case here because _id was
      // cleared above. The column and placeholder order match insertNewTemplate.
      if (_id == null) {
        sqlForPreparedStatement = "insert into " + this.templateTableName + " (" + this.nameColumn + ", " + this.templateColumn + "," + this.groupIdColumn + "," + this.variablesColumn + "," + this.descriptionColumn + "," + this.globalConditionsColumn + "," + this.graphicColumn + "," + this.dynamicConditionsColumn + "," + this.modelStatementColumn + "," + this.usConfigColumn + "," + this.notificationConfigColumn + "," + this.versionColumn + ", " + this.idColumn + "," + this.dbconfig.getColumnProcessTypeId() + ") " + "values(?,?,?,?,?,?,?,?,?,?,?," + "'" + "NEW" + "'" + "," + l_NewId + "," + processTypeId + ")";
      }

      pstmt = conn.prepareStatement(sqlForPreparedStatement);
      try
      {
        barr_TemplateName = _templateName.getBytes("UTF8");
      }
      catch (UnsupportedEncodingException e)
      {
        throw new InternalPersistanceException(FUNCTION_PREFIX + "| Can't support encoding " + "UTF8");
      }

      pstmt.setBytes(1, barr_TemplateName);

      pstmt.setBytes(2, barr_TemplateConfig);

      byte[] barr_GraphicConfig = null;
      try
      {
        barr_GraphicConfig = _graphicConfig.getBytes("UTF8");
      }
      catch (UnsupportedEncodingException e)
      {
        throw new InternalPersistanceException(FUNCTION_PREFIX + "| Can't support encoding " + "UTF8");
      }

      byte[] barr_InputsConfig = null;
      try
      {
        barr_InputsConfig = _templateVariables.getBytes("UTF8");
      }
      catch (UnsupportedEncodingException e)
      {
        throw new InternalPersistanceException(FUNCTION_PREFIX + "| Can't support encoding " + "UTF8");
      }

      byte[] barr_Description = null;
      try
      {
        barr_Description = _description.getBytes("UTF8");
      }
      catch (UnsupportedEncodingException e)
      {
        throw new InternalPersistanceException(FUNCTION_PREFIX + "| Can't support encoding " + "UTF8");
      }

      pstmt.setString(3, _groupId);

      pstmt.setBytes(4, barr_InputsConfig);

      pstmt.setBytes(5, barr_Description);

      pstmt.setString(6, _conditions);

      pstmt.setBytes(7, barr_GraphicConfig);

      // Dynamic conditions are converted as in insertNewTemplate. The other string arguments are
      // encoded inline above and must likewise be non-null.
      pstmt.setBytes(8, convertUnicodeStringToByteArray(_dynamicConditions, FUNCTION_PREFIX));

      pstmt.setBytes(9, _modelStatement);

      pstmt.setString(10, _US_Config);

      pstmt.setString(11, _notifyConfig);

      pstmt.executeUpdate();
    }
    catch (SQLException e)
    {
      throw new InternalPersistanceException(FUNCTION_PREFIX + " - Can't inser/update data in table " + this.templateTableName + ". SQL Error.", e);
    }
    finally
    {
      InternalUtils.doFinalizeDb(conn, pstmt, rset, jdbcStorageManagerClass.getName() + "|" + FUNCTION_PREFIX);
    }

    // With _id cleared, the returned id is always the new sequence value, and the sequence table
    // is updated only after the insert has succeeded.
    if (_id != null) {
      str_NewTemplateId = _id;
    } else {
      str_NewTemplateId = String.valueOf(l_NewId);
      try
      {
        conn = DriverManager.getConnection(this.connUrl, this.connUserName, this.connUserPass);
        stmt = conn.createStatement();
        stmt.executeUpdate(new StringBuffer().append("update ").append(this.templateIdSeqTableName).append(" set ").append(this.tistIdColumn).append("=").append(l_NewId).toString());
      }
      catch (SQLException e)
      {
        throw new InternalPersistanceException(FUNCTION_PREFIX + " | SQLException was caught while insert new sequences value into |" + this.templateIdSeqTableName, e);
      }
      finally
      {
        InternalUtils.doFinalizeDb(conn, pstmt, rset, jdbcStorageManagerClass.getName() + "|" + FUNCTION_PREFIX);
      }
    }

    String str_TemplateOldVersionId = null;
    Statement stmt_1 = null;
    try
    {
      conn = DriverManager.getConnection(this.connUrl, this.connUserName, this.connUserPass);
      // Selects rows whose name bytes equal the new name and whose group matches, excluding the
      // new id, newest first. For example, rows 10 and 15 named the same in group 3, with new row
      // 42, give 15 as the old version. Only that first row is used.
      pstmt = conn.prepareStatement(new StringBuffer().append("select ").append(this.idColumn).append(" from ").append(this.templateTableName).append(" where ").append(this.nameColumn).append("=? and ").append(this.idColumn).append(" <>").append(str_NewTemplateId).append(" and ").append(this.groupIdColumn).append("=?").append(" order by ").append(this.idColumn).append(" desc").toString());

      pstmt.setBytes(1, barr_TemplateName);
      pstmt.setString(2, _groupId);

      rset = pstmt.executeQuery();

      if (rset.next()) {
        str_TemplateOldVersionId = rset.getString(1);
      }

    }
    catch (SQLException e)
    {
      throw new InternalPersistanceException(FUNCTION_PREFIX + " | SQLException was caught while get template's id of the old version template  " + this.templateTableName, e);
    }
    finally
    {
      InternalUtils.doFinalizeDb(conn, pstmt, rset, jdbcStorageManagerClass.getName() + "|" + FUNCTION_PREFIX);
    }

    if (str_TemplateOldVersionId != null)
    {
      try
      {
        conn = DriverManager.getConnection(this.connUrl, this.connUserName, this.connUserPass);

        stmt_1 = conn.createStatement();

        // Only that single older row is marked OLD, and its id is written quoted into the SQL.
        // Rows older than it keep whatever version value they already had.
        stmt_1.executeUpdate(new StringBuffer().append("update ").append(this.templateTableName).append(" set ").append(this.versionColumn).append("=").append("'").append("OLD").append("'").append(" where ").append(this.idColumn).append("=").append("'").append(str_TemplateOldVersionId).append("'").toString());
      }
      catch (SQLException e)
      {
        throw new InternalPersistanceException(FUNCTION_PREFIX + " | SQLException was caught while get template's id of the old version template  " + this.templateTableName, e);
      }
      finally
      {
        InternalUtils.doFinalizeDb(conn, stmt_1, rset, jdbcStorageManagerClass.getName() + "|" + FUNCTION_PREFIX);
      }

    }

    if (_id != null)
    {
      Enumeration groups = _templatesNameAndGroups.elements();

      while (groups.hasMoreElements())
      {
        List list = (List)groups.nextElement();
        if (list.contains(_id)) {
          list.remove(_id);
        }
      }

      List list_Templates = (List)_templatesNameAndGroups.get(_groupId);
      list_Templates.add(_id);

      return str_NewTemplateId;
    }

    // The caller's map is checked only after all the database writes, so a missing group throws
    // while the new row and the sequence update are already stored.
    List list_Templates = (List)_templatesNameAndGroups.get(_groupId);

    if (list_Templates == null)
    {
      throw new InternalPersistanceException(FUNCTION_PREFIX + "| can't find template's list for this group ID |" + _groupId);
    }

    this.logger.trace("NEW TEMPLATE ID|" + str_NewTemplateId);
    list_Templates.add(str_NewTemplateId);

    // The older id found by name is removed from this group's list, and the new id takes its
    // place.
    if (str_TemplateOldVersionId != null) {
      list_Templates.remove(str_TemplateOldVersionId);
    }

    return str_NewTemplateId;
  }

  /**
   * Marks one row OLD and sets its parent to the new id in a single UPDATE, with both ids written
   * into the SQL as numbers. If no row has oldTemplateId, no rows change and no error is raised.
   */
  private void setTemplateOldVersionAndNewParent(long oldTemplateId, long parentId)
    throws InternalPersistanceException
  {
    String FUNCTION_PREFIX = "setTemplateOldVersionAndNewParent";

    Statement statement = null;
    Connection connection = null;
    try {
      connection = getDBConnection();

      statement = connection.createStatement();

      String sql = new StringBuffer().append("update ").append(this.templateTableName).append(" set ").append(this.versionColumn).append("=").append("'").append("OLD").append("', ").append(this.parentIdColumn).append("=").append(parentId).append(" where ").append(this.idColumn).append("=").append(oldTemplateId).append("").toString();

      this.logger.debug(FUNCTION_PREFIX + " | sql = [" + sql + "]");

      statement.executeUpdate(sql);
    } catch (SQLException e) {
      throw new InternalPersistanceException(FUNCTION_PREFIX + " | SQLException has occured updating version field of the old template  " + this.templateTableName, e);
    }
    finally
    {
      InternalUtils.doFinalizeDb(connection, statement, null, getClass().getName() + "|" + FUNCTION_PREFIX);
    }
  }

  /**
   * Moves every row whose parent is templateId over to parentId. With templateId 10 and parentId
   * 42, rows 3 and 7 that pointed at 10 now point at 42. Rows without a parent are left alone.
   */
  private void setParentTemplateIdForTemplateChildren(long templateId, long parentId)
    throws InternalPersistanceException
  {
    String FUNCTION_PREFIX = "setParentTemplateIdForTemplateChildren";

    Statement statement = null;
    Connection connection = null;
    try {
      connection = getDBConnection();

      statement = connection.createStatement();

      StringBuffer updateParentOfChildrenSQLStringBuffer = new StringBuffer();

      updateParentOfChildrenSQLStringBuffer.append("UPDATE ");
      updateParentOfChildrenSQLStringBuffer.append(this.templateTableName);
      updateParentOfChildrenSQLStringBuffer.append(" SET ");
      updateParentOfChildrenSQLStringBuffer.append(this.parentIdColumn);
      updateParentOfChildrenSQLStringBuffer.append("=");
      updateParentOfChildrenSQLStringBuffer.append(parentId);
      updateParentOfChildrenSQLStringBuffer.append(" WHERE ");
      updateParentOfChildrenSQLStringBuffer.append(this.parentIdColumn);
      updateParentOfChildrenSQLStringBuffer.append("=");
      updateParentOfChildrenSQLStringBuffer.append(templateId);
      updateParentOfChildrenSQLStringBuffer.append(";");

      String sql = updateParentOfChildrenSQLStringBuffer.toString();

      this.logger.debug(FUNCTION_PREFIX + " | sql = [" + sql + "]");

      statement.executeUpdate(sql);
    } catch (SQLException e) {
      throw new InternalPersistanceException(FUNCTION_PREFIX + " | SQLException has occured updating parent template's id for children of the old version templates  " + this.templateTableName, e);
    }
    finally
    {
      InternalUtils.doFinalizeDb(connection, statement, null, getClass().getName() + "|" + FUNCTION_PREFIX);
    }
  }

  /**
   * Builds a GROUPS element with one GROUP child per group, ordered by group name. Each GROUP
   * carries ID and NAME attributes, plus SYSTEM="on" when its flag is "on". Under each GROUP, a
   * TEMPLATES element lists that group's NEW templates ordered by id, each as a TEMPLATE element
   * with ID and NAME attributes. Groups are read first, then one query per group runs on a new
   * connection.
   */
  public Element getAllGroupsAndItsTemplates()
    throws InternalPersistanceException
  {
    String FUNCTION_PREFIX = "get all groups and template's of this groups";

    Element el_Groups = new Element("GROUPS");

    Connection conn = null;
    Statement stmt = null;
    ResultSet rset = null;
    // These three lists are parallel: index i in each refers to the same group row, and the loop
    // below depends on them staying the same length.
    ArrayList arl_GroupsId = new ArrayList();
    ArrayList arl_GroupsName = new ArrayList();
    ArrayList arl_GroupssSystemFlag = new ArrayList();
    try
    {
      conn = getDBConnection();
      stmt = conn.createStatement();
      rset = stmt.executeQuery("select " + this.groupColumnId + "," + this.groupColumnName + "," + this.groupColumnSystemFlag + " from " + this.groupTableName + " order by " + this.groupColumnName);

      while (rset.next())
      {
        arl_GroupsId.add(rset.getString(1));
        byte[] barr_GroupName = rset.getBytes(2);
        String str_GroupName = null;
        try {
          // Group names are stored as bytes and decoded as UTF-8. A null name column gives a null
          // array, and the String constructor then throws NullPointerException.
          str_GroupName = new String(barr_GroupName, "UTF8");
        } catch (UnsupportedEncodingException e) {
          throw new InternalPersistanceException(FUNCTION_PREFIX + "| Can't support encoding " + "UTF8");
        }
        arl_GroupsName.add(str_GroupName);

        // Only the exact text "on" counts as a system group, so "ON" or "off" give false. A null
        // flag column throws NullPointerException from equals.
        arl_GroupssSystemFlag.add(new Boolean(rset.getString(3).equals("on")));
      }

    }
    catch (SQLException ex)
    {
      throw new InternalPersistanceException(FUNCTION_PREFIX + " | SQLException was caught while select group's id and name from " + this.groupTableName + ":" + ex.getMessage(), ex);
    }
    finally
    {
      InternalUtils.doFinalizeDb(conn, stmt, rset, jdbcStorageManagerClass.getName() + "|" + FUNCTION_PREFIX);
    }

    for (int i = 0; i < arl_GroupsId.size(); i++)
    {
      String str_GroupId = (String)arl_GroupsId.get(i);
      Element el_Group = new Element("GROUP");
      el_Group.setAttribute("ID", (String)arl_GroupsId.get(i));
      el_Group.setAttribute("NAME", (String)arl_GroupsName.get(i));
      // The SYSTEM attribute is added only for system groups; ordinary groups carry no SYSTEM
      // attribute at all rather than "off".
      if (((Boolean)arl_GroupssSystemFlag.get(i)).booleanValue())
      {
        el_Group.setAttribute("SYSTEM", "on");
      }

      Element el_Templates = new Element("TEMPLATES");
      el_Group.addContent(el_Templates);
      try
      {
        conn = getDBConnection();
        stmt = conn.createStatement();

        // As in createHashTemplatesGroup_nestedTemplates, the group id is placed unquoted into the
        // SQL and OLD versions are excluded.
        rset = stmt.executeQuery("select " + this.idColumn + "," + this.nameColumn + " from " + this.templateTableName + " where " + this.groupIdColumn + "=" + str_GroupId + " and " + this.versionColumn + "=" + "'" + "NEW" + "'" + " order by " + this.idColumn);

        while (rset.next())
        {
          Element el_Template = new Element("TEMPLATE");
          el_Template.setAttribute("ID", rset.getString(1));

          byte[] barr_TemplateName = rset.getBytes(2);
          String str_TemplateName = null;
          try {
            str_TemplateName = new String(barr_TemplateName, "UTF8");
          }
          catch (UnsupportedEncodingException e) {
            throw new InternalPersistanceException(FUNCTION_PREFIX + "| Can't support coding " + "UTF8");
          }

          el_Template.setAttribute("NAME", str_TemplateName);
          el_Templates.addContent(el_Template);
        }

      }
      catch (SQLException ex)
      {
        throw new InternalPersistanceException(FUNCTION_PREFIX + " | SQLException was caught while select template's id and name from " + this.templateTableName + ":" + ex.getMessage(), ex);
      }
      finally
      {
        InternalUtils.doFinalizeDb(conn, stmt, rset, jdbcStorageManagerClass.getName() + "|" + FUNCTION_PREFIX);
      }

      el_Groups.addContent(el_Group);
    }

    return el_Groups;
  }

  /**
   * Reads one template's graphic column, decodes it as UTF-8 and parses it with __buildElement
   * into a detached root element. A missing row, an empty decoded string or unparsable XML each
   * throw InternalPersistanceException. A null column gives a null array, and decoding it throws
   * NullPointerException.
   */
  public Element getWorkflowGraphicConfiguration(String _templateId)
    throws InternalPersistanceException
  {
    String FUNCTION_PREFIX = "get  template's graphic configuration by it's id:" + _templateId;

    String str_Return = null;

    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rset = null;
    try
    {
      conn = getDBConnection();
      stmt = conn.prepareStatement("select " + this.graphicColumn + " from " + this.templateTableName + " where " + this.idColumn + "=?");
      stmt.setString(1, _templateId);
      rset = stmt.executeQuery();

      if (!rset.next()) {
        throw new InternalPersistanceException(FUNCTION_PREFIX + " | can't find workflow variables with template's id=" + _templateId);
      }

      byte[] barr_GraphicConfig = rset.getBytes(1);

      try {
        str_Return = new String(barr_GraphicConfig, "UTF8");
      } catch (UnsupportedEncodingException e) {
        throw new InternalPersistanceException(FUNCTION_PREFIX + "| Can't support encoding " + "UTF8");
      }

    }
    catch (SQLException ex)
    {
      throw new InternalPersistanceException(FUNCTION_PREFIX + " | SQLException was caught while get template global conditions from " + this.templateTableName + ":" + ex.getMessage(), ex);
    }
    finally {
      InternalUtils.doFinalizeDb(conn, stmt, rset, jdbcStorageManagerClass.getName() + "|" + FUNCTION_PREFIX);
    }

    // The empty check runs after the connection has been finalised, so the thrown exception never
    // leaves database resources open on this path.
    if ((str_Return == null) || (str_Return.length() == 0)) {
      throw new InternalPersistanceException(FUNCTION_PREFIX + " | Empty record.");
    }
    return __buildElement(str_Return);
  }

  /**
   * Returns the raw model statement bytes of one template. A null column becomes a zero-length
   * array, so callers get either data or an empty array, never null. A missing row throws.
   */
  public byte[] getModelStatement(String _templateId)
    throws InternalPersistanceException
  {
    String FUNCTION_PREFIX = "get  tmodel statement template id| " + _templateId;

    byte[] bar_Return = null;

    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rset = null;
    try
    {
      conn = getDBConnection();
      stmt = conn.prepareStatement("select " + this.modelStatementColumn + " from " + this.templateTableName + " where " + this.idColumn + "=?");
      stmt.setString(1, _templateId);
      rset = stmt.executeQuery();

      if (!rset.next()) {
        throw new InternalPersistanceException(FUNCTION_PREFIX + " | can't find workflow picture with template's id=" + _templateId);
      }

      bar_Return = rset.getBytes(1);

      if (bar_Return == null)
        bar_Return = new byte[0];
    }
    catch (SQLException ex)
    {
      throw new InternalPersistanceException(FUNCTION_PREFIX + " | SQLException was caught while get template picture from " + this.templateTableName + ":" + ex.getMessage(), ex);
    }
    finally
    {
      InternalUtils.doFinalizeDb(conn, stmt, rset, jdbcStorageManagerClass.getName() + "|" + FUNCTION_PREFIX);
    }

    return bar_Return;
  }

  /**
   * Resolves a template's group name in two steps, each on its own connection: the group id from
   * the template row, then the name from the groups table. A missing row at either step throws.
   * The name is decoded from UTF-8 bytes.
   */
  private String __getTemplateGroupName(String _templateId)
    throws InternalPersistanceException
  {
    String FUNCTION_PREFIX = "get template group name. template's id| " + _templateId;

    String str_GroupId = null;
    String str_GroupName = null;

    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rset = null;
    try
    {
      conn = getDBConnection();
      stmt = conn.prepareStatement("select " + this.groupIdColumn + " from " + this.templateTableName + " where " + this.idColumn + "=?");
      stmt.setString(1, _templateId);

      rset = stmt.executeQuery();

      if (!rset.next()) {
        throw new InternalPersistanceException(FUNCTION_PREFIX + " | can't find record in table " + this.templateTableName);
      }
      str_GroupId = rset.getString(1);

    }
    catch (SQLException e)
    {
      throw new InternalPersistanceException(FUNCTION_PREFIX + " | SQLException was caught while select group Id from " + this.templateTableName + "|" + e.getMessage(), e);
    }
    finally
    {
      InternalUtils.doFinalizeDb(conn, stmt, rset, jdbcStorageManagerClass.getName() + "|" + FUNCTION_PREFIX);
    }

    try
    {
      conn = getDBConnection();
      stmt = conn.prepareStatement("select " + this.groupColumnName + " from " + this.groupTableName + " where " + this.groupColumnId + "=?");
      stmt.setString(1, str_GroupId);

      rset = stmt.executeQuery();
      if (!rset.next()) {
        throw new InternalPersistanceException(FUNCTION_PREFIX + " | can't find record in table " + this.groupTableName);
      }
      str_GroupName = getUnicodeValue(rset.getBytes(1), FUNCTION_PREFIX);
    }
    catch (SQLException e)
    {
      throw new InternalPersistanceException(FUNCTION_PREFIX + " | SQLException was caught while select group Id from " + this.groupTableName + "|" + e.getMessage(), e);
    }
    finally
    {
      InternalUtils.doFinalizeDb(conn, stmt, rset, jdbcStorageManagerClass.getName() + "|" + FUNCTION_PREFIX);
    }

    return str_GroupName;
  }

  /**
   * Decodes the bytes as UTF-8. Null input throws NullPointerException from the String
   * constructor, which is not caught here.
   */
  private String getUnicodeValue(byte[] barrValue, String FUNCTION_PREFIX)
    throws InternalPersistanceException
  {
    try
    {
      String unicodeValue = new String(barrValue, "UTF8");

      return unicodeValue;
    }
    catch (UnsupportedEncodingException e)
    {
      throw new InternalPersistanceException(FUNCTION_PREFIX + "| Can't support encoding " + "UTF8");
    }
  }

  /**
   * Encodes the string as UTF-8 for a byte column. Null input throws NullPointerException.
   */
  private byte[] convertUnicodeStringToByteArray(String value, String FUNCTION_PREFIX)
    throws InternalPersistanceException
  {
    byte[] barr_Description = null;
    try {
      barr_Description = value.getBytes("UTF8");

      return barr_Description;
    }
    catch (UnsupportedEncodingException e) {
      throw new InternalPersistanceException(FUNCTION_PREFIX + "| Can't support encoding " + "UTF8");
    }
  }

  /**
   * Returns an array of three parallel lists, ordered by group name: group ids as strings, decoded
   * names, and Boolean system flags. For example, index 0 of each list describes the
   * alphabetically first group. An empty groups table gives three empty lists.
   */
  public List[] getAllTemplateGroupsIdAndNames()
    throws InternalPersistanceException
  {
    String FUNCTION_PREFIX = "get  Id and Name of the all temaplate's group";

    ArrayList arl_Id = new ArrayList();
    ArrayList arl_Name = new ArrayList();
    ArrayList arl_SystemFlag = new ArrayList();
    List[] returnList = { arl_Id, arl_Name, arl_SystemFlag };

    Connection conn = null;
    Statement stmt = null;
    ResultSet rset = null;
    try
    {
      conn = getDBConnection();
      stmt = conn.createStatement();

      rset = stmt.executeQuery("select " + this.groupColumnId + "," + this.groupColumnName + "," + this.groupColumnSystemFlag + " from " + this.groupTableName + " order by " + this.groupColumnName);
      while (rset.next())
      {
        arl_Id.add(rset.getString(1));

        byte[] barr_GroupName = rset.getBytes(2);
        String str_GroupName = null;
        try {
          str_GroupName = new String(barr_GroupName, "UTF8");
        } catch (UnsupportedEncodingException e) {
          throw new InternalPersistanceException(FUNCTION_PREFIX + "| Can't support encoding " + "UTF8");
        }

        arl_Name.add(str_GroupName);

        arl_SystemFlag.add(new Boolean(rset.getString(3).equals("on")));
      }

      // The return is inside the try, and the finally block still runs before the array reaches
      // the caller.
      return returnList;
    }
    catch (SQLException ex)
    {
      throw new InternalPersistanceException(FUNCTION_PREFIX + " | SQLException was caught while get all ID and Name of the template's groips from " + this.groupTableName + ":" + ex.getMessage(), ex);
    }
    finally
    {
      InternalUtils.doFinalizeDb(conn, stmt, rset, jdbcStorageManagerClass.getName() + "|" + FUNCTION_PREFIX);
    }
  }

  /**
   * Parses the XML twice. The first pass, with a Xerces SAX reader and no content handler, only
   * checks that the text parses. The second pass builds a JDOM document. External general and
   * parameter entities are switched off on both parsers, so entity references to outside resources
   * are not loaded. Each pass wraps any failure in InternalPersistanceException with its own
   * message.
   */
  private Element __buildElement(String _xml)
    throws InternalPersistanceException
  {
    String FUNCTION_PREFIX = "build element from xml";

    SAXBuilder saxb = new SAXBuilder();

    Document doc_tmp = null;
    try
    {
      // The parser is named by class, so org.apache.xerces.parsers.SAXParser must be on the
      // classpath. If it is not, createXMLReader throws SAXException, which is caught as
      // Exception.
      XMLReader reader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");

      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

      reader.parse(new InputSource(new StringReader(_xml)));
    } catch (Exception ex) {
      throw new InternalPersistanceException(FUNCTION_PREFIX + ":can't parse  XML (possible invalid XML?):" + ex.getMessage(), ex);
    }

    try
    {
      saxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
      saxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

      doc_tmp = saxb.build(new StringReader(_xml));
    } catch (Exception ex) {
      throw new InternalPersistanceException(FUNCTION_PREFIX + ":can't build document from   XML format:" + ex.getMessage(), ex);
    }

    // Detaching removes the root from its throwaway Document. JDOM only allows an element to be
    // added to a new parent when it has no parent, so callers can attach the returned element to
    // their own trees.
    Element el_Return = (Element)doc_tmp.getRootElement().detach();

    return el_Return;
  }

  /**
   * Creates a group whose id is the highest existing id plus one, and returns that id as a string.
   * The group starts with the system flag "off" and an empty template list in the caller's map.
   * With ids 1, 2 and 7 the new id is 8; with no groups it is 0.
   */
  public String addTemplateGroup(String _groupName, Hashtable _hshGroup_NestedTemplates)
    throws InternalPersistanceException
  {
    String FUNCTION_PREFIX = "add new template group";

    Connection conn = null;
    Statement stmt = null;
    ResultSet rset = null;
    PreparedStatement pstmt = null;

    int I_NewGroupId = -1;
    try
    {
      conn = getDBConnection();
      stmt = conn.createStatement();

      // Rows are sorted by id descending and only the first is read, so this gives the maximum.
      // getInt requires the id column to hold integers.
      rset = stmt.executeQuery("select " + this.groupColumnId + " from " + this.groupTableName + " order by " + this.groupColumnId + " desc");

      if (rset.next())
        I_NewGroupId = rset.getInt(1);
    }
    catch (SQLException ex)
    {
      throw new InternalPersistanceException(FUNCTION_PREFIX + " | SQLException was caught while get MAX(Group Id) from " + this.groupTableName + ":" + ex.getMessage(), ex);
    }
    finally
    {
      InternalUtils.doFinalizeDb(conn, stmt, rset, jdbcStorageManagerClass.getName() + "|" + FUNCTION_PREFIX);
    }

    I_NewGroupId++;
    try
    {
      conn = getDBConnection();
      // The new id is written into the SQL as a number, and the name is bound as UTF-8 bytes to
      // match how the group readers decode it.
      pstmt = conn.prepareStatement("insert into " + this.groupTableName + " (" + this.groupColumnId + "," + this.groupColumnName + "," + this.groupColumnSystemFlag + ")" + " values (" + I_NewGroupId + ", " + "?," + "'" + "off" + "'" + ")");

      byte[] barr_GroupName = null;
      try {
        barr_GroupName = _groupName.getBytes("UTF8");
      }
      catch (UnsupportedEncodingException e) {
        throw new InternalPersistanceException(FUNCTION_PREFIX + "| can't support encoding " + "UTF8");
      }

      pstmt.setBytes(1, barr_GroupName);

      pstmt.executeUpdate();
    }
    catch (SQLException ex)
    {
      throw new InternalPersistanceException(FUNCTION_PREFIX + " | SQLException was caught while insert new record into  " + this.groupTableName + ":" + ex.getMessage(), ex);
    }
    finally
    {
      InternalUtils.doFinalizeDb(conn, pstmt, rset, jdbcStorageManagerClass.getName() + "|" + FUNCTION_PREFIX);
    }

    // The map is updated only after the insert succeeds, under the same string form of the id that
    // is returned.
    _hshGroup_NestedTemplates.put(String.valueOf(I_NewGroupId), new ArrayList());

    return String.valueOf(I_NewGroupId);
  }

  /**
   * Deletes a group only when no template row of any version, NEW or OLD, still names it. If any
   * does, it returns false and changes nothing. Otherwise it deletes the group row, removes its
   * key from the caller's map and returns true. An unknown group id also returns true, since the
   * delete simply matches no row.
   */
  public Boolean deleteEmptyTemplateGroup(String _groupId, Hashtable _groupsAndItsTemplates)
    throws InternalPersistanceException
  {
    String FUNCTION_PREFIX = "add new template group";

    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rset = null;
    boolean is_SomeTemplatesInThisGroups = false;
    try
    {
      conn = getDBConnection();
      stmt = conn.prepareStatement("select " + this.idColumn + " from " + this.templateTableName + " where " + this.groupIdColumn + "=?");
      stmt.setString(1, _groupId);
      rset = stmt.executeQuery();

      // One row is enough; the query is not limited, but only the first row is checked.
      if (rset.next()) {
        is_SomeTemplatesInThisGroups = true;
      }

    }
    catch (SQLException ex)
    {
      throw new InternalPersistanceException(FUNCTION_PREFIX + " | SQLException was caught while determine: is some template in the deleted group " + ", table |" + this.templateTableName + ":" + ex.getMessage(), ex);
    }
    finally
    {
      InternalUtils.doFinalizeDb(conn, stmt, rset, jdbcStorageManagerClass.getName() + "|" + FUNCTION_PREFIX);
    }

    if (is_SomeTemplatesInThisGroups) {
      return new Boolean(false);
    }
    try
    {
      conn = getDBConnection();
      stmt = conn.prepareStatement("delete from " + this.groupTableName + " where " + this.groupColumnId + "=?");
      stmt.setString(1, _groupId);
      stmt.executeUpdate();
    }
    catch (SQLException ex)
    {
      throw new InternalPersistanceException(FUNCTION_PREFIX + " | SQLException was caught while delete record from " + this.groupTableName + ":" + ex.getMessage(), ex);
    }
    finally
    {
      InternalUtils.doFinalizeDb(conn, stmt, rset, jdbcStorageManagerClass.getName() + "|" + FUNCTION_PREFIX);
    }
    _groupsAndItsTemplates.remove(_groupId);

    return new Boolean(true);
  }

  /**
   * Moves one template row to another group, then moves its id between the two lists in the
   * caller's map. Both the old and new group ids must be keys of the map. A missing template or
   * group leaves the database updated and then throws NullPointerException when the map or the
   * list is used.
   */
  public void setTemplateGroupId(String _groupId, String _templateId, Map _hshGroupsAndTemplates)
    throws InternalPersistanceException
  {
    String FUNCTION_PREFIX = "set template" + "|" + _templateId + " group id" + "|" + _groupId;

    // The old group has to be read before the UPDATE, because once the update has run the same
    // query would return the new group.
    String str_OldTemplateGroup = getInfoAboutTemplateGroupId(_templateId);

    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rset = null;
    try
    {
      conn = getDBConnection();
      stmt = conn.prepareStatement("update " + this.templateTableName + " set " + this.groupIdColumn + "=?" + " where " + this.idColumn + "=?");
      stmt.setString(1, _groupId);
      stmt.setString(2, _templateId);
      stmt.executeUpdate();
    }
    catch (SQLException ex)
    {
      throw new InternalPersistanceException(FUNCTION_PREFIX + " | SQLException was caught while update template's group id in " + " table |" + this.templateTableName + ":" + ex.getMessage(), ex);
    }
    finally
    {
      InternalUtils.doFinalizeDb(conn, stmt, rset, jdbcStorageManagerClass.getName() + "|" + FUNCTION_PREFIX);
    }

    // Removal uses List.remove on the id string, so the id must appear in the same string form in
    // which it was added.
    List list_OldTemplateList = (List)_hshGroupsAndTemplates.get(str_OldTemplateGroup);
    list_OldTemplateList.remove(_templateId);

    List list_newTemplateList = (List)_hshGroupsAndTemplates.get(_groupId);
    list_newTemplateList.add(_templateId);
  }

  /**
   * SQL failures and the UTF-8 encoding error are thrown as InternalPersistanceException.
   */
  public void setTempateGroup(String _groupId, boolean _isSystem, String _groupName)
    throws InternalPersistanceException
  {
    String FUNCTION_PREFIX = "edit template group parameters" + " group's id |" + _groupId;

    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rset = null;
    try
    {
      conn = getDBConnection();
      // The system flag is written as a literal chosen from the boolean: true gives 'on' and false
      // gives 'off'. The name and group id are bound as parameters, the name as UTF-8 bytes.
      pstmt = conn.prepareStatement("update " + this.groupTableName + " set " + this.groupColumnName + "=?," + this.groupColumnSystemFlag + "=" + "'" + (_isSystem ? "on" : "off") + "'" + " where " + this.groupColumnId + "=?");

      byte[] barr_GroupName = null;
      try
      {
        barr_GroupName = _groupName.getBytes("UTF8");
      } catch (UnsupportedEncodingException e) {
        throw new InternalPersistanceException(FUNCTION_PREFIX + "| Can't support encoding " + "UTF8");
      }

      pstmt.setBytes(1, barr_GroupName);
      pstmt.setString(2, _groupId);

      pstmt.executeUpdate();
    }
    catch (SQLException ex)
    {
      throw new InternalPersistanceException(FUNCTION_PREFIX + " | SQLException was caught while update record in table |" + this.groupTableName + "|" + ex.getMessage(), ex);
    }
    finally
    {
      InternalUtils.doFinalizeDb(conn, pstmt, rset, jdbcStorageManagerClass.getName() + "|" + FUNCTION_PREFIX);
    }
  }

  /**
   * Deletes a template together with the rows that name it as parent, but only if the map lists it
   * and no given process uses any of those ids. On success it returns the deleted ids as strings;
   * otherwise it returns null and the database is untouched. For template 42 with children 10 and
   * 15, it returns "42", "10" and "15", deletes those rows and their pictures, and removes the ids
   * from every group list.
   */
  public Collection removeUnusedTemplateAndItsChildren(WorkflowTemplateEntry templateEntry, Hashtable mapGroup_NestedTemplates, List processes)
    throws InternalPersistanceException
  {
    int templateId = templateEntry.getId();
    String strTemplateId = String.valueOf(templateId);
    String FUNCTION_PREFIX = "remove unused  template . template ID|" + templateId;

    // This search only confirms that the id is listed under some group. If it is in none, the
    // method logs an error and returns null before any query runs.
    Enumeration enum_GroupsId = mapGroup_NestedTemplates.keys();

    String str_TemplateGroupId = null;
    while (enum_GroupsId.hasMoreElements()) {
      Object obj_GroupId = enum_GroupsId.nextElement();
      List list_Templates = (List)mapGroup_NestedTemplates.get(obj_GroupId);
      if (list_Templates.contains(strTemplateId))
      {
        str_TemplateGroupId = (String)obj_GroupId;
        break;
      }

    }

    if (str_TemplateGroupId == null)
    {
      this.logger.error(FUNCTION_PREFIX + " -  Can't find group's ID for this template. ");

      return null;
    }

    Collection templateIdsToDelete = new ArrayList();
    templateIdsToDelete.add(strTemplateId);

    // Only direct children are collected. Because setTemplate points each older version at the
    // newest id, this covers the older versions of a newest template.
    Collection childrenIds = retrieveTemplateChildrenIdsAsStrings(templateId);

    templateIdsToDelete.addAll(childrenIds);

    // The check compares each process's template id against these strings with equals, so the ids
    // must share the plain decimal form used here.
    boolean isTemplatesAreUsedInProcesses = isTemplatesAreUsedInProcesses(templateIdsToDelete, processes);

    if (isTemplatesAreUsedInProcesses)
    {
      this.logger.warn(FUNCTION_PREFIX + "| There are some processes generated from this template or from its old versions.");

      return null;
    }

    // Rows are deleted before pictures. If a picture deletion then fails, the rows are already
    // gone, the exception is thrown and the caller's map keeps the ids.
    deleteTemplatesFromTemplatesTable(templateIdsToDelete);

    deleteTemplatesPictures(templateIdsToDelete);

    // Every group's list is cleaned, not just the one found above, so stale ids listed under any
    // group are dropped too.
    Enumeration groupIds = mapGroup_NestedTemplates.keys();
    while (groupIds.hasMoreElements()) {
      Object groupId = groupIds.nextElement();

      Collection groupTemplates = (Collection)mapGroup_NestedTemplates.get(groupId);

      groupTemplates.removeAll(templateIdsToDelete);
    }

    return templateIdsToDelete;
  }

  /**
   * Deletes pictures one id at a time and stops at the first id for which deletePictures returns
   * false. Ids handled before that point have already lost their pictures.
   */
  private void deleteTemplatesPictures(Collection templateIdsToDelete)
    throws InternalPersistanceException
  {
    String FUNCTION_PREFIX = "deleteTemplatesPictures";
    for (Iterator iterator = templateIdsToDelete.iterator(); iterator.hasNext(); )
    {
      String templateIdToDelete = (String)iterator.next();

      boolean is_Ok = SaveTemplateScreenshotInDBService.deletePictures(templateIdToDelete);

      if (is_Ok) {
        continue;
      }
      throw new InternalPersistanceException(FUNCTION_PREFIX + "| Can't remove information about template's screenschots. template templateIdToDelete|" + templateIdToDelete);
    }
  }

  /**
   * Joins the ids with bare commas and no quotes or spaces, for use inside an SQL IN list. "42",
   * "10" becomes "42,10"; an empty collection gives "". Every element must be a String, or the
   * cast throws.
   */
  private static String createStringSequenceForDB(Collection stringCollection)
  {
    StringBuffer sequence = new StringBuffer("");

    boolean isFirstEntry = true;

    for (Iterator iterator = stringCollection.iterator(); iterator.hasNext(); ) {
      String id = (String)iterator.next();

      if (isFirstEntry) {
        isFirstEntry = false;
      } else {
        sequence.append(",");
      }
      sequence.append(id);
    }

    return sequence.toString();
  }

  /**
   * Returns true as soon as one process's template id is in templateIds, and false for an empty
   * process list. Each element must be an IExtendedWorkflowEntry, or the cast throws
   * ClassCastException.
   */
  private boolean isTemplatesAreUsedInProcesses(Collection templateIds, Collection processes)
  {
    for (Iterator iterator = processes.iterator(); iterator.hasNext(); ) {
      IExtendedWorkflowEntry entry = (IExtendedWorkflowEntry)iterator.next();
      String processTemplateId = entry.getTemplateId();

      if (templateIds.contains(processTemplateId)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Issues one DELETE with the ids written unquoted into an IN list, so they must be numeric text.
   * The only caller always puts the template's own id in the collection, so the list is never
   * empty.
   */
  private void deleteTemplatesFromTemplatesTable(Collection templateIdsAsString)
    throws InternalPersistanceException
  {
    String FUNCTION_PREFIX = "deleteTemplatesFromTemplatesTable";

    Connection connection = null;
    Statement statement = null;
    ResultSet resultSet = null;
    try
    {
      connection = getDBConnection();
      statement = connection.createStatement();

      StringBuffer deleteTemplatesSQLStringBuffer = new StringBuffer();

      deleteTemplatesSQLStringBuffer.append("DELETE FROM ");
      deleteTemplatesSQLStringBuffer.append(this.templateTableName);
      deleteTemplatesSQLStringBuffer.append(" WHERE ");
      deleteTemplatesSQLStringBuffer.append(this.idColumn);
      deleteTemplatesSQLStringBuffer.append(" IN (");

      String idSequence = createStringSequenceForDB(templateIdsAsString);

      deleteTemplatesSQLStringBuffer.append(idSequence);
      deleteTemplatesSQLStringBuffer.append(");");

      String sql = deleteTemplatesSQLStringBuffer.toString();

      this.logger.trace(sql);

      statement.executeUpdate(sql);
    } catch (SQLException ex) {
      throw new InternalPersistanceException(FUNCTION_PREFIX + " | SQLException was caught while deleting template and its old versions |" + this.templateTableName + "|" + ex.getMessage(), ex);
    }
    finally
    {
      InternalUtils.doFinalizeDb(connection, statement, resultSet, getClass().getName() + "|" + FUNCTION_PREFIX);
    }
  }

  /**
   * Returns, as strings, the ids of rows whose parent column equals templateId; only one level is
   * searched. With no matching rows it returns an empty collection.
   */
  private Collection retrieveTemplateChildrenIdsAsStrings(long templateId)
    throws InternalPersistanceException
  {
    String FUNCTION_PREFIX = "retrieveTemplateChildrenIdsAsStrings";

    Connection connection = null;
    Statement statement = null;
    ResultSet resultSet = null;

    Collection childrenIds = new ArrayList();
    try
    {
      connection = getDBConnection();
      statement = connection.createStatement();

      StringBuffer selectChildrenSQLStringBuffer = new StringBuffer();

      selectChildrenSQLStringBuffer.append("SELECT ");
      selectChildrenSQLStringBuffer.append(this.idColumn);
      selectChildrenSQLStringBuffer.append(" FROM ");
      selectChildrenSQLStringBuffer.append(this.templateTableName);
      selectChildrenSQLStringBuffer.append(" WHERE ");
      selectChildrenSQLStringBuffer.append(this.parentIdColumn);
      selectChildrenSQLStringBuffer.append("=");
      selectChildrenSQLStringBuffer.append(templateId);
      selectChildrenSQLStringBuffer.append(";");

      resultSet = statement.executeQuery(selectChildrenSQLStringBuffer.toString());

      while (resultSet.next()) {
        childrenIds.add(resultSet.getString(1));
      }

      return childrenIds;
    }
    catch (SQLException ex)
    {
      throw new InternalPersistanceException(FUNCTION_PREFIX + " | SQLException has occured retrieving all children template ids   |" + this.templateTableName + "|" + ex.getMessage(), ex);
    }
    finally
    {
      InternalUtils.doFinalizeDb(connection, statement, resultSet, getClass().getName() + "|" + FUNCTION_PREFIX);
    }
  }

  /**
   * Removes every row with the same name bytes inside the template's group, provided none of them
   * is used by a process. Unlike removeUnusedTemplateAndItsChildren, it finds versions by name
   * rather than by parent id and checks processes by workflow name. It returns false when the
   * title is null, the group is not found in the map, or a process matches; otherwise it returns
   * true after deleting rows, pictures and map entries.
   */
  public Boolean removeUnusedTempateDEPRECATED(WorkflowTemplateEntry _template, Hashtable _hshGroup_NestedTemplates, List _proceses)
    throws InternalPersistanceException
  {
    String FUNCTION_PREFIX = "remove unused  template . template ID|" + _template.getId();

    String str_TemplateName = _template.getTitle();

    if (str_TemplateName == null)
    {
      this.logger.warn(FUNCTION_PREFIX + "| Can't find name of this template");

      return new Boolean(false);
    }

    byte[] barr_TemplateName = null;
    try
    {
      barr_TemplateName = str_TemplateName.getBytes("UTF8");
    } catch (UnsupportedEncodingException e) {
      throw new InternalPersistanceException(FUNCTION_PREFIX + " - UnsupportedEncodingException was caught while parse template name - " + e.getMessage());
    }

    Enumeration enum_GroupsId = _hshGroup_NestedTemplates.keys();

    String str_TemplateGroupId = null;
    // The loop stops at the first group whose list holds the id, so if the id were listed twice,
    // only the first group enumerated would be used.
    while ((enum_GroupsId.hasMoreElements()) && (str_TemplateGroupId == null)) {
      Object obj_GroupId = enum_GroupsId.nextElement();
      List list_Templates = (List)_hshGroup_NestedTemplates.get(obj_GroupId);
      if (list_Templates.contains(String.valueOf(_template.getId()))) {
        str_TemplateGroupId = (String)obj_GroupId;
      }

    }

    if (str_TemplateGroupId == null)
    {
      this.logger.error(FUNCTION_PREFIX + " -  Can't find group's ID for this template. ");

      return new Boolean(false);
    }

    List list_AllVersionId = new ArrayList();

    // This builds a parenthesised id list such as "(10,15,42)". A comma goes before every id
    // except the first.
    String str_AllVersionsSeq = "(";

    Hashtable hsh_GroupsAndTemplates = new Hashtable();

    Connection conn = null;
    PreparedStatement pstmt = null;
    Statement stmt = null;
    ResultSet rset = null;
    try
    {
      conn = getDBConnection();
      pstmt = conn.prepareStatement(new StringBuffer().append("select ").append(this.idColumn).append(",").append(this.groupIdColumn).append(" from ").append(this.templateTableName).append(" where ").append(this.nameColumn).append(" =? and ").append(this.groupIdColumn).append("=").append(str_TemplateGroupId).toString());

      pstmt.setBytes(1, barr_TemplateName);

      rset = pstmt.executeQuery();
      boolean first_Occurance = true;
      while (rset.next()) {
        String str_Id = rset.getString(1);
        String str_GroupId = rset.getString(2);
        list_AllVersionId.add(str_Id);
        if (!first_Occurance) {
          str_AllVersionsSeq = new StringBuffer().append(str_AllVersionsSeq).append(",").toString();
        }

        str_AllVersionsSeq = new StringBuffer().append(str_AllVersionsSeq).append(str_Id).toString();
        // Each version id is mapped to its group id so the map cleanup below can find the right
        // list without searching every group.
        hsh_GroupsAndTemplates.put(str_Id, str_GroupId);
        first_Occurance = false;
      }
    }
    catch (SQLException ex)
    {
      throw new InternalPersistanceException(FUNCTION_PREFIX + " | SQLException was caught select sequence of ild version template's id from |" + this.templateTableName + "|" + ex.getMessage(), ex);
    }
    finally
    {
      InternalUtils.doFinalizeDb(conn, pstmt, rset, jdbcStorageManagerClass.getName() + "|" + FUNCTION_PREFIX);
    }

    str_AllVersionsSeq = new StringBuffer().append(str_AllVersionsSeq).append(")").toString();
    for (int i = 0; i < _proceses.size(); i++) {
      IExtendedWorkflowEntry entry = (IExtendedWorkflowEntry)_proceses.get(i);
      // Processes are matched here by getWorkflowName, not by getTemplateId, so the workflow name
      // must be the template id string.
      if (list_AllVersionId.contains(entry.getWorkflowName()))
      {
        this.logger.warn(FUNCTION_PREFIX + "| There are some live proceses which generated from this template or from its old versions.");

        return new Boolean(false);
      }

    }

    try
    {
      conn = getDBConnection();
      stmt = conn.createStatement();

      String str_Sql = new StringBuffer().append("delete  from ").append(this.templateTableName).append(" where ").append(this.idColumn).append(" in ").append(str_AllVersionsSeq).toString();

      this.logger.trace(str_Sql);

      stmt.executeUpdate(str_Sql);
    }
    catch (SQLException ex)
    {
      throw new InternalPersistanceException(FUNCTION_PREFIX + " | SQLException was caught while deleting template and its old versions |" + this.templateTableName + "|" + ex.getMessage(), ex);
    }
    finally
    {
      InternalUtils.doFinalizeDb(conn, stmt, rset, jdbcStorageManagerClass.getName() + "|" + FUNCTION_PREFIX);
    }

    // For each id the pictures are deleted first and then the id is removed from its group list. A
    // failure part-way through throws, leaving earlier ids cleaned and later ones still listed.
    for (int i = 0; i < list_AllVersionId.size(); i++)
    {
      String str_Id = (String)list_AllVersionId.get(i);

      boolean is_Ok = SaveTemplateScreenshotInDBService.deletePictures(str_Id);

      if (!is_Ok) {
        throw new InternalPersistanceException(FUNCTION_PREFIX + "| Can't remove information about template's screenschots. template id|" + str_Id);
      }
      List list_Templates = (List)_hshGroup_NestedTemplates.get(hsh_GroupsAndTemplates.get(str_Id));

      list_Templates.remove(str_Id);
    }

    return new Boolean(true);
  }

  /**
   * Builds a single GROUP element with ID, NAME and, for flag "on", SYSTEM="on", matching the
   * GROUP elements of getAllGroupsAndItsTemplates but without templates. An unknown group id
   * throws InternalPersistanceException.
   */
  public Element getInfoAboutTemplateGroup(String _groupId)
    throws InternalPersistanceException
  {
    String FUNCTION_PREFIX = "get information about group Group ID|" + _groupId;

    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rset = null;

    String str_GroupName = null;
    boolean is_GroupAsSystem = false;
    try
    {
      conn = getDBConnection();
      stmt = conn.prepareStatement(new StringBuffer().append("select ").append(this.groupColumnName).append(",").append(this.groupColumnSystemFlag).append(" from ").append(this.groupTableName).append(" where ").append(this.groupColumnId).append("=?").toString());
      stmt.setString(1, _groupId);

      rset = stmt.executeQuery();

      if (!rset.next()) {
        throw new InternalPersistanceException(FUNCTION_PREFIX + "| Can't find record ");
      }
      byte[] barr_GroupName = rset.getBytes(1);
      str_GroupName = null;
      try
      {
        str_GroupName = new String(barr_GroupName, "UTF8");
      } catch (UnsupportedEncodingException e) {
        throw new InternalPersistanceException(FUNCTION_PREFIX + "|Can't support encoding " + "UTF8");
      }

      is_GroupAsSystem = rset.getString(2).equals("on");
    }
    catch (SQLException ex)
    {
      throw new InternalPersistanceException(FUNCTION_PREFIX + " | SQLException was caught while get all ID and Name of the template's groips from " + this.groupTableName + ":" + ex.getMessage(), ex);
    }
    finally
    {
      InternalUtils.doFinalizeDb(conn, stmt, rset, jdbcStorageManagerClass.getName() + "|" + FUNCTION_PREFIX);
    }

    Element el_Group = new Element("GROUP");
    el_Group.setAttribute("ID", _groupId);
    el_Group.setAttribute("NAME", str_GroupName);
    if (is_GroupAsSystem)
    {
      el_Group.setAttribute("SYSTEM", "on");
    }

    return el_Group;
  }

  /**
   * Returns a template's group id as a string. When no row matches, it logs an error and returns
   * null instead of throwing, which setTemplateGroupId then passes to the map.
   */
  public String getInfoAboutTemplateGroupId(String _templateId)
    throws InternalPersistanceException
  {
    String FUNCTION_PREFIX = "get information about template id |" + _templateId;

    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rset = null;
    String str_GroupId = null;
    try
    {
      conn = getDBConnection();
      stmt = conn.prepareStatement("select " + this.groupIdColumn + " from  " + this.templateTableName + " where " + this.idColumn + "=?");
      stmt.setString(1, _templateId);
      rset = stmt.executeQuery();

      if (!rset.next())
      {
        this.logger.error(FUNCTION_PREFIX + "| Can't find record.");
      }
      else
      {
        str_GroupId = rset.getString(1);
      }
    }
    catch (SQLException ex) {
      throw new InternalPersistanceException(FUNCTION_PREFIX + " | SQLException was caught while select from table |" + this.templateTableName + "|" + ex.getMessage(), ex);
    }
    finally
    {
      InternalUtils.doFinalizeDb(conn, stmt, rset, jdbcStorageManagerClass.getName() + "|" + FUNCTION_PREFIX);
    }

    return str_GroupId;
  }

  /**
   * Loads one template row and turns its columns into a WorkflowTemplateEntry. It decodes the
   * UTF-8 text columns, parses the variable, global condition and dynamic condition XML into
   * elements, initialises the inputs and dynamic condition descriptors, and loads the
   * WorkflowDescriptor by id through ConfigLoader. The group name is fetched afterwards with two
   * further queries. Any read, decode, parse or descriptor failure is thrown as
   * InternalPersistanceException.
   */
  public WorkflowTemplateEntry createWorkflowTemplateEntry(String _templateId)
    throws InternalPersistanceException
  {
    String FUNCTION_PREFIX = "create Template's Entry. Template's id - " + _templateId;

    int processTypeId = 0;

    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rset = null;

    InputsDescriptor inputs = new InputsDescriptor();

    DynamicConditionsDescriptor dc = new DynamicConditionsDescriptor();

    int I_GroupId = -1;
    int I_Id = 0;
    String str_Title = null;
    WorkflowDescriptor wd = null;
    Element el_Variables = null;
    String str_Description = null;
    Element el_GlobalCondition = null;
    Element el_DynamicConditions = null;
    boolean is_NewVersion = false;
    int parentTemplateId = 0;
    try
    {
      conn = getDBConnection();
      // The getX indexes below follow this select list: 1 id, 2 name, 3 group, 4 variables, 5
      // description, 6 global conditions, 7 dynamic conditions, 8 us config, 9 notify config, 10
      // version, 11 process type id and 12 parent. Changing the list order requires changing the
      // indexes.
      stmt = conn.prepareStatement("select " + this.idColumn + "," + this.nameColumn + "," + this.groupIdColumn + "," + this.variablesColumn + "," + this.descriptionColumn + "," + this.globalConditionsColumn + "," + this.dynamicConditionsColumn + "," + this.usConfigColumn + "," + this.notificationConfigColumn + "," + this.versionColumn + "," + this.dbconfig.getColumnProcessTypeId() + "," + this.parentIdColumn + " from " + this.templateTableName + " where " + this.idColumn + "=?");
      stmt.setString(1, _templateId);
      rset = stmt.executeQuery();

      if (!rset.next()) {
        throw new InternalPersistanceException(FUNCTION_PREFIX + " - Can't find row in DB.");
      }

      I_Id = rset.getInt(1);

      byte[] barr_TemplateName = rset.getBytes(2);
      try
      {
        str_Title = new String(barr_TemplateName, "UTF8");
      }
      catch (UnsupportedEncodingException e)
      {
        throw new InternalPersistanceException(FUNCTION_PREFIX + " -  Can't get Template's Name.Can't support encoding " + "UTF8");
      }

      try
      {
        // The workflow descriptor is loaded by the template id string while the result set is
        // still open. Any Throwable from the loader, including errors, is wrapped so callers see
        // one exception type.
        wd = ConfigLoader.getWorkflow(_templateId);
      } catch (Throwable t) {
        throw new InternalPersistanceException(FUNCTION_PREFIX + " - Can't create workflow description - " + t.getMessage(), t);
      }

      I_GroupId = rset.getInt(3);

      byte[] barr_InputConfig = rset.getBytes(4);
      String str_VariablesXML = null;
      try
      {
        str_VariablesXML = new String(barr_InputConfig, "UTF8");
      }
      catch (UnsupportedEncodingException e)
      {
        throw new InternalPersistanceException(FUNCTION_PREFIX + "- Can't create inputs XML. Can't support encoding " + "UTF8");
      }

      el_Variables = __buildElement(str_VariablesXML);

      byte[] barr_Description = rset.getBytes(5);
      try
      {
        str_Description = new String(barr_Description, "UTF8");
      }
      catch (UnsupportedEncodingException e)
      {
        throw new InternalPersistanceException(FUNCTION_PREFIX + "- Can't get Template's Description. Can't support encoding " + "UTF8");
      }

      // Global conditions are read with getString because insertNewTemplate binds them with
      // setString. The other XML columns are stored as bytes and decoded.
      String str_GlobalConiditionXML = rset.getString(6);
      el_GlobalCondition = __buildElement(str_GlobalConiditionXML);

      String str_DynamicConditionXML = getUnicodeValue(rset.getBytes(7), FUNCTION_PREFIX);

      el_DynamicConditions = __buildElement(str_DynamicConditionXML);

      byte[] barr_NotifyConfig = rset.getBytes(9);
      String notifyConfig = null;

      try
      {
        notifyConfig = new String(barr_NotifyConfig, "UTF8");
      }
      catch (UnsupportedEncodingException e)
      {
        throw new InternalPersistanceException(FUNCTION_PREFIX + "- Can't get Notification Config. Can't support encoding " + "UTF8");
      }

      try
      {
        // The same variables text parsed into el_Variables above is passed again, together with
        // the notify config, to the inputs descriptor.
        inputs.init(str_VariablesXML, notifyConfig);
      } catch (TemplateConfigException e) {
        throw new InternalPersistanceException(FUNCTION_PREFIX + " - Can't initialize inputs descriptor.", e);
      }

      try
      {
        dc.init(str_DynamicConditionXML);
      } catch (TemplateConfigException e) {
        throw new InternalPersistanceException(FUNCTION_PREFIX + " - Can't initialize dynamic conditions descriptor", e);
      }

      // Only the exact value "NEW" marks the current version; "OLD" and null both give false.
      is_NewVersion = "NEW".equals(rset.getString(10));

      // getInt returns 0 for a SQL NULL, so a template without a process type or a parent gets 0
      // for that value.
      processTypeId = rset.getInt(11);

      parentTemplateId = rset.getInt(12);
    }
    catch (SQLException e)
    {
      throw new InternalPersistanceException(FUNCTION_PREFIX + " - Can't  get data from " + this.templateTableName + " . SQL Error - " + e.getMessage(), e);
    }
    finally {
      InternalUtils.doFinalizeDb(conn, stmt, rset, jdbcStorageManagerClass.getName() + "|" + FUNCTION_PREFIX);
    }

    // The group name is looked up only after the first connection has been finalised, using two
    // more connections inside __getTemplateGroupName.
    String str_GroupName = __getTemplateGroupName(_templateId);

    if (str_GroupName == null) {
      throw new InternalPersistanceException("Can't get Name of the template's group.");
    }

    WorkflowTemplateEntry wt_Entry = new WorkflowTemplateEntry(I_Id, I_GroupId, str_GroupName, str_Description, str_Title, wd, el_DynamicConditions, el_GlobalCondition, el_Variables, is_NewVersion, processTypeId, inputs, dc, parentTemplateId);

    return wt_Entry;
  }

  /**
   * Wraps Class.forName so it can be called from a field initialiser without a checked exception.
   * A missing class becomes NoClassDefFoundError carrying the original message.
   */
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Holds the process type id column name read in initDone.
   */
  class DBConfig
  {
    String columnProcessTypeId;

    DBConfig()
    {
    }

    public String getColumnProcessTypeId()
    {
      return this.columnProcessTypeId;
    }

    public void setColumnProcessTypeId(String columnProcessTypeId)
    {
      this.columnProcessTypeId = columnProcessTypeId;
    }
  }
}
