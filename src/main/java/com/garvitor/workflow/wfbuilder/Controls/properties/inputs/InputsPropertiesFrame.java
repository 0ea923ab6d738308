/*
 * Shows a properties dialog in which the user sets, for each input variable and notification list
 * of a workflow bean, whether it is hidden, shown, modifiable or required, and whether this action
 * assigns the next step's user. The constructor works out the state of the assign-next-step-user
 * checkbox, then initTable fills a table whose rows hold an InputContext and four radio buttons in
 * one ButtonGroup, and setComponentsBounds sizes everything from the filled table. updateBeanModel
 * reads the selected radio of each row back and rebuilds the bean's fields map and
 * notification-list map. It also moves the owner assignment of the resulting step. The renderers
 * and the editor hand out the radio button objects stored in the model, so clicking a cell changes
 * the model's own buttons.
 */
package com.garvitor.workflow.wfbuilder.Controls.properties.inputs;

import com.garvitor.workflow.BuilderExternalClasses.IVariablesDOM_Description;
import com.garvitor.workflow.wfbuilder.Controls.AbstractPropertiesFrame;
import com.garvitor.workflow.wfbuilder.Controls.utils.SwingUtils;
import com.garvitor.workflow.wfbuilder.Controls.utils.ToolTipHeader;
import com.garvitor.workflow.wfbuilder.model.container.GraphicBeanContainer;
import com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.AbstractActionBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.ActionBean;
import com.garvitor.workflow.wfbuilder.model.entity.property.conditions.ConditionsPool;
import com.garvitor.workflow.wfbuilder.model.entity.property.inputs.FieldLocalDescriptor;
import com.garvitor.workflow.wfbuilder.model.entity.step.StepBean;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

@SuppressWarnings("serial")
public class InputsPropertiesFrame extends AbstractPropertiesFrame implements IVariablesDOM_Description {
	
	/**
	 * Replaced by a fresh model in initTable; updateBeanModel and getBoolFromTable read this
	 * field, so they always see the model installed in the table.
	 */
	private MyTableModel tableModel = new MyTableModel(this);
	/**
	 * Used for the initial frame width and, less 24, for the width of the checkbox and the scroll
	 * pane.
	 */
	private final static int Width = 480;
	private JCheckBox            check__AssignNextStepOwner = new JCheckBox("Assign Next step User");
	
	private static final int INDENT_WIDTH = 10; 	
	
	private static Object columnHeader0 = new String("Input");
	private static Object columnHeader1 = new String("Hide");
	private static Object columnHeader2 = new String("Show");
	private static Object columnHeader3 = new String("Modify");
	private static Object columnHeader4 = new String("Required");
	
	/**
	 * Order must match the COLUMN_INDEX constants below, which every renderer, editor and
	 * read-back uses.
	 */
	private static final Object[] VARIABLES_TABLE_COLUMN_IDENTIFIERS = new Object[]{
		columnHeader0, columnHeader1, columnHeader2, columnHeader3, columnHeader4	
	};
	
	private static String columnToolTip0 = new String("Input variable title");
	private static String columnToolTip1 = new String("Don't show input at this action");
	private static String columnToolTip2 = new String("Show input at this action");
	private static String columnToolTip3 = new String("User will be able to modify this input");
	private static String columnToolTip4 = new String("User is required to provide this input");
	
	/**
	 * Indexed by column number, both by the header and by ModifyColumnCellRenderer.
	 */
	private static final String[] VARIABLES_TABLE_COLUMN_TOOLTIPS = new String[]{
		columnToolTip0, columnToolTip1, columnToolTip2, columnToolTip3, columnToolTip4	
	};
		
	
	private static final int COLUMN_INDEX_LABEL = 0;
	private static final int COLUMN_INDEX_HIDE = 1;
	private static final int COLUMN_INDEX_SHOW = 2;
	private static final int COLUMN_INDEX_MODIFY = 3;
	private static final int COLUMN_INDEX_OBLIGATORY = 4;
	

	/**
	 * Caps the visible table height; further rows are reached by scrolling.
	 */
	private static final int MAX_ROWS_COUNT_TABLE_VARIABLES = 12;

	
	JScrollPane		sp__VariablesTable	= new JScrollPane();
	JTable 			table__Variables 	= new JTable();


	public InputsPropertiesFrame(GraphicBeanContainer _workspace, GenericGraphicBean _bean) {
		super(_workspace, _bean);
		
		boolean _dynamicConditionsEnabled;
			
		// Decides whether the assign checkbox may be enabled: type 2 never, type 9 from the bean's
		// pane flag, and any other type is cast to AbstractActionBean and enabled unless
		// isParentStep_US is true.
		final int beanType = _bean.getType();
		
		switch(beanType) {
			case 2: {
				_dynamicConditionsEnabled = false;
				
				break;
			}
			case 9: {
				_dynamicConditionsEnabled = _bean.isPaneDynamicConditionsVisible();
				break;
			}
			default: {
				_dynamicConditionsEnabled = !((AbstractActionBean) _bean).isParentStep_US();	
			}	
		}
		
		// -1 for type 2, otherwise 1 or 0 from the stored canAssignNextStepUser flag; the value is
		// handed to SwingUtils.initToggleButton.
		int _assignNextStepUser;
		
		if (beanType == 2) _assignNextStepUser = -1;  
		else {
			final Boolean canAssigneNextStepOwner = getBeanDataModel().getDConditions().canAssignNextStepUser();
			_assignNextStepUser = canAssigneNextStepOwner.booleanValue() ? 1 : 0;
		}
			
		
		// Starts disabled; it is enabled only when dynamic conditions are on, the bean's class is
		// exactly ActionBean (not a subclass) and the action is not a loop action.
		check__AssignNextStepOwner.setEnabled(false);
		
		if (_dynamicConditionsEnabled && _bean.getClass().equals(ActionBean.class)) {
			final ActionBean action = (ActionBean) _bean;
			if (!action.isLoopAction()) check__AssignNextStepOwner.setEnabled(true);
		}
		
		SwingUtils.initToggleButton(check__AssignNextStepOwner, _assignNextStepUser);
		
		// Components are added and the table filled before sizing, because setComponentsBounds
		// reads the row count and header height of the populated table.
		initSwingComponents(); 
		initTable();		
		
		setComponentsBounds();
	}

	/**
	 * The content pane has a null layout, so every position is set here. Example: 15 rows with row
	 * height 16 are capped to 12, giving a scroll pane height of 12*16 + header height + 4, and
	 * the buttons start 10 pixels below it.
	 */
	private void setComponentsBounds() {
		final int availableWidth = Width - 24;
		int startY = getStartY()+5;
		

		check__AssignNextStepOwner.setBounds(INDENT_WIDTH, startY, availableWidth, 20);
		sp__VariablesTable.setLocation(INDENT_WIDTH, check__AssignNextStepOwner.getY()+check__AssignNextStepOwner.getHeight() + 8);
		
		final int rowHeight = table__Variables.getRowHeight();

		int numOfRows = table__Variables.getRowCount();
		if (numOfRows > MAX_ROWS_COUNT_TABLE_VARIABLES) numOfRows = MAX_ROWS_COUNT_TABLE_VARIABLES;
		
		final int tableHeaderHeight = table__Variables.getTableHeader().getPreferredSize().height;
		final int tableHeight = numOfRows * rowHeight + tableHeaderHeight+4;
		
		sp__VariablesTable.setSize(availableWidth, tableHeight);

		final int buttonsY = sp__VariablesTable.getY() + sp__VariablesTable.getHeight() + 10;
		
		alignButtonsAndPack(buttonsY);		
	}
	
	private void initSwingComponents() {
		final Container contentPane = getContentPane();
		contentPane.setLayout(null);

		sp__VariablesTable.getViewport().add(table__Variables, null);
		contentPane.add(sp__VariablesTable, null);	
		
		contentPane.add(check__AssignNextStepOwner, null);
	}
	

	/**
	 * Rebuilds both maps from the rows. A field row's priority is its row index; field rows come
	 * first in the table, so priorities run 0..n-1 as getSortedFieldsArray needs. Example: a row
	 * with Show selected gives writable false, shown true, obligatory false. A row with Modify
	 * selected gives writable true and shown true.
	 */
	public void updateBeanModel() {
		final Hashtable fieldsMap = new Hashtable();
		final Hashtable hsh_NL    = new Hashtable();
		
		for (int i=0; i<tableModel.getRowCount(); i++) {
			final InputContext inputContext = (InputContext) tableModel.getValueAt(i, 0);
			final String fieldLabel = inputContext.toString();
			final String inputName  = inputContext.getInputName();
			
			final String str_InputType = inputContext.getInformationInfoType();
			
			// A notification-list row stores only its label and whether Required is selected.
			if (str_InputType.equals("notification_list")) {
				final Object[] objarr_NLC = new Object[2];
				objarr_NLC[0] = fieldLabel;
				objarr_NLC[1] = getBooleanFromTable(i, COLUMN_INDEX_OBLIGATORY);
				
				hsh_NL.put(inputName, objarr_NLC);
			}
			else {
				final String inputType = inputContext.getInputType();
				
				// For field rows isCellEditable returns the InputContext's editable flag, so the
				// descriptor's editable value carries over unchanged.
				final Boolean is_VariableEditable = new Boolean( tableModel.isCellEditable(i, COLUMN_INDEX_MODIFY) );
			
				final FieldLocalDescriptor fieldDescriptor = new FieldLocalDescriptor();
				
				fieldDescriptor.setLabel(  fieldLabel );
				fieldDescriptor.setVariableName(inputName);
				fieldDescriptor.setVariableType( inputType );
			
				fieldDescriptor.setLabel(fieldLabel);

				boolean hide = getBoolFromTable(i, COLUMN_INDEX_HIDE);
				boolean show = getBoolFromTable(i, COLUMN_INDEX_SHOW);
				boolean modify = getBoolFromTable(i, COLUMN_INDEX_MODIFY);
				boolean obligatory = getBoolFromTable(i, COLUMN_INDEX_OBLIGATORY);
				
				fieldDescriptor.setWritable(!hide && (modify || obligatory)); 
				fieldDescriptor.setEditable(  is_VariableEditable  );
				fieldDescriptor.setPriority(i);
				fieldDescriptor.setShown(!hide);
				fieldDescriptor.setObligatory(obligatory);
				

				fieldsMap.put(inputName, fieldDescriptor);
			}
		}
		
		// The cast to ActionBean relies on the checkbox being enabled only for ActionBean
		// instances, as set in the constructor.
		if (check__AssignNextStepOwner.isVisible() && check__AssignNextStepOwner.isEnabled()) {
			final ActionBean actionBean = (ActionBean) getBean();
			final StepBean step = actionBean.getResultedStep();

			getBeanDataModel().getDConditions().setCanAssignNextStepUser(new Boolean(check__AssignNextStepOwner.getModel().isSelected()));
			
			// When checked, this action claims the owner assignment only if no action holds it
			// yet. Claiming turns off user init at startup and replaces the step's conditions with
			// an empty ConditionsPool. If another action already holds it, the step is left as is.
			if (check__AssignNextStepOwner.isSelected()) {			 
				if (step.getModel().getDConditions().getActionInWhichOwnerIsAssigned() == null) {
					step.getModel().getDConditions().setActionInWhichOwnerIsAssigned(actionBean);
					step.getModel().getDConditions().setIsUserInitAtStartup(new Boolean(false));
					step.getModel().setCondtions(new ConditionsPool());
				}
			}
			else if (step.getModel().getDConditions().getActionInWhichOwnerIsAssigned() == actionBean) {
				// When unchecked and this action held the assignment, it is released and a
				// process-initiator owner is recreated for the step.
				step.getModel().getDConditions().setActionInWhichOwnerIsAssigned(null);
				GraphicBeanContainer.creatProcessInitiatorOwnerForBean(step);
			}
		}
		
		// Written after the loop so the bean model is replaced in one go; the repaint lets the
		// workspace show the new state.
		getBeanDataModel().getVariablesModel().setFieldsMap(fieldsMap);
		getBeanDataModel().getVariablesModel().setNotifLists(hsh_NL);
		
		getWorkspaceArea().repaint();
	}

	/**
	 * Boxes the value for the Object[] stored per notification list.
	 */
	private Boolean getBooleanFromTable(int rowIndex, int columnIndex) {
		final boolean b = getBoolFromTable(rowIndex, columnIndex);
		
		Boolean Bl_b = new Boolean(b);
		
		return Bl_b;
	}
	
	/**
	 * Cells of the radio columns hold JRadioButton objects rather than Booleans, so the state is
	 * read from the button.
	 */
	private boolean getBoolFromTable(int rowIndex, int columnIndex) {
		final JRadioButton cb = (JRadioButton) tableModel.getValueAt(rowIndex, columnIndex);
		boolean b = cb.isSelected();
		return b;
	}

	/**
	 * Column reordering is turned off because every read and write uses fixed column indices. Rows
	 * are added as fields in priority order, followed by notification lists in the Hashtable's
	 * enumeration order.
	 */
	private void initTable() {
		tableModel = new MyTableModel(this);
		tableModel.setColumnIdentifiers(VARIABLES_TABLE_COLUMN_IDENTIFIERS);
		table__Variables.setModel(tableModel);
		
		final TableColumnModel columnModel = table__Variables.getColumnModel();
		
		columnModel.getColumn(COLUMN_INDEX_LABEL).setCellRenderer(new InputContextCellRenderer(this));
		columnModel.getColumn(COLUMN_INDEX_HIDE).setCellRenderer(new ModifyColumnCellRenderer());
		columnModel.getColumn(COLUMN_INDEX_SHOW).setCellRenderer(new ModifyColumnCellRenderer());
		columnModel.getColumn(COLUMN_INDEX_MODIFY).setCellRenderer(new ModifyColumnCellRenderer());
		columnModel.getColumn(COLUMN_INDEX_OBLIGATORY).setCellRenderer(new ModifyColumnCellRenderer());

		columnModel.getColumn(COLUMN_INDEX_HIDE).setCellEditor(new RadioButtonEditor(this));
		columnModel.getColumn(COLUMN_INDEX_SHOW).setCellEditor(new RadioButtonEditor(this));
		columnModel.getColumn(COLUMN_INDEX_MODIFY).setCellEditor(new RadioButtonEditor(this));
		columnModel.getColumn(COLUMN_INDEX_OBLIGATORY).setCellEditor(new RadioButtonEditor(this));
	
		final ToolTipHeader toolTipHeader = new ToolTipHeader(columnModel);
		toolTipHeader.setToolTipStrings(VARIABLES_TABLE_COLUMN_TOOLTIPS);
		toolTipHeader.setToolTipText("");
		toolTipHeader.setReorderingAllowed(false);
		toolTipHeader.setResizingAllowed(false);
		table__Variables.setTableHeader(toolTipHeader);		
		
		columnModel.getColumn(COLUMN_INDEX_LABEL).setPreferredWidth(230);
		columnModel.getColumn(COLUMN_INDEX_HIDE).setPreferredWidth(20);
		columnModel.getColumn(COLUMN_INDEX_SHOW).setPreferredWidth(20);
		columnModel.getColumn(COLUMN_INDEX_MODIFY).setPreferredWidth(20);
		columnModel.getColumn(COLUMN_INDEX_OBLIGATORY).setPreferredWidth(20);

		final Object[] objarr_Variables = getSortedFieldsArray();
		
		for (int i=0; i<objarr_Variables.length; i++) {
			final String fieldName = (String) objarr_Variables[i];
			
			final FieldLocalDescriptor fieldDsc = (FieldLocalDescriptor) getFieldsMap().get(fieldName);	
			
			final String str_Label = fieldDsc.getLabel();
			final String variableType = fieldDsc.getVariableType();

			final Boolean is_Writable = new Boolean(fieldDsc.isWritable());			
			final Boolean is_Editable = new Boolean(fieldDsc.isEditable());
			final Boolean isModifiable = is_Writable;
			final Boolean is_Shown = new Boolean(fieldDsc.isShown());
			final Boolean isObligatory = new Boolean(fieldDsc.isObligatory());
			
			// Field rows are tagged "fields", and their editability comes from the stored
			// descriptor.
			final InputContext inputContext = new InputContext(str_Label, fieldName, variableType, "fields", is_Editable.booleanValue());
			
			// isWritable is passed as the modify flag, so a writable field that is not obligatory
			// comes up with Modify selected.
			addRowToTableModel(inputContext, fieldDsc.isShown(), fieldDsc.isWritable(), fieldDsc.isObligatory());
		}
	
		final Hashtable hsh_NL = getBeanDataModel().getVariablesModel().getNotifLists();
		
		final Enumeration keys = hsh_NL.keys();
				
		while (keys.hasMoreElements()) {
			final String str_NLName = (String) keys.nextElement();
			final Object[] objarr_NLC =  (Object[]) hsh_NL.get(str_NLName);
			
			final String str_NLLabel = (String) objarr_NLC[0];
			final Boolean is_Enabled = (Boolean) objarr_NLC[1];

			final Boolean isModifiable = Boolean.TRUE;
			final Boolean isObligatory = Boolean.TRUE;

			// Notification-list rows pass shown and modify as false, so they open with Required
			// selected when enabled and with Hide selected otherwise.
			InputContext inputContext = new InputContext(str_NLLabel, str_NLName, "nl", "notification_list", true);
			
			addRowToTableModel(inputContext, false, false, is_Enabled.booleanValue());
		}	
	}
	
	/**
	 * toString returns the label, which the label renderer and updateBeanModel use as the row's
	 * text.
	 */
	class InputContext {
		public String toString() {
			return inputLabel;
		}
		String inputLabel = null;
		String inputName = null;
		String inputType = null;
		String informationInfoType = null;
		boolean isEditable = false;
		
		public InputContext(String inputLabel, String inputName, String inputType, String informationInfoType, boolean isEditable) {
			super();
			this.inputLabel = inputLabel;
			this.inputName = inputName;
			this.inputType = inputType;
			this.informationInfoType = informationInfoType;
			this.isEditable = isEditable;
		}

		public String getInputLabel() {
			return inputLabel;
		}

		public String getInputName() {
			return inputName;
		}

		public String getInputType() {
			return inputType;
		}
		
		public String getInformationInfoType() {
			return informationInfoType;
		}
		
		public boolean isEditable() {
			return isEditable;
		}
	}

	/**
	 * The shared ButtonGroup allows one selected radio per row. The flags are checked with the
	 * priority obligatory > modify > shown > hide. Example: shown=true, modify=true,
	 * obligatory=false selects Modify.
	 */
	private void addRowToTableModel(final InputContext inputContext, 
			                        boolean shown,
			                        boolean modify,
			                        boolean obligatory) {
		JRadioButton radioHide = new JRadioButton();
		JRadioButton radioShow = new JRadioButton();
		JRadioButton radioModify = new JRadioButton();
		JRadioButton radioObligatory = new JRadioButton();
	    
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(radioHide);
		buttonGroup.add(radioShow);
		buttonGroup.add(radioModify);
		buttonGroup.add(radioObligatory);
		
		if (obligatory) {
			radioObligatory.setSelected(true);
		}
		else if (modify) {
			radioModify.setSelected(true);
		}
		else if (shown) {
			radioShow.setSelected(true);
		}
		else {
			radioHide.setSelected(true);
		}
		
		tableModel.addRow(new Object[]{inputContext, radioHide, radioShow, radioModify, radioObligatory}); 
	}

	/**
	 * Each priority must be a distinct value from 0 to size-1, since it is used directly as the
	 * array index; updateBeanModel assigns priorities as row indices.
	 */
	private Object[] getSortedFieldsArray() {
		final Object[] objarr_Variables = new Object[getFieldsMap().size()];
		
		final Enumeration enum_Keys = getFieldsMap().keys();
		
		// each field name is placed at the index given by its priority
		while (enum_Keys.hasMoreElements()) {
			final String fieldName = (String) enum_Keys.nextElement();
			final FieldLocalDescriptor fieldsDsc = (FieldLocalDescriptor) getFieldsMap().get(fieldName);
			final int I_Prioryty = fieldsDsc.getPriority();
			
			objarr_Variables[I_Prioryty] = fieldName;
		}
		
		return objarr_Variables;
	}

	/**
	 * Reads the fields map straight from the bean's model, which updateBeanModel later replaces
	 * through setFieldsMap.
	 */
	private Hashtable getFieldsMap() {
		return getBean().getModel().getVariablesModel().getFields();
	}

	/**
	 * No check is made; every entry is accepted.
	 */
	protected boolean validateEntry() {
		return true;
	}

	protected String getFrameTitle() {
		return "User input at ";
	}

	protected Dimension getInitialSize() {
		return new Dimension(Width, 200);
	}

	protected String getBannerText() {
		return null;
	}

	/**
	 * Returns the model's own radio button. For a non-editable cell it clears and disables that
	 * button, which changes the model. Once rendered, getBoolFromTable reads false there. Example:
	 * a field row with isEditable false then reads all false, so updateBeanModel stores shown
	 * true, writable false.
	 */
	class ModifyColumnCellRenderer implements TableCellRenderer {
		public Component getTableCellRendererComponent(JTable table,
	            final Object value,
	            boolean isSelected,
	            boolean hasFocus,
	            int row,
	            int column) {
			
			JRadioButton radioButton = (JRadioButton) value;
			boolean isCellEditable = table.isCellEditable(row, column);
			if (!isCellEditable) {
				radioButton.setSelected(false);
				radioButton.setEnabled(false);
			}

			radioButton.setBackground(Color.white);
			radioButton.setHorizontalAlignment(JRadioButton.CENTER);
			radioButton.setToolTipText(VARIABLES_TABLE_COLUMN_TOOLTIPS[column]);
			
			return radioButton;
		}		
	}

	static class MyTableModel extends DefaultTableModel {
		private final InputsPropertiesFrame owner;
		
		MyTableModel(InputsPropertiesFrame owner) {
			super();
			this.owner = owner; 
		}

		/**
		 * Takes each column's class from the value in the first row, so it only works once at
		 * least one row exists.
		 */
		public Class getColumnClass(int columnIndex) {
			Vector v = (Vector) dataVector.elementAt(0);
			return v.elementAt(columnIndex).getClass();
		}
		
		/**
		 * The label column is never editable. Notification-list rows allow only Hide and Required.
		 * Field rows follow the InputContext's editable flag for all four radio columns. Example:
		 * a notification-list row at column 3 returns false.
		 */
		public boolean isCellEditable(int row,int col){
			if (col == COLUMN_INDEX_LABEL) return false;
			
			InputContext inputInfo = (InputContext) getValueAt(row, 0);
			String informationInfoType = inputInfo.getInformationInfoType();
			if (informationInfoType.equals("notification_list")) {
				if (col == COLUMN_INDEX_SHOW || col == COLUMN_INDEX_MODIFY)
					return false;
			}
			if (informationInfoType.equals("fields")) {
				return inputInfo.isEditable();
			}
			return true;
		}
	}

	/**
	 * Wraps a JCheckBox only to satisfy DefaultCellEditor. The component and the value returned
	 * are the cell's own radio button, so a click toggles the grouped button and the same object
	 * is written back to the model.
	 */
	static class RadioButtonEditor extends DefaultCellEditor {
		private final InputsPropertiesFrame owner;
		private JRadioButton radioButton;
		
		public RadioButtonEditor(InputsPropertiesFrame owner) {
			super(new JCheckBox());
			this.owner = owner;
		}

		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
			if (value == null) {
				return null;
			}
			radioButton = (JRadioButton) value;
			return radioButton;
		}

		public Object getCellEditorValue() {
			return radioButton;
		}
	}

	/**
	 * Shows the input label with an icon chosen by input type through InputService. A tooltip is
	 * set only when the label is wider than its column.
	 */
	public static class InputContextCellRenderer extends JLabel implements TableCellRenderer  {
		private final InputsPropertiesFrame owner;
		public InputContextCellRenderer(InputsPropertiesFrame owner) {
			this.owner = owner;
		}
		
		public Component getTableCellRendererComponent(JTable table, 
				Object value, 
				boolean isSelected, 
				boolean hasFocus,
				int rowIndex, 
				int vColIndex) {
			InputContext inputContext = (InputContext) value;
			String inputLabel = inputContext.toString();
			this.setText(inputLabel);
			
			TableColumn column = table.getColumnModel().getColumn(vColIndex);
			int columnWidth = column.getWidth();
			
			int preferredWidth = getPreferredSize().width;
			if (preferredWidth > columnWidth) {
			    setToolTipText(inputLabel);
			}
			else {
			    setToolTipText(null);
			}
			
			String type = inputContext.getInputType();
		    Icon icon = InputService.getIconByType(type);
		
		    this.setIcon(icon); 
			return this;
		}	
		
		/**
		 * As with Swing's DefaultTableCellRenderer, these are empty so that stamping the label for
		 * each cell does not trigger layout or property-change work.
		 */
		public void validate() {}

		public void revalidate() {}

		protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {}

	    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {}	
	}

}
