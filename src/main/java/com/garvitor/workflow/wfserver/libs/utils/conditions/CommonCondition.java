/*
 * Decides whether the caller of a workflow step may pass it, by matching the caller against an
 * owner list given in the "owners_seq" argument. passesCondition reads the entry and the context
 * from the workflow variables and lets caller "0" through at once. It then has
 * __doParseIdSeqString split the owner list into user, group and role lists held in instance
 * fields. The caller must appear among the listed users, belong to every listed group and hold
 * every listed role, as reported by UsersInformationAPI. Group names marked "dsgname_" are read at
 * parse time from a field of the running process.
 */
package com.garvitor.workflow.wfserver.libs.utils.conditions;

import com.garvitor.workflow.wfserver.opensymphony.os_workflow.spi.IExtendedWorkflowEntry;
import com.garvitor.workflow.wfserver.persistance.users.UsersInformationAPI;
import com.garvitor.workflow.wfserver.workflow.ExtendedWorkflow;
import com.garvitor.workflow.wfserver.workflow.WorkflowException;
import com.garvitor.workflow.wse.ICommon;
import com.garvitor.workflow.wse.IConditionDTDDescr;
import com.opensymphony.workflow.Condition;
import com.opensymphony.workflow.WorkflowContext;
import com.opensymphony.workflow.spi.WorkflowEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CommonCondition implements Condition, ICommon, IConditionDTDDescr {

    /**
     * The Class object is looked up by name once and kept in the static commonConditionClass, so
     * later instances reuse it for their logger.
     */
    private Log logger =
            LogFactory.getLog(commonConditionClass == null
            ? (commonConditionClass = loadClass(
            "com.garvitor.workflow.wfserver.libs.utils.conditions.CommonCondition"))
            : commonConditionClass);

    /**
     * Filled by __doParseIdSeqString from "pi" and "us" tokens; while it is empty, no user
     * restriction applies.
     */
    private List list_AvailableUsers = new ArrayList();
    /**
     * Filled from "gr" and "dsgname_" tokens; the caller must belong to all of them.
     */
    private List list_AvailableGroups = new ArrayList();
    /**
     * Filled from "rl" tokens; the caller must hold all of them.
     */
    private List list_AvailableRoles = new ArrayList();


    public CommonCondition() {
    }


    /**
     * Returns false when the caller is unknown, the owner list cannot be parsed, or any user,
     * group or role check fails. An absent, empty or single-space owner list passes any known
     * caller.
     */
    public boolean passesCondition(Map inputs, Map args, Map variables) {

        String FUNCTION_PREFIX = "common condition | passe condition";
        WorkflowContext context = (WorkflowContext) variables.get("context");

        IExtendedWorkflowEntry wf_Entry = (IExtendedWorkflowEntry)variables.get("entry");

        IExtendedWorkflowEntry pic = null;
        // Stays null when there is no entry, in which case a "pi" token adds null to the user
        // list.
        String str_PIID = null;

        // get current process for current process's PI
        if (wf_Entry != null){

            FUNCTION_PREFIX += "| Process ID|" + wf_Entry.getId();

            // получить текущий расчетный процесс
            pic = wf_Entry;

            if (pic == null) {
                logger.error(FUNCTION_PREFIX +
                          " | Can't get information about process");
                return false;
            }

            // The id of the user who started the process, which a "pi" token turns into an allowed
            // user.
            str_PIID = pic.getStartedBy();

        }

        /*
          дальше извлечь id пользвоателя, который запросил выполнение данного шага процесса
         */
        String str_UserId = context.getCaller();
        // With no caller the condition fails, and the entry id is logged when it is available.
        if (str_UserId == null){
            WorkflowEntry entry = (WorkflowEntry)variables.get("entry");
            if (entry != null){
                logger.error(FUNCTION_PREFIX +
                          "| can't find caller PROCESS ID |" +
                          entry.getId());
            }
            return false;
        }
        // если системный пользователь то выполнить условие автоматически
        if (str_UserId.equals("0")) return true;

        // Tokens are separated by "|", for example "pi|gr_admins|rl_boss".
        String str_AllowedUsersSeq = (String)args.get("owners_seq");

        /*

          много этапов обработки.
          user-Owner-1 | user-Owner-2 | ... | group-Owner-1
          использую список групп и пользователей для определения на какой из
          задач расчетного процесса находится пользователь
          и дальше уже - делать выводы

        */

        if (str_AllowedUsersSeq==null || str_AllowedUsersSeq.length() == 0 ||
            str_AllowedUsersSeq.equals(" ")){
            return true;
        }

        try{
          // Must run before the checks below, which read only the lists it fills.
          __doParseIdSeqString(str_AllowedUsersSeq, str_PIID, variables);
        } catch (WorkflowException _we){
            logger.fatal("Can't parse Owner's Id Sequence", _we);
            return false;
        }

        // проверка на определенного пользователя
        if (list_AvailableUsers.size() > 0 && !(list_AvailableUsers.contains(str_UserId))){
            // Reached when none of the collected user ids, from "pi" or "us" tokens, matches the
            // caller.
            return false;
        }

        // проверка на принадлежность пользователя к какой-либо группе
        if (list_AvailableGroups.size() > 0){
            List list_UsersGroups = UsersInformationAPI.getGroupsByUserId(str_UserId);
            if (list_UsersGroups == null){
                logger.error(FUNCTION_PREFIX +
                          "| Can't get list of user's group");
                return false;
            }
              // containsAll means the caller must be in every listed group, not just one: with
              // groups ["a","b"], a user only in "a" fails.
              if (!(list_UsersGroups.containsAll(list_AvailableGroups))){
                return false;
            }
        }

        // проверка на наличие роли у пользователя
        if (list_AvailableRoles.size() > 0){
            List list_UsersRoles = UsersInformationAPI.getRolesByUserId(str_UserId);
            if (list_UsersRoles == null){
                logger.error(FUNCTION_PREFIX +
                          "| Can't get list of user's roles");
                return false;
            }
            // As with groups, every listed role is required.
            if (!(list_UsersRoles.containsAll(list_AvailableRoles))){
                return false;
            }
        }

        return true;

      }

    /**
     * Tokens are matched in this order: exactly "pi", then the prefixes "gr", "dsgname_", "rl" and
     * "us"; tokens matching none of these are ignored. For "gr", "rl" and "us", one character
     * after the prefix is dropped, so "gr_admins" adds "admins" and "us_42" adds "42".
     * StringTokenizer skips adjacent delimiters, so empty tokens never reach these checks.
     */
    private void
    __doParseIdSeqString(String _idSequences, String _pi,
                              Map variables) throws WorkflowException{
        String str_Delimeter = "|";
        // разбор строки
        StringTokenizer st = new StringTokenizer(_idSequences, str_Delimeter);
                                                 
        while (st.hasMoreTokens() == true){
            String str_Contraction = st.nextToken();

            // сначала обрабатываю системную последовательность
            if (str_Contraction.equals("pi")){
                // позиционировать на начальнике процесса
                    list_AvailableUsers.add(_pi);
                continue;
            }

            // теперь пользователю задача
            if (str_Contraction.startsWith("gr")){
                list_AvailableGroups.add(str_Contraction.substring("gr".length()+1));
                continue;
            }

            // пользователю - задача - динамически выбранная группа
            if(str_Contraction.startsWith("dsgname_")) {
               // Unlike the other prefixes, the group name is not in the token but is read from
               // the process, and this read can throw WorkflowException.
               String groupId = getDynamicSelectedGroupName(str_Contraction, variables);
               list_AvailableGroups.add(groupId);
               continue;
            }

            if (str_Contraction.startsWith("rl")){
                list_AvailableRoles.add(str_Contraction.substring("rl".length()+1));
                continue;
            }

            if (str_Contraction.startsWith("us")){
                list_AvailableUsers.add(str_Contraction.substring("us".length()+1));
            }

        }

        return;
    }

    /**
    * Получает указание имени поля процесса. Значение этого  поля будет именем группы
    */
    private String getDynamicSelectedGroupName(String contraction,Map variables) throws WorkflowException {
      // The whole prefix, underscore included, is removed: for "dsgname_dept" the field read is
      // "dept".
      String inputName = contraction.substring("dsgname_".length());
      ExtendedWorkflow process = new ExtendedWorkflow(getProcessId(variables),"0");
      return process.getFieldValue(inputName);

    }

    /**
     * Uses the plain WorkflowEntry view of the same "entry" variable that passesCondition reads.
     */
    private long getProcessId(Map variables) {
      WorkflowEntry entry = (WorkflowEntry) variables.get("entry");
      return entry.getId();
    }



    static Class commonConditionClass;

    /**
     * A missing class becomes NoClassDefFoundError, so the failure surfaces while the logger field
     * is being initialised.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
