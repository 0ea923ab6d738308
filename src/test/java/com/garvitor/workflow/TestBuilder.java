package com.garvitor.workflow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import com.garvitor.workflow.wfbuilder.BuilderApplet;
import com.garvitor.workflow.wfbuilder.BuilderAppletHost;
import com.garvitor.workflow.wfbuilder.model.container.GraphicBeanContainer;

/** Starts the builder through its example host and works it as a user does: popups, menus, modal dialogs. */
public final class TestBuilder {
  public static JFrame frame;
  public static GraphicBeanContainer container;

  public static void start(String... parameters) throws Exception {
    TestServer.start();
    frame = BuilderAppletHost.show(new BuilderApplet(), parameters);
    container = find(frame, GraphicBeanContainer.class, null);
  }

  /** A new template: start -> step -> finish, drawn through the workspace popups, then saved under name; the id the server gave. */
  public static String drawAndSave(String name) throws Exception {
    menu("New");
    popup(300, 200, "Add Step");
    popup(320, 220, "Add Start");
    popup(320, 220, "Add Finish");
    menu("Save...");
    Dialog save = dialog("Save Template As");
    edt(() -> { find(save, javax.swing.JTextField.class, null).setText(name); return null; });
    click("Save Template As", "Save");
    click("Save Template", "OK");     // the process type: the first of the list
    click("Message", "OK");
    return container.getTemplateId();
  }

  /** Right mouse button released at (x, y) of the workspace, then the popup item with this text. */
  public static void popup(int x, int y, String item) throws Exception {
    edt(() -> { container.dispatchEvent(new MouseEvent(container, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON3_DOWN_MASK, x, y, 1, true, MouseEvent.BUTTON3)); return null; });
    edt(() -> {
      for (Window w : Window.getWindows()) {
        AbstractButton b = w.isShowing() ? find(w, AbstractButton.class, item) : null;
        if (b != null && b.isShowing()) { b.doClick(); SwingUtilities.getAncestorOfClass(JPopupMenu.class, b).setVisible(false); return null; }
      }
      throw new AssertionError("no popup item " + item);
    });
  }

  /** Items of the Template menu; they may open modal dialogs, so the click is not waited for. */
  public static void menu(String item) throws Exception {
    AbstractButton b = edt(() -> find(frame, AbstractButton.class, item));
    SwingUtilities.invokeLater(b::doClick);
  }

  public static void click(String dialogTitle, String button) throws Exception {
    Dialog d = dialog(dialogTitle);
    edt(() -> { find(d, AbstractButton.class, button).doClick(); return null; });
  }

  /** The beans on the workspace. */
  public static int beans() throws Exception {
    return edt(() -> { container.createTmpSaveHash(); return container.saveState().getChild("beans").getChildren().size(); });
  }

  /** The showing dialog with this title, waited for up to 20 s. */
  public static Dialog dialog(String title) throws Exception {
    for (int i = 0; i < 200; i++) {
      for (Window w : Window.getWindows())
        if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle())) return (Dialog) w;
      Thread.sleep(100);
    }
    throw new AssertionError("no dialog " + title);
  }

  /** The first component of this class (and text, for buttons) under root. */
  public static <T> T find(Component root, Class<T> type, String text) {
    if (type.isInstance(root) && (text == null || text.equals(((AbstractButton) root).getText()))) return type.cast(root);
    if (root instanceof Container)
      for (Component c : ((Container) root).getComponents()) {
        T found = find(c, type, text);
        if (found != null) return found;
      }
    if (root instanceof javax.swing.JMenu) return find(((javax.swing.JMenu) root).getPopupMenu(), type, text);
    return null;
  }

  public static <T> T edt(Callable<T> work) throws Exception {
    FutureTask<T> task = new FutureTask<>(work);
    SwingUtilities.invokeAndWait(task);
    return task.get();
  }
}
