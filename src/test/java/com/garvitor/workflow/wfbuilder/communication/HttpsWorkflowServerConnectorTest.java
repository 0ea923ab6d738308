/*
 * Starts the host web application from the server's ini, gives the builder its URL instead of a
 * host and port, saves a drawn template and reads it back through HttpsWorkflowServerConnector at
 * the same URL. The web server is stopped in finally, so a failed assertion does not leave it
 * listening.
 */
package com.garvitor.workflow.wfbuilder.communication;

import static com.garvitor.workflow.TestBuilder.*;
import static org.junit.Assert.*;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import com.garvitor.workflow.TestServer;

import host.HostWebApplication;

/** The builder given the host web application's URL: save and read back through workflow_builder_proxy.shtml. */
public class HttpsWorkflowServerConnectorTest {
  @Test
  public void saveThroughTheWebApplicationStoresTheTemplate() throws Exception {
    HttpServer web = HostWebApplication.start(TestServer.INI);
    try {
      // The URL uses whichever port the HttpServer reports it is bound to, plus a trailing slash
      // as the base.
      String url = "http://127.0.0.1:" + web.getAddress().getPort() + "/";
      start("web_application_url=" + url);
      String id = drawAndSave("through the web application");
      HttpsWorkflowServerConnector connector = new HttpsWorkflowServerConnector(url);
      assertNotNull(connector.getTemplate(id));
      assertEquals(3, connector.getGraphicConfiguration().getChild("beans").getChildren().size());
    } finally {
      web.stop(0);
    }
  }
}
