/*
 * Exercises the administrative commands of the external-application port. Each command is wrapped
 * as a request element, sent through TestServer.php, and the reply is parsed into its root
 * element. Results are checked both through later commands and by direct SQL on wfapp. Templates
 * are stored through the builder's connector, processes are started with init_workflow and
 * finished with do_action. The server and database are shared, so each test creates its own
 * templates and groups and checks only the ids it made.
 */
package com.garvitor.workflow.wfserver.communication;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.jdom.Element;
import org.junit.BeforeClass;
import org.junit.Test;

import com.garvitor.workflow.TestServer;
import com.garvitor.workflow.TestTemplates;

/** The administrative requests of the external-application port. */
public class AdminRequestsTest {
  @BeforeClass
  public static void start() throws Exception {
    // The first call to TestServer loads the schema in its static block before these deletes run.
    // Steps are deleted before the entries they belong to, and both are deleted before the server
    // starts.
    TestServer.sql("DELETE FROM workflow_step", "DELETE FROM workflow_entry"); // processes other test classes left
    TestServer.start();
  }

  static Element php(String cmd, String rest) throws Exception {
    return TestTemplates.xml(TestServer.php("<request><cmd>" + cmd + "</cmd>" + rest + "</request>"));
  }

  /** A template whose initial action 1 leads to step stepId, whose action 1 finishes the process. */
  static String template(String name, int stepId) throws Exception {
    // Both the initial action and the step's action run UpdateNotifList as a pre-function; the
    // step's action also runs FinishProcess with finish_id 0, and its result stays on the same
    // step. Passing null as the variables makes store use TestTemplates.NO_VARIABLES. For example,
    // template("Other steps", 2) gives a template whose only step has id 2, which the migration
    // test depends on.
    String unf = "<function type=\"class\"><arg name=\"class.name\">com.garvitor.workflow.wfserver.libs.utils.functions.UpdateNotifList</arg></function>";
    return TestTemplates.store(null, name, "<workflow><initial-actions><action id=\"1\" name=\"Start\"><restrict-to/><pre-functions>" + unf
        + "</pre-functions><results><unconditional-result old-status=\"Finished\" join=\"0\" step=\"" + stepId + "\" split=\"0\"/></results></action></initial-actions>"
        + "<steps><step id=\"" + stepId + "\" name=\"Review\"><actions><action id=\"1\" name=\"Finish\"><pre-functions>" + unf
        + "<function type=\"class\"><arg name=\"class.name\">com.garvitor.workflow.wfserver.libs.utils.functions.FinishProcess</arg><arg name=\"finish_id\">0</arg></function></pre-functions>"
        + "<results><unconditional-result old-status=\"Finished\" join=\"0\" step=\"" + stepId + "\" split=\"0\"><pre-functions/></unconditional-result></results><restrict-to/><post-functions/></action></actions>"
        + "<external-permissions><permission><restrict-to/></permission></external-permissions></step></steps></workflow>", null);
  }

  static String startProcess(String templateId) throws Exception {
    // Starts a process as user 1 through initial action 1 and returns the new_id of the
    // initialize_workflow reply; a reply without that child makes getChildText throw.
    return php("init_workflow", "<user_id>1</user_id><template_id>" + templateId + "</template_id><action_id>1</action_id><variables/><title>t</title><dc_set_at_initialization/>")
        .getChild("initialize_workflow").getChildText("new_id");
  }

  static void finish(String processId) throws Exception {
    // Runs action 1 on the process's current step; the reply is not checked.
    php("do_action", "<user_id>1</user_id><workflow_id>" + processId + "</workflow_id><action_id>1</action_id><variables/>");
  }

  static String query(String sql) throws Exception {
    try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1/wfapp", "wfapp", "DB_PASSWORD_PLACEHOLDER");
         ResultSet rs = c.createStatement().executeQuery(sql)) {
      // Joins the first column of every row with single spaces, for example "5 7" for two rows,
      // and returns an empty string when there are no rows; the tests use that empty string to
      // mean absent.
      StringBuilder sb = new StringBuilder();
      while (rs.next()) sb.append(rs.getString(1)).append(' ');
      return sb.toString().trim();
    }
  }

  static String processes() throws Exception {
    return TestServer.php("<request><cmd>display_all_processes</cmd><user_date_format>d.m.Y</user_date_format></request>");
  }

  @Test
  public void groupIsAddedEditedListedAndDeleted() throws Exception {
    // add_template_group returns the new group's id in RESULT, while edit and delete return OK
    // there.
    String id = php("add_template_group", "<group_name>Admin</group_name>").getChildText("RESULT");
    // An empty group_system_flag element is sent, and the group is then expected to report SYSTEM
    // as on.
    assertEquals("OK", php("edit_template_group", "<group_id>" + id + "</group_id><group_name>Renamed</group_name><group_system_flag/>").getChildText("RESULT"));
    Element group = php("get_info_about_group", "<group_id>" + id + "</group_id>").getChild("GROUP");
    assertEquals("Renamed", group.getAttributeValue("NAME"));
    assertEquals("on", group.getAttributeValue("SYSTEM"));
    assertTrue(TestServer.php("<request><cmd>get_inf_ab_all_gr_and_nest_temp</cmd></request>").contains("NAME=\"Renamed\""));
    assertTrue(TestServer.php("<request><cmd>get_all_templates</cmd></request>").contains("NAME=\"Renamed\""));
    assertEquals("OK", php("del_template_group", "<group_id>" + id + "</group_id>").getChildText("RESULT"));
    assertFalse(TestServer.php("<request><cmd>get_all_templates</cmd></request>").contains("NAME=\"Renamed\""));
  }

  @Test
  public void templateIsMovedDescribedAndDeleted() throws Exception {
    String template = template("Movable", 1);
    String group = php("add_template_group", "<group_name>Target</group_name>").getChildText("RESULT");
    assertEquals("OK", php("move_template", "<template_id>" + template + "</template_id><group_id>" + group + "</group_id>").getChildText("RESULT"));
    Element info = php("get_info_about_template", "<template_id>" + template + "</template_id>").getChild("TEMPLATE");
    assertEquals("Movable", info.getAttributeValue("NAME"));
    // The ID attribute of TEMPLATE is compared with the group id, so after move_template it is
    // expected to carry the group's id rather than the template's.
    assertEquals(group, info.getAttributeValue("ID"));
    assertTrue(TestServer.php("<request><cmd>get_all_templates</cmd></request>").contains("<TEMPLATE ID=\"" + template + "\" NAME=\"Movable\""));
    assertEquals("OK", php("del_template", "<template_id>" + template + "</template_id>").getChildText("RESULT"));
    assertEquals("", query("select id from workflow_templates where id = " + template));
  }

  @Test
  public void deletingAFinishedProcessLeavesOtherProcessesAlone() throws Exception {
    String template = template("Deletable", 1);
    String finished = startProcess(template), running = startProcess(template);
    finish(finished);
    // Property rows are added under keys built from the finished id, for example 42_dyn_con,
    // 420_dyn_con and osff_420 for id 42. The expected result after the delete is "osff_420
    // 420_dyn_con", in descending order because 'o' sorts after '4'. So deleting the process
    // removes 42_dyn_con and osff_42 but not keys that only begin with the id.
    TestServer.sql("INSERT INTO os_propertyentry (global_key, item_key, item_type, string_value) VALUES ('" + finished + "_dyn_con', 'k', 5, 'v'), ('"
        + finished + "0_dyn_con', 'k', 5, 'v'), ('osff_" + finished + "0', 'k', 5, 'v')");
    assertTrue(processes().contains("id=\"" + finished + "\""));
    assertEquals("OK", php("delete_finish_process", "<workflow_id>" + finished + "</workflow_id>").getChildText("RESULT"));
    assertEquals("", query("select id from workflow_entry where id = " + finished) + query("select id from workflow_step where entry_id = " + finished));
    assertEquals("osff_" + finished + "0 " + finished + "0_dyn_con", query("select distinct global_key from os_propertyentry where global_key in ('osff_"
        + finished + "', '" + finished + "_dyn_con', 'osff_" + finished + "0', '" + finished + "0_dyn_con') order by 1 desc"));
    assertFalse(processes().contains("id=\"" + finished + "\""));
    assertTrue(processes().contains("id=\"" + running + "\""));
    // The running process's own osff_ row must survive the other process's deletion.
    assertNotEquals("", query("select global_key from os_propertyentry where global_key = 'osff_" + running + "'"));
  }

  @Test
  public void allFinishedProcessesAreDeleted() throws Exception {
    String template = template("Finishing", 1);
    String finished = startProcess(template), running = startProcess(template);
    finish(finished);
    assertEquals("OK", php("del_all_finish_proceses", "").getChildText("RESULT"));
    // Of the two processes only the unfinished one may remain, so the query must return exactly
    // its id.
    assertEquals(running, query("select id from workflow_entry where id in (" + finished + ", " + running + ")"));
    assertFalse(processes().contains("id=\"" + finished + "\""));
    assertTrue(processes().contains("id=\"" + running + "\""));
  }

  @Test
  public void migrationIsRefusedWhenTheNewTemplateLacksTheCurrentStep() throws Exception {
    String template = template("Old", 1), process = startProcess(template);
    String request = "<template_id>%s</template_id><proceses><workflow_id>" + process + "</workflow_id></proceses>";
    // The process stands on step 1, so migrating it to a template whose only step is 2 is refused
    // with error_code 1 and its template_id stays the same. A template that also has step 1 gives
    // no error_code, and the entry then points to it.
    Element refused = php("perform_process_migration", String.format(request, template("Other steps", 2))).getChild("process_migration").getChild("workflow");
    assertEquals("1", refused.getAttributeValue("error_code"));
    assertEquals(template, query("select template_id from workflow_entry where id = " + process));
    String same = template("Same steps", 1);
    assertNull(php("perform_process_migration", String.format(request, same)).getChild("process_migration").getChild("workflow").getAttribute("error_code"));
    assertEquals(same, query("select template_id from workflow_entry where id = " + process));
  }

  @Test
  public void serverInfoTellsVersionAndMemory() throws Exception {
    Element info = php("get_info_about_wfserver", "").getChild("wf_server");
    // The memory figure is parsed as a long; a missing or non-numeric value throws instead of
    // failing the assertion.
    assertTrue(Long.parseLong(info.getChildText("wfs_total_memory")) > 0);
    assertNotNull(info.getChildText("wfs_version"));
  }
}
