/*
 * Acts as an OSWorkflow function that mails the process starter when a workflow entry is still at
 * the step named by step_id. It stops early if the store cannot tell or reports the process
 * disabled. On a match it updates the workflow timestamp, sends the mail through __notifyPI,
 * records a TriggerSystemMessageBean for the step in a nested map from the entry's property set,
 * removes this trigger's job name from the active-trigger map, and puts both maps into the
 * variables map. Any throwable is logged and swallowed.
 */
package com.garvitor.workflow.wfserver.libs.utils.triggers;

import com.garvitor.workflow.wfserver.opensymphony.os_workflow.spi.IExtendedWorkflowEntry;
import com.garvitor.workflow.wfserver.opensymphony.os_workflow.spi.IExtendedWorkflowStore;
import com.garvitor.workflow.wfserver.opensymphony.propertyset.ExtendedPropertySetManager;
import com.garvitor.workflow.wfserver.persistance.InternalPersistanceException;
import com.garvitor.workflow.wfserver.persistance.wwea.WorkWithExternalDBTablesUtil;
import com.garvitor.workflow.wfserver.services.MailUtil;
import com.garvitor.workflow.wfserver.workflow.ExtendedWorkflow;
import com.garvitor.workflow.wse.ICommon;
import com.garvitor.workflow.wse.ITriggerDTDDescr;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.FunctionProvider;
import com.opensymphony.workflow.WorkflowContext;
import com.opensymphony.workflow.spi.Step;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class can be use for support the following tasks : If some action which
 * was plan to execute on specific step does not execute after some period
 * of time,then inform Process Inicializer about that.
 * 
 * 
 */
public class IfActionWasNotPerformedNPI implements FunctionProvider, ICommon,
    ITriggerDTDDescr {
  // ATTRIBUTES
  private Log logger = LogFactory.getLog(IfActionWasNotPerformedNPI.class);

  public void execute(
      Map inputs,
      Map _args,
      Map variables) {
    final String FUNCTION_PREFIX = "execute function";
    try {
      IExtendedWorkflowEntry wf_Entry = (IExtendedWorkflowEntry) variables
          .get("entry");
      IExtendedWorkflowStore store = (IExtendedWorkflowStore) variables
          .get("store");
      boolean is_Ok = false;
      Boolean is_Enabled = null;
      try {
        // A persistence error is logged and ends the function without mail.
        is_Enabled = store.isProcessEnabled(wf_Entry.getId());
      } catch (InternalPersistanceException intpe) {
        logger
            .error(
                new StringBuffer()
                    .append(FUNCTION_PREFIX)
                    .append(
                        "| Internal Error was occur, while check is process enabled or not")
                    .toString(),
                intpe);
        return;
      }
      if (!is_Enabled) {
        logger
            .warn(new StringBuffer()
                .append(FUNCTION_PREFIX)
                .append("| Information about process was deleted from DB")
                .toString());
        return;
      }

      /******* Read 4 main arguments *******/

      String str_CheckedStepId = (String) _args.get("step_id");
      // days, hours and min play no part in the match; they only go to __notifyPI for the mail
      // text.
      String str_Days = (String) _args.get("days");
      String str_Hours = (String) _args.get("hours");
      String str_Min = (String) _args.get("min");

      /*******
       * Check if acion was execute on steps which is set through xml action
       * trigger mode or not.
       ******/

      WorkflowContext context = (WorkflowContext) variables.get("context");
      // The workflow is opened with the caller from the context to read the entry's current steps.
      ExtendedWorkflow wf = new ExtendedWorkflow(
          wf_Entry.getId(),
          context.getCaller());

      List list_Steps = wf.getCurrentSteps(wf_Entry.getId());

      for (int i = 0; i < list_Steps.size(); i++) {
        Step step = (Step) list_Steps.get(i);
        // Each numeric step id is compared as text, so step_id "7" matches step 7; a missing
        // step_id never matches and nothing is done.
        if (String.valueOf(step.getStepId()).equals(str_CheckedStepId)) {
          // A) Action was not performed on this state

          // 1)We need to update informatoin about workflow Timestamp
          WorkWithExternalDBTablesUtil.updateWorkflowTimestamp();

          // 2)Notify Process Initiator about that.
          is_Ok = __notifyPI(
              String.valueOf(wf_Entry.getId()),
              str_Days,
              str_Hours,
              str_Min,
              wf_Entry);
          // A failed mail ends the function before the bean is stored or the active trigger
          // removed.
          if (!is_Ok) {
            logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(
                " | Error was occur while send mail to Process Initiator.")
                .toString());
            return;
          }

          // 3)Add information about trigger for this step.
          String str_PsKey = new StringBuffer().append("osff_").append(
              wf_Entry.getId()).toString();
          // Key is "osff_" plus the entry id, e.g. "osff_42".
          PropertySet ps = ExtendedPropertySetManager.getInstance(str_PsKey);
          Map map_TriggSM = (Map) ps
              .getObject("exec_trigg_smm");

          if (map_TriggSM == null) {
            map_TriggSM = new HashMap();
          }
          // The path is exec_trigg_smm to TRIGGSMM_ABMP to TSMM_AMBP_STEPS to one bean per step
          // id; missing levels are created.
          Map map_AMBP = (Map) map_TriggSM
              .get("TRIGGSMM_ABMP");
          if (map_AMBP == null) {
            map_AMBP = new HashMap();
            map_TriggSM.put("TRIGGSMM_ABMP", map_AMBP);
          }
          Map map_TSMBeans = (Map) map_AMBP
              .get("TSMM_AMBP_STEPS");
          if (map_TSMBeans == null) {
            map_TSMBeans = new HashMap();
            map_AMBP.put("TSMM_AMBP_STEPS",
                map_TSMBeans);
          }
          // Only the first match for a step id adds a bean; later runs keep the first one and its
          // time.
          if (map_TSMBeans.get(str_CheckedStepId) == null) {
            TriggerSystemMessageBean tsm_Bean = new TriggerSystemMessageBean();
            tsm_Bean.setBeanId(str_CheckedStepId);
            String str_StepName = (String) _args.get("step_name");
            tsm_Bean.setBeanName(str_StepName);
            tsm_Bean.setTime(System.currentTimeMillis());
            tsm_Bean.setTriggerMode(0);
            // Pool id is the entry id, "0", "0", then the step id: entry 42 and step "7" give
            // "42007".
            tsm_Bean.setUniqTriggerPoolId(new StringBuffer().append(
                String.valueOf(wf_Entry.getId())).append(
                0).append(0).append(str_CheckedStepId)
                .toString());
            tsm_Bean.setBeanMode(0);
            map_TSMBeans.put(str_CheckedStepId, tsm_Bean);
          }
          // The map is only placed in variables; nothing here writes it back through the property
          // set.
          variables
              .put("exec_trigg_smm", map_TriggSM);

          // 4)Remove information about trigger from Active triggers map
          Map map_ActiveTriggerInfo = (Map) ps
              .getObject("active_trigg_smm");
          if (map_ActiveTriggerInfo != null) {
            // For entry 42 and step "7" the removed name is "42step7ampb_ni".
            String jobName = new StringBuffer().append(wf_Entry.getId())
                .append("step").append(str_CheckedStepId)
                .append("ampb_ni").toString();
            map_ActiveTriggerInfo.remove(jobName);
            logger.trace(new StringBuffer().append("REMOVED ACTIVE TRG NAME|")
                .append(jobName).toString());
          }
          // Set even when no active-trigger map was found, so the value may be null.
          variables.put(
              "active_trigg_smm",
              map_ActiveTriggerInfo);
          // Returns at the first matching step, so later entries in the list are not examined.
          return;
        }
      }
    } catch (Throwable t) {
      // Logged at error level with a "DEBUG|" prefix and the throwable's message; the caller sees
      // no exception.
      logger.error(new StringBuffer().append("DEBUG|").append(t.getMessage())
          .toString(), t);
    }
  }

  /**
   * Builds the mail for the starter of the entry and returns whether it was sent; a null entry or
   * a false result from sendMail gives false after logging.
   */
  private boolean __notifyPI(
      String _processId,
      String str_Days,
      String str_Hours,
      String str_Min,
      IExtendedWorkflowEntry _entry) {
    // The log prefix carries the process id so errors can be tied to one entry.
    String FUNCTION_PREFIX = new StringBuffer().append(
        "notify process initiator. process id |").append(_processId).toString();
    IExtendedWorkflowEntry pic = _entry;
    if (pic == null) {
      logger
          .error(new StringBuffer()
              .append(FUNCTION_PREFIX)
              .append(
                  " | Internal Error was occur while create information about Process From DB.")
              .toString());
      return false;
    }
    String str_PIId = pic.getStartedBy();
    List list_Users = new ArrayList();
    list_Users.add(str_PIId);
    // Unlike the step-check function, no step_name property is set; the mail gets only process_id,
    // process_name and what addInfoAboutDate adds.
    Properties prop = new Properties();
    prop.put("process_id", _processId);
    prop.put("process_name", pic.getTitle());
    TriggerCommonUtils.addInfoAboutDate(
        str_Days,
        str_Hours,
        str_Min,
        prop);
    // sendMail gets code 3, with the starter as the only recipient.
    boolean is_Ok = MailUtil.sendMail(
        list_Users,
        3,
        prop);
    if (!is_Ok) {
      logger
          .error(new StringBuffer()
              .append(FUNCTION_PREFIX)
              .append(
                  " | Internal Error was occur while send mail to Process Initiator.")
              .toString());
      return false;
    }
    return true;
  }
}
