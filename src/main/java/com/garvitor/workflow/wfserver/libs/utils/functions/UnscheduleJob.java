/*
 * Removes the Quartz trigger that a waiting workflow step scheduled, once that step has finished.
 * execute derives the trigger name from the process ID and the bean_mode, bean_id and job_mode
 * arguments, and picks the trigger group and scheduler from job_mode. It then unschedules the
 * trigger and drops the same name from the active_trigg_smm map in the variables.
 */
package com.garvitor.workflow.wfserver.libs.utils.functions;

import com.garvitor.workflow.wse.ICommon;
import com.garvitor.workflow.wse.IFunctionDTDDescr;
import com.garvitor.workflow.wse.ISchedulersDescr;
import com.opensymphony.workflow.FunctionProvider;
import com.opensymphony.workflow.spi.WorkflowEntry;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

/**
 *
 *
 * @class                      UnscheduleJob
 * @description                Основное назначение этой функции - удалить scheduled job
 *                             после завершения выполнения шага, который ожидает подобное событие.
 *
 * @params                     bean_id            - индефикатор бина, с
 *                                                  которым связано запущенное задание.
 *                             bean_mode          - дополнитель к bean_id, свидетельствует о внутреннем
 *                                                  состоянии бина.
 *                             job_mode           - режим работы стратегии
 *
 */
public class UnscheduleJob implements
        FunctionProvider, ICommon, IFunctionDTDDescr,
        ISchedulersDescr
{
    private Log logger = LogFactory.getLog(UnscheduleJob.class);

    /**
     * Any scheduler failure is logged and returns early, leaving the active_trigg_smm entry in
     * place.
     */
    public void execute(Map inputs, Map args, Map variables)
    {
        WorkflowEntry entry = (WorkflowEntry) variables.get("entry");
        String str_beanMode = (String) args.get("bean_mode");
        String str_JobMode = (String) args.get("job_mode");
        String str_beanId = null;
        str_beanId = (String) args.get("bean_id");

        // The name is plain concatenation with no separator: process 42, bean_mode "a", bean_id
        // "7" and job_mode "ampb_ni" give "42a7ampb_ni". Trigger and job share this name, so it
        // must match the name used when the job was scheduled.
        String jobName = entry.getId() + str_beanMode + str_beanId + str_JobMode;
        String triggerName = jobName;
        //Указание констант для планировщика(поиск его и проч)
        String schedulerName = null;
        String schedulerInstance = null;
        String groupName = null;

        // Only the group differs between the five known modes; all of them use the same scheduler
        // name and instance. Any other job_mode leaves all three values null.
        if(str_JobMode.equals("ampb_ni")){
            groupName = "ABMPNPI";
            schedulerName = "NAME_ABMPBNI";
            schedulerInstance = "ID_ABMPBNI";
        }
        if(str_JobMode.equals("ampb_pa")){
            groupName = "ABMPPA";
            schedulerName = "NAME_ABMPBNI";
            schedulerInstance = "ID_ABMPBNI";
        }
        if(str_JobMode.equals("ampb_nlu")){
            groupName = "ABMPNLU";
            schedulerName = "NAME_ABMPBNI";
            schedulerInstance = "ID_ABMPBNI";
        }
        if(str_JobMode.equals("pmrts_ni")){
            groupName = "PMRTSNPI";
            schedulerName = "NAME_ABMPBNI";
            schedulerInstance = "ID_ABMPBNI";
        }
        if(str_JobMode.equals("pmrts_nlu")){
            groupName = "PMRTSNNLU";
            schedulerName = "NAME_ABMPBNI";
            schedulerInstance = "ID_ABMPBNI";
        }
        Scheduler s = null;
        try {
            s = StdSchedulerFactory.getScheduler(schedulerName, schedulerInstance);
        } catch (SchedulerException e) {
            logger.error("Can't create scheduller name|" + schedulerName+ "|ID|" + schedulerInstance);
            return;
        }
        try {
            logger.trace("TRIGGER NAME |"+triggerName);
            logger.trace("GROUP NAME |"+groupName);
            s.unscheduleJob(triggerName, groupName);
        } catch (SchedulerException e) {
            logger.error("Can't unschedule job |"+jobName, e);
            return;
        }

        //GET list of scpecial information about nested scheduled jobs
        Map map_ActiveTriggerInfo = (Map) variables.get("active_trigg_smm");
        //Not important, what is old value by this remove key.
        if(map_ActiveTriggerInfo != null){
            logger.trace("REMOVE|"+jobName);
            // The entry is removed only after a successful unschedule, so the map keeps tracking
            // triggers that could not be removed.
            map_ActiveTriggerInfo.remove(jobName);
        }
    }
} //End of class UnscheduleJob
