/*
 * Represents a group owner named by a start input instead of a stored id. saveState adds the
 * input_name attribute to the base owner element, and loadState reads the id first, then the input
 * name.
 */
package com.garvitor.workflow.wfbuilder.model.entity.property.conditions;

import org.jdom.Element;

public class GroupSelectedAtStartOwner extends AbstractOwner {

    private String inputName;

    private static final String SL__ATTRIBUTE_OWNER_INPUT_NAME = "input_name";

    public void setInputName(String inputName) {
      this.inputName = inputName;
    }


    /**
     * SecondaryPool creates owners through this no-argument constructor, so the type must be set
     * here.
     */
    public GroupSelectedAtStartOwner() {
        I__Type = TYPE__GROUP_SETED_AT_START;
    }

    public String getInputName() {
      return this.inputName;
    }

    /**
     * For input name "lead" this gives "dsgname_lead"; a null name gives "dsgname_null".
     */
    public String getContraction() {
        return "dsgname_" + getInputName();
    }

    public Element saveState(){

      Element config = super.saveState();
      if (this.getInputName() != null){
        config.setAttribute(SL__ATTRIBUTE_OWNER_INPUT_NAME,this.getInputName());
      }
      return config;
    }

    public void loadState(Element config){
      super.loadState(config);
      if (config.getAttribute(SL__ATTRIBUTE_OWNER_INPUT_NAME) != null){
        this.setInputName(config.getAttributeValue(SL__ATTRIBUTE_OWNER_INPUT_NAME));
      }
    }

}
