/*
 * Sends raw HTTP GETs to the http_service port and checks the redirect and the value stored in the
 * started process. The class setup starts the server, stores a one-step template with a "note"
 * field, and adds two http_requests_map rows that point at it. noteOfProcess then polls the
 * database until the process with the given title is initialised.
 */
package com.garvitor.workflow.wfserver.communication.ClientRequestsHandlers.http;

import static org.junit.Assert.*;

import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.garvitor.workflow.TestServer;
import com.garvitor.workflow.TestTemplates;

/** A browser link to the http_service port starts a process from the http_requests_map entry and is redirected. */
public class HttpHandlerTest {
  static final int HTTP_PORT = 10034;
  static final String TEMPLATE = "<workflow><initial-actions><action id=\"1\" name=\"Start\"><restrict-to/>"
      + "<results><unconditional-result old-status=\"Finished\" join=\"0\" step=\"1\" split=\"0\"/></results></action></initial-actions>"
      + "<steps><step id=\"1\" name=\"Review\"><actions/><external-permissions><permission><restrict-to/></permission></external-permissions></step></steps></workflow>";
  static final String VARIABLES = "<root_node><template_variables><variable ii_type=\"fields\" type=\"string\" name=\"note\" label=\"Note\"/></template_variables>"
      + "<initial_actions_node><action_node><variables><variable name=\"note\" out=\"on\"/></variables></action_node></initial_actions_node>"
      + "<meta_data><meta_initial_actions><meta_action action_id=\"1\" action_index=\"0\" action_name=\"Start\"/></meta_initial_actions>"
      + "<meta_steps_acttions/></meta_data></root_node>";

  @BeforeClass
  public static void entries() throws Exception {
    TestServer.start();
    String id = TestTemplates.store(null, "Http", TEMPLATE, VARIABLES);
    // The 'other' row, with 1 in its fifth column, is the one the unknown-id test expects to be
    // used.
    TestServer.sql("INSERT INTO http_requests_map VALUES ('known', 'http://example.org/known', '1', '" + id + "', 0, '1')",
        "INSERT INTO http_requests_map VALUES ('other', 'http://example.org/default', '1', '" + id + "', 1, '1')");
  }

  static String get(String query) throws Exception {
    try (Socket s = new Socket("127.0.0.1", HTTP_PORT)) {
      s.setSoTimeout(60000);
      // readAllBytes waits for the server to close the connection, or throws once the 60-second
      // read timeout passes.
      s.getOutputStream().write(("GET /start?" + query + " HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n").getBytes("ISO-8859-1"));
      return new String(s.getInputStream().readAllBytes(), "ISO-8859-1");
    }
  }

  /** The note field of the initialised process with this title, once the handler has started it (null if it never is). */
  static String noteOfProcess(String title) throws Exception {
    // The note is found through os_propertyentry, where global_key is the process id followed by
    // "_wtvar", and only for entries with is_initialized = 1.
    try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1/wfapp", "wfapp", "DB_PASSWORD_PLACEHOLDER");
         PreparedStatement st = c.prepareStatement("SELECT p.data_value FROM workflow_entry e JOIN os_propertyentry p"
             + " ON p.global_key = CONCAT(e.id, '_wtvar') AND p.item_key = 'note' WHERE e.title = ? AND e.is_initialized = 1")) {
      st.setString(1, title);
      // Up to 300 tries 100 ms apart, about 30 seconds; the sleep runs after each empty result.
      for (int i = 0; i < 300; i++, Thread.sleep(100)) {
        try (ResultSet rs = st.executeQuery()) {
          // The stored bytes are read as UTF-8.
          if (rs.next()) return new String(rs.getBytes(1), "UTF-8");
        }
      }
      return null;
    }
  }

  @Test
  public void knownIdRedirectsToItsUrlAndStartsTheProcess() throws Exception {
    // FIELD_note fills the field note, and "+" decodes to a space, so "from+the+link" is stored as
    // "from the link".
    String answer = get("UNICAL_ID=known&PROCESS_TITLE=From+link&FIELD_note=from+the+link");
    assertTrue(answer, answer.startsWith("HTTP/1.1 302"));
    assertTrue(answer, answer.contains("\r\nLocation: http://example.org/known\r\n"));
    assertEquals("from the link", noteOfProcess("From link"));
  }

  @Test
  public void unknownIdFallsBackToTheDefaultEntry() throws Exception {
    // "nowhere" has no row in the map.
    String answer = get("UNICAL_ID=nowhere&PROCESS_TITLE=Default+link&FIELD_note=x");
    assertTrue(answer, answer.contains("\r\nLocation: http://example.org/default\r\n"));
    assertEquals("x", noteOfProcess("Default link"));
  }
}
