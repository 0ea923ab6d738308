/*
 * Keeps a function's named arguments as strings in one map, and leaves the readable and HTML
 * renderings to subclasses, which can call getArgumentLabel to turn a stored variable name into
 * its field label.
 */
package com.garvitor.workflow.wfbuilder.model;

import com.garvitor.workflow.wfbuilder.Utils.Id_LabelStructure;
import com.garvitor.workflow.wfbuilder.model.entity.property.inputs.FieldLocalDescriptor;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class FunctionConfiguration {

  /**
   * A Hashtable, so a null name or value makes put throw NullPointerException; adding under an
   * existing name replaces the earlier value.
   */
  private Map arguments = new Hashtable();

  public void addArgument(String argName, String argValue) {
      arguments.put(argName, argValue);
  }

  /**
   * Only the structure's id is stored, not its label.
   */
  public void addArgument(String argName, Id_LabelStructure id_labelStructure) {
      arguments.put(argName, id_labelStructure.getId());
  }
  
  public void removeArgument(String argName) {
      arguments.remove(argName);
  }
  
  public void clear() {
      arguments.clear();
  }
  
  public String getArgumentValue(String argName) {
      return (String)arguments.get(argName);
  }
  
  /**
   * Returns the label of the first descriptor whose variable name equals the argument's value, or
   * an empty string on no match; every element must be a FieldLocalDescriptor.
   */
  protected String getArgumentLabel(String argName, Collection inputFieldsDescriptors) {
    String argValue = getArgumentValue(argName);
    Iterator iterator = inputFieldsDescriptors.iterator();
    FieldLocalDescriptor fieldDescriptor;
    while (iterator.hasNext()) {
      fieldDescriptor = (FieldLocalDescriptor)iterator.next();
      if ( fieldDescriptor.getVariableName().equals(argValue) )
        return fieldDescriptor.getLabel();
    }
    return "";
  }
  
  /**
   * Returns the live map, so a caller's changes alter this configuration.
   */
  public Map getArguments() {
    return arguments;
  }
  
  /**
   * With a=x and b=y this gives "a=x; b=y; " in the map's iteration order, trailing separator
   * included.
   */
  public String toString() {
      StringBuffer resultBuffer = new StringBuffer("");
      Set argNames = arguments.keySet();
      Iterator iterator = argNames.iterator();
      while ( iterator.hasNext() ) {
        String argName = (String)iterator.next();
        String argValue = (String)arguments.get(argName);
        resultBuffer.append(argName).append("=").append(argValue).append("; ");
      }
      return resultBuffer.toString();
  }
  
  public abstract String toString(Collection inputFieldsDescriptors);
  
  public abstract String toHtml(Collection inputFieldsDescriptors);
}
