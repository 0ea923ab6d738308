/*
 * Holds who a component notifies: the step owner, the process initiator and the process
 * participants as flags, plus an optional named notification list with its label and a collection
 * of variable names. getState writes them as a "notification" element. Each flag becomes an
 * attribute set to "on" only when true, and each variable name becomes a "variable_name" child of
 * a "notification_variables" element. loadState reads that shape back and treats any flag
 * attribute that is present as true.
 */
package com.garvitor.workflow.wfbuilder.model.entity.property.notification;

import com.garvitor.workflow.wfbuilder.model.entity.property.IComponentProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class NotificationProperty implements IComponentProperty{
	private boolean is__NeededNotificationToStepOwner;
	private boolean is__NeededNotificationToProcessInitiator;
	private String str__NotificationListName;
	private String 	str__NotificationListLabel;

	private boolean isNeededNotificationToProcessParticipants;
	/**
	 * Variable names; getState casts each element to String, so only Strings may be stored here.
	 */
	private Collection notificationVariables;

	private static final String SL__ELEMENT_NOTIFICATION = "notification";
	private static final String SL__ATTRIBUTE_SNTPI = "sntpi";
	private static final String SL__ATTRIBUTE_SNTSO = "sntso";
	private static final String SL__ATTRIBUTE_NLN = "nlm";
	private static final String SL__ATTRIBUTE_NL_LABEL = "nlnlabel";
	private static final String SL__ATTRIBUTE_NOTIFY_PARTICIPANTS = "notify_participants";
	private static final String SL__ELEMENT_NOTIFICATION_VARIABLES = "notification_variables";
	private static final String SL__ELEMENT_VARIABLE_NAME = "variable_name";

	/**
	 * The step owner flag is on by default; the participants flag keeps Java's default of false.
	 */
	public NotificationProperty(){
		is__NeededNotificationToStepOwner 		= true;
		is__NeededNotificationToProcessInitiator= false;
		str__NotificationListName		= null;
		str__NotificationListLabel		= null;
		notificationVariables			= new ArrayList();
	}

	public void clearAll() {}

	public Element getState() {
		Element el_Notification = new Element(SL__ELEMENT_NOTIFICATION);
		if(isNeededNotificationToProcessInitiator())
			el_Notification.setAttribute(SL__ATTRIBUTE_SNTPI, "on");
		if(isNeededNotificationToStepOwner())
			el_Notification.setAttribute(SL__ATTRIBUTE_SNTSO, "on");
		// The label attribute is written only together with a name, so a label set without a name
		// is not saved.
		if(getNotificationListName() != null){
			el_Notification.setAttribute(SL__ATTRIBUTE_NLN, getNotificationListName());
			el_Notification.setAttribute(SL__ATTRIBUTE_NL_LABEL, getNotificationListLabel());
		}
		if(isNeededNotificationToProcessParticipants()) {
			el_Notification.setAttribute(SL__ATTRIBUTE_NOTIFY_PARTICIPANTS, "on");
		}
		// Written even when empty, so an empty collection still yields an empty
		// "notification_variables" child.
		Element elNotificationVariables = new Element(SL__ELEMENT_NOTIFICATION_VARIABLES);
		Iterator iterator = notificationVariables.iterator();
		while (iterator.hasNext()) {
			String variableName = (String) iterator.next();
			Element elVariableName= new Element(SL__ELEMENT_VARIABLE_NAME);
			elVariableName.setText(variableName);
			elNotificationVariables.addContent(elVariableName);
		}
		el_Notification.addContent(elNotificationVariables);
		return el_Notification;
	}

	public boolean isAvailableForThisBean() {
		return true;
	}

	/**
	 * A missing flag attribute sets that flag to false, so an element without "sntso" turns off
	 * the step owner flag that the constructor turned on. Name and label are set only when
	 * present, so otherwise earlier values stay. Always returns true.
	 */
	public boolean loadState(Element _config) {
		setNeededNotificationToProcessInitiator(_config.getAttribute(SL__ATTRIBUTE_SNTPI) != null);
		setNeededNotificationToStepOwner(_config.getAttribute(SL__ATTRIBUTE_SNTSO) != null);
		setNeededNotificationToProcessParticipants(_config.getAttribute(SL__ATTRIBUTE_NOTIFY_PARTICIPANTS) != null);
		String str_NLN = _config.getAttributeValue(SL__ATTRIBUTE_NLN);
		if(str_NLN != null) setNotificationListName(str_NLN);
		String str_NL_Label = _config.getAttributeValue(SL__ATTRIBUTE_NL_LABEL);
		if(str_NL_Label != null) {
			setNotificationListLabel(str_NL_Label);
		}
		// Names are appended to the current collection without clearing it, so loading twice into
		// one instance lists each name twice. With no variables element, the collection is left as
		// it is.
		Element notificationVariablesNodes = _config.getChild(SL__ELEMENT_NOTIFICATION_VARIABLES);
		if (notificationVariablesNodes != null) {
			List variablesNamesNodes = notificationVariablesNodes.getChildren(SL__ELEMENT_VARIABLE_NAME);
			for (int i = 0; i < variablesNamesNodes.size(); i++) {
				Element node = (Element) variablesNamesNodes.get(i);
				String variableName = node.getText();
				notificationVariables.add(variableName);
			}
		} else {
			return true;
		}
	return true;
	}

	public boolean isNeededNotificationToProcessInitiator() {
		return is__NeededNotificationToProcessInitiator;
	}

	public void setNeededNotificationToProcessInitiator(boolean is__NeededNotificationToProcessInitiator) {
		this.is__NeededNotificationToProcessInitiator = is__NeededNotificationToProcessInitiator;
	}

	public boolean isNeededNotificationToStepOwner() {
		return is__NeededNotificationToStepOwner;
	}

	public void setNeededNotificationToStepOwner(boolean is__NeededNotificationToStepOwner) {
		this.is__NeededNotificationToStepOwner = is__NeededNotificationToStepOwner;
	}

	public String getNotificationListName() {
		return str__NotificationListName;
	}

	public void setNotificationListName(String str__NotificationListName) {
		this.str__NotificationListName = str__NotificationListName;
	}

	/**
	 * True when any of the three flags is on or a list name is set; the label and the variables
	 * play no part. A new instance gives true, since the step owner flag starts on.
	 */
	public boolean isNotificationEnabled() {
		return (isNeededNotificationToProcessParticipants() || isNeededNotificationToProcessInitiator()
				|| isNeededNotificationToStepOwner() || (getNotificationListName() != null));
	}

	public String getNotificationListLabel() {
		return str__NotificationListLabel;
	}

	public void setNotificationListLabel(String str__NotificationListLabel) {
		this.str__NotificationListLabel = str__NotificationListLabel;
	}

	public boolean isNeededNotificationToProcessParticipants() {
		return isNeededNotificationToProcessParticipants;
	}

	public void setNeededNotificationToProcessParticipants(boolean neededNotificationToProcessParticipants) {
		isNeededNotificationToProcessParticipants = neededNotificationToProcessParticipants;
	}

	/**
	 * Returns the live collection, so a caller adding to it changes what getState writes.
	 */
	public Collection getNotificationVariables() {
		return notificationVariables;
	}

	public void setNotificationVariables(Collection notificationVariables) {
		this.notificationVariables = notificationVariables;
	}
}
