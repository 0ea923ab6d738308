/*
 * Shows an internal frame where the user edits a template's list of input definitions, then writes
 * that list back as a "template_variables" element. The constructor turns each "variable" child of
 * the given element into an InputContext, which pairs an InputDescriptor with its own Edit and
 * Delete buttons. After every change, paintAllComponents lays the rows out again by hand and
 * resizes the frame. Add, Edit and Delete buttons route to addVariable, editInputContext and
 * deleteInputContext, which change the shared inputContexts list. updateBeanModel writes that
 * list, followed by list__HiddenInputs, to builderApplet.setTemplateVariables.
 */
package com.garvitor.workflow.wfbuilder.Controls.properties.inputs;

import com.garvitor.workflow.BuilderExternalClasses.IVariablesDOM_Description;
import com.garvitor.workflow.wfbuilder.BuilderApplet;
import com.garvitor.workflow.wfbuilder.Controls.AbstractPropertiesFrame;
import com.garvitor.workflow.wfbuilder.Controls.WorkWithTextElementService;
import com.garvitor.workflow.wfbuilder.Controls.utils.SwingUtils;
import com.garvitor.workflow.wfbuilder.Utils.Id_LabelStructure;
import com.garvitor.workflow.wfbuilder.Utils.SystemUtils;
import com.garvitor.workflow.wfbuilder.model.container.GraphicBeanContainer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.basic.BasicInternalFrameUI;

import org.jdom.Element;

public class InputsManagementFrame extends AbstractPropertiesFrame
		implements IVariablesDOM_Description {
	/**
	 * Panel titled " Inputs " holding the header and one row per input; it is emptied and refilled
	 * on every paintAllComponents call.
	 */
	private JPanel panelUserInputs = new JPanel();
	private JPanel pane__Variables = new JPanel();
	private List list__AllRowComponents = new ArrayList();
	/**
	 * Elements held here are appended as they are, after the visible inputs, when the model is
	 * written.
	 */
	private List list__HiddenInputs = new ArrayList();
	/**
	 * Frame width in pixels; the inputs panel is Width - 20 wide, and the Cancel button is
	 * right-aligned to that same edge.
	 */
	private final static int Width = 620;
	BuilderApplet builderApplet;

	private Icon deleteIcon;

	/**
	 * Column widths for each input row; with the two 10 px gaps, a row spans 360+130+10+50+10+20 =
	 * 580 px from the left border inset.
	 */
	private final static int WIDTH_LABEL = 360;
	private final static int WIDTH_TYPE = 130;
	private final static int WIDTH_EDIT = 50;
	private final static int WIDTH_DELETE = 20;

	/**
	 * Opens Inputs frame with inputs defined.
	 */
	public InputsManagementFrame(GraphicBeanContainer workspace,
			Element _variables, BuilderApplet _builder) {
		// deleteIcon must be loaded before initInputContexts runs, because each InputContext
		// constructor puts it on its Delete button.
		super(workspace, null);

		builderApplet = _builder;
		deleteIcon = SystemUtils.getImageAccessor().getIcon(
				BuilderApplet.IMAGE_PATH_TOOLBAR, "delete.gif");

		// initSwingComponents must run before paintAllComponents, because painting reads
		// panelUserInputs.getY() to place the OK and Cancel buttons.
		initSwingComponents();

		// Only direct children named "variable" are read, and _variables must be non-null.
		List list_Variables = _variables.getChildren("variable");

		initInputContexts(list_Variables);

		paintAllComponents();

		centerFrame();
	}

	/**
	 * Rebuilds inputContexts from scratch, one context per element, in document order. JDOM
	 * returns null for a missing attribute, and a null is stored in the descriptor as is.
	 */
	private void initInputContexts(List list_Variables) {
		inputContexts.clear();

		for (int i = 0; i < list_Variables.size(); i++) {
			Element el_Variable = (Element) list_Variables.get(i);

			String strName = el_Variable.getAttributeValue("name");
			String strType = el_Variable.getAttributeValue("type");
			String strLabel = el_Variable.getAttributeValue("label");
			String strHelpText = el_Variable.getAttributeValue("help_text");
			// The "system_value" attribute goes to setSystemValue and "db_path" goes to
			// setDbPathString, matching the attribute names updateBeanModel writes back.
			String strDBPath = el_Variable.getAttributeValue("system_value");
			String strDBPathString = el_Variable.getAttributeValue("db_path");

			InputContext inputContext = new InputContext();

			InputDescriptor inputDescriptor = new InputDescriptor();
			inputDescriptor.setInputName(strName);
			inputDescriptor.setInputType(strType);
			inputDescriptor.setInputLabel(strLabel);
			inputDescriptor.setHelpText(strHelpText);
			inputDescriptor.setSystemValue(strDBPath);
			inputDescriptor.setDbPathString(strDBPathString);
			inputContext.setInputDescriptor(inputDescriptor);

			inputContexts.add(inputContext);
		}
	}

	/**
	 * Ordered list of InputContext objects shared by painting, add, delete and save; its order is
	 * the order of rows on screen and of the written "variable" elements.
	 */
	List inputContexts = new ArrayList();

	private void initSwingComponents() {
		Container contentPane = getContentPane();
		// Null layout: every child is placed with explicit bounds, so each size and position below
		// must be set by hand.
		contentPane.setLayout(null);

		panelUserInputs.setLayout(null);
		int startY = getStartY() + 10;

		panelUserInputs.setBounds(0, startY, 620, 200);
		pane__Variables.setLayout(null);

		// The Add panel is 600 px wide, the same as the inputs panel, and sits at the top left
		// with a 10 px margin.
		JPanel buttonsTopPanel = createAddButtonsTopPanel(600);
		buttonsTopPanel.setLocation(10, 10);
		contentPane.add(buttonsTopPanel);

		// The inputs panel starts 5 px below the Add panel, so the Add panel's height, which
		// depends on its number of button rows, moves everything below it.
		panelUserInputs.setLocation(10, buttonsTopPanel.getY()
				+ buttonsTopPanel.getHeight() + 5);
		contentPane.add(panelUserInputs, null);

	}

	final void paintAllComponents() {
		// Removes all children and adds them again. The Edit and Delete buttons come from the
		// contexts, so their listeners survive each repaint.
		panelUserInputs.removeAll();

		TitledBorder titledBorder = BorderFactory.createTitledBorder(" Inputs ");

		panelUserInputs.setBorder(titledBorder);

		Insets borderInsets = titledBorder.getBorderInsets(panelUserInputs);

		int posY = borderInsets.top + 3;

		JLabel label_Label = createHeaderLabel("Input name");
		JLabel label_Type = createHeaderLabel("Input type");

		int headerPosX = borderInsets.left;
		headerPosX = alignComponent(label_Label, headerPosX, posY, WIDTH_LABEL);
		headerPosX = alignComponent(label_Type, headerPosX, posY, WIDTH_TYPE);

		// The header row takes 30 px and each input row 20 px. With three inputs, posY ends at top
		// + 3 + 30 + 60, and the panel height adds the bottom inset to that.
		posY += 30;

		panelUserInputs.add(label_Label);
		panelUserInputs.add(label_Type);

		int numOfInputs = inputContexts.size();

		for (int i = 0; i < numOfInputs; i++) {
			int posX = borderInsets.left;

			InputContext inputContext = (InputContext) inputContexts.get(i);
			InputDescriptor inputDescriptor = inputContext
					.getInputDescriptor();

			String strLabel = inputDescriptor.getInputLabel();
			String strType = inputDescriptor.getInputType();

			Icon icon = InputService.getIconByType(strType);

			JLabel labelLabel = new JLabel(strLabel, icon, JLabel.LEFT);

			JLabel labelTypeTitle = new JLabel(InputService
					.getTitleByType(strType));

			JButton btnEdit = inputContext.getBtnEdit();
			JButton btnDelete = inputContext.getBtnDelete();

			posX = alignComponent(labelLabel, posX, posY, WIDTH_LABEL);

			posX = alignComponent(labelTypeTitle, posX, posY, WIDTH_TYPE);

			posX += 10;
			posX = alignComponent(btnEdit, posX, posY, WIDTH_EDIT);
			posX += 10;
			posX = alignComponent(btnDelete, posX, posY, WIDTH_DELETE);

			posY += 20;

			SwingUtils.setLabelTooltipIfNeeded(labelLabel);

			panelUserInputs.add(labelLabel);
			panelUserInputs.add(labelTypeTitle);
			panelUserInputs.add(btnEdit);
			panelUserInputs.add(btnDelete);

		}

		int panelHeight = posY + borderInsets.bottom;

		panelUserInputs.setSize(Width - 20, panelHeight);
		panelUserInputs.repaint();

		JButton btnCancel = getBtnCancel();
		JButton btnOk = getBtnOk();

		int buttonsY = panelUserInputs.getY() + panelUserInputs.getHeight()
				+ 10;
		// Cancel's right edge is at Width - 20, the panel's right edge, and OK is placed 20 px to
		// the left of Cancel.
		btnCancel.setLocation(Width - 20 - btnCancel.getWidth(), buttonsY);
		btnOk.setLocation(btnCancel.getX() - 20 - btnOk.getWidth(), buttonsY);

		// setSize covers the whole internal frame, so the title bar height from the north pane is
		// added to the content height. This cast assumes the frame uses a BasicInternalFrameUI.
		int height = btnCancel.getY() + btnCancel.getHeight() + 10
				+ ((BasicInternalFrameUI) getUI()).getNorthPane()
						.getPreferredSize().height;

		setSize(Width, height);

		repaint();
	}

	private JLabel createHeaderLabel(String text) {
		JLabel headerLabel = new JLabel(text, JLabel.LEFT);

		Font font = headerLabel.getFont();
		// The XOR toggles bold rather than forcing it: a default font that is already bold would
		// turn plain.
		headerLabel.setFont(font.deriveFont(font.getStyle() ^ Font.BOLD));

		return headerLabel;
	}

	private final static int COMPONENT_HEIGHT = 20;

	/**
	 * Places the component at a fixed height of 20 px and returns the x where the next column
	 * begins, so calls can be chained across a row.
	 */
	private int alignComponent(Component component, int posX, int posY,
			int width) {
		component.setBounds(posX, posY, width, COMPONENT_HEIGHT);

		posX += width;

		return posX;
	}

	/**
	 * Removes the row from list__AllRowComponents, not from inputContexts, and then rebuilds the
	 * layout.
	 */
	void deleteVariables(Object _row) {
		list__AllRowComponents.remove(_row);

		repaint();
		paintAllComponents();
	}

	/**
	 * Opens the editor on the given descriptor object itself and repaints this frame each time the
	 * editor closes, whether or not it was approved. The new frame is put at position 0 of its
	 * layer in the applet's layered pane.
	 */
	private EditInputFrame showEditInputFrame(InputDescriptor inputDescriptor) {
		final EditInputFrame frame = new EditInputFrame(inputDescriptor,
				builderApplet);

		frame.addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosed(InternalFrameEvent e) {
				paintAllComponents();
			}
		});

		builderApplet.getLayeredPane().add(frame);
		builderApplet.getLayeredPane().setPosition(frame, 0);

		frame.show();

		return frame;
	}

	/**
	 * The descriptor starts with only its type set; the editor fills in the other fields.
	 */
	void addVariable(String inputType) {
		final InputDescriptor inputDescriptorToAdd = new InputDescriptor();
		inputDescriptorToAdd.setInputType(inputType);

		final EditInputFrame editInputFrame = showEditInputFrame(inputDescriptorToAdd);

		// the new input is kept only if the edit frame was approved
		editInputFrame.addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosed(InternalFrameEvent e) {
				if (editInputFrame.isApproved()) {
					InputContext inputContext = new InputContext();
					inputContext.setInputDescriptor(inputDescriptorToAdd);

					inputContexts.add(inputContext);

					paintAllComponents();
				}
			}
		});
	}

	private JPanel topPanel;

	/**
	 * Builds the panel once and returns the cached one afterwards, so availableWidth only counts
	 * on the first call.
	 */
	private JPanel createAddButtonsTopPanel(int availableWidth) {
		if (topPanel != null) {
			return topPanel;
		}

		int numOfColumns = 4;

		// Zero rows and four columns let the grid add rows as needed: the twelve types listed
		// produce three rows of four buttons.
		GridLayout layout = new GridLayout(0, numOfColumns);
		layout.setHgap(5);
		layout.setVgap(5);

		topPanel = new JPanel(layout);

		TitledBorder titledBorder = BorderFactory.createTitledBorder(" Add ");

		topPanel.setBorder(titledBorder);

		List inputsTypesAndTitles = getInputsTypesAndTitles();

		for (int i = 0; i < inputsTypesAndTitles.size(); i++) {
			Id_LabelStructure inputTypeAndLabel = (Id_LabelStructure) inputsTypesAndTitles
					.get(i);

			String inputType = inputTypeAndLabel.getId();

			// The button text comes from toString and the type key from getId, both from the pair
			// built in createIdLabelByType.
			String inputLabel = inputTypeAndLabel.toString();

			Icon inputTypeIcon = InputService.getIconByType(inputType);

			String buttonText = inputLabel;

			JButton btnAddInput = new JButton(buttonText, inputTypeIcon);

			btnAddInput.addActionListener(new AddButtonAdapter(inputType));

			topPanel.add(btnAddInput);
		}

		// Only the height is taken from the preferred size; the width is fixed by the caller,
		// because the parent uses a null layout.
		topPanel.setSize(availableWidth, topPanel.getPreferredSize().height);

		return topPanel;
	}

	/**
	 * The order of this list is the order of the Add buttons, read left to right and then row by
	 * row.
	 */
	private List getInputsTypesAndTitles() {
		List result = new ArrayList();

		result.add(createIdLabelByType("Comment"));

		result.add(createIdLabelByType("GarviTor_Document"));
		result.add(createIdLabelByType("Document"));
		result.add(createIdLabelByType("Folder"));

		result.add(createIdLabelByType("String"));
		result.add(createIdLabelByType("Text"));
		result.add(createIdLabelByType("Number"));
		result.add(createIdLabelByType("Boolean"));
		result.add(createIdLabelByType("DATE"));
		result.add(createIdLabelByType("db_column"));

		result.add(createIdLabelByType("nl"));
		result.add(createIdLabelByType("dyn_sel_gr"));

		return result;
	}

	private Id_LabelStructure createIdLabelByType(String variableType) {
		String titleByType = InputService.getTitleByType(variableType);

		Id_LabelStructure id_labelStructure = new Id_LabelStructure(
				titleByType, variableType);

		return id_labelStructure;
	}

	/**
	 * Enables or disables fields in a row array based on the selected type: index 3 is the scope
	 * combo, 5 the path field, 6 the table-field button, and 9 the icon label.
	 */
	class CB_VariablesType_ItemAdapter implements ItemListener {

		private Object[] row = null;

		public CB_VariablesType_ItemAdapter(Object[] row) {
			this.row = row;
		}

		public void itemStateChanged(ItemEvent e) {
			Id_LabelStructure cnt = ((Id_LabelStructure) e.getItem());

			String strType = cnt.getId();

			JTextField txtPath = (JTextField) row[5];
			JButton btnShowDbFrame = (JButton) row[6];
			JComboBox cmbScope = (JComboBox) row[3];

			// Scope is turned off only for the "nl" type.
			cmbScope.setEnabled(!strType.equals("nl"));

			if (strType.equals("db_column")) {
				txtPath.setEnabled(true);
				btnShowDbFrame.setEnabled(true);
			} else {
				txtPath.setEnabled(false);
				btnShowDbFrame.setEnabled(false);
				btnShowDbFrame.setText("Select Table Field");
				JTextField tf_DBPath = (JTextField) row[5];
				tf_DBPath.setText("");
				row[8] = null;
			}

			JLabel lblIcon = (JLabel) row[9];
			Icon iconByType = InputService.getIconByType(strType);
			lblIcon.setIcon(iconByType);
		}
	}

	private void editInputContext(InputContext inputContext) {
		InputDescriptor inputDescriptor = inputContext.getInputDescriptor();

		showEditInputFrame(inputDescriptor);
	}
	
	private void deleteInputContext(InputContext inputContext) {
		inputContexts.remove(inputContext);
		
		paintAllComponents();
	}

	/**
	 * Holds one input's descriptor and the two buttons for its row, whose listeners point back to
	 * this context.
	 */
	class InputContext {
		InputDescriptor inputDescriptor;

		JButton btnEdit = new JButton("Edit");
		JButton btnDelete;

		public InputContext() {
			btnEdit.addActionListener(new EditButtonAdapter(this));

			btnDelete = new JButton();
			btnDelete.setIcon(deleteIcon);
			btnDelete.addActionListener(new DeleteButtonAdapter(this));

			// Zero margins let the "Edit" text fit in the 50 px column set by alignComponent.
			btnEdit.setMargin(new Insets(0,0,0, 0));
			btnEdit.setSize(30, 20);
			btnDelete.setSize(20, 20);			
		}

		public InputDescriptor getInputDescriptor() {
			return inputDescriptor;
		}

		public void setInputDescriptor(InputDescriptor inputDescriptor) {
			this.inputDescriptor = inputDescriptor;
		}

		public JButton getBtnEdit() {
			return btnEdit;
		}

		public JButton getBtnDelete() {
			return btnDelete;
		}
	}

	class AddButtonAdapter implements ActionListener {

		String inputType;

		public AddButtonAdapter(String inputType) {
			this.inputType = inputType;
		}

		public void actionPerformed(ActionEvent e) {
			addVariable(inputType);
		}
	}
	
	class EditButtonAdapter implements ActionListener {

		InputContext inputContext;

		public EditButtonAdapter(InputContext inputContext) {
			this.inputContext = inputContext;
		}

		public void actionPerformed(ActionEvent e) {
			editInputContext(inputContext);
		}
	}
	
	class DeleteButtonAdapter implements ActionListener {

		InputContext inputContext;

		public DeleteButtonAdapter(InputContext inputContext) {
			this.inputContext = inputContext;
		}

		public void actionPerformed(ActionEvent e) {
			deleteInputContext(inputContext);
		}
	}	

	/**
	 * Builds a new element on each call rather than changing the one passed to the constructor.
	 */
	protected void updateBeanModel() {
		Element el_Variables = new Element("template_variables");

		for (int i = 0; i < inputContexts.size(); i++) {
			Element el_Variable = new Element("variable");

			InputContext inputContext = (InputContext) inputContexts.get(i);
			InputDescriptor inputDescriptor = inputContext.getInputDescriptor();

			String fieldType = inputDescriptor.getInputType();
			String str_Label = inputDescriptor.getInputLabel();
			String str_Name = inputDescriptor.getInputName();

			String str_HelpText = inputDescriptor.getHelpText();

			String strSystemValue = inputDescriptor.getSystemValue();

			String strDBPathString = inputDescriptor.getDbPathString();

			// Name, label and help text are written only when non-null. The type is always
			// written, and it must be non-null here because equals is called on it below.
			if (str_Name != null)
				el_Variable.setAttribute("name", str_Name);
			if (str_Label != null)
				el_Variable.setAttribute("label", str_Label);
			el_Variable.setAttribute("type", fieldType);
			if (str_HelpText != null)
				el_Variable.setAttribute("help_text", str_HelpText);

			// Every type except Comment is marked obligatory; "in" and "out" are always on.
			String strObligatoryFlag = "Comment".equals(fieldType) ? "off"
					: "on";

			el_Variable.setAttribute("obligatory", strObligatoryFlag);
			el_Variable.setAttribute("in", "on");
			el_Variable.setAttribute("out", "on");

			if (fieldType.equals("nl")) {
				el_Variable.setAttribute("ii_type", "notification_list");
			} else
				el_Variable.setAttribute("ii_type", "fields");

			// The database path is kept only for db_column inputs, even if another type carries
			// one.
			if (fieldType.equals("db_column") && strDBPathString != null) {

				el_Variable.setAttribute("db_path", strDBPathString);
			}

			if (strSystemValue != null)
				el_Variable.setAttribute("system_value", strSystemValue);

			{
				el_Variables.addContent(el_Variable);
			}
		}

		for (int i = 0; i < list__HiddenInputs.size(); i++) {
			Element el = (Element) list__HiddenInputs.get(i);

			el_Variables.addContent(el);
		}

		builderApplet.setTemplateVariables(el_Variables);
	}

	/**
	 * Always accepts; no input is checked before the model is updated.
	 */
	protected boolean validateEntry() {
		return true;
	}

	protected String getFrameTitle() {
		return " Inputs Management ";
	}

	/**
	 * The height starts at 0 because paintAllComponents sets the real height from the content.
	 */
	protected Dimension getInitialSize() {
		return new Dimension(Width, 0);
	}
	
	protected String getBannerText() {
		return null;
	}

	/**
	 * On each key release, strips special symbols from the attached text field's document through
	 * WorkWithTextElementService.
	 */
	static class MyKeyListener extends KeyAdapter {
		JTextField tf;
		private final InputsManagementFrame owner;

		public MyKeyListener(InputsManagementFrame owner, JTextField tf) {
			this.owner = owner;
			this.tf = null;
			this.tf = tf;
		}

		public void keyReleased(KeyEvent e) {
			WorkWithTextElementService.removeSpecialSymbols(tf.getDocument());
		}

	}

}
