/*
 * Starts the shared server, checks that the builder and external-application ports accept
 * connections, then sends HALT_SERVER to the halt port and expects a single zero byte back. The
 * server thread must end within 20 seconds. The external port is then tried every 100 ms until a
 * connection is refused, and the test fails if the 101st try still connects, about ten seconds on.
 */
package com.garvitor.workflow.wfserver;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.net.ConnectException;
import java.net.Socket;

import org.junit.Test;

import com.garvitor.workflow.TestServer;

public class ServerStartStopTest {
  @Test
  public void startsOnShippedConfigAndHaltsThroughHaltPort() throws Exception {
    WorkflowServer server = TestServer.start();
    new Socket("127.0.0.1", TestServer.BUILDER_PORT).close();
    new Socket("127.0.0.1", TestServer.PHP_PORT).close();
    try (Socket halt = new Socket("127.0.0.1", TestServer.HALT_PORT)) {
      halt.getOutputStream().write("HALT_SERVER".getBytes());
      InputStream in = halt.getInputStream();
      assertEquals(0, in.read());
    }
    server.join(20000);
    assertFalse(server.isAlive());
    for (int i = 0; ; i++) {
      try {
        new Socket("127.0.0.1", TestServer.PHP_PORT).close();
        if (i == 100) fail("external application port still open");
        Thread.sleep(100);
      } catch (ConnectException expected) {
        break;
      }
    }
  }
}
