/*
 * Stores workflow processes and their steps in two database tables over plain JDBC, each statement
 * on a fresh DriverManager connection. init must run first: it reads the connection settings and
 * table names from the map and seeds both id counters from the largest stored ids. The
 * workflow-store methods write single rows and rebuild ProcessDescription or SimpleStep objects
 * from query rows through __select. The bulk methods build the maps a cache starts from, and the
 * rest update or delete process rows by id or status.
 */
package com.garvitor.workflow.wfserver.persistance;

import com.garvitor.workflow.wfserver.opensymphony.os_workflow.spi.IAnotherWorkflowStoreCreatable;
import com.garvitor.workflow.wfserver.opensymphony.os_workflow.spi.IExtendedWorkflowStore;
import com.garvitor.workflow.wfserver.opensymphony.propertyset.ExtendedPropertySetManager;
import com.garvitor.workflow.wfserver.workflow.ProcessDescription;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.spi.SimpleStep;
import com.opensymphony.workflow.spi.Step;
import com.opensymphony.workflow.spi.WorkflowEntry;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Persistent workflow store named by &lt;osworkflow&gt;&lt;persistence class&gt;: processes are rows of the
 * entry table, their steps rows of the step table (is_history 0 = current, 1 = history).
 * CachedWorkflowStore writes through it and numbers new entries and steps itself, so this store
 * numbers them the same way: from the largest ids stored, one up for each new entry or step.
 */
public class JDBC_WorkflowStore implements IExtendedWorkflowStore, IAnotherWorkflowStoreCreatable {

  /**
   * Filled by init from database.url, database.username and database.userpass; every statement
   * opens its connection with these three.
   */
  private String str__DbUrl;
  private String str__DbLogin;
  private String str__DbPass;
  /**
   * Table names are concatenated into the SQL text, not bound as parameters, so they are used
   * exactly as table.entry and table.step give them.
   */
  private String str__EntryTable;
  private String str__StepTable;

  // last ids used
  private long l__EntryId;
  private long l__StepId;

  /**
   * The insert in createCurrentStep binds its values in the order of STEP_COLUMNS, so the two must
   * change together.
   */
  private static final String ENTRY_COLUMNS = "id, template_id, is_initialized, title, started_by, last_action_by, status, start_date, last_action_date, finish_id";
  private static final String STEP_COLUMNS = "id, entry_id, step_id, action_id, owner, start_date, finish_date, status, previous_ids, is_history";

  public void init(Map props) throws Exception {
    str__DbUrl = (String) props.get("database.url");
    str__DbLogin = (String) props.get("database.username");
    str__DbPass = (String) props.get("database.userpass");
    str__EntryTable = (String) props.get("table.entry");
    str__StepTable = (String) props.get("table.step");
    // On an empty table max(id) is SQL NULL, which getLong reads as 0, so the first entry gets id
    // 1; an SQLException here propagates out of init.
    l__EntryId = ((Long) __select("select max(id) from " + str__EntryTable, new Object[0], 0).get(0)).longValue();
    l__StepId = ((Long) __select("select max(id) from " + str__StepTable, new Object[0], 0).get(0)).longValue();
  }

  public PropertySet getPropertySet(long entryId) {
    // Each entry gets its own property set keyed by its id, e.g. entry 12 uses "osff_12".
    return ExtendedPropertySetManager.getInstance("osff_" + entryId);
  }

  /**
   * Synchronized so two callers can't take the same id. The counter advances only after the insert
   * succeeds, so a failed insert leaves the id free for the next call.
   */
  public synchronized WorkflowEntry createEntry(String workflowName) {
    long id = l__EntryId + 1;
    __updateRuntime("insert into " + str__EntryTable + " (id, template_id, is_initialized) values (?, ?, 0)",
      new Object[] {new Long(id), workflowName});
    l__EntryId = id;
    return new ProcessDescription(String.valueOf(id), workflowName, false);
  }

  public WorkflowEntry findEntry(long entryId) {
    try {
      // Kind 1 maps each row to a ProcessDescription; SQL errors become the unchecked
      // RuntimePersistanceException because this method declares no checked exception.
      List list = __select("select " + ENTRY_COLUMNS + " from " + str__EntryTable + " where id = ?", new Object[] {new Long(entryId)}, 1);
      // Returns null when no row has the id; isProcessEnabled relies on this.
      return list.isEmpty() ? null : (WorkflowEntry) list.get(0);
    } catch (SQLException e) {
      throw new RuntimePersistanceException("find entry " + entryId + " | " + e.getMessage(), e);
    }
  }

  public WorkflowEntry initialize(WorkflowEntry entry) {
    // Only the flag in the table changes; the given entry object is returned unchanged.
    __updateRuntime("update " + str__EntryTable + " set is_initialized = 1 where id = ?", new Object[] {new Long(entry.getId())});
    return entry;
  }

  public List findCurrentSteps(long entryId) {
    return __findSteps(entryId, 0);
  }

  public List findHistorySteps(long entryId) {
    return __findSteps(entryId, 1);
  }

  public synchronized Step createCurrentStep(long entryId, int stepId, String owner, Date startDate, String status, long[] previousIds) {
    long id = l__StepId + 1;
    String str_PreviousIds = null;
    // The ids are stored as one comma-separated string, e.g. {4, 7} becomes "4,7", and __parseIds
    // turns it back into an array; null stays SQL null.
    if (previousIds != null) {
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < previousIds.length; i++) sb.append(i == 0 ? "" : ",").append(previousIds[i]);
      str_PreviousIds = sb.toString();
    }
    // action_id 0, finish_date null and is_history 0 are written as literals, so a new step is
    // always a current step with no action yet.
    __updateRuntime("insert into " + str__StepTable + " (" + STEP_COLUMNS + ") values (?, ?, ?, 0, ?, ?, null, ?, ?, 0)",
      new Object[] {new Long(id), new Long(entryId), new Integer(stepId), owner, __timestamp(startDate), status, str_PreviousIds});
    l__StepId = id;
    return new SimpleStep(id, entryId, stepId, 0, owner, startDate, null, status, previousIds);
  }

  /**
   * Like CachedWorkflowStore, keeps the step's status and records the action and finish date.
   */
  public void moveToHistory(int actionId, Date finishDate, Step step, String status) {
    __updateRuntime("update " + str__StepTable + " set is_history = 1, action_id = ?, finish_date = ? where id = ?",
      new Object[] {new Integer(actionId), __timestamp(finishDate), new Long(step.getId())});
  }

  public Step markFinished(Step step, int actionId, Date finishDate, String status) {
    // The row is updated and a fresh SimpleStep with the new action, finish date and status is
    // returned, leaving the given step object unchanged.
    __updateRuntime("update " + str__StepTable + " set status = ?, action_id = ?, finish_date = ? where id = ?",
      new Object[] {status, new Integer(actionId), __timestamp(finishDate), new Long(step.getId())});
    return new SimpleStep(step.getId(), step.getEntryId(), step.getStepId(), actionId, step.getOwner(), step.getStartDate(), finishDate, status, step.getPreviousStepIds());
  }

  public void setFinished(String _processId, String _lastActionBy, String _finishId) throws InternalPersistanceException {
    // Entry dates are millisecond Longs taken from the clock, unlike the step table's timestamps;
    // __select reads them back with getLong.
    __update("update " + str__EntryTable + " set last_action_by = ?, last_action_date = ?, status = ?, finish_id = ? where id = ?",
      new Object[] {_lastActionBy, new Long(System.currentTimeMillis()), PROCESS_STATUS_FINISHED, _finishId, new Long(_processId)});
  }

  public void updateInfoAboutNewEntry(long _processId, String _processTitle, String _startedBy) throws InternalPersistanceException {
    // the starter made the last action so far (the process lists show last_action_by for every process)
    __update("update " + str__EntryTable + " set title = ?, started_by = ?, last_action_by = ?, status = ?, start_date = ? where id = ?",
      new Object[] {_processTitle, _startedBy, _startedBy, PROCESS_STATUS_ACTIVE, new Long(System.currentTimeMillis()), new Long(_processId)});
  }

  public void updateEntry(String _processId, String _lastActionBy) throws InternalPersistanceException {
    __update("update " + str__EntryTable + " set last_action_by = ?, last_action_date = ? where id = ?",
      new Object[] {_lastActionBy, new Long(System.currentTimeMillis()), new Long(_processId)});
  }

  public Boolean isProcessEnabled(long _processId) throws InternalPersistanceException {
    return new Boolean(findEntry(_processId) != null);
  }

  public void removeAllFinishedProceses() throws InternalPersistanceException {
    // Steps go first because their subquery finds the finished entries by status; deleting the
    // entries first would leave their steps behind.
    __update("delete from " + str__StepTable + " where entry_id in (select id from " + str__EntryTable + " where status = ?)", new Object[] {PROCESS_STATUS_FINISHED});
    __update("delete from " + str__EntryTable + " where status = ?", new Object[] {PROCESS_STATUS_FINISHED});
  }

  public void removeProcess(long _processId) throws InternalPersistanceException {
    // Steps are deleted before their entry, matching the order in removeAllFinishedProceses.
    __update("delete from " + str__StepTable + " where entry_id = ?", new Object[] {new Long(_processId)});
    __update("delete from " + str__EntryTable + " where id = ?", new Object[] {new Long(_processId)});
  }

  public List getAllProceses() throws InternalPersistanceException {
    try {
      return __select("select " + ENTRY_COLUMNS + " from " + str__EntryTable + " order by id", new Object[0], 1);
    } catch (SQLException e) {
      throw new InternalPersistanceException("get all entries | " + e.getMessage(), e);
    }
  }

  public Map getAllProcesesMap() throws InternalPersistanceException {
    return createEntryCache();
  }

  public void setNewTemplateIdForProcess(String _templateId, long _processId) throws InternalPersistanceException {
    __update("update " + str__EntryTable + " set template_id = ? where id = ?", new Object[] {_templateId, new Long(_processId)});
  }

  /**
   * Keys are the entries' ids as Long, so lookups must use a Long and not a String id.
   */
  public HashMap createEntryCache() throws InternalPersistanceException {
    HashMap hsh_Entries = new HashMap();
    List list_Entries = getAllProceses();
    for (int i = 0; i < list_Entries.size(); i++) {
      ProcessDescription entry = (ProcessDescription) list_Entries.get(i);
      hsh_Entries.put(new Long(entry.getId()), entry);
    }
    return hsh_Entries;
  }

  public HashMap createCurrentStepsCache() throws InternalPersistanceException {
    return __createStepsCache(0);
  }

  public HashMap createHistoryStepsCache() throws InternalPersistanceException {
    return __createStepsCache(1);
  }

  public long getGlobalEntryId() throws InternalPersistanceException {
    // The last id handed out, or the largest stored id read by init when none was handed out
    // since.
    return l__EntryId;
  }

  public long getGlobalStepId() throws InternalPersistanceException {
    return l__StepId;
  }

  private List __findSteps(long _entryId, int _isHistory) {
    try {
      return __select("select " + STEP_COLUMNS + " from " + str__StepTable + " where entry_id = ? and is_history = ? order by id",
        new Object[] {new Long(_entryId), new Integer(_isHistory)}, 2);
    } catch (SQLException e) {
      throw new RuntimePersistanceException("find steps of entry " + _entryId + " | " + e.getMessage(), e);
    }
  }

  // entry id (Long) -> List of its steps (SimpleStep)
  private HashMap __createStepsCache(int _isHistory) throws InternalPersistanceException {
    List list_Steps = null;
    try {
      list_Steps = __select("select " + STEP_COLUMNS + " from " + str__StepTable + " where is_history = ? order by id", new Object[] {new Integer(_isHistory)}, 2);
    } catch (SQLException e) {
      throw new InternalPersistanceException("get all steps | " + e.getMessage(), e);
    }
    HashMap hsh_Steps = new HashMap();
    // Rows come in id order, so each entry's list keeps creation order: steps 5 (entry 1), 6
    // (entry 2), 7 (entry 1) give {1: [5, 7], 2: [6]}.
    for (int i = 0; i < list_Steps.size(); i++) {
      Step step = (Step) list_Steps.get(i);
      List list_EntrySteps = (List) hsh_Steps.get(new Long(step.getEntryId()));
      if (list_EntrySteps == null) {
        list_EntrySteps = new ArrayList();
        hsh_Steps.put(new Long(step.getEntryId()), list_EntrySteps);
      }
      list_EntrySteps.add(step);
    }
    return hsh_Steps;
  }

  /**
   * Checked variant, used by the methods that declare InternalPersistanceException.
   */
  private void __update(String _sql, Object[] _params) throws InternalPersistanceException {
    try {
      __execute(_sql, _params);
    } catch (SQLException e) {
      throw new InternalPersistanceException(_sql + " | " + e.getMessage(), e);
    }
  }

  /**
   * Unchecked variant for the interface methods that declare no checked exception.
   */
  private void __updateRuntime(String _sql, Object[] _params) {
    try {
      __execute(_sql, _params);
    } catch (SQLException e) {
      throw new RuntimePersistanceException(_sql + " | " + e.getMessage(), e);
    }
  }

  /**
   * Parameters are bound by position from 1; the finally block hands the connection and statement
   * to InternalUtils.doFinalizeDb with a label of the class and SQL, whether the update succeeds
   * or throws.
   */
  private void __execute(String _sql, Object[] _params) throws SQLException {
    Connection conn = null;
    PreparedStatement stmt = null;
    try {
      conn = DriverManager.getConnection(str__DbUrl, str__DbLogin, str__DbPass);
      stmt = conn.prepareStatement(_sql);
      for (int i = 0; i < _params.length; i++) stmt.setObject(i + 1, _params[i]);
      stmt.executeUpdate();
    } finally {
      InternalUtils.doFinalizeDb(conn, stmt, JDBC_WorkflowStore.class.getName() + ":" + _sql);
    }
  }

  /**
   * Rows as _kind says: 0 = the first column as a Long, 1 = ProcessDescription, 2 = SimpleStep.
   */
  private List __select(String _sql, Object[] _params, int _kind) throws SQLException {
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rset = null;
    List list_Return = new ArrayList();
    try {
      conn = DriverManager.getConnection(str__DbUrl, str__DbLogin, str__DbPass);
      stmt = conn.prepareStatement(_sql);
      for (int i = 0; i < _params.length; i++) stmt.setObject(i + 1, _params[i]);
      rset = stmt.executeQuery();
      while (rset.next()) {
        if (_kind == 0) {
          // Kind 0 reads only the first column; init uses it for the max(id) queries.
          list_Return.add(new Long(rset.getLong(1)));
        } else if (_kind == 1) {
          list_Return.add(new ProcessDescription(rset.getString("id"), rset.getString("title"), rset.getString("started_by"),
            rset.getString("last_action_by"), rset.getString("status"), rset.getLong("start_date"), rset.getLong("last_action_date"),
            null, rset.getString("finish_id"), rset.getString("template_id"), rset.getInt("is_initialized") == 1));
        } else {
          list_Return.add(new SimpleStep(rset.getLong("id"), rset.getLong("entry_id"), rset.getInt("step_id"), rset.getInt("action_id"),
            rset.getString("owner"), rset.getTimestamp("start_date"), rset.getTimestamp("finish_date"), rset.getString("status"),
            __parseIds(rset.getString("previous_ids"))));
        }
      }
    } finally {
      InternalUtils.doFinalizeDb(conn, stmt, rset, JDBC_WorkflowStore.class.getName() + ":" + _sql);
    }
    return list_Return;
  }

  private static long[] __parseIds(String _ids) {
    // A null column gives a null array; tokens that aren't numbers make parseLong throw
    // NumberFormatException.
    if (_ids == null) return null;
    StringTokenizer st = new StringTokenizer(_ids, ",");
    long[] ids = new long[st.countTokens()];
    for (int i = 0; i < ids.length; i++) ids[i] = Long.parseLong(st.nextToken());
    return ids;
  }

  private static Timestamp __timestamp(Date _date) {
    // Null dates stay null, so a step that isn't finished stores SQL null as finish_date.
    return _date == null ? null : new Timestamp(_date.getTime());
  }
}
