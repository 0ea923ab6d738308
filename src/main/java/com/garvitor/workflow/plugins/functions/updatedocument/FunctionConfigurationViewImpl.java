/*
 * Swing editor for the update-document function, pairing a master document variable with an
 * uploaded document variable. getViewComponents creates one combo box per argument, and
 * validateFunctionConfiguration reports each box left empty.
 * updateFunctionConfigurationWithSelectedValues stores the selections under the shared argument
 * keys. The last two read the boxes built by the first, so getViewComponents must run before them.
 */
package com.garvitor.workflow.plugins.functions.updatedocument;

import com.garvitor.workflow.plugins.functions.FunctionConfigurationView;
import com.garvitor.workflow.wfbuilder.Utils.Id_LabelStructure;
import com.garvitor.workflow.wfbuilder.model.FunctionConfiguration;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Provides view for function configuration
 * 
 */
public class FunctionConfigurationViewImpl extends FunctionConfigurationView
		implements FunctionArgumentNames {

	/**
	 * Set by getViewComponents, which builds a new box on every call; until then this field is
	 * null.
	 */
	private JComboBox cmbMasterDocumentVariables = null;
	private JLabel lblMasterDocument = new JLabel("Master document: ");

	private JComboBox cmbDraftDocumentVariables = null;
	/**
	 * The draft argument is shown to users as the uploaded document, matching the validation
	 * message below.
	 */
	private JLabel lblDraftDocument = new JLabel("Uploaded Document: ");

	public FunctionConfigurationViewImpl(Collection templateVariablesDescriptors) {
		super(templateVariablesDescriptors);
	}

	/**
	 * Creates initial function configuration with no arguments set
	 */
	protected FunctionConfiguration createInitialFunctionConfiguration() {
		return new FunctionConfigurationImpl();
	}

	public List getViewComponents(int startX, int startY) {
		FunctionConfiguration functionConfiguration = getFunctionConfiguration();

		Collection inputFieldsDescriptors = getTemplateVariablesDescriptors();

		// The master list offers only "GarviTor_Document" variables and the draft list only
		// "Document" variables. Each list preselects its stored argument value.
		cmbMasterDocumentVariables = createComboBoxWithVariablesByType(
				inputFieldsDescriptors, "GarviTor_Document",
				functionConfiguration.getArgumentValue(ARG_NAME_MASTER_DOCUMENT_ID),
				true);
		cmbDraftDocumentVariables = createComboBoxWithVariablesByType(
				inputFieldsDescriptors, "Document",
				functionConfiguration.getArgumentValue(ARG_NAME_DRAFT_DOCUMENT_ID),
				true);

		// Rows sit at absolute coordinates. With start (0, 0), the master label takes (0, 0) at
		// 120x20 and its box starts at x 120 with width 250. The draft row drops by the label
		// height plus a 10 pixel gap, to y 30.
		lblMasterDocument.setBounds(startX, startY, 120, 20);
		cmbMasterDocumentVariables.setBounds(lblMasterDocument.getX()
				+ lblMasterDocument.getWidth(), lblMasterDocument.getY(), 250, 20);

		lblDraftDocument.setBounds(lblMasterDocument.getX(),
				lblMasterDocument.getY() + lblMasterDocument.getHeight() + 10,
				lblMasterDocument.getWidth(), lblMasterDocument.getHeight());
		cmbDraftDocumentVariables.setBounds(lblDraftDocument.getX()
				+ lblDraftDocument.getWidth(), lblDraftDocument.getY(),
				250, 20);

		List viewComponents = new ArrayList();
		viewComponents.add(lblMasterDocument);
		viewComponents.add(cmbMasterDocumentVariables);
		viewComponents.add(lblDraftDocument);
		viewComponents.add(cmbDraftDocumentVariables);
		return viewComponents;
	}

	/**
	 * An empty list means both arguments are chosen; each missing choice adds one message.
	 */
	public List validateFunctionConfiguration() {
		List validationErrors = new ArrayList();
		if (cmbMasterDocumentVariables.getSelectedItem() == null) {
			validationErrors.add("Please select master document variable");
		}
		if (cmbDraftDocumentVariables.getSelectedItem() == null) {
			validationErrors.add("Please select uploaded document variable");
		}
		return validationErrors;
	}

	/**
	 * Null selections are cast and stored as they are, so callers check validation first.
	 */
	public void updateFunctionConfigurationWithSelectedValues() {
		Id_LabelStructure selectedMasterDocumentVariable = (Id_LabelStructure) cmbMasterDocumentVariables
				.getSelectedItem();
		Id_LabelStructure selectedDraftDocumentVariable = (Id_LabelStructure) cmbDraftDocumentVariables
				.getSelectedItem();
		FunctionConfiguration functionConfiguration = getFunctionConfiguration();
		functionConfiguration.addArgument(ARG_NAME_MASTER_DOCUMENT_ID,
				selectedMasterDocumentVariable);
		functionConfiguration.addArgument(ARG_NAME_DRAFT_DOCUMENT_ID,
				selectedDraftDocumentVariable);
	}

	/**
	 * Fixed starting size; each row spans 370 pixels from its start x.
	 */
	public Dimension getInitialSize() {
		return new Dimension(450, 160);
	}

}
