/*
 * Provides static lookup helpers for input types and scopes. A table built once maps each type
 * key, such as db_column or nl, to an Id_LabelStructure that pairs a display title with an icon
 * path. getTitleByType and getIconNameByType each read one part of that entry, and getIconByType
 * resolves the path through the image accessor. Scopes form a fixed two-entry list that is rebuilt
 * on every call and searched linearly by getScopeLabel.
 */
package com.garvitor.workflow.wfbuilder.Controls.properties.inputs;

import com.garvitor.workflow.BuilderExternalClasses.IVariablesDOM_Description;
import com.garvitor.workflow.wfbuilder.Utils.Id_LabelStructure;
import com.garvitor.workflow.wfbuilder.Utils.SystemUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

class InputService implements IVariablesDOM_Description {

	public static final String SCOPE_LABEL_GLOBAL = "Global";
	public static final String SCOPE_LABEL_START_ONLY = "Start only";

	/**
	 * Scope values are stored as strings: String.valueOf turns these into "true" and "false" in
	 * getAllScopes.
	 */
	public static final boolean SCOPE_VALUE_GLOBAL = true;
	public static final boolean SCOPE_VALUE_START_ONLY = false;

	//===========================================
	public static final String TITLE_TYPE__TEXT = "Text";
	public static final String TITLE_TYPE__NUMBER = "Number";
	public static final String TITLE_TYPE__STRING = "String";
	public static final String TITLE_TYPE__YES_NO = "True/False";
	public static final String TITLE_TYPE__DATE = "DATE";
	public static final String TITLE_TYPE__DB_LINK = "Table property";
	public static final String TITLE_TYPE__NOTIF_LIST = "Notification List";
	public static final String TITLE_TYPE__DSG = "User/Group";
	public static final String TITLE_TYPE__DOCUMENT = "Upload Document";
	public static final String TITLE_TYPE__COMMENT = "Comment";
	public static final String TITLE_TYPE__GARVITOR_DOCUMENT = "Existing Document";
	public static final String TITLE_TYPE__FOLDER = "Folder";

	//===========================================
	public static final String ICON_TYPE__TEXT = "document/text.gif";
	public static final String ICON_TYPE__NUMBER = "input/number.gif";
	public static final String ICON_TYPE__STRING = "input/string.gif";
	public static final String ICON_TYPE__YES_NO = "input/bool.gif";
	public static final String ICON_TYPE__DATE = "input/date.gif";
	public static final String ICON_TYPE__DB_LINK = "document/table.gif";
	public static final String ICON_TYPE__NOTIF_LIST = "notify.gif";
	public static final String ICON_TYPE__DSG = "input/user.gif";
	public static final String ICON_TYPE__DOCUMENT = "document/document.gif";
	public static final String ICON_TYPE__COMMENT = "message.gif";
	public static final String ICON_TYPE__GARVITOR_DOCUMENT = "document/document.gif";
	public static final String ICON_TYPE__FOLDER = "folder_edit.gif";

	//===========================================
	private static final Map titlesAndIconsByType = new Hashtable();
	static {
		// Keys are case-sensitive and mixed in style, and the twelve registered here are the only
		// types the getters accept; Document and GarviTor_Document share the same icon file.
		titlesAndIconsByType.put("Boolean", new Id_LabelStructure(TITLE_TYPE__YES_NO, ICON_TYPE__YES_NO));
		titlesAndIconsByType.put("Comment", new Id_LabelStructure(TITLE_TYPE__COMMENT, ICON_TYPE__COMMENT));
		titlesAndIconsByType.put("GarviTor_Document", new Id_LabelStructure(TITLE_TYPE__GARVITOR_DOCUMENT, ICON_TYPE__GARVITOR_DOCUMENT));
		titlesAndIconsByType.put("DATE", new Id_LabelStructure(TITLE_TYPE__DATE, ICON_TYPE__DATE));
		titlesAndIconsByType.put("db_column", new Id_LabelStructure(TITLE_TYPE__DB_LINK, ICON_TYPE__DB_LINK));
		titlesAndIconsByType.put("Document", new Id_LabelStructure(TITLE_TYPE__DOCUMENT, ICON_TYPE__DOCUMENT));
		titlesAndIconsByType.put("dyn_sel_gr", new Id_LabelStructure(TITLE_TYPE__DSG, ICON_TYPE__DSG));
		titlesAndIconsByType.put("Folder", new Id_LabelStructure(TITLE_TYPE__FOLDER, ICON_TYPE__FOLDER));
		titlesAndIconsByType.put("Number", new Id_LabelStructure(TITLE_TYPE__NUMBER, ICON_TYPE__NUMBER));
		titlesAndIconsByType.put("String", new Id_LabelStructure(TITLE_TYPE__STRING, ICON_TYPE__STRING));
		titlesAndIconsByType.put("Text", new Id_LabelStructure(TITLE_TYPE__TEXT, ICON_TYPE__TEXT));
		titlesAndIconsByType.put("nl", new Id_LabelStructure(TITLE_TYPE__NOTIF_LIST, ICON_TYPE__NOTIF_LIST));

	}


	/**
	 * Private constructor, because the class only holds static members.
	 */
	private InputService() {}

	/**
	 * Returns the entry's toString(); get returns null for an unregistered type, so strType must
	 * be one of the keys above.
	 */
	public static String getTitleByType(String strType) {
		Id_LabelStructure id_labelStructure = (Id_LabelStructure) titlesAndIconsByType.get(strType);
		String strTitle = id_labelStructure.toString();
		return strTitle;
	}

	/**
	 * Returns the entry's getId(), the counterpart of what getTitleByType reads, with the same
	 * precondition on strType.
	 */
	public static String getIconNameByType(String strType) {
		Id_LabelStructure id_labelStructure = (Id_LabelStructure) titlesAndIconsByType.get(strType);
		String strIconName = id_labelStructure.getId();
		return strIconName;
	}

	public static Icon getIconByType(String inputType) {
		String iconName = InputService.getIconNameByType(inputType);
		Icon typeIcon = SystemUtils.getImageAccessor().getIcon ("", iconName);
		return typeIcon;
	}

	/**
	 * Builds a new list on each call, so callers may modify it freely; the order is Global, then
	 * Start only.
	 */
	public static List getAllScopes() {
		List scopes = new ArrayList();
		scopes.add(new Id_LabelStructure(SCOPE_LABEL_GLOBAL, String.valueOf(SCOPE_VALUE_GLOBAL)));
		scopes.add(new Id_LabelStructure(SCOPE_LABEL_START_ONLY, String.valueOf(SCOPE_VALUE_START_ONLY)));
		return scopes;
	}

	/**
	 * Compares scopeValue with each entry's getId() and returns that entry's toString(), or null
	 * when none matches; scopeValue must not be null because equals is called on it.
	 */
	public static String getScopeLabel(String scopeValue) {
		List allScopes = getAllScopes();
		for (int i=0; i<allScopes.size(); i++) {
			Id_LabelStructure id_labelStructure = (Id_LabelStructure) allScopes.get(i);
			if (scopeValue.equals(id_labelStructure.getId())) {
				return id_labelStructure.toString();
			}
		}
		return null;
	}

}
