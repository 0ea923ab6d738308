package com.garvitor.workflow.wfbuilder.Controls.properties.conditions;

import com.garvitor.workflow.BuilderExternalClasses.IExternalDBStructureDOM_Description;
import com.garvitor.workflow.BuilderExternalClasses.IVariablesDOM_Description;
import com.garvitor.workflow.wfbuilder.BuilderApplet;
import com.garvitor.workflow.wfbuilder.Utils.SystemUtils;
import com.garvitor.workflow.wfbuilder.model.container.GraphicBeanContainer;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicInternalFrameUI;

import org.jdom.Element;

/**
 * Frame for creating or editing a condition on a template variable
 * and storing it in the given condition descriptor
 */

public class EditVariableConditionsFrame extends JInternalFrame implements IVariablesDOM_Description, IExternalDBStructureDOM_Description {


	private BuilderApplet builder;
	private GraphicBeanContainer workspace;
	private int I__Width = 250;
	private VariableConditionDescriptor conditionDescriptorToEdit;
	private JComboBox cb__Variables = new JComboBox();
	/** when db_column var selected - this cb show values of field */
	private JComboBox cb__DBFieldValues = new JComboBox();
	private JTextField tf__VariableValue = new JTextField();
	private JButton btnOk = new JButton("Ok");
	private JButton btnCancel = new JButton("Cancel");

	JComboBox cb__ComparisonSymbols = new JComboBox();

	JRadioButton rb__Yes = new JRadioButton("True");
	JRadioButton rb__No = new JRadioButton("False");

	JRadioButton rb__Equal = new JRadioButton("=");
	JRadioButton rb__NotEqual = new JRadioButton("!=");
	JRadioButton rb__GreatThen = new JRadioButton(">");
	JRadioButton rb__LowThen = new JRadioButton("<");

	ButtonGroup bg__Boolean = new ButtonGroup();
	ButtonGroup bg__CompSymbols = new ButtonGroup();
	private boolean initialized = false;
	private boolean isApproved = false;

	public EditVariableConditionsFrame(GraphicBeanContainer _workspace, VariableConditionDescriptor conditionDescriptorToEdit, BuilderApplet _builder) {
		workspace = _workspace;
		this.conditionDescriptorToEdit = conditionDescriptorToEdit;
		builder = _builder;
		String title;
		// A null variable name means the descriptor is new, so the title says "Create" and not
		// "Edit".
		if (conditionDescriptorToEdit.getVariableName() == null) title = " Create condition "; else title = " Edit condition ";
		setTitle(title);

		setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
		// Order matters: initSwingObjects sets the frame size that centerFrame reads, and it
		// places the controls that parseVariablesAndSetAllControls fills and selects.
		initSwingObjects();
		parseVariablesAndSetAllControls();
		centerFrame();
	}

	private void centerFrame() {

		Dimension appletDimension = SystemUtils.getAppletDimension();
		// Uses the applet size, so a frame larger than the applet gets a negative coordinate.
		this.setLocation((appletDimension.width - this.getWidth()) / 2, (appletDimension.height - this.getHeight()) / 2);
	}

	private void initSwingObjects() {
		Container contentPane = getContentPane();
		contentPane.setLayout(null);

		// var name chooser
		cb__Variables.setBounds(2, 2, I__Width - 20, 20);
		// adapter
		cb__Variables.addItemListener(new changeItem_VariablesList_adapter());

		// comparison symbols
		rb__Equal.setMargin(new Insets(0, 0, 0, 0));

		// =
		rb__Equal.setBounds(2, cb__Variables.getY() + cb__Variables.getHeight() + 10, 40, 20);
		// !=
		rb__NotEqual.setMargin(new Insets(0, 0, 0, 0));
		// The radio buttons sit at y = 2 + 20 + 10 = 32, with x at 2, 47, 92 and 137 (40 wide with
		// a 5 gap).
		rb__NotEqual.setBounds(rb__Equal.getX() + rb__Equal.getWidth() + 5, cb__Variables.getY() + cb__Variables.getHeight() + 10, 40, 20);
		// <
		rb__LowThen.setMargin(new Insets(0, 0, 0, 0));
		rb__LowThen.setBounds(rb__NotEqual.getX() + rb__NotEqual.getWidth() + 5, cb__Variables.getY() + cb__Variables.getHeight() + 10, 40, 20);
		// >
		rb__GreatThen.setMargin(new Insets(0, 0, 0, 0));
		rb__GreatThen.setBounds(rb__LowThen.getX() + rb__LowThen.getWidth() + 5, cb__Variables.getY() + cb__Variables.getHeight() + 10, 40, 20);

		// the only field activated by default
		// Y-coordinate depends on Y-coodinate of comp symbols
		int I_VVC_Height = rb__Equal.getY() + rb__Equal.getHeight() + 10;

		// variable value
		tf__VariableValue.setBounds(2, I_VVC_Height, I__Width - 20, 20);
		// This shares the text field's bounds. setVisibleControls keeps only one of the two
		// visible.
		cb__DBFieldValues.setBounds(2, I_VVC_Height, I__Width - 20, 20);
		cb__DBFieldValues.setVisible(false);

		// for Boolean type
		// ---------------------------------------------------
		rb__Yes.setBounds(2, I_VVC_Height, 60, 20);
		// x = 250 - 80 = 170 puts False near the right edge, on the same row as the value field (y
		// = 62).
		rb__No.setBounds(I__Width - 80, I_VVC_Height, 70, 20);
		rb__Yes.setMargin(new Insets(0, 0, 0, 0));
		rb__No.setMargin(new Insets(0, 0, 0, 0));
		rb__Yes.setVisible(false);
		rb__No.setVisible(false);

		// group buttons by ButtonGroup
		bg__CompSymbols.add(rb__Equal);
		bg__CompSymbols.add(rb__NotEqual);
		bg__CompSymbols.add(rb__GreatThen);
		bg__CompSymbols.add(rb__LowThen);

		bg__Boolean.add(rb__Yes);
		bg__Boolean.add(rb__No);

		// buttons
		btnOk.setSize(60, 20);
		btnCancel.setSize(80, 20);

		// buttons locations
		int buttonsY = tf__VariableValue.getY() + tf__VariableValue.getHeight() + 10;

		// With a width of 250, Cancel sits at x = 150 and Ok at 150 - 20 - 60 = 70, both at y =
		// 92.
		btnCancel.setLocation(I__Width - 20 - btnCancel.getWidth(), buttonsY);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doCancel();
			}
		});

		btnOk.setLocation(btnCancel.getX() - 20 - btnOk.getWidth(), buttonsY);
		btnOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doApprove();
			}
		});

		// frame size
		int height = (btnOk.getY() + btnOk.getHeight() + 10 + ((BasicInternalFrameUI) getUI()).getNorthPane().getPreferredSize().height);

		setSize(I__Width, height);

		// add to frame
		contentPane.add(cb__Variables);
		contentPane.add(cb__DBFieldValues);
		contentPane.add(tf__VariableValue);
		contentPane.add(rb__Yes);
		contentPane.add(rb__No);
		contentPane.add(rb__Equal);
		contentPane.add(rb__NotEqual);
		contentPane.add(rb__GreatThen);
		contentPane.add(rb__LowThen);
		contentPane.add(btnOk);
		contentPane.add(btnCancel);
	}

	private void doApprove() {
		// The descriptor is written before dispose. Callers read isApproved after the frame
		// closes. Cancel leaves the descriptor untouched.
		updateBeanModel();
		isApproved = true;
		dispose();
	}

	/**
	 * marks window as cancelled and fires dispose() method
	 */
	private void doCancel() {
		isApproved = false;
		dispose();
	}

	public boolean isApproved() {
		return isApproved;
	}

	/**
	 * parse list of variables given by workspace.getTemplateVariables() and sets all controls
	 */
	private void parseVariablesAndSetAllControls() {

		Element _variables = workspace.getTemplateVariables();

		// Variables combobox
		// Available variables
		fillVariablesComboBoxAndSetSelectedItem(_variables, conditionDescriptorToEdit);

		String str_CompSymbol = conditionDescriptorToEdit.getConditionSymbol();
		String str_Value = conditionDescriptorToEdit.getConditionValue();

		// depending on var type - select value and visible control
		// --------------------------------------------------------------------
		// boolean
		// number
		// text
		// --------------------------------------------------------------------
		Object selectedItem = cb__Variables.getSelectedItem();

		// if not "no variables" property
		if (selectedItem instanceof VarContainer) {
			VarContainer varc = (VarContainer) selectedItem;
			// determine the type of var and set visibility with values of controls
			setVisibleControls(varc);
			// get type of var
			String str_Type = varc.getType();

			if (str_Type.equals("Boolean")) {
				if (str_Value != null) {
					// Any stored value other than "true" selects False. A null value selects
					// neither button.
					if (str_Value.equals("true")) rb__Yes.setSelected(true); else rb__No.setSelected(true);
				}
			} else if (str_Type.equals("db_column")) {
				if (str_Value != null) {
					// looking for value in combobox
					for (int j = 0; j < cb__DBFieldValues.getItemCount(); j++) {
						// Matching uses exact text. Without a match, the combobox keeps the first
						// value that was added.
						if (str_Value.equals(cb__DBFieldValues.getItemAt(j).toString())) {
							cb__DBFieldValues.setSelectedIndex(j);
							break;
						}
					}
				}
			}
			// set value for number
			else if (str_Type.equals("Number")) {
				// A new Number condition starts at "0".
				String valueToSet = (str_Value == null) ? "0" : str_Value;
				tf__VariableValue.setText(valueToSet);
			} else
				// for Strings
				tf__VariableValue.setText(str_Value);
		}

		// comparison symbols assignment
		// ------------------------------
		if (str_CompSymbol != null) {
			// This runs after setVisibleControls has defaulted to "=", so a stored symbol
			// overrides that default.
			if (str_CompSymbol.equals("=")) rb__Equal.setSelected(true);
			if (str_CompSymbol.equals("!=")) rb__NotEqual.setSelected(true);
			if (str_CompSymbol.equals(">")) rb__GreatThen.setSelected(true);
			if (str_CompSymbol.equals("<")) rb__LowThen.setSelected(true);

		}
		// Set last so that updateBeanModel ignores calls made while the controls are still being
		// filled.
		initialized = true;
	}

	/**
	 * Fills the variables combobox with the usable variables and selects the one of the condition.
	 *
	 * @param _variables - element with the template variables (workspace.getTemplateVariables())
	 * @param contextOfSelectedVariable - contains the name of the variable to select
	 */
	private void fillVariablesComboBoxAndSetSelectedItem(Element _variables, VariableConditionDescriptor contextOfSelectedVariable) {
		cb__Variables.removeAllItems();

		// Each variable needs "type" and "name" attributes, because both are dereferenced without
		// a null check.
		List list_Variables = _variables.getChildren("variable");
		for (int i = 0; i < list_Variables.size(); i++) {

			Element el_Variable = (Element) list_Variables.get(i);

			String str_IType = el_Variable.getAttributeValue("ii_type");
			if (str_IType != null && str_IType.equals("notification_list")) continue;

			String str_Label = el_Variable.getAttributeValue("label");

			String str_Type = el_Variable.getAttributeValue("type");

			String str_SystemValue = el_Variable.getAttributeValue("system_value");
			String str_VarName = el_Variable.getAttributeValue("name");

			// Only Boolean, Number and db_column variables are listed. Other types never reach the
			// combobox.
			if (str_Type.equals("Boolean") || str_Type.equals("Number") || str_Type.equals("db_column")) {

				// if column
				if (str_Type.equals("db_column")) {
					String str_TableName = null;
					String str_FieldName = null;

					if (str_SystemValue != null) {

						List list_Path = new ArrayList();
						// The last two dot-separated tokens are the table and the field:
						// "schema.orders.status" gives table "orders" and field "status". With
						// fewer than two tokens, both stay null.
						StringTokenizer st = new StringTokenizer(str_SystemValue, ".");

						while (st.hasMoreTokens()) {
							String str_Id = st.nextToken();
							list_Path.add(str_Id);
						}

						if (list_Path.size() >= 2) {
							str_TableName = (String) list_Path.get(list_Path.size() - 2);
							str_FieldName = (String) list_Path.get(list_Path.size() - 1);
						}
					}

					Element el_FieldValues = builder.getListOfFieldValuesFromExternalTable(str_TableName, str_FieldName);
					List list_Values = el_FieldValues.getChildren("value");
					// skip the variable if no permitted values exist
					if (list_Values.size() == 0) continue;
				}
				// add
				VarContainer varc = new VarContainer(str_Label, str_Type, str_SystemValue, str_VarName);
				cb__Variables.addItem(varc);

				// for selecting
				// if the current variable
				if (str_VarName.equals(contextOfSelectedVariable.getVariableName())) cb__Variables.setSelectedItem(varc);
			}
		}

		// This placeholder is a String, not a VarContainer. The instanceof checks elsewhere rely
		// on that to skip parsing and saving.
		if (cb__Variables.getItemCount() == 0) cb__Variables.addItem("No Varaiables");
	}

	/**
	 * Writes the selected variable and condition into the condition descriptor
	 *
	 */
	void updateBeanModel() {
		// Nothing is written while only the placeholder is present. In that case the descriptor
		// keeps its previous values.
		if (cb__Variables.getItemCount() == 0 || !(cb__Variables.getSelectedItem() instanceof VarContainer)) return;

		// controls not yet initialized - return
		if (!initialized) return;

		// get var container
		// --------------------------------------------
		VarContainer varc = (VarContainer) cb__Variables.getSelectedItem();

		// depending on var type - take the value from its control
		// --------------------------------------------------------------------
		// boolean
		// number
		// text
		// --------------------------------------------------------------------
		String str_Type = varc.getType();
		String str_CompSymbol = null;
		String str_Value = null;

		// get comparison symbol
		// -------------------------------
		if (rb__Equal.isSelected()) str_CompSymbol = "=";
		if (rb__NotEqual.isSelected()) str_CompSymbol = "!=";
		if (rb__LowThen.isSelected()) str_CompSymbol = "<";
		if (rb__GreatThen.isSelected()) str_CompSymbol = ">";

		// for boolean
		// --------------------------------------
		String variableSystemValue = null;

		// If neither True nor False is chosen, the value stays null.
		if (str_Type.equals("Boolean")) {
			if (rb__Yes.isSelected()) str_Value = "true";
			else if (rb__No.isSelected()) str_Value = "false";
			// when boolean comparison forced to =
			str_CompSymbol = "=";
		} else if (str_Type.equals("db_column")) {
			// get db_column value and var's system value
			str_Value = (String) cb__DBFieldValues.getSelectedItem();
			// Only db_column keeps a system value. For every other type, null is written and any
			// earlier path is cleared.
			variableSystemValue = ((VarContainer) cb__Variables.getSelectedItem()).getSystemValue();
		} else
			// for Number
			// --------------------------------------
			if (str_Type.equals("Number")) {
				String str_Number = tf__VariableValue.getText().trim();

				try {
					// This only validates. The trimmed text is stored as entered. Decimals, empty
					// text and values outside the int range become "0".
					Integer.parseInt(str_Number);
					str_Value = str_Number;
				}
				// if no number in field tf__VariableValue
				catch (NumberFormatException e) {
					str_Value = "0";
				}
			} else
				// for String
				str_Value = tf__VariableValue.getText().trim();

		// The label is whatever VarContainer.toString returns, which is the text shown in the
		// combobox.
		conditionDescriptorToEdit.setVariableLabel(varc.toString());
		conditionDescriptorToEdit.setVariableName(varc.getVarName());
		conditionDescriptorToEdit.setVariableType(varc.getType());
		conditionDescriptorToEdit.setVariableSystemValue(variableSystemValue);
		conditionDescriptorToEdit.setConditionSymbol(str_CompSymbol);
		conditionDescriptorToEdit.setConditionValue(str_Value);

	}

	/**
	 * Listener for the combobox
	 */
	class changeItem_VariablesList_adapter implements ItemListener, IExternalDBStructureDOM_Description {
		public void itemStateChanged(ItemEvent e) {
			// This fires for both deselection and selection, so setVisibleControls may run twice.
			// The last call, for the newly selected item, decides the layout.
			if (!(e.getItem() instanceof VarContainer)) return;
			VarContainer varc = (VarContainer) (e).getItem();
			setVisibleControls(varc);
		}
	}

	/**
	 * determine the type of var and set visibility with values of controls
	 * @param varc - VarContainer
	 */
	private void setVisibleControls(VarContainer varc) {
		// Each variable change resets the comparison to "=". Boolean disables every symbol,
		// db_column and text allow only = and !=, and Number allows all four.
		if (varc.getType().equals("Boolean")) {
			rb__Yes.setVisible(true);
			rb__No.setVisible(true);
			tf__VariableValue.setVisible(false);
			rb__Equal.setSelected(true);
			rb__Equal.setEnabled(false);
			rb__NotEqual.setEnabled(false);
			rb__LowThen.setEnabled(false);
			rb__GreatThen.setEnabled(false);
			cb__DBFieldValues.setVisible(false);
		} else
			// for db column
			// --------------------------------------
			if (varc.getType().equals("db_column")) {
				rb__Yes.setVisible(false);
				rb__No.setVisible(false);
				tf__VariableValue.setVisible(false);
				rb__Equal.setSelected(true);
				rb__Equal.setEnabled(true);
				rb__NotEqual.setEnabled(true);
				rb__LowThen.setEnabled(false);
				rb__GreatThen.setEnabled(false);
				cb__DBFieldValues.setVisible(true);
				// The list is cleared so that values from a previously selected column do not
				// remain.
				cb__DBFieldValues.removeAllItems();
				// make combobox with enable values

				// filds
				String str_SystemValue = varc.getSystemValue();

				String str_TableName = null;
				String str_FieldName = null;

				if (str_SystemValue != null) {

					List list_Path = new ArrayList();
					StringTokenizer st = new StringTokenizer(str_SystemValue, ".");

					while (st.hasMoreTokens()) {
						String str_Id = st.nextToken();
						list_Path.add(str_Id);
					}

					if (list_Path.size() >= 2) {
						str_TableName = (String) list_Path.get(list_Path.size() - 2);
						str_FieldName = (String) list_Path.get(list_Path.size() - 1);
					}
				}

				Element el_FieldValues = builder.getListOfFieldValuesFromExternalTable(str_TableName, str_FieldName);
				List list_Values = el_FieldValues.getChildren("value");

				for (int i = 0; i < list_Values.size(); i++) {
					Element el_Value = (Element) list_Values.get(i);
					cb__DBFieldValues.addItem(el_Value.getText());
				}
			} else {
				rb__Yes.setVisible(false);
				rb__No.setVisible(false);
				tf__VariableValue.setVisible(true);

				// only equality symbols by default
				rb__Equal.setEnabled(true);
				rb__NotEqual.setEnabled(true);
				rb__LowThen.setEnabled(false);
				rb__GreatThen.setEnabled(false);

				if (varc.getType().equals("Number")) {
					// for Number
					rb__LowThen.setEnabled(true);
					rb__GreatThen.setEnabled(true);
				}
				// select Equal
				rb__Equal.setSelected(true);
				cb__DBFieldValues.setVisible(false);
			}
	}

	/**
	 * Container class for variables.
	 */
	class VarContainer {
		/** var name that must be shown for user (in language) */
		String str_Label;
		/** Boolean, Number, db_column or other - type of the variable */
		String str_Type;
		/** dotted path of the db field, ending with tableName.fieldName */
		String str_SystemValue;

		String str_VarName;

		/**
		 *
		 * @param str_Label - var name that must be shown for user (in language)
		 * @param str_Type - Boolean, Number, db_column or other - type of the variable
		 */
		public VarContainer(String str_Label, String str_Type, String _systemValue, String _name) {
			this.str_Label = str_Label;
			this.str_Type = str_Type;
			this.str_SystemValue = _systemValue;
			this.str_VarName = _name;
		}

		/**
		 * JComboBox shows items through toString, so the label is what the user sees.
		 */
		public String toString() {
			return str_Label;
		}

		public String getType() {
			return str_Type;
		}

		public String getVarName() {
			return str_VarName;
		}

		/**
		 * used for db_column type
		 */
		public String getSystemValue() {
			return str_SystemValue;
		}
	}
}
