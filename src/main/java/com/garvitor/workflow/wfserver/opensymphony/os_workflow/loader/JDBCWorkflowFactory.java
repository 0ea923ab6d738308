/*
 * Loads OSWorkflow workflow descriptors from a database table. initDone reads the connection
 * settings and the table and column names from the factory properties. getWorkflow then uses them
 * to select one template row by id and parse it. initDone must run before getWorkflow, because
 * until then every setting is null. Each lookup opens its own connection through DriverManager and
 * releases it in a finally block, so nothing is kept between calls.
 */
package com.garvitor.workflow.wfserver.opensymphony.os_workflow.loader;

import com.garvitor.workflow.wfserver.persistance.InternalPersistanceException;
import com.garvitor.workflow.wfserver.persistance.InternalUtils;
import com.garvitor.workflow.wfserver.persistance.RuntimePersistanceException;
import com.opensymphony.workflow.loader.AbstractWorkflowFactory;
import com.opensymphony.workflow.loader.WorkflowDescriptor;
import com.opensymphony.workflow.loader.WorkflowLoader;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.xml.sax.SAXException;

public class JDBCWorkflowFactory extends AbstractWorkflowFactory
{
  /**
   * Credentials for DriverManager, set once by initDone and reused on every lookup.
   */
  private String dbUrl                        = null;
  private String dbUserName                   = null;
  private String dbUserPass                   = null;
  /**
   * These names are spliced directly into the SELECT text, not bound as parameters, so they must
   * be valid SQL identifiers for the target database.
   */
  private String workflowTemplateTableName    = null;
  private String workflowNameColumnName       = null;
  private String workflowTemplateColumnName   = null;
  private String workflowIdColumnName         = null;

  /**
   * Checks each required property in turn and stops at the first one that is absent or empty by
   * throwing InternalPersistanceException. A non-String value fails the cast with
   * ClassCastException instead. For example, a blank "database.userpass" fails here even if the
   * database accepts an empty password.
   */
  @Override
  public void initDone() throws Exception
  {
    dbUrl = (String)properties.get("database.url");
    if(      (dbUrl == null)
        ||   (dbUrl.length() == 0)) {
      throw new InternalPersistanceException(
                          " Can't find database url in config properties");
    }/*endif*/

    dbUserName = (String)properties.get("database.username");
    if(      (dbUserName == null)
        ||   (dbUserName.length() == 0)) {
      throw new InternalPersistanceException(
                          " Can't find database login in config properties");
    }/*endif*/

    dbUserPass = (String)properties.get("database.userpass");
    if(      (dbUserPass == null)
        ||   (dbUserPass.length() == 0)) {
      throw new InternalPersistanceException(
                          " Can't find database password in config properties");
    }/*endif*/

    workflowTemplateTableName = (String)properties.get("table.name");
    if(      (workflowTemplateTableName == null)
        ||   (workflowTemplateTableName.length() == 0)) {
      throw new InternalPersistanceException(
              " Can't find name for table \"templates\" in config properties");
    }/*endif*/

    workflowIdColumnName = (String)properties.get("workflow.id");
    if(       (workflowIdColumnName == null)
        ||    (workflowIdColumnName.length() == 0)) {
      throw new InternalPersistanceException(
              " Can't find name for column \"id\" of the table \"templates\" in config properties");
    }/*endif*/

    workflowNameColumnName = (String)properties.get("workflow.name");
    if(       (workflowNameColumnName == null)
        ||    (workflowNameColumnName.length() == 0)) {
      throw new InternalPersistanceException(
              " Can't find name for column \"name\" of the table \"templates\" in config properties");
    }/*endif*/

    workflowTemplateColumnName = (String)properties.get("workflow.template");
    if(       (workflowTemplateColumnName == null)
        ||    (workflowTemplateColumnName.length() == 0)) {
      throw new InternalPersistanceException(
              " Can't find name for column \"template\" of the table \"templates\" in config properties");
    }/*endif*/
  }

  /**
  Выбор  дескриптора workflow по его ID
  */
  public WorkflowDescriptor getWorkflow( String id ) throws RuntimePersistanceException
  {
    // Starts every error message and labels the cleanup call, so each failure names the template
    // id.
    final String FUNCTION_PREFIX = "get Template's  descriptor. Template Id - " + id;

    WorkflowDescriptor wf = null;
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rset = null;
    try
    {
      conn = DriverManager.getConnection( dbUrl, dbUserName, dbUserPass );

      // With the configured names this gives, for example, "select template from templates where
      // id=?"; only the id value is bound.
      stmt = conn.prepareStatement("select " + JDBCWorkflowFactory.this.workflowTemplateColumnName +
              " from " + JDBCWorkflowFactory.this.workflowTemplateTableName +
              " where " + JDBCWorkflowFactory.this.workflowIdColumnName +
              "=?");
      stmt.setString(1, id);

      rset = stmt.executeQuery();

      // An id that matches no row becomes RuntimePersistanceException; if several rows match, only
      // the first one returned is used.
      if ( !rset.next() )
        throw new RuntimePersistanceException( FUNCTION_PREFIX + " - Can't find record in table " +
                                    JDBCWorkflowFactory.this.workflowTemplateTableName );

      // The column is read as bytes and handed to WorkflowLoader, so it must hold descriptor XML;
      // parse failures arrive below as SAXException or IOException.
      wf = WorkflowLoader.load(rset.getBinaryStream(1));
    }
    catch ( SQLException e )
    {
      throw new RuntimePersistanceException( FUNCTION_PREFIX +
                                    "Can't select workflow template from " +
                                    JDBCWorkflowFactory.this.workflowTemplateTableName +
                                    ".SQL Error.", e );
    }
    catch ( SAXException e )
    {
      throw new RuntimePersistanceException( FUNCTION_PREFIX +
                                    "Can't create template's descriptor. SAX Error.", e );
    }
    catch ( IOException e )
    {
      throw new RuntimePersistanceException( FUNCTION_PREFIX +
                                    "Can't create template's Descriptor. IO Error.", e );
    }
    finally
    {
      // Runs on success and on every exception path, passing the connection, statement and result
      // set, any of which may still be null, to the shared cleanup helper.
      InternalUtils.doFinalizeDb( conn, stmt, rset, JDBCWorkflowFactory.class.getName() + ":" + FUNCTION_PREFIX );
    }

    return wf;
  }
}
