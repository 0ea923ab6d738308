/*
 * Runs as an OSWorkflow function that mails every participant of the current process when it
 * finishes. It builds a FunctionUtils from the call's maps and fetches participants through its
 * ExtendedWorkflow. It then removes duplicate ids, renders the configured variables as label=value
 * lines, and passes the process id, variables and title to MailUtil.sendMail. A failure to resolve
 * participants or variables is logged and ends the call without sending mail.
 */
package com.garvitor.workflow.wfserver.scripts.functions;

import com.garvitor.workflow.wfserver.services.MailUtil;
import com.garvitor.workflow.wfserver.workflow.WorkflowException;
import com.garvitor.workflow.wse.ICommon;
import com.opensymphony.workflow.FunctionProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NotifyProcessParticipantsAboutFinish implements FunctionProvider,
		ICommon
{
	private Log logger = LogFactory.getLog(getClass());

	private long processId;

	private FunctionUtils functionUtils;

	/**
	 * Notifies all process participants that the process has finished.
	 */
	public void execute(Map inputs, Map args, Map variables)
	{

		// Both fields are overwritten on each execute, so they hold the most recently handled
		// process.
		functionUtils = new FunctionUtils(inputs, args, variables);

		processId = functionUtils.getProcessId();

		final String FUNCTION_PREFIX = new StringBuffer().append(
				"NotifyProcessParticipantsAboutFinish: execute | ")
				.append(" processId=[").append(processId).append("] ")
				.toString();

		List processParticipants = null;
		try
		{
			processParticipants = functionUtils.getExtendedWorkflow()
					.getProcessParticipients();
		} catch (WorkflowException e)
		{
			logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(
					" | Exception has occured resolving process participants")
					.toString());
			// The exception itself is not logged here, only the prefix and a fixed message.
			return;
		}

		logger.debug(new StringBuffer().append("Participants to notify: ")
				.append(processParticipants).toString());

		if (processParticipants == null || processParticipants.isEmpty())
		{
			logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(
					" | Could not notify participants - noone registered")
					.toString());

			return;
		}

		// remove duplicate participant ids
		List participantsToNotify = removeSameIds(processParticipants);

		// get prepared variables into string
		String notificationVariablesString = null;

		try
		{
			notificationVariablesString = functionUtils.resolveProcessVariablesLabelsAndValueString();
		} catch (Exception e)
		{
			logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(
					e.getMessage()).toString(), e);
			return;

		}

		Properties context = new Properties();
		context.setProperty("process_id", String.valueOf(processId));
		context.setProperty("process_variables", notificationVariablesString);

		String processTitle = functionUtils.getWorkflowEntry().getTitle();
		// Properties is a Hashtable, so a null title makes setProperty throw NullPointerException
		// before any mail is sent.
		context.setProperty("process_name", processTitle);

		MailUtil.sendMail(participantsToNotify, 2, context);

		logger.debug(new StringBuffer()
				.append(FUNCTION_PREFIX)
				.append(" | Successfully notified all process participants.")
				.toString());
	}

	/**
	 * Keeps the first occurrence of each id in order, so [a, b, a] becomes [a, b]; each contains
	 * call scans the growing list.
	 */
	private List removeSameIds(List processParticipants)
	{
		List uniqueIds = new ArrayList();
		for (int i = 0; i < processParticipants.size(); i++)
		{
			String strParticipantId = (String) processParticipants.get(i);
			if (!uniqueIds.contains(strParticipantId))
			{
				uniqueIds.add(strParticipantId);
			}
		}
		return uniqueIds;
	}
}
