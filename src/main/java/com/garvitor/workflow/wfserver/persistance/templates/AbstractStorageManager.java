/*
 * Declares the storage operations for workflow templates and template groups: listing template
 * ids, saving a template together with its configuration parts, reading graphic configuration as a
 * JDOM element and model statements as bytes, managing groups with their permissions, and building
 * template entries. TemplateEntryCache drives three of these operations:
 * createWorkflowTemplateEntry to load entries, setTemplate to save, and
 * removeUnusedTemplateAndItsChildren to delete.
 */
package com.garvitor.workflow.wfserver.persistance.templates;

import com.garvitor.workflow.wfserver.InternalWorkflowServerException;
import com.garvitor.workflow.wfserver.persistance.InternalPersistanceException;
import com.garvitor.workflow.wfserver.template.WorkflowTemplateEntry;

import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jdom.Element;

public interface AbstractStorageManager
{
	String ELEMENT_EMPTY_STUB = "EMPTY_STUB";
	boolean init(Properties conf);
	void initDone() throws InternalWorkflowServerException;

	List getAllTemplatesIdList() throws InternalPersistanceException;

	Hashtable createHashTemplatesGroup_nestedTemplates()
			throws InternalPersistanceException;

	/**
	 * Returns the id the template is stored under; TemplateEntryCache passes it to
	 * Integer.parseInt when re-parenting cached entries, so the returned id has to be a decimal
	 * int string.
	 */
	String setTemplate(String currentTemplateId, String templateName,
			String templateGroupId, String template, String templateVariables,
			String description, String conditions_, Hashtable templatesGroups,
			String graphicConfig, String dynamicConditions,
			byte[] modelStatement, String usConfig, String notificationConfig,
			int processType) throws InternalPersistanceException;

	Element getAllGroupsAndItsTemplates() throws InternalPersistanceException;

	Element getWorkflowGraphicConfiguration(String templateId)
			throws InternalPersistanceException;

	byte[] getModelStatement(String templateId)
			throws InternalPersistanceException;

	List[] getAllTemplateGroupsIdAndNames() throws InternalPersistanceException;

	String addTemplateGroup(String name, Hashtable permissions)
			throws InternalPersistanceException;

	Boolean deleteEmptyTemplateGroup(String name, Hashtable templatesGroupDesciptionTemp)
			throws InternalPersistanceException;

	void setTemplateGroupId(String currentGroupId, String strNewGroupId,
			Map permissionsCollection) throws InternalPersistanceException;

	void setTempateGroup(String name, boolean defaultGroup, String permissions)
			throws InternalPersistanceException;

	/**
	 * TemplateEntryCache casts each element of the result to a String id to drop from its map, and
	 * takes a null result to mean nothing was removed.
	 */
	Collection removeUnusedTemplateAndItsChildren(
			WorkflowTemplateEntry workflowTemplateEntry_work, Hashtable hash_allGroups, List proceses)
			throws InternalPersistanceException;

	Element getInfoAboutTemplateGroup(String id)
			throws InternalPersistanceException;

	String getInfoAboutTemplateGroupId(String templateGroupName)
			throws InternalPersistanceException;

	/**
	 * TemplateEntryCache calls this for any id it has not cached yet, and again for the returned
	 * id after every save.
	 */
	WorkflowTemplateEntry createWorkflowTemplateEntry(String id)
			throws InternalPersistanceException;

}
