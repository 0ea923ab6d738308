/*
 * Runs as a Quartz job that pulls an entry id and a trigger id out of its job data map and passes
 * them to the server's trigger wrapper, which executes that trigger. Every throwable is caught and
 * logged, so no failure reaches Quartz as a JobExecutionException.
 */
package com.garvitor.workflow.wfserver.libs.utils.timer;

import com.garvitor.workflow.wfserver.WorkflowServer;
import com.garvitor.workflow.wse.ICommon;
import com.garvitor.workflow.wse.ISchedulersDescr;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class SimpleJob implements Job, ICommon, ISchedulersDescr {

	// ===========
	// ATTRIBUTES
	// ===========

	// variables
	// -----------
	
	private Log logger = LogFactory.getLog(SimpleJob.class);

	// ===========
	// METHODS
	// ===========
	
	/** 
	 * @see org.quartz.Job#execute(org.quartz.JobExecutionContext)
	 */
	public void execute(JobExecutionContext context) throws JobExecutionException {
		
		try {
			JobDataMap data = context.getJobDetail().getJobDataMap();
			// Both values must be stored under "entryId" and "triggerId" when the job is
			// scheduled.
			long id = data.getLong("entryId");
			int triggerId = data.getInt("triggerId");

			WorkflowServer.getTriggerWrapper().executeTrigger(id, triggerId);
		} catch (Throwable t) {
			logger.error("ERROR", t);
		}
	}
}
