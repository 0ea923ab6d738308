/*
 * Sends workflow e-mail notifications when run as an OSWorkflow function. execute builds a
 * de-duplicated owner list in one of two ways. If somix is present, it parses colon-separated
 * sequences of '|'-joined user, group, role and field tokens and resolves them through
 * UsersInformationAPI. Otherwise, if sodc is set, it reads ID sequences stored in the process's
 * dynamic-conditions property set. A second list comes from a named notification list in the
 * variables, plus the process initiator when pi is set; both lists share one mail context of
 * process name, ID and current step names. Owners are mailed first and the special list second,
 * each with a mail type chosen from the finish flag and step_type_us.
 */
package com.garvitor.workflow.wfserver.libs.utils.functions;

import com.garvitor.workflow.wfserver.WorkflowServer;
import com.garvitor.workflow.wfserver.opensymphony.os_workflow.spi.IExtendedWorkflowEntry;
import com.garvitor.workflow.wfserver.opensymphony.propertyset.ExtendedPropertySetManager;
import com.garvitor.workflow.wfserver.persistance.users.UsersInformationAPI;
import com.garvitor.workflow.wfserver.services.MailUtil;
import com.garvitor.workflow.wfserver.workflow.ExtendedWorkflow;
import com.garvitor.workflow.wfserver.workflow.WorkflowException;
import com.garvitor.workflow.wse.ICommon;
import com.garvitor.workflow.wse.IConditionDTDDescr;
import com.garvitor.workflow.wse.IDynamicConditions;
import com.garvitor.workflow.wse.IFunctionDTDDescr;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.FunctionProvider;
import com.opensymphony.workflow.loader.StepDescriptor;
import com.opensymphony.workflow.loader.WorkflowDescriptor;
import com.opensymphony.workflow.spi.Step;
import com.opensymphony.workflow.spi.WorkflowEntry;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 *
 * @function                SendNotification
 * @class                   com.garvitor.workflow.wfserver.libs.utils.functions.SendNotification;
 * @description             В качестве параметра принимает строку вида
 *                                  pi: указывает, что нужно отправить сообщение инициатору процесса.
 *                                  us_1: указывает, что нужно отправить сообщение пользователю, с ID - 1
 *                                  gr_1: указывает, что нужно отправить сообщение всем пользователям
 *                                        группы с ID - 1.
 *                                  rl_3: указывает, что нужно отправить сообщение всем пользователям,
 *                                        которые играют роли с ID - 3.
 *
 *
 * @parammeter   nl              имя списка, которым нужно "дополнить" список пользователей, которым
 *                               будет отправлено сообщение.
 * @param pi                     Если этот параметр указан, то сообщение отправится инициатору процесса.
 * @param somix                  Указатель для получения обязательных пользователей,
 *                               их групп и ролей.
 *
 * @param sn_not_ab_finish       Свидетельствует о том, что нужно отправить сообщение о завершении процесса.
 *
 * @param step_id                Идентификатор шага, для которого задано динамическое условие для шага.
 * @param dc_sai                 Если этот параметр указан, то сообщение отправится
 *                               всем пользователям, которые находятся в списке,
 *                               сохранённом для этого шага в динамических условиях процесса.
 *
 */
public class SendNotification implements FunctionProvider, IFunctionDTDDescr, ICommon,IDynamicConditions,
        IConditionDTDDescr  {
    private Log logger = LogFactory.getLog(SendNotification.class);

    /**
     * The process entry is read from the variables under "entry". Resolution errors either return
     * early or throw into the catch-all at the end, so an error while building either recipient
     * list means no mail goes out at all.
     */
    public void execute(Map inputs, Map args, Map variables) {
        String FUNCTION_PREFIX = "send notification:execute";
        try {
            final String HASH_KEY_GROUP_LIST = "GROUP_LIST";
            final String HASH_KEY_USER_LIST = "USER_LIST";
            final String HASH_KEY_ROLE_LIST = "ROLE_LIST";
            IExtendedWorkflowEntry pic= (IExtendedWorkflowEntry)variables.get("entry");

            // Without the process entry no owner, initiator or step name can be resolved, so the
            // function only logs and returns.
            if (pic==null){
                logger.error(FUNCTION_PREFIX+" | "+"Can't get information about process");
                return;
            }
            // The decimal process ID is used only to build the dynamic-conditions property set key
            // and property names in the sodc branch.
            String str_ProcessId = String.valueOf(pic.getId());
            /**
             * Если PI Enabled - сообщение пойдет пользователю, запустившему процесс
             */
            boolean flag_sendToPI = args.get("pi")!=null;

            /**
             * Если StaticDC Enabled, тогда сообщение пойдет всем пользователям,
             * которые указаны в значении атрибута somix.
             */
            boolean flag_sendToOwners = args.get("somix")!=null;
            
            /**
             * Если указан sodc, получатели берутся из динамических условий процесса.
             */
            boolean is_DCEnabled = args.get("sodc")!=null;

            /**
             * Если флаг выставлен, отправляется сообщение о завершении.
             */
            boolean isMessageAboutFinish  =  getFlagMessageAboutFinish(args);

            /**
             * Сюда будут помещены все участники процесса, которые подлежат оповещению.
             */
            List list_AllOwners = new ArrayList();
            // somix takes precedence, and sodc is consulted only when somix is absent. Example:
            // "pi:gr_3|rl_5" gives two sequences, the initiator alone and the members of group 3
            // who also play role 5.
            if (flag_sendToOwners){
                String str_MixedSeq = (String)args.get("somix");
                StringTokenizer st = new StringTokenizer(str_MixedSeq,":");

                List list_AllSequences = new ArrayList(); //Вот в этом списке будут хранится все последовательности.
                while(st.hasMoreTokens()){
                    String str_SubSequence  = st.nextToken();   //Это под-последовательность
                    // StringTokenizer already drops empty tokens between adjacent colons, so this
                    // check mainly catches a lone space, as in "pi: :us_4".
                    if (str_SubSequence.length()==0||str_SubSequence.equals(" ")){
                        continue;
                    }
                    StringTokenizer st_Sub = new StringTokenizer(str_SubSequence,"|");
                    // Each sequence keeps its own user, group and role lists under fixed keys, so
                    // the second loop can classify it by how many of each it holds.
                    Hashtable hsh_SubSequence = new Hashtable(); //Сюда нужно помещать листы, для каждой подпоследовательности

                    List list_Users = new ArrayList();                          //Юзера для подпоследовательности
                    List list_Groups = new ArrayList();                         //Группы для подпоследовательности
                    List list_Roles = new ArrayList();                          //Роли для подпоследовательности
                    hsh_SubSequence.put(HASH_KEY_USER_LIST,list_Users);
                    hsh_SubSequence.put(HASH_KEY_GROUP_LIST,list_Groups);
                    hsh_SubSequence.put(HASH_KEY_ROLE_LIST,list_Roles);
                    while(st_Sub.hasMoreTokens()){
                        // Tokens that match none of the branches below are ignored without any log
                        // entry.
                        String str_Contraction = st_Sub.nextToken();
                        if (str_Contraction.equals("pi")){          //Инициатор процесса
                            list_Users.add(pic.getStartedBy());
                            continue;
                        }else if (str_Contraction.startsWith("gr")){
                            // The substring skips the prefix plus one separator character, so
                            // "gr_12" yields "12"; the rl and us tokens are cut the same way.
                            list_Groups.add(str_Contraction.substring("gr".length()+1));
                            continue;
                        }else if(str_Contraction.startsWith("dsgname_"))
                        {
                            // dsgname_<field> takes the group ID from a field of the running
                            // process. If that field cannot be read, the whole function returns
                            // without sending anything, including to the special list.
                            try {
                                String groupId = getDynamicSelectedGroupName(str_Contraction, variables);
                                list_Groups.add(groupId);
                            } catch (WorkflowException e) {
                                logger.error("Can't get dynamic selected group's id.",e);
                                return;
                            }
                        }else if(str_Contraction.startsWith("rl")){
                            list_Roles.add(str_Contraction.substring("rl".length()+1));
                            continue;
                        }else if(str_Contraction.startsWith("us")){
                            list_Users.add(str_Contraction.substring("us".length()+1));
                            continue;
                        }
                    }
                    list_AllSequences.add(hsh_SubSequence);

                }
            //для каждой последовательности, необходимо вычислить список кандидатов
            //ака список пользователей.
            //Надо его запихнуть в LIST_ALL_OWNERS

                for (int i=0;i<list_AllSequences.size();i++){
                    // Each sequence is classified by its counts: one user alone, one group alone,
                    // one role alone, one user with groups or roles, or no user with groups or
                    // roles. A sequence holding two or more users matches no branch and adds
                    // nobody.
                    Hashtable hsh_AllLists = (Hashtable)list_AllSequences.get(i);
                    List list_Users = (List)hsh_AllLists.get(HASH_KEY_USER_LIST);
                    List list_Groups = (List)hsh_AllLists.get(HASH_KEY_GROUP_LIST);
                    List list_Roles = (List)hsh_AllLists.get(HASH_KEY_ROLE_LIST);

                    if ((list_Users.size()==1)&&(list_Groups.size()==0)&&(list_Roles.size()==0)){
                        //Ситуация, когда составитель задал полностью конкретного пользователя
                        _addListToExistingList(list_AllOwners,list_Users);
                    }else if ((list_Users.size()==0)&&(list_Groups.size()==1)&&(list_Roles.size()==0)){
                        //Ситуация,когда составитель задал полностью конкретную группу.
                        String str_GroupId = (String)list_Groups.get(0);
                        // A null member list counts as a lookup failure and aborts the whole
                        // notification, not just this sequence.
                        List list_UsersInGroup = UsersInformationAPI.getAllUserIDsInGroup(str_GroupId);
                        if (list_UsersInGroup==null){
                            logger.error(FUNCTION_PREFIX+"| Can't create user's list for this group ");
                            return;
                        }else{
                            _addListToExistingList(list_AllOwners,list_UsersInGroup);
                        }
                    }else if ((list_Users.size()==0)&&(list_Groups.size()==0)&&(list_Roles.size()==1)){
                        //Ситуация, когда составитель задал полностью конкретную роль
                        String str_RoleId =(String)list_Roles.get(0);
                        // A null role member list aborts everything, as for groups above.
                        List list_UsersInRole = UsersInformationAPI.getAllUserIDsInRole(str_RoleId);
                        if (list_UsersInRole==null){
                            logger.error(FUNCTION_PREFIX+"| Can't create user's list for this role ");
                            return;
                        }else{
                            _addListToExistingList(list_AllOwners,list_UsersInRole);
                        }
                    }else if ((list_Users.size()==1)&&((list_Groups.size()>=0)||(list_Roles.size()>=0))){
                        //Ситуация, когда составитель указал пользователя, группу и роль.
                        //Пользователь подходит, только если состоит во всех группах и играет все роли.

                        String str_UserId = (String)list_Users.get(0);
                        // Example: user "7" with gr_2|rl_4 is kept only when "2" is in
                        // getGroupsByUserId("7") and "4" is in getRolesByUserId("7").
                        boolean is_ConditionFailed = false;
                        if ((list_Groups.size() > 0)&&(!is_ConditionFailed)){
                            List list_UsersGroups = UsersInformationAPI.getGroupsByUserId(str_UserId);
                            if (list_UsersGroups==null){
                               logger.error(FUNCTION_PREFIX+"| Can't create list of all groups's for this user");
                                return;
                            }else{
                                for (int j=0;j<list_Groups.size();j++){
                                    String str_GroupId = (String)list_Groups.get(j);
                                    if (list_UsersGroups.contains(str_GroupId)){
                                        continue;
                                    }else{
                                        is_ConditionFailed = true;
                                        break;
                                    }
                                }
                            }
                        }

                        // Once a group is missing, the flag skips the role lookup entirely.
                        if ((list_Roles.size() > 0)&&(!is_ConditionFailed))
                        {
                            List list_UsersRoles = UsersInformationAPI.getRolesByUserId(str_UserId);
                            if (list_UsersRoles==null){
                                logger.error(FUNCTION_PREFIX+"| Can't create list of all role's for this user");
                                return;
                            }else{
                                for (int j=0;j<list_Roles.size();j++){
                                    String str_RoleId = (String)list_Roles.get(j);
                                    if (list_UsersRoles.contains(str_RoleId)){
                                        continue;
                                    }else{
                                        is_ConditionFailed = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (!is_ConditionFailed){
                            _addListToExistingList(list_AllOwners,list_Users);
                        }
                    }else if ((list_Users.size()==0)&&((list_Groups.size()>=0)||(list_Roles.size()>=0))){
                            //Если пользователь не указан. Нужно найти всех пользователей,
                            //которые обладают всеми группами(и или) ролями, которые
                            //указал составитель процесса.
                            boolean is_ConditionFailed = false;
                            // Starts from the first listed group's (or, with no groups, role's) member
                            // list and narrows it by intersection with each further group, then each role.
                            List list_AllowedUsers = new ArrayList();
                            if ((list_Groups.size()>0)&&(!is_ConditionFailed)){
                                for (int j=0;j<list_Groups.size();j++){
                                    String str_GroupId = (String)list_Groups.get(j);
                                    List list_UsersInGroups = UsersInformationAPI.getAllUserIDsInGroup(str_GroupId);
                                    if (list_UsersInGroups==null){
                                        logger.error(FUNCTION_PREFIX+"| Can't create list of all users for this group");
                                        return;
                                    }else{
                                        if (j==0){
                                            // The first group's member list becomes the working
                                            // set directly, and later groups shrink it with
                                            // retainAll. Example: group 1 = [a,b,c] and group 2 =
                                            // [b,c,d] leave [b,c].
                                            list_AllowedUsers=list_UsersInGroups;
                                        }else{
                                            //Оставляем только пересечение списков
                                            list_AllowedUsers.retainAll(list_UsersInGroups);
                                            // Once the intersection is empty, no later group or
                                            // role can add anyone, so the loop stops and this
                                            // sequence contributes nothing.
                                            if (list_AllowedUsers.size()==0) {
                                                is_ConditionFailed = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            if ((list_Roles.size()>0)&&(!is_ConditionFailed)){
                                for(int j=0;j<list_Roles.size();j++){
                                    String str_RoleId = (String)list_Roles.get(j);
                                    List list_UsersInRole = UsersInformationAPI.getAllUserIDsInRole(str_RoleId);
                                    if (list_UsersInRole==null){
                                        logger.error(FUNCTION_PREFIX+"| Can't create list of all users for this role");
                                        return;
                                    }else{
                                        // Roles seed the working set only when no groups were
                                        // listed; otherwise even the first role intersects.
                                        // Example: groups giving [b,c] and role 5 = [c,e] leave
                                        // [c].
                                        if ((j==0)&&(list_Groups.size()==0)){
                                            list_AllowedUsers = list_UsersInRole;
                                        }else{
                                            //Оставляем только пересечение списков
                                            list_AllowedUsers.retainAll(list_UsersInRole);
                                            if (list_AllowedUsers.size()==0){
                                                is_ConditionFailed = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            // A sequence with no users, groups or roles leaves the working set
                            // empty, so it adds nobody.
                            if (!is_ConditionFailed){
                                //Список разрешенных пользователей найден
                                _addListToExistingList(list_AllOwners,list_AllowedUsers);
                            }
                    }
                }
            }else if (is_DCEnabled){
                {
                    /**
                     * Static DC for ALL INSIDE was enabled
                     */
                    boolean is_DCSAIEnabled = args.get("dc_sai")!=null;
                    // dc_sai and dc_srsc are checked independently. When both are set and the
                    // dc_srsc property exists with a value other than NONE, its list replaces the
                    // dc_sai list rather than merging with it.
                    if (is_DCSAIEnabled)
                    {
                        String str_Id = (String)args.get("step_id");
                        String str_TypePrefix = "step_id";

                        // Both lookups use the property set keyed "<processId>_dyn_con". For
                        // process 42 and step_id "7", the property read here is
                        // "saiprocess_id42step_id7user_conditions".
                        String str_PsKey = str_ProcessId+"_"+"dyn_con";
                         com.opensymphony.module.propertyset.PropertySet ps =
                                ExtendedPropertySetManager.getInstance(str_PsKey);

                        String str_ProperyName = "saiprocess_id"+str_ProcessId+str_TypePrefix+str_Id+"user_conditions";

                        String str_SASAllowedUsersSeq = ps.getString(str_ProperyName);
                        if (str_SASAllowedUsersSeq!=null){
                            // The assignment replaces the list, so the stored sequence is the
                            // whole owner set for this branch; a missing property leaves the list
                            // empty.
                            list_AllOwners = __doParseIdSeqString(str_SASAllowedUsersSeq);
                        }
                    }
                    /**
                     * Static DC for SPECIFIC INSIDE was enabled
                     */
                    boolean is_DCSRSCEnabled = args.get("dc_srsc")!=null;
                    if (is_DCSRSCEnabled)
                    {
                        String str_Id = (String)args.get("step_id");

                        String str_PsKey = str_ProcessId+"_"+"dyn_con";
                         com.opensymphony.module.propertyset.PropertySet ps =
                                ExtendedPropertySetManager.getInstance(str_PsKey);

                        // The name has the same layout with the "sans" prefix, e.g.
                        // "sansprocess_id42step_id7user_conditions" for process 42 and step 7.
                        String str_ProperyName = "sansprocess_id"+str_ProcessId+"step_id"+str_Id+"user_conditions";

                        String str_AllowedUsersSeq = ps.getString(str_ProperyName);
                        if (str_AllowedUsersSeq!=null){
                            // The literal NONE, like a missing property, keeps whatever list the
                            // dc_sai branch produced.
                            if (!str_AllowedUsersSeq.equals("NONE")){
                                list_AllOwners = __doParseIdSeqString(str_AllowedUsersSeq);
                            }
                        }
                    }
                }
            }
            //GET SPECIAL NOTIFY LIST
            List list_SpecialNotifList =createSpecialNotifyList((String)args.get("nl"), variables, flag_sendToPI, pic);

            //SEND NOTIFICATION
            Properties context = createContextForMail(pic);
            // Owners are mailed first. If that send fails, the WorkflowException skips the
            // special-list send and lands in the catch below.
            sendNotifcationsToOwner(list_AllOwners, args,  context, isMessageAboutFinish);
            sendNotificationsToNlParticipientsOrToPi(list_SpecialNotifList, context, isMessageAboutFinish);
        } catch (Throwable e) {
            // Catching Throwable means no failure from lookups, parsing or mail leaves this
            // method; it is only logged.
            logger.error(e);
        }
    }

    /**
     * Returns true whenever sn_not_ab_finish is present in args, whatever its value. This flag
     * outranks step_type_us when the owners' mail type is chosen.
     */
    boolean getFlagMessageAboutFinish(Map args)
    {
       return   args.get("sn_not_ab_finish")!=null;
    }

    /**
     * Builds the template properties passed to MailUtil: process_name from the title, process_id,
     * and step_name as the current step names joined by commas, e.g. "Review,Approve".
     */
    Properties createContextForMail(IExtendedWorkflowEntry processInfo) throws WorkflowException {
        String FUNCTION_PREFIX = "create context for mail.";

        Properties context = new Properties();
        context.put("process_name",processInfo.getTitle());
        context.put("process_id",processInfo.getProcessId());

        String str_StepNamesSeq = __createListOfCurrentStepNames(processInfo.getWorkflowName(),processInfo.getId());
        // The context is built before either send, so a failure here stops both mails.
        if (str_StepNamesSeq==null)
        throw new WorkflowException (FUNCTION_PREFIX + "| Can't create current Step's names sequence.");

        context.put("step_name",str_StepNamesSeq);
        return context;
    }

    /**
     * Returns the list stored under nl in the variables' notif_list map, or a new empty list when
     * nl is absent or names no list. When pi is set the initiator is appended once. The returned
     * list is the one held in that map, so the append also changes the list stored there.
     */
    List createSpecialNotifyList(String str_NotifListName, Map variables, boolean flag_sendToPI, IExtendedWorkflowEntry pic) {
        List list_SpecialNotifList = new ArrayList();
        if(str_NotifListName!=null){
        Map map_NotifLists = (Map)variables.get("notif_list");
            list_SpecialNotifList = (List)map_NotifLists.get(str_NotifListName);
            if (list_SpecialNotifList==null)
            list_SpecialNotifList = new ArrayList();
        }
        
        if (flag_sendToPI)  //Мы добавляем инициатора процесса в этот список. просто чтобы отправить ему сообщение.
        {
            if (!list_SpecialNotifList.contains(pic.getStartedBy())){
            list_SpecialNotifList.add(pic.getStartedBy());
            }
        }
        return list_SpecialNotifList;
    }

    private void sendNotificationsToNlParticipientsOrToPi(List list_SpecialNotifList, Properties context, boolean isMessageAboutFinish) throws WorkflowException
      {
          String FUNCTION_PREFIX = "send notification's to NL process participients or to PI";
          // createSpecialNotifyList never returns null, so this branch calls sendMail even for an
          // empty list. The owners' path skips an empty list instead.
          if (list_SpecialNotifList!=null)
          {
              //SEND MAIL TO NL AND TO PI
              boolean is_Ok = MailUtil.sendMail(list_SpecialNotifList, determineMailTypeForSendingMailToNlOrToPi(isMessageAboutFinish), context);
              if (!is_Ok)
              throw new WorkflowException (FUNCTION_PREFIX + "| can't send notification to Notification List participants. Internal Error.");
          }
      }

    /**
     * Returns type 2 for a finish message and 6 otherwise. The owners' path also uses 2 for
     * finish, so finish notices share one type across both lists.
     */
    int determineMailTypeForSendingMailToNlOrToPi(boolean isMessageAboutFinish) {
        int mailType = 6;
        if (isMessageAboutFinish)
        mailType = 2;
        return mailType;
    }

    private void sendNotifcationsToOwner(List owners,  Map args, Properties context, boolean isThisMessageAboutFinish) throws WorkflowException
    {
        String FUNCTION_PREFIX = "send notifications to owners.";
        // An empty owner list, for example when neither somix nor sodc resolved anyone, sends
        // nothing and is not an error.
        if (owners.size()>0)
        {

            boolean is_Ok = MailUtil.sendMail(owners, determineMailType(isThisMessageAboutFinish,  args), context);
             if (!is_Ok)
             throw new WorkflowException (FUNCTION_PREFIX +"| can't send notification. Internal Error.");

       }

    }

    /**
     * Finish takes precedence: with sn_not_ab_finish set the result is 2 even if step_type_us is
     * present. Otherwise the result is 1 when step_type_us is present and 0 when it is not.
     */
    private int determineMailType(boolean isThisMessageAboutFinish,    Map args)
    {
        int mailType = -1;
        if(isThisMessageAboutFinish)
            mailType = 2;
        else
            mailType = args.get("step_type_us")!=null ? 1 : 0;

        return mailType;
    }






    /**
     * Splits on colons with StringTokenizer, which drops empty tokens, so "3::5:7" gives
     * ["3","5","7"] and an empty string gives an empty list. IDs stay strings and are not
     * de-duplicated.
     */
    private List __doParseIdSeqString (String _idSequences){
        String str_Delimeter = ":";
        ArrayList arl_Return = new ArrayList();
        StringTokenizer st = new StringTokenizer(_idSequences,str_Delimeter);
        while (st.hasMoreTokens()){
            arl_Return.add(st.nextToken());
        }
        return arl_Return;
    }

    /**
     * The workflow name is parsed as the numeric template ID whose descriptor supplies the step
     * names; a non-numeric name or an unknown template raises WorkflowException. Names are joined
     * by commas in the order getCurrentSteps returns them, and a process with no current steps
     * yields "".
     */
    String __createListOfCurrentStepNames(String _templateId, long _processId) throws WorkflowException
    {
        String FUNCTION_PREFIX = "create list of current template's names";
        long l_TemplateId = -1;
        try {
            l_TemplateId= Long.parseLong(_templateId);
        } catch (NumberFormatException e) {
            throw new WorkflowException (FUNCTION_PREFIX + "| NumberFormatException. Illegal template's ID |"+_templateId);
        }
        WorkflowDescriptor wd = WorkflowServer.getWorkflowDescriptor(l_TemplateId);
         if (wd==null)
         throw new WorkflowException (FUNCTION_PREFIX+"| Can't find WorkflowDescriptor for this template ID|"+l_TemplateId);

         ExtendedWorkflow extwf = new ExtendedWorkflow(_processId,"0");

         List list_CurrentSteps  = extwf.getCurrentSteps(_processId);
         String str_Return = "";
         int I_StepId = -1;
         for (int i=0; i < list_CurrentSteps.size(); i++) {
            Step step = (Step)list_CurrentSteps.get(i);
            I_StepId = step.getStepId();
            StepDescriptor stepd = wd.getStep(I_StepId);
            String step_Name = stepd.getName();
            if (i != 0)
            str_Return += ",";
            str_Return += step_Name;
        }
        return str_Return;
    }


    /**
     * Appends each element of the second list that the first does not already contain, by equals,
     * keeping first-seen order. Duplicates inside the added list are dropped as well, so [a,b]
     * plus [b,c,c] gives [a,b,c].
     */
    private void _addListToExistingList(List _existedList,List _addedList)
    {
        for(int i=0;i<_addedList.size();i++){
            if (!_existedList.contains(_addedList.get(i)))
            _existedList.add(_addedList.get(i));
        }
    }

    private long getProcessId(Map variables) {
        return ((WorkflowEntry) variables.get("entry")).getId();
    }

    /**
     * The text after "dsgname_" names a process field whose value is the group ID, e.g.
     * "dsgname_dept" reads field "dept". A null or empty value throws WorkflowException.
     */
    private String getDynamicSelectedGroupName(String contraction, Map variables) throws WorkflowException {
        String inputName = contraction.substring("dsgname_".length());
        ExtendedWorkflow process = new ExtendedWorkflow(getProcessId(variables), "0");
        String groupId = process.getFieldValue(inputName);
        if(groupId == null || groupId.length() == 0) throw new WorkflowException("Can't find this group id in the process environment.");
        return groupId;
    }
}
