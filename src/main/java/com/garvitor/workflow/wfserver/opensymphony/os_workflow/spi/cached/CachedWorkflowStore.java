/*
 * Keeps process entries and their current and history steps in static maps that every instance
 * shares, in front of a delegate store that holds the durable copy. init must run first: it takes
 * the delegate and a cache factory from its property map, loads the three maps and both id
 * counters from the factory, and rebuilds the id-sorted entryList. Each write method calls the
 * delegate first and changes the cache only after the delegate returns, so a delegate exception
 * leaves the cache as it was. Lookups and listings read only the cache, while property sets come
 * from ExtendedPropertySetManager under a key built from the entry id.
 */
package com.garvitor.workflow.wfserver.opensymphony.os_workflow.spi.cached;

import com.garvitor.workflow.wfserver.InternalWorkflowRuntimeException;
import com.garvitor.workflow.wfserver.opensymphony.os_workflow.spi.IAnotherWorkflowStoreCreatable;
import com.garvitor.workflow.wfserver.opensymphony.os_workflow.spi.IExtendedWorkflowStore;
import com.garvitor.workflow.wfserver.opensymphony.propertyset.ExtendedPropertySetManager;
import com.garvitor.workflow.wfserver.persistance.InternalPersistanceException;
import com.garvitor.workflow.wfserver.persistance.RuntimePersistanceException;
import com.garvitor.workflow.wfserver.workflow.ProcessDescription;
import com.garvitor.workflow.wse.ICommon;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.spi.SimpleStep;
import com.opensymphony.workflow.spi.Step;
import com.opensymphony.workflow.spi.WorkflowEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class  CachedWorkflowStore  implements IExtendedWorkflowStore, ICommon {

  //All public Property Keys here:
    public static final String PK__EXTENDED_STORE = "extended_store";
    public static final String PK__CREATABLE_STORE = "creatable_store";

   /**
    * entryCache maps a Long entry id to its entry, and entryList holds the same entries sorted
    * ascending by id for getAllProceses. Both are static, so all instances share them and each
    * init call replaces them.
    */
   private static HashMap       entryCache = new HashMap();
   private static ArrayList     entryList = new ArrayList();

   /**
    * Step lists keyed by Long entry id. The find methods create an empty list on the first lookup,
    * so the map gains a key even for an id no entry has.
    */
   private static HashMap       currentStepsCache = new HashMap();
   private static HashMap       historyStepsCache = new HashMap();

   /**
    * Last id handed out. createEntry and createCurrentStep pre-increment it, so if init loads 41
    * the next new entry gets 42.
    */
   private static long          globalEntryId = 1;
   private static long          globalStepId = 1;

   /**
    * Delegate that receives each write before the cache is changed; it is null until init runs.
    */
   private IExtendedWorkflowStore        ewfs;

   public CachedWorkflowStore() {
   };

   /**
    * Rebuilds all static state from the factory. Because the fields are static, a later init call
    * with another factory changes what every instance sees.
    */
   public void init(Map props) throws RuntimePersistanceException {

       String   FUNCTION_PREFIX = "init";

       this.ewfs = (IExtendedWorkflowStore) props.get(PK__EXTENDED_STORE);

       IAnotherWorkflowStoreCreatable flws = (IAnotherWorkflowStoreCreatable) props.get(PK__CREATABLE_STORE);

       try {
           entryCache = flws.createEntryCache();
       } catch (InternalPersistanceException ex) {
           throw new RuntimePersistanceException(FUNCTION_PREFIX + " -  Extended Workflow Store can't create entry cache.",ex);
       }

       try {
           currentStepsCache = flws.createCurrentStepsCache();
       } catch (InternalPersistanceException ex) {
           throw new RuntimePersistanceException(FUNCTION_PREFIX + " -  Extended Workflow Store can't create current steps cache. " ,ex);
       }

       try {
           historyStepsCache = flws.createHistoryStepsCache();
       } catch (InternalPersistanceException ex) {
           throw new RuntimePersistanceException(FUNCTION_PREFIX + "- Extended Workflow Store can't create history cache . ",ex);
       }

       try {
           globalEntryId = flws.getGlobalEntryId();
       } catch (InternalPersistanceException ex) {
           throw new RuntimePersistanceException(FUNCTION_PREFIX + " - Extended Workflow Store can't create global entry ID. ",ex);
       }

       try {
           globalStepId = flws.getGlobalStepId();
       } catch (InternalPersistanceException ex) {
           throw new RuntimePersistanceException(FUNCTION_PREFIX + " - Extended Workflow Store can't create global Step Id. ", ex);
       }

       // Rebuilds entryList from the loaded entries and sorts them by id, so entryList matches
       // entryCache.
       entryList.clear();
       Collection objects =  (Collection) entryCache.values();
       Iterator it = objects.iterator();
       while (it.hasNext())  {
           entryList.add(it.next());
       }

       Collections.sort(entryList, new WorkflowEntryComparator());
   }

   public PropertySet getPropertySet(long entryId) {
      // For example, entry 7 uses the key "osff_7". This method reads neither the cache nor the
      // delegate.
      String str_Key = "osff_" + entryId;
      return ExtendedPropertySetManager.getInstance(str_Key);
   }


   public WorkflowEntry createEntry(String workflowName) throws RuntimePersistanceException {

       String   FUNCTION_PREFIX = "create entry. Template ID " + workflowName;

       // The delegate write and the cache write share one lock, so the delegate's rows and the
       // cache's ids are taken in the same order.
       synchronized (CachedWorkflowStore.class) {
           //Запись в БД (файл):
           try {
               // The delegate's returned entry is not used: the cached entry's id comes only from
               // globalEntryId.
               ewfs.createEntry(workflowName);
           }
           catch (InternalWorkflowRuntimeException ex) {
               throw new RuntimePersistanceException(FUNCTION_PREFIX + " -  Extended Workflow Store can't create Workflow Entry." ,ex);
           }

           //Запись в кэш:
           ++ globalEntryId;

           long id = globalEntryId;

           ProcessDescription entry = new ProcessDescription(String.valueOf(id),workflowName, false);

           entryCache.put(new Long(id), entry);
           entryList.add(entry);
           // Re-sorting after each add keeps entryList ordered by id. Because ids only grow, the
           // new entry ends up last.
           Collections.sort(entryList, new WorkflowEntryComparator());

           return entry;
       }
   }

   public WorkflowEntry findEntry(long entryId) {
       // Returns null for an id that is not cached.
       return (WorkflowEntry) entryCache.get(new Long(entryId));
   }

   /**
    * The entry must be a ProcessDescription, since it is cast after the delegate call. It is
    * marked in place, so the change reaches the cache only when the caller passes the instance the
    * cache holds, as createEntry and findEntry return.
    */
   public WorkflowEntry initialize(WorkflowEntry entry ) throws RuntimePersistanceException {

       String   FUNCTION_PREFIX = "initialize entry. Entry ID " + entry.getId();

       //Запись в БД (файл):
       try {
           ewfs.initialize(entry);
       }
       catch (RuntimePersistanceException ex) {
           throw new RuntimePersistanceException(FUNCTION_PREFIX + " - Extended Workflow Store can't initialize Workflow Entry." ,ex);
       }

       //Запись в кэш:
       ProcessDescription   theEntry = (ProcessDescription) entry;
       theEntry.setInitialized(true);

       return theEntry;
   }

   public List findCurrentSteps(long entryId) {

       // Never returns null: a missing id gets a new empty list that is stored in the cache.
       // Callers receive the live list, so changes they make to it alter the cache.
       List currentSteps = (List) currentStepsCache.get(new Long(entryId));

       if (currentSteps == null) {
           currentSteps = new ArrayList();
           currentStepsCache.put(new Long(entryId), currentSteps);
       }

       return currentSteps;
   }

   /**
    * Uses the same lazy creation as findCurrentSteps, for history steps.
    */
   public List findHistorySteps(long entryId) {

       List historySteps = (List) historyStepsCache.get(new Long(entryId));

       if (historySteps == null) {
           historySteps = new ArrayList();
           historyStepsCache.put(new Long(entryId), historySteps);
       }

       return historySteps;
   }

   /**
    * After the delegate call, a SimpleStep with a fresh id from globalStepId is appended to the
    * entry's current list, creating that list if the entry had none.
    */
   public Step createCurrentStep(
                       long entryId,
                       int stepId,
                       String owner,
                       Date startDate,
                       String status,
                       long[] previousIds)
                       throws RuntimePersistanceException {

       String   FUNCTION_PREFIX = "create current Step. Entry ID " + entryId;

       // The delegate write and the cache write share one lock, so the delegate's rows and the
       // cache's ids are taken in the same order.
       synchronized (CachedWorkflowStore.class) {
           //Запись в БД (файл):
           try {
               ewfs.createCurrentStep(entryId, stepId, owner, startDate, status, previousIds);
           }
           catch (RuntimePersistanceException ex) {
               throw new RuntimePersistanceException(FUNCTION_PREFIX + " - Extended Workflow Store can't create current step.",ex);
           }

           //Запись в кэш:
           ++ globalStepId;

           long id = globalStepId;

           // Action id 0 and a null finish date fill the action and finish slots; markFinished and
           // moveToHistory set them later.
           SimpleStep step =  new SimpleStep(id, entryId, stepId, 0, owner, startDate, null, status, previousIds);

           List currentSteps = (List) currentStepsCache.get(new Long(entryId));

           if (currentSteps == null) {
               currentSteps = new ArrayList();
               currentStepsCache.put(new Long(entryId), currentSteps);
           }

           currentSteps.add(step);

           return step;
       }
   }

   /**
    * Moves the step, matched by id, from the cached current list to the history list. If no
    * current step has that id, nothing is added to history.
    */
   public void moveToHistory(int actionId, Date finishDate, Step step, String status ) throws RuntimePersistanceException {

       String   FUNCTION_PREFIX = "move to history. action - " + actionId + ". Step - " + ( (step != null) ? (String.valueOf(step.getId())) : "" );

       //Запись в БД (файл):
       try {
           ewfs.moveToHistory(actionId, finishDate, step, status);
       }
       catch (RuntimePersistanceException ex) {
           throw new RuntimePersistanceException(FUNCTION_PREFIX + " - JDBC store can't perform this operation ",ex);
       }

       //Запись в кэш:
       List currentSteps = (List) currentStepsCache.get(new Long(step.getEntryId()));
       List historySteps = (List) historyStepsCache.get(new Long(step.getEntryId()));

       if (historySteps == null) {
           historySteps = new ArrayList();
           historyStepsCache.put(new Long(step.getEntryId()), historySteps);
       }

       // The passed step must be a SimpleStep. That object, rather than the cached one, is what
       // lands in history, with actionId and finishDate set on it.
       SimpleStep simpleStep = (SimpleStep) step;

       for (Iterator iterator = currentSteps.iterator(); iterator.hasNext();) {
           Step currentStep = (Step) iterator.next();

           if (simpleStep.getId() == currentStep.getId()) {
               iterator.remove();
               simpleStep.setActionId(actionId);
               simpleStep.setFinishDate(finishDate);
               historySteps.add(simpleStep);
               // Leaving the loop right after iterator.remove stops at the first match.
               break;
           }
       }


   }

   /**
    * Sets status, action and finish date on the cached current step with the same id and returns
    * that cached object. Returns null when no cached current step matches, even though the
    * delegate call succeeded.
    */
   public Step markFinished(Step step, int actionId, Date finishDate, String status ) throws RuntimePersistanceException {

       String   FUNCTION_PREFIX = "mark step as finished. Step ID " + step.getId();

       //Запись в БД (файл):
       try {
           ewfs.markFinished(step, actionId, finishDate, status);
       }
       catch (RuntimePersistanceException ex) {
           throw new RuntimePersistanceException(FUNCTION_PREFIX + " - Extended Workflow Store can't mark step as finished.",ex);
       }

       //Запись в кэш:
       List currentSteps = (List) currentStepsCache.get(new Long(step.getEntryId()));

       for (Iterator iterator = currentSteps.iterator(); iterator.hasNext();) {
           SimpleStep theStep = (SimpleStep) iterator.next();

           if (theStep.getId() == step.getId()) {
               theStep.setStatus(status);
               theStep.setActionId(actionId);
               theStep.setFinishDate(finishDate);

               return theStep;
           }
       }

       return null;
   }


    /**
     * Reloads the entry from the delegate after the update and swaps it in for the cached one in
     * both entryCache and entryList, so the cache holds whatever the delegate now reports.
     */
    public void updateInfoAboutNewEntry(long _processId,String _processTitle, String _startedBy) throws  InternalPersistanceException {

        String   FUNCTION_PREFIX = "update information about new process" + " Process ID " + _processId;

        //Запись в БД (файл):
        try {
            ewfs.updateInfoAboutNewEntry(_processId,_processTitle, _startedBy);
        }
        catch (InternalPersistanceException ex) {
            throw new InternalPersistanceException(FUNCTION_PREFIX + " | Extended Workflow Store can't update info about new Entry.", ex);
        }

        //Запись в кэш:
        Object old_Entry = entryCache.get(new Long(_processId));
        WorkflowEntry updated_Entry = null;

        try {
            updated_Entry = ewfs.findEntry(_processId);
        } catch (RuntimePersistanceException ex) {
            throw new InternalPersistanceException(FUNCTION_PREFIX + " -  Extended Workflow Store can't get updated entry.", ex);
        }

        entryCache.put(new Long(_processId), updated_Entry);

        // If no entry was cached, old_Entry is null and remove finds nothing, so the reloaded
        // entry is simply added and sorted into place.
        entryList.remove(old_Entry);
        entryList.add(updated_Entry);
        Collections.sort(entryList, new WorkflowEntryComparator());
    }


        /**
         * _processId is a decimal string that new Long parses, so a non-numeric id throws
         * NumberFormatException after the delegate has already been updated. An id with no cached
         * entry skips the cache update; the date is the local clock in milliseconds.
         */
        public void updateEntry(String _processId, String _lastActionBy) throws InternalPersistanceException {

        String   FUNCTION_PREFIX = "update entry Process ID - " + _processId ;

        //Запись в БД (файл):
        try {
            ewfs.updateEntry(_processId, _lastActionBy);
        }
        catch (InternalPersistanceException ex) {
            throw new InternalPersistanceException(FUNCTION_PREFIX + " | Extended Workflow Store can't update info about  Entry.", ex);
        }

        //Запись в кэш:
        long now_Date = System.currentTimeMillis();
        ProcessDescription entry = (ProcessDescription) entryCache.get(new Long(_processId));
        if (entry != null) {
            entry.setLastActionBy(_lastActionBy);
            entry.setLastActionDate(now_Date);
        }

    }


    /**
     * Answers from the cache alone: true exactly when an entry for the id is cached.
     */
    public Boolean isProcessEnabled(long  _processId) throws InternalPersistanceException {

        //Чтение из кэша:
        return new Boolean(entryCache.get(new Long(_processId)) != null );
    }

    public void removeAllFinishedProceses() throws InternalPersistanceException {

        String   FUNCTION_PREFIX = "remove all finished Entries";

        //Запись в БД (файл):
        try {
            ewfs.removeAllFinishedProceses();
        }
        catch (InternalPersistanceException ex) {
            throw new InternalPersistanceException(FUNCTION_PREFIX + " | Extended Workflow Store remove all finished entries.", ex);
        }

        //Запись в кэш:

        Map hsh_EnriesDubl = (Map) entryCache.clone();

        for (Enumeration enum_Keys = Collections.enumeration(hsh_EnriesDubl.keySet()); enum_Keys.hasMoreElements();) {
            Object obj_Key = enum_Keys.nextElement();
            ProcessDescription   entry = (ProcessDescription) hsh_EnriesDubl.get(obj_Key);
            // "complete" is the status that setFinished writes (an entry whose start failed has none).
            // removeProcess also drops it from entryList, the step caches and its property sets.
            if ("complete".equals(entry.getStatus()))
                removeProcess(((Long) obj_Key).longValue());
        }
    }

    /**
     * Steps run in a set order: delegate, then property sets, then caches. If property-set removal
     * fails, the exception leaves the entry in every cache although the delegate has already
     * removed it.
     */
    public void removeProcess(long _processId) throws InternalPersistanceException {

        String   FUNCTION_PREFIX = "remove entry" + " Entry ID " + _processId;

        //Запись в БД (файл):
        try {
            ewfs.removeProcess(_processId);
            }
        catch (InternalPersistanceException ex) {
            throw new InternalPersistanceException(FUNCTION_PREFIX + " | Extended Workflow Store can't remove this Entry.", ex);
        }

        //Запись в кэш:
        boolean is_Ok = ExtendedPropertySetManager.removePropertySetByProcessId(String.valueOf(_processId));
        if (!is_Ok) {
            throw new InternalPersistanceException(FUNCTION_PREFIX + "| Can't remove process environment.");
        }

        Object obj_RemovedEntry = entryCache.get(new Long(_processId));
        entryCache.remove(new Long(_processId));

        entryList.remove(obj_RemovedEntry);
        Collections.sort(entryList, new WorkflowEntryComparator());

        currentStepsCache.remove(new Long(_processId));
        historyStepsCache.remove(new Long(_processId));
    }

    public List getAllProceses(){
        // Shallow copy: callers can reorder or shrink the list without touching entryList, but the
        // entry objects themselves are shared with the cache.
        ArrayList list_New = (ArrayList) entryList.clone();
        return list_New;
    }

    /**
     * Returns a shallow copy keyed by Long id; changing the map does not affect the cache, but its
     * entry objects are the cached ones.
     */
    public Map getAllProcesesMap() {
        //Исходная точка: кэш
        return (Map) entryCache.clone();
    }

    /**
     * After the delegate call, changes the cached ProcessDescription in place, so lists returned
     * earlier by getAllProceses see the new template id.
     */
    public void setNewTemplateIdForProcess(String _templateId, long _processId) throws InternalPersistanceException {

        String   FUNCTION_PREFIX = "set new Template's ID for this Process" + ". Process's ID - " + _processId;

        //Запись в БД (файл):
        try {
            ewfs.setNewTemplateIdForProcess(_templateId, _processId);
        }
        catch (InternalPersistanceException ex) {
            throw new InternalPersistanceException(FUNCTION_PREFIX + " - Internal Error in Extended DB Workflow Store.", ex);
        }

        //Запись в кэш:
        ProcessDescription entry = (ProcessDescription) entryCache.get(new Long(_processId));

        entry.setTemplateId(_templateId);

    }

    /**
     * After the delegate call, writes the last actor, the current time, the status "complete" and
     * the finish id into the cached entry; removeAllFinishedProceses matches that status.
     * _processId is parsed as in updateEntry, and an uncached id is skipped.
     */
    public void setFinished(String _processId, String _lastActionBy, String _finishId) throws InternalPersistanceException {

        String   FUNCTION_PREFIX = "set entry as finished" + " Process ID - " + _processId;

        //Запись в БД (файл):
        try {
            ewfs.setFinished(_processId, _lastActionBy, _finishId);
        }
        catch (InternalPersistanceException ex) {
            throw new InternalPersistanceException(FUNCTION_PREFIX+ " | Extended Workflow Store can't set this Process as finished.", ex);
        }

        //Запись в кэш:
        long now_Date = System.currentTimeMillis();
        ProcessDescription entry = (ProcessDescription) entryCache.get(new Long(_processId));
        if (entry != null) {
            entry.setLastActionBy(_lastActionBy);
            entry.setLastActionDate(now_Date);
            entry.setStatus("complete");
            entry.setFinishId(_finishId);
        }
    }
}
