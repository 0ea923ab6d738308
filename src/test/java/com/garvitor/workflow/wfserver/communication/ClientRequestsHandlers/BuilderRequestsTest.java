/*
 * Tests run the builder's own connector against the running test server. The class setup seeds a
 * process type, three users in two groups, a role, and an area whose object 5 backs the dynamic
 * table table_5, and only then starts the server. write stores one fixed template with a
 * caller-given model. storeNewVersionAndReadBack writes it twice, reads the stored parts back
 * through the connector and starts a process from it on the PHP port. lookups checks the
 * connector's listing calls against the seeded rows.
 */
package com.garvitor.workflow.wfserver.communication.ClientRequestsHandlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.junit.BeforeClass;
import org.junit.Test;

import com.garvitor.workflow.TestServer;
import com.garvitor.workflow.TestTemplates;
import com.garvitor.workflow.wfbuilder.Utils.Id_LabelStructure;
import com.garvitor.workflow.wfbuilder.communication.WorkflowServerConnector;
import com.garvitor.workflow.wfbuilder.model.container.template.TemplateInfo;

/** The builder's requests, sent through the builder's own connector to the running server. */
public class BuilderRequestsTest {
  /**
   * Pre-function naming UpdateNotifList, placed in both the initial action Start and the step
   * action Finish.
   */
  static final String UNF = "<function type=\"class\"><arg name=\"class.name\">com.garvitor.workflow.wfserver.libs.utils.functions.UpdateNotifList</arg></function>";
  /**
   * Initial action 1 leads to step 1 "Review", whose action 1 runs UpdateNotifList and then
   * FinishProcess with finish_id 0.
   */
  static final String TEMPLATE = "<workflow><initial-actions><action id=\"1\" name=\"Start\"><restrict-to/><pre-functions>" + UNF + "</pre-functions>"
      + "<results><unconditional-result old-status=\"Finished\" join=\"0\" step=\"1\" split=\"0\"/></results></action></initial-actions>"
      + "<steps><step id=\"1\" name=\"Review\"><actions><action id=\"1\" name=\"Finish\"><pre-functions>" + UNF
      + "<function type=\"class\"><arg name=\"class.name\">com.garvitor.workflow.wfserver.libs.utils.functions.FinishProcess</arg><arg name=\"finish_id\">0</arg></function></pre-functions>"
      + "<results><unconditional-result old-status=\"Finished\" join=\"0\" step=\"1\" split=\"0\"><pre-functions/></unconditional-result></results><restrict-to/><post-functions/></action></actions>"
      + "<external-permissions><permission><restrict-to/></permission></external-permissions></step></steps></workflow>";
  /**
   * A single field "subject" is writable at start (out on) and read-only in the step action (out
   * off); meta_data ties action ids to their indexes.
   */
  static final String VARIABLES = "<root_node><template_variables><variable name=\"subject\" label=\"Subject\" type=\"String\" help_text=\"\" obligatory=\"on\" in=\"on\" out=\"on\" ii_type=\"fields\"/></template_variables>"
      + "<initial_actions_node><action_node><variables><variable name=\"subject\" out=\"on\" is_shown=\"on\" obligatory=\"on\"/></variables></action_node></initial_actions_node>"
      + "<step_node><action_node><variables><variable name=\"subject\" out=\"off\" is_shown=\"on\" obligatory=\"off\"/></variables></action_node></step_node>"
      + "<meta_data><meta_initial_actions><meta_action action_id=\"1\" action_name=\"Start\" action_index=\"0\"/></meta_initial_actions>"
      + "<meta_steps_acttions><meta_action action_id=\"1\" action_name=\"Finish\" action_index=\"0\" step_index=\"0\"/></meta_steps_acttions></meta_data></root_node>";

  @BeforeClass public static void start() throws Exception {
    // Object 5 in area 1 is what getDBStructure later shows as table "Orders" in folder "Sales",
    // with the columns of wfapp_dynamic_data.table_5; the rows Acme and Bolt are what
    // getFieldValues returns.
    TestServer.sql("INSERT INTO process_types VALUES (7, 'Sales')",
        "INSERT INTO users VALUES (1, 'Ann', 'Lee', 'ann@localhost', NOW()), (2, 'Bob', 'Ray', 'bob@localhost', NOW()), (3, 'Cid', 'Orr', 'cid@localhost', NOW())",
        "INSERT INTO user_groups VALUES (10, 'Clerks'), (11, 'Bosses')", "INSERT INTO users_groups VALUES (1, 10), (2, 10), (3, 11)",
        "INSERT INTO roles VALUES (20, 'Approver')", "INSERT INTO areas VALUES (1, 'Sales', 0)",
        "INSERT INTO objects (id, name, object_type, area) VALUES (5, 'Orders', 2, 1)",
        "CREATE TABLE wfapp_dynamic_data.table_5 (id INT, customer VARCHAR(20))",
        "INSERT INTO wfapp_dynamic_data.table_5 VALUES (1, 'Acme'), (2, 'Bolt')");
    TestServer.start();
  }

  /**
   * A null id stores a new template and an existing id stores a new version of it; the id the
   * connector returns is passed on unchanged. The child process type ("Sales", "7") matches the
   * seeded process_types row.
   */
  static String write(WorkflowServerConnector c, String id, String model) throws Exception {
    TemplateInfo info = new TemplateInfo();
    info.setTypeForTheChildProceses(new Id_LabelStructure("Sales", "7"));
    List steps = new ArrayList();
    // Each steps entry is an Object[] pair of a step id and its bytes.
    steps.add(new Object[] {"1", new byte[] {3}});
    return c.writeWorkflowTemplate(id, "Order", TestTemplates.GROUP_ID, TestTemplates.xml(TEMPLATE), TestTemplates.xml(VARIABLES), "Orders of a day",
        TestTemplates.xml("<root><cond/></root>"), TestTemplates.xml("<root><beans/></root>"), new byte[] {1},
        TestTemplates.xml("<root><SELECT_AND_ASSIGMENT_NEXT_STEP/><SELECTED_AT_INITIALIZATION/><FINISHED_ACTIONS><FINISHED_ACTIONS>1</FINISHED_ACTIONS></FINISHED_ACTIONS></root>"),
        model.getBytes(), TestTemplates.xml("<root/>"), TestTemplates.xml("<root><step id=\"1\"/><nl_node/></root>"), steps, new byte[] {2}, info);
  }

  @Test public void storeNewVersionAndReadBack() throws Exception {
    WorkflowServerConnector c = TestTemplates.connector();
    String id = write(c, null, "model 1");
    String newId = write(c, id, "model 2");
    assertNotNull(id);
    // The second write gets the next number, so a first id of "12" means the new version is "13".
    assertEquals(String.valueOf(Integer.parseInt(id) + 1), newId);
    Vector groups = c.getAllTemplatesGroupsAndItsTemplates();
    // Index 1 of the result holds the second group's templates; after two writes it still lists a
    // single "Order" entry, and the next assertion checks that it is the newer id.
    assertEquals("[[Order]]", groups.get(1).toString());
    assertEquals(newId, ((Id_LabelStructure) ((Vector) ((Vector) groups.get(1)).get(0)).get(0)).getId());

    // The getters below take no id, so they read whatever this call loaded and must come after it.
    assertNotNull(c.getTemplate(newId));
    assertEquals("Orders of a day", c.getTemplateDescription());
    assertEquals(new XMLOutputter().outputString(TestTemplates.xml(VARIABLES)), new XMLOutputter().outputString(c.getTemplateVariables()));
    // XMLOutputter prints an empty element with a space before "/>", so "<cond/>" comes back as
    // "<cond />".
    assertEquals("<root><cond /></root>", new XMLOutputter().outputString(c.getTemplateConditions()));
    assertEquals("<root><beans /></root>", new XMLOutputter().outputString(c.getGraphicConfiguration()));

    // A reply that holds new_id shows that the stored version can start a process with its one
    // initial action.
    String started = TestServer.php("<request><cmd>init_workflow</cmd><user_id>1</user_id><template_id>" + newId + "</template_id><action_id>1</action_id>"
        + "<variables><variable name=\"subject\">Hello</variable></variables><title>t</title><dc_set_at_initialization/></request>");
    assertTrue(started, started.contains("<new_id>"));
  }

  @Test public void lookups() throws Exception {
    WorkflowServerConnector c = TestTemplates.connector();
    assertEquals("[Approver]", c.getAllRoles("1").toString());
    assertEquals("[Clerks]", c.getAllGroups("1").toString());
    // Users come back as last name then first name.
    assertEquals("[Lee Ann, Ray Bob]", c.getAllUsers("1").toString());
    // "Test" comes before the seeded "Sales" in the list.
    assertEquals("[Test, Sales]", c.getAllProcessTypes().toString());
    assertEquals("<root title=\"root\"><folder title=\"Sales\" id=\"1\"><table id=\"5\" title=\"Orders\"><field title=\"id\" /><field title=\"customer\" /></table></folder></root>",
        new XMLOutputter().outputString(c.getDBStructure()));
    // The values of column customer of table 5, in row order.
    assertEquals("<root><value>Acme</value><value>Bolt</value></root>", new XMLOutputter().outputString(c.getFieldValues("5", "customer")));
  }
}
