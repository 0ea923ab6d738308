/*
 * Builds JDOM fragments for a workflow action form and reads one back. The template's inputs
 * supply sorted fields and notification lists. The process supplies current values,
 * notification-list participants and per-field history. The _isInitAction and _firstTime flags
 * switch to the initial-action configuration and skip runtime data such as values and
 * participants. createNLPoolFromEAR goes the other way, turning submitted notification-list
 * elements into lists of user ids. Every boolean flag is written as "on" or "off" through one
 * shared helper.
 */
package com.garvitor.workflow.wfserver.workflow.api;

import com.garvitor.workflow.BuilderExternalClasses.IDynamicConditionsDOM_Description;
import com.garvitor.workflow.BuilderExternalClasses.INotificationConfig;
import com.garvitor.workflow.BuilderExternalClasses.IUS_ConfigDOM_Description;
import com.garvitor.workflow.BuilderExternalClasses.IVariablesDOM_Description;
import com.garvitor.workflow.DaltaTix.ICommunicationWithPHP_Description;
import com.garvitor.workflow.wfserver.template.config.inputs.DBFieldDescriptor;
import com.garvitor.workflow.wfserver.template.config.inputs.FieldDescriptor;
import com.garvitor.workflow.wfserver.template.config.inputs.NLDescriptor;
import com.garvitor.workflow.wfserver.workflow.ExtendedWorkflow;
import com.garvitor.workflow.wfserver.workflow.WorkflowException;
import com.garvitor.workflow.wfserver.workflow.inputs.history.FieldHistoryContainer;
import com.garvitor.workflow.wfserver.workflow.inputs.history.FieldHistoryPhase;
import com.garvitor.workflow.wse.ICommon;
import com.garvitor.workflow.wse.IConditionDTDDescr;
import com.garvitor.workflow.wse.IDynamicConditions;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

class WAPIInputsUtils implements IVariablesDOM_Description, ICommunicationWithPHP_Description,
	IDynamicConditionsDOM_Description, IDynamicConditions, IUS_ConfigDOM_Description,
	INotificationConfig, IConditionDTDDescr, ICommon {
	
	/**
	 * For example, (true, false) yields a "documents_node" with read_only="on" and
	 * is_hidden="off".
	 */
	public Element createElementDocumentAttachments(boolean isReadOnly, boolean isHidden){
		Element result = createElementDocumentAttachments();		
		setReadOnlyAttribute(result, isReadOnly);		
		setIsHiddenAttribute(result, isHidden);
		return result;
	}
	
	public Element createElementDocumentAttachments(){
		Element result = new Element("documents_node");		
		return result;		
	}
	
	
	
	/**
	 * One "variable" is emitted for every field in sorted order, including hidden ones, which are
	 * only marked is_hidden="on".
	 */
	public Element createElementActionFields(String actionId, boolean _isInitAction, ExtendedWorkflow process) 
		throws WorkflowAPIException {
		Element fieldsDOM = new Element("variables");		
		List fields = process.getTemplate().getInputs().getSortedFields();
		for (int i=0; i<fields.size(); i++) {
			FieldDescriptor fieldDescriptor = (FieldDescriptor)fields.get(i);			
			Element elementField = createElementField(fieldDescriptor,_isInitAction, actionId, process);
			fieldsDOM.addContent(elementField);
		}
		return fieldsDOM;
	}
	
	/**
	 * Fields that are DBFieldDescriptor also get their database path as "system_value"; the text
	 * content is set last, from the process value.
	 */
	private Element createElementField(FieldDescriptor input, boolean _isInitAction,
		String actionId, ExtendedWorkflow process) throws WorkflowAPIException {
		Element field = new Element("variable");
		field.setAttribute("name", input.getName());
		if (input.getLabel() != null) {			
			field.setAttribute("label", input.getLabel());
		} 
		field.setAttribute("type", input.getFieldType()); 
		addHelpTextAttributeToFieldElement(input, field);		
		addReadOnlyAttributeToFieldElement(_isInitAction, input, actionId, field);
		addIsShownAttributeToFieldElement(_isInitAction, input, actionId, field);		
		addObligatoryAttributeToFieldElement(_isInitAction, input, actionId, field);			 							
		if (input instanceof DBFieldDescriptor) {
			field.setAttribute("system_value",((DBFieldDescriptor)input).getDbPath());						
		}
		setFieldValueAsElementContent(field, _isInitAction, process, input);		
		return field;
	}
	
	/**
	 * The initial action always gets empty text without asking the process; a failed lookup is
	 * rethrown with the field name and process id in the message.
	 */
	private void setFieldValueAsElementContent(Element field, boolean _isInitAction,
		ExtendedWorkflow process, FieldDescriptor input) throws WorkflowAPIException {
		try {
			field.setText(_isInitAction ? "" : process.getFieldValue(input.getName()));			
		} catch (WorkflowException e) {
			throw new WorkflowAPIException(new StringBuffer().append("Can't get field value . Field Name ").append(input.getName()).append(". Process Id - ").append(process.getId()).toString(),e);
		}
	}

	private void addHelpTextAttributeToFieldElement(FieldDescriptor input, Element field) {
		if (input.getHelpText() != null && input.getHelpText().length() > 0) {
			field.setAttribute("help_text", input.getHelpText());
		}
	}

	/**
	 * The stored flag is inverted: notReadOnlyFlag "off" gives read_only="on", and any other value
	 * gives "off". A null flag from the action's info causes a NullPointerException.
	 */
	private void addReadOnlyAttributeToFieldElement(boolean _isInitAction, FieldDescriptor input, String actionId, Element field) {
		String notReadOnlyFlag = null;		
		notReadOnlyFlag = (_isInitAction?input.getAdditionalInfoForInitialAction(actionId):
			input.getAdditionalInfoForAction(actionId)).getNotReadOnlyFlag();
		boolean isReadOnly = notReadOnlyFlag.equals("off");
		setReadOnlyAttribute(field, isReadOnly);
	}	
	
	/**
	 * Also inverted: shown "off" gives is_hidden="on"; any other shown value leaves the field
	 * visible.
	 */
	private void addIsShownAttributeToFieldElement(boolean _isInitAction, FieldDescriptor input, String actionId, Element field) {
		String isShown = null;
		isShown = (_isInitAction?input.getAdditionalInfoForInitialAction(actionId):
			input.getAdditionalInfoForAction(actionId)).getShown();
		boolean isHidden = isShown.equals("off");
		setIsHiddenAttribute(field, isHidden);
	}
		
	
	/**
	 * Not inverted: only an exact "on" makes the field obligatory, so "ON" or any other text
	 * yields obligatory="off".
	 */
	private void addObligatoryAttributeToFieldElement(boolean _isInitAction, FieldDescriptor input, String actionId, Element field) {
		String obligatory = null;
		obligatory = (_isInitAction? input.getAdditionalInfoForInitialAction(actionId):
			input.getAdditionalInfoForAction(actionId)).getObligatoryFlag();
		boolean isObligatory = obligatory.equals("on");
		setObligatoryAttribute(field, isObligatory);
	}	
	
	
	/**
	 * Lists are filtered by availability, checking initial-action availability on the first pass
	 * and regular availability otherwise; unavailable lists are omitted entirely.
	 */
	public Element createElementNotificationListsPool(boolean _firstTime, String actionId, ExtendedWorkflow process) {
		List notifListDescriptors = process.getTemplate().getInputs().getSortedNotificationLists();
		Element NLPool = new Element("nl_pool");
		for (int i=0; i<notifListDescriptors.size(); i++) {
			NLDescriptor nlDescr = (NLDescriptor)notifListDescriptors.get(i);
			if (_firstTime ? nlDescr.isThisNLAvailableForInitialAction(actionId) :nlDescr.isThisNLAvailableForAction(actionId)) {
				NLPool.addContent(createElementNotificationList(nlDescr, _firstTime, process));
			}
		}
		return NLPool;
	}
	
	private Element createElementNotificationList(NLDescriptor nlDescr, boolean _firstTime, ExtendedWorkflow process) {
		Element notifyList = new Element ("nl");
		// The prefix is joined without a separator, so a list named "3" becomes "notif_list3".
		notifyList.setAttribute("name", new StringBuffer().append("notif_list").append(nlDescr.getName()).toString());
		notifyList.setAttribute("label", nlDescr.getLabel());
		if (!_firstTime) {
			addInformationAboutParticipantsToNLElement(process, nlDescr,notifyList);
		} 
		return notifyList;
	}

	/**
	 * A null or empty participant list produces the text "stub" instead of a "users" child, so the
	 * element is never left empty.
	 */
	private void addInformationAboutParticipantsToNLElement(ExtendedWorkflow process,
			NLDescriptor nlDescr, Element notifyList) {
		List participients = process.getNLParticipients(nlDescr);
		if ((participients != null) && (participients.size() > 0)) {
			Element users = new Element("users");
			notifyList.addContent(users);
			String userId = null;
			Element el_UserId = null;
			for (int j=0; j < participients.size(); j++) {
				userId = (String)participients.get(j);
				el_UserId = new Element("id");
				el_UserId.setText(userId);
				users.addContent(el_UserId);
			}
		} else {
			notifyList.setText("stub");
		}
	}
	
	/**
	 * One "vh_variable" per field in sorted order, even for fields with no history; the children
	 * carry no field name, so they match fields only by position.
	 */
	public Element getFieldsHistoryElement(ExtendedWorkflow process) throws WorkflowException {
		Element allFieldsHisory = new Element("vh_root");
		FieldDescriptor fieldDescr;
		List inputs = process.getTemplate().getInputs().getSortedFields();
		for (int i=0; i<inputs.size(); i++) {
			fieldDescr = (FieldDescriptor)inputs.get(i);
			allFieldsHisory.addContent(createElementFieldHistory(fieldDescr, process));
		}
		return allFieldsHisory;
	}
	
	private Element createElementFieldHistory(FieldDescriptor fieldDescr, ExtendedWorkflow process) 
		throws WorkflowException {
		Element fieldHistory = new Element("vh_variable");
		FieldHistoryPhase historyPhase;
		// The container is consumed as it is read, so each phase is appended once, in the order
		// the container yields them.
		FieldHistoryContainer hisoryPhases = process.getHistoryForInput(fieldDescr);
		while (hisoryPhases.hasMoreElements()) {
			historyPhase = hisoryPhases.getNextPhase();
			fieldHistory.addContent(createElementHistoryPhase(historyPhase));
		}
		return fieldHistory;
	}
	
	/**
	 * Always the same five children in fixed order: value, date, user id, action name, step name.
	 */
	private Element createElementHistoryPhase(FieldHistoryPhase historyPhase) {
		Element phase = new Element("vh_phase");
		Element value = new Element("vh_value");
		value.setText(historyPhase.getValue());
		phase.addContent(value);
		Element date = new Element("vh_date");
		date.setText(historyPhase.getDate());
		phase.addContent(date);
		Element userId = new Element("vh_user_id");
		userId.setText(historyPhase.getUserId());
		phase.addContent(userId);
		Element actionName = new Element("vh_action_name");
		actionName.setText(historyPhase.getActionName());
		phase.addContent(actionName);
		Element stepName = new Element("vh_step_name");
		stepName.setText(historyPhase.getStepName());
		phase.addContent(stepName);
		return phase;
	}

	
	
	/**
	 * Each map value must be an Element with a "users_list" child, because JDOM's getChild returns
	 * null when it is absent and the next call then throws. For example, user_id texts "a" and "b"
	 * map the list name to ["a", "b"].
	 */
	public Map createNLPoolFromEAR(Map _NLInput) {
		Hashtable hsh_Return = new Hashtable();
		Set keyset = _NLInput.keySet();
		Iterator iterator = keyset.iterator();
		String str_NLName;
		Element el_NLData;
		Element el_UserList;
		List list_Id = null; // Value must be List of Elements - UserId
		List list_NLUserId = null; // Value must be List of Strings - UsersId
		while (iterator.hasNext()) {
			str_NLName = (String) iterator.next();
			el_NLData = (Element) _NLInput.get(str_NLName);
			el_UserList = el_NLData.getChild("users_list");
			list_Id = el_UserList.getChildren("user_id");
			list_NLUserId = new ArrayList();
			for (int i = 0; i < list_Id.size(); i++) {
				Element el_Id = (Element) list_Id.get(i);
				String str_Id = el_Id.getText();
				list_NLUserId.add(str_Id);
			}
			hsh_Return.put(str_NLName, list_NLUserId);
		}
		return hsh_Return;
	}
	
	
	public void setReadOnlyAttribute(Element element, boolean isReadOnly) {
		setBooleanAttribute(element, "read_only", isReadOnly);
	}
	
	public void setIsHiddenAttribute(Element element, boolean isHidden) {
		setBooleanAttribute(element, "is_hidden", isHidden);
	}
	
	public void setObligatoryAttribute(Element element, boolean isObligatory) {
		setBooleanAttribute(element, "obligatory", isObligatory);
	}
	
	/**
	 * All three public flag setters delegate here, so their attribute values are always exactly
	 * "on" or "off".
	 */
	private static void setBooleanAttribute(Element element, String attrName, boolean value) {
		element.setAttribute(attrName, value? "on": "off");
	}
}
