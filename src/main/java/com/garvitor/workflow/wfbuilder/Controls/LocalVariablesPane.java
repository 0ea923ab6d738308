/*
 * Shows and edits the local input variables of an action or step bean as a four-column table, plus
 * an Add button and a check-box that lets an action assign the owner of the step it leads to. The
 * constructor lays out the controls, decides whether the check-box is usable, then fills the table
 * from the bean's field map and notification lists via __initTable. Every cell edit goes through
 * MyTableModel.setValueAt, and every check-box click goes through the adapter; both call
 * updateBeanModel, which rebuilds both maps from the table rows and writes them back to the bean's
 * variables model. refresh rebuilds the table from the bean.
 */
package com.garvitor.workflow.wfbuilder.Controls;

import com.garvitor.workflow.BuilderExternalClasses.IVariablesDOM_Description;
import com.garvitor.workflow.wfbuilder.BuilderApplet;
import com.garvitor.workflow.wfbuilder.Controls.utils.ToolTipHeader;
import com.garvitor.workflow.wfbuilder.model.container.GraphicBeanContainer;
import com.garvitor.workflow.wfbuilder.model.container.inputs.DynamicSelectedGroupDescriptor;
import com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.ActionBean;
import com.garvitor.workflow.wfbuilder.model.entity.property.conditions.ConditionsPool;
import com.garvitor.workflow.wfbuilder.model.entity.property.inputs.FieldLocalDescriptor;
import com.garvitor.workflow.wfbuilder.model.entity.step.StepBean;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Represents proprties of local variables of an action in a step
 */
public class LocalVariablesPane extends AbstractNestedPane implements Refreshable, IVariablesDOM_Description {

    /**
     * Replaced by a fresh model on every __initTable call; updateBeanModel and the renderers
     * always read whichever model is current.
     */
    private MyTableModel     model                        = new MyTableModel(this);

    /**
     * Expanded height of the pane
     */
    private int              I__Height                    = 270;

    /**
     * Real width
     */
    private int               I__Width                     = 0;

    /**
     * Checkbox that determines whether assignment of the possibility
     * for next step user is allowed
     */
    private JCheckBox check__AssignNextStepOwner = new JCheckBox("Assign Next step User");
    /**
     * Opens the template user-input frame through the builder; the pane itself adds no rows when
     * it is pressed.
     */
    private JButton butt__Add = new JButton("Add");

    /**
     * Held only so the Add button's listener can reach showTemplateUserInputFrame.
     */
    private BuilderApplet builder;

    /**
     * Values for the _assignNextStepUser constructor argument: 1 selects the check-box, 0 leaves
     * it clear, and -1 disables it (see __macrosCheckboxInitialization).
     */
    public static final int INITIAL_VALUE_ON = 1;
    public static final int INITIAL_VALUE_OFF = 0;
    public static final int INITIAL_VALUE_NOT_USED = -1;
    private static final int INDENT_WIDTH = 10;

    /**
     * Column order 0..3 (input, show, modify, obligatory) is relied on by the fixed column indices
     * in updateBeanModel, isCellEditable and __initTable.
     */
    private static Object columnHeader0 = new String("Input");
    private static Object columnHeader1 = new String("S");
    private static Object columnHeader2 = new String("M");
    private static Object columnHeader3 = new String("O");

    private static final Object[] VARIABLES_TABLE_COLUMN_IDENTIFIERS = {
            columnHeader0, columnHeader1, columnHeader2, columnHeader3
    };

    /**
     * Indexed by column number in ModifyColumnCellViewer, so this array must keep the same length
     * and order as the identifiers.
     */
    private static String columnToolTip0 = new String("Input variable title");
    private static String columnToolTip1 = new String("Show");
    private static String columnToolTip2 = new String("Modify");
    private static String columnToolTip3 = new String("Obligatory");

    private static final String[] VARIABLES_TABLE_COLUMN_TOOLTIPS = {
            columnToolTip0, columnToolTip1, columnToolTip2, columnToolTip3
    };

    JScrollPane sp__VariablesTable = new JScrollPane();
    JTable table__Variables = new JTable();


    /**
     * Constructor
     *
     * @param _dynamicConditionsEnabled Determines wheterh the initiator assignment check is allowed.
     * @param _assignNextStepUser Initial value of the check-box
     */
    public LocalVariablesPane(int              _width,
                              GraphicBeanContainer _workspace,
                              boolean            _dynamicConditionsEnabled,
                              int                _assignNextStepUser,
                              GenericGraphicBean _bean,
                              BuilderApplet      _builder) {
        // I__Width must be set before __initSwingComponents, because every setBounds call there
        // derives from it.
        super();

        I__Width = _width - 14;
        this.setWorkspaceArea(_workspace);
        this.setBean(_bean);
        this.builder = _builder;

        // Starts disabled and is enabled only for a non-loop ActionBean when dynamic conditions
        // are on; the check uses exact class equality, so subclasses of ActionBean stay disabled.
        check__AssignNextStepOwner.setEnabled(false);

        //Enable the check-box only if process initiator
        //assignment on the result transition is possible
        if (_dynamicConditionsEnabled &&
            _bean.getClass().equals(ActionBean.class)) {
            ActionBean action = (ActionBean) _bean;
            if (!action.isLoopAction()) {
                check__AssignNextStepOwner.setEnabled(true);
            }
        }

        //Initialize the checkbox
        __macrosCheckboxInitialization(check__AssignNextStepOwner, _assignNextStepUser);

        // Runs after the enable decision, so a negative _assignNextStepUser disables the check-box
        // even if it was just enabled. Layout exceptions are printed and construction continues
        // with whatever was added.
        try {
            __initSwingComponents();
        } catch(Exception e) {
            e.printStackTrace();
        }

        //Listeners initialization
        check__AssignNextStepOwner.addActionListener(new action_AssignUserForResultStep_adapter(this));

        // Must follow the listener setup only for ordering of side effects; filling the table uses
        // addRow, which does not go through setValueAt, so it does not trigger updateBeanModel.
        __initTable();

        //Кнопка добавить новую переменную для ввода в шаблонах.
        butt__Add.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e){
              builder.showTemplateUserInputFrame();
          }
        });

        this.repaint();
    }


    /**
     * Absolute layout with a null manager. Example with _width 214: I__Width is 200, every control
     * is 180 wide, the button sits at y 3, the check-box at y 28 and the table at y 51 with height
     * 270 - 28 - 20 - 10 = 212.
     */
    private void __initSwingComponents() throws Exception {
        this.setLayout(null);
        removeAll();

        butt__Add.setBounds(10, 3, I__Width - 20, 20);
        check__AssignNextStepOwner.setBounds(10, butt__Add.getY() + butt__Add.getHeight() + 5, I__Width - 20, 20);
        sp__VariablesTable.setBounds(new Rectangle(10,
                                                   check__AssignNextStepOwner.getY() + check__AssignNextStepOwner.getHeight() + 3,
                                                   I__Width - 20,
                                                   I__Height - check__AssignNextStepOwner.getY() -
                                                   check__AssignNextStepOwner.getHeight() - 10));

        sp__VariablesTable.getViewport().add(table__Variables, null);

        this.add(butt__Add);
        this.add(sp__VariablesTable, null);
        this.add(check__AssignNextStepOwner, null);

    }

    /**
     * Initialize the checkbox
     */
    private void __macrosCheckboxInitialization(JCheckBox _checkbox, int _value) {
        // Any value of 0 or above other than 1 leaves the box clear; any negative value disables
        // it without touching its selection.
        if (_value > -1) {
            if (_value == INITIAL_VALUE_ON) {
                _checkbox.setSelected(true);
            } else {
                _checkbox.setSelected(false);
            }
        } else {
            _checkbox.setEnabled(false);
        }
    }

    /**
     * Rebuilds both maps from scratch on every call, so rows removed from the table vanish from
     * the bean. Field rows get priority equal to their row index; because __initTable adds all
     * field rows before notification rows, field priorities stay contiguous from 0.
     */
    public void updateBeanModel() {
        
        Hashtable fieldsMap= new Hashtable();
        Hashtable hsh_NL = new Hashtable();

        for (int i=0; i < model.getRowCount(); i++) {
            
            InputContext inputContext = 
                (LocalVariablesPane.InputContext)model.getValueAt(i, 0);         
                        
            String fieldLabel = inputContext.toString();
            String inputName = inputContext.getName();
            String str_InputType = inputContext.getType();

            // A notification list is stored as name -> [label, shown flag]; its modify and
            // obligatory cells are ignored.
            if (str_InputType.equals("notification_list")) {
                Object[] objarr_NLC = new Object[2];
                objarr_NLC[0] = fieldLabel;
                objarr_NLC[1] = model.getValueAt(i,1);
                
                hsh_NL.put(inputName, objarr_NLC);
            } else {
                Boolean is_VariableWritable  = (Boolean)model.getValueAt(i, 2);
                // Editability is read back from the model rather than a stored value: for "fields"
                // rows it is the InputContext flag, so it survives the round trip unchanged.
                Boolean is_VariableEditable  = new Boolean(model.isCellEditable(i, 2));

                FieldLocalDescriptor fieldDescriptor = new FieldLocalDescriptor();
                fieldDescriptor.setLabel(fieldLabel);
                fieldDescriptor.setWritable(is_VariableWritable);
                fieldDescriptor.setEditable(is_VariableEditable);
                fieldDescriptor.setPriority(i);
                fieldDescriptor.setShown( (Boolean) model.getValueAt(i, 1));
                fieldDescriptor.setObligatory( (Boolean)model.getValueAt(i, 3));
                fieldsMap.put(inputName, fieldDescriptor);
            }
        }

        // Enabled only for a non-loop ActionBean, which makes the cast below hold.
        if (check__AssignNextStepOwner.isVisible() &&
                check__AssignNextStepOwner.isEnabled()) {

            ActionBean actionBean = (ActionBean) this.getBean();
            StepBean step = actionBean.getResultedStep();

            this.getBeanDataModel().getDConditions().setCanAssignNextStepUser(new Boolean(check__AssignNextStepOwner.getModel().isSelected()));
            
            // Claims the resulted step's owner assignment only if no action holds it yet, then
            // turns off start-up user init and resets the step's conditions to an empty pool; a
            // second action checking the box leaves the first action's claim in place.
            if (check__AssignNextStepOwner.isSelected()) {
                if (step.getModel().getDConditions().getActionInWhichOwnerIsAssigned() == null) {
                    step.getModel().getDConditions().setActionInWhichOwnerIsAssigned(actionBean);
                    step.getModel().getDConditions().setIsUserInitAtStartup(new Boolean(false));
                    step.getModel().setCondtions(new ConditionsPool());
                }
            } else {
                // Unchecking releases the assignment if this action holds it, then recreates the
                // process-initiator owner for the resulted step.
                if (step.getModel().getDConditions().getActionInWhichOwnerIsAssigned() == actionBean) {
                    step.getModel().getDConditions().setActionInWhichOwnerIsAssigned(null);
                    this.getWorkspaceArea().creatProcessInitiatorOwnerForBean(step);
                }
            }
        }
        
        // Written after the owner logic; the workspace repaint afterwards shows the changed
        // assignment.
        this.getBeanDataModel().getVariablesModel().setFieldsMap(fieldsMap);
        this.getBeanDataModel().getVariablesModel().setNotifLists(hsh_NL);

        this.getWorkspaceArea().repaint();
    }

    /**
     * Check-box clicks persist the whole table as well, not only the check-box state.
     */
    void eventUserCheckCheckbox_AssignNextStepUser() {
        updateBeanModel();
    }

    public int getExpandedHeight() {
        return I__Height;
    }

    /**
     * Discards the current model and rows and reloads them from the bean; edits are not lost
     * because each one was already written back by setValueAt.
     */
    public boolean refresh() {
        __initTable();
        repaint();
        return true;
    }

    private void __initTable() {
        // Renderers and the tooltip header are created again each time because setModel rebuilds
        // the table's columns.
        model = null;
        model = new MyTableModel(this);
        model.setColumnIdentifiers(VARIABLES_TABLE_COLUMN_IDENTIFIERS);

        table__Variables.setModel(model);

        TableColumnModel columnModel = table__Variables.getColumnModel();

        columnModel.getColumn(1).setCellRenderer(new LocalVariablesPane.ModifyColumnCellViewer());
        columnModel.getColumn(2).setCellRenderer(new LocalVariablesPane.ModifyColumnCellViewer());
        columnModel.getColumn(3).setCellRenderer(new LocalVariablesPane.ModifyColumnCellViewer());

        ToolTipHeader toolTipHeader = new ToolTipHeader(columnModel);
        toolTipHeader.setToolTipStrings(VARIABLES_TABLE_COLUMN_TOOLTIPS);
        toolTipHeader.setToolTipText("");

        table__Variables.setTableHeader(toolTipHeader);

        columnModel.getColumn(0).setPreferredWidth(100);
        columnModel.getColumn(1).setPreferredWidth(10);
        columnModel.getColumn(2).setPreferredWidth(10);
        columnModel.getColumn(3).setPreferredWidth(10);

        // Field rows are added in priority order, so row index equals priority, which
        // updateBeanModel relies on when writing priorities back.
        Object[] objarr_Variables = getSortedFieldsArray();

        for (int i=0; i < objarr_Variables.length; i++) {
            String fieldName = (String) objarr_Variables[i];
            FieldLocalDescriptor fieldDsc = (FieldLocalDescriptor) getFieldsMap().get(fieldName);

            String       str_Label     = fieldDsc.getLabel();
            Boolean      is_Writable = new Boolean(fieldDsc.isWritable());
            Boolean      is_Editable = new Boolean(fieldDsc.isEditable());
            // The modify column shows the writable flag; whether it can be toggled comes from the
            // editable flag stored in InputContext.
            Boolean      isModifiable  = is_Writable;
            Boolean      isShown       = new Boolean(fieldDsc.isShown());
            Boolean      isObligatory  = new Boolean(fieldDsc.isObligatory());

            InputContext inputContext  = new InputContext(str_Label, fieldName, "fields", is_Editable.booleanValue());

            model.addRow(new Object[] {inputContext, isShown, isModifiable, isObligatory});
        }

        // Hashtable enumeration order is unspecified, so notification-list rows may appear in any
        // order after the field rows; they carry no priority.
        Hashtable hsh_NL = getBeanDataModel().getVariablesModel().getNotifLists();

        Enumeration  keys = hsh_NL.keys();
        String       str_NLName;
        String       str_NLLabel;
        Object[]     objarr_NLC;
        Boolean      is_Enabled;
        Boolean      isModifiable;
        Boolean      isObligatory;
        InputContext inputContext;

        while (keys.hasMoreElements()) {
            str_NLName   = (String)keys.nextElement();
            objarr_NLC   = (Object[])hsh_NL.get(str_NLName);
            str_NLLabel  = (String)objarr_NLC[0];
            is_Enabled   = (Boolean) objarr_NLC[1];
            // Shown as checked; isCellEditable keeps these two cells read-only for notification
            // lists.
            isModifiable = Boolean.TRUE;
            isObligatory = Boolean.TRUE;

            inputContext  = new InputContext(str_NLLabel, str_NLName, "notification_list", true);
            model.addRow(new Object[] {inputContext, is_Enabled, isModifiable, isObligatory});
        }
    }

    /**
     * Uses each descriptor's priority as its array index, so priorities must be distinct and lie
     * in 0..size-1; a priority outside that range throws ArrayIndexOutOfBoundsException. Example:
     * priorities {a:1, b:0} give [b, a].
     */
    private Object[] getSortedFieldsArray() {
        Object[] objarr_Variables = new Object[getFieldsMap().size()];
        FieldLocalDescriptor fieldsDsc;
        String fieldName;
        int I_Prioryty;

        Enumeration enum_Keys = getFieldsMap().keys();

        while (enum_Keys.hasMoreElements()) {
            fieldName = (String)enum_Keys.nextElement();

            fieldsDsc = (FieldLocalDescriptor)getFieldsMap().get(fieldName);
            I_Prioryty = fieldsDsc.getPriority();
            objarr_Variables[I_Prioryty] = fieldName;
        }

        return objarr_Variables;
    }

    private Hashtable getFieldsMap() {
        return this.getBean().getModel().getVariablesModel().getFields();
    }

    /**
     * Linear scan over the workspace's dynamic selected group descriptors; returns true on the
     * first name match and false for an empty list.
     */
    private boolean isFieldType_Dsg(String fieldName) {
        List dsgDesc = getWorkspaceArea().getDynamicSelectedGroupDescriptors();

        DynamicSelectedGroupDescriptor dsg;
        for (int i=0; i < dsgDesc.size(); i++) {
            dsg = (DynamicSelectedGroupDescriptor) dsgDesc.get(i);
            if (dsg.getName().equals(fieldName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Forwards check-box clicks to the pane so the same write-back path as cell edits is used.
     */
    class action_AssignUserForResultStep_adapter implements java.awt.event.ActionListener {
        LocalVariablesPane variablesPane;

        public action_AssignUserForResultStep_adapter(LocalVariablesPane variablesPane) {
            this.variablesPane = variablesPane;
        }

        public void actionPerformed(ActionEvent e) {
            variablesPane.eventUserCheckCheckbox_AssignNextStepUser();
        }
    }

    /**
     * Cell value for column 0. toString returns the label, so the default renderer shows the label
     * while the name serves as the map key and the type ("fields" or "notification_list") selects
     * the editing rules.
     */
    class InputContext {
        String  str__Label   = null;
        String  str__Name    = null;
        String  str__Type    = null;
        boolean is__Editable = false;

        public String toString() {
            return str__Label;
        }

        public InputContext(String str__Label, String str__Name,
                            String str__Type, boolean _editable) {
            this.str__Label   = str__Label;
            this.str__Name    = str__Name;
            this.str__Type    = str__Type;
            this.is__Editable = _editable;
        }

        public boolean isEditable() {
            return is__Editable;
        }
        
        public String getName() {
            return this.str__Name;
        }
        
        public String getType() {
            return this.str__Type;
        }
    }
    
    /**
     * Static so it can be built in a field initializer; it reaches the pane through the explicit
     * reference instead.
     */
    static class MyTableModel extends DefaultTableModel {
        
        private final LocalVariablesPane pane;
        
        MyTableModel(LocalVariablesPane pane) {
            this.pane = pane;               
        }
        
        /**
         * Takes the class from row 0's values, so columns 1-3 report Boolean and the table uses a
         * check-box editor for them; it requires at least one row to exist.
         */
        public Class getColumnClass(int columnIndex) {
            Vector v = (Vector)dataVector.elementAt(0);
            
            return v.elementAt(columnIndex).getClass();
        }
        
        /**
         * Column 0 is never editable. For notification lists only the show cell (column 1) can
         * change; for field rows columns 1-3 all follow the single InputContext flag; any other
         * type is fully editable.
         */
        public boolean isCellEditable(int row, int col) {
            if (col == 0) {
                return false;
            }
            
            InputContext inputInfo = (LocalVariablesPane.InputContext)getValueAt(row, 0);
            
            if (inputInfo.getType().equals("notification_list")) {
                if (col == 2 || col == 3) {
                    return false;
                }
            }
            
            if (inputInfo.getType().equals("fields")) {   
               return inputInfo.isEditable();
            }
            
            return true;
        }
        
        private int getIndexForColumnIsShown() {
            return 1;
        }        
        
        /**
         * Stores the value first, so updateBeanModel sees the new cell when it rebuilds the maps.
         */
        public void setValueAt(Object aValue, int row, int column) {
            super.setValueAt(aValue, row, column);
            pane.updateBeanModel();
        }
    }
    
    /**
     * Draws columns 1-3 as centred check-boxes whose enabled state mirrors isCellEditable. The
     * value is read again through the table instead of using the value parameter.
     */
    class ModifyColumnCellViewer implements TableCellRenderer{
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column){
            
            JCheckBox cb = new JCheckBox();
            // A new check-box per call starts unchecked, so only true needs setting.
            if( ((Boolean)table.getValueAt(row,column)).booleanValue()) {
                cb.setSelected(true);
            }
            
            boolean isCellEditable =
                table.isCellEditable(row, column);
            
            cb.setEnabled(isCellEditable);
            cb.setBackground(Color.white);
            cb.setHorizontalAlignment(SwingConstants.CENTER);
            // The column index picks the matching entry of the tooltip array, which has exactly
            // four entries.
            cb.setToolTipText(LocalVariablesPane.VARIABLES_TABLE_COLUMN_TOOLTIPS[column]);
            
            return cb;
        }
    }
}
