package com.garvitor.workflow.wfserver.libs.utils;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.garvitor.workflow.TestServer;
import com.garvitor.workflow.TestTemplates;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * One template as the builder writes it: the initial action schedules a one-minute AMBP job whose
 * trigger performs "Approve" (IfActionWasNotPerformedPerformAction) and notifies the initiator on
 * reaching "Review"; "Close" is a finish action that unschedules the job, finishes the process and
 * notifies the initiator and the participants. Process A is left alone, process B is closed at once.
 */
public class TimersAndMailTest {
  private static final String F = "com.garvitor.workflow.wfserver.libs.utils.functions.";
  /**
   * Its bean_id 1, bean_mode step and job_mode ampb_pa are the values that the checked trigger
   * name, process id followed by "step1ampb_pa", is made of.
   */
  private static final String UNSCHEDULE = fn(F + "UnscheduleJob", "bean_id", "1", "job_mode", "ampb_pa", "bean_mode", "step");
  /**
   * ScheduleJob's trigger_id 0 refers to trigger-function 0. Close's result names step 1, while
   * its FinishProcess ends the process.
   */
  private static final String TEMPLATE = "<workflow><trigger-functions><trigger-function id=\"0\">"
      + fn("com.garvitor.workflow.wfserver.libs.utils.triggers.IfActionWasNotPerformedPerformAction",
          "step_name", "Review", "step_id", "1", "action_id", "2", "days", "0", "hours", "0", "min", "1")
      + "</trigger-function></trigger-functions>"
      + "<initial-actions><action id=\"100\" name=\"Start\"><restrict-to/><pre-functions>" + fn(F + "UpdateNotifList")
      + fn(F + "ScheduleJob", "trigger_id", "0", "step_id", "1", "bean_mode", "step", "bean_name", "Review",
          "days", "0", "hours", "0", "min", "1", "job_mode", "ampb_pa")
      + "</pre-functions><results><unconditional-result old-status=\"Finished\" join=\"0\" step=\"1\" split=\"0\"/></results>"
      + "<post-functions>" + fn(F + "SendNotification", "step_id", "1", "pi", "on") + "</post-functions></action></initial-actions>"
      + "<steps><step id=\"1\" name=\"Review\"><actions>"
      + "<action id=\"2\" name=\"Approve\"><pre-functions>" + fn(F + "UpdateNotifList") + UNSCHEDULE + "</pre-functions><restrict-to/>"
      + "<results><unconditional-result old-status=\"Finished\" join=\"0\" step=\"3\" split=\"0\"/></results><post-functions/></action>"
      + "<action id=\"4\" name=\"Close\"><pre-functions>" + fn(F + "UpdateNotifList") + UNSCHEDULE + fn(F + "FinishProcess", "finish_id", "0")
      + fn(F + "SendNotifToPI", "nm", "nmpf", "variables_count", "0")
      + fn("com.garvitor.workflow.wfserver.scripts.functions.NotifyProcessParticipantsAboutFinish", "variables_count", "0")
      + "</pre-functions><restrict-to/><results><unconditional-result old-status=\"Finished\" join=\"0\" step=\"1\" split=\"0\"/></results>"
      + "<post-functions/></action></actions><external-permissions><permission><restrict-to/></permission></external-permissions></step>"
      + "<step id=\"3\" name=\"Done\"><external-permissions><permission><restrict-to/></permission></external-permissions></step></steps></workflow>";

  private static GreenMail mail;
  /**
   * Ids of processes A and B, set in the class setup.
   */
  private static String a, b;

  /**
   * args are name/value pairs; fn(X, "a", "1") gives a function with class.name X and arg a = 1.
   * An odd count throws ArrayIndexOutOfBoundsException.
   */
  private static String fn(String className, String... args) {
    StringBuilder s = new StringBuilder("<function type=\"class\"><arg name=\"class.name\">" + className + "</arg>");
    for (int i = 0; i < args.length; i += 2) s.append("<arg name=\"" + args[i] + "\">" + args[i + 1] + "</arg>");
    return s.append("</function>").toString();
  }

  @BeforeClass
  public static void startTwoProcesses() throws Exception {
    mail = new GreenMail(new ServerSetup(3025, "127.0.0.1", "smtp"));
    mail.start();
    // INSERT IGNORE keeps an existing user 1 row as it is.
    TestServer.sql("UPDATE settings SET value = '3025' WHERE name = 'mail_port'",
        "INSERT IGNORE INTO users VALUES (1, 'Ann', 'Lee', 'ann@example.com', NOW())");
    TestServer.start();
    String template = TestTemplates.store(null, "Timers", TEMPLATE, null);
    a = start(template, "A");
    b = start(template, "B");
    // B's trigger exists before Close, so its absence later shows that Close removed it.
    assertEquals(1, query("SELECT TRIGGER_NAME FROM QRTZ_TRIGGERS WHERE TRIGGER_NAME = '" + b + "step1ampb_pa'").size());
    assertTrue(TestServer.php("<request><cmd>do_action</cmd><user_id>1</user_id><workflow_id>" + b
        + "</workflow_id><action_id>4</action_id><variables/></request>").contains("OK"));
  }

  @AfterClass
  public static void stopMail() {
    mail.stop();
  }

  private static String start(String template, String title) throws Exception {
    String answer = TestServer.php("<request><cmd>init_workflow</cmd><user_id>1</user_id><template_id>" + template
        + "</template_id><action_id>100</action_id><variables/><title>" + title + "</title><dc_set_at_initialization/></request>");
    // The process id is the digits inside new_id.
    Matcher m = Pattern.compile("<new_id>(\\d+)</new_id>").matcher(answer);
    assertTrue(answer, m.find());
    return m.group(1);
  }

  private static List<String> query(String sql) throws Exception {
    List<String> rows = new ArrayList<>();
    // Each call opens its own connection and returns the first column of every row as a string.
    try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1/wfapp", "wfapp", "DB_PASSWORD_PLACEHOLDER");
         ResultSet rs = c.createStatement().executeQuery(sql)) {
      while (rs.next()) rows.add(rs.getString(1));
    }
    return rows;
  }

  private static List<String> currentSteps(String process) throws Exception {
    // is_history = 0 keeps only the current steps.
    return query("SELECT step_id FROM workflow_step WHERE is_history = 0 AND entry_id = " + process);
  }

  /** Messages with that subject, each as "recipient|text part". */
  private static List<String> mails(String subject) throws Exception {
    List<String> found = new ArrayList<>();
    for (MimeMessage m : mail.getReceivedMessages()) {
      if (subject.equals(m.getSubject())) {
        // Only the first recipient and the first body part are kept; the content is cast to
        // MimeMultipart.
        found.add(m.getAllRecipients()[0] + "|" + ((MimeMultipart) m.getContent()).getBodyPart(0).getContent());
      }
    }
    return found;
  }

  /** Process A's job fires a minute after its start; it has fired once A has left "Review". */
  private static void awaitTimer() throws Exception {
    // Checks once a second, up to 150 times, while A is still in step 1.
    for (int i = 0; i < 150 && currentSteps(a).contains("1"); i++) Thread.sleep(1000);
    // The extra 3 seconds give work after the step change, such as the Approve mail the tests look
    // for, time to arrive before they check.
    Thread.sleep(3000);
  }

  @Test
  public void timerFiresAndPerformsItsAction() throws Exception {
    awaitTimer();
    // Approve's result leads to step 3.
    assertEquals(List.of("3"), currentSteps(a));
    List<String> performed = mails("Process A: action Approve performed");
    assertEquals(1, performed.size());
    assertTrue(performed.get(0), performed.get(0).startsWith("ann@example.com|"));
  }

  @Test
  public void unscheduledTimerDoesNotFire() throws Exception {
    assertEquals(List.of(), query("SELECT TRIGGER_NAME FROM QRTZ_TRIGGERS WHERE TRIGGER_NAME = '" + b + "step1ampb_pa'"));
    awaitTimer();
    // Closing completed B, but its workflow_step row for step 1 stays current, and no timer moved
    // it on.
    assertEquals(List.of("1"), currentSteps(b));
    assertEquals(List.of(), mails("Process B: action Approve performed"));
  }

  @Test
  public void reachingAStepMailsTheInitiatorWhatTheTemplatesSay() throws Exception {
    List<String> reached = mails("Process A: step Review reached");
    assertEquals(1, reached.size());
    // The text part is the sentence followed directly by "workflow@localhost".
    assertEquals("ann@example.com|Process \"A\" (" + a + ") reached step \"Review\".workflow@localhost", reached.get(0));
  }

  @Test
  public void finishingAProcessMailsTheInitiatorAndTheParticipants() throws Exception {
    List<String> finished = mails("Process B is finished");
    assertEquals(2, finished.size());
    for (String m : finished) assertTrue(m, m.startsWith("ann@example.com|") && m.contains("Process \"B\" (" + b + ") is finished."));
    assertEquals(List.of("complete"), query("SELECT status FROM workflow_entry WHERE id = " + b));
  }
}
