/*
 * Keeps an in-memory map from template id to WorkflowTemplateEntry in front of an
 * AbstractStorageManager, loading an entry from storage the first time it is asked for. Saving
 * goes to storage first. It then marks the replaced template and its cached children as not new
 * and re-parents them under the returned id, and finally caches a freshly built entry for that id.
 * Deleting asks storage which ids were removed and drops those from the map. Every public method
 * is synchronized on the instance, and the private helpers are only called from them.
 */
package com.garvitor.workflow.wfserver.persistance.templates;

import com.garvitor.workflow.wfserver.persistance.InternalPersistanceException;
import com.garvitor.workflow.wfserver.template.WorkflowTemplateEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TemplateEntryCache
{
	AbstractStorageManager storageManager;

	/**
	 * A plain HashMap keyed by template id string; it is only guarded by the synchronized public
	 * methods.
	 */
	Map mapTemplateEntriesByTemplateId = new HashMap();

	public TemplateEntryCache(AbstractStorageManager sm)
	{
		storageManager = sm;
	}

	public synchronized WorkflowTemplateEntry getEntry(String strTemplateId)
			throws InternalPersistanceException
	{
		WorkflowTemplateEntry entry = getEntryFromCache(strTemplateId);

		if (entry == null)
		{
			entry = createNewEntryAndPutItInCache(strTemplateId);
		}

		return entry;
	}

	private WorkflowTemplateEntry getEntryFromCache(String strTemplateId)
	{
		WorkflowTemplateEntry entry = (WorkflowTemplateEntry) mapTemplateEntriesByTemplateId
				.get(strTemplateId);
		return entry;
	}

	private WorkflowTemplateEntry createNewEntryAndPutItInCache(
			String strTemplateId) throws InternalPersistanceException
	{
		WorkflowTemplateEntry entry = storageManager
				.createWorkflowTemplateEntry(strTemplateId);
		mapTemplateEntriesByTemplateId.put(strTemplateId, entry);
		return entry;
	}

	public synchronized Boolean deleteEntry(String _id,
			Hashtable _hsh2, List _proceses) throws InternalPersistanceException
	{
		// getEntry may load and cache the target just before storage removes it, and that entry
		// leaves the map again only if storage lists its id among the removed ones.
		Collection entryIdsToRemove = storageManager.removeUnusedTemplateAndItsChildren(getEntry(_id), _hsh2, _proceses);

		// nothing was removed
		if (entryIdsToRemove == null)
		  return Boolean.FALSE;

		Iterator iterator = entryIdsToRemove.iterator();
		while (iterator.hasNext())
		{
			String strEntryId = (String) iterator.next();
			removeEntryFromCache(strEntryId);
		}

		return Boolean.TRUE;
	}

	private void removeEntryFromCache(String strEntryId)
	{
		mapTemplateEntriesByTemplateId.remove(strEntryId);
	}

	public synchronized String storeTemplate(String strCurrentTemplateId, String templateName,
			String currentGroupId, String _template, String _template_vars,
			String _template_desc, String _template_conditions,
			Hashtable hsh__workflowTemplatesGroups, String graphicConfiguration,
			String dynamicConditions, byte[] modelStatement, String us_config,
			String notificationConfig, int _template_type) throws InternalPersistanceException
	{

		String strNewTemplateId = storageManager.setTemplate(
				strCurrentTemplateId, templateName, currentGroupId, _template,
				_template_vars, _template_desc, _template_conditions,
				hsh__workflowTemplatesGroups, graphicConfiguration,
				dynamicConditions, modelStatement, us_config,
				notificationConfig, _template_type);

		// Runs before the new entry is cached, so the new entry is not among those re-parented.
		updateTemplateAndItsChildren(strCurrentTemplateId, strNewTemplateId);

		// Replaces any entry already cached under the new id with one freshly built by storage.
		createNewEntryAndPutItInCache(strNewTemplateId);

		return strNewTemplateId;
	}

	private void updateTemplateAndItsChildren(String strCurrentTemplateId,
			String newParentTemplateId)
	{
		Collection entryIdsToUpdate = getTemplateChildrenList(strCurrentTemplateId);
		// The replaced template is updated along with its children. For example, saving template 5
		// as 9 sets parent 9 on entry 5 and on every cached entry whose parent is 5.
		entryIdsToUpdate.add(strCurrentTemplateId);

		updateEntries(entryIdsToUpdate, newParentTemplateId);
	}

	private Collection getTemplateChildrenList(String strCurrentTemplateId)
	{
		Collection children = new ArrayList();

		Iterator entryIdsIterator = mapTemplateEntriesByTemplateId.keySet()
				.iterator();

		while (entryIdsIterator.hasNext())
		{
			String strEntryId = (String) entryIdsIterator.next();
			WorkflowTemplateEntry entry = (WorkflowTemplateEntry) mapTemplateEntriesByTemplateId
					.get(strEntryId);

			if (entry == null)
			{
				// The result of createWorkflowTemplateEntry is stored without a check, so a key
				// can map to null.
				continue;
			}

			int parentTemplateId = entry.getParentTemplateId();

			// Parent ids are ints compared as strings, so a current id written as "05" matches no
			// entry, while "5" does.
			String strParentTemplateId = String.valueOf(parentTemplateId);
			if (strParentTemplateId.equals(strCurrentTemplateId))
			{
				children.add(strEntryId);
			}

		}

		return children;
	}

	private void updateEntries(Collection entryIdsToRefresh,
			String newParentTemplateId)
	{
		Iterator iterator = entryIdsToRefresh.iterator();

		while (iterator.hasNext())
		{
			String strEntryId = (String) iterator.next();
			WorkflowTemplateEntry entryFromCache = getEntryFromCache(strEntryId);

			if (entryFromCache != null)
			{
				// The new id is parsed once per entry; if setTemplate returned a non-numeric id,
				// parseInt throws NumberFormatException out of storeTemplate after storage has
				// already saved.
				entryFromCache.setIsNewVersion(false);
				entryFromCache.setParentTemplateId(Integer
						.parseInt(newParentTemplateId));
			}
		}

	}
}
