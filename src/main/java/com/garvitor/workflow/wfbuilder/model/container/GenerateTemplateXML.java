/*
 * Turns the graphical workflow model held in GraphicBeanContainer into a JDOM tree of workflow
 * XML: a root workflow element holding trigger-functions, initial-actions, steps, splits and
 * joins. _createTemplateXML drives the work in passes over the container's entity enumerations. It
 * first numbers finish actions and builds the timed triggers for beans flagged PMRTS and AMBP,
 * recording each trigger id in hashtables keyed by bean. Later passes emit initial actions, steps
 * and their actions, whose pre-functions schedule or unschedule those triggers by looking the ids
 * up again. The remaining static helpers each build one function, argument or result element, or
 * attach it to an element passed in, so the trigger passes must run before any action pass.
 */
package com.garvitor.workflow.wfbuilder.model.container;

import com.garvitor.workflow.plugins.functions.FunctionPluginsService;
import com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.AbstractActionBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.ActionBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.ActionWithConditionResultBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.SplitedActionBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.result.ConditionResultBean;
import com.garvitor.workflow.wfbuilder.model.entity.ia.InitialActionBean;
import com.garvitor.workflow.wfbuilder.model.entity.property.conditions.AbstractOwner;
import com.garvitor.workflow.wfbuilder.model.entity.property.conditions.ConditionsPool;
import com.garvitor.workflow.wfbuilder.model.entity.property.conditions.SecondaryPool;
import com.garvitor.workflow.wfbuilder.model.entity.property.functions.FunctionLocalDescriptor;
import com.garvitor.workflow.wfbuilder.model.entity.property.notification.NotificationProperty;
import com.garvitor.workflow.wfbuilder.model.entity.step.StepBean;
import com.garvitor.workflow.wfbuilder.model.entity.step.UserSelectorBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Has no fields; every method is static and works only on elements passed in, on new elements it
 * returns, and on GraphicBeanContainer's entity enumerations and hsh__ElementId table. That table
 * must already map each bean to its id when _createTemplateXML is called.
 */
class GenerateTemplateXML {
   
    /**
     * Builds a class-type function element whose first arg is class.name, followed by one arg per
     * map entry, named by the key and holding the value as text. Keys and values are cast to
     * String, so any other type throws ClassCastException. Entries come out in the order the key
     * set iterates, which for the Hashtable maps built in this class is not tied to insertion
     * order. An empty map yields a function that has only the class.name arg.
     */
    private static Element createElementFunction(String functionClassname, Map functionArguments) {
        Element elFunction = new Element("function");
        elFunction.setAttribute("type", "class");
        Element elFunctionArgClassName = new Element("arg");
        elFunctionArgClassName.setAttribute("name", "class.name");
        elFunctionArgClassName.setText(functionClassname);
        elFunction.addContent(elFunctionArgClassName);
        Iterator argNamesIterator = functionArguments.keySet().iterator();
        while (argNamesIterator.hasNext()) {
            // The value is fetched again by key instead of walking entries; the result is the
            // same, one arg per key.
            String argName = (String) argNamesIterator.next();
            String argValue = (String) functionArguments.get(argName);
            Element el_FuncArg = new Element("arg");
            el_FuncArg.setAttribute("name", argName);
            el_FuncArg.setText(argValue);
            elFunction.addContent(el_FuncArg);
        }
        return elFunction;
    }

    /**
     * Create OSWorkflow function's DOM element from a function descriptor
     */
    private static Element createElementFunction(FunctionLocalDescriptor functionLocalDescriptor) {
        // The Java class name is derived from the descriptor's type through
        // FunctionPluginsService, and the arguments come straight from the descriptor's
        // configuration map, so the element has the same shape as every other function built by
        // the two-argument overload.
        String functionType = functionLocalDescriptor.getType();
        String functionClassname = FunctionPluginsService.createFunctionClassNameByType(functionType);
        Map functionArguments = functionLocalDescriptor.getFunctionConfiguration().getArguments();
        Element functionElement = createElementFunction(functionClassname, functionArguments);
        return functionElement;
    }

    /**
     * Construct function for send notification when process crossing it's state
     * the bean is StepBean
     */
    static Element _macrosCFSendNotificationWhenProcessReachStep(StepBean _step, boolean _sendFromIA) {
        // Arguments are appended in a fixed order: class.name and step_id, then the optional
        // step_type_us, pi, owner flags and nl. Each optional flag appears only when its condition
        // holds and then carries the text "on"; somix and nl carry data instead. Callers building
        // an initial action pass _sendFromIA as true, and every result-building caller passes
        // false.
        Element el_Function = new Element("function");
        el_Function.setAttribute("type", "class");
        Element el_FuncArgClassName = new Element("arg");
        el_FuncArgClassName.setAttribute("name", "class.name");
        el_FuncArgClassName.setText("com.garvitor.workflow.wfserver.libs.utils.functions.SendNotification");
        el_Function.addContent(el_FuncArgClassName);
        Element el_StepId = new Element("arg");
        el_StepId.setAttribute("name", "step_id");
        // step_id is the step's entry in GraphicBeanContainer.hsh__ElementId, the same id written
        // on the step element, so the function points at the step it was built for.
        el_StepId.setText((String) GraphicBeanContainer.hsh__ElementId.get(_step));
        el_Function.addContent(el_StepId);
        // Only UserSelectorBean steps get the step_type_us flag; a plain StepBean omits the arg
        // rather than writing it with another value.
        if (_step instanceof UserSelectorBean) {
            Element el_ArgFlagUS = new Element("arg");
            el_ArgFlagUS.setAttribute("name", "step_type_us");
            el_ArgFlagUS.setText("on");
            el_Function.addContent(el_ArgFlagUS);
        }
        NotificationProperty property_Notification = _step.getModel().getNotificationProprty();
        // The initiator flag is independent of the owner logic below; both can appear in the same
        // function.
        if (property_Notification.isNeededNotificationToProcessInitiator()) {
            Element el_NTPI = new Element("arg");
            el_NTPI.setAttribute("name", "pi");
            el_NTPI.setText("on");
            el_Function.addContent(el_NTPI);
        }
        if (property_Notification.isNeededNotificationToStepOwner()) {
            //If step has owner(s) conditions then add list of owners
            //in function exactly one daring of necessary owners to send notification
            ConditionsPool property_Conditions = _step.getModel().getConditions();
            // Ordinary owner conditions take precedence: when the step has some, the owner list
            // goes into somix and the DConditions branch is not consulted even if it also holds
            // conditions. If neither holds conditions, enabling owner notification adds no owner
            // argument at all.
            if (property_Conditions.isSomeConditions()) {
                Element el_NTSO = new Element("arg");
                el_NTSO.setAttribute("name", "somix");
                // The value comes from the sequence helper at the end of the class; for pools with
                // owners A, B and C it would be "A|B|:C|:".
                el_NTSO.setText(__createSequenceOfStepsOwnersForFunctionSendNotification(_step));
                el_Function.addContent(el_NTSO);
            } else if (_step.getModel().getDConditions().isSomeConditions()) {
                //if _sendFromIA is true or actionWithOwnerAssignment is null,
                //we don't need flag dc_srsc, it's not step with owner
                if (_step.getModel().getDConditions().isUserInitAtStartup()) {
                    //
                    //Function must send notification just to initiator
                    //To task owner without checking
                    //
                    Element el_NPODCSAS = new Element("arg");
                    el_NPODCSAS.setAttribute("name", "dc_sai");
                    el_NPODCSAS.setText("on");
                    el_Function.addContent(el_NPODCSAS);
                }
                //Has task owner assignment in step AND this function is not invoke from IA
                if (!_sendFromIA
                        && _step.getModel()
                                .getDConditions()
                                .getActionInWhichOwnerIsAssigned() != null) {
                    // Because the initial-action caller passes true, dc_srsc can only appear in
                    // notifications attached to results of step actions, and then only when some
                    // action assigns the task owner.
                    Element el_NPODCSRSC = new Element("arg");
                    el_NPODCSRSC.setAttribute("name", "dc_srsc");
                    el_NPODCSRSC.setText("on");
                    el_Function.addContent(el_NPODCSRSC);
                }
                //In any case function must check for step owners adding flag
                //Function must update step owner through step owner conditions
                Element el_NPODC = new Element("arg");
                el_NPODC.setAttribute("name", "sodc");
                el_NPODC.setText("on");
                el_Function.addContent(el_NPODC);
            }
        }
        // The notification list argument is added whenever a list name is set, whatever the owner
        // and initiator settings are.
        if (property_Notification.getNotificationListName() != null) {
            Element el_NTSTNL = new Element("arg");
            el_NTSTNL.setAttribute("name", "nl");
            el_NTSTNL.setText(property_Notification.getNotificationListName());
            el_Function.addContent(el_NTSTNL);
        }
        return el_Function;
    }

    /**
     * Create trigger object and kind of function inside trigger function
     * Adds the id to the trigger
     */
    static Element _macrossCreateTrigger(
        GenericGraphicBean _bean,
        int _triggerType,
        Hashtable _triggerHash,
        int _id,
        int _triggerMode,
        Hashtable _hshFinish) {
        // _triggerType picks the trigger class and argument names, while _triggerMode separately
        // picks the interval set, AMBP when 1 and PMRTS otherwise, for days, hours and min.
        // Callers here pair them as (1,1) for the AMBP notification-list trigger and (2,2) for the
        // PMRTS one. Any other _triggerType leaves the function with only the interval args and no
        // class.name.
        Element el_Trigger = new Element("trigger-function");
        Element el_Function = new Element("function");
        el_Function.setAttribute("type", "class");
        Element el_ArgClassName = null;
        Element el_ArgNM = null;
        Element el_ArgBeanName = null;
        Element el_ArgBeanId = null;
        Element el_NotifList = null;
        //Create trigger and kind of function inside him
        switch (_triggerType) {
            // Type 1 always writes cmode step with step_name and step_id, and takes the list name
            // from the AMBP settings. In this class it is only called with steps and a null finish
            // table, so the _hshFinish lookup below is not reached from these callers.
            case 1 :
                el_ArgClassName = new Element("arg");
                el_ArgClassName.setAttribute("name", "class.name");
                el_ArgClassName.setText(
                    "com.garvitor.workflow.wfserver.libs.utils.triggers.IfActionWasNotPerformedSendNotifyToList");
                el_Function.addContent(el_ArgClassName);
                el_ArgNM = new Element("arg");
                el_ArgNM.setAttribute("name", "cmode");
                el_ArgNM.setText("step");
                el_Function.addContent(el_ArgNM);
                el_ArgBeanName = new Element("arg");
                el_ArgBeanName.setAttribute("name", "step_name");
                el_ArgBeanName.setText(_bean.getLabel());
                el_Function.addContent(el_ArgBeanName);
                el_ArgBeanId = new Element("arg");
                el_ArgBeanId.setAttribute("name", "step_id");
                if (_bean instanceof StepBean) {
                    el_ArgBeanId.setText((String) GraphicBeanContainer.hsh__ElementId.get(_bean));
                } else {
                    // For a non-step bean the id is the finish index from the finish table, not an
                    // element id; a null table with such a bean would throw NullPointerException
                    // here.
                    el_ArgBeanId.setText((String) _hshFinish.get(_bean));
                }
                el_Function.addContent(el_ArgBeanId);
                el_NotifList = new Element("arg");
                el_NotifList.setAttribute("name", "nl_name");
                el_NotifList.setText(_bean.getModel().getTimerProprty().getAMBP_NLName());
                el_Function.addContent(el_NotifList);
                break;
            // Type 2 switches mode and argument names on the bean kind: a StepBean gives cmode
            // step with step_name and step_id, anything else gives cmode finish with finish_name
            // and finish_id. The list name comes from the PMRTS settings. This case has no break,
            // but it is the last label, so control just leaves the switch.
            case 2 :
                el_ArgClassName = new Element("arg");
                el_ArgClassName.setAttribute("name", "class.name");
                el_ArgClassName.setText(
                    "com.garvitor.workflow.wfserver.libs.utils.triggers.IfProcessWasNotReachThisStateSendNotifToList");
                el_Function.addContent(el_ArgClassName);
                String str_BeanModeName = null;
                String str_BeanModeId = null;
                el_ArgNM = new Element("arg");
                el_ArgNM.setAttribute("name", "cmode");
                if (_bean instanceof StepBean) {
                    el_ArgNM.setText("step");
                    str_BeanModeName = "step_name";
                    str_BeanModeId = "step_id";
                } else {
                    el_ArgNM.setText("finish");
                    str_BeanModeName = "finish_name";
                    str_BeanModeId = "finish_id";
                }
                el_Function.addContent(el_ArgNM);
                el_ArgBeanName = new Element("arg");
                el_ArgBeanName.setAttribute("name", str_BeanModeName);
                el_ArgBeanName.setText(_bean.getLabel());
                el_Function.addContent(el_ArgBeanName);
                el_ArgBeanId = new Element("arg");
                el_ArgBeanId.setAttribute("name", str_BeanModeId);
                if (_bean instanceof StepBean) {
                    el_ArgBeanId.setText((String) GraphicBeanContainer.hsh__ElementId.get(_bean));
                } else {
                    el_ArgBeanId.setText((String) _hshFinish.get(_bean));
                }
                el_Function.addContent(el_ArgBeanId);
                el_NotifList = new Element("arg");
                el_NotifList.setAttribute("name", "nl_name");
                el_NotifList.setText(_bean.getModel().getTimerProprty().getPMRTS_NLName());
                el_Function.addContent(el_NotifList);
        }
        String str_Days = null;
        String str_Hours = null;
        String str_Min = null;
        //Get intervals for trigger
        if (_triggerMode == 1) {
            str_Days = _bean.getModel().getTimerProprty().getAMBP_Days();
            str_Hours = _bean.getModel().getTimerProprty().getAMBP_Hours();
            str_Min = _bean.getModel().getTimerProprty().getAMBP_Min();
        } else {
            str_Days = _bean.getModel().getTimerProprty().getPMRTS_Days();
            str_Hours = _bean.getModel().getTimerProprty().getPMRTS_Hours();
            str_Min = _bean.getModel().getTimerProprty().getPMRTS_Min();
        }
        //Add intervals to the trigger function
        Element el_ArgDaysTr = new Element("arg");
        el_ArgDaysTr.setAttribute("name", "days");
        el_ArgDaysTr.setText(str_Days);
        el_Function.addContent(el_ArgDaysTr);
        Element el_ArgHoursTr = new Element("arg");
        el_ArgHoursTr.setAttribute("name", "hours");
        el_ArgHoursTr.setText(str_Hours);
        el_Function.addContent(el_ArgHoursTr);
        Element el_ArgMinTr = new Element("arg");
        el_ArgMinTr.setAttribute("name", "min");
        el_ArgMinTr.setText(str_Min);
        el_Function.addContent(el_ArgMinTr);
        //Add id to the trigger and remember it in the trigger hash
        el_Trigger.setAttribute("id", String.valueOf(_id));
        _triggerHash.put(_bean, String.valueOf(_id));
        el_Trigger.addContent(el_Function);
        return el_Trigger;
    }

    /**
     * Builds the whole workflow tree in a fixed sequence of passes: collect PMRTS beans and number
     * finishes, emit PMRTS triggers with their schedule functions, emit AMBP triggers, emit
     * initial actions, number join targets, then emit each step with its actions, results, splits
     * and joins. Trigger ids come from one counter shared by the PMRTS and AMBP passes, so they
     * are unique within trigger-functions. Sections that end up with nothing (triggers, splits,
     * joins) are left out of the root.
     */
    static Element _createTemplateXML() {
        //
        //Create root element workflow
        //
        Element el_Workflow = new Element("workflow");
        //
        //Create section for initial actions
        //
        Element el_InitialActions = new Element("initial-actions");
        //
        //Create section for steps
        //
        Element el_Steps = new Element("steps");
        //
        //Identify steps with trigger PMRTS
        //
        List list_StepsWithTriggerPMRTS = new ArrayList();
        // This first pass over the steps only gathers those with the PMRTS flag, so the trigger
        // block below can test whether any step or finish needs PMRTS before it creates its
        // containers.
        EntityEnumeration steps = GraphicBeanContainer.getEntities().getStepEnumeration();
        while (steps.hasMoreElements()) {
            StepBean step = (StepBean) steps.nextEntity();
            if (step.getModel().getTimerProprty().getFlagPMRTS()) {
                list_StepsWithTriggerPMRTS.add(step);
            }
        }
        //Calculate number of finish and identify finish with PMRTS
        int n_Finish = 0;
        // Finish numbering counts only beans whose class is exactly ActionBean (subclasses fail
        // the getClass check), and among them only those marked finished. Each gets its index as a
        // string, starting at 0 in enumeration order; for example finishes F1 and F2 met in that
        // order map to "0" and "1". These strings serve as finish_id wherever a finish is
        // referenced, including triggers, FinishProcess and the unschedule functions.
        List list_FinishWithTriggerPMRTS = new ArrayList();
        Hashtable hsh_Finish = new Hashtable();
        EntityEnumeration actions = GraphicBeanContainer.getEntities().getActionEnumeration();
        while (actions.hasMoreElements()) {
            GenericGraphicBean bean = actions.nextEntity();
            if (bean.getClass().equals(ActionBean.class)) {
                ActionBean action = (ActionBean) bean;
                if (action.isFinished()) {
                    hsh_Finish.put(action, String.valueOf(n_Finish));
                    if (action.getModel().getTimerProprty().getFlagPMRTS()) {
                        list_FinishWithTriggerPMRTS.add(action);
                    }
                    n_Finish++;
                }
            }
        }
        // These two containers stay null when no bean needs them, and the later code uses that
        // null to decide whether to add trigger-functions to the root and PMRTS scheduling to
        // initial actions.
        Element el_TriggerFunctions = null;
        Element el_FunctionsShedTriggerPMRTS = null;
        Hashtable hsh_LinkBSFATNPI = new Hashtable();
        Hashtable hsh_LinkBSFATNLU = new Hashtable();
        // One counter numbers every trigger in creation order: PMRTS steps, PMRTS finishes, then
        // AMBP steps. Example: a step with PMRTS initiator notification and a list gets ids 0 and
        // 1, a finish with only a list gets 2, and the first AMBP trigger then gets 3.
        int n_CurrentTriggerId = 0;
        //On the Initial Action element must be added some elements and insert them
        //Across order, so Initial Action element must be object for modification
        //While we creating trigger elements from steps informations
        //Create TRIGGER elements
        //
        if (list_FinishWithTriggerPMRTS.size() != 0 || list_StepsWithTriggerPMRTS.size() != 0) {
            // The PMRTS schedule functions gather in one pre-functions element that is later
            // cloned into every connected initial action, so these jobs are scheduled when the
            // process starts rather than when the process enters a step.
            el_FunctionsShedTriggerPMRTS = new Element("pre-functions");
            el_TriggerFunctions = new Element("trigger-functions");
            for (int i = 0; i < list_StepsWithTriggerPMRTS.size(); i++) {
                StepBean step = (StepBean) list_StepsWithTriggerPMRTS.get(i);
                //
                //Create INITIAL_ACTION_TRIGGER_PMRTS_NOTIFY
                //
                if (step.getModel().getTimerProprty().canPMRTS_NotifyInitiator()) {
                    // Initiator variant for a step: a CheckIfProcessReachThisState trigger with
                    // cmode step and the PMRTS interval, paired below with a ScheduleJob function
                    // that carries the same id and job_mode pmrts_ni. The unschedule functions
                    // built later for this step also use pmrts_ni, which is how they name the same
                    // job.
                    Element el_TriggerPMRTSNotify = new Element("trigger-function");
                    Element el_TriggerFunction = new Element("function");
                    el_TriggerFunction.setAttribute("type", "class");
                    Element el_ArgClassName = new Element("arg");
                    el_ArgClassName.setAttribute("name", "class.name");
                    el_ArgClassName.setText(
                        "com.garvitor.workflow.wfserver.libs.utils.triggers.CheckIfProcessReachThisState");
                    el_TriggerFunction.addContent(el_ArgClassName);
                    Element el_ArgNM = new Element("arg");
                    el_ArgNM.setAttribute("name", "cmode");
                    el_ArgNM.setText("step");
                    el_TriggerFunction.addContent(el_ArgNM);
                    Element el_ArgStepName = new Element("arg");
                    el_ArgStepName.setAttribute("name", "step_name");
                    el_ArgStepName.setText(step.getLabel());
                    el_TriggerFunction.addContent(el_ArgStepName);
                    Element el_ArgStepId = new Element("arg");
                    el_ArgStepId.setAttribute("name", "step_id");
                    // Steps are identified by their element id, so the trigger and the step
                    // element agree on the id.
                    el_ArgStepId.setText((String) GraphicBeanContainer.hsh__ElementId.get(step));
                    el_TriggerFunction.addContent(el_ArgStepId);
                    Element el_ArgDaysTr = new Element("arg");
                    el_ArgDaysTr.setAttribute("name", "days");
                    el_ArgDaysTr.setText(step.getModel().getTimerProprty().getPMRTS_Days());
                    el_TriggerFunction.addContent(el_ArgDaysTr);
                    Element el_ArgHoursTr = new Element("arg");
                    el_ArgHoursTr.setAttribute("name", "hours");
                    el_ArgHoursTr.setText(step.getModel().getTimerProprty().getPMRTS_Hours());
                    el_TriggerFunction.addContent(el_ArgHoursTr);
                    Element el_ArgMinTr = new Element("arg");
                    el_ArgMinTr.setAttribute("name", "min");
                    el_ArgMinTr.setText(step.getModel().getTimerProprty().getPMRTS_Min());
                    el_TriggerFunction.addContent(el_ArgMinTr);
                    el_TriggerPMRTSNotify.setAttribute("id", String.valueOf(n_CurrentTriggerId));
                    hsh_LinkBSFATNPI.put(step, String.valueOf(n_CurrentTriggerId));
                    el_TriggerPMRTSNotify.addContent(el_TriggerFunction);
                    el_TriggerFunctions.addContent(el_TriggerPMRTSNotify);
                    //
                    //Calculate time when step should be executed
                    //
                    Element el_Function =
                        __macrosCreateFunctionScheduleTriggerForPMRTS(
                            step,
                            n_CurrentTriggerId,
                            "pmrts_ni",
                            hsh_Finish);
                    el_FunctionsShedTriggerPMRTS.addContent(el_Function);
                    // The counter is bumped only after both the trigger and its schedule function
                    // have used the current value, which keeps each trigger and schedule pair on
                    // one id.
                    n_CurrentTriggerId++;
                }
                //
                //Create trigger for notification list
                //
                if (step.getModel().getTimerProprty().getPMRTS_NLName() != null) {
                    // Notification-list variant: type 2 and mode 2 make _macrossCreateTrigger pick
                    // the list trigger class and the PMRTS intervals, and the matching schedule
                    // function is given job_mode pmrts_nlu.
                    Element el_Trigger =
                        _macrossCreateTrigger(
                            step,
                            2,
                            hsh_LinkBSFATNLU,
                            n_CurrentTriggerId,
                            2,
                            hsh_Finish);
                    el_TriggerFunctions.addContent(el_Trigger);
                    //
                    //Calculate time when step should be executed
                    //
                    Element el_Function =
                        __macrosCreateFunctionScheduleTriggerForPMRTS(
                            step,
                            n_CurrentTriggerId,
                            "pmrts_nlu",
                            hsh_Finish);
                    el_FunctionsShedTriggerPMRTS.addContent(el_Function);
                    n_CurrentTriggerId++;
                }
            }
            //
            //Create trigger for notifications earlier than defined status must crossed
            //And calculate them for earlier crossing
            //
            for (int i = 0; i < list_FinishWithTriggerPMRTS.size(); i++) {
                // Finishes repeat the step logic with cmode finish and their finish index in place
                // of an element id. Every finish in this list was numbered in hsh_Finish above, so
                // its finish_id lookup finds a value.
                ActionBean finish = (ActionBean) list_FinishWithTriggerPMRTS.get(i);
                //
                //Create INITIAL_ACTION_TRIGGER_PMRTS_NOTIFY
                //
                if (finish.getModel().getTimerProprty().canPMRTS_NotifyInitiator()) {
                    Element el_TriggerPMRTSNotify = new Element("trigger-function");
                    Element el_TriggerFunction = new Element("function");
                    el_TriggerFunction.setAttribute("type", "class");
                    Element el_ArgClassName = new Element("arg");
                    el_ArgClassName.setAttribute("name", "class.name");
                    el_ArgClassName.setText(
                        "com.garvitor.workflow.wfserver.libs.utils.triggers.CheckIfProcessReachThisState");
                    el_TriggerFunction.addContent(el_ArgClassName);
                    Element el_ArgNM = new Element("arg");
                    el_ArgNM.setAttribute("name", "cmode");
                    el_ArgNM.setText("finish");
                    el_TriggerFunction.addContent(el_ArgNM);
                    Element el_ArgFinishName = new Element("arg");
                    el_ArgFinishName.setAttribute("name", "finish_name");
                    el_ArgFinishName.setText(finish.getLabel());
                    el_TriggerFunction.addContent(el_ArgFinishName);
                    Element el_ArgFinishId = new Element("arg");
                    el_ArgFinishId.setAttribute("name", "finish_id");
                    el_ArgFinishId.setText((String) hsh_Finish.get(finish));
                    el_TriggerFunction.addContent(el_ArgFinishId);
                    Element el_ArgDaysTr = new Element("arg");
                    el_ArgDaysTr.setAttribute("name", "days");
                    el_ArgDaysTr.setText(finish.getModel().getTimerProprty().getPMRTS_Days());
                    el_TriggerFunction.addContent(el_ArgDaysTr);
                    Element el_ArgHoursTr = new Element("arg");
                    el_ArgHoursTr.setAttribute("name", "hours");
                    el_ArgHoursTr.setText(finish.getModel().getTimerProprty().getPMRTS_Hours());
                    el_TriggerFunction.addContent(el_ArgHoursTr);
                    Element el_ArgMinTr = new Element("arg");
                    el_ArgMinTr.setAttribute("name", "min");
                    el_ArgMinTr.setText(finish.getModel().getTimerProprty().getPMRTS_Min());
                    el_TriggerFunction.addContent(el_ArgMinTr);
                    el_TriggerPMRTSNotify.setAttribute("id", String.valueOf(n_CurrentTriggerId));
                    hsh_LinkBSFATNPI.put(finish, String.valueOf(n_CurrentTriggerId));
                    el_TriggerPMRTSNotify.addContent(el_TriggerFunction);
                    el_TriggerFunctions.addContent(el_TriggerPMRTSNotify);
                    //
                    //Calculate time when step should be executed
                    //
                    Element el_Function =
                        __macrosCreateFunctionScheduleTriggerForPMRTS(
                            finish,
                            n_CurrentTriggerId,
                            "pmrts_ni",
                            hsh_Finish);
                    el_FunctionsShedTriggerPMRTS.addContent(el_Function);
                    n_CurrentTriggerId++;
                }
                //
                //Create TRIGGER section for finish notifications
                //
                if (finish.getModel().getTimerProprty().getPMRTS_NLName() != null) {
                    Element el_Trigger =
                        _macrossCreateTrigger(
                            finish,
                            2,
                            hsh_LinkBSFATNLU,
                            n_CurrentTriggerId,
                            2,
                            hsh_Finish);
                    el_TriggerFunctions.addContent(el_Trigger);
                    //
                    //Calculate time when step should be executed
                    //
                    Element el_Function =
                        __macrosCreateFunctionScheduleTriggerForPMRTS(
                            finish,
                            n_CurrentTriggerId,
                            "pmrts_nlu",
                            hsh_Finish);
                    el_FunctionsShedTriggerPMRTS.addContent(el_Function);
                    n_CurrentTriggerId++;
                }
            }
        }
        //Element section for triggers linked with trigger properties
        //And moved from steps to Initial Actions
        Hashtable hsh_LinkBSIWAMBPATNPI = new Hashtable();
        Hashtable hsh_LinkBSIWAMBPATPA = new Hashtable();
        Hashtable hsh_LinkBSIWAMBPATNLU = new Hashtable();
        //
        //Create all triggers for steps with attibutes AMBP
        //
        EntityEnumeration stepEnum = GraphicBeanContainer.getEntities().getStepEnumeration();
        while (stepEnum.hasMoreElements()) {
            StepBean step = (StepBean) stepEnum.nextEntity();
            // Each AMBP step yields up to three triggers, each only when its setting is present,
            // and all of them use the AMBP interval. The trigger-functions container is created
            // lazily here because the PMRTS block may not have made it.
            if (step.getModel().getTimerProprty().getFlagAMBP()) {
                //
                //Create trigger container if it
                //Wasn't created till now
                //
                if (el_TriggerFunctions == null) {
                    el_TriggerFunctions = new Element("trigger-functions");
                }
                //
                //Create first trigger INITIAL_ACTION_TRIGGER_BEFORE_AMBP_NOTIFY
                //
                if (step.getModel().getTimerProprty().canAMBP_NotifyInitiator()) {
                    // Initiator trigger: IfActionWasNotPerformedNPI with step_name, step_id and
                    // the interval. Its id goes into the NPI table for the ampb_ni schedule
                    // functions.
                    Element el_Trigger = new Element("trigger-function");
                    //
                    //Find what action will be made if action will be
                    //Not performed
                    //
                    Element el_Function = new Element("function");
                    el_Function.setAttribute("type", "class");
                    Element el_ArgClassName = new Element("arg");
                    el_ArgClassName.setAttribute("name", "class.name");
                    el_ArgClassName.setText(
                        "com.garvitor.workflow.wfserver.libs.utils.triggers.IfActionWasNotPerformedNPI");
                    el_Function.addContent(el_ArgClassName);
                    Element el_ArgStepName = new Element("arg");
                    el_ArgStepName.setAttribute("name", "step_name");
                    el_ArgStepName.setText(step.getLabel());
                    el_Function.addContent(el_ArgStepName);
                    Element el_ArgStepId = new Element("arg");
                    el_ArgStepId.setAttribute("name", "step_id");
                    el_ArgStepId.setText((String) GraphicBeanContainer.hsh__ElementId.get(step));
                    el_Function.addContent(el_ArgStepId);
                    Element el_ArgDaysTr = new Element("arg");
                    el_ArgDaysTr.setAttribute("name", "days");
                    el_ArgDaysTr.setText(step.getModel().getTimerProprty().getAMBP_Days());
                    el_Function.addContent(el_ArgDaysTr);
                    Element el_ArgHoursTr = new Element("arg");
                    el_ArgHoursTr.setAttribute("name", "hours");
                    el_ArgHoursTr.setText(step.getModel().getTimerProprty().getAMBP_Hours());
                    el_Function.addContent(el_ArgHoursTr);
                    Element el_ArgMinTr = new Element("arg");
                    el_ArgMinTr.setAttribute("name", "min");
                    el_ArgMinTr.setText(step.getModel().getTimerProprty().getAMBP_Min());
                    el_Function.addContent(el_ArgMinTr);
                    el_Trigger.addContent(el_Function);
                    el_Trigger.setAttribute("id", String.valueOf(n_CurrentTriggerId));
                    hsh_LinkBSIWAMBPATNPI.put(step, String.valueOf(n_CurrentTriggerId));
                    n_CurrentTriggerId++;
                    el_TriggerFunctions.addContent(el_Trigger);
                }
                //
                //Create second trigger INITIAL_ACTION_TRIGGER_BEFORE_AMBP_PA
                //
                //Find what action will be made if action will be
                //Not performed
                //
                if (step.getModel().getTimerProprty().getBeanAMPBP_Action() != null) {
                    // Perform-action trigger: IfActionWasNotPerformedPerformAction, which besides
                    // the step also carries action_id, the element id of the action chosen in the
                    // step's timer property. Its id goes into the PA table used with job_mode
                    // ampb_pa.
                    Element el_Trigger = new Element("trigger-function");
                    Element el_Function = new Element("function");
                    el_Function.setAttribute("type", "class");
                    Element el_ArgClassName = new Element("arg");
                    el_ArgClassName.setAttribute("name", "class.name");
                    el_ArgClassName.setText(
                        "com.garvitor.workflow.wfserver.libs.utils.triggers.IfActionWasNotPerformedPerformAction");
                    el_Function.addContent(el_ArgClassName);
                    Element el_ArgStepName = new Element("arg");
                    el_ArgStepName.setAttribute("name", "step_name");
                    el_ArgStepName.setText(step.getLabel());
                    el_Function.addContent(el_ArgStepName);
                    Element el_ArgStepId = new Element("arg");
                    el_ArgStepId.setAttribute("name", "step_id");
                    el_ArgStepId.setText((String) GraphicBeanContainer.hsh__ElementId.get(step));
                    el_Function.addContent(el_ArgStepId);
                    Element el_ArgActionId = new Element("arg");
                    el_ArgActionId.setAttribute("name", "action_id");
                    el_ArgActionId.setText(
                        (String) GraphicBeanContainer.hsh__ElementId.get(
                            step.getModel().getTimerProprty().getBeanAMPBP_Action()));
                    el_Function.addContent(el_ArgActionId);
                    Element el_ArgDaysTr = new Element("arg");
                    el_ArgDaysTr.setAttribute("name", "days");
                    el_ArgDaysTr.setText(step.getModel().getTimerProprty().getAMBP_Days());
                    el_Function.addContent(el_ArgDaysTr);
                    Element el_ArgHoursTr = new Element("arg");
                    el_ArgHoursTr.setAttribute("name", "hours");
                    el_ArgHoursTr.setText(step.getModel().getTimerProprty().getAMBP_Hours());
                    el_Function.addContent(el_ArgHoursTr);
                    Element el_ArgMinTr = new Element("arg");
                    el_ArgMinTr.setAttribute("name", "min");
                    el_ArgMinTr.setText(step.getModel().getTimerProprty().getAMBP_Min());
                    el_Function.addContent(el_ArgMinTr);
                    el_Trigger.addContent(el_Function);
                    el_Trigger.setAttribute("id", String.valueOf(n_CurrentTriggerId));
                    hsh_LinkBSIWAMBPATPA.put(step, String.valueOf(n_CurrentTriggerId));
                    n_CurrentTriggerId++;
                    el_TriggerFunctions.addContent(el_Trigger);
                }
                //
                //Create third trigger INITIAL_ACTION_TRIGGER_BEFORE_AMBP_NLU
                //
                if (step.getModel().getTimerProprty().getAMBP_NLName() != null) {
                    // List trigger through the shared builder with type 1 and mode 1. Only steps
                    // reach here, so the null finish table is not consulted.
                    Element el_Trigger =
                        _macrossCreateTrigger(
                            step,
                            1,
                            hsh_LinkBSIWAMBPATNLU,
                            n_CurrentTriggerId,
                            1,
                            null);
                    el_TriggerFunctions.addContent(el_Trigger);
                    n_CurrentTriggerId++;
                }
            }
        }
        //
        //Proceed all initial actions to create actions and results
        //
        EntityEnumeration ias = GraphicBeanContainer.getEntities().getInitialActionEnumeration();
        while (ias.hasMoreElements()) {
            InitialActionBean iab = (InitialActionBean) ias.nextEntity();
            // Only initial actions connected to a step produce an action element; the rest are
            // skipped without output. Each emitted action's children come in this order:
            // restrict-to, pre-functions, results, then post-functions when present.
            if (iab.isConnectWithStep()) {
                Element el_action = new Element("action");
                el_action.setAttribute("id",
                    (String) GraphicBeanContainer.hsh__ElementId.get(iab));
                el_action.setAttribute("name", iab.getLabel());
                Element el_RestrictTo = new Element("restrict-to");
                // restrict-to is always written, even when empty, and holds the initial action's
                // generated conditions only when it has some.
                if (iab.getModel().getConditions().isSomeConditions()) {
                    el_RestrictTo.addContent(iab.createConditions());
                }
                el_action.addContent(el_RestrictTo);
                Element el_PreFunctions = null;
                Element el_PostFunctions = null;
                if (el_FunctionsShedTriggerPMRTS != null) {
                    // A JDOM element can have only one parent, so each initial action receives its
                    // own deep clone of the shared PMRTS scheduling block rather than the block
                    // itself.
                    el_PreFunctions = (Element) el_FunctionsShedTriggerPMRTS.clone();
                    el_action.addContent(el_PreFunctions);
                }
                //
                //Create functions for attributes which only Initial Action can have
                //Add notif list function for updating notification
                //    
                if (el_PreFunctions == null) {
                    el_PreFunctions = new Element("pre-functions");
                    el_action.addContent(el_PreFunctions);
                }
                // Every emitted initial action gets UpdateNotifList as a pre-function, placed
                // after any cloned PMRTS scheduling.
                el_PreFunctions.addContent(__macrosCFUpdateNotificationList());
                StepBean step_Resulted = iab.getResult();
                //
                //Add trigger functions if action has AMBP
                //
                if (step_Resulted.getModel().getTimerProprty().getFlagAMBP()) {
                    if (el_PreFunctions == null) {
                        el_PreFunctions = new Element("pre-functions");
                        el_action.addContent(el_PreFunctions);
                    }
                    //
                    //Transfer trigger process action
                    //
                    if (step_Resulted.getModel().getTimerProprty().getBeanAMPBP_Action() != null) {
                        Element el_Function =
                            __macrossCreateFunctionSheduleTriggerAMBP(
                                step_Resulted,
                                false,
                                hsh_LinkBSIWAMBPATNPI,
                                hsh_LinkBSIWAMBPATPA,
                                -1,
                                null);
                        el_PreFunctions.addContent(el_Function);
                    }
                    //
                    //Transfer trigger notify initiator
                    //
                    if (step_Resulted.getModel().getTimerProprty().canAMBP_NotifyInitiator()) {
                        Element el_Function =
                            __macrossCreateFunctionSheduleTriggerAMBP(
                                step_Resulted,
                                true,
                                hsh_LinkBSIWAMBPATNPI,
                                hsh_LinkBSIWAMBPATPA,
                                -1,
                                null);
                        el_PreFunctions.addContent(el_Function);
                    }
                    //
                    //Transfer trigger notify notification list
                    //
                    if (step_Resulted.getModel().getTimerProprty().getAMBP_NLName() != null) {
                        Element el_Function =
                            __macrossCreateFunctionSheduleTriggerAMBP(
                                step_Resulted,
                                true,
                                hsh_LinkBSIWAMBPATNPI,
                                hsh_LinkBSIWAMBPATPA,
                                1,
                                hsh_LinkBSIWAMBPATNLU);
                        el_PreFunctions.addContent(el_Function);
                    }
                }
                if (step_Resulted.getModel().getNotificationProprty().isNotificationEnabled()) {
                    if (el_PostFunctions == null) {
                        el_PostFunctions = new Element("post-functions");
                    }
                    // Built with _sendFromIA set to true, so this notification never carries the
                    // dc_srsc flag.
                    el_PostFunctions.addContent(
                        _macrosCFSendNotificationWhenProcessReachStep(step_Resulted, true));
                }
                Element el_Results = new Element("results");
                // The initial action's single result goes unconditionally to the resulting step,
                // with join and split set to 0 and, if that step has a bug status id, an
                // UpdateBugStatus post-function inside the result.
                Element el_UnconditionalResult = buildElementResultForIa(step_Resulted);
                el_Results.addContent(el_UnconditionalResult);
                el_action.addContent(el_Results);
                if (el_PostFunctions != null) {
                    el_action.addContent(el_PostFunctions);
                }
                el_InitialActions.addContent(el_action);
            }
        }
        //
        //Count how much joins in step will be needed and asigns to this step a number and id
        //And identify all joins
        //
        int n_Joins = 0;
        // Join numbering: each step that has joined actions gets an id starting from 1, because
        // the counter is bumped before use. For example, two such steps met in that order get "1"
        // and "2", which leaves 0 to mean no join in result attributes.
        Hashtable hsh_Joins = new Hashtable();
        stepEnum = GraphicBeanContainer.getEntities().getStepEnumeration();
        while (stepEnum.hasMoreElements()) {
            StepBean step = (StepBean) stepEnum.nextEntity();
            List list_JoinedActions =
                step.getModel().getJoinedActions().getActions();
            if (list_JoinedActions.size() > 0) {
                n_Joins++;
                hsh_Joins.put(step, String.valueOf(n_Joins));
            }
        }
        //
        //Identify all actions after which should be made server dependet
        //task owner assignment
        //
        Hashtable hsh_AssignNextStepUser_DC = new Hashtable();
        EntityEnumeration actionsEnum = GraphicBeanContainer.getEntities().getActionEnumeration();
        while (actionsEnum.hasMoreElements()) {
            AbstractActionBean action = (AbstractActionBean) actionsEnum.nextEntity();
            if (!(action instanceof SplitedActionBean)
                && !action.isLoopAction()
                && action.getModel().getDConditions().canAssignNextStepUser()) {
                if (hsh_AssignNextStepUser_DC.get(action.getResultedStep()) == null) {
                    hsh_AssignNextStepUser_DC.put(action.getResultedStep(), action);
                }
            }
        }
        int n_Splits = 0;
        Element el_Splits = null;
        Element el_Joins = null;
        //If we must have joins
        //create elements representing them
        if (n_Joins > 0) {
            // The joins container exists only if some step is a join target; single join elements
            // are added to it the first time an action leading to that step is met.
            el_Joins = new Element("joins");
        }
        //Steps elements creation
        Hashtable hsh_InsertedJoins = new Hashtable();
        stepEnum = GraphicBeanContainer.getEntities().getStepEnumeration();
        while (stepEnum.hasMoreElements()) {
            StepBean step = (StepBean) stepEnum.nextEntity();
            // Each step element gets id and name, then an actions element if the step has actions,
            // then external-permissions wrapping a permission that holds the step's restrict-to.
            Element el_Step = new Element("step");
            Element el_ExternalPermissions = new Element("external-permissions");
            Element el_Permission = new Element("permission");
            Element el_RestrictTo = new Element("restrict-to");
            Element el_Conditions = null;
            el_Step.setAttribute("id", (String) GraphicBeanContainer.hsh__ElementId.get(step));
            el_Step.setAttribute("name", step.getLabel());
            // Step restrictions: ordinary conditions win. Otherwise DConditions produce an AND
            // conditions block holding SAI_UserIdConditions when the user is set at startup, or
            // else SANS_UserIdConditions when some action assigns the owner. If DConditions report
            // conditions but neither case applies, the AND block is written empty.
            if (step.getModel().getConditions().isSomeConditions()) {
                el_RestrictTo.addContent(step.createConditions());
            } else if (step.getModel().getDConditions().isSomeConditions()) {
                el_Conditions = new Element("conditions");
                el_Conditions.setAttribute("type", "AND");
                el_RestrictTo.addContent(el_Conditions);
                if (step.getModel().getDConditions().isUserInitAtStartup()) {
                    Element el_Condition = new Element("condition");
                    el_Condition.setAttribute("type", "class");
                    Element el_ArgClassName = new Element("arg");
                    el_ArgClassName.setAttribute("name", "class.name");
                    el_ArgClassName.setText(
                        "com.garvitor.workflow.wfserver.libs.users.SAI_UserIdConditions");
                    el_Condition.addContent(el_ArgClassName);
                    el_Conditions.addContent(el_Condition);
                } //Only is task owner assigned is before step
                else if (step.getModel().getDConditions().getActionInWhichOwnerIsAssigned() != null) {
                    Element el_Condition = new Element("condition");
                    el_Condition.setAttribute("type", "class");
                    Element el_ArgClassName = new Element("arg");
                    el_ArgClassName.setAttribute("name", "class.name");
                    el_ArgClassName.setText(
                        "com.garvitor.workflow.wfserver.libs.users.SANS_UserIdConditions");
                    el_Condition.addContent(el_ArgClassName);
                    el_Conditions.addContent(el_Condition);
                }
            }
            List list_NestedActions = step.getActions();
            if (list_NestedActions.size() > 0) {
                Element el_Actions = new Element("actions");
                for (int j = 0; j < list_NestedActions.size(); j++) {
                    AbstractActionBean action = (AbstractActionBean) list_NestedActions.get(j);
                    Element el_PreFunctions = null;
                    boolean is_PostFunctionsInResult = false;
                    // Each action element's children end up in this order: pre-functions, results,
                    // restrict-to, post-functions. pre-functions is attached first and keeps
                    // receiving unschedule and finish functions from later code, because the
                    // attached element is the same object that is filled afterwards.
                    Element el_Action = new Element("action");
                    el_Action.setAttribute("id", (String) GraphicBeanContainer.hsh__ElementId.get(action));
                    el_Action.setAttribute("name", action.getLabel());
                    //
                    //Add notif list function for updating notification
                    //
                    el_PreFunctions = new Element("pre-functions");
                    el_Action.addContent(el_PreFunctions);
                    // Every step action starts with UpdateNotifList, so it comes before any
                    // unschedule or finish function added below.
                    el_PreFunctions.addContent(__macrosCFUpdateNotificationList());
                    //
                    //Add restrict-to section
                    //
                    Element el_RestrictToForAction = new Element("restrict-to");
                    Element el_ActionsConditions = null;
                    // Action restrictions follow the step rules, except that the DConditions
                    // branch only ever adds SAI_UserIdConditions; without a startup user it writes
                    // an empty AND block.
                    if (action.getModel().getConditions().isSomeConditions()) {
                        el_RestrictToForAction.addContent(action.createConditions());
                    } else if (action.getModel().getDConditions().isSomeConditions()) {
                        el_ActionsConditions = new Element("conditions");
                        el_ActionsConditions.setAttribute("type", "AND");
                        el_RestrictToForAction.addContent(el_ActionsConditions);
                        if (action.getModel().getDConditions().isUserInitAtStartup()) {
                            Element el_Condition = new Element("condition");
                            el_Condition.setAttribute("type", "class");
                            Element el_ArgClassName = new Element("arg");
                            el_ArgClassName.setAttribute("name", "class.name");
                            el_ArgClassName.setText(
                                "com.garvitor.workflow.wfserver.libs.users.SAI_UserIdConditions");
                            el_Condition.addContent(el_ArgClassName);
                            el_ActionsConditions.addContent(el_Condition);
                        }
                    }
                    Element el_Results = new Element("results");
                    Element el_UnconditionalResult = null;
                    //
                    //Add to action section each result
                    //
                    //Check if action is conditional
                    if (action instanceof ActionWithConditionResultBean) {
                        ActionWithConditionResultBean action_WCR =
                            (ActionWithConditionResultBean) action;
                        boolean is_SomeCRNotLoop = false;
                        //Print all results
                        for (int z = 0; z < action_WCR.getConditionResults().size(); z++) {
                            ConditionResultBean bean_CR =
                                (ConditionResultBean) action_WCR.getConditionResults().get(z);
                            Element el_PostFunctionsR = null;
                            if (bean_CR.getModel().getVCProprty().getVarName() != null) {
                                Element el_CR = new Element("result");
                                el_CR.setAttribute("old-status", "Finished");
                                el_CR.setAttribute("join", "0");
                                el_CR.setAttribute("split", "0");
                                String str_StepId = null;
                                // A condition result with no result step loops back to the
                                // action's parent step. When a result step exists but has no
                                // element id, the parent step id is used as well, so the step
                                // attribute still gets a known step.
                                if (bean_CR.getResultStep() == null) {
                                    str_StepId =
                                        (String) GraphicBeanContainer.hsh__ElementId.get(
                                            action.getParentStep());
                                } //If it's not loop than we must remember it, fur further check
                                else {
                                    // is_SomeCRNotLoop becomes true as soon as one written result
                                    // points at a real step; after the loop it decides whether the
                                    // current step's AMBP jobs are unscheduled.
                                    is_SomeCRNotLoop = true;
                                    str_StepId =
                                        (String) GraphicBeanContainer.hsh__ElementId.get(
                                            bean_CR.getResultStep());
                                    if (str_StepId == null) {
                                        str_StepId =
                                            (String) GraphicBeanContainer.hsh__ElementId.get(
                                                action.getParentStep());
                                    }
                                }
                                el_CR.setAttribute("step", str_StepId);
                                Element el_ResConditions = new Element("conditions");
                                el_ResConditions.setAttribute("type", "AND");
                                // The single VariableCondition condition receives class.name,
                                // var_name, var_value, var_type, the optional var_system_value and
                                // comp_symbol, in that order.
                                Element el_Condition = new Element("condition");
                                el_Condition.setAttribute("type", "class");
                                Element el_ArgVarName = new Element("arg");
                                el_ArgVarName.setAttribute("name", "var_name");
                                el_ArgVarName.setText(bean_CR.getModel().getVCProprty().getVarName());
                                Element el_ArgVarType = new Element("arg");
                                el_ArgVarType.setAttribute("name", "var_type");
                                el_ArgVarType.setText(bean_CR.getModel().getVCProprty().getType());
                                Element el_ArgVarSystemValue = null;
                                String systemValue = bean_CR.getModel().getVCProprty().getSystemValue();
                                // var_system_value is added only when the property has a system
                                // value; otherwise the arg is absent rather than empty.
                                if (systemValue != null) {
	                                el_ArgVarSystemValue = new Element("arg");
	                                el_ArgVarSystemValue.setAttribute("name", "var_system_value");
	                                el_ArgVarSystemValue.setText(systemValue);                            	
                                }
                                Element el_ArgVarValue = new Element("arg");
                                el_ArgVarValue.setAttribute("name", "var_value");
                                // Boolean comparisons are normalised: a stored value of exactly
                                // "true" becomes ON and any other value, for example "false" or
                                // "TRUE", becomes OFF. Other types pass their value through
                                // unchanged.
                                if (bean_CR.getModel().getVCProprty().getType().equals("Boolean")) {
                                    if (bean_CR.getModel().getVCProprty().getVarValue().equals("true")) {
                                        el_ArgVarValue.setText("ON");
                                    } else {
                                        el_ArgVarValue.setText("OFF");
                                    }
                                } else {
                                    el_ArgVarValue.setText(bean_CR.getModel().getVCProprty().getVarValue());
                                }
                                Element el_ArgCompSymbol = new Element("arg");
                                el_ArgCompSymbol.setAttribute("name", "comp_symbol");
                                el_ArgCompSymbol.setText(bean_CR.getModel().getVCProprty().getComparsionSymbol());
                                Element el_ArgClassName = new Element("arg");
                                el_ArgClassName.setAttribute("name", "class.name");
                                el_ArgClassName.setText(
                                    "com.garvitor.workflow.wfserver.libs.utils.VariableCondition");
                                el_Condition.addContent(el_ArgClassName);
                                el_Condition.addContent(el_ArgVarName);
                                el_Condition.addContent(el_ArgVarValue);
                                el_Condition.addContent(el_ArgVarType);
                                if (el_ArgVarSystemValue != null) {
                                    el_Condition.addContent(el_ArgVarSystemValue);
                                }
                                el_Condition.addContent(el_ArgCompSymbol);                              
                                el_ResConditions.addContent(el_Condition);
                                el_CR.addContent(el_ResConditions);
                                // step_Resulted keeps the raw result step for the timer checks
                                // below, while step_CRResultStep falls back to the parent step so
                                // the notification is built for the step the result actually
                                // names.
                                StepBean step_Resulted = bean_CR.getResultStep();
                                StepBean step_CRResultStep = step_Resulted;
                                if (step_CRResultStep == null) {
                                    step_CRResultStep = action.getParentStep();
                                }
                                // Every conditional result gets a pre-functions element, even when
                                // nothing is added to it.
                                Element el_PreFunctionsCR = new Element("pre-functions");
                                el_CR.addContent(el_PreFunctionsCR);
                                //
                                //Must be created one separate block for step notification
                                //
                                if (step_CRResultStep.getModel().getNotificationProprty().isNotificationEnabled()) {
                                    if (el_PostFunctionsR == null) {
                                        el_PostFunctionsR = new Element("post-functions");
                                        is_PostFunctionsInResult = true;
                                    }
                                    el_PostFunctionsR.addContent(
                                        _macrosCFSendNotificationWhenProcessReachStep(
                                            step_CRResultStep,
                                            false));
                                }
                                //
                                //Create function for notify initator
                                //
                                if (!bean_CR.isLoop()) {
                                    if (bean_CR.getResultStep().getModel().getTimerProprty().getFlagAMBP()) {
                                        if (step_Resulted
                                            .getModel().getTimerProprty()
                                            .canAMBP_NotifyInitiator()) {
                                            Element el_Function =
                                                __macrossCreateFunctionSheduleTriggerAMBP(
                                                    step_Resulted,
                                                    true,
                                                    hsh_LinkBSIWAMBPATNPI,
                                                    hsh_LinkBSIWAMBPATPA,
                                                    -1,
                                                    null);
                                            el_PreFunctionsCR.addContent(el_Function);
                                        }
                                        if (step_Resulted
                                            .getModel().getTimerProprty()
                                            .getBeanAMPBP_Action()
                                            != null) {
                                            Element el_Function =
                                                __macrossCreateFunctionSheduleTriggerAMBP(
                                                    step_Resulted,
                                                    false,
                                                    hsh_LinkBSIWAMBPATNPI,
                                                    hsh_LinkBSIWAMBPATPA,
                                                    -1,
                                                    null);
                                            el_PreFunctionsCR.addContent(el_Function);
                                        }
                                        if (step_Resulted
                                            .getModel().getTimerProprty()
                                            .getAMBP_NLName()
                                            != null) {
                                            Element el_Function =
                                                __macrossCreateFunctionSheduleTriggerAMBP(
                                                    step_Resulted,
                                                    true,
                                                    hsh_LinkBSIWAMBPATNPI,
                                                    hsh_LinkBSIWAMBPATPA,
                                                    1,
                                                    hsh_LinkBSIWAMBPATNLU);
                                            el_PreFunctionsCR.addContent(el_Function);
                                        }
                                    }
                                }
                                //
                                //Calculte PMRTS for result
                                //
                                if (!bean_CR.isLoop()) {
                                    if (bean_CR.getResultStep().getModel().getTimerProprty().getFlagPMRTS()) {
                                        if (bean_CR
                                            .getResultStep()
                                            .getModel().getTimerProprty()
                                            .canPMRTS_NotifyInitiator()) {
                                            Element el_Function =
                                                __macrossCreateFunctionUnshedule(
                                                    (String) GraphicBeanContainer.hsh__ElementId.get(
                                                        bean_CR.getResultStep()),
                                                    "step",
                                                    "pmrts_ni");
                                            el_PreFunctions.addContent(el_Function);
                                        }
                                        if (bean_CR
                                            .getResultStep()
                                            .getModel().getTimerProprty()
                                            .getPMRTS_NLName()
                                            != null) {
                                            Element el_Function =
                                                __macrossCreateFunctionUnshedule(
                                                    (String) GraphicBeanContainer.hsh__ElementId.get(
                                                        bean_CR.getResultStep()),
                                                    "step",
                                                    "pmrts_nlu");
                                            el_PreFunctions.addContent(el_Function);
                                        }
                                    }
                                }
                                // post-functions exists only when the target step has
                                // notifications enabled, so results without notification carry
                                // only pre-functions and their condition.
                                if (el_PostFunctionsR != null) {
                                    el_CR.addContent(el_PostFunctionsR);
                                }
                                el_Results.addContent(el_CR);
                            }
                        }
                        //
                        //Unless this is a loop action whose results are all loops,
                        //unschedule the AMBP triggers of the step
                        //
                        if (is_SomeCRNotLoop || !action.isLoopAction()) {
                            if (el_PreFunctions == null) {
                                el_PreFunctions = new Element("pre-functions");
                                el_Action.addContent(el_PreFunctions);
                            }
                            if (step.getModel().getTimerProprty().getFlagAMBP()) {
                                if (step.getModel().getTimerProprty().canAMBP_NotifyInitiator()) {
                                    Element el_Function =
                                        __macrossCreateFunctionUnshedule(
                                            (String) GraphicBeanContainer.hsh__ElementId.get(step),
                                            "step",
                                            "ampb_ni");
                                    el_PreFunctions.addContent(el_Function);
                                }
                                if (step.getModel().getTimerProprty().getBeanAMPBP_Action() != null) {
                                    Element el_Function =
                                        __macrossCreateFunctionUnshedule(
                                            (String) GraphicBeanContainer.hsh__ElementId.get(step),
                                            "step",
                                            "ampb_pa");
                                    el_PreFunctions.addContent(el_Function);
                                }
                                if (step.getModel().getTimerProprty().getAMBP_NLName() != null) {
                                    Element el_Function =
                                        __macrossCreateFunctionUnshedule(
                                            (String) GraphicBeanContainer.hsh__ElementId.get(step),
                                            "step",
                                            "ampb_nlu");
                                    el_PreFunctions.addContent(el_Function);
                                }
                            }
                        }
                    }
                    //Create result for splitted action
                    if (action instanceof SplitedActionBean) {
                        SplitedActionBean split = (SplitedActionBean) action;
                        if (split.getResultedSteps().size() > 0) {
                            if (n_Splits == 0) {
                                el_Splits = new Element("splits");
                            }
                            n_Splits++;
                            Element el_Split = new Element("split");
                            el_Split.setAttribute("id", String.valueOf(n_Splits));
                            el_Splits.addContent(el_Split);
                            el_UnconditionalResult = buildElementResult(null,null,String.valueOf(n_Splits),null,null);
                            for (int z = 0; z < split.getResultedSteps().size(); z++) {
                                StepBean resultedStep = (StepBean) split.getResultedSteps().get(z);
                                // Each branch result gets pre-functions that schedule the target
                                // step's AMBP jobs and, if notifications are on, post-functions
                                // with SendNotification. PMRTS unscheduling for the target goes
                                // into the action-level pre-functions instead.
                                Element el_SplitUR = new Element("unconditional-result");
                                StepBean step_UNRResultStep = resultedStep;
                                if (step_UNRResultStep == null) {
                                    step_UNRResultStep = action.getParentStep();
                                }
                                Element el_PreFunctionsR = new Element("pre-functions");
                                el_SplitUR.addContent(el_PreFunctionsR);
                                Element el_PostFunctionsR = null;
                                //
                                //Must be created one separate block for step notification
                                //
                                if (step_UNRResultStep.getModel().getNotificationProprty().isNotificationEnabled()) {
                                    if (el_PostFunctionsR == null) {
                                        el_PostFunctionsR = new Element("post-functions");
                                        is_PostFunctionsInResult = true;
                                    }
                                    el_PostFunctionsR.addContent(
                                        _macrosCFSendNotificationWhenProcessReachStep(
                                            step_UNRResultStep,
                                            false));
                                }
                                if (resultedStep.getModel().getTimerProprty().getFlagAMBP()) {
                                    if (resultedStep.getModel().getTimerProprty().canAMBP_NotifyInitiator()) {
                                        Element el_Function =
                                            __macrossCreateFunctionSheduleTriggerAMBP(
                                                resultedStep,
                                                true,
                                                hsh_LinkBSIWAMBPATNPI,
                                                hsh_LinkBSIWAMBPATPA,
                                                -1,
                                                null);
                                        el_PreFunctionsR.addContent(el_Function);
                                    }
                                    if (resultedStep
                                        .getModel().getTimerProprty()
                                        .getBeanAMPBP_Action()
                                        != null) {
                                        Element el_Function =
                                            __macrossCreateFunctionSheduleTriggerAMBP(
                                                resultedStep,
                                                false,
                                                hsh_LinkBSIWAMBPATNPI,
                                                hsh_LinkBSIWAMBPATPA,
                                                -1,
                                                null);
                                        el_PreFunctionsR.addContent(el_Function);
                                    }
                                    if (resultedStep
                                        .getModel().getTimerProprty()
                                        .getAMBP_NLName()
                                        != null) {
                                        Element el_Function =
                                            __macrossCreateFunctionSheduleTriggerAMBP(
                                                resultedStep,
                                                true,
                                                hsh_LinkBSIWAMBPATNPI,
                                                hsh_LinkBSIWAMBPATPA,
                                                1,
                                                hsh_LinkBSIWAMBPATNLU);
                                        el_PreFunctionsR.addContent(el_Function);
                                    }
                                }
                                if (resultedStep
                                    .getModel().getTimerProprty()
                                    .getFlagPMRTS()) {
                                    if (resultedStep
                                        .getModel().getTimerProprty()
                                        .canPMRTS_NotifyInitiator()) {
                                        Element el_Function =
                                            __macrossCreateFunctionUnshedule(
                                                (String) GraphicBeanContainer.hsh__ElementId.get(resultedStep),
                                                "step",
                                                "pmrts_ni");
                                        el_PreFunctions.addContent(el_Function);
                                    }
                                    if (resultedStep
                                        .getModel().getTimerProprty()
                                        .getPMRTS_NLName()
                                        != null) {
                                        Element el_Function =
                                            __macrossCreateFunctionUnshedule(
                                                (String) GraphicBeanContainer.hsh__ElementId.get(resultedStep),
                                                "step",
                                                "pmrts_nlu");
                                        el_PreFunctions.addContent(el_Function);
                                    }
                                }
                                el_SplitUR.setAttribute("old-status", "Finished");
                                // The branch names its target step by element id, so it joins up
                                // with the step element emitted for that step.
                                el_SplitUR.setAttribute("step", 
                                (String) GraphicBeanContainer.hsh__ElementId.get(resultedStep));
                                if (el_PostFunctionsR != null) {
                                    el_SplitUR.addContent(el_PostFunctionsR);
                                }
                                el_Split.addContent(el_SplitUR);
                            }
                        }
                    } //Has joins condition
                    else if (
                        action.getResultedStep() != null && hsh_Joins.get(action.getResultedStep()) != null) {
                        el_UnconditionalResult =
                            buildElementResult(null, (String) hsh_Joins.get(action.getResultedStep()),null,null, null);
                        if (hsh_InsertedJoins.get(hsh_Joins.get(action.getResultedStep())) == null) {
                            Element el_Join = new Element("join");
                            el_Join.setAttribute(
                                "id",
                                (String) hsh_Joins.get(action.getResultedStep()));
                            el_Joins.addContent(el_Join);
                            // The join's unconditional result goes to the join step and carries
                            // that step's AMBP scheduling and notification, the same functions a
                            // plain result into the step would carry.
                            Element el_JoinUR = new Element("unconditional-result");
                            el_JoinUR.setAttribute("old-status", "Finished");
                            el_JoinUR.setAttribute(
                                "step",
                                (String) GraphicBeanContainer.hsh__ElementId.get(
                                    action.getResultedStep()));
                            Element el_PreFunctionsR = new Element("pre-functions");
                            el_JoinUR.addContent(el_PreFunctionsR);
                            el_Join.addContent(el_JoinUR);
                            Element el_PostFunctionsR = null;
                            //
                            //Must be created one separate block for step notification
                            //
                            if (action
                                .getResultedStep()
                                .getModel().getNotificationProprty()
                                .isNotificationEnabled()) {
                                if (el_PostFunctionsR == null) {
                                    el_PostFunctionsR = new Element("post-functions");
                                    is_PostFunctionsInResult = true;
                                }
                                el_PostFunctionsR.addContent(
                                    _macrosCFSendNotificationWhenProcessReachStep(
                                        action.getResultedStep(),
                                        false));
                            }
                            StepBean resultedStep = action.getResultedStep();
                            if (resultedStep.getModel().getTimerProprty().getFlagAMBP()) {
                                if (resultedStep.getModel().getTimerProprty().canAMBP_NotifyInitiator()) {
                                    Element el_Function =
                                        __macrossCreateFunctionSheduleTriggerAMBP(
                                            resultedStep,
                                            true,
                                            hsh_LinkBSIWAMBPATNPI,
                                            hsh_LinkBSIWAMBPATPA,
                                            -1,
                                            null);
                                    el_PreFunctionsR.addContent(el_Function);
                                }
                                if (resultedStep
                                    .getModel().getTimerProprty()
                                    .getBeanAMPBP_Action()
                                    != null) {
                                    Element el_Function =
                                        __macrossCreateFunctionSheduleTriggerAMBP(
                                            resultedStep,
                                            false,
                                            hsh_LinkBSIWAMBPATNPI,
                                            hsh_LinkBSIWAMBPATPA,
                                            -1,
                                            null);
                                    el_PreFunctionsR.addContent(el_Function);
                                }
                                if (resultedStep
                                    .getModel().getTimerProprty()
                                    .getAMBP_NLName()
                                    != null) {
                                    Element el_Function =
                                        __macrossCreateFunctionSheduleTriggerAMBP(
                                            resultedStep,
                                            true,
                                            hsh_LinkBSIWAMBPATNPI,
                                            hsh_LinkBSIWAMBPATPA,
                                            1,
                                            hsh_LinkBSIWAMBPATNLU);
                                    el_PreFunctionsR.addContent(el_Function);
                                }
                            }
                            if (resultedStep
                                .getModel().getTimerProprty()
                                .getFlagPMRTS()) {
                                if (resultedStep
                                    .getModel().getTimerProprty()
                                    .canPMRTS_NotifyInitiator()) {
                                    Element el_Function =
                                        __macrossCreateFunctionUnshedule(
                                            (String) GraphicBeanContainer.hsh__ElementId.get(resultedStep),
                                            "step",
                                            "pmrts_ni");
                                    el_PreFunctions.addContent(el_Function);
                                }
                                if (resultedStep
                                    .getModel().getTimerProprty()
                                    .getPMRTS_NLName()
                                    != null) {
                                    Element el_Function =
                                        __macrossCreateFunctionUnshedule(
                                            (String) GraphicBeanContainer.hsh__ElementId.get(resultedStep),
                                            "step",
                                            "pmrts_nlu");
                                    el_PreFunctions.addContent(el_Function);
                                }
                            }
                            if (el_PostFunctionsR != null) {
                                el_JoinUR.addContent(el_PostFunctionsR);
                            }
                            StepBean bean_Step = action.getResultedStep();
                            List list_JoinedActions =
                                bean_Step.getModel().getJoinedActions().getActions();
                            // step_list joins the parent step id of every joined action, each
                            // followed by a colon; for example parents with ids 3 and 5 give
                            // "3:5:". JoinConditions receives this list as its only argument
                            // besides class.name.
                            String str_StepList = "";
                            for (int z = 0;
                                z < list_JoinedActions.size();
                                z++) {
                                ActionBean action_Joined = (ActionBean) list_JoinedActions.get(z);
                                StepBean bean_JoinedActionStep = action_Joined.getParentStep();
                                str_StepList =
                                    str_StepList
                                        + (String) GraphicBeanContainer.hsh__ElementId.get(
                                            bean_JoinedActionStep);
                                str_StepList += ":";
                            }
                            Element el_JoinConditions = new Element("conditions");
                            el_JoinConditions.setAttribute("type", "AND");
                            Element el_JoinedCondition = new Element("condition");
                            el_JoinedCondition.setAttribute("type", "class");
                            Element el_ArgClassName = new Element("arg");
                            el_ArgClassName.setAttribute("name", "class.name");
                            el_ArgClassName.setText(
                                "com.garvitor.workflow.wfserver.libs.utils.JoinConditions");
                            el_JoinedCondition.addContent(el_ArgClassName);
                            Element el_ArgStepsList = new Element("arg");
                            el_ArgStepsList.setAttribute("name", "step_list");
                            el_ArgStepsList.setText(str_StepList);
                            el_JoinedCondition.addContent(el_ArgStepsList);
                            el_JoinConditions.addContent(el_JoinedCondition);
                            el_Join.addContent(el_JoinConditions);
                            // The stored value is only a marker; the lookup above tests for
                            // presence of the join id.
                            hsh_InsertedJoins.put(hsh_Joins.get(action.getResultedStep()), new Object());
                        }
                    } //Action with unconditional result
                    else {
                        // Plain unconditional result: the target is the resulted step, or the
                        // parent step when there is none, which keeps the process in that step.
                        StepBean step_UNRResultStep = action.getResultedStep();
                        if (step_UNRResultStep == null) {
                            step_UNRResultStep = action.getParentStep();
                        }
                        Element el_PreFunctionsR = new Element("pre-functions");
                        Element el_PostFunctionsR = null;
                        //
                        //Must be created one separate block for step notification
                        //
                        if ((action instanceof ActionBean
                            && !((ActionBean) action).isFinished())
                            || (action instanceof ActionWithConditionResultBean)) {
                            if (step_UNRResultStep.getModel().getNotificationProprty().isNotificationEnabled()) {
                                if (el_PostFunctionsR == null) {
                                    el_PostFunctionsR = new Element("post-functions");
                                    is_PostFunctionsInResult = true;
                                }
                                el_PostFunctionsR.addContent(
                                    _macrosCFSendNotificationWhenProcessReachStep(
                                        step_UNRResultStep,
                                        false));
                            }
                        }
                        StepBean step_Resulted = action.getResultedStep();
                        // AMBP scheduling and PMRTS unscheduling are skipped for loop actions; for
                        // the others both go into this result's pre-functions, while the
                        // conditional and split paths put PMRTS unscheduling at action level.
                        if (!action.isLoopAction() && step_Resulted.getModel().getTimerProprty().getFlagAMBP()) {
                            if (step_Resulted.getModel().getTimerProprty().canAMBP_NotifyInitiator()) {
                                Element el_Function =
                                    __macrossCreateFunctionSheduleTriggerAMBP(
                                        step_Resulted,
                                        true,
                                        hsh_LinkBSIWAMBPATNPI,
                                        hsh_LinkBSIWAMBPATPA,
                                        -1,
                                        null);
                                el_PreFunctionsR.addContent(el_Function);
                            }
                            if (step_Resulted
                                .getModel().getTimerProprty()
                                .getBeanAMPBP_Action()
                                != null) {
                                Element el_Function =
                                    __macrossCreateFunctionSheduleTriggerAMBP(
                                        step_Resulted,
                                        false,
                                        hsh_LinkBSIWAMBPATNPI,
                                        hsh_LinkBSIWAMBPATPA,
                                        -1,
                                        null);
                                el_PreFunctionsR.addContent(el_Function);
                            }
                            if (step_Resulted
                                .getModel().getTimerProprty()
                                .getAMBP_NLName()
                                != null) {
                                Element el_Function =
                                    __macrossCreateFunctionSheduleTriggerAMBP(
                                        step_Resulted,
                                        true,
                                        hsh_LinkBSIWAMBPATNPI,
                                        hsh_LinkBSIWAMBPATPA,
                                        1,
                                        hsh_LinkBSIWAMBPATNLU);
                                el_PreFunctionsR.addContent(el_Function);
                            }
                        }
                        if (!action.isLoopAction() && step_Resulted.getModel().getTimerProprty().getFlagPMRTS()) {
                            if (step_Resulted.getModel().getTimerProprty().canPMRTS_NotifyInitiator()) {
                                Element el_Function =
                                    __macrossCreateFunctionUnshedule(
                                        (String) GraphicBeanContainer.hsh__ElementId.get(step_Resulted),
                                        "step",
                                        "pmrts_ni");
                                el_PreFunctionsR.addContent(el_Function);
                            }
                            if (step_Resulted.getModel().getTimerProprty().getPMRTS_NLName()
                                != null) {
                                Element el_Function =
                                    __macrossCreateFunctionUnshedule(
                                        (String) GraphicBeanContainer.hsh__ElementId.get(step_Resulted),
                                        "step",
                                        "pmrts_nlu");
                                el_PreFunctionsR.addContent(el_Function);
                            }
                        }
                        // buildElementResult attaches these pre and post functions and may add
                        // UpdateBugStatus into the same post-functions when the target step has a
                        // bug status id.
                        el_UnconditionalResult =
                        buildElementResult(step_UNRResultStep, null, null, el_PreFunctionsR,el_PostFunctionsR);
                    }
                    el_Results.addContent(el_UnconditionalResult);
                    el_Action.addContent(el_Results);
                    el_Action.addContent(el_RestrictToForAction);
                    //
                    // create post function for this action, example update bugtraq status
                    //
                    Element elActionPostFunctions = new Element("post-functions");
                    List actionFunctions = action.getModel().getFunctions().getFunctionList();
                    for (int i = 0; i < actionFunctions.size(); i++) {
                        FunctionLocalDescriptor functionLocalDescriptor =
                            (FunctionLocalDescriptor) actionFunctions.get(i);
                        Element actionFunctionDOMElement = createElementFunction(functionLocalDescriptor);
                        elActionPostFunctions.addContent(actionFunctionDOMElement);
                    }
                    el_Action.addContent(elActionPostFunctions);
                    el_Actions.addContent(el_Action);
                    //Add functions for triggers unscheduling
                    if ((action.getClass().equals(ActionBean.class)
                        && !action.isLoopAction())
                        || (action.getClass().equals(ActionBean.class)
                            && action.isLoopAction()
                            && ((ActionBean) action).isFinished())
                        || (action instanceof SplitedActionBean
                            && ((SplitedActionBean) action).getResultedSteps().size() > 0)) {
                        if (el_PreFunctions == null) {
                            el_PreFunctions = new Element("pre-functions");
                            el_Action.addContent(el_PreFunctions);
                        }
                        if (step.getModel().getTimerProprty().getFlagAMBP()) {
                            if (step.getModel().getTimerProprty().canAMBP_NotifyInitiator()) {
                                Element el_Function =
                                    __macrossCreateFunctionUnshedule(
                                        (String) GraphicBeanContainer.hsh__ElementId.get(step),
                                        "step",
                                        "ampb_ni");
                                el_PreFunctions.addContent(el_Function);
                            }
                            if (step.getModel().getTimerProprty().getBeanAMPBP_Action() != null) {
                                Element el_Function =
                                    __macrossCreateFunctionUnshedule(
                                        (String) GraphicBeanContainer.hsh__ElementId.get(step),
                                        "step",
                                        "ampb_pa");
                                el_PreFunctions.addContent(el_Function);
                            }
                            if (step.getModel().getTimerProprty().getAMBP_NLName() != null) {
                                Element el_Function =
                                    __macrossCreateFunctionUnshedule(
                                        (String) GraphicBeanContainer.hsh__ElementId.get(step),
                                        "step",
                                        "ampb_nlu");
                                el_PreFunctions.addContent(el_Function);
                            }
                        }
                        if (step.getModel().getTimerProprty().getFlagPMRTS()) {
                            if (step.getModel().getTimerProprty().canPMRTS_NotifyInitiator()) {
                                Element el_Function =
                                    __macrossCreateFunctionUnshedule(
                                        (String) GraphicBeanContainer.hsh__ElementId.get(step),
                                        "step",
                                        "pmrts_ni");
                                el_PreFunctions.addContent(el_Function);
                            }
                            if (step.getModel().getTimerProprty().getPMRTS_NLName() != null) {
                                Element el_Function =
                                    __macrossCreateFunctionUnshedule(
                                        (String) GraphicBeanContainer.hsh__ElementId.get(step),
                                        "step",
                                        "pmrts_nlu");
                                el_PreFunctions.addContent(el_Function);
                            }
                        }
                    }
                    // Finish actions get their extra pre-functions last, after all the
                    // unscheduling above.
                    addNecessaryElementsToFinishActionElement(action, el_PreFunctions, el_Action, hsh_Finish);
                }
                el_Step.addContent(el_Actions);
            }
            // The permission wraps the step's restrict-to built at the start of this iteration, so
            // step conditions end up under external-permissions.
            el_Permission.addContent(el_RestrictTo);
            el_ExternalPermissions.addContent(el_Permission);
            el_Step.addContent(el_ExternalPermissions);
            el_Steps.addContent(el_Step);
        }
        //
        //Assemble whole workflow
        //
        if (el_TriggerFunctions != null) {
            el_Workflow.addContent(el_TriggerFunctions);
        }
        el_Workflow.addContent(el_InitialActions);
        el_Workflow.addContent(el_Steps);
        if (el_Splits != null) {
            el_Workflow.addContent(el_Splits);
        }
        if (el_Joins != null) {
            el_Workflow.addContent(el_Joins);
        }
        return el_Workflow;
    }
    /**
     * Acts only on ActionBean instances marked finished. It adds, in order, the finish's PMRTS
     * unschedulers, FinishProcess with the finish index, then the notification functions, all into
     * the action's pre-functions.
     */
    private static void addNecessaryElementsToFinishActionElement(
        AbstractActionBean action,
        Element el_PreFunctions,
        Element el_Action,
        Hashtable hsh_Finish) {
        if ((action instanceof ActionBean)
            && ((ActionBean) action).isFinished()) {
            // The returned element must be used, since the helper's reassignment of its parameter
            // does not reach this caller.
            el_PreFunctions = checkPreFunctionsForAction(el_PreFunctions, el_Action);
            addUnschedullerToFinish(action, hsh_Finish, el_PreFunctions);
            addFunctionSetProcessStatusCompleteToFinish(hsh_Finish, action, el_PreFunctions);
            addNecessaryNotificationsFunctionsToFinish(el_PreFunctions, action);
        }
    }
    /**
     * Adds initiator, list and participant notifications in that fixed order, each only when its
     * setting asks for it.
     */
    static void addNecessaryNotificationsFunctionsToFinish(Element el_PreFunctions, AbstractActionBean action) {
        addFunctionNotifyProcessInitiatorToFinish(el_PreFunctions, action);
        addFunctionSendNotificationsToProcessListToFinish(el_PreFunctions, action);
        addFunctionSendNotificationsToProcessParticipantsToFinish(el_PreFunctions, action);
    }
    /**
     * Encodes variable names as numbered arguments: variables_count holds the size and the names
     * go to notification_variable_1 upward in iteration order. Example: ["a","b"] gives
     * variables_count 2, notification_variable_1 a and notification_variable_2 b; an empty
     * collection gives only variables_count 0. A null name would make Hashtable.put throw
     * NullPointerException.
     */
    private static Map createNotificationVariablesFunctionArguments(Collection notificationVariables) {
        Map functionArguments = new Hashtable();
        int numOfVars = notificationVariables.size();
        functionArguments.put("variables_count", String.valueOf(numOfVars));
        int variableCounter = 0;
        Iterator iterator = notificationVariables.iterator();
        while (iterator.hasNext()) {
            // The counter is bumped before use, so numbering starts at 1, not 0.
            variableCounter++;
            String variableName = (String) iterator.next();
            functionArguments.put("notification_variable_" + variableCounter, variableName);
        }
        return functionArguments;
    }
    /**
     * Participant notification is a NotifyProcessParticipantsAboutFinish function whose only
     * arguments besides class.name are the numbered notification variables.
     */
    private static void addFunctionSendNotificationsToProcessParticipantsToFinish(Element el_PreFunctions, AbstractActionBean actionBean) {
        NotificationProperty beanNotificationProperty = actionBean.getModel().getNotificationProprty();
        if (beanNotificationProperty.isNeededNotificationToProcessParticipants()) {
            Map functionArguments = new Hashtable();
            Collection notificationVariables = beanNotificationProperty.getNotificationVariables();
            Map notificationVariablesFunctionArguments = createNotificationVariablesFunctionArguments(notificationVariables);
            functionArguments.putAll(notificationVariablesFunctionArguments);
            Element el_FunctionNPP =
                createElementFunction(
                    "com.garvitor.workflow.wfserver.scripts.functions.NotifyProcessParticipantsAboutFinish",
                    functionArguments);
            el_PreFunctions.addContent(el_FunctionNPP);
        }
    }
    private static void addFunctionNotifyProcessInitiatorToFinish(Element el_PreFunctions, AbstractActionBean actionBean) {
        NotificationProperty beanNotificationProperty = actionBean.getModel().getNotificationProprty();
        // Initiator notification uses SendNotifToPI with nm set to nmpf plus the numbered
        // variables; putAll merges them into one map, and their keys never equal nm.
        if (beanNotificationProperty.isNeededNotificationToProcessInitiator()) {
            Map functionArguments = new Hashtable();
            functionArguments.put("nm", "nmpf");
            Collection notificationVariables = beanNotificationProperty.getNotificationVariables();
            Map notificationVariablesFunctionArguments = createNotificationVariablesFunctionArguments(notificationVariables);
            functionArguments.putAll(notificationVariablesFunctionArguments);
            Element el_FunctionNPI =
                createElementFunction(
                    "com.garvitor.workflow.wfserver.libs.utils.functions.SendNotifToPI",
                    functionArguments);
            el_PreFunctions.addContent(el_FunctionNPI);
        }
    }
    private static void addFunctionSendNotificationsToProcessListToFinish(Element el_PreFunctions, AbstractActionBean action) {
        // List notification reuses SendNotification with nl and the sn_not_ab_finish flag; unlike
        // the initiator and participant forms it carries no notification variables.
        if (action.getModel().getNotificationProprty().getNotificationListName() != null) {
            Element el_FunctionNPI = new Element("function");
            el_FunctionNPI.setAttribute("type", "class");
            Element el_NPIArgClassName = new Element("arg");
            el_NPIArgClassName.setAttribute("name", "class.name");
            el_NPIArgClassName.setText(
                "com.garvitor.workflow.wfserver.libs.utils.functions.SendNotification");
            el_FunctionNPI.addContent(el_NPIArgClassName);
            Element el_ArgNM = new Element("arg");
            el_ArgNM.setAttribute("name", "nl");
            el_ArgNM.setText(
                action.getModel().getNotificationProprty().getNotificationListName());
            el_FunctionNPI.addContent(el_ArgNM);
            el_FunctionNPI.addContent(createArgFinishFlagForNotification());
            el_PreFunctions.addContent(el_FunctionNPI);
        }
    }
    /**
     * A flag argument that only the finish list notification appends.
     */
    private static Element createArgFinishFlagForNotification() {
        return createFunctionArgument("sn_not_ab_finish", "on");
    }
    private static void addFunctionSetProcessStatusCompleteToFinish(
        Hashtable hsh_Finish,
        AbstractActionBean action,
        Element el_PreFunctions) {
        // FinishProcess receives the finish index from hsh_Finish as finish_id and is added for
        // every finished action passed in, with no further condition.
        Element el_FunctionFP = new Element("function");
        el_FunctionFP.setAttribute("type", "class");
        Element el_FuncArgClassName = new Element("arg");
        el_FuncArgClassName.setAttribute("name", "class.name");
        el_FuncArgClassName.setText(
            "com.garvitor.workflow.wfserver.libs.utils.functions.FinishProcess");
        el_FunctionFP.addContent(el_FuncArgClassName);
        Element el_ArgFinishId = new Element("arg");
        el_ArgFinishId.setAttribute("name", "finish_id");
        el_ArgFinishId.setText((String) hsh_Finish.get(action));
        el_FunctionFP.addContent(el_ArgFinishId);
        el_PreFunctions.addContent(el_FunctionFP);
    }
    private static void addUnschedullerToFinish(AbstractActionBean action, Hashtable hsh_Finish, Element el_PreFunctions) {
        // Only PMRTS jobs are unscheduled for finishes, keyed by the finish index with bean_mode
        // finish; AMBP triggers are built only for steps in this class, so finishes have none to
        // cancel.
        if (action.getModel().getTimerProprty().getFlagPMRTS()) {
            if (action.getModel().getTimerProprty().canPMRTS_NotifyInitiator()) {
                Element el_Function =
                    __macrossCreateFunctionUnshedule(
                        (String) hsh_Finish.get(action),
                        "finish",
                        "pmrts_ni");
                el_PreFunctions.addContent(el_Function);
            }
            //Add unshedule function for nl list earlier than it must be performed
            if (action.getModel().getTimerProprty().getPMRTS_NLName() != null) {
                Element el_Function =
                    __macrossCreateFunctionUnshedule(
                        (String) hsh_Finish.get(action),
                        "finish",
                        "pmrts_nlu");
                el_PreFunctions.addContent(el_Function);
            }
        }
    }
    /**
     * Returns the given pre-functions element, or creates one, attaches it to the action and
     * returns that; callers must use the return value.
     */
    private static Element checkPreFunctionsForAction(Element el_PreFunctions, Element el_Action) {
        if (el_PreFunctions == null) {
            el_PreFunctions = new Element("pre-functions");
            el_Action.addContent(el_PreFunctions);
        }
        return el_PreFunctions;
    }
    /**
     * Initial actions pass only the step, so the result gets no pre or post functions besides a
     * possible UpdateBugStatus.
     */
    private static Element buildElementResultForIa(StepBean step_Resulted) {
        return buildElementResult(step_Resulted,null, null, null, null);
    }
    /**
     * Builds an unconditional-result with old-status Finished; join and split default to 0 when no
     * id is given. Pre and post functions must be attached before the bug-status function, because
     * getPostFunctionsElement reuses an existing post-functions child and would otherwise create a
     * second one. The early join of 0 is rewritten by setAttributeJoinId.
     */
    private static Element buildElementResult(StepBean step_Resulted, String joinId, String splitId, Element preFunctions, Element postFunctions ) {
        Element el_UnconditionalResult = new Element("unconditional-result");
        el_UnconditionalResult.setAttribute("old-status", "Finished");
        el_UnconditionalResult.setAttribute("join", "0");
        setPreAndPostFunctions(preFunctions, el_UnconditionalResult, postFunctions);
        setResultedStepIdAttribute(el_UnconditionalResult, step_Resulted);
        addFunctionUpdateBugStatus(step_Resulted, el_UnconditionalResult);
        setAttributeJoinId(joinId, el_UnconditionalResult);
        setAttributeSplitId(splitId, el_UnconditionalResult);
        return el_UnconditionalResult;
    }
    private static void setPreAndPostFunctions(Element preFunctions, Element el_UnconditionalResult, Element postFunctions) {
        if (preFunctions != null) {
            el_UnconditionalResult.addContent(preFunctions);
        }      
        if (postFunctions != null) {
            el_UnconditionalResult.addContent(postFunctions);
        }
    }
    private static void setAttributeJoinId(String joinId, Element el_UnconditionalResult) {
        // A null id means no join; the result then keeps join 0.
        if (joinId != null) {
            el_UnconditionalResult.setAttribute("join", joinId);
        } else {
            el_UnconditionalResult.setAttribute("join", "0");
        }
    }
    private static void setAttributeSplitId(String splitId, Element el_UnconditionalResult) {
        // A null id means no split; the result then gets split 0.
        if (splitId != null) {
            el_UnconditionalResult.setAttribute("split", splitId);
        } else {
            el_UnconditionalResult.setAttribute("split", "0");
        }
    }
    private static void setResultedStepIdAttribute(Element el_UnconditionalResult, StepBean resultStepId) {
        // A null step leaves the step attribute off, as for split results that name a split id
        // instead.
        if (resultStepId != null) {
            el_UnconditionalResult.setAttribute("step", (String) GraphicBeanContainer.hsh__ElementId.get(resultStepId));
        }
    }
    private static void addFunctionUpdateBugStatus(StepBean resultedStep, Element result) {
        // Needs a step with a bug status id; the function is appended to the result's existing
        // post-functions or to a new one.
        if (resultedStep != null && resultedStep.getModel().getBugStatusProperty().getBugStatusId() != null ) {
            Element postFunctions = getPostFunctionsElement(result);
            postFunctions.addContent(createelEmentFunctionUpdateBugStatus(resultedStep));
        }
    }
    private static Element createelEmentFunctionUpdateBugStatus(StepBean resultedStep) {
        // UpdateBugStatus takes the status id as status_id beside class.name.
        Element function = createFunction();
        function.addContent(
            createFunctionArgument(
                "class.name",
                "com.garvitor.workflow.wfserver.scripts.functions.UpdateBugStatus"));
        function.addContent(
            createFunctionArgument(
                "status_id",  resultedStep.getModel().getBugStatusProperty().getBugStatusId()));
        return function;
    }
    //Create node for argument
    private static Element createFunctionArgument(String argName, String argValue) {
        // Same arg shape the inline builders above create by hand: the name goes in the name
        // attribute and the value becomes the text.
        Element el_FuncArgClassName = new Element("arg");
        el_FuncArgClassName.setAttribute("name", argName);
        el_FuncArgClassName.setText(argValue);
        return el_FuncArgClassName;
    }
    //Create node for class function
    private static Element createFunction() {
        Element function = new Element("function");
        function.setAttribute("type", "class");
        return function;
    }
    //Try to get post functions or create if it does not exists
    private static Element getPostFunctionsElement(Element result) {
        // getChild looks only at direct children and returns the first post-functions, so nested
        // ones are not found.
        Element postFunctions = result.getChild("post-functions");
        if (postFunctions == null) {
            postFunctions = new Element("post-functions");
            result.addContent(postFunctions);
        }
        return postFunctions;
    }
    /**
     * Create function schedule trigger functions in initial actions
     */
    private static Element __macrosCreateFunctionScheduleTriggerForPMRTS(
        GenericGraphicBean _bean,
        int _triggerId,
        String _jobMode,
        Hashtable _hshFinish) {
        // ScheduleJob for a PMRTS trigger: trigger_id, then step_id or finish_id depending on the
        // bean kind, bean_mode, bean_name, job_mode and the PMRTS interval. Finishes are
        // identified by their index in _hshFinish and steps by their element id, the same ids
        // their triggers were given.
        Element el_Function = new Element("function");
        el_Function.setAttribute("type", "class");
        Element el_FuncArgClassName = new Element("arg");
        el_FuncArgClassName.setAttribute("name", "class.name");
        el_FuncArgClassName.setText("com.garvitor.workflow.wfserver.libs.utils.functions.ScheduleJob");
        el_Function.addContent(el_FuncArgClassName);
        Element el_ArgTriggerId = new Element("arg");
        el_ArgTriggerId.setAttribute("name", "trigger_id");
        el_ArgTriggerId.setText(String.valueOf(_triggerId));
        el_Function.addContent(el_ArgTriggerId);
        Element el_ArgFunStepId = new Element("arg");
        if (_bean instanceof StepBean) {
            el_ArgFunStepId.setAttribute("name", "step_id");
            el_ArgFunStepId.setText((String) GraphicBeanContainer.hsh__ElementId.get(_bean));
        } else {
            el_ArgFunStepId.setAttribute("name", "finish_id");
            el_ArgFunStepId.setText((String) _hshFinish.get(_bean));
        }
        el_Function.addContent(el_ArgFunStepId);
        Element el_ArgBeanMode = new Element("arg");
        el_ArgBeanMode.setAttribute("name", "bean_mode");
        if (_bean instanceof StepBean) {
            el_ArgBeanMode.setText("step");
        } else {
            el_ArgBeanMode.setText("finish");
        }
        el_Function.addContent(el_ArgBeanMode);
        //
        //Write bean name
        //
        Element el_BeanName = new Element("arg");
        el_BeanName.setAttribute("name", "bean_name");
        el_BeanName.setText(_bean.getLabel());
        el_Function.addContent(el_BeanName);
        Element el_ArgJobMode = new Element("arg");
        el_ArgJobMode.setAttribute("name", "job_mode");
        el_ArgJobMode.setText(_jobMode);
        el_Function.addContent(el_ArgJobMode);
        Element el_ArgDays = new Element("arg");
        el_ArgDays.setAttribute("name", "days");
        el_ArgDays.setText(_bean.getModel().getTimerProprty().getPMRTS_Days());
        el_Function.addContent(el_ArgDays);
        Element el_ArgHours = new Element("arg");
        el_ArgHours.setAttribute("name", "hours");
        el_ArgHours.setText(_bean.getModel().getTimerProprty().getPMRTS_Hours());
        el_Function.addContent(el_ArgHours);
        Element el_ArgMin = new Element("arg");
        el_ArgMin.setAttribute("name", "min");
        el_ArgMin.setText(_bean.getModel().getTimerProprty().getPMRTS_Min());
        el_Function.addContent(el_ArgMin);
        return el_Function;
    }
    /**
     * Create function schedule trigger functions for AMBP triggers
     */
    private static Element __macrossCreateFunctionSheduleTriggerAMBP(
        StepBean _step,
        boolean _tmNotifyPI,
        Hashtable _triggersNPI,
        Hashtable _triggersPA,
        int _triggerType,
        Hashtable _triggerHash) {
        // ScheduleJob for an AMBP trigger of a step. The trigger id is not passed in but looked
        // up: with _triggerType -1 the boolean picks the NPI or PA table, otherwise _triggerHash
        // is used, so the trigger must already be recorded for this step. Example: type -1 with
        // false reads the PA table and writes job_mode ampb_pa; type 1 reads _triggerHash and
        // writes ampb_nlu.
        Element el_Function = new Element("function");
        el_Function.setAttribute("type", "class");
        String str_Days = null;
        String str_Hours = null;
        String str_Min = null;
        //Get intervals for trigger
        str_Days = _step.getModel().getTimerProprty().getAMBP_Days();
        str_Hours = _step.getModel().getTimerProprty().getAMBP_Hours();
        str_Min = _step.getModel().getTimerProprty().getAMBP_Min();
        Element el_FuncArgClassName = new Element("arg");
        el_FuncArgClassName.setAttribute("name", "class.name");
        el_FuncArgClassName.setText("com.garvitor.workflow.wfserver.libs.utils.functions.ScheduleJob");
        el_Function.addContent(el_FuncArgClassName);
        Hashtable hsh_Triggers = null;
        if (_triggerType == -1) {
            if (_tmNotifyPI) {
                hsh_Triggers = _triggersNPI;
            } else {
                hsh_Triggers = _triggersPA;
            }
        } else {
            hsh_Triggers = _triggerHash;
        }
        Element el_ArgTriggerId = new Element("arg");
        el_ArgTriggerId.setAttribute("name", "trigger_id");
        el_ArgTriggerId.setText((String) hsh_Triggers.get(_step));
        el_Function.addContent(el_ArgTriggerId);
        Element el_ArgFunStepId = new Element("arg");
        el_ArgFunStepId.setAttribute("name", "step_id");
        el_ArgFunStepId.setText((String) GraphicBeanContainer.hsh__ElementId.get(_step));
        el_Function.addContent(el_ArgFunStepId);
        Element el_ArgBeanMode = new Element("arg");
        el_ArgBeanMode.setAttribute("name", "bean_mode");
        el_ArgBeanMode.setText("step");
        el_Function.addContent(el_ArgBeanMode);
        //
        //Write bean name
        //
        Element el_BeanName = new Element("arg");
        el_BeanName.setAttribute("name", "bean_name");
        el_BeanName.setText(_step.getLabel());
        el_Function.addContent(el_BeanName);
        Element el_ArgDays = new Element("arg");
        el_ArgDays.setAttribute("name", "days");
        el_ArgDays.setText(str_Days);
        el_Function.addContent(el_ArgDays);
        Element el_ArgHours = new Element("arg");
        el_ArgHours.setAttribute("name", "hours");
        el_ArgHours.setText(str_Hours);
        el_Function.addContent(el_ArgHours);
        Element el_ArgMin = new Element("arg");
        el_ArgMin.setAttribute("name", "min");
        el_ArgMin.setText(str_Min);
        el_Function.addContent(el_ArgMin);
        String str_JobMode = null;
        if (_triggerType == -1) {
            if (_tmNotifyPI) {
                str_JobMode = "ampb_ni";
            } else {
                str_JobMode = "ampb_pa";
            }
        } else {
            // Only type 1 maps to a job mode here; any other type apart from -1 leaves str_JobMode
            // null.
            switch (_triggerType) {
                case 1 :
                    str_JobMode = "ampb_nlu";
            }
        }
        Element el_ArgJobMode = new Element("arg");
        el_ArgJobMode.setAttribute("name", "job_mode");
        el_ArgJobMode.setText(str_JobMode);
        el_Function.addContent(el_ArgJobMode);
        return el_Function;
    }
    /**
     * Create function for unscheduling a job
     */
    private static Element __macrossCreateFunctionUnshedule(
        String _beanId,
        String _beanMode,
        String _jobMode) {
        // UnscheduleJob names the job by bean_id, job_mode and bean_mode, matching what the
        // schedule builders wrote for the same bean: element id or finish index, step or finish,
        // and a job mode such as pmrts_ni or ampb_nlu.
        Element el_Function = new Element("function");
        el_Function.setAttribute("type", "class");
        Element el_FuncArgClassName = new Element("arg");
        el_FuncArgClassName.setAttribute("name", "class.name");
        el_FuncArgClassName.setText("com.garvitor.workflow.wfserver.libs.utils.functions.UnscheduleJob");
        el_Function.addContent(el_FuncArgClassName);
        Element el_ArgBeanId = new Element("arg");
        el_ArgBeanId.setAttribute("name", "bean_id");
        el_ArgBeanId.setText(_beanId);
        el_Function.addContent(el_ArgBeanId);
        Element el_ArgJonMode = new Element("arg");
        el_ArgJonMode.setAttribute("name", "job_mode");
        el_ArgJonMode.setText(_jobMode);
        el_Function.addContent(el_ArgJonMode);
        Element el_ArgBeanMode = new Element("arg");
        el_ArgBeanMode.setAttribute("name", "bean_mode");
        el_ArgBeanMode.setText(_beanMode);
        el_Function.addContent(el_ArgBeanMode);
        return el_Function;
    }
    /**
     * Create function for construction notification list
     */
    private static Element __macrosCFUpdateNotificationList() {
        // Returns a new element on each call; every action needs its own, because a JDOM element
        // can belong to only one parent.
        Element el_Function = new Element("function");
        el_Function.setAttribute("type", "class");
        Element el_FuncArgClassName = new Element("arg");
        el_FuncArgClassName.setAttribute("name", "class.name");
        el_FuncArgClassName.setText("com.garvitor.workflow.wfserver.libs.utils.functions.UpdateNotifList");
        el_Function.addContent(el_FuncArgClassName);
        return el_Function;
    }
    /**
     * Create sequence of steps owners for send notification function
     */
    private static String __createSequenceOfStepsOwnersForFunctionSendNotification(StepBean _step) {
        // Builds the somix value: each owner contraction of each secondary pool is followed by |,
        // and each pool is closed by :. Example: pools [A, B] and [C] give "A|B|:C|:"; a pool with
        // no owners adds just ":", and no pools give an empty string.
        String str_Seq = "";
        List list_SP = _step.getModel().getConditions().getAllSecondaryPools();
        for (int i = 0; i < list_SP.size(); i++) {
            SecondaryPool sp = (SecondaryPool) list_SP.get(i);
            for (int j = 0; j < sp.getOwners().size(); j++) {
                AbstractOwner owner = (AbstractOwner) sp.getOwners().get(j);
                str_Seq = str_Seq + owner.getContraction() + "|";
            }
            str_Seq += ":";
        }
        return str_Seq;
    }
}
