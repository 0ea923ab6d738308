/*
 * Serves as an OSWorkflow FunctionProvider that acts when the workflow's current steps still
 * include a configured step: it mails a named notification list and records the firing in the
 * process's property set. execute checks through the store that the process is enabled and finds
 * the step among the current steps. On the first match it looks the list up in the notif_list map
 * from variables and passes it to __notifyPI. A missing list or a failed mail is only logged, and
 * the bookkeeping of trigger message beans and active-trigger removal runs anyway.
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
 * If in current step during successBy datetime action was not performed,
 * notify process initiator and other users about this fact.
 * This trigger typical function for after function
 */
public class IfActionWasNotPerformedSendNotifyToList implements FunctionProvider, ICommon, ITriggerDTDDescr {
    private Log logger = LogFactory.getLog(IfActionWasNotPerformedSendNotifyToList.class);
    public void execute(Map inputs, Map args, Map variables) {
        logger.trace("START TRIGGER");
        // Everything after the trace sits inside a catch of Throwable that logs at fatal level, so
        // exceptions raised here are logged rather than thrown to the caller.
        try{
        final String FUNCTION_PREFIX = "execute function";

        IExtendedWorkflowEntry wf_Entry = (IExtendedWorkflowEntry)variables.get("entry");
		IExtendedWorkflowStore store = (IExtendedWorkflowStore) variables.get("store");
		Boolean is_Enabled = null;
		try
		{
			// A process the store reports as not enabled is treated as deleted, and nothing
			// further happens.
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
        // nl_name selects the recipient list; step_id, days, hours and min play the same roles as
        // in the action-performing trigger.
        String str_NLName        = (String)args.get("nl_name");
        String str_CheckedStepId = (String)args.get("step_id");
        String str_Days          = (String)args.get("days");
        String str_Hours         = (String)args.get("hours");
        String str_Min           = (String)args.get("min");
        WorkflowContext context = (WorkflowContext) variables.get("context");
        ExtendedWorkflow wf = new ExtendedWorkflow(wf_Entry.getId(), context.getCaller());
        List list_Steps = wf.getCurrentSteps(wf_Entry.getId());
        for( int i=0; i < list_Steps.size(); i++)
        {
            Step step = (Step)list_Steps.get(i);
            // Step ids are compared as text, so step 7 matches "7" but not "07"; only the first
            // matching current step is handled, and with no match nothing is done.
            if( String.valueOf(step.getStepId()).equals(str_CheckedStepId))
            {
                // step was found
                WorkWithExternalDBTablesUtil.updateWorkflowTimestamp();
                Map map_UserLists = (Map)variables.get( "notif_list"  );
                // A null notif_list map would throw here and land in the outer catch, skipping the
                // bookkeeping; a missing entry for nl_name only logs and continues.
                List list_NL = (List)map_UserLists.get( str_NLName );
                if( list_NL == null )
                {
                    logger.error("Notification List equal to Zerro");
                }else
                {
                    // A failed send is logged, but like a missing list it does not stop the
                    // bookkeeping below.
                    boolean is_Ok = __notifyPI( String.valueOf(wf_Entry.getId()), str_Days, str_Hours, str_Min, list_NL, wf_Entry);
                    if( !is_Ok )
                        logger.error(FUNCTION_PREFIX + " | Error was occur while send mail to Process Initiator.");
                }
                // add trigger bean to system messages

                String str_PsKey = "osff_" + wf_Entry.getId();
                PropertySet ps = ExtendedPropertySetManager.getInstance(str_PsKey);
                // Each missing level of the path exec_trigg_smm, then TRIGGSMM_ABMP, then
                // TSMM_AMBP_STEPS is created and linked into its parent, so the bean lands in the
                // map later put into variables.
                Map map_TriggSM = (Map) ps.getObject("exec_trigg_smm");
                if( map_TriggSM == null ) // i.e. this is first start for triggers
                    map_TriggSM = new HashMap();

                Map map_AMBP = (Map) map_TriggSM.get("TRIGGSMM_ABMP"); // automatic move steps from browser
                if( map_AMBP == null )
                {
                    map_AMBP = new HashMap();
                    map_TriggSM.put("TRIGGSMM_ABMP", map_AMBP);
                }
                Map map_TSMBeans = (Map)map_AMBP.get("TSMM_AMBP_STEPS"); // automatic move
                if( map_TSMBeans == null )
                {
                    map_TSMBeans = new HashMap();
                    map_AMBP.put("TSMM_AMBP_STEPS", map_TSMBeans);
                }
                // A bean is added only when the step has none yet, so repeated firings keep the
                // first bean and its time.
                if( map_TSMBeans.get(str_CheckedStepId) == null )
                {
                    // add bean to system messages
                    TriggerSystemMessageBean tsm_Bean = new TriggerSystemMessageBean();
                    tsm_Bean.setBeanId(str_CheckedStepId);
                    String str_StepName = (String)args.get("step_name");
                    tsm_Bean.setBeanName(str_StepName);
                    tsm_Bean.setTime(System.currentTimeMillis());
                    tsm_Bean.setTriggerMode(0);
                    // The int literals are concatenated as text: process 42 and step "7" give
                    // "42007".
                    tsm_Bean.setUniqTriggerPoolId(String.valueOf(wf_Entry.getId())
                                                 +0
                                                 +0
                                                 +str_CheckedStepId);
                    tsm_Bean.setBeanMode(0);
                    map_TSMBeans.put(str_CheckedStepId, tsm_Bean);
                }
                // Handed back through variables; the property set itself is not written here.
                variables.put("exec_trigg_smm",map_TriggSM );
                // delete from active triggers
                Map map_ActiveTriggerInfo = (Map) ps.getObject("active_trigg_smm");
                if( map_ActiveTriggerInfo != null )
                {
                    // With process 42 and step "7" the key is "42step7ampb_nlu"; the ampb_nlu
                    // suffix keeps the removal to this trigger's entry.
                    String jobName =  wf_Entry.getId()
                                      + "step"
                                      + str_CheckedStepId
                                      + "ampb_nlu";
                    logger.trace("REMOVED ACTIVE TRG NAME|" + jobName);
                    map_ActiveTriggerInfo.remove(jobName);
                }
                // Put even when null, so the key is always present for the caller.
                variables.put("active_trigg_smm", map_ActiveTriggerInfo);

               
                return;
            }
        }
        }catch(Throwable e)
        {
            logger.fatal("FATAL ", e);
        }
    }

    /**
     * Copies the list members into a new recipient list, fills a Properties context with process
     * id, title and the date info, and calls MailUtil.sendMail with 3 as its second argument;
     * returns false on a null entry or a failed send, and unlike the action-performing trigger's
     * mail the context carries no action name.
     */
    private boolean __notifyPI(String _processId, String str_Days, String str_Hours, String str_Min, List _nlUsers, IExtendedWorkflowEntry pic)
    {
        final String FUNCTION_PREFIX = "notify process initiator. process id |" + _processId;
        if( pic == null )
        {
            logger.error(FUNCTION_PREFIX + " | Internal Error was occur while create information about Process From DB.");
            return false;
        }

        List list_Users = new ArrayList();
        list_Users.addAll(_nlUsers);
        Properties context = new Properties();
        context.put("process_id", _processId);
        context.put("process_name", pic.getTitle());
        TriggerCommonUtils.addInfoAboutDate(str_Days,str_Hours,str_Min,context);
        boolean is_Ok = MailUtil.sendMail(list_Users,
                                          3,
                                          context);
        if( !is_Ok )
        {
            logger.error(FUNCTION_PREFIX + " | Internal Error was occur while send mail to Process Initiator." );
            return false;
        }
        return true;

    }

}
