/*
 * Runs the host application's XML requests on the PHP port end to end. The string helpers build
 * workflow XML, and store saves it through the builder connector with START in front. The class
 * setup seeds users 41 to 43 and stores the shared templates flow and join, whose ids every test
 * reads. php sends one request and fails on an unparsable answer, a root other than "response", or
 * an ERROR child. init, act, actions, steps, count and ids wrap single commands, and all pulls
 * values out of the answer tree.
 */
package com.garvitor.workflow.wfserver.communication.ClientRequestsHandlers;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

import com.garvitor.workflow.TestServer;
import com.garvitor.workflow.TestTemplates;
import com.garvitor.workflow.wfbuilder.Utils.Id_LabelStructure;
import com.garvitor.workflow.wfbuilder.model.container.template.TemplateInfo;

/** The host web application's requests on the php_service port, end to end, and the rules they rest on. */
public class PHPHandlerTest {
  /**
   * Package prefix for every library class named in the templates.
   */
  static final String L = "com.garvitor.workflow.wfserver.libs.";
  static final String FINISH = "<function type=\"class\"><arg name=\"class.name\">" + L + "utils.functions.FinishProcess</arg><arg name=\"finish_id\">0</arg></function>";
  static final String NL = "<function type=\"class\"><arg name=\"class.name\">" + L + "utils.functions.UpdateNotifList</arg></function>";
  /**
   * Only users 41 and 42 may start a process, given as the colon-ended list "41:42:", so user 43
   * sees neither the templates nor their initial action.
   */
  static final String START = "<initial-actions><action id=\"1\" name=\"Start\"><restrict-to><conditions type=\"OR\">" + cond("users.UserIdConditions", "user", "41:42:")
      + "</conditions></restrict-to><pre-functions>" + NL + "</pre-functions><results>" + to(1, 0, 0) + "</results></action></initial-actions>";
  /**
   * Template ids set once in start and shared by all tests.
   */
  static String flow, join;

  /**
   * With a null arg only the class name is written. The value goes in unescaped, so a caller can
   * close the arg and append more args, as the flow template does for VariableCondition.
   */
  static String cond(String clazz, String arg, String value) {
    return "<condition type=\"class\"><arg name=\"class.name\">" + L + clazz + "</arg>" + (arg == null ? "" : "<arg name=\"" + arg + "\">" + value + "</arg>") + "</condition>";
  }

  static String to(int step, int split, int join) {
    // A step of 0 leaves out the step attribute, so to(0, 1, 0) is a result that goes only to
    // split 1 and to(0, 0, 0) one with no target step.
    return "<unconditional-result old-status=\"Finished\" join=\"" + join + "\" split=\"" + split + "\"" + (step == 0 ? "" : " step=\"" + step + "\"") + "/>";
  }

  static String step(int id, String permission, String actions) {
    // The permission conditions are AND-joined under external-permissions; the step is named "S"
    // plus its id.
    return "<step id=\"" + id + "\" name=\"S" + id + "\"><actions>" + actions + "</actions><external-permissions><permission><restrict-to>"
        + "<conditions type=\"AND\">" + permission + "</conditions></restrict-to></permission></external-permissions></step>";
  }

  static String action(int id, String restriction, String pre, String results) {
    // The restriction conditions are AND-joined under restrict-to; the action is named "A" plus
    // its id.
    return "<action id=\"" + id + "\" name=\"A" + id + "\"><pre-functions>" + pre + "</pre-functions><results>" + results
        + "</results><restrict-to><conditions type=\"AND\">" + restriction + "</conditions></restrict-to></action>";
  }

  /** One field "amount", writable in the initial action 1 and in each step's one action; one notification list NL1. */
  static String variables(int... stepActions) {
    // "amount" is writable (out on) in every action node built here.
    String meta = "", nodes = "", field = "<variables><variable name=\"amount\" out=\"on\"/></variables>";
    for (int i = 0; i < stepActions.length; i++) {
      // For variables(2, 3, 4), i = 0 writes meta action 2 at step_index 0, then action 3 at 1 and
      // action 4 at 2, each with one step_node in the same order.
      meta += "<meta_action action_id=\"" + stepActions[i] + "\" action_index=\"0\" action_name=\"A\" step_index=\"" + i + "\"/>";
      nodes += "<step_node><action_node>" + field + "</action_node></step_node>";
    }
    return "<root_node><template_variables><variable name=\"amount\" label=\"Amount\" type=\"String\" ii_type=\"fields\"/>"
        + "<variable name=\"NL1\" label=\"Watchers\" ii_type=\"notification_list\"/></template_variables>"
        + "<initial_actions_node><action_node>" + field + "</action_node></initial_actions_node>" + nodes
        + "<meta_data><meta_initial_actions><meta_action action_id=\"1\" action_index=\"0\" action_name=\"Start\"/></meta_initial_actions>"
        + "<meta_steps_acttions>" + meta + "</meta_steps_acttions></meta_data></root_node>";
  }

  /** Through the builder's connector, as TestTemplates.store, with dynamic conditions and notification lists of its own. */
  static String store(String name, String template, String variables, String dynamicConditions) throws Exception {
    TemplateInfo info = new TemplateInfo();
    info.setTypeForTheChildProceses(new Id_LabelStructure("Test", TestTemplates.PROCESS_TYPE_ID));
    // The last XML names notification list NL1 for initial action 1 and action 2; the steps list
    // is empty.
    return TestTemplates.connector().writeWorkflowTemplate(null, name, TestTemplates.GROUP_ID, TestTemplates.xml("<workflow>" + START + template + "</workflow>"),
        TestTemplates.xml(variables), "d", TestTemplates.xml("<root/>"), TestTemplates.xml("<root><beans/></root>"), new byte[] {1},
        TestTemplates.xml("<root>" + dynamicConditions + "</root>"), "m".getBytes(), TestTemplates.xml("<root/>"),
        TestTemplates.xml("<root><nl_node><nl name=\"NL1\"><ia>1:</ia><action>2:</action></nl></nl_node></root>"), new ArrayList(), new byte[] {1}, info);
  }

  /**
   * The DELETE drops processes whose template no longer exists in workflow_templates.
   */
  @BeforeClass
  public static void start() throws Exception {
    // users 41 and 42 share group 410, 43 is alone in 411, 41 has role 420; processes other tests left without a template go
    TestServer.sql("INSERT INTO users VALUES (41,'Ann','A','a@x',NULL),(42,'Bob','B','b@x',NULL),(43,'Cid','C','c@x',NULL)",
        "INSERT INTO user_groups VALUES (410,'Sales'),(411,'Ops')", "INSERT INTO roles VALUES (420,'Boss')",
        "INSERT INTO users_groups VALUES (41,410),(42,410),(43,411)", "INSERT INTO users_roles VALUES (41,420)",
        "DELETE FROM workflow_entry WHERE template_id NOT IN (SELECT id FROM workflow_templates)");
    TestServer.start();
    // step 1: owner chosen at start; action 2 goes to step 2 when amount > 100, else to step 3 whose owner action 2 chooses
    flow = store("Flow", "<steps>"
        + step(1, cond("users.SAI_UserIdConditions", null, null), action(2, "", NL, "<result old-status=\"Finished\" join=\"0\" split=\"0\" step=\"2\"><conditions type=\"AND\">"
            + cond("utils.VariableCondition", "var_name", "amount</arg><arg name=\"comp_symbol\">&gt;</arg><arg name=\"var_value\">100") + "</conditions></result>" + to(3, 0, 0)))
        + step(2, cond("users.ProcessInitiatorCondition", null, null), action(3, "", FINISH, to(0, 0, 0)))
        + step(3, cond("users.SANS_UserIdConditions", null, null), action(4, "", FINISH, to(0, 0, 0))) + "</steps>", variables(2, 3, 4),
        "<SELECT_AND_ASSIGMENT_NEXT_STEP><action2 id=\"2\" name=\"A2\" result_step_id=\"3\" user_conditions_flag=\"\"/></SELECT_AND_ASSIGMENT_NEXT_STEP>"
        + "<SELECTED_AT_INITIALIZATION><step1 id=\"1\" name=\"S1\" user_conditions_flag=\"\"/></SELECTED_AT_INITIALIZATION>"
        + "<FINISHED_ACTIONS><FINISHED_ACTIONS>3</FINISHED_ACTIONS><FINISHED_ACTIONS>4</FINISHED_ACTIONS></FINISHED_ACTIONS>");
    // step 1 splits into steps 2 (role 20) and 3 (group 10, its action only for user 2), which join into step 4
    join = store("Join", "<steps>" + step(1, "", action(2, "", "", to(0, 1, 0)))
        + step(2, cond("users.RoleCondition", "role", "420:"), action(3, "", "", to(0, 0, 1)))
        + step(3, cond("users.GroupMemberCondition", "group", "410:"), action(4, cond("utils.conditions.CommonCondition", "owners_seq", "us-42"), "", to(0, 0, 1)))
        + step(4, "", "") + "</steps><splits><split id=\"1\">" + to(2, 0, 0) + to(3, 0, 0) + "</split></splits><joins><join id=\"1\">" + to(4, 0, 0)
        + "<conditions type=\"AND\">" + cond("utils.JoinConditions", "step_list", "2:3:") + "</conditions></join></joins>", variables(2, 3, 4),
        "<SELECT_AND_ASSIGMENT_NEXT_STEP/><SELECTED_AT_INITIALIZATION/><FINISHED_ACTIONS/>");
  }

  /**
   * The raw answer is the failure message of each check, so a broken reply shows up whole in the
   * report.
   */
  static Element php(String cmd, String body) throws Exception {
    String answer = TestServer.php("<request><cmd>" + cmd + "</cmd>" + body + "</request>");
    Element root = null;
    try {
      root = new SAXBuilder().build(new StringReader(answer)).getRootElement();
    } catch (Exception e) {
      fail(cmd + " answered " + answer);
    }
    assertEquals(answer, "response", root.getName());
    assertNull(answer, root.getChild("ERROR"));
    return root;
  }

  /** The values of an attribute (or, for null, the texts) of every element of that name. */
  static List<String> all(Element root, String element, String attribute) {
    // Depth-first, root first, so values keep document order; an element without the attribute
    // adds null.
    List<String> values = new ArrayList<String>();
    if (root.getName().equals(element)) values.add(attribute == null ? root.getText() : root.getAttributeValue(attribute));
    for (Iterator it = root.getChildren().iterator(); it.hasNext();) values.addAll(all((Element) it.next(), element, attribute));
    return values;
  }

  static String user(String id) {
    // Every request carries a user id and the date format.
    return "<user_id>" + id + "</user_id><user_date_format>%Y-%m-%d</user_date_format>";
  }

  static String process(String id) {
    return "<workflow_id>" + id + "</workflow_id>";
  }

  /**
   * Always starts as user 41 with action 1, puts user 43 on NL1, and, if owner is not null,
   * assigns that user to step 1 through dc_set_at_initialization. Returns the new_id text.
   */
  static String init(String template, String amount, String owner) throws Exception {
    return php("init_workflow", user("41") + "<template_id>" + template + "</template_id><action_id>1</action_id><title>T</title><variables><variable name=\"amount\">"
        + amount + "</variable><variable name=\"notif_listNL1\"><nl_data><users_list><user_id>43</user_id></users_list></nl_data></variable></variables>"
        + "<dc_set_at_initialization>" + (owner == null ? "" : "<item id=\"1\" type=\"step\"><users><id>" + owner + "</id></users></item>")
        + "</dc_set_at_initialization>").getChild("initialize_workflow").getChildText("new_id");
  }

  static void act(String process, String user, String action, String amount, String nextOwner) throws Exception {
    // do_action must answer "OK"; a nextOwner is sent as the owner of the result step.
    assertEquals("OK", php("do_action", user(user) + process(process) + "<action_id>" + action + "</action_id><variables><variable name=\"amount\">" + amount
        + "</variable></variables>" + (nextOwner == null ? "" : "<dc_for_result_step><users><id>" + nextOwner + "</id></users></dc_for_result_step>")).getChildText("do_action"));
  }

  static List<String> actions(String process, String user) throws Exception {
    // Ids of the actions get_status offers this user in this process.
    return all(php("get_status", user(user) + process(process)).getChild("status").getChild("actions"), "action", "id");
  }

  static List<String> steps(String process) throws Exception {
    // Texts of the current_step elements, asked as user 41.
    return all(php("get_info_for_current_process", user("41") + process(process)), "current_step", null);
  }

  static int count(String cmd, String user) throws Exception {
    // Throws NumberFormatException if proceses_number is missing.
    return Integer.parseInt(php(cmd, user(user)).getChildText("proceses_number"));
  }

  static List<String> ids(String cmd, String user) throws Exception {
    return all(php(cmd, user(user)), "workflow", "id");
  }

  @Test
  public void templatesInitialActionsAndGroups() throws Exception {
    assertTrue(all(php("get_all_available_templates", user("41")), "TEMPLATE", "ID").contains(flow));
    // 43 is not in START's user list.
    assertFalse(all(php("get_all_available_templates", user("43")), "TEMPLATE", "ID").contains(flow));
    Element initial = php("get_initial_actions", user("42") + "<template_id>" + flow + "</template_id>");
    assertEquals(List.of("1"), all(initial, "action", "id"));
    assertEquals(List.of("amount"), all(initial, "variable", "name"));
    assertEquals(List.of("notif_listNL1"), all(initial, "nl", "name"));
    // Step 1 is offered for an owner choice at start, as SELECTED_AT_INITIALIZATION says.
    assertEquals(List.of("1"), all(initial.getChild("actions").getChild("dc_set_at_initialization"), "step", "id"));
    assertEquals(List.of(), all(php("get_initial_actions", user("43") + "<template_id>" + flow + "</template_id>"), "action", "id"));
    assertTrue(all(php("get_group_id_and_name", ""), "GROUP", "NAME").contains("Tests"));
  }

  @Test
  public void processTakesConditionalResultAndFinishes() throws Exception {
    // Counts are read first because other tests also start processes, so only the difference is
    // checked.
    int available = count("get_process_number", "42"), common = count("get_process_number_for_common_users", "41");
    String p = init(flow, "500", "42");
    assertEquals(List.of("2"), actions(p, "42"));
    assertEquals(List.of(), actions(p, "43"));
    Element status = php("get_status", user("42") + process(p));
    assertEquals(List.of("500"), all(status, "vh_value", null));
    // 43 is the one user put on NL1 by init.
    assertEquals(List.of("43"), all(status, "id", null));
    assertEquals(available + 1, count("get_process_number", "42"));
    assertTrue(ids("get_all_workflow", "42").contains(p));

    // 700 > 100 takes the conditional result to step 2, whose ProcessInitiatorCondition gives its
    // action 3 to initiator 41 and no longer to 42.
    act(p, "42", "2", "700", null);
    assertEquals(List.of("2"), steps(p));
    assertEquals(List.of("3"), actions(p, "41"));
    assertEquals(List.of(), actions(p, "42"));
    assertFalse(ids("get_all_workflow", "42").contains(p));
    assertEquals(common + 1, count("get_process_number_for_common_users", "41"));

    // Action 3 runs FinishProcess, so the process turns complete and offers nothing more.
    act(p, "41", "3", "700", null);
    assertEquals("complete", php("get_info_for_current_process", user("41") + process(p)).getChild("workflow").getAttributeValue("status"));
    assertEquals(List.of(), actions(p, "41"));
    assertTrue(ids("get_common_proceses", "41").contains(p));
    assertFalse(ids("get_common_proceses", "43").contains(p));
  }

  @Test
  public void resultNotTakenGoesToTheStepWhoseOwnerTheActionChose() throws Exception {
    String p = init(flow, "50", "42");
    // 60 ≤ 100 takes the unconditional result to step 3, and 43 is named as its owner, so only 43
    // gets action 4.
    act(p, "42", "2", "60", "43");
    assertEquals(List.of("3"), steps(p));
    assertEquals(List.of("4"), actions(p, "43"));
    assertEquals(List.of(), actions(p, "41"));
  }

  @Test
  public void splitStepsJoinOnlyWhenBothAreDone() throws Exception {
    String p = init(join, "1", null);
    // Action 2 goes to split 1 and opens steps 2 and 3. 41 holds role 420 and gets action 3; 42 is
    // in group 410 and is named by owners_seq, so only 42 gets action 4.
    act(p, "41", "2", "1", null);
    assertEquals(List.of("2", "3"), steps(p));
    assertEquals(List.of("3"), actions(p, "41"));
    assertEquals(List.of("4"), actions(p, "42"));
    assertEquals(List.of(), actions(p, "43"));
    act(p, "41", "3", "1", null);
    // With step 3 still open, JoinConditions on "2:3:" keeps both steps current.
    assertEquals(List.of("2", "3"), steps(p));
    act(p, "42", "4", "1", null);
    assertEquals(List.of("4"), steps(p));
  }

  @Test
  public void everyUserListedAsOwnerMayActAndATitleMayHoldMarkup() throws Exception {
    // "&" and "<" in the name must survive storage and come back in the listing unchanged.
    // owners_seq "us-41|us-42" lets both users act.
    String t = store("R&D <Q1>", "<steps>" + step(1, "", action(2, cond("utils.conditions.CommonCondition", "owners_seq", "us-41|us-42"), FINISH, to(0, 0, 0)))
        + "</steps>", variables(2), "<SELECT_AND_ASSIGMENT_NEXT_STEP/><SELECTED_AT_INITIALIZATION/><FINISHED_ACTIONS/>");
    assertTrue(all(php("get_all_available_templates", user("41")), "TEMPLATE", "NAME").contains("R&D <Q1>"));
    String p = init(t, "1", null);
    assertEquals(List.of("2"), actions(p, "41"));
    assertEquals(List.of("2"), actions(p, "42"));
    assertEquals(List.of(), actions(p, "43"));
  }

  @Test
  public void firstStepWhoseOwnerAnActionChoosesIsOpenAfterStart() throws Exception {
    String t = store("Open first step", "<steps>" + step(1, cond("users.SANS_UserIdConditions", null, null), action(2, "", FINISH, to(0, 0, 0)))
        + "</steps>", variables(2), "<SELECT_AND_ASSIGMENT_NEXT_STEP/><SELECTED_AT_INITIALIZATION/><FINISHED_ACTIONS/>");
    // No owner is chosen at start, yet user 43 has action 2 right after init.
    assertEquals(List.of("2"), actions(init(t, "1", null), "43"));
  }

  @Test
  public void valueOutsideAsciiCrossesTheSocketBothWays() throws Exception {
    // German and Hebrew letters must come back from get_status exactly as sent.
    String p = init(flow, "Gr\u00fc\u00dfe \u05e9\u05dc\u05d5\u05dd", "42");
    assertEquals(List.of("Gr\u00fc\u00dfe \u05e9\u05dc\u05d5\u05dd"), all(php("get_status", user("42") + process(p)), "vh_value", null));
  }

  @Test
  public void requestArrivingInPiecesIsAnswered() throws Exception {
    byte[] request = ("<request><cmd>get_group_id_and_name</cmd></request>").getBytes("UTF-8");
    try (java.net.Socket s = new java.net.Socket("127.0.0.1", TestServer.PHP_PORT)) {
      s.setSoTimeout(60000);
      // The streams are set up before anything is sent, and lib.read collects the answer.
      DaltaTix.SocketLibrary lib = new DaltaTix.SocketLibrary(s);
      lib.doCreateInputAndOutputStreams();
      java.io.OutputStream out = s.getOutputStream();
      // Header of two zero-padded lengths; this 51-byte request gives "0000000051" then "00051".
      out.write(String.format("%010d%05d", request.length, request.length).getBytes("UTF-8"));
      // 20 bytes, a 300 ms pause, then the other 31, so the server must wait for the full length
      // before it parses.
      out.write(request, 0, 20);
      out.flush();
      Thread.sleep(300);
      out.write(request, 20, request.length - 20);
      out.flush();
      String answer = lib.read();
      assertTrue(answer, all(TestTemplates.xml(answer), "GROUP", "NAME").contains("Tests"));
    }
  }
}
