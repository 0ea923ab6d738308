package com.garvitor.workflow.plugins.functions.movedocumenttofolder;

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
		// Produces e.g. Move "X" to folder "Y", where X and Y are the labels getArgumentLabel
		// finds among the descriptors for the stored document and folder arguments.
		resultBuffer.append("Move \"").append(
				getArgumentLabel(ARG_NAME_DOCUMENT_ID, inputFieldsDescriptors))
				.append("\" to folder \"").append(
						getArgumentLabel(ARG_NAME_FOLDER_ID,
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
		resultBuffer.append("<html>Move <b>").append(
				getArgumentLabel(ARG_NAME_DOCUMENT_ID, inputFieldsDescriptors))
				.append("</b> to folder <b>").append(
						getArgumentLabel(ARG_NAME_FOLDER_ID,
								inputFieldsDescriptors)).append("</b></html>");
		return resultBuffer.toString();

	}

}
