/*
 * Integration tests for documents kept in the host's objects table, run end to end through the
 * test server. start runs once before the tests: it starts the servers, makes a temporary
 * documents directory, records it in the documents_dir setting and seeds users 1 to 3. Each test
 * stores a template built from XML strings, drives processes with TestServer.php requests and
 * reads rows back through column, using its own object ids.
 */
package com.garvitor.workflow.wfserver.persistance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.garvitor.workflow.TestServer;
import com.garvitor.workflow.TestTemplates;

import host.HostWebApplication;

/** Documents of the host's objects table: check-out by processes, and the two document plug-ins as template functions. */
public class DocumentUtilTest {
  /**
   * withFunction appends the plug-in name and ".FunctionProviderImpl" to this prefix.
   */
  static final String P = "com.garvitor.workflow.plugins.functions.";
  static final String OPEN_STEP = "<steps><step id=\"1\" name=\"Done\"><actions/><external-permissions><permission><restrict-to/></permission></external-permissions></step></steps>";
  /**
   * Files in it are named by object id, as the update test's draft 831 and new version 832 show.
   */
  static Path documents;

  @BeforeClass public static void start() throws Exception {
    TestServer.start();
    HostWebApplication.start(TestServer.INI);
    documents = Files.createTempDirectory("documents");
    // INSERT IGNORE lets the seeding pass when the users already exist; the setting gets the
    // directory path with a trailing '/'.
    TestServer.sql("INSERT IGNORE INTO users (id, name) VALUES (1, 'a'), (2, 'b'), (3, 'c')",
        "UPDATE settings SET value = '" + documents + "/' WHERE name = 'documents_dir'");
  }

  /** A template whose initial action 1 runs one function and leads to step 1, with String variables of the given names. */
  static String withFunction(String plugin, String args, String... variables) throws Exception {
    // The function's class.name arg selects the plug-in, and args adds arg elements naming process
    // variables; the unconditional result then leaves the process in OPEN_STEP's step 1.
    String template = "<workflow><initial-actions><action id=\"1\" name=\"Start\"><restrict-to/><post-functions><function type=\"class\">"
        + "<arg name=\"class.name\">" + P + plugin + ".FunctionProviderImpl</arg>" + args + "</function></post-functions>"
        + "<results><unconditional-result old-status=\"Finished\" join=\"0\" step=\"1\" split=\"0\"/></results></action></initial-actions>" + OPEN_STEP + "</workflow>";
    return TestTemplates.store(null, plugin, template, variables("String", variables, ""));
  }

  /**
   * Builds the builder data: each name becomes a template variable of the given type and an
   * out="on" variable of initial action 1, and %v in stepNode is replaced by that same list. Only
   * a non-empty stepNode adds meta action 2 "Finish"; withFunction passes "".
   */
  static String variables(String type, String[] names, String stepNode) {
    String all = "", ia = "";
    for (String n : names) {
      all += "<variable ii_type=\"fields\" type=\"" + type + "\" name=\"" + n + "\" label=\"" + n + "\"/>";
      ia += "<variable name=\"" + n + "\" out=\"on\"/>";
    }
    return "<root_node><template_variables>" + all + "</template_variables><initial_actions_node><action_node><variables>" + ia
        + "</variables></action_node></initial_actions_node>" + stepNode.replace("%v", ia) + "<meta_data><meta_initial_actions>"
        + "<meta_action action_id=\"1\" action_index=\"0\" action_name=\"Start\"/></meta_initial_actions><meta_steps_acttions>"
        + (stepNode.isEmpty() ? "" : "<meta_action action_id=\"2\" action_index=\"0\" action_name=\"Finish\" step_index=\"0\"/>")
        + "</meta_steps_acttions></meta_data></root_node>";
  }

  /**
   * Starts a process with initial action 1; documents is raw XML, empty for none, and the reply
   * carries the new process id in new_id.
   */
  static String init(String templateId, String userId, String variables, String documents) throws Exception {
    return TestServer.php("<request><cmd>init_workflow</cmd><user_id>" + userId + "</user_id><template_id>" + templateId
        + "</template_id><action_id>1</action_id><variables>" + variables + "</variables><title>t</title><dc_set_at_initialization/>"
        + documents + "</request>");
  }

  static String v(String name, String value) {
    return "<variable name=\"" + name + "\">" + value + "</variable>";
  }

  /**
   * Uses a new connection per call and gives null when the query returns no rows.
   */
  static String column(String sql) throws Exception {
    try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1/wfapp", "wfapp", "DB_PASSWORD_PLACEHOLDER");
         ResultSet rs = c.createStatement().executeQuery(sql)) {
      return rs.next() ? rs.getString(1) : null;
    }
  }

  @Test public void processChecksOutItsDocumentAndFinishingChecksItIn() throws Exception {
    TestServer.sql("INSERT INTO objects (id, name, area) VALUES (810, 'doc', 1)");
    String template = "<workflow><initial-actions><action id=\"1\" name=\"Start\"><restrict-to/>"
        + "<results><unconditional-result old-status=\"Finished\" join=\"0\" step=\"1\" split=\"0\"/></results></action></initial-actions>"
        + "<steps><step id=\"1\" name=\"Review\"><actions><action id=\"2\" name=\"Finish\"><restrict-to/>"
        + "<results><unconditional-result old-status=\"Finished\" join=\"0\" step=\"1\" split=\"0\"/></results></action></actions>"
        + "<external-permissions><permission><restrict-to><conditions type=\"AND\"><condition type=\"class\">"
        + "<arg name=\"class.name\">com.garvitor.workflow.wfserver.libs.users.UserIdConditions</arg><arg name=\"user\">2</arg>"
        + "</condition></conditions></restrict-to></permission></external-permissions></step></steps></workflow>";
    // Only user 2 is permitted at step 1, and the builder data marks action 2 as a finishing
    // action.
    String id = TestTemplates.store(null, "Review", template, variables("Document", new String[] {"doc"}, "<step_node><action_node><variables>%v</variables></action_node></step_node>"),
        "<FINISHED_ACTIONS><FINISHED_ACTIONS>2</FINISHED_ACTIONS></FINISHED_ACTIONS>");

    String started = init(id, "1", v("doc", "810"), "<documents_node><document document_id=\"810\" folder_id=\"1\"/></documents_node>");
    // The pattern spans the whole reply, so only the digits inside new_id remain.
    String processId = started.replaceAll(".*<new_id>(\\d+)</new_id>.*", "$1");
    // User 1 starts the process, but the document is checked out to user 2, the user the step
    // permits.
    assertEquals(started, "2", column("SELECT check_out_by FROM objects WHERE id = 810"));
    String status = TestServer.php("<request><cmd>get_status</cmd><user_id>2</user_id><workflow_id>" + processId + "</workflow_id></request>");
    assertTrue(status, status.contains("<document document_id=\"810\" folder_id=\"1\" />"));

    TestServer.php("<request><cmd>do_action</cmd><user_id>2</user_id><workflow_id>" + processId + "</workflow_id><action_id>2</action_id><variables>"
        + v("doc", "810") + "</variables></request>");
    // Finishing action 2 checks the document back in, leaving 0.
    assertEquals("0", column("SELECT check_out_by FROM objects WHERE id = 810"));
  }

  @Test public void moveDocumentToFolderNeedsWritePermissionOnTheFolder() throws Exception {
    // Folder ids are areas_access ids: 825 gives user 1 write, and 826 gives user 3 only read.
    TestServer.sql("INSERT INTO objects (id, name, area) VALUES (820, 'a', 4), (821, 'b', 4), (822, 'c', 4)",
        "INSERT INTO areas_access (id, user_id, permissions) VALUES (825, 1, " + DocumentUtil.PERMISSION_WRITE + "), (826, 3, " + DocumentUtil.PERMISSION_READ + ")");
    String id = withFunction("movedocumenttofolder", "<arg name=\"document_id\">doc</arg><arg name=\"folder_id\">folder</arg>", "doc", "folder");

    // Only this move happens: user 3 has no row for 825 and only read on 826, so 821 and 822 stay
    // in area 4.
    init(id, "1", v("doc", "820") + v("folder", "825"), "");
    init(id, "3", v("doc", "821") + v("folder", "825"), "");
    init(id, "3", v("doc", "822") + v("folder", "826"), "");
    assertEquals("825", column("SELECT area FROM objects WHERE id = 820"));
    assertEquals("4", column("SELECT area FROM objects WHERE id = 821"));
    assertEquals("4", column("SELECT area FROM objects WHERE id = 822"));
  }

  @Test public void updateDocumentStoresTheDraftAsTheMastersNextVersion() throws Exception {
    // With the sequence at 831 the new version gets id 832; only user 1 may write to area 6.
    TestServer.sql("INSERT INTO objects (id, name, title, area, user, version) VALUES (830, 'm', 'Master', 6, 1, 1), (831, 'd', 'Draft', 6, 1, 1)",
        "UPDATE objects_id_seq SET id = 831", "INSERT INTO areas_access (id, user_id, permissions) VALUES (6, 1, " + DocumentUtil.PERMISSION_WRITE + ")");
    Files.writeString(documents.resolve("831"), "draft text");
    String id = withFunction("updatedocument", "<arg name=\"master_document_id\">master</arg><arg name=\"draft_document_id\">draft</arg>", "master", "draft");

    // User 3 lacks access, so the master's parent stays 0.
    init(id, "3", v("master", "830") + v("draft", "831"), "");
    assertEquals("0", column("SELECT parent FROM objects WHERE id = 830"));
    init(id, "1", v("master", "830") + v("draft", "831"), "");
    // User 1's run makes 832 the master's parent; 832 keeps the master's title, has version 2.0
    // and parent 0, and holds the draft's file content.
    assertEquals("832", column("SELECT parent FROM objects WHERE id = 830"));
    assertEquals("Master 2.0 0", column("SELECT CONCAT(title, ' ', version, ' ', parent) FROM objects WHERE id = 832"));
    assertEquals("draft text", Files.readString(documents.resolve("832")));
  }
}
