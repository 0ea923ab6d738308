/*
 * Acts as an OSWorkflow function that checks whether a workflow entry sits at a given step (cmode
 * "step") or has ended at a given finish (cmode "finish"), and acts only when it has not. It stops
 * early if the store cannot tell or reports the process disabled. On a miss it updates the
 * workflow timestamp, mails the process starter, records a TriggerSystemMessageBean in a nested
 * map read from the entry's property set, and removes this trigger's job name from the
 * active-trigger map. Both maps are then put into the variables map; when the state is reached
 * nothing more is done.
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
 * This class can be use for support the following tasks :
 * 
 * 1) Check state of process :
 * 1.1) Check if process is still present in database.
 * 1.2) Check if process reach some step or not.
 * 1.3) Check if process reach finish node or not.
 * 2) If specified state not reached, then notify Process initiator about that.
 * 
 *
 */
public class CheckIfProcessReachThisState implements FunctionProvider, ICommon, ITriggerDTDDescr{
 //ATTRIBUTES
    private Log logger = LogFactory.getLog(CheckIfProcessReachThisState.class);
    public void execute(Map inputs, Map _args, Map variables) {
    	final String FUNCTION_PREFIX = "execute function";
    	
    	IExtendedWorkflowEntry wf_Entry = (IExtendedWorkflowEntry)variables.get("entry");
    	WorkflowContext wf_context = (WorkflowContext)variables.get("context");
    	IExtendedWorkflowStore store =(IExtendedWorkflowStore)variables.get("store");
    	boolean is_Ok = false;
    	Boolean is_Enabled =null;
    	try{
    		// A persistence error here is logged and ends the function, so no mail is sent.
    		is_Enabled = store.isProcessEnabled(wf_Entry.getId());
    	}
    	catch (InternalPersistanceException intpe){
    		logger.error(new StringBuffer().append(FUNCTION_PREFIX).append("| Internal Error was occur, while check is process enabled or not").toString(), intpe);
    		return;
		}
    	if (!is_Enabled){
    		logger.warn(new StringBuffer().append(FUNCTION_PREFIX).append("| Information about process was deleted from DB").toString());
    		return;
    	}
    	
    	/***  Read in form 4 main arguments  ****/
    	String str_CheckMode = (String)_args.get("cmode");
    	// days, hours and min never affect the check; they only go to
    	// TriggerCommonUtils.addInfoAboutDate for the mail properties.
    	String str_Days = (String)_args.get("days");
    	String str_Hours = (String)_args.get("hours");
    	String str_Min = (String)_args.get("min");
    	String str_StateName =null;
    	String str_StepId = null;
    	String str_FinishId = null;
    	boolean is_ProcessReachState = false;
    	String str_BeanId = null;
    	String str_BeanMode = null;
    	
    	// Any cmode other than "step" or "finish" leaves the reached flag false, so the starter is
    	// mailed but no bean is recorded.
    	if(str_CheckMode.equals("step")){
    		 str_StateName = (String)_args.get("step_name");
    		 str_StepId = (String)_args.get("step_id");
    		 // The workflow is opened with the caller from the context and asked for the entry's
    		 // current steps.
    		 ExtendedWorkflow exwf = new ExtendedWorkflow(wf_Entry.getId(),wf_context.getCaller());
    		 List list_Steps = exwf.getCurrentSteps(wf_Entry.getId());
    		 for (int i = 0; i<list_Steps.size();i++){
    			 Step step = (Step)list_Steps.get(i);
    			 // The configured id is a string, so each numeric step id is turned into text
    			 // first: step_id "7" matches a current step with id 7.
    			 if(str_StepId.equals(String.valueOf(step.getStepId()))){
    				 is_ProcessReachState = true;
    				 break;
    			 }
    		 }
    		 // Bean id and mode are kept for the pool id and the active-trigger job name built
    		 // further down.
    		 str_BeanId = str_StepId;
    		 str_BeanMode = "step";
    	}
    	IExtendedWorkflowEntry pic = wf_Entry;
		if (pic == null){
			logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(" | Internal Error was occur while get info about process from DB.").toString());
			return;
		}
    	
    	if (str_CheckMode.equals("finish")){
    		str_StateName = (String)_args.get("finish_name");
    		str_FinishId = (String)_args.get("finish_id");
   		 	// Only a finished entry whose finish id equals finish_id counts as reached; an
   		 	// unfinished entry is always a miss.
   		 	if(pic.isFinished()){
   		 		if (pic.getFinishId().equals(str_FinishId)){
   		 			is_ProcessReachState = true;
   		 			}
   		 	}
   		 str_BeanId = str_FinishId;
   		 str_BeanMode = "finish";
    	}
    	if (!is_ProcessReachState){
    		WorkWithExternalDBTablesUtil.updateWorkflowTimestamp();
    		List list_Users = new ArrayList();
    		// The only recipient is the user who started the process.
    		list_Users.add(pic.getStartedBy());
    		Properties prop =new Properties();
    		prop.put("process_id", String.valueOf(wf_Entry.getId()));
    		prop.put("process_name",pic.getTitle());
    		prop.put("step_name", str_StateName);
    		TriggerCommonUtils.addInfoAboutDate(str_Days, str_Hours, str_Min, prop);
    		// sendMail gets code 5 and the properties; if it returns false the function ends
    		// before any bean is stored or active trigger removed.
    		is_Ok = MailUtil.sendMail(list_Users, 5, prop);
    		if (!is_Ok){
        		logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(" | Internal Error was occur while send mail to Process Initiator.").toString());
        		return;
    		}
    		
			/** Add information about 1) step or block 2) trigger for this step or block.**/
			
			String str_PsKey = new StringBuffer().append("osff_").append(wf_Entry.getId()).toString();
			// The property set key is "osff_" plus the entry id, e.g. "osff_42" for entry 42.
			PropertySet ps = ExtendedPropertySetManager.getInstance(str_PsKey);
			// The stored structure runs exec_trigg_smm to TRIGGSMM_PMRTS to TSMM_PMRTS_STEPS or
			// TSMM_PMRTS_FINISH to one bean per id; each missing level is created here.
			Map map_TriggSM = (Map)ps.getObject("exec_trigg_smm");
			if (map_TriggSM == null){
				map_TriggSM = new HashMap();
			}
			Map map_PMRTS = (Map)map_TriggSM.get("TRIGGSMM_PMRTS");
			if (map_PMRTS == null){
				map_PMRTS = new HashMap();
				map_TriggSM.put("TRIGGSMM_PMRTS", map_PMRTS);
			}
			if (str_CheckMode.equals("step")){
				Map map_Steps = (Map)map_PMRTS.get("TSMM_PMRTS_STEPS");
				if (map_Steps == null){
					map_Steps = new HashMap();
					map_PMRTS.put("TSMM_PMRTS_STEPS", map_Steps);
				}
				// A bean is only added the first time a step id misses, so repeated runs keep the
				// first bean and its time.
				if (map_Steps.get(str_StepId) == null){
					TriggerSystemMessageBean tsm_Bean = new TriggerSystemMessageBean();
					tsm_Bean.setBeanName(str_StateName);
					tsm_Bean.setTime(System.currentTimeMillis());
					tsm_Bean.setTriggerMode(1);
					// Pool id is the entry id, then "1", "0", then the step id: entry 42 and step
					// "7" give "42107".
					tsm_Bean.setUniqTriggerPoolId(new StringBuffer().append(String.valueOf(wf_Entry.getId())).append(1).append(0).append(str_BeanId).toString());
					tsm_Bean.setBeanId(str_StepId);
					tsm_Bean.setBeanMode(0);
					
					map_Steps.put(str_StepId, tsm_Bean);
				}
			}
			if (str_CheckMode.equals("finish")){
				Map map_Finishes = (Map)map_PMRTS.get("TSMM_PMRTS_FINISH");
				if (map_Finishes == null){
					map_Finishes = new HashMap();
					map_PMRTS.put("TSMM_PMRTS_FINISH", map_Finishes);
				}
				if (map_Finishes.get(str_FinishId) == null){
					TriggerSystemMessageBean tsm_Bean = new TriggerSystemMessageBean();
					tsm_Bean.setBeanId(str_FinishId);
					tsm_Bean.setBeanName(str_StateName);
					tsm_Bean.setTime(System.currentTimeMillis());
					tsm_Bean.setTriggerMode(1);
					// For example, entry 42 and finish "3" give "42113".
					tsm_Bean.setUniqTriggerPoolId(new StringBuffer().append(String.valueOf(wf_Entry.getId())).append(1).append(1).append(str_BeanId).toString());
					tsm_Bean.setBeanMode(1);
					
					map_Finishes.put(str_FinishId, tsm_Bean);
				}
			}
			// The updated map only goes into variables here; this method never stores it back
			// through the property set.
			variables.put("exec_trigg_smm", map_TriggSM);
			
			/** Remove information about trigger from Active triggers map **/
			Map map_ActiveTriggerInfo = (Map)ps.getObject("active_trigg_smm");
			if (map_ActiveTriggerInfo != null){
				// For entry 42, mode "step" and id "7" the removed name is "42step7pmrts_ni".
				String jobName = new StringBuffer().append(wf_Entry.getId()).append(str_BeanMode).append(str_BeanId).append("pmrts_ni").toString();
				logger.trace(new StringBuffer().append("REMOVED ACTIVE TRG NAME|").append(jobName).toString());
				map_ActiveTriggerInfo.remove(jobName);
			}
			// The key is set even when no active-trigger map was found, in which case it holds
			// null.
			variables.put("active_trigg_smm", map_ActiveTriggerInfo);
			return;
    		
    	}
    }
}
