package com.garvitor.workflow.wfserver.communication;

import static org.junit.Assert.*;

import org.jdom.Element;
import org.junit.BeforeClass;
import org.junit.Test;

import com.garvitor.workflow.TestServer;
import com.garvitor.workflow.TestTemplates;

/** The administrative requests of the external-application port. */
public class AdminRequestsTest {
  @BeforeClass
  public static void start() {
    TestServer.start();
  }

  static Element php(String cmd, String rest) throws Exception {
    return TestTemplates.xml(TestServer.php("<request><cmd>" + cmd + "</cmd>" + rest + "</request>"));
  }

  @Test
  public void groupIsAddedEditedListedAndDeleted() throws Exception {
    String id = php("add_template_group", "<group_name>Admin</group_name>").getChildText("RESULT");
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
  public void serverInfoTellsVersionAndMemory() throws Exception {
    Element info = php("get_info_about_wfserver", "").getChild("wf_server");
    assertTrue(Long.parseLong(info.getChildText("wfs_total_memory")) > 0);
    assertNotNull(info.getChildText("wfs_version"));
  }
}
