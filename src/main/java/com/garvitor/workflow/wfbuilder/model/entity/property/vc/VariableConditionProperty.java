/*
 * Holds one variable condition as six nullable strings (variable name, comparison symbol, value,
 * label, type and a system value) and converts it to and from a JDOM element. getState builds a
 * "root" element with one child per non-null field. loadState reads the same child names back, and
 * overwrites only the fields whose child is present. The comparison symbol is the one field
 * rewritten in transit: ">" and "<" become entity text on save and are mapped back on load.
 */
package com.garvitor.workflow.wfbuilder.model.entity.property.vc;

import com.garvitor.workflow.wfbuilder.model.entity.property.IComponentProperty;

import org.jdom.Element;

/**
 * Every field starts null, and null means absent: getState omits that child, and loadState leaves
 * the field alone when the child is missing. Loading into an instance that already holds values
 * can therefore keep some of the older ones.
 */
public class VariableConditionProperty implements IComponentProperty {
    private String str__VarName = null;
    private String str__ComparsionSymbol = null;
    private String str__VarValue = null;
    private String str__Label = null;
    private String str__Type = null;
    /**
     * Unlike the other fields, getState and loadState reach this one only through its accessors;
     * it is stored under "system_value".
     */
    private String systemValue = null;

    /**
     * Only getState uses the root name; loadState never checks the name of the element it
     * receives, only its children.
     */
    private static final String SL__ELEMENT_ROOT = "root";
    private static final String SL__ELEMENT_VARIABLE_NAME = "var_name";
    private static final String SL__ELEMENT_COMP_SYMBOL = "comp_symbol";
    private static final String SL__ELEMENT_VARIABLE_VALUE = "var_value";
    private static final String SL__ELEMENT_VARIABLE_LABEL = "var_label";
    private static final String SL__ELEMENT_VARIABLE_TYPE = "var_type";
    private static final String SL__ELEMENT_VARIABLE_SYSTEM_VALUE = "system_value";

    public VariableConditionProperty() {
    }

    public String getComparsionSymbol() {
        return str__ComparsionSymbol;
    }

    public void setComparsionSymbol(String str__ComparsionSymbol) {
        this.str__ComparsionSymbol = str__ComparsionSymbol;
    }

    public String getVarName() {
        return str__VarName;
    }

    public void setVarName(String str__VarName) {
        this.str__VarName = str__VarName;
    }

    public String getVarValue() {
        return str__VarValue;
    }

    public void setVarValue(String str__VarValue) {
        this.str__VarValue = str__VarValue;
    }

    public String getLabel() {
        return str__Label;
    }

    public void setLabel(String str__Label) {
        this.str__Label = str__Label;
    }

    public String getType() {
        return str__Type;
    }

    public void setType(String str__Type) {
        this.str__Type = str__Type;
    }

    @Override
    public void clearAll() {
    }

    @Override
    public Element getState() {
        // Children are written as name, label, value, type, system value, then symbol. loadState
        // looks each one up by name, so this order does not matter for reading back.
        Element el_Root = new Element(SL__ELEMENT_ROOT);
        if (str__VarName != null) {
            Element el_VarName = new Element(SL__ELEMENT_VARIABLE_NAME);
            el_VarName.setText(str__VarName);
            el_Root.addContent(el_VarName);
        }
        if (str__Label != null) {
            Element el_VarLabel = new Element(SL__ELEMENT_VARIABLE_LABEL);
            el_VarLabel.setText(str__Label);
            el_Root.addContent(el_VarLabel);
        }
        if (str__VarValue != null) {
            Element el_VarValue = new Element(SL__ELEMENT_VARIABLE_VALUE);
            el_VarValue.setText(str__VarValue);
            el_Root.addContent(el_VarValue);
        }
        if (str__Type != null) {
            Element el_VarType = new Element(SL__ELEMENT_VARIABLE_TYPE);
            el_VarType.setText(str__Type);
            el_Root.addContent(el_VarType);
        }
        if (getSystemValue() != null){
            Element el_SystemValue = new Element(SL__ELEMENT_VARIABLE_SYSTEM_VALUE);
            el_SystemValue.setText(getSystemValue());
            el_Root.addContent(el_SystemValue);
        }
        // Only ">" and "<" are written as the entity strings "&gt;" and "&lt;"; every other symbol
        // is stored verbatim. loadState maps exactly these two strings back, so both sides must
        // change together.
        if (str__ComparsionSymbol != null) {
            Element el_CompSymbol = new Element(SL__ELEMENT_COMP_SYMBOL);
            String str_CompSymbol = null;
            if ( str__ComparsionSymbol.equals(">") ) {
                str_CompSymbol = "&gt;";
            }
            else if ( str__ComparsionSymbol.equals("<") ){
                str_CompSymbol = "&lt;";
            }
            else{
                str_CompSymbol = str__ComparsionSymbol;
            }
            el_CompSymbol.setText(str_CompSymbol);
            el_Root.addContent(el_CompSymbol);
        }
        return el_Root;
    }

    @Override
    public boolean isAvailableForThisBean() {
        return true;
    }

    @Override
    public boolean loadState(Element _config) {
        // getChild returns the first child with the given name, so any repeated child after it is
        // ignored.
        Element el_VarName = _config.getChild(SL__ELEMENT_VARIABLE_NAME);
        Element el_VarValue = _config.getChild(SL__ELEMENT_VARIABLE_VALUE);
        Element el_VarLabel = _config.getChild(SL__ELEMENT_VARIABLE_LABEL);
        Element el_CompSymbol = _config.getChild(SL__ELEMENT_COMP_SYMBOL);
        Element el_VarType = _config.getChild(SL__ELEMENT_VARIABLE_TYPE);
        if (el_VarName != null) {
            // getText gives "" for an element with no text, so an empty child still overwrites the
            // field with an empty string rather than leaving it untouched.
            str__VarName = el_VarName.getText();
        }
        if (el_VarLabel != null) {
            str__Label = el_VarLabel.getText();
        }
        if (el_VarValue != null) {
            str__VarValue = el_VarValue.getText();
        }
        if (el_VarType != null) {
            str__Type = el_VarType.getText();
        }
        if (_config.getChild(SL__ELEMENT_VARIABLE_SYSTEM_VALUE) != null){
            setSystemValue(_config.getChild(SL__ELEMENT_VARIABLE_SYSTEM_VALUE).getText());
        }
        if (el_CompSymbol != null) {
            str__ComparsionSymbol = el_CompSymbol.getText();
            // Text other than "&gt;" or "&lt;" is kept as the symbol unchanged.
            if (str__ComparsionSymbol.equals("&gt;")) {
                str__ComparsionSymbol = ">";
            }
            if (str__ComparsionSymbol.equals("&lt;")) {
                str__ComparsionSymbol = "<";
            }
        }
        // Reports success whatever was found; a config with none of the expected children loads as
        // a no-op.
        return true;
    }

    public String getSystemValue() {
        return systemValue;
    }

    public void setSystemValue(String systemValue) {
        this.systemValue = systemValue;
    }
}
