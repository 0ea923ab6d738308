/*
 * Keeps the variables of a workflow element in two Hashtables and converts them to and from a
 * "variables" element. Fields map a variable name to a FieldLocalDescriptor. Notification lists
 * map a name to a two-slot array holding the label String and an enabled Boolean. getState writes
 * both kinds as "variable" children told apart by their type attribute, "fields" or
 * "notification_list". loadState sorts them back into the matching table by that attribute, with
 * flags saved as "on" attributes that exist only when true.
 */
package com.garvitor.workflow.wfbuilder.model.entity.property.inputs;

import com.garvitor.workflow.BuilderExternalClasses.IVariablesDOM_Description;
import com.garvitor.workflow.wfbuilder.model.entity.property.IComponentProperty;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

public class LocalVariables implements IComponentProperty, IVariablesDOM_Description {

    private Hashtable hsh__Variables = new Hashtable();

    /**
     * Each value must be an Object[] with a String label at index 0 and a Boolean enabled flag at
     * index 1, since getState casts both slots.
     */
    private Hashtable hsh__NotifLists = new Hashtable();

    private static final String SL__ELEMENT_INPUTS = "variables";

    private static final String SL__ELEMENT_INPUT = "variable";

    private static final String SL__ATTRIBUTE_LABEL = "label";

    private static final String SL__ATTRIBUTE_WRITABLE = "writable";

    private static final String SL__ATTRIBUTE_EDITABLE = "editable";

    private static final String SL__ATTRIBUTE_IS_SHOWN = "is_shown";

    private static final String SL__ATTRIBUTE_PRIORITY = "priority";

    private static final String SL__ATTRIBUTE_NAME = "key";

    private static final String SL__ATTRIBUTE_TYPE = "type";

    private static final String SL__ATTRIBUTE_VARIABLE_TYPE = "variableType";

    private static final String SL__ATTRIBUTE_ENABLED = "enabled";

    private static final String SL__ATTRIBUTE_OBLIGATORY = "obligatory";

    public LocalVariables() {
        // does nothing
    }

    /**
     * Children are emitted in Hashtable enumeration order, which is unspecified, so field order is
     * carried only by the priority attribute. Name, label, priority, variable type and type are
     * written for every field.
     */
    public Element getState() {
        // create new element about Inputs
        Element el_Variables = new Element(SL__ELEMENT_INPUTS);
        // Reused as the key for both loops below.
        String str_InputName = null;

        //1. list of fields
        for (Enumeration enum_Keys = getFields().keys(); enum_Keys.hasMoreElements();) {
            // extract next input
            str_InputName = (String)enum_Keys.nextElement();
            FieldLocalDescriptor fieldDescriptor = (FieldLocalDescriptor)getFields().get(str_InputName);

            // create new XML element for one input
            Element el_Variable = new Element(SL__ELEMENT_INPUT);

            // write attributes
            el_Variable.setAttribute(SL__ATTRIBUTE_NAME, str_InputName);
            el_Variable.setAttribute(SL__ATTRIBUTE_LABEL, fieldDescriptor.getLabel());
            if (fieldDescriptor.isWritable()) {
                el_Variable.setAttribute(SL__ATTRIBUTE_WRITABLE, "on");
            }
            if (fieldDescriptor.isEditable()) {
                el_Variable.setAttribute(SL__ATTRIBUTE_EDITABLE, "on");
            }
            if (fieldDescriptor.isObligatory()) {
                el_Variable.setAttribute(SL__ATTRIBUTE_OBLIGATORY, "on");
            }
            el_Variable.setAttribute(SL__ATTRIBUTE_PRIORITY, String.valueOf(fieldDescriptor.getPriority()));
            if (fieldDescriptor.isShown()) {
                el_Variable.setAttribute(SL__ATTRIBUTE_IS_SHOWN, "on");
            }
            el_Variable.setAttribute(SL__ATTRIBUTE_VARIABLE_TYPE, fieldDescriptor.getVariableType());
            el_Variable.setAttribute(SL__ATTRIBUTE_TYPE, "fields");

            // add new Input element to inputs elements
            el_Variables.addContent(el_Variable);
        }

        //2. list of notification lists
        str_InputName = null;
        for (Enumeration enum_KeysNL = getNotifLists().keys(); enum_KeysNL.hasMoreElements();) {
            str_InputName = (String)enum_KeysNL.nextElement();
            Object[] objarr = (Object[])getNotifLists().get(str_InputName);
            Element el_Input = new Element(SL__ELEMENT_INPUT);
            el_Input.setAttribute(SL__ATTRIBUTE_NAME, str_InputName);
            el_Input.setAttribute(SL__ATTRIBUTE_LABEL, (String)objarr[0]);
            // The Boolean in slot 1 is unboxed, so a null there throws NullPointerException.
            if ((Boolean)objarr[1]) {
                el_Input.setAttribute(SL__ATTRIBUTE_ENABLED, "on");
            }
            el_Input.setAttribute(SL__ATTRIBUTE_TYPE, "notification_list");
            el_Variables.addContent(el_Input);
        }

        return el_Variables;
    }

    public boolean isAvailableForThisBean() {
        return true;
    }

    public void clearAll() {
        hsh__Variables = new Hashtable();
    }

    /**
     * loads configuration from DOM element
     * into property.<br><br>
     * DOM element structure: <br>
     * <variables><br>
     * <variable key="some_key_name" type="fields" label="some_label" writable="on"
     * priority="0"/>...<br>
     * </variables><br>
     * @param _config
     * @return
     */
    public boolean loadState(Element _config) {
        // reset data from yours
        hsh__Variables = new Hashtable();

        // get all inputs which are defined in _config element.
        List list_Variables = _config.getChildren(SL__ELEMENT_INPUT);
        String str_VarName = null;
        Element el_Variable = null;
        for (int i = 0; i < list_Variables.size(); i++) {
            el_Variable = (Element)list_Variables.get(i);
            str_VarName = el_Variable.getAttributeValue(SL__ATTRIBUTE_NAME);
            String str_IType = el_Variable.getAttributeValue(SL__ATTRIBUTE_TYPE);
            // Every variable element needs a type attribute, because a missing one makes equals
            // throw NullPointerException. Any value other than "notification_list", including
            // "fields", is read as a field.
            if (str_IType.equals("notification_list")) {
                Object[] objarr = new Object[2];
                objarr[0] = el_Variable.getAttributeValue(SL__ATTRIBUTE_LABEL); //label
                // Enabled is true whenever the attribute exists, whatever its value.
                objarr[1] = new Boolean(el_Variable.getAttribute(SL__ATTRIBUTE_ENABLED) != null); //enabled

                hsh__NotifLists.put(str_VarName, objarr);
            } else {
                FieldLocalDescriptor fieldDescriptor = new FieldLocalDescriptor();
                fieldDescriptor.setLabel(el_Variable.getAttributeValue(SL__ATTRIBUTE_LABEL));
                fieldDescriptor.setVariableName(str_VarName);
                // The variableType attribute is optional; when it is absent, the descriptor keeps
                // its empty-string default.
                Attribute attributeVariableType = el_Variable.getAttribute(SL__ATTRIBUTE_VARIABLE_TYPE);
                if (attributeVariableType != null) {
                    fieldDescriptor.setVariableType(attributeVariableType.getValue());
                }
                fieldDescriptor.setWritable(el_Variable.getAttribute(SL__ATTRIBUTE_WRITABLE) != null);
                fieldDescriptor.setEditable(el_Variable.getAttribute(SL__ATTRIBUTE_EDITABLE) != null);
                // A missing is_shown attribute means false here, even though a new descriptor
                // defaults to shown. This matches getState, which writes is_shown only for shown
                // fields.
                fieldDescriptor.setShown(el_Variable.getAttribute(SL__ATTRIBUTE_IS_SHOWN) != null);
                fieldDescriptor.setObligatory(el_Variable.getAttribute(SL__ATTRIBUTE_OBLIGATORY) != null);
                // The priority attribute must be present and hold a decimal integer, such as "3"
                // giving 3. Otherwise Integer.parseInt throws NumberFormatException, leaving only
                // the fields read so far in the new table.
                fieldDescriptor.setPriority(Integer.parseInt(el_Variable.getAttributeValue(SL__ATTRIBUTE_PRIORITY)));
                
                hsh__Variables.put(str_VarName, fieldDescriptor);
            }
        }
        
        return true;
    }

    /**
     * Stores the given table itself, not a copy. Its values must be FieldLocalDescriptor objects
     * keyed by variable name, since getState casts them.
     */
    public void setFieldsMap(Hashtable _variables) {
        hsh__Variables = _variables;
    }

    /**
     * Returns the live table, so changes made through it change what getState writes.
     */
    public Hashtable getFields() {
        return hsh__Variables;
    }

    /**
     * Groups a notification list's name, label and enabled flag as named fields, instead of the
     * array form held in the table.
     */
    class NotifyListContext {

        String str__NLName = null;

        String str__NLLabel = null;

        boolean is__NLEnabled = false;

        public NotifyListContext(boolean is__NLEnabled, String str__NLLabel, String str__NLName) {
            this.is__NLEnabled = is__NLEnabled;
            this.str__NLLabel = str__NLLabel;
            this.str__NLName = str__NLName;
        }

        public boolean isNLEnabled() {
            return is__NLEnabled;
        }

        public String getNLLabel() {
            return str__NLLabel;
        }

        public String getNLName() {
            return str__NLName;
        }
    }

    public Hashtable getNotifLists() {
        return hsh__NotifLists;
    }

    /**
     * Stores the given table itself; its values must follow the two-slot array layout described
     * for hsh__NotifLists.
     */
    public void setNotifLists(Hashtable list__NotifLists) {
        hsh__NotifLists = list__NotifLists;
    }

}
