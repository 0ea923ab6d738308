/*
 * Swing editor for the move-document function. It builds two labelled combo boxes: one lists
 * template variables of type Document and the other lists variables of type Folder, and each
 * preselects the value stored in the current configuration. The boxes are created in
 * getViewComponents. validateFunctionConfiguration then checks that both have a selection, and
 * updateFunctionConfigurationWithSelectedValues writes the chosen variables back under the shared
 * argument keys. Both of those calls read the boxes, so the view must be built first.
 */
package com.garvitor.workflow.plugins.functions.movedocumenttofolder;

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
	 * Assigned only by getViewComponents, which makes a fresh box on each call while the labels
	 * are reused.
	 */
	private JComboBox cmbDocumentVariables = null;
	private JLabel lblMoveDocument = new JLabel("Move document: ");

	private JComboBox cmbFolderVariables = null;
	private JLabel lblDestinationFolder = new JLabel("Destination folder: ");

	public FunctionConfigurationViewImpl(Collection templateVariablesDescriptors) {
		super(templateVariablesDescriptors);
	}

	/**
	 * Creates initial function configuration with no arguments set
	 */
	protected FunctionConfiguration createInitialFunctionConfiguration() {
		return new FunctionConfigurationImpl();
	}

	/**
	 * Places both rows at absolute positions from the given origin. For origin (10, 10), the first
	 * label sits at (10, 10) with size 120x20 and its box starts at x 130 with width 250. The
	 * second row is the label height plus a 10 pixel gap lower, at y 40.
	 */
	public List getViewComponents(int strartX, int strartY) {
		FunctionConfiguration functionConfiguration = getFunctionConfiguration();

		Collection inputFieldsDescriptors = getTemplateVariablesDescriptors();

		cmbDocumentVariables = createComboBoxWithVariablesByType(
				inputFieldsDescriptors, "Document",
				functionConfiguration.getArgumentValue(ARG_NAME_DOCUMENT_ID),
				true);
		cmbFolderVariables = createComboBoxWithVariablesByType(
				inputFieldsDescriptors, "Folder",
				functionConfiguration.getArgumentValue(ARG_NAME_FOLDER_ID),
				true);

		lblMoveDocument.setBounds(strartX, strartY, 120, 20);
		cmbDocumentVariables.setBounds(lblMoveDocument.getX()
				+ lblMoveDocument.getWidth(), lblMoveDocument.getY(), 250, 20);

		lblDestinationFolder.setBounds(lblMoveDocument.getX(),
				lblMoveDocument.getY() + lblMoveDocument.getHeight() + 10,
				lblMoveDocument.getWidth(), lblMoveDocument.getHeight());
		cmbFolderVariables.setBounds(lblDestinationFolder.getX()
				+ lblDestinationFolder.getWidth(), lblDestinationFolder.getY(),
				250, 20);

		List viewComponents = new ArrayList();
		viewComponents.add(lblMoveDocument);
		viewComponents.add(cmbDocumentVariables);
		viewComponents.add(lblDestinationFolder);
		viewComponents.add(cmbFolderVariables);
		return viewComponents;
	}

	/**
	 * Returns an empty list when both boxes have a selection, otherwise one message per missing
	 * selection.
	 */
	public List validateFunctionConfiguration() {
		List validationErrors = new ArrayList();
		if (cmbDocumentVariables.getSelectedItem() == null) {
			validationErrors.add("Please select document variable");
		}
		if (cmbFolderVariables.getSelectedItem() == null) {
			validationErrors.add("Please select destination folder variable");
		}
		return validationErrors;
	}

	/**
	 * Casts each selection to Id_LabelStructure. Run validation first, since a missing selection
	 * is passed on as null.
	 */
	public void updateFunctionConfigurationWithSelectedValues() {
		Id_LabelStructure selectedDocumentVariable = (Id_LabelStructure) cmbDocumentVariables
				.getSelectedItem();
		Id_LabelStructure selectedFolderVariable = (Id_LabelStructure) cmbFolderVariables
				.getSelectedItem();
		FunctionConfiguration functionConfiguration = getFunctionConfiguration();
		functionConfiguration.addArgument(ARG_NAME_DOCUMENT_ID,
				selectedDocumentVariable);
		functionConfiguration.addArgument(ARG_NAME_FOLDER_ID,
				selectedFolderVariable);
	}

	/**
	 * Fixed starting size; each row spans 370 pixels from its start x.
	 */
	public Dimension getInitialSize() {
		return new Dimension(450, 160);
	}

}
