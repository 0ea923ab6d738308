/*
 * Places the builder applet in a JFrame with a hand-made AppletStub, then drives its
 * GraphicBeanContainer with synthetic mouse events and button clicks, asserting on beans,
 * selections and the XML the container saves. The applet, the container and
 * GraphicBeanContainer.getEntities() are static and shared by every test. For that reason
 * drawTemplate and several tests first click the first item of the first menu, which reopen also
 * uses to empty the canvas before loadState. Each test body runs on the event thread through edt,
 * and the helpers that dispatch events or click buttons expect to be called there.
 */
package com.garvitor.workflow.wfbuilder.model.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.jdom.output.XMLOutputter;
import org.junit.BeforeClass;
import org.junit.Test;

import com.garvitor.workflow.TestServer;
import com.garvitor.workflow.wfbuilder.BuilderApplet;
import com.garvitor.workflow.wfbuilder.Controls.ConditionsCreatorPane;
import com.garvitor.workflow.wfbuilder.Controls.ConditionsPane;
import com.garvitor.workflow.wfbuilder.Controls.SelectDBLinkFrame;
import com.garvitor.workflow.wfbuilder.Controls.properties.functions.ConfigureFunctionFrame;
import com.garvitor.workflow.wfbuilder.Controls.properties.functions.FunctionsPropertiesFrame;
import com.garvitor.workflow.wfbuilder.Controls.properties.inputs.EditInputFrame;
import com.garvitor.workflow.wfbuilder.Controls.properties.inputs.InputsManagementFrame;
import com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.ActionBean;
import com.garvitor.workflow.wfbuilder.model.entity.property.functions.FunctionLocalDescriptor;

/** The builder's editing jobs as the mouse and the toolbar reach them (right button gives the popup trigger on press, as on Linux). */
public class BuilderEditingTest {
  /**
   * Static so that the helper methods and every test reach the same applet and container set up
   * once in openBuilder.
   */
  static BuilderApplet applet;
  static GraphicBeanContainer c;

  @BeforeClass
  public static void openBuilder() throws Exception {
    TestServer.start();
    // Group 7 is the group whose id the owner test expects to find in owners_seq as gr_7.
    TestServer.sql("INSERT IGNORE INTO user_groups VALUES (7, 'Clerks')");
    SwingUtilities.invokeAndWait(() -> {
      applet = new BuilderApplet();
      applet.setStub(new AppletStub() {
        public boolean isActive() { return true; }
        public URL getDocumentBase() { return null; }
        public URL getCodeBase() { return null; }
        // Only host, port and buffer_size have values; any other parameter, the document and code
        // bases and the applet context are null.
        public String getParameter(String name) {
          return name.equals("host") ? "127.0.0.1" : name.equals("port") ? String.valueOf(TestServer.BUILDER_PORT)
              : name.equals("buffer_size") ? "4096" : null;
        }
        public AppletContext getAppletContext() { return null; }
        public void appletResize(int width, int height) {}
      });
      JFrame frame = new JFrame();
      frame.add(applet);
      frame.setSize(1100, 800);
      frame.setVisible(true);
      // init runs after the frame is shown. validate then lays the container out, so its width and
      // height are set before at() scans them, and c is taken as the first GraphicBeanContainer
      // found under the content pane.
      applet.init();
      frame.validate();
      c = all(applet.getContentPane(), GraphicBeanContainer.class).get(0);
    });
  }

  /**
   * invokeAndWait would wrap an exception from the job in InvocationTargetException. Catching
   * every Throwable inside the job, assertion errors included, and rethrowing it on the test
   * thread lets JUnit report the original failure. invokeAndWait throws when it is called from the
   * event thread itself, so edt must be called from the test thread.
   */
  static void edt(Runnable job) throws Throwable {
    Throwable[] failure = new Throwable[1];
    SwingUtilities.invokeAndWait(() -> { try { job.run(); } catch (Throwable e) { failure[0] = e; } });
    if (failure[0] != null) throw failure[0];
  }

  static void mouse(int id, Point p, int button, boolean popupTrigger) {
    // The container is repainted synchronously before each event, so every event is handled
    // against the drawing left by the one before. Button 3 gives the BUTTON3 mask; any other
    // button, including 0 for moves, gives the BUTTON1 mask. The click count is always 1.
    c.paintImmediately(0, 0, c.getWidth(), c.getHeight());
    int modifiers = button == 3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
    c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers, p.x, p.y, 1, popupTrigger, button));
  }

  static void popup(Point p, String item) {
    // The popup trigger is set on the press only, as the class comment says. The item is then
    // looked up in every window by exact text; if several showing buttons match, the last one
    // found is clicked, and the assertion fails when none is showing.
    mouse(MouseEvent.MOUSE_PRESSED, p, 3, true);
    mouse(MouseEvent.MOUSE_RELEASED, p, 3, false);
    AbstractButton shown = null;
    for (java.awt.Window w : java.awt.Window.getWindows())
      for (AbstractButton b : all(w, AbstractButton.class)) if (b.isShowing() && item.equals(b.getText())) shown = b;
    assertNotNull(item + " in the popup", shown);
    shown.doClick();
  }

  static void click(Point p) {
    // A full click needs the press, release and clicked events in that order, each at the same
    // point.
    mouse(MouseEvent.MOUSE_PRESSED, p, 1, false);
    mouse(MouseEvent.MOUSE_RELEASED, p, 1, false);
    mouse(MouseEvent.MOUSE_CLICKED, p, 1, false);
  }

  static void drag(Point from, Point to) {
    // The move comes first so the container sees the pointer over the start point before the
    // press. The drag jumps straight to the target in one event, with no points in between.
    mouse(MouseEvent.MOUSE_MOVED, from, 0, false);
    mouse(MouseEvent.MOUSE_PRESSED, from, 1, false);
    mouse(MouseEvent.MOUSE_DRAGGED, to, 1, false);
    mouse(MouseEvent.MOUSE_RELEASED, to, 1, false);
  }

  /** A point of the bean's drawing, as the user sees it after painting. */
  static Point at(GenericGraphicBean bean) {
    // Every third pixel is tested with isSomeComponentClickable, scanning columns first, and the
    // middle hit in that order is returned; for example, five hits return the third. When the bean
    // is hit nowhere, the list is empty and get throws IndexOutOfBoundsException.
    c.paintImmediately(0, 0, c.getWidth(), c.getHeight());
    List<Point> points = new ArrayList<>();
    for (int x = 0; x < c.getWidth(); x += 3)
      for (int y = 0; y < c.getHeight(); y += 3)
        if (c.isSomeComponentClickable(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false)) == bean) points.add(new Point(x, y));
    return points.get(points.size() / 2);
  }

  /**
   * Depth-first and pre-order: each match is added before its own descendants. The root itself is
   * never included.
   */
  static <T> List<T> all(Container root, Class<T> type) {
    List<T> found = new ArrayList<>();
    for (Component child : root.getComponents()) {
      if (type.isInstance(child)) found.add(type.cast(child));
      if (child instanceof Container) found.addAll(all((Container) child, type));
    }
    return found;
  }

  static AbstractButton button(Container root, String text) {
    // Returns the first button whose text or tooltip equals the given string, so a button with
    // only an icon can be found by its tooltip. It returns null when there is no match, and the
    // callers then fail with a NullPointerException.
    for (AbstractButton b : all(root, AbstractButton.class)) if (text.equals(b.getText()) || text.equals(b.getToolTipText())) return b;
    return null;
  }

  static <T extends Component> T shown(Class<T> type) {
    // Only components inside the applet's layered pane are searched, so frames shown in separate
    // windows are not found; the first one showing is returned, or null.
    for (T frame : all(applet.getLayeredPane(), type)) if (frame.isShowing()) return frame;
    return null;
  }

  /**
   * Indexes the shared entity list by the order in which actions were added, so action(0) is the
   * first action drawn.
   */
  static GenericGraphicBean action(int i) { return GraphicBeanContainer.getEntities().getAction(i); }

  /** Start -> Step 1 -> Action 1 -> Step 2 -> Finish, with a condition action looping on Step 2. */
  static void drawTemplate() {
    // The canvas is emptied first because the entity list is shared across tests. The steps at
    // (50,50) and (400,300) become Step 1 and Step 2; later popups at (60,60) and (410,310) land
    // on those steps.
    applet.getJMenuBar().getMenu(0).getItem(0).doClick();
    popup(new Point(50, 50), "Add Step");
    popup(new Point(400, 300), "Add Step");
    popup(new Point(60, 60), "Add Action");
    ActionBean action = (ActionBean) action(0);
    // Dragging from 8 pixels inside the new action's connector to (420,310), inside Step 2, links
    // the action to Step 2, which the first test checks through getResultedStep.
    drag(new Point(action.getConnectorX() + 8, action.getConnectorY() + 8), new Point(420, 310));
    popup(new Point(410, 310), "Add Finish");
    popup(new Point(410, 310), "Add Condition action");
    popup(new Point(60, 60), "Add Start");
  }

  static String[] saved() {
    // Ids and the temporary save hash are created first, in the same order reopen uses, before
    // both the saved state and the template XML are serialised to strings for comparison.
    c.createIdForAllBeans();
    c.createTmpSaveHash();
    return new String[] {new XMLOutputter().outputString(c.saveState()), new XMLOutputter().outputString(c.createTemplateXML())};
  }

  static void reopen() {
    // A round trip without the server: the state is saved, the canvas is emptied through the first
    // menu item, and the saved state is loaded back.
    c.createIdForAllBeans();
    c.createTmpSaveHash();
    org.jdom.Element state = c.saveState();
    applet.getJMenuBar().getMenu(0).getItem(0).doClick();
    c.loadState(state);
  }

  @Test(timeout = 60000)
  public void drawnTemplateReopensWithTheSameBeansAndLinks() throws Throwable {
    edt(() -> {
      drawTemplate();
      // The expected label has two spaces between the word and the number.
      assertEquals("Step  2", ((ActionBean) action(0)).getResultedStep().getLabel());
      // Asserts the type code of the third action, the last one added by drawTemplate.
      assertEquals(10, action(2).getType());
      assertTrue(c.checkTemplateBeforeSaving().isOk());
      String[] before = saved();
      reopen();
      assertEquals(6, GraphicBeanContainer.getEntities().getAllBeansSize());
      // Both serialisations after reopening must equal the ones from before, so loading must bring
      // back the same ids, beans and links.
      assertEquals(before[0], saved()[0]);
      assertEquals(before[1], saved()[1]);
    });
  }

  @Test(timeout = 60000)
  public void splitActionWithAnAddedSplitPointReopens() throws Throwable {
    edt(() -> {
      drawTemplate();
      // Split on the first action leaves a bean with type code 9 selected and enables the
      // add-split button. Clicking that button adds a split point, which must then survive the
      // state round trip.
      popup(at(action(0)), "Split");
      assertEquals(9, c.getSelectedBean().getType());
      assertTrue(applet.getButtAddSplit().isEnabled());
      applet.getButtAddSplit().doClick();
      String before = saved()[0];
      reopen();
      assertEquals(before, saved()[0]);
    });
  }

  @Test(timeout = 60000)
  public void ownerChosenInConditionsCreatorReachesTheTemplateXml() throws Throwable {
    edt(() -> {
      drawTemplate();
      // The popup at (410,310) is on Step 2. Add Owner adds a row, and the last Edit button is
      // taken as the one belonging to that new row.
      popup(new Point(410, 310), "Owner");
      ConditionsPane owners = all(applet.getContentPane(), ConditionsPane.class).get(0);
      button(owners, "Add Owner").doClick();
      List<AbstractButton> edits = new ArrayList<>();
      for (AbstractButton b : all(owners, AbstractButton.class)) if ("Edit".equals(b.getText())) edits.add(b);
      edits.get(edits.size() - 1).doClick();
      ConditionsCreatorPane creator = all(applet.getContentPane(), ConditionsCreatorPane.class).get(0);
      List<JComboBox> combos = all(creator, JComboBox.class);
      // The first combo chooses the Group kind and the second takes its first entry, which the
      // assertion expects to be group 7; the result is kept as gr_7| in owners_seq.
      combos.get(0).setSelectedItem("Group");
      combos.get(1).setSelectedIndex(0);
      button(creator, "Add").doClick();
      button(creator, "Ok").doClick();
      assertTrue(saved()[1].contains("<arg name=\"owners_seq\">gr_7|</arg>"));
    });
  }

  @Test(timeout = 60000)
  public void pluginFunctionConfiguredOnAnActionIsInItsFunctions() throws Throwable {
    edt(() -> {
      drawTemplate();
      // The fourth item of the first menu opens the inputs frame. One Upload Document input named
      // Contract and one Folder input named Archive are added, each named through the first text
      // field of its edit frame.
      applet.getJMenuBar().getMenu(0).getItem(3).doClick();
      InputsManagementFrame inputs = shown(InputsManagementFrame.class);
      for (String[] input : new String[][] {{"Upload Document", "Contract"}, {"Folder", "Archive"}}) {
        button(inputs, input[0]).doClick();
        EditInputFrame edit = shown(EditInputFrame.class);
        all(edit, JTextField.class).get(0).setText(input[1]);
        button(edit, "Ok").doClick();
      }
      button(inputs, "Ok").doClick();
      popup(at(action(0)), "Functions");
      FunctionsPropertiesFrame functions = shown(FunctionsPropertiesFrame.class);
      button(functions, "Add Move Document to Folder").doClick();
      ConfigureFunctionFrame configure = shown(ConfigureFunctionFrame.class);
      // Index 0 is chosen in every combo of the function's configuration frame, so document_id
      // gets the first template variable.
      for (JComboBox combo : all(configure, JComboBox.class)) combo.setSelectedIndex(0);
      button(configure, "Ok").doClick();
      button(functions, "Ok").doClick();
      List list = action(0).getModel().getFunctions().getFunctionList();
      assertEquals(1, list.size());
      assertEquals("com.garvitor.workflow.plugins.functions.movedocumenttofolder", ((FunctionLocalDescriptor) list.get(0)).getType());
      // The variable's name is read from the container instead of written out, because the builder
      // generates it.
      String document = ((org.jdom.Element) c.getTemplateVariables().getChildren("variable").get(0)).getAttributeValue("name");
      String xml = saved()[1];
      assertTrue(xml.contains("movedocumenttofolder.FunctionProviderImpl"));
      assertTrue(xml.contains("<arg name=\"document_id\">" + document + "</arg>"));
    });
  }

  @Test(timeout = 60000)
  public void undoneSplitLeavesItsActionSelectedForDelete() throws Throwable {
    edt(() -> {
      drawTemplate();
      popup(at(action(0)), "Split");
      applet.getButtUndoSplit().doClick();
      // After undoing the split, the selection is expected to hold a bean with type code 3, and
      // Delete must then remove exactly one action.
      assertEquals(3, c.getSelectedBean().getType());
      int actions = GraphicBeanContainer.getEntities().getActionsSize();
      applet.getButtDelete().doClick();
      assertEquals(actions - 1, GraphicBeanContainer.getEntities().getActionsSize());
    });
  }

  @Test(timeout = 60000)
  public void specifyOwnerAfterStartModeGivesTheInitiatorAgain() throws Throwable {
    edt(() -> {
      drawTemplate();
      popup(new Point(410, 310), "Owner");
      ConditionsPane owners = all(applet.getContentPane(), ConditionsPane.class).get(0);
      // Switching to the start-time owner mode and back to Specify Owner must leave exactly one
      // Edit button, that is, one owner row.
      button(owners, "Owner selected at process start").doClick();
      button(owners, "Specify Owner").doClick();
      int edits = 0;
      for (AbstractButton b : all(owners, AbstractButton.class)) if ("Edit".equals(b.getText())) edits++;
      assertEquals(1, edits);
    });
  }

  @Test(timeout = 60000)
  public void inputsWithoutHelpTextAreSaved() throws Throwable {
    edt(() -> {
      applet.getJMenuBar().getMenu(0).getItem(0).doClick();
      // The variable has no help-text attribute, and pressing Ok in the inputs frame must still
      // keep it with its label.
      org.jdom.Element root = new org.jdom.Element("root").addContent(new org.jdom.Element("template_variables").addContent(new org.jdom.Element("variable")
          .setAttribute("name", "note").setAttribute("label", "Note").setAttribute("type", "String").setAttribute("ii_type", "fields")));
      c.setVariables(root);
      applet.getJMenuBar().getMenu(0).getItem(3).doClick();
      button(shown(InputsManagementFrame.class), "Ok").doClick();
      org.jdom.Element note = (org.jdom.Element) c.getTemplateVariables().getChildren("variable").get(0);
      assertEquals("Note", note.getAttributeValue("label"));
    });
  }

  @Test(timeout = 60000)
  public void clickBesideTheTreeKeepsTheDatabaseLinkFrameOpen() throws Throwable {
    edt(() -> {
      org.jdom.Element db = new org.jdom.Element("root").addContent(new org.jdom.Element("folder").setAttribute("id", "7").setAttribute("title", "Sales")
          .addContent(new org.jdom.Element("table").setAttribute("id", "12").setAttribute("title", "Orders")
              .addContent(new org.jdom.Element("field").setAttribute("title", "name"))));
      // The last array entry names the field by folder id, table id and field title joined by
      // dots. The tree is expected to open with that field selected, since its selection path
      // gives the row clicked later.
      SelectDBLinkFrame frame = new SelectDBLinkFrame(db, applet, new Object[] {null, null, null, null, null, new JTextField(), new JButton(), null, "7.12.name"});
      JTree tree = all(frame.getContentPane(), JTree.class).get(0);
      // (400,400) lies outside every row, so this click must leave the frame open. A click 2
      // pixels inside the selected field's bounds must close it.
      tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, 400, 400, 1, false));
      assertFalse(frame.isClosed());
      java.awt.Rectangle field = tree.getPathBounds(tree.getSelectionPath());
      tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, field.x + 2, field.y + 2, 1, false));
      assertTrue(frame.isClosed());
    });
  }
}
