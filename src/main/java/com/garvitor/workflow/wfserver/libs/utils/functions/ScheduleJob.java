package com.garvitor.workflow.wfserver.libs.utils.functions;

import com.garvitor.workflow.wfserver.libs.utils.triggers.TriggerSystemMessageBean;
import com.garvitor.workflow.wse.ICommon;
import com.garvitor.workflow.wse.IFunctionDTDDescr;
import com.garvitor.workflow.wse.ISchedulersDescr;
import com.opensymphony.util.TextUtils;
import com.opensymphony.workflow.FunctionProvider;
import com.opensymphony.workflow.spi.WorkflowEntry;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Description: Создание расписания для выполнения задачи определнное
 * заданными параметрами
 */

public class ScheduleJob  implements FunctionProvider, ICommon, IFunctionDTDDescr, ISchedulersDescr {

    // constants
      public static final String GROUP_ABMPNPI="ABMPNPI";
      public static final String GROUP_ABMPPA="ABMPPA";
      public static final String GROUP_ABMPNLU="ABMPNLU";
      public static final String GROUP_PMRTSNPI="PMRTSNPI";
      public static final String GROUP_PMRTSNLU="PMRTSNNLU";

    private Log logger =
            LogFactory.getLog(scheduleJobClass == null
            ? (scheduleJobClass = loadClass(
            "com.garvitor.workflow.wfserver.libs.utils.functions.ScheduleJob"))
            : scheduleJobClass);

    public ScheduleJob() {
    }

    /**
     * Schedules a one-shot Quartz job for this process and records it under "active_trigg_smm" in
     * variables. Any Throwable, including one caused by a missing argument, is logged and passed
     * on to the workflow as an unchecked exception.
     */
    public void execute(Map inputs, Map args, Map variables) {

        try {

            WorkflowEntry entry = (WorkflowEntry) variables.get("entry");

            String str_TriggerId = (String) args.get("trigger_id");

            String str_beanMode = (String) args.get("bean_mode");

            String str_JobMode = (String) args.get("job_mode");

            // trigger id
            int i_TriggerId = TextUtils.parseInt(str_TriggerId);

            // номер шага или процесса. возможно flow тогда не указывать
            String str_beanId = null;

            // ну соответствующие режимы (0 - шаг, 1 - завершение)
            int I_BeanMode = -1;

            // Bean modes other than "step" or "finish" leave the bean id null and the bean mode at
            // -1.
            if (str_beanMode.equals("step")){
                str_beanId = (String) args.get("step_id");
                I_BeanMode = 0;
            }
            if (str_beanMode.equals("finish")){
                str_beanId = (String) args.get("finish_id");
                I_BeanMode = 1;
            }
            /*
             ключ расписания
             номер процесса, режим, id, режим задачи
             */
            String jobName = entry.getId() + str_beanMode + str_beanId + str_JobMode;
            // ключ триггра, напрямую синхронизирован с ключом в хэше.
            String triggerName = jobName;
            // имя группы доступных расписаний
            String groupName = null;

            // имя планировщика
            String schedulerName = null;

            // id учеточки
            String schedulerInstance = null;

            // тип триггера меняет логику вызова событий в случае повтора (0 - обычный, 1 - повтор)
            int I_TriggerMode = -1;

            // All five job modes use the same scheduler name and instance. They differ only in
            // group and trigger mode, and trigger mode is 1 only for the "pmrts" modes.
            if (str_JobMode.equals("ampb_ni")){
              groupName = GROUP_ABMPNPI;
              schedulerName = "NAME_ABMPBNI";
              schedulerInstance = "ID_ABMPBNI";
              I_TriggerMode = 0;
            }

            if (str_JobMode.equals("ampb_pa")){
              groupName = GROUP_ABMPPA;
              schedulerName = "NAME_ABMPBNI";
              schedulerInstance = "ID_ABMPBNI";
              I_TriggerMode = 0;
            }

            if (str_JobMode.equals("ampb_nlu")){
              groupName = GROUP_ABMPNLU;
              schedulerName = "NAME_ABMPBNI";
              schedulerInstance = "ID_ABMPBNI";
              I_TriggerMode = 0;
            }

            if (str_JobMode.equals("pmrts_ni")){
              groupName = GROUP_PMRTSNPI;
              schedulerName = "NAME_ABMPBNI";
              schedulerInstance = "ID_ABMPBNI";
              I_TriggerMode = 1;
            }

            if (str_JobMode.equals("pmrts_nlu")){
              groupName = GROUP_PMRTSNLU;
              schedulerName = "NAME_ABMPBNI";
              schedulerInstance = "ID_ABMPBNI";
              I_TriggerMode = 1;
            }

            Scheduler s = null;

            // scheduller
            try {
              // A scheduler lookup failure is logged and nothing is scheduled.
              s = StdSchedulerFactory.getScheduler(schedulerName, schedulerInstance);
            } catch (SchedulerException schEx){
                logger.error(
                    "Can't create scheduller name|" + schedulerName + "|ID|" +
                    schedulerInstance,schEx);
                throw new IllegalStateException("Can't create scheduller name|" + schedulerName, schEx);
            }


        JobDetail jobDetail = null;

        // Job and trigger share the name built above. For example, entry 42, "step", step 7 and
        // "ampb_ni" give "42step7ampb_ni". Quartz rejects that same combination if it is scheduled
        // again for the process.
        jobDetail = new JobDetail(jobName, groupName,
                                       simpleJobClass == null
                                       ? (simpleJobClass = loadClass(
                        "com.garvitor.workflow.wfserver.libs.utils.timer.SimpleJob"))
                                       : simpleJobClass);


            Trigger trigger = null;

            long now = System.currentTimeMillis();

            // расчёт начальной точки
            // теперь расчёт. - значение находиться в настройки
            Date startDate = null;

        String str_Days = (String) args.get("days");
        String str_Hours = (String) args.get("hours");
        String str_Min = (String) args.get("min");

        int I_Days = -1;
        int I_Hours = -1;
        int I_Min = -1;

        try{
            // Missing or non-numeric days, hours or min are rejected and no job is
            // scheduled.
            I_Days = Integer.parseInt(str_Days);
        } catch (NumberFormatException nfe){
            throw new IllegalArgumentException("days|" + str_Days, nfe);
        }
        try{
            I_Hours = Integer.parseInt(str_Hours);
        } catch (NumberFormatException nfe){
            throw new IllegalArgumentException("hours|" + str_Hours, nfe);
        }

        try{
            I_Min = Integer.parseInt(str_Min);
        } catch (NumberFormatException nfe){
            throw new IllegalArgumentException("min|" + str_Min, nfe);
        }

        // true start milis date
            long l_StartDateMS = now +
             ((I_Days*24L*60*60*1000) + (I_Hours*60L*60*1000) + (I_Min*60L*1000));

        // Start time is now plus the offset, computed in long so large day counts cannot overflow
        // int. Days 1, hours 2, min 30 give 86,400,000 + 7,200,000 + 1,800,000 = 95,400,000 ms.
        // Negative values give a start in the past.
        startDate = new Date(l_StartDateMS);

       /*
         ключ группы - в данном контексте типа операции
         ключ job-a - id триггера станция и тип перехода
         start date -без разницы, время, после которого и начнется
         выполнение
       */

       trigger = new SimpleTrigger(triggerName, groupName, jobName, groupName,
                                   startDate, null, 0, 0L);

            // The trigger above has no end date, a repeat count of 0 and an interval of 0, so it
            // fires once at the start date. The job receives triggerId and entryId through this
            // map.
            JobDataMap dataMap = new JobDataMap();

            dataMap.put("triggerId", i_TriggerId);
            dataMap.put("entryId", entry.getId());

            jobDetail.setJobDataMap(dataMap);

            try {
                s.scheduleJob(jobDetail, trigger);

            } catch (SchedulerException schEx) {
                // A scheduling failure also skips the record in "active_trigg_smm".
                logger.error("Can't schedule job |" + jobName, schEx);
                return;
            }

            // теперь в конце еще и фиксирую в параметры процесса время создания и
            // время завершения

            Map map_ActiveTriggerInfo = (Map)variables.get("active_trigg_smm");
            // The map is created on first use and stored back into variables, so later calls for
            // the process add to the same map. Entries are keyed by job name, so an equal name
            // replaces the earlier bean.
            if (map_ActiveTriggerInfo == null){
               map_ActiveTriggerInfo = new HashMap();
               variables.put("active_trigg_smm", map_ActiveTriggerInfo);
            }

            // теперь создаю соответствующий пакет, заношу его в соответствующий хэш
            // переменной процесса
            TriggerSystemMessageBean tsmb = new TriggerSystemMessageBean();
            // если имя бина указано то. добавитьсразу же
            String str_BeanName = (String)args.get("bean_name");
            if (str_BeanName!=null){
               tsmb.setBeanName(str_BeanName);
            }

            tsmb.setTime(l_StartDateMS);
            tsmb.setTriggerMode(I_TriggerMode);
            // Example: entry 42, trigger mode 0, bean mode 0 and step "7" give "42007".
            tsmb.setUniqTriggerPoolId(String.valueOf(entry.getId()) +
                                      I_TriggerMode + I_BeanMode + str_beanId);

            logger.trace("ACTIVE TRIGGER KEY|" + jobName);

            map_ActiveTriggerInfo.put(jobName, tsmb);

        } catch (Throwable t) {
            logger.error("DEBUG ERROR", t);
            if (t instanceof RuntimeException) throw (RuntimeException) t;
            throw new RuntimeException(t);
        }

    }

    static Class scheduleJobClass;


    static Class simpleJobClass;


    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
