package com.garvitor.workflow.plugins.functions.updatedocument;

import com.garvitor.workflow.wfbuilder.model.FunctionConfiguration;

import java.util.Collection;

/**
 * Stores function configuration and provides it's text representation in html
 * format and text format
 * 
 */
public class FunctionConfigurationImpl extends FunctionConfiguration implements
		FunctionArgumentNames {

	/**
	 * Creates text format representation of function configuration.
	 * 
	 * @param inputFieldsDescriptors
	 *            - descriptors of the template variables
	 * @return String with text format representation of function configuration
	 */
	public String toString(Collection inputFieldsDescriptors) {
		StringBuffer resultBuffer = new StringBuffer("");
		// Produces e.g. Update "M" with "D", using the labels getArgumentLabel finds for the
		// stored master and draft document arguments.
		resultBuffer.append("Update \"").append(
				getArgumentLabel(ARG_NAME_MASTER_DOCUMENT_ID, inputFieldsDescriptors))
				.append("\" with \"").append(
						getArgumentLabel(ARG_NAME_DRAFT_DOCUMENT_ID,
								inputFieldsDescriptors)).append("\"");
		return resultBuffer.toString();
	}

	/**
	 * Creates html representation of function configuration.
	 * 
	 * @param inputFieldsDescriptors
	 *            - descriptors of the template variables
	 * @return String with html representation of function configuration
	 */
	public String toHtml(Collection inputFieldsDescriptors) {
		StringBuffer resultBuffer = new StringBuffer("");
		// Same sentence as toString. Swing renders text starting with <html> as HTML, so both
		// labels appear in bold.
		resultBuffer.append("<html>Update <b>").append(
				getArgumentLabel(ARG_NAME_MASTER_DOCUMENT_ID, inputFieldsDescriptors))
				.append("</b> with <b>").append(
						getArgumentLabel(ARG_NAME_DRAFT_DOCUMENT_ID,
								inputFieldsDescriptors)).append("</b></html>");
		return resultBuffer.toString();

	}

}
