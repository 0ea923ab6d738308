package com.garvitor.workflow;

import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import com.garvitor.workflow.wfserver.WorkflowServer;

/** Starts the server once per test JVM on the shipped config, and speaks to it as its clients do. */
public final class TestServer {
  public static final String INI = "../config/garvitor.ini";
  public static final int BUILDER_PORT = 10030, PHP_PORT = 10031, HALT_PORT = 10032;
  private static WorkflowServer server;

  public static synchronized WorkflowServer start() {
    if (server == null) {
      WorkflowServer.setInitHaltedPort(true);
      try {
        sql("INSERT IGNORE INTO template_groups VALUES (1, 'Tests', '0')", "INSERT IGNORE INTO process_types VALUES (1, 'Test')");
        server = WorkflowServer.initServer(WorkflowServer.XML_CONFIG_FILE_NAME_DEFAULT, INI);
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
      if (server == null) throw new IllegalStateException(WorkflowServer.getInitError());
    }
    return server;
  }

  /** One request of the external application (001's socket library, as the host web application sends it). */
  public static String php(String requestXml) throws Exception {
    try (Socket s = new Socket("127.0.0.1", PHP_PORT)) {
      s.setSoTimeout(60000);
      DaltaTix.SocketLibrary lib = new DaltaTix.SocketLibrary(s);
      lib.doCreateInputAndOutputStreams();
      lib.setOutputBufferSize(4096);
      lib.write(requestXml);
      return lib.read();
    }
  }

  /** Runs statements on the server's database (wfapp) as the server's user. */
  public static void sql(String... statements) throws Exception {
    try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1/wfapp", "wfapp", "DB_PASSWORD_PLACEHOLDER");
         Statement st = c.createStatement()) {
      for (String s : statements) st.execute(s);
    }
  }
}
