/*
 * Builds an internal frame where a user edits a list of workflow inputs. The inputs are loaded
 * from the <variable> children of a given element and written back as a <template_variables>
 * element. The constructor lays out the fixed controls, turns each <variable> into a row of Swing
 * controls stored as an Object[] in list__AllRowComponents, and then lays those rows out. Adding,
 * deleting and changing a type all update that list, and adding or deleting calls
 * paintAllComponents to rebuild the scrolling pane. paintAllComponents, updateModel and the
 * listeners all read the row arrays by fixed slot index. Ok runs updateModel and, if it succeeds,
 * passes the result to the builder and closes the frame.
 */
package com.garvitor.workflow.wfbuilder.Controls;

import com.garvitor.DrasaVio.WorkflowLogFactory;
import com.garvitor.workflow.BuilderExternalClasses.IVariablesDOM_Description;
import com.garvitor.workflow.wfbuilder.BuilderApplet;
import com.garvitor.workflow.wfbuilder.Utils.Id_LabelStructure;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.jdom.Element;

/**
 * Dialog-style internal frame that is shown inside the BuilderApplet; it keeps its own row list
 * and reports back to the builder only through setTemplateVariables when Ok succeeds.
 */
public class TemplateUserInputFrame
    extends JInternalFrame implements IVariablesDOM_Description {
  private Log logger =
    WorkflowLogFactory.getExtendLog(TemplateUserInputFrame.class);

  //Элементы управления
  private JScrollPane sp__VariablesTable = new JScrollPane();
  /**
   * Adds a blank input row through TUI_Frame_butt__AddVariable_actionAdapter and addVariable.
   */
  private JButton butt__AddVariable = new JButton();
  /**
   * Upper part of the content pane, holding the header labels, the add button and the scroll pane;
   * Ok and Cancel sit below it.
   */
  private JPanel panel__UserInput = new JPanel();
  /**
   * Scroll pane view that paintAllComponents clears and refills on every redraw; its null layout
   * means every child needs explicit bounds.
   */
  private JPanel pane__Variables = new JPanel();
  /**
   * Each element is an Object[10] with fixed slots: 0 title field, 1 type combo, 2 help text
   * field, 3 scope combo, 4 delete button, 5 db path field, 6 select-table button, 7 variable
   * name, 8 system value string or null, 9 type icon label. initTable, addVariable,
   * paintAllComponents, updateModel and the type listener all rely on this order.
   */
  private List list__AllRowComponents = new ArrayList();
  /**
   * List, содержит элементы <variable>, которые не отображаются на экране.
   * При формировании результирующего <template_variables> добавляем и этот список.
   */
  private List list__HiddenInputs = new ArrayList(); //Used in method "updateModel()"

  /**
   * Preferred width of pane__Variables, left at -1 until initSwingComponents sets it, so that
   * method must run before paintAllComponents.
   */
  private int I__VariablesPaneWidth = -1;

//static window components
  public static final String TITLE_TYPE__TEXT = "Text";
  /**
   * Visible titles of the type combo items; each is paired with an icon below through
   * titlesAndIconsByType.
   */
  public static final String TITLE_TYPE__NUMBER = "Number";
  public static final String TITLE_TYPE__STRING = "String";
  public static final String TITLE_TYPE__YES_NO = "True/False";
  public static final String TITLE_TYPE__DATE = "DATE";
  public static final String TITLE_TYPE__DB_LINK = "Table property";
  public static final String TITLE_TYPE__NOTIF_LIST = "Notification List";
  public static final String TITLE_TYPE__DSG = "User/Group";
  public static final String TITLE_TYPE__DOCUMENT = "Upload Document";
  public static final String TITLE_TYPE__COMMENT = "Comment";
  public static final String TITLE_TYPE__GARVITOR_DOCUMENT = "Existing Document";
  public static final String TITLE_TYPE__FOLDER = "Folder";

  /**
   * Icon file names looked up through builder.getIcon with the toolbar image path.
   */
  public static final String ICON_TYPE__TEXT = "document/text.gif";
  public static final String ICON_TYPE__NUMBER = "input/number.gif";
  public static final String ICON_TYPE__STRING = "input/string.gif";
  public static final String ICON_TYPE__YES_NO = "input/bool.gif";
  public static final String ICON_TYPE__DATE = "input/date.gif";
  public static final String ICON_TYPE__DB_LINK = "document/table.gif";
  public static final String ICON_TYPE__NOTIF_LIST = "notify.gif";
  public static final String ICON_TYPE__DSG = "input/user.gif";
  public static final String ICON_TYPE__DOCUMENT = "document/document.gif";
  public static final String ICON_TYPE__COMMENT = "message.gif";
  public static final String ICON_TYPE__GARVITOR_DOCUMENT = "document/document.gif";
  public static final String ICON_TYPE__FOLDER = "folder_edit.gif";


  /**
   * Keyed by the type id stored in the <variable> type attribute. Each entry is built as (title,
   * icon name) and is read back with toString for the title and getId for the icon name. Hashtable
   * rejects null keys, so a null type fails on lookup.
   */
  private static final Map titlesAndIconsByType = new Hashtable();
  static {
    // The twelve keys here are exactly the twelve ids offered by createComboBoxVariableType, so a
    // type chosen in a combo always finds an entry.
    titlesAndIconsByType.put("Boolean",
                             new Id_LabelStructure(
        TITLE_TYPE__YES_NO, ICON_TYPE__YES_NO));
    titlesAndIconsByType.put("Comment",
                             new Id_LabelStructure(
        TITLE_TYPE__COMMENT, ICON_TYPE__COMMENT));
    titlesAndIconsByType.put("GarviTor_Document",
                             new Id_LabelStructure(
        TITLE_TYPE__GARVITOR_DOCUMENT,
        ICON_TYPE__GARVITOR_DOCUMENT));
    titlesAndIconsByType.put("DATE",
                             new Id_LabelStructure(
        TITLE_TYPE__DATE, ICON_TYPE__DATE));
    titlesAndIconsByType.put("db_column",
                             new Id_LabelStructure(
        TITLE_TYPE__DB_LINK, ICON_TYPE__DB_LINK));
    titlesAndIconsByType.put("Document",
                             new Id_LabelStructure(
        TITLE_TYPE__DOCUMENT, ICON_TYPE__DOCUMENT));
    titlesAndIconsByType.put("dyn_sel_gr",
                             new Id_LabelStructure(
        TITLE_TYPE__DSG, ICON_TYPE__DSG));
    titlesAndIconsByType.put("Folder",
                             new Id_LabelStructure(
        TITLE_TYPE__FOLDER, ICON_TYPE__FOLDER));
    titlesAndIconsByType.put("Number",
                             new Id_LabelStructure(
        TITLE_TYPE__NUMBER, ICON_TYPE__NUMBER));
    titlesAndIconsByType.put("String",
                             new Id_LabelStructure(
        TITLE_TYPE__STRING, ICON_TYPE__STRING));
    titlesAndIconsByType.put("Text",
                             new Id_LabelStructure(
        TITLE_TYPE__TEXT, ICON_TYPE__TEXT));
    // Uses literals with the same values as TITLE_TYPE__NOTIF_LIST and ICON_TYPE__NOTIF_LIST.
    titlesAndIconsByType.put("nl",
                             new Id_LabelStructure("Notification List", "notify.gif"));
  }

  /**
   * Returns the title for a type id; a type that is not one of the keys above gives null from get,
   * and the following toString call throws NullPointerException.
   */
  private static String getTitleByType(String strType) {
    Id_LabelStructure id_labelStructure = (Id_LabelStructure)
        titlesAndIconsByType.get(strType);
    String strTitle = id_labelStructure.toString();
    return strTitle;
  }

  /**
   * Returns the icon file name for a type id; as with getTitleByType, the id must be one of the
   * keys put in the static block.
   */
  private static String getIconNameByType(String strType) {
    Id_LabelStructure id_labelStructure = (Id_LabelStructure)
        titlesAndIconsByType.get(strType);
    String strIconName = id_labelStructure.getId();
    return strIconName;
  }

  /**
   * Number of characters in names made by generateUniqueVariableName.
   */
  private static final int VARIABLE_NAME_LENGTH = 15;

  /**
   * Must be set before initSwingComponents, which reads the builder's size and icons.
   */
  BuilderApplet builder;
  private JButton butt__Ok = new  JButton("Ok");
  private JButton butt__Cancel = new JButton("Cancel");

//------------------------------------------------------------------------- Constants
  public static final int WIDTH_ICON = 20;
  /**
   * Column widths laid left to right in both the header row and each input row; WIDTH_ICON also
   * serves as the height of every row control.
   */
  public static final int WIDTH_TITLE = 200;
  public static final int WIDTH_TYPE = 150;
  public static final int WIDTH_SELECT_DB = 120;
  public static final int WIDTH_HELP_TEXT = 150;
  public static final int WIDTH_SCOPE = 80;
  public static final int WIDTH_DELETE = 80;
//-------------------------------------------------------------------------------------

  public TemplateUserInputFrame(Element _variables, BuilderApplet _builder) {
    super(" Inputs Management ");
    // Assigned first because initSwingComponents centres the frame on the builder and loads icons
    // from it.
    this.builder = _builder;

    //Init swing components.
    this.initSwingComponents();

    //Init table
    List list_Variables = _variables.getChildren("variable");
    // Rows are created after initSwingComponents so that I__VariablesPaneWidth is already set when
    // paintAllComponents uses it.
    initTable(list_Variables);

    this.repaint();
    this.paintAllComponents();
  }

  /**
   * Creates one row array per <variable> element, in document order, wires its listeners and
   * appends it to list__AllRowComponents; it places nothing on screen, leaving that to
   * paintAllComponents.
   */
  private void initTable(List list_Variables) {
    for (int i = 0; i < list_Variables.size(); i++) {
      Element el_Variable = (Element) list_Variables.get(i);
      String strName = el_Variable.getAttributeValue("name");
      // The type attribute must be one of the twelve map keys, because getIconByType below is
      // called with it before any check.
      String strType = el_Variable.getAttributeValue("type");
      String strLabel = el_Variable.getAttributeValue("label");
      String strHelpText = el_Variable.getAttributeValue("help_text");
      // The out attribute must be present, since its value is compared with equals right after;
      // "on" counts as allowed out and any other value does not.
      String strAllowOut = el_Variable.getAttributeValue("out");
      // The system_value attribute goes to slot 8 and is written back unchanged by updateModel
      // unless the type listener clears it.
      String strDBPath = el_Variable.getAttributeValue("system_value");
      String strDPPathString = el_Variable.getAttributeValue("db_path");

//Identifying value of variable that this input is allowed to take on beyond the parent process.
      boolean is_AllowOut = strAllowOut.equals("on");

//Create components
      Icon typeIcon = getIconByType(strType);
      // The icon label is kept in slot 9 so that the type listener can swap its icon later.
      JLabel lblIcon = new JLabel(typeIcon);
      JTextField txtTitle = new JTextField(strLabel);
      txtTitle.setEnabled(true);
      JComboBox cmbType = this.createComboBoxVariableType();
      cmbType.setEnabled(true);
      setComboBoxSelectedItem(cmbType, strType);
      JTextField tf_HelpText = new JTextField(strHelpText);
      tf_HelpText.setEnabled(true);
      JComboBox cmbScope = this.createComboboxScope();
      // The scope combo ids are the strings "false" (Global) and "true" (Start only); out="on"
      // gives "false" and selects Global, while out="off" gives "true" and selects Start only.
      // updateModel reverses this mapping.
      setComboBoxSelectedItem(cmbScope, String.valueOf(!is_AllowOut));
      // Notification list inputs ("nl") get a disabled scope combo; its selection is still read by
      // updateModel.
      cmbScope.setEnabled(!strType.equals("nl"));
      //
      JButton btnDelete = new JButton();
      btnDelete.setEnabled(true);
      Icon iconDelete = builder.getIcon(BuilderApplet.IMAGE_PATH_TOOLBAR,
                                        "cancel.gif");
      btnDelete.setIcon(iconDelete);
      //
      JTextField tf_DBPath = new JTextField("");
      // The path field and the select-table button are enabled only for the db_column type;
      // updateModel writes db_path only when that button is enabled.
      tf_DBPath.setEnabled(strType.equals("db_column"));
      tf_DBPath.setEditable(false);
      if (strDPPathString != null && strDPPathString.length() > 0) {
        tf_DBPath.setText(strDPPathString);
      }
      JButton butt_ShowFrameSelectDb = new JButton("Select Table Field");
      butt_ShowFrameSelectDb.setEnabled(strType.equals("db_column"));
      // This label is replaced on every paintAllComponents call by the path field text or the
      // default caption.
      if (strDPPathString != null && strDPPathString.length() > 0) {
        butt_ShowFrameSelectDb.setText(strDPPathString);
      }

      //Create variables with names of component's names
      Object[] row = new Object[10];
      // Fills the slots in the order documented on list__AllRowComponents; paintAllComponents and
      // updateModel read them back by index.
      int col = 0;
      row[col++] = txtTitle;
      row[col++] = cmbType;
      row[col++] = tf_HelpText;
      row[col++] = cmbScope;
      row[col++] = btnDelete;
      row[col++] = tf_DBPath;
      row[col++] = butt_ShowFrameSelectDb;
      //additional info: name and system value
      row[col++] = strName;
      row[col++] = strDBPath;
      //Icon, depends on value of variable type
      row[col++] = lblIcon;
      this.list__AllRowComponents.add(row);

//add action listeners to swing components
      butt_ShowFrameSelectDb.addActionListener(new
          TemplateUserInputFrame.butt_ShowFrame_ActionAdapter(row));
      // The same row array is given to the delete adapter, so deleteVariables can remove exactly
      // this row.
      btnDelete.addActionListener(new TUI_Frame_butt__DeleteVariables_actionAdapter(this, row));
      // Added after setComboBoxSelectedItem above, so setting the loaded type does not fire the
      // listener, which would otherwise clear slot 8 and the path for non-db types.
      cmbType.addItemListener(new TemplateUserInputFrame.
                              CB_VariablesType_ItemAdapter(row));
      // Only the title and help text fields get the key listener.
      txtTitle.addKeyListener(new MyKeyListener(txtTitle));
      tf_HelpText.addKeyListener(new MyKeyListener(tf_HelpText));
    } //for (int i = 0; i < list_Variables.size(); i++)
  }

/**
 * Creates all swing components and translates it to main window
 */
  private void initSwingComponents() {
//general settings
    getContentPane().setLayout(null);
    // Fixed frame size; the frame is centred on the builder, so a builder smaller than 815×360
    // gives negative coordinates.
    int I_Width = 815;
    int I_Height = 360;
    setBounds( (builder.getWidth() - I_Width) / 2,
              (builder.getHeight() - I_Height) / 2,
              I_Width, I_Height);

    panel__UserInput.setLayout(null);
//panel of inputs management
    panel__UserInput.setBounds(0, 0,
                               I_Width,
                               3*I_Height / 4);
    // Null layout: paintAllComponents positions each row control by hand.
    pane__Variables.setLayout(null);
    butt__AddVariable.setText("Add input  ");
    butt__AddVariable.setBounds(new Rectangle(25, 10, 90, 20));
    butt__AddVariable.setMargin(new Insets(0,0,0,0));
    butt__AddVariable.addActionListener(new
        TemplateUserInputFrame.TUI_Frame_butt__AddVariable_actionAdapter(this));
    butt__AddVariable.setIcon(builder.getIcon(BuilderApplet.IMAGE_PATH_TREE,
        "document/table.gif"));
    JLabel label_Icon = new JLabel("");
    JLabel label_Title = new JLabel("Input name");
    JLabel label_Type = new JLabel("Input type");
    JLabel label_SelectDb = new JLabel("");
    JLabel label_HelpText = new JLabel("Help text");
    JLabel label_Scope = new JLabel("Scope");
    JLabel label_Delete = new JLabel("Delete");
    // Header labels sit 3 pixels below the add button: 10 + 20 + 3 = 33.
    int I_YForHeaderLabels = butt__AddVariable.getY() +
        butt__AddVariable.getHeight() + 3;
    // Starts at x 27, which is the scroll pane's x of 25 plus the row icon's x of 2, so each
    // header lines up with its row column: 27, 47, 247, 397, 517, 667 and 747.
    label_Icon.setBounds(27, I_YForHeaderLabels,
                         TemplateUserInputFrame.WIDTH_ICON,
                         TemplateUserInputFrame.WIDTH_ICON);
    label_Title.setBounds(label_Icon.getX() + label_Icon.getWidth(),
                          I_YForHeaderLabels,
                          TemplateUserInputFrame.WIDTH_TITLE,
                          TemplateUserInputFrame.WIDTH_ICON);
    label_Type.setBounds(label_Title.getX() + label_Title.getWidth(),
                         I_YForHeaderLabels,
                         TemplateUserInputFrame.WIDTH_TYPE,
                         TemplateUserInputFrame.WIDTH_ICON);
    label_SelectDb.setBounds(label_Type.getX() + label_Type.getWidth(),
                             I_YForHeaderLabels,
                             TemplateUserInputFrame.WIDTH_SELECT_DB,
                             TemplateUserInputFrame.WIDTH_ICON);
    label_HelpText.setBounds(label_SelectDb.getX() + label_SelectDb.getWidth(),
                             I_YForHeaderLabels,
                             TemplateUserInputFrame.WIDTH_HELP_TEXT,
                             TemplateUserInputFrame.WIDTH_ICON);
    label_Scope.setBounds(label_HelpText.getX() + label_HelpText.getWidth(),
                          I_YForHeaderLabels,
                          TemplateUserInputFrame.WIDTH_SCOPE,
                          TemplateUserInputFrame.WIDTH_ICON);
    label_Delete.setBounds(label_Scope.getX() + label_Scope.getWidth(),
                           I_YForHeaderLabels,
                           TemplateUserInputFrame.WIDTH_DELETE,
                           TemplateUserInputFrame.WIDTH_ICON);
    panel__UserInput.add(label_Icon);
    panel__UserInput.add(label_Title);
    panel__UserInput.add(label_Type);
    panel__UserInput.add(label_SelectDb);
    panel__UserInput.add(label_Scope);
    panel__UserInput.add(label_HelpText);
    panel__UserInput.add(label_Delete);
    // With the panel at 815×270 (three quarters of 360), the scroll pane sits at (25, 55) and
    // measures 765×210.
    sp__VariablesTable.setBounds(new Rectangle(25,
                                               butt__AddVariable.getY() +
                                               butt__AddVariable.getHeight() +
                                               25,
                                               panel__UserInput.getWidth() - 50,
                                               panel__UserInput.getHeight() -
                                               butt__AddVariable.getY() -
                                               butt__AddVariable.getHeight() -
                                               30));
    sp__VariablesTable.getViewport().add(pane__Variables, null);

    panel__UserInput.add(sp__VariablesTable, null);
    panel__UserInput.add(butt__AddVariable, null);

//accept and Cancel button
    butt__Cancel.setBounds(getWidth() - 70 - 20,
                           panel__UserInput.getHeight() + 10, 70, 30);
    // Cancel is at x 815 - 90 = 725 and Ok 90 pixels to its left, at 635; both are at y 280, just
    // under the 270-pixel panel.
    butt__Ok.setBounds(butt__Cancel.getX() - 70 - 20,
                       panel__UserInput.getHeight() + 10, 70, 30);
    butt__Cancel.setMargin(new Insets(0,0,0,0));
    // If updateModel returns null, for example because a label is empty, the frame stays open so
    // the user can correct the rows.
    butt__Ok.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
    //pass the collected variables to the builder and close this frame
    Element el_Variables = updateModel();
    if (el_Variables != null) {
      builder.setTemplateVariables(el_Variables);
      dispose();
    }
  }
});
    // Closes the frame without calling the builder, so edits made here are dropped.
    butt__Cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
    dispose();
  }
});

    /*Add all components to main panel*/
    getContentPane().add(butt__Ok, null);
    getContentPane().add(butt__Cancel, null);
    getContentPane().add(panel__UserInput, null);
    // 765 - 20 = 745, leaving room for the vertical scroll bar.
    this.I__VariablesPaneWidth = sp__VariablesTable.getWidth() - 20; //20 - ширина
// scroll bar - а
  }
//------------------------------------------------------------------------------------------

/***
 * Paint all components, previously created and stored in list "list__AllRowComponents".
 * Methoud is to removing components from layout, and then adding in new positions.
 */
  private void paintAllComponents() {
    // Clearing first removes the controls of rows that were deleted from the list; the remaining
    // rows are then added again at new positions.
    this.pane__Variables.removeAll();
    // Rows start 5 pixels from the top and each one takes its control height plus 4, so with
    // 20-pixel controls they sit at y 5, 29, 53 and so on.
    int I_CurrentY = 5;
    for (int i = 0; i < list__AllRowComponents.size(); i++) {
      Object[] row = (Object[]) list__AllRowComponents.get(i);
      int col = 0;
      JTextField txtTitle = (JTextField) row[col++];
      JComboBox cmbType = (JComboBox) row[col++];
      JTextField txtHelpText = (JTextField) row[col++];
      JComboBox cmbScope = (JComboBox) row[col++];
      JButton btnDelete = (JButton) row[col++];
      JTextField txtDBPath = (JTextField) row[col++];
      JButton btnShowFrameSelectDb = (JButton) row[col++];
      // The button caption comes from the path field text, or the default caption when the path is
      // empty. In addVariable it is first set to "Browse", but that caption is replaced here.
      btnShowFrameSelectDb.setMargin(new Insets(0,0,0,0));
      String str_DBPath = txtDBPath.getText();
      if (str_DBPath != null && str_DBPath.length() > 0) {
        btnShowFrameSelectDb.setText(str_DBPath);
      }
      else {
        btnShowFrameSelectDb.setText("Select Table Field");
      }
      if (! btnShowFrameSelectDb.getText().equals("Select Table Field")) {
        String str_ButtText = btnShowFrameSelectDb.getText();
        // Long paths keep only their last 20 characters after "...": a 26-character path is shown
        // as "..." followed by its final 20 characters, 23 characters in all.
        if (str_ButtText.length() > 20) {
          str_ButtText = str_ButtText.substring(str_ButtText.length() - 20);
          str_ButtText = "..." + str_ButtText;
          btnShowFrameSelectDb.setText(str_ButtText);
        }
      }

      // The icon label is read from its fixed slot 9, since slots 7 and 8 hold strings rather than
      // controls.
      JLabel lblIcon = (JLabel) row[9];
      // Each control starts where the previous one ends: icon at 2, title at 22, type at 222,
      // select button at 372, help text at 492, scope at 642 and delete at 722.
      lblIcon.setBounds(2, I_CurrentY, WIDTH_ICON, WIDTH_ICON);
      txtTitle.setBounds(lblIcon.getX() + lblIcon.getWidth(), I_CurrentY,
                         WIDTH_TITLE, WIDTH_ICON);
      cmbType.setBounds(txtTitle.getX() + txtTitle.getWidth(), I_CurrentY,
                        WIDTH_TYPE, WIDTH_ICON);
      btnShowFrameSelectDb.setBounds(cmbType.getX() + cmbType.getWidth(),
                                     I_CurrentY,
                                     WIDTH_SELECT_DB, WIDTH_ICON);
      txtHelpText.setBounds(btnShowFrameSelectDb.getX() +
                            btnShowFrameSelectDb.getWidth(), I_CurrentY,
                            WIDTH_HELP_TEXT, WIDTH_ICON);
      cmbScope.setBounds(txtHelpText.getX() + txtHelpText.getWidth(),
                         I_CurrentY,
                         WIDTH_SCOPE, WIDTH_ICON);
      // The delete button is WIDTH_ICON wide, narrower than its WIDTH_DELETE header column.
      btnDelete.setBounds(cmbScope.getX() + cmbScope.getWidth(),
                          I_CurrentY,
                          WIDTH_ICON, WIDTH_ICON);
      I_CurrentY += txtTitle.getHeight() + 4;

      // Puts the caret at position 0 so long text shows its start, not its end.
      txtTitle.setCaretPosition(0);
      txtHelpText.setCaretPosition(0);
      txtDBPath.setCaretPosition(0);

      pane__Variables.add(lblIcon);
      pane__Variables.add(txtTitle, null);
      pane__Variables.add(cmbType, null);
      pane__Variables.add(txtHelpText, null);
      pane__Variables.add(cmbScope, null);
      pane__Variables.add(btnDelete, null);
      // The path field is added to the pane but gets no bounds in this method; its text feeds the
      // select button caption above.
      pane__Variables.add(txtDBPath, null);
      pane__Variables.add(btnShowFrameSelectDb);
    }
    // Three rows end at y 5 + 3×24 = 77, which becomes the preferred height; the scroll pane
    // starts scrolling once this exceeds its 210-pixel viewport.
    pane__Variables.setPreferredSize(new Dimension(this.I__VariablesPaneWidth,
        I_CurrentY));
    this.pane__Variables.repaint();
    // Revalidation lets the scroll pane pick up the new preferred size after rows are added or
    // removed.
    this.pane__Variables.revalidate();
  }

/***
 * Метод берет значения, введенные пользователем в полях frame-а, и формирует
 * из них элемент <template_variables>.
 * Returns null, if some input has no label.
 * Call this method pressed "Ok" button on frame.
 */
  public Element updateModel() {
//create an Element object for catch values to xml object
    Element el_Variables = new Element("template_variables");

//take values from variables of type JTextField
    for (int i = 0; i < list__AllRowComponents.size(); i++) {
      // Rows are written in list order, each as one <variable> element.
      Element el_Variable = new Element("variable");
      Object[] row = (Object[]) list__AllRowComponents.get(i);
      // The type is the id of the selected combo item, not its visible title.
      String fieldType = ( (Id_LabelStructure) ( (JComboBox) row[1]).
                          getSelectedItem()).getId();
      String str_Label = ( (JTextField) row[0]).getText();
      // The check runs row by row, so the first empty label stops the loop; the partly built
      // element is discarded and null is returned.
      if (str_Label == null || str_Label.length() <= 0) {
        javax.swing.JOptionPane.showMessageDialog(this,
                                                  " Some inputs are without label ",
                                                  " ",
                                                  JOptionPane.WARNING_MESSAGE);
        return null;
      }
      String str_Name = (String) row[7];
      String str_HelpText = ( (JTextField) row[2]).getText();
      // The scope id "true" (Start only) gives out="off", and "false" (Global) gives out="on".
      // Boolean parsing treats anything other than "true", ignoring case, including a null
      // selection, as false.
      String selectedScope = getComboBoxSelectedItem( (JComboBox) row[3]);
      boolean is_StartOnly = new Boolean(selectedScope).booleanValue();
      String str_DBPath = (String) row[8];
      JButton butt_ShowTables = (JButton) row[6];
      String str_StartOnly = (is_StartOnly ? "off" : "on");

      el_Variable.setAttribute("name", str_Name);
      el_Variable.setAttribute("label", str_Label);
      el_Variable.setAttribute("type", fieldType);
      el_Variable.setAttribute("help_text", str_HelpText);
      // Every input is obligatory except the Comment type.
      String strObligatoryFlag = "Comment".equals(fieldType) ? "off" : "on";
      el_Variable.setAttribute("obligatory", strObligatoryFlag);
      el_Variable.setAttribute("in", "on");
      el_Variable.setAttribute("out", str_StartOnly);

      if (fieldType.equals("nl")) {
        el_Variable.setAttribute("ii_type", "notification_list");
      }
      else {
        el_Variable.setAttribute("ii_type", "fields");
      }

      //db_path
      if (butt_ShowTables.isEnabled()) {
        // The button is enabled only while the type is db_column, so other types never get db_path
        // even if the field holds old text.
        el_Variable.setAttribute("db_path", ( (JTextField) row[5]).getText());
      }
      // Slot 8 is null for new rows and for rows whose type was changed away from db_column, so
      // those rows get no system_value.
      if (str_DBPath != null) {
        el_Variable.setAttribute("system_value", str_DBPath);
      }
//add created Element branch to result Element tree
      el_Variables.addContent(el_Variable);
    } //end of procesing of <variable> controls created on user form

    // Hidden inputs are appended after all visible rows, as the same element objects held in the
    // list.
    for (int i=0; i<list__HiddenInputs.size(); i++) {
      Element el = (Element) list__HiddenInputs.get(i);
      el_Variables.addContent(el);
    }
    return el_Variables;
  }

/***
 * Method, which calls for delete variables from panel of variables
 * @param _row an Object, which contain swing-components of the string.
 */
  void deleteVariables(Object _row) {
    // Row arrays use identity equality, so remove deletes exactly the array passed in by this
    // row's delete adapter.
    list__AllRowComponents.remove(_row);
    this.repaint();
    paintAllComponents();
  }

/***
 * Method, which calls to adding of new row with variables into panel of variables
 * @param e the ActionEvent object.
 */
  void addVariable(ActionEvent e) {
//Create new variables
    JTextField tf_Title = new JTextField();
    JComboBox cmbType = this.createComboBoxVariableType();
    JTextField tf_HelpText = new JTextField();
    JComboBox cmbScope = this.createComboboxScope();
    // New rows start with the Global scope, which updateModel writes as out="on".
    setComboBoxSelectedItem(cmbScope, String.valueOf(false));
    JButton butt_Delete = new JButton();
    Icon icon_Delete = builder.getIcon(BuilderApplet.IMAGE_PATH_TOOLBAR,
                                       "cancel.gif");
    butt_Delete.setIcon(icon_Delete);
    //db path
    JTextField tf_DBPath = new JTextField();
    tf_DBPath.setEnabled(false);
    tf_DBPath.setEditable(false);
    JButton butt_ShowFrameSelectDb = new JButton("Browse");
    butt_ShowFrameSelectDb.setEnabled(false);
    //Icon, depends on value of variable type
    String selectedType = getComboBoxSelectedItem(cmbType);
    Icon typeIcon = getIconByType(selectedType);
    JLabel lblIcon = new JLabel(typeIcon);


    Object[] row = new Object[10];
    int col = 0;
    row[col++] = tf_Title;
    row[col++] = cmbType;
    row[col++] = tf_HelpText;
    row[col++] = cmbScope;
    row[col++] = butt_Delete;
    row[col++] = tf_DBPath;
    row[col++] = butt_ShowFrameSelectDb;
    //generate unique name for variable
    row[col++] = generateUniqueVariableName();
    // New rows have no system value until a path is chosen.
    row[col++] = null; //system value
    row[col++] = lblIcon; //Icon lable

//add action listeners to swing components
    butt_Delete.addActionListener(new TUI_Frame_butt__DeleteVariables_actionAdapter(this, row));
    cmbType.addItemListener(new TemplateUserInputFrame.
                            CB_VariablesType_ItemAdapter(row));
    tf_Title.addKeyListener(new MyKeyListener(tf_Title));
    tf_HelpText.addKeyListener(new MyKeyListener(tf_HelpText));
    butt_ShowFrameSelectDb.addActionListener(new
        TemplateUserInputFrame.butt_ShowFrame_ActionAdapter(row));

    // The row is added at the end of the list, so it appears at the bottom after
    // paintAllComponents.
    list__AllRowComponents.add(row);
    this.repaint();
    paintAllComponents();
  }


  /**
   * Resolves the icon through the builder's toolbar image path; the type must be a key of
   * titlesAndIconsByType.
   */
  private Icon getIconByType(String strType) {
    String iconName = getIconNameByType(strType);
    Icon typeIcon = builder.getIcon(BuilderApplet.IMAGE_PATH_TOOLBAR, iconName);
    return typeIcon;
  }

/**
 * Method generates unique name for variables.
 * @return String, which contain unique name for variables.
 */
  private static String generateUniqueVariableName() {
    // Names are drawn from these 36 characters.
    String str_IdChars = "0123456789QWERTYUIOPASDFGHJKLZXCVBNM";
    String str_UniqVarName = "";
    int I_Base = str_IdChars.length();
    for (int i = 0; i < VARIABLE_NAME_LENGTH; i++) {
      // Math.random() is below 1, so the index is always in 0..35; each of the 15 characters is
      // drawn independently, and the result is not compared with names already in the rows.
      str_UniqVarName += str_IdChars.charAt( (int) (Math.random() * I_Base));
    }
    return str_UniqVarName;
  }

/**
 * Method creates combobox with variables type and returns it.
 * @return JComboBox with variables type.
 */
  private JComboBox createComboBoxVariableType() {
    JComboBox cmbVariableType = new JComboBox();

    // Item order decides the default type of new rows (the first item) and the order the user
    // sees; every id here has an entry in titlesAndIconsByType.
    addVariableTypeItem(cmbVariableType, "Comment");
    addVariableTypeItem(cmbVariableType, "GarviTor_Document");
    addVariableTypeItem(cmbVariableType, "Document");
    addVariableTypeItem(cmbVariableType, "Folder");
    addVariableTypeItem(cmbVariableType, "String");
    addVariableTypeItem(cmbVariableType, "Text");
    addVariableTypeItem(cmbVariableType, "Number");
    addVariableTypeItem(cmbVariableType, "Boolean");
    addVariableTypeItem(cmbVariableType, "DATE");
    addVariableTypeItem(cmbVariableType, "db_column");
    addVariableTypeItem(cmbVariableType, "nl");
    addVariableTypeItem(cmbVariableType, "dyn_sel_gr");

    return cmbVariableType;
  }

  private static void addVariableTypeItem(JComboBox comboBox, String strType) {
    String strTitle = getTitleByType(strType);
    // Items are built as (title, type id), so getId on the selected item gives the type that
    // updateModel writes.
    comboBox.addItem(new Id_LabelStructure(strTitle, strType));
  }

/**
 * Method creates combobox with variables scope and returns it.
 * @return JComboBox with variables scope.
 */
  private JComboBox createComboboxScope() {
    // Ids are the strings "false" and "true", which initTable matches with String.valueOf and
    // updateModel parses back as a Boolean.
    JComboBox cb_VariableType = new JComboBox();
    cb_VariableType.addItem(new Id_LabelStructure("Global",
        String.valueOf(false)));
    cb_VariableType.addItem(new Id_LabelStructure("Start only",
        String.valueOf(true)));
    return cb_VariableType;
  }

  /**
   * Runs showFrame_SelectDatabaseLink on a new thread, so the structure fetch happens off the
   * Swing event thread; each click starts its own thread and can open another frame.
   */
  public void showFrame_SelectDatabaseLinkThreadable(final Object[] row) {
    Runnable simpleThread = new Runnable() {
      public void run() {
    showFrame_SelectDatabaseLink(row);
  }
};
    Thread thread = new Thread(simpleThread);
    thread.start();
  }

  public void showFrame_SelectDatabaseLink(final Object[] row) {
    final String FUNCTION_PREFIX = "show frame \"select database link\"";
//generate xml structure with catalogs, tables and field and show it in form of tree.
    final Element el_DBSTructure = builder.getExternalDBStructure();
    // Without a structure, the error is logged and no frame opens, so the row stays unchanged.
    if (el_DBSTructure == null) {
      logger.error(FUNCTION_PREFIX +
                   "| can't get DOM Object,  which contain information about external DB structure.");
    }
    else {
      // Swing components are created and added through invokeLater because this method runs on the
      // worker thread.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
      SelectDBLinkFrame frame = new SelectDBLinkFrame(el_DBSTructure, builder,
          row);
      frame.setVisible(true);
      frame.setClosable(true);

      // Added to the builder's layered pane at position 0 and centred on the builder.
      builder.getLayeredPane().add(frame);
      builder.getLayeredPane().setPosition(frame, 0);
      frame.setLocation( (builder.getWidth() - frame.getWidth()) / 2,
                        (builder.getHeight() - frame.getHeight()) / 2);
        }
      });
    }
  }

//*************************************************************************************
//*************************************************************************************
//******** Adapters, Listeners etc
//*************************************************************************************
//*************************************************************************************
  class TUI_Frame_butt__AddVariable_actionAdapter
      implements ActionListener {
    /**
     * Forwards the add button click to addVariable.
     */
    TemplateUserInputFrame adaptee;
    TUI_Frame_butt__AddVariable_actionAdapter(TemplateUserInputFrame adaptee) {
      this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
      adaptee.addVariable(e);
    }
  }

//--------------------------------------------------------------------------------
  class TUI_Frame_butt__DeleteVariables_actionAdapter
      implements ActionListener {
    TemplateUserInputFrame adaptee;
    /**
     * The row array this delete button belongs to, handed to deleteVariables.
     */
    Object obj_Row;

    public TUI_Frame_butt__DeleteVariables_actionAdapter(
        TemplateUserInputFrame adaptee, Object obj_Row) {
      this.adaptee = adaptee;
      this.obj_Row = obj_Row;
    }

    public void actionPerformed(ActionEvent e) {
      adaptee.deleteVariables(this.obj_Row);
    }
  }

//--------------------------------------------------------------------------------
  class MyKeyListener implements KeyListener {
    JTextField tf = null;

    public MyKeyListener(JTextField tf) {
      this.tf = tf;
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
      // After each key release, passes the field's document to
      // WorkWithTextElementService.removeSpecialSymbols.
      WorkWithTextElementService.removeSpecialSymbols(tf.getDocument());
    }

    public void keyTyped(KeyEvent e) {
    }
  }

//--------------------------------------------------------------------------------
  class butt_ShowFrame_ActionAdapter implements
      ActionListener {
    Object[] row;

    public butt_ShowFrame_ActionAdapter(Object[] row) {
      this.row = row;
    }

    public void actionPerformed(ActionEvent e) {
      // Opens the table-field selection for this button's own row.
      showFrame_SelectDatabaseLinkThreadable(row);
    }
  }

//--------------------------------------------------------------------------------
  class CB_VariablesType_ItemAdapter implements
      ItemListener {
    private Object[] row = null;

    public CB_VariablesType_ItemAdapter(Object[] row) {
      this.row = row;
    }

    /**
     * Runs for every item event without checking its state. JComboBox sends DESELECTED for the old
     * item before SELECTED for the new one, so the last run uses the new type.
     */
    public void itemStateChanged(ItemEvent e) {
      Id_LabelStructure cnt = (Id_LabelStructure) e.getItem();
      String strType = cnt.getId();

      JTextField txtPath = (JTextField) row[5];
      JButton btnShowDbFrame = (JButton) row[6];
      JComboBox cmbScope = (JComboBox) row[3];
      // Scope is disabled for the notification list type, matching initTable.
      cmbScope.setEnabled(!strType.equals("nl"));
      if (strType.equals("db_column")) {
        txtPath.setEnabled(true);
        btnShowDbFrame.setEnabled(true);
      }
      else {
        txtPath.setEnabled(false);
        btnShowDbFrame.setEnabled(false);
        // Leaving db_column resets the caption, empties the path and clears slot 8, so updateModel
        // writes neither db_path nor system_value for this row.
        btnShowDbFrame.setText("Select Table Field");
        JTextField tf_DBPath = (JTextField) row[5];
        tf_DBPath.setText("");
        row[8] = null;
      }
      // Изменяем текущую иконку на соответствующую
      JLabel lblIcon = (JLabel) row[9];
      // Swaps the row icon for the new type; the id comes from the combo, so it always has a map
      // entry.
      Icon iconByType = getIconByType(strType);
      lblIcon.setIcon(iconByType);
    }
  }
//--------------------------------------------------------------------------------

  //*************************************************************************************
  //*************************************************************************************
  //******** Service
  //*************************************************************************************
  //*************************************************************************************
  private static boolean setComboBoxSelectedItem(JComboBox comboBox,
                                                 String selectedValue) {
    // Selects the first item whose id equals the value, comparing ids rather than visible titles.
    for (int i = 0; i < comboBox.getItemCount(); i++) {
      Id_LabelStructure cnt = (Id_LabelStructure) comboBox.getItemAt(i);
      if (cnt.getId().equals(selectedValue)) {
        comboBox.setSelectedIndex(i);
        return true;
      }
    }
    // If no item matches, the current selection is left as it was.
    return false; //value not found
  }

  private static String getComboBoxSelectedItem(JComboBox comboBox) {
    Id_LabelStructure selectedItem = (Id_LabelStructure) comboBox.
        getSelectedItem();
    // Returns null when nothing is selected; updateModel then treats the scope as false.
    if (selectedItem != null) {
      return selectedItem.getId();
    }
    else {
      return null;
    }
  }
}
