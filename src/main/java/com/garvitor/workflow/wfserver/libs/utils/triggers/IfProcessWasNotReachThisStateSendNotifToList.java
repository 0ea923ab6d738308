/*
 * Workflow function that checks whether a workflow entry has reached a configured step or finish,
 * and if it has not, mails a notification list and records that the trigger fired. It reads the
 * entry, context and store from the variables map and its settings from args. It returns early if
 * the process is disabled or its status cannot be read. On a miss it builds the mail context
 * through TriggerCommonUtils, stores a TriggerSystemMessageBean in a nested map read from the
 * entry's property set, and removes the matching job from the active trigger map.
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IfProcessWasNotReachThisStateSendNotifToList implements FunctionProvider, ICommon, ITriggerDTDDescr
{
  private Log logger = LogFactory.getLog(IfProcessWasNotReachThisStateSendNotifToList.class);
  /**
   * Any Throwable, including a ClassCastException from a wrongly typed map value or a
   * NullPointerException from a missing cmode, is caught at the bottom and only logged, so the
   * workflow caller never sees a failure.
   */
  public void execute(Map inputs,Map args,Map variables)
  {
    logger.trace("START TRIGGER");
    try
    {
      String FUNCTION_PREFIX = "execute function";

      IExtendedWorkflowEntry wf_Entry = (IExtendedWorkflowEntry)variables.get("entry");
      WorkflowContext wf_context = (WorkflowContext)variables.get("context");

      IExtendedWorkflowStore  store = (IExtendedWorkflowStore)variables.get("store");
      Boolean is_Enabled = null;

      try
      {
        // A null result and an exception are both treated as an internal error; only an explicit
        // true lets the trigger go on.
        is_Enabled= store.isProcessEnabled(wf_Entry.getId());
      }
      catch (InternalPersistanceException e)
      {
        logger.error(new StringBuffer().append(FUNCTION_PREFIX).append("| Internal Error was occur, while check is process enabled or not").toString(),e);
        return;
      }
      if(is_Enabled == null)
      {
        logger.error(new StringBuffer().append(FUNCTION_PREFIX).append("| Internal Error was occur, while check is process enabled or not").toString());
        return;
      }
      if(!is_Enabled)
      {
        logger.warn(new StringBuffer().append(FUNCTION_PREFIX).append("| Information about process was deleted from DB").toString());
        return;
      }

      String str_NLName =       (String )args.get("nl_name");
      String str_CheckMode =    (String)args.get("cmode");
      String str_Days =         (String)args.get("days");
       String str_Hours =        (String)args.get("hours");
       String str_Min =          (String)args.get("min");

      String str_StateName = null;
      String str_StepId = null;
      String str_FinishId = null;

      String str_BeanId = null;
      String str_BeanMode = null;
      boolean is_ProcessReachState = false;

      // cmode selects the check; a value other than step or finish leaves is_ProcessReachState
      // false, so the mail is still sent but no bean is recorded.
      if(str_CheckMode.equals("step"))
      {
        str_StateName = (String)args.get("step_name");
        str_StepId =    (String)args.get("step_id");

        ExtendedWorkflow exwf = new ExtendedWorkflow(wf_Entry.getId(),wf_context.getCaller());
        List list_Steps = exwf.getCurrentSteps(wf_Entry.getId());
        for(int i = 0; i<list_Steps.size(); i++)
        {
          Step step = (Step)list_Steps.get(i);
          // Ids are compared as strings, so step_id "12" matches a current step with id 12 but
          // "012" does not.
          if(str_StepId.equals(String.valueOf(step.getStepId())))
          {
            is_ProcessReachState = true;
            break;
          }
        }
        str_BeanId = str_StepId;
        str_BeanMode = "step";
      }

      IExtendedWorkflowEntry pic = wf_Entry;
      if(pic == null)
      {
        logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(" | Internal Error was occur while get info about process from DB.").toString());
        return;
      }
      if(str_CheckMode.equals("finish"))
      {
        str_StateName = (String)args.get("finish_name");
        str_FinishId =  (String)args.get("finish_id");
        // The finish counts as reached only when the entry is finished and its finish id equals
        // finish_id exactly.
        if(pic.isFinished())
        {
          if(pic.getFinishId().equals(str_FinishId))
          {
            is_ProcessReachState = true;
          }
        }

        str_BeanId = str_FinishId;
        str_BeanMode = "finish";
      }

      if(!is_ProcessReachState)
      {
        WorkWithExternalDBTablesUtil.updateWorkflowTimestamp();
        // notif_list maps list names to recipient lists and nl_name picks one; a missing name only
        // logs an error, and the bean bookkeeping below still runs.
        Map map_UserLists = (Map)variables.get("notif_list");
         List list_NL = (List)map_UserLists.get(str_NLName);

        if(list_NL == null)
        {
          logger.error("Notification List equal to Zerro");
        }
        else
        {
          Properties context = new Properties();
          context.put("process_id",String.valueOf(wf_Entry.getId()));
          context.put("process_name",pic.getTitle());
          context.put("step_name",str_StateName);
          // Adds the time and expiration_time entries; a non-numeric days, hours or min value
          // throws here and ends the whole trigger through the outer catch.
          TriggerCommonUtils.addInfoAboutDate(str_Days,str_Hours,str_Min,context);
          boolean is_Ok = MailUtil.sendMail(list_NL,5,context);
          if(!is_Ok)
          {
            logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(" | Internal Error was occur while send mail to Process Initiator.").toString());
          }

        }
        String str_PsKey = new StringBuffer().append("osff_").append(wf_Entry.getId()).toString();
        PropertySet ps  = ExtendedPropertySetManager.getInstance(str_PsKey);

        TriggerSystemMessageBean tsm_Bean = null;
        // The exec_trigg_smm map is created on first use, as is each nested map under it, so later
        // runs find and extend the same structure.
        Map map_TriggSM = (Map)ps.getObject("exec_trigg_smm");
        if(map_TriggSM == null)
        {
          map_TriggSM = new HashMap();
        }
        Map map_PMRTS = (Map)map_TriggSM.get("TRIGGSMM_PMRTS");
        if(map_PMRTS == null)
        {
          map_PMRTS = new HashMap();
          map_TriggSM.put("TRIGGSMM_PMRTS",map_PMRTS);
        }

        if(str_CheckMode.equals("step"))
        {
          Map map_Steps = (Map)map_PMRTS.get("TSMM_PMRTS_STEPS");
          if(map_Steps == null)
          {
            map_Steps = new HashMap();
            map_PMRTS.put("TSMM_PMRTS_STEPS",map_Steps);
          }
          // A bean is stored only the first time a given step id misses, so repeated runs keep the
          // original timestamp.
          if(map_Steps.get(str_StepId) == null)
          {
            tsm_Bean = new  TriggerSystemMessageBean();
            tsm_Bean.setBeanId(str_StepId);
            tsm_Bean.setBeanName(str_StateName);
            tsm_Bean.setTime(System.currentTimeMillis());
            tsm_Bean.setTriggerMode(TriggerSystemMessageBean.TRIGGER_MODE_PMRTS);
            // For entry 42 and step id "7" the pool id is "42" + 1 + 0 + "7", that is "42107".
            tsm_Bean.setUniqTriggerPoolId(new StringBuffer().append(String.valueOf(wf_Entry.getId())).append(TriggerSystemMessageBean.TRIGGER_MODE_PMRTS).append(TriggerSystemMessageBean.BEAN_MODE_STEP).append(str_BeanId).toString());
            tsm_Bean.setBeanMode(TriggerSystemMessageBean.BEAN_MODE_STEP);
            map_Steps.put(str_StepId,tsm_Bean);
          }
        }

        if(str_CheckMode.equals("finish"))
        {
          Map map_Finishes = (Map)map_PMRTS.get("TSMM_PMRTS_FINISH");
          if(map_Finishes == null)
          {
            map_Finishes = new HashMap();
            map_PMRTS.put("TSMM_PMRTS_FINISH",map_Finishes);
          }
          if(map_Finishes.get(str_FinishId) == null)
          {
            tsm_Bean = new  TriggerSystemMessageBean();
            tsm_Bean.setBeanId(str_FinishId);
            tsm_Bean.setBeanName(str_StateName);
            tsm_Bean.setTime(System.currentTimeMillis());
            tsm_Bean.setTriggerMode(TriggerSystemMessageBean.TRIGGER_MODE_PMRTS);
            tsm_Bean.setUniqTriggerPoolId(new StringBuffer().append(String.valueOf(wf_Entry.getId())).append(TriggerSystemMessageBean.TRIGGER_MODE_PMRTS).append(TriggerSystemMessageBean.BEAN_MODE_FINISH).append(str_BeanId).toString());
            tsm_Bean.setBeanMode(TriggerSystemMessageBean.BEAN_MODE_FINISH);
            map_Finishes.put(str_FinishId,tsm_Bean);
          }

        }
        // The updated map is handed back through variables under the same key it was read from.
        variables.put("exec_trigg_smm",map_TriggSM);

        // the trigger has fired, so drop its entry from the active trigger map
        Map map_ActiveTriggerInfo = (Map)ps.getObject("active_trigg_smm");
        if(map_ActiveTriggerInfo != null)
        {
          // For entry 42, mode step and id "7" the key is "42step7pmrts_nlu"; a key not present in
          // the map is simply ignored by remove.
          String jobName = new StringBuffer().append(wf_Entry.getId()).append(str_BeanMode).append(str_BeanId).append("pmrts_nlu").toString();
          logger.trace(new StringBuffer().append("REMOVED ACTIVE TRG NAME|").append(jobName).toString());
          map_ActiveTriggerInfo.remove(jobName);
        }
        // This is put into variables even when the property set had no such map, in which case the
        // stored value is null.
        variables.put("active_trigg_smm",map_ActiveTriggerInfo);
      }

    }
    catch (Throwable e)
    {
      logger.error("FATAL",e);
    }
  }
}
