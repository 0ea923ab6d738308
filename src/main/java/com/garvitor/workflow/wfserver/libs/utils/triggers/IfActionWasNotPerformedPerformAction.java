/*
 * Serves as an OSWorkflow FunctionProvider that acts when the workflow's current steps still
 * include a configured step. It performs a configured action on the process, mails the process
 * initiator and records the firing in the process's property set. execute first asks the store
 * whether the process is still enabled. It then looks for the step among the current steps and, on
 * the first match, calls __performAction and then __notifyPI; a failure in either logs and stops
 * before the bookkeeping. The bookkeeping builds or reuses a nested map of trigger message beans
 * keyed by step id, removes this trigger's job entry from the active-trigger map, and hands both
 * maps back through the variables map.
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * If in current step during successBy datetime action was not performed,
 * automatically peforms  this action and notify process initiator and
 * skips to new step.
 *
 */
public class IfActionWasNotPerformedPerformAction implements FunctionProvider, ICommon, ITriggerDTDDescr {
    private Log logger = LogFactory.getLog(IfActionWasNotPerformedPerformAction.class);
    /**
     * Reads the process entry, store and context from variables, and its settings (step_id, days,
     * hours, min, action_id, step_name) from args; every exit is a plain return, so failures show
     * only in the log.
     */
    public void execute(Map inputs, Map args, Map variables) {
        final String FUNCTION_PREFIX = "execute function";

        IExtendedWorkflowEntry wf_Entry = (IExtendedWorkflowEntry)variables.get("entry");
		IExtendedWorkflowStore store = (IExtendedWorkflowStore) variables.get("store");
		Boolean is_Enabled = null;
		try
		{
			// A process the store reports as not enabled is treated as deleted, and the trigger
			// does nothing further.
			is_Enabled = store.isProcessEnabled(wf_Entry.getId());
		}catch(InternalPersistanceException e)
		{
			logger.error(FUNCTION_PREFIX + "| Internal Error was occur, while check is process enabled or not", e);
			return;
		}
		if( !is_Enabled )
		{
			logger.warn(FUNCTION_PREFIX + "| Information about process was deleted from DB");
			return;	
		}

        String str_CheckedStepId = (String)args.get("step_id");
        String str_Days          = (String)args.get("days");
        String str_Hours         = (String)args.get("hours");
        String str_Min           = (String)args.get("min");
        String str_ActionId      = (String)args.get("action_id");

        // -1 is only a placeholder: a missing or non-numeric action_id makes parseInt throw
        // NumberFormatException (Integer.parseInt(null) does too), and the method then returns
        // without logging.
        int    I_ActionId       = -1;
        try{
            I_ActionId = Integer.parseInt(str_ActionId);
        }catch(NumberFormatException e){
            return;
        }        
        WorkflowContext context = (WorkflowContext) variables.get("context");
        // This workflow handle, and the one built in __performAction, act as the caller taken from
        // the workflow context.
        ExtendedWorkflow wf = new ExtendedWorkflow(wf_Entry.getId(), context.getCaller());
        List list_Steps = wf.getCurrentSteps(wf_Entry.getId());
        for( int i=0; i < list_Steps.size(); i++)
        {
            Step step = (Step)list_Steps.get(i);
            // Step ids are compared as text, so step 7 matches "7" but not "07"; only the first
            // matching current step is handled, and if none matches the method ends with no
            // effect.
            if( String.valueOf(step.getStepId()).equals(str_CheckedStepId))
            {
                // уведомить PI и выполнить action 
                WorkWithExternalDBTablesUtil.updateWorkflowTimestamp();
                // The action runs before the name lookup and the mail, so a failed action sends no
                // mail and skips all bookkeeping; a failure after this point leaves the action
                // done but unrecorded.
                boolean is_Ok = __performAction(I_ActionId, context.getCaller(), wf_Entry.getId() );
                if(!is_Ok)
                {
                    logger.error(FUNCTION_PREFIX + " | Error was occur while perform action ");
                    return;
                }
                String str_ActionName = null;
                try
                {
                    // The name is looked up by workflow name and action id so that the mail can
                    // show it.
                    str_ActionName = wf.getActionName(wf_Entry.getWorkflowName(), I_ActionId);
                }catch(Throwable e)
                {
                    logger.error(FUNCTION_PREFIX + " | Interrnal error was occur while get action name", e);
                    return;
                }
                is_Ok = __notifyPI(str_ActionName, String.valueOf(wf_Entry.getId()), str_Days, str_Hours, str_Min, wf_Entry );
                if(!is_Ok)
                {
                    logger.error(FUNCTION_PREFIX + " | Error was occur while send mail to Process Initiator.");
                    return;
                }

                String str_PsKey = "osff_" + wf_Entry.getId();
                PropertySet ps = ExtendedPropertySetManager.getInstance(str_PsKey);
                // The maps form the path exec_trigg_smm, then TRIGGSMM_ABMP, then TSMM_AMBP_STEPS,
                // then step id to bean; each missing level is created and linked into its parent
                // so the new bean ends up inside the map later put into variables.
                Map map_TriggSM = (Map) ps.getObject("exec_trigg_smm");
                if( map_TriggSM == null ) // i.e. this is first start for triggers
                    map_TriggSM = new HashMap();

                Map map_AMBP = (Map) map_TriggSM.get("TRIGGSMM_ABMP");
                if( map_AMBP == null )
                {
                    map_AMBP = new HashMap();
                    map_TriggSM.put("TRIGGSMM_ABMP", map_AMBP);
                }
                Map map_TSMBeans = (Map)map_AMBP.get("TSMM_AMBP_STEPS");
                if( map_TSMBeans == null )
                {
                    map_TSMBeans = new HashMap();
                    map_AMBP.put("TSMM_AMBP_STEPS", map_TSMBeans);
                }
                // A bean is added only when the step has none yet, so a repeat firing for the same
                // step keeps the first bean and its time.
                if( map_TSMBeans.get(str_CheckedStepId) == null )
                {
                    // add bean to system messages
                    TriggerSystemMessageBean tsm_Bean = new TriggerSystemMessageBean();
                    tsm_Bean.setBeanId(str_CheckedStepId);
                    String str_StepName = (String)args.get("step_name");
                    tsm_Bean.setBeanName(str_StepName);
                    tsm_Bean.setTime(System.currentTimeMillis());
                    tsm_Bean.setTriggerMode(0);
                    // The int literals are concatenated as text: process 42 and step "7" give the
                    // pool id "42007".
                    tsm_Bean.setUniqTriggerPoolId(String.valueOf(wf_Entry.getId())
                                                 +0
                                                 +0
                                                 +str_CheckedStepId);
                    tsm_Bean.setBeanMode(0);
                    map_TSMBeans.put(str_CheckedStepId, tsm_Bean);
                }
                // The map goes back to the caller through variables; this method does not write it
                // to the property set itself.
                variables.put("exec_trigg_smm",map_TriggSM );
                Map map_ActiveTriggerInfo = (Map) ps.getObject("active_trigg_smm");
                if( map_ActiveTriggerInfo != null )
                {
                    // With process 42 and step "7" the key is "42step7ampb_pa"; the ampb_pa suffix
                    // limits the removal to this trigger's entry.
                    String jobName =  wf_Entry.getId()
                                      + "step"
                                      + str_CheckedStepId
                                      + "ampb_pa";
                    map_ActiveTriggerInfo.remove(jobName);
                }
                // Put even when null, so the caller finds the key either way.
                variables.put("active_trigg_smm", map_ActiveTriggerInfo);
                // в EDITSTEP BEAN удаляем, что есть функция запущена
                return;
            }
        }
    }

    /**
     * Runs the action with an empty inputs map and returns false instead of throwing, logging any
     * Throwable from doAction.
     */
    private  boolean __performAction(int _actionId, String _userId, long _processId)
    {
        final String FUNCTION_PREFIX = "Perform Action action id|" + _actionId;
        ExtendedWorkflow exwf = new ExtendedWorkflow(_processId, _userId);
        try{
            exwf.doAction(_processId, _actionId, Collections.EMPTY_MAP);
            return true;
        }catch(Throwable e)
        {
            logger.error( FUNCTION_PREFIX + "| Internal Error was occur while execute action |" + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Builds a Properties context with process title, id, action name and the date info from
     * TriggerCommonUtils.addInfoAboutDate, then mails it only to the user returned by
     * getStartedBy, with 4 as MailUtil.sendMail's second argument; returns false on a null entry
     * or a failed send.
     */
    private boolean __notifyPI(String _actionName, String _processId, String str_Days, String str_Hours, String str_Min, IExtendedWorkflowEntry pic)
    {
        final String FUNCTION_PREFIX = "notify process initiator, that action was automaticaly  performed.";
        if( pic == null )
        {
            logger.error(FUNCTION_PREFIX + " | Internal Error was occur while create information about Process From DB.");
            return false;
        }
        String str_PIId = pic.getStartedBy();
        List list_Users = new ArrayList();
        list_Users.add(str_PIId);
        Properties context = new Properties();
        context.put("process_name", pic.getTitle());
        context.put("process_id",   _processId);
        context.put("action_name", _actionName);
        TriggerCommonUtils.addInfoAboutDate(str_Days,str_Hours,str_Min,context);
        
        boolean is_Ok = MailUtil.sendMail(list_Users,
                                          4,
                                          context);
        if( !is_Ok )
        {
            logger.error(FUNCTION_PREFIX + " | Internal Error was occur while send mail to Process Initiator." );
            return false;
        }
        return true;

    }

}
