/*
 * Mails a notification to the user who started the current process. execute wraps the inputs,
 * arguments and variables in a FunctionUtils and takes the starter's id as the single recipient.
 * It builds a Properties context for the mail and hands both to MailUtil.sendMail. A missing
 * entry, a failed variable lookup or a failed send is logged, and the function returns without
 * throwing.
 */
package com.garvitor.workflow.wfserver.libs.utils.functions;

import com.garvitor.workflow.wfserver.scripts.functions.FunctionUtils;
import com.garvitor.workflow.wfserver.services.MailUtil;
import com.garvitor.workflow.wse.ICommon;
import com.garvitor.workflow.wse.IFunctionDTDDescr;
import com.opensymphony.workflow.FunctionProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SendNotifToPI implements FunctionProvider, ICommon, IFunctionDTDDescr {

    private Log logger =
            LogFactory.getLog(sendNotifToPIClass == null
            ? (sendNotifToPIClass = loadClass(
            "com.garvitor.workflow.wfserver.libs.utils.functions.SendNotifToPI"))
            : sendNotifToPIClass);

	/**
	 * Replaced on each execute call, so it reflects only the maps of the latest call.
	 */
	private FunctionUtils functionUtils;

    public SendNotifToPI() {
    }


    public void execute(Map inputs, Map args, Map variables) {

		// Must be built before any use below, since every entry, argument and id lookup goes
		// through it.
		functionUtils = new FunctionUtils(inputs, args, variables);

        String FUNCTION_PREFIX = "Send Notification to Process Initiator:execute";

  /*

  "nm" - notification's mode

  variants:

  nmpf - notification with process's fields

   */

        String str_NotifMode = functionUtils.getArgumentValue("nm");


		if (functionUtils.getWorkflowEntry() == null) {
            logger.error(FUNCTION_PREFIX +
                      " | Can't get process's info. Internal DB Error.");
            return;

        }

        String str_PIID = functionUtils.getWorkflowEntry().getStartedBy();


        List list_Users = new ArrayList();
        // process initiator is the only recipient
        list_Users.add(str_PIID);
        // готовим параметры
        Properties context = new Properties();

		// Stays -1 for any "nm" value other than "nmpf"; the mail is still sent, with mode -1 and
		// only process_id in the context.
		int I_MailMode = -1;

        // detect mode

        if (str_NotifMode.equals("nmpf")){
            // mail mode: notification with process fields
            I_MailMode = 2;
            context.put("process_name", functionUtils.getWorkflowEntry().getTitle());

			String notificationVariablesString = null;

            try{
				// If building the labelled variable string fails, nothing is sent.
				notificationVariablesString = functionUtils.resolveProcessVariablesLabelsAndValueString();
			} catch(Exception _e){
                logger.error(FUNCTION_PREFIX + _e.getMessage(), _e);
                return;
            }

			context.setProperty("process_variables", notificationVariablesString);

        }

		// Added in every mode, after the mode-specific entries.
		context.put("process_id", String.valueOf(functionUtils.getProcessId()));

        boolean is_Ok =
        MailUtil.sendMail(list_Users, I_MailMode, context);

        // sendMail reports failure by returning false, which is only logged; nothing is retried.
        if (!is_Ok){
           logger.error(FUNCTION_PREFIX +
                     " | Can't send Notification. Internal Error.");
           return;
        }

    }

    static Class sendNotifToPIClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
