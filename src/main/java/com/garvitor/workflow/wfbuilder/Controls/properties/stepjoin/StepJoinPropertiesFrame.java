/*
 * Edits the join condition of a workflow step, meaning which incoming actions must reach it. With
 * OR, any one action is enough. With AND, the user checks at least two actions in a table. Each
 * incoming action arrives as an Object[] of name, id and a Boolean selected flag. The rows are
 * loaded into a two-column table model, and AND is preselected if any flag is true.
 * paintComponents shows or hides the table and re-fits the buttons and frame height. It runs once
 * from the constructor and again on every radio click. On save, the ids of the checked rows, or an
 * empty list under OR, go to the workspace.
 */
package com.garvitor.workflow.wfbuilder.Controls.properties.stepjoin;

import com.garvitor.workflow.wfbuilder.Controls.AbstractPropertiesFrame;
import com.garvitor.workflow.wfbuilder.Controls.utils.SwingUtils;
import com.garvitor.workflow.wfbuilder.Utils.Id_LabelStructure;
import com.garvitor.workflow.wfbuilder.model.container.GraphicBeanContainer;
import com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.plaf.basic.BasicInternalFrameUI;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

public class StepJoinPropertiesFrame extends AbstractPropertiesFrame {
  private JTable table_InputActions = new JTable();
  /**
   * This field is null until initTable creates a model sized to the action list.
   */
  private MyTableModel table_model = null;
  private static final int Width = 350;

  private JPanel panelActionsList = new JPanel();
  private ButtonGroup radioGroup = new ButtonGroup();
  private JRadioButton radioTypeAnd = new JRadioButton("Select actions that must reach this step (AND).");
  private JRadioButton radioTypeOr = new JRadioButton("Either of actions must reach this step (OR).");

  private JScrollPane scrlActionsList = new JScrollPane();

  private static final int INDENT_WIDTH = 10;

  /**
   * initRadios must run before paintComponents, because paintComponents picks its layout from
   * whichever radio is selected.
   */
  public StepJoinPropertiesFrame(final GraphicBeanContainer _workspace, 
                                 final GenericGraphicBean _bean,
                                 final Object[] _actionsList) {
    super(_workspace, _bean);

    initComponents();
    final boolean is_SomeActionSelected = initTable(_actionsList);
    initRadios(is_SomeActionSelected);

    paintComponents();
    centerFrame();
  }


  private void initRadios(final boolean is_SomeActionSelected) {
    // If no action arrives preselected, the join defaults to OR.
    if (!is_SomeActionSelected) {
      radioTypeOr.setSelected(true);
    } else {
      radioTypeAnd.setSelected(true);
    }
  }


  private boolean initTable(final Object[] _actionsList) {
    table_model = new MyTableModel(this, _actionsList.length);

    table_InputActions.setModel(table_model);

    TableColumnModel columnModel = table_InputActions.getColumnModel();

    columnModel.getColumn(0).setPreferredWidth(200);
    columnModel.getColumn(1).setPreferredWidth(30);

    JTableHeader tableHeader = table_InputActions.getTableHeader();

    // Column order and widths are fixed in place, so the name and checkbox columns keep the 200/30
    // split set above.
    tableHeader.setReorderingAllowed(false);
    tableHeader.setResizingAllowed(false);


    boolean is_SomeActionSelected = false;
    //creating and adding inputs to the data model
    for (int i = 0; i < _actionsList.length; i++) {
      // Each entry is laid out as {name, id, Boolean}, for example {"Approve", "a7", TRUE}. Any
      // true flag switches the initial radio to AND.
      final Object[] obj_arr = (Object[])_actionsList[i];

      final String str_ActionName = (String)obj_arr[0];
      final String str_ActionId = (String)obj_arr[1];
      final Boolean is_Selected = (Boolean)obj_arr[2];

      if (is_Selected) {
        is_SomeActionSelected = true;
      }

      // The name and id are wrapped together for column 0. updateBeanModel later reads the id back
      // with getId().
      final Id_LabelStructure cnt = new Id_LabelStructure(str_ActionName, str_ActionId);

      table_model.setValueAt(cnt, i, 0);
      table_model.setValueAt(is_Selected, i, 1);
    }

    return is_SomeActionSelected;
  }

  private void initComponents() {
    final Container contentPane = getContentPane();
    contentPane.setLayout(null);

    int currentY = getStartY();
    currentY += 5;

    // The OR radio sits above the AND radio with a 10 px gap. The table panel sits 10 px below AND
    // and is 350 - 20 = 330 px wide and 100 px high.
    radioTypeOr.setBounds(10, currentY, radioTypeOr.getPreferredSize().width, 20);
      radioTypeAnd.setBounds(10,
                             radioTypeOr.getY() + radioTypeOr.getHeight() + 10,
                             radioTypeAnd.getPreferredSize().width,
                             20);
      panelActionsList.setBounds(10,
                                 radioTypeAnd.getY() + radioTypeAnd.getHeight() + 10,
                                 Width - 2 * 10,
                                 100);

    // An X-axis BoxLayout lets the single scroll pane stretch across the panel.
    panelActionsList.setLayout(new BoxLayout(panelActionsList, BoxLayout.X_AXIS));

    final JoinDisciplineRadioAdapter radioAdapter = new JoinDisciplineRadioAdapter();

    radioTypeOr.addActionListener(radioAdapter);
    radioTypeAnd.addActionListener(radioAdapter);

    contentPane.add(radioTypeOr);
    contentPane.add(radioTypeAnd);

    // Grouping the two radios makes them mutually exclusive.
    radioGroup.add(radioTypeOr);
    radioGroup.add(radioTypeAnd);

    panelActionsList.add(scrlActionsList);

    scrlActionsList.getViewport().add(table_InputActions);

    contentPane.add(panelActionsList);
  }


  private void paintComponents() {
    Component buttonsBaseComponent = null;

    // Under OR, the table is hidden and the buttons go under the AND radio. Under AND, they go
    // under the table panel, for example at panel y + 100 + 10.
    if (SwingUtils.isToggleButtonEnabledAndChecked(radioTypeOr)) {
      buttonsBaseComponent = radioTypeAnd;

      panelActionsList.setVisible(false);
    } else if (SwingUtils.isToggleButtonEnabledAndChecked(radioTypeAnd)) {
      buttonsBaseComponent = panelActionsList;

      panelActionsList.setVisible(true);
    }

    int buttonsY = (int)buttonsBaseComponent.getY() +
                   buttonsBaseComponent.getHeight() + 10;

    JButton btnCancel = getBtnCancel();
    JButton btnOk = getBtnOk();

    btnCancel.setLocation(Width - 20 - btnCancel.getWidth(), buttonsY);
    btnOk.setLocation((int)btnCancel.getX() - 20 - btnOk.getWidth(), buttonsY);

    // The title bar is outside content coordinates, so its height is added to the Cancel bottom
    // plus the 10 px margin to get the full frame height.
    final int titleHeight = ((BasicInternalFrameUI)getUI()).getNorthPane().getPreferredSize().height;

    final int height = (int)btnCancel.getY() +
                      btnCancel.getHeight() +
                      10 +
                      titleHeight;

    setSize(Width, height);

    repaint();
  }

    
  public void updateBeanModel() {
    // This list stays empty when OR is selected, and the empty list is what the workspace
    // receives.
    ArrayList arl_Return = new ArrayList();

    if (SwingUtils.isToggleButtonEnabledAndChecked(radioTypeAnd)) {
      arl_Return = new ArrayList();

      for (int i = 0; i < table_model.getRowCount(); i++) {
        // Column 1 holds the Boolean checkbox state, and only checked rows contribute their action
        // id.
        if (((Boolean)table_model.getValueAt(i, 1)).booleanValue()) {
          final String str_ActionId = ((Id_LabelStructure)table_model.getValueAt(i, 0)).getId();
          arl_Return.add(str_ActionId);
        }
      }
    }

    final GraphicBeanContainer workspaceArea = getWorkspaceArea();

    // The workspace receives this step's bean together with the joined action ids.
    workspaceArea.setJoinedActionsForStep(getBean(), arl_Return);

    workspaceArea.repaint();
  }

  /**
   * Under AND, this counts checked rows and returns true as soon as it finds the second one. Fewer
   * than two shows an error and returns false. OR always passes.
   */
  protected boolean validateEntry() {
    if (SwingUtils.isToggleButtonEnabledAndChecked(radioTypeAnd)) {
      final int numOfRows = table_model.getRowCount();

      int selectedCounter = 0;
      for (int i = 0; i < numOfRows; i++) {
        final Boolean selected = (Boolean)table_model.getValueAt(i, 1);

        if (selected.booleanValue()) {
          selectedCounter++;

          if (selectedCounter == 2) {
            return true;
          }
        }
      }

      final List validationErrors = new ArrayList(2);
      validationErrors.add("At least 2 actions must be selected in order to perform conditional join.");

      SwingUtils.showValidationErrors(this, validationErrors, null);

      return false;
    }

    return true;
  }

  protected String getFrameTitle() {
    return " Join condition at ";
  }

  protected Dimension getInitialSize() {
    // The height of 200 is only a starting value, and paintComponents replaces it.
    return new Dimension(Width, 200);
  }

    @Override
  protected String getBannerText() {
      return "Join condition is used when two or more actions come to this step.\n"
             + "This step will not be active until conditions are met.";
  }

  /**
   * This listener is registered on both radios, so every click re-runs the layout and toggles the
   * table.
   */
  class JoinDisciplineRadioAdapter implements ActionListener {
    public void actionPerformed(final ActionEvent evt) {
      paintComponents();
    }
  }


  
  /**
   * The model stores its cells in a fixed Object[][] sized at construction, so the row count never
   * changes afterwards.
   */
  static class MyTableModel extends AbstractTableModel {
    protected String[] columnNames;
    protected Object[][] data;

    private final StepJoinPropertiesFrame owner;

    public MyTableModel(final StepJoinPropertiesFrame owner,  int _rowsNumber) {
      this.owner = owner;

      columnNames = null;
      data = null;

      columnNames = new String[] { "action's name", "Selected" };
      data = new Object[_rowsNumber][columnNames.length];
    }

    public int getColumnCount() {
      return columnNames.length;
    }

    public int getRowCount() {
      return data.length;
    }

    public String getColumnName(final int col) {
      return columnNames[col];
    }

    public Object getValueAt(final int row, final int col) {
      return data[row][col];
    }

    /**
     * The class is taken from row 0's value. A Boolean column therefore gets JTable's checkbox
     * renderer and editor.
     */
    public Class getColumnClass(final int c) {
      return getValueAt(0, c).getClass();
    }

    /**
     * Every cell, including the action name, reports itself as editable.
     */
    public boolean isCellEditable(final int row, final int col) {
      return true;
    }

    /**
     * Firing the update makes the JTable repaint the changed cell.
     */
    public void setValueAt(final Object value, final int row, final int col) {
      data[row][col] = value;

      fireTableCellUpdated(row, col);
    }

  }
}
