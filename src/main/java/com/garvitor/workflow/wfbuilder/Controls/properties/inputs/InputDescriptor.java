/*
 * Holds the editable properties of one workflow input as nullable strings, which EditInputFrame
 * reads and writes; every field starts null, and only the DB path setter filters its value.
 */
package com.garvitor.workflow.wfbuilder.Controls.properties.inputs;

class InputDescriptor {

	private String inputLabel = null;
	private String inputName = null;
	private String inputType = null;
	private String systemValue = null;
	private String dbPathString = null;
	private String helpText = null;

	public InputDescriptor() { }

	public String getInputName() {
		return inputName;
	}

	public void setInputName(String inputName) {
		this.inputName = inputName;
	}

	public String getInputType() {
		return inputType;
	}

	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	public String getSystemValue() {
		return systemValue;
	}

	public void setSystemValue(String systemValue) {
		this.systemValue = systemValue;
	}

	public String getHelpText() {
		return helpText;
	}

	public void setHelpText(String helpText) {
		this.helpText = helpText;
	}

	public String getDbPathString() {
		return dbPathString;
	}

	/**
	 * Trims the path and stores it only when it is non-blank, so null or whitespace-only input
	 * keeps the old value and the path cannot be cleared here. For example, "  a.b " stores "a.b".
	 */
	public void setDbPathString(String dbPathString) {
		if (dbPathString!=null) {
			String trimmedDBPathString = dbPathString.trim();
			if (trimmedDBPathString.length() != 0)
				this.dbPathString = trimmedDBPathString;
		}
	}

	public String getInputLabel() {
		return inputLabel;
	}

	public void setInputLabel(String inputLabel) {
		this.inputLabel = inputLabel;
	}

}
