/*
 * Tests the admin commands end to end: a listener is started in a separate JVM, and in-process
 * WFAdmin runs send startwf, stopwf and shutdown to it, checking the admin and PHP ports after
 * each step.
 */
package com.garvitor.services;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ConnectException;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** WFAdmin as an admin runs it: a listener started in its own JVM, each command sent by another WFAdmin run. */
public class WFAdminTest {
  static final String INI = "../config/garvitor.ini";
  static final int ADMIN_PORT = 10033, PHP_PORT = 10031;

  /**
   * Only a refused connection counts as not listening; any other IOException propagates and fails
   * the test.
   */
  static boolean answers(int port) throws Exception {
    try {
      new Socket("127.0.0.1", port).close();
      return true;
    } catch (ConnectException e) {
      return false;
    }
  }

  @Test
  public void startupStartwfStopwfShutdown() throws Exception {
    // The classpath and log path are relative, so the test must run from a directory beside
    // classes, javalib, config and logs.
    Process listener = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
        "-Djavax.xml.parsers.DocumentBuilderFactory=com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl",
        "-cp", "../classes/*:../javalib/*:../config", WFAdmin.class.getName(), INI, "startup")
        .redirectErrorStream(true).redirectOutput(new File("../logs/WFAdminTest.out")).start();
    try {
      // Waits up to 300 × 100 ms = 30 s; if the port never opens, the later asserts fail.
      for (int i = 0; i < 300 && !answers(ADMIN_PORT); i++) Thread.sleep(100);
      WFAdmin.main(new String[] {INI, "startwf"});
      assertTrue(answers(PHP_PORT));
      WFAdmin.main(new String[] {INI, "stopwf"});
      for (int i = 0; i < 100 && answers(PHP_PORT); i++) Thread.sleep(100);
      assertFalse(answers(PHP_PORT));
      WFAdmin.main(new String[] {INI, "shutdown"});
      assertTrue(listener.waitFor(30, TimeUnit.SECONDS));
      assertFalse(answers(ADMIN_PORT));
    } finally {
      // Kills the listener even when an assertion fails, so no JVM is left holding the ports.
      listener.destroyForcibly();
    }
  }
}
