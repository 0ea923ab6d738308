package com.garvitor.workflow.wfbuilder.Controls.properties.conditions;

/**
 * small description class, that contains information about condition
 * variable name, label, type, system path, condition (yes/no - for bool,
 * >/< etc for number, text equals/not equals).
 */

class VariableConditionDescriptor {

	
	/**
	 * Plain holder whose fields stay null until they are set. A null variableName marks a
	 * condition that is still being created.
	 */
	private String variableLabel;
	private String variableName;
	
	// Boolean, Number, db_column, etc
	private String variableType;
	// system value (required for DB)
	private String variableSystemValue;
	// =, !=, >, < for current var type 
	private String conditionSymbol;
	/**
	 * Stored as text: "true" or "false" for Boolean, integer text for Number, or one of the
	 * column's values for db_column.
	 */
	private String conditionValue;	

	public VariableConditionDescriptor(){}
	
	
	public String getVariableLabel() {
		return variableLabel;
	}
	public void setVariableLabel(String variableLabel) {
		this.variableLabel = variableLabel;
	}
	public String getVariableType() {
		return variableType;
	}
	public void setVariableType(String variableType) {
		this.variableType = variableType;
	}
	public String getVariableSystemValue() {
		return variableSystemValue;
	}
	public void setVariableSystemValue(String variableSystemValue) {
		this.variableSystemValue = variableSystemValue;
	}
	public String getVariableName() {
		return variableName;
	}
	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}
	public String getConditionSymbol() {
		return conditionSymbol;
	}
	public void setConditionSymbol(String conditionSymbol) {
		this.conditionSymbol = conditionSymbol;
	}
	public String getConditionValue() {
		return conditionValue;
	}
	public void setConditionValue(String conditionValue) {
		this.conditionValue = conditionValue;
	}
	
	
}
