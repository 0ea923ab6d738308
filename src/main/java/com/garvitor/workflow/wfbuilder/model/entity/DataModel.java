/*
 * Keeps one property object for each of nine fixed keys, hands them out through typed getters that
 * hide properties not available for the current bean, and converts the whole set to and from a
 * JDOM element. The constructor fills every key with a default, and setters and loadState swap
 * instances in place. saveState walks the same table, so what is saved is exactly what the table
 * holds at that moment. Getters, setters and both XML methods share the single allProperties
 * table.
 */
package com.garvitor.workflow.wfbuilder.model.entity;

import com.garvitor.workflow.wfbuilder.model.entity.property.IComponentProperty;
import com.garvitor.workflow.wfbuilder.model.entity.property.bs.BugStatusProperty;
import com.garvitor.workflow.wfbuilder.model.entity.property.conditions.ConditionsPool;
import com.garvitor.workflow.wfbuilder.model.entity.property.dc.DynamicCondition;
import com.garvitor.workflow.wfbuilder.model.entity.property.functions.Functions;
import com.garvitor.workflow.wfbuilder.model.entity.property.inputs.LocalVariables;
import com.garvitor.workflow.wfbuilder.model.entity.property.joins.JoinedActions;
import com.garvitor.workflow.wfbuilder.model.entity.property.notification.NotificationProperty;
import com.garvitor.workflow.wfbuilder.model.entity.property.timer.TimerProperty;
import com.garvitor.workflow.wfbuilder.model.entity.property.vc.VariableConditionProperty;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.jdom.Element;

/**
 * Holds the component properties in a Hashtable keyed by the HK__ constants. The key strings are
 * also written to saved XML, so renaming one stops existing files from loading that property.
 */
public class DataModel implements IComponentsSaveLoadDescr {

    /**
     * Raw table from key string to IComponentProperty. The constructor, the typed setters and
     * loadState each put a value whose class matches the cast in that key's getter, so those casts
     * cannot fail. No key outside the HK__ constants is ever added.
     */
    Hashtable allProperties = new Hashtable();

    public final static String HK__CONDITIONS = "conditions";
    public final static String HK__D_CONDITIONS = "dc";
    public final static String HK__VARIABLES = "Variables";
    public final static String HK__JOINED_ACTIONS = "joins";
    public final static String HK__NOTIFICATION_PROPERTY = "NotificationProperty";
    public final static String HK__VAR_CONDITION_PROPERTY = "VC_Property";
    public final static String HK__TIMER_PROPERTY = "TimerProperty";
    public final static String HK__BUG_STATUS_PROPERTY = "bugStatusProperty";
    public final static String HK__FUNCTIONS = "functions";

    /**
     * Every known key gets a default instance, so the getters find a property even before
     * loadState runs.
     */
    public DataModel() {
        ConditionsPool  conditions__pool = new ConditionsPool();
        allProperties.put(HK__CONDITIONS, conditions__pool);
        allProperties.put(HK__D_CONDITIONS, new DynamicCondition());
        allProperties.put(HK__VARIABLES, new LocalVariables());
        allProperties.put(HK__JOINED_ACTIONS, new JoinedActions());
        allProperties.put(HK__NOTIFICATION_PROPERTY, new NotificationProperty());
        allProperties.put(HK__VAR_CONDITION_PROPERTY, new VariableConditionProperty());
        allProperties.put(HK__TIMER_PROPERTY, new TimerProperty());
        allProperties.put(HK__BUG_STATUS_PROPERTY, new BugStatusProperty());
        allProperties.put(HK__FUNCTIONS, new Functions());
    }

    /**
     * A null key yields null. Otherwise the key must have an entry, and the property is returned
     * only if it reports itself available for this bean. Typed getters can therefore return null.
     */
    public IComponentProperty getPropertyByKey(String propertyKey) {
        if (propertyKey == null) return null;
        IComponentProperty property =
                ((IComponentProperty)allProperties.get(propertyKey));
        // Availability is asked on every call, not cached, so the same key can yield the property
        // at one time and null at another if isAvailableForThisBean answers differently.
        return property.isAvailableForThisBean()?property:null;
    }

    public Functions getFunctions() {
        return (Functions)getPropertyByKey(HK__FUNCTIONS);
    }

    public ConditionsPool getConditions() {
        return (ConditionsPool)getPropertyByKey(HK__CONDITIONS);
    }

    /**
     * Hashtable rejects null values, so passing null to any setter throws.
     */
    public void setCondtions(ConditionsPool _conditions) {
        // put alone would already replace the old value; removing first leaves the same end state.
        allProperties.remove(HK__CONDITIONS);
        allProperties.put(HK__CONDITIONS, _conditions);
    }

    public DynamicCondition getDConditions() {
        return (DynamicCondition)getPropertyByKey(HK__D_CONDITIONS);
    }

    public void setDCondtions(DynamicCondition _dconditions) {
        // Setters store the instance without asking isAvailableForThisBean; the getter applies
        // that filter when the property is read.
        allProperties.put(HK__D_CONDITIONS, _dconditions);
    }

    public LocalVariables getVariablesModel() {
        return (LocalVariables)getPropertyByKey(HK__VARIABLES);}

    public void setVariables(LocalVariables _variables) {
        allProperties.put(HK__VARIABLES, _variables);
    }

    public JoinedActions getJoinedActions() {
        return (JoinedActions)getPropertyByKey(HK__JOINED_ACTIONS);}

    public void setJoinedActions(JoinedActions _actions) {
        allProperties.put(HK__JOINED_ACTIONS, _actions);
    }

    public NotificationProperty getNotificationProprty() {
        return (NotificationProperty)getPropertyByKey(HK__NOTIFICATION_PROPERTY);
    }

    public void setNotificationPropery(NotificationProperty _notificationProperty) {
        allProperties.put(HK__NOTIFICATION_PROPERTY, _notificationProperty);
    }

    public VariableConditionProperty getVCProprty() {
        return (VariableConditionProperty)getPropertyByKey(HK__VAR_CONDITION_PROPERTY);
    }

    public void setVCPropery(VariableConditionProperty _vcProperty) {
        allProperties.put(HK__VAR_CONDITION_PROPERTY, _vcProperty);
    }

    public TimerProperty getTimerProprty() {
        return (TimerProperty)getPropertyByKey(HK__TIMER_PROPERTY);
    }

    public void setTimerPropery(TimerProperty _timerProperty) {
        allProperties.put(HK__TIMER_PROPERTY, _timerProperty);
    }

    /**
     * Bug status and functions have no setter in this class; only the constructor and loadState
     * put instances under those two keys.
     */
    public BugStatusProperty getBugStatusProperty() {
        return (BugStatusProperty)getPropertyByKey(HK__BUG_STATUS_PROPERTY);
    }

    private final static String SL__ELEMENT_PROPERTY = "property";
    private final static String SL__ATTRIBUTE_KEY = "key";

    /**
     * Writes one <property key="..."> element per entry, each wrapping that property's state
     * element. Entry order follows Hashtable enumeration and is not fixed.
     */
    public Element saveState() {
        // loadState does not check the name of the element it receives, so only the property
        // children matter when reading this back.
        Element el_DataModel = new Element("data_model");

        Enumeration enum_Keys = allProperties.keys();
        while (enum_Keys.hasMoreElements()) {
            Element el_Property =
                new Element(SL__ELEMENT_PROPERTY);

            String str_Key = (String)enum_Keys.nextElement();
            // Entries are read straight from the table, not through getPropertyByKey, so
            // properties not available for this bean are still saved.
            IComponentProperty property = ((IComponentProperty)allProperties.get(str_Key));
            Element el_PropertyState = property.getState();

            // The property's state element becomes the first and only content of the wrapper,
            // which is the node loadState reads back with getContent().get(0).
            el_Property.addContent(el_PropertyState);
            el_Property.setAttribute(SL__ATTRIBUTE_KEY, str_Key);
            el_DataModel.addContent(el_Property);
        }

        return el_DataModel;
    }


    /**
     * Replaces entries only for keys present in the XML; other keys keep their current instance.
     * Unrecognised keys are skipped, and the method always returns true.
     */
    public boolean loadState(Element _config) {
         // Only direct children named property are read, in document order. For example, two
         // property elements both keyed conditions are loaded one after the other, and the
         // ConditionsPool built from the second is the one left in the table.
         List list_Properies = (List) _config.getChildren(SL__ELEMENT_PROPERTY);

        for (int i=0; i<list_Properies.size(); i++) {
            Element el_Property =
                        (Element) list_Properies.get(i);

            // Each property element must carry a key attribute.
            String str_PropertyKey = el_Property.getAttributeValue(SL__ATTRIBUTE_KEY);
            // The first content node must be the state element. A text node before it, such as
            // whitespace, fails the cast.
            Element el_PropertyState = (Element) el_Property.getContent().get(0);

            // Each branch builds a fresh instance and fills it before putting it. If a property's
            // loadState throws, that key keeps its previous instance, while keys handled earlier
            // in the list stay replaced.
            if (str_PropertyKey.equals(HK__CONDITIONS)) {
                ConditionsPool conditions = new ConditionsPool();
                conditions.loadState(el_PropertyState);
                // The key string taken from the XML is reused as the table key; it equals the
                // matching HK__ constant, so the typed getter finds it.
                allProperties.put(str_PropertyKey, conditions);

            } else if (str_PropertyKey.equals(HK__D_CONDITIONS)) {
                DynamicCondition dconditions = new DynamicCondition();
                dconditions.loadState(el_PropertyState);
                allProperties.put(str_PropertyKey, dconditions);

            } else if (str_PropertyKey.equals(HK__JOINED_ACTIONS)) {
                JoinedActions joins = new JoinedActions();
                joins.loadState(el_PropertyState);
                allProperties.put(str_PropertyKey, joins);

            } else if (str_PropertyKey.equals(HK__VARIABLES)) {
                LocalVariables vars = new LocalVariables();
                vars.loadState(el_PropertyState);
                allProperties.put(str_PropertyKey, vars);
                
            } else if (str_PropertyKey.equals(HK__NOTIFICATION_PROPERTY)) {
                NotificationProperty notify = new NotificationProperty();
                notify.loadState(el_PropertyState);
                allProperties.put(str_PropertyKey, notify);

            } else if (str_PropertyKey.equals(HK__VAR_CONDITION_PROPERTY)) {
                VariableConditionProperty vc = new VariableConditionProperty();
                vc.loadState(el_PropertyState);
                allProperties.put(str_PropertyKey, vc);
                
            } else if (str_PropertyKey.equals(HK__TIMER_PROPERTY)) {
                TimerProperty tp = new TimerProperty();
                tp.loadState(el_PropertyState);
                allProperties.put(str_PropertyKey, tp);

            } else if (str_PropertyKey.equals(HK__BUG_STATUS_PROPERTY)) {
                BugStatusProperty bs = new BugStatusProperty();
                bs.loadState(el_PropertyState);
                allProperties.put(str_PropertyKey, bs);

            } else if (str_PropertyKey.equals(HK__FUNCTIONS)) {
                Functions functions = new Functions();
                functions.loadState(el_PropertyState);
                allProperties.put(str_PropertyKey, functions);
            }



        }

        // The result says nothing about which properties were replaced; any key absent from the
        // XML keeps the instance set by the constructor or an earlier setter.
        return true;
    }


}
