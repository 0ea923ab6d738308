/*
 * Drives the builder applet through the shared TestBuilder helpers against the server's builder
 * port, then checks what the server and the wfapp database hold after a save. All tests share the
 * one applet started before the class runs, so templates saved by earlier tests stay in the
 * database and in the open dialog's list.
 */
package com.garvitor.workflow.wfbuilder;

import static com.garvitor.workflow.TestBuilder.*;
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.imageio.ImageIO;
import javax.swing.JList;

import org.jdom.Element;
import org.junit.BeforeClass;
import org.junit.Test;

import com.garvitor.workflow.TestServer;
import com.garvitor.workflow.TestTemplates;
import com.garvitor.workflow.wfbuilder.communication.WorkflowServerConnector;

/** The builder applet in its example host against the running server (one applet per JVM). */
public class BuilderAppletTest {
  @BeforeClass
  public static void startApplet() throws Exception {
    // The applet parameters are given as name=value strings; the buffer size matches the one
    // TestTemplates.connector uses on the same port.
    start("host=127.0.0.1", "port=" + TestServer.BUILDER_PORT, "buffer_size=4096");
  }

  @Test
  public void startShowsWindowWithProcessTypes() {
    assertTrue(frame.isShowing());
    assertTrue(BuilderApplet.getAllProcessTypes().toString().contains("Test"));
  }

  @Test
  public void saveStoresDrawnTemplate() throws Exception {
    String id = drawAndSave("drawn");
    WorkflowServerConnector connector = TestTemplates.connector();
    assertNotNull(connector.getTemplate(id));
    Element beans = connector.getGraphicConfiguration().getChild("beans");
    // The graphic configuration read back through a fresh connector is expected to hold exactly
    // three beans under its beans child.
    assertEquals(3, beans.getChildren().size());
    // the step's picture shows the diagram: some pixel is not white
    try (Connection c = DriverManager.getConnection("jdbc:mariadb://127.0.0.1/wfapp", "wfapp", "DB_PASSWORD_PLACEHOLDER");
         PreparedStatement st = c.prepareStatement("SELECT picture FROM template_step_pictures WHERE template_id = ?")) {
      st.setString(1, id);
      ResultSet r = st.executeQuery();
      assertTrue(r.next());
      BufferedImage picture = ImageIO.read(r.getBinaryStream(1));
      boolean drawn = false;
      for (int x = 0; x < picture.getWidth(); x++)
        for (int y = 0; y < picture.getHeight(); y++) {
          int p = picture.getRGB(x, y);
          // getRGB packs ARGB into an int, so the masks pick blue, green and red. A pixel counts
          // as drawn when its darkest channel is below 0xe0 (224): white 0xffffffff gives 255 in
          // each channel and is skipped, while black gives 0 and sets drawn.
          drawn |= Math.min(p & 0xff, Math.min(p >> 8 & 0xff, p >> 16 & 0xff)) < 0xe0;
        }
      assertTrue(drawn);
    }
  }

  @Test
  public void openDrawsTheBeansOfAStoredTemplate() throws Exception {
    drawAndSave("to open");
    menu("New");
    // After New the canvas must be empty, so the three beans counted after loading can only come
    // from the stored template.
    assertEquals(0, beans());
    menu("Open...");
    JList list = find(dialog("Load Template"), JList.class, null);
    // The list model is read and the selection set on the event thread. When several stored
    // templates are named "to open", setSelectedIndex runs for each of them and the last one wins.
    edt(() -> {
      for (int i = 0; i < list.getModel().getSize(); i++)
        if (list.getModel().getElementAt(i).toString().equals("to open")) list.setSelectedIndex(i);
      return null;
    });
    click("Load Template", "Load");
    assertEquals(3, beans());
    assertNotNull(edt(() -> container.getImage()));
  }
}
