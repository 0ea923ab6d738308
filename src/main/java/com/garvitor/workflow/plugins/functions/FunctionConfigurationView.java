/*
 * Base for a plugin's Swing configuration panel: it holds the FunctionConfiguration being edited
 * and the template variable descriptors the panel may offer. Subclasses supply the starting
 * configuration, the components, validation and the write-back of selections, and can build combo
 * boxes listing only the variables of one type, optionally sorted by priority, with a stored value
 * preselected.
 */
package com.garvitor.workflow.plugins.functions;

import com.garvitor.workflow.wfbuilder.Utils.FieldUtils;
import com.garvitor.workflow.wfbuilder.Utils.Id_LabelStructure;
import com.garvitor.workflow.wfbuilder.model.FunctionConfiguration;
import com.garvitor.workflow.wfbuilder.model.entity.property.inputs.FieldLocalDescriptor;

import java.awt.Dimension;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComboBox;

public abstract class FunctionConfigurationView {

	private FunctionConfiguration functionConfiguration;
	private Collection templateVariablesDescriptors;

	/**
	 * The abstract factory runs from here, before any subclass constructor body or field
	 * initializer, so createInitialFunctionConfiguration must not rely on the subclass's own
	 * fields; the descriptors are stored first so it can already read them.
	 */
	public FunctionConfigurationView(Collection templateVariablesDescriptors) {
		this.templateVariablesDescriptors = templateVariablesDescriptors;
		FunctionConfiguration initialFunctionConfiguration = createInitialFunctionConfiguration();
		setFunctionConfiguration(initialFunctionConfiguration);
	}

	protected void finalize() {
	}

	protected abstract FunctionConfiguration createInitialFunctionConfiguration();

	//Plugins must respect the views sizes.
	public abstract List getViewComponents(int maxWidth, int maxHeight);

	//return validation failures
	public abstract List validateFunctionConfiguration();

	public abstract void updateFunctionConfigurationWithSelectedValues();

	public abstract Dimension getInitialSize();

	/**
	 * Returns a read-only view, not a copy, so later changes to the caller's collection show
	 * through; a null collection given to the constructor makes this throw NullPointerException.
	 */
	public Collection getTemplateVariablesDescriptors() {
		Collection unmodifiableColl = Collections.unmodifiableCollection(templateVariablesDescriptors);
		return unmodifiableColl;
	}

	public FunctionConfiguration getFunctionConfiguration() {
		return functionConfiguration;
	}

	public void setFunctionConfiguration(FunctionConfiguration functionConfiguration) {
		this.functionConfiguration = functionConfiguration;
	}

	protected JComboBox createComboBoxWithVariablesByType(Collection inputFieldsDescriptors, String variableType, String selectedValue, boolean sortByPriority) {
		JComboBox result = new JComboBox();
		fillComboBoxWithVariablesByType(result, inputFieldsDescriptors, variableType, sortByPriority);

		setSelectedValue(result, selectedValue);

		return result;
	}

	private void setSelectedValue(JComboBox comboBox, String selectedValue) {
		if(selectedValue == null) {
		}
		else {
			Id_LabelStructure cnt = null;
			// Matches selectedValue against each item's getId(); with no match the box keeps the
			// selection it had after filling, the first item if any, so a stale stored value falls
			// back silently.
			for(int i = 0; i < comboBox.getItemCount(); i++) {
				cnt = (Id_LabelStructure) comboBox.getItemAt(i);
				if(cnt.getId().equals(selectedValue)) {
					comboBox.setSelectedIndex(i);
					break;
				}
			}
		}
	}

	private void fillComboBoxWithVariablesByType(JComboBox comboBoxToFill, Collection inputFieldsDescriptors, String variableType, boolean sortByPriority) {
		Iterator iterator = null;
		if(sortByPriority) {
			Collection variablesSortedByPriority = FieldUtils.sortByPriority(inputFieldsDescriptors);
			iterator = variablesSortedByPriority.iterator();
		}
		else {
			iterator = inputFieldsDescriptors.iterator();
		}

		while(iterator.hasNext()) {
			FieldLocalDescriptor fieldLocalDescriptor = (FieldLocalDescriptor) iterator.next();
			String type = fieldLocalDescriptor.getVariableType();
			// Calling equals on variableType means it must not be null; descriptors whose type is
			// null or different are skipped, and every element must be a FieldLocalDescriptor or
			// the cast fails.
			if(variableType.equals(type)) {
				comboBoxToFill.addItem(new Id_LabelStructure(fieldLocalDescriptor.getLabel(), fieldLocalDescriptor.getVariableName()));
			}
		}
	}
	
}
