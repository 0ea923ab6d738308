/*
 * Checks that the scheduled trigger jobs belonging to a process still fit the new template's
 * trigger functions. For each of five job groups, validate obtains a scheduler and lists its job
 * names. __forEacheSchedullerName parses each job name into a process id, a step or finish kind, a
 * numeric bean id and a job mode. For jobs of the given process, it looks up the trigger function
 * by the job's "triggerId" in the new descriptor. The trigger's class name, and for two modes its
 * "cmode" and id arguments, must match what the job name implies. Any mismatch throws
 * TRIGGERS_VALIDATION_FAILED.
 */
package com.garvitor.workflow.wfserver.migration.validation;

import com.garvitor.workflow.wfserver.template.WorkflowTemplateEntry;
import com.garvitor.workflow.wse.IFunctionDTDDescr;
import com.garvitor.workflow.wse.ISchedulersDescr;
import com.garvitor.workflow.wse.ITriggerDTDDescr;
import com.opensymphony.workflow.loader.FunctionDescriptor;
import com.opensymphony.workflow.loader.WorkflowDescriptor;

import java.util.Map;

import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Check triggers for each scheduller. <br>
 * <br>
 * Here is my assumption: I'm checking all trigger's regardless actual using.
 */
public class TriggersValidator implements IProcessMigrationValidator, ISchedulersDescr, IFunctionDTDDescr,
        ITriggerDTDDescr {

    /**
     * @see com.garvitor.workflow.wfserver.migration.validation.IProcessMigrationValidator#validate(java.lang.String, long, com.garvitor.workflow.wfserver.template.WorkflowTemplateEntry,
     * com.garvitor.workflow.wfserver.template.WorkflowTemplateEntry)
     */
    public void validate(String _newTemplateId, long _processId, WorkflowTemplateEntry _templateStorage,
            WorkflowTemplateEntry _newTemplateEntry) throws ProcessMigrationException {

        // Each row lists the job group, the scheduler name and the scheduler instance, matching
        // the argument order used below. All five rows share the same scheduler name and instance
        // and differ only in group.
        String[][] strarr__Names = {
                { "ABMPNPI", "NAME_ABMPBNI", "ID_ABMPBNI" },
                { "ABMPNLU", "NAME_ABMPBNI", "ID_ABMPBNI" },
                { "ABMPPA", "NAME_ABMPBNI", "ID_ABMPBNI" },
                { "PMRTSNPI", "NAME_ABMPBNI", "ID_ABMPBNI" },
                { "PMRTSNNLU", "NAME_ABMPBNI", "ID_ABMPBNI" }, };

        // Run for each scheduller / job group.
        for (int i = 0; i < strarr__Names.length; i++) {
            // Groups are checked in table order, and the first failure stops the remaining groups.
            __forEacheSchedullerName(strarr__Names[i][1], strarr__Names[i][2], strarr__Names[i][0], _processId,
                    _newTemplateEntry.getTemplateDescriptor());
        }
    }

    /**
     * Checks every job in one group of one scheduler. Job names must look like
     * "<processId>step<digits><mode>" or "<processId>finish<digits><mode>". Every job name is
     * parsed before the process filter is applied, so a malformed name from another process still
     * fails this validation. Scheduler errors and parse errors use the one-argument exception
     * constructor, so their code is INTERNALL_ERROR.
     */
    private void __forEacheSchedullerName(String _schedulerName, String _schedulerInstance, String _groupName,
            long _processId, WorkflowDescriptor _wd) throws ProcessMigrationException {

        Scheduler schd = null;

        try {
            // A failure to get the scheduler aborts the whole migration check, not just this
            // group.
            schd = StdSchedulerFactory.getScheduler(_schedulerName, _schedulerInstance);
        } catch (SchedulerException e) {
            throw new ProcessMigrationException(new StringBuffer().append("Can't get scheduller with name ").append(
                    _schedulerName).append(" and instance ").append(_schedulerInstance).append(" - ").append(
                    e.getMessage()).toString());
        }

        String[] all_JobNames = null;
        try {
            // The job names are read once here. The loop below then fetches each job's detail by
            // name within the same group.
            all_JobNames = schd.getJobNames(_groupName);
        } catch (SchedulerException e) {
            throw new ProcessMigrationException(new StringBuffer().append(
                    "Can't get all Jobs Names for Scheduller. Name ").append(_schedulerName).append(" , Instance ")
                    .append(_schedulerInstance).append(", JobGroup - ").append(_groupName).append(".Error - ").append(
                            e.getMessage()).toString());
        }

        // Check all names.
        for (int i = 0; i < all_JobNames.length; i++) {
            String str_JobName = all_JobNames[i];
            boolean is_Finish = false;
            // "step" is searched first, so a name that contains both words is treated as a step
            // job. For "42step7ampb_ni" this gives I_Start 2, and the process id is the text
            // before it.
            int I_Start = str_JobName.indexOf("step");
            int I_Finish = -1;

            String str_ProcessId = null;
            String str_BeanId = null;
            String str_JobMode = null;

            // Try to distinguish step trigger or fisnish trigger.
            if (I_Start == -1) {
                // Only when "step" is absent is "finish" tried. For "42finish3pmrts_nlu", I_Start
                // is 2 and I_Finish is 8.
                I_Start = str_JobName.indexOf("finish");
                if (I_Start == -1) {
                    throw new ProcessMigrationException(new StringBuffer().append("Illegal Job Name ").append(
                            str_JobName).toString());
                }

                I_Finish = I_Start + "finish".length();
                is_Finish = true;

            } else {
                // Repeats the search already done above and gives the same index, then I_Finish
                // points just past "step".
                I_Start = str_JobName.indexOf("step");
                I_Finish = I_Start + "step".length();
            }

            // Split Job's name.
            str_ProcessId = str_JobName.substring(0, I_Start);

            // For "42step7ampb_ni" the prefix "42" parses to 42. An empty prefix, as in
            // "step7ampb_ni", fails to parse and throws.
            long l_ProcessId = -1;

            try {
                l_ProcessId = Long.parseLong(str_ProcessId);
            } catch (NumberFormatException e) {
                throw new ProcessMigrationException(new StringBuffer().append("Illegal Process Id  - ").append(
                        str_ProcessId).toString());
            }

            // Jobs of other processes are skipped only after their names have parsed, so only this
            // process's jobs are compared with the new template.
            if (l_ProcessId != _processId) {
                continue;
            }

            String str = str_JobName.substring(I_Finish);
            str_BeanId = "";
            int j = 0;

            // Reads the leading digits one character at a time into the bean id, then takes the
            // rest as the mode. For "42step7ampb_ni", str is "7ampb_ni", the bean id is "7" and
            // the mode is "ampb_ni". With no digits the bean id stays empty.
            for (; j < str.length(); j++) {
                String str_PotentialDigit = str.substring(j, j + 1);
                try {
                    Integer.parseInt(str_PotentialDigit);
                    str_BeanId = new StringBuffer().append(str_BeanId).append(str_PotentialDigit).toString();
                } catch (NumberFormatException e) {
                    // First NonNumber, that's JobMode.
                    str_JobMode = str.substring(j);
                    break;
                }
            }
            // When the name ends in digits, for example "42step7", no mode is found and validation
            // fails.
            if (str_JobMode == null) {
                throw new ProcessMigrationException(new StringBuffer().append(
                        "Can't find JobMode in Job's Name ").append(str_JobName).toString());
            }

            JobDetail jd = null;
            try {
                // The job is looked up by its full name in the same group it was listed from.
                jd = schd.getJobDetail(str_JobName, _groupName);
            } catch (SchedulerException e) {
                throw new ProcessMigrationException(new StringBuffer().append(
                        "Can't get Job Detail for Job - ").append(str_JobName).append(", Group's Name ").append(
                        _groupName).append(". Error - ").append(e.getMessage()).toString());
            }
            JobDataMap map = jd.getJobDataMap();

            // Obtain Id of trigger.
            int I_TriggerId = map.getInt("triggerId");
            // The trigger id stored with the job must exist in the new descriptor's trigger
            // functions. Otherwise the job would point at a trigger the new template no longer
            // has.
            FunctionDescriptor trigger = _wd.getTriggerFunction(I_TriggerId);
            if (trigger == null) {
                throw new ProcessMigrationException(new StringBuffer().append("Can't find trigger ").append(
                        str_JobName).append(" the new Template.").toString());
            }

            Map args = trigger.getArgs();
            String str_ClassName = (String) args.get("class.name");
            // Every job of this process is checked, whether or not its trigger is still in use.
            // Each of the five known modes requires one trigger class, compared by full class
            // name. A mode outside these five sets no flag, so such a job passes.
            boolean is_TriggerIncompatible = false;

            // Check for legal class name.
            if (str_JobMode.equals("ampb_ni")
                    && !str_ClassName.equals((ifActionWasNotPerformedNPIClass != null ? ifActionWasNotPerformedNPIClass
                            : (ifActionWasNotPerformedNPIClass = __class$("com.garvitor.workflow.wfserver.libs.utils.triggers.IfActionWasNotPerformedNPI"))).getName())) {
                is_TriggerIncompatible = true;
            }

            // An "ampb_pa" job must use the IfActionWasNotPerformedPerformAction trigger class.
            if (str_JobMode.equals("ampb_pa")
                    && !str_ClassName.equals((ifActionWasNotPerformedPerformActionClass != null ? ifActionWasNotPerformedPerformActionClass
                            : (ifActionWasNotPerformedPerformActionClass = __class$("com.garvitor.workflow.wfserver.libs.utils.triggers.IfActionWasNotPerformedPerformAction"))).getName())) {
                is_TriggerIncompatible = true;
            }

            // An "ampb_nlu" job must use the IfActionWasNotPerformedSendNotifyToList trigger
            // class.
            if (str_JobMode.equals("ampb_nlu")
                    && !str_ClassName.equals((ifActionWasNotPerformedSendNotifyToListClass != null ? ifActionWasNotPerformedSendNotifyToListClass
                            : (ifActionWasNotPerformedSendNotifyToListClass = __class$("com.garvitor.workflow.wfserver.libs.utils.triggers.IfActionWasNotPerformedSendNotifyToList"))).getName())) {
                is_TriggerIncompatible = true;
            }

            // For a "pmrts_ni" job, a wrong class fails at once. With the right class, the
            // trigger's "cmode" argument must also agree with the job kind, and the matching id
            // argument must equal the job's bean id.
            if (str_JobMode.equals("pmrts_ni")
                    && !str_ClassName.equals((checkIfProcessReachThisStateClass != null ? checkIfProcessReachThisStateClass
                            : (checkIfProcessReachThisStateClass = __class$("com.garvitor.workflow.wfserver.libs.utils.triggers.CheckIfProcessReachThisState"))).getName())) {
                is_TriggerIncompatible = true;
            } else if (str_JobMode.equals("pmrts_ni")) {

                String str_ArgBeanId = null;
                String str_CheckMode = (String) args.get("cmode");
                // Finish jobs need cmode "finish" and compare "finish_id". Step jobs need cmode
                // "step" and compare "step_id". For example, "42step7pmrts_ni" needs cmode "step"
                // and step_id "7".
                if (is_Finish) {
                    if (!str_CheckMode.equals("finish")) {
                        is_TriggerIncompatible = true;
                    } else {
                        str_ArgBeanId = (String) args.get("finish_id");
                    }
                } else {
                    if (!str_CheckMode.equals("step")) {
                        is_TriggerIncompatible = true;
                    } else {
                        str_ArgBeanId = (String) args.get("step_id");
                    }
                }
                // Check if in Job's Name and parameter in trigger have the same Id.
                if (!is_TriggerIncompatible && !str_ArgBeanId.equals(str_BeanId)) {
                    is_TriggerIncompatible = true;
                }
            }

            // "pmrts_nlu" applies the same class, cmode and id rules as "pmrts_ni", with the
            // IfProcessWasNotReachThisStateSendNotifToList class.
            if (str_JobMode.equals("pmrts_nlu")
                    && !str_ClassName
                            .equals((ifProcessWasNotReachThisStateSendNotifToListClass != null ? ifProcessWasNotReachThisStateSendNotifToListClass
                                    : (ifProcessWasNotReachThisStateSendNotifToListClass = __class$("com.garvitor.workflow.wfserver.libs.utils.triggers.IfProcessWasNotReachThisStateSendNotifToList"))).getName())) {
                is_TriggerIncompatible = true;
            } else if (str_JobMode.equals("pmrts_nlu")) {

                String str_ArgBeanId = null;
                String str_CheckMode = (String) args.get("cmode");
                // As above, the job kind chooses which cmode value and which id argument the
                // trigger must carry.
                if (is_Finish) {
                    if (!str_CheckMode.equals("finish")) {
                        is_TriggerIncompatible = true;
                    } else {
                        str_ArgBeanId = (String) args.get("finish_id");
                    }
                } else {
                    if (!str_CheckMode.equals("step")) {
                        is_TriggerIncompatible = true;
                    } else {
                        str_ArgBeanId = (String) args.get("step_id");
                    }
                }
                // Check if in Job's Name and parameter in trigger have the same Id.
                if (!is_TriggerIncompatible && !str_ArgBeanId.equals(str_BeanId)) {
                    is_TriggerIncompatible = true;
                }
            }

            // The message names the job mode, not the job, and the first incompatible job ends the
            // check.
            if (is_TriggerIncompatible) {
                throw new ProcessMigrationException(new StringBuffer().append("Trigger ").append(str_JobMode).append(
                        " is incompatible with new template.").toString(),
                        ProcessMigrationException.TRIGGERS_VALIDATION_FAILED);
            }
        }
    }

    /**
     * Each of these fields stays null until its mode is first compared, and then caches the loaded
     * trigger class.
     */
    static Class ifActionWasNotPerformedNPIClass;

    static Class ifActionWasNotPerformedPerformActionClass;

    static Class ifActionWasNotPerformedSendNotifyToListClass;

    static Class checkIfProcessReachThisStateClass;

    static Class ifProcessWasNotReachThisStateSendNotifToListClass;

    /**
     * A missing trigger class surfaces as NoClassDefFoundError, not as a
     * ProcessMigrationException.
     */
    static Class __class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
