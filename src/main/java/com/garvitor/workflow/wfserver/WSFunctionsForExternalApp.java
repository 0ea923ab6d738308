/*
 * Exposes the workflow server's operations to an external client as XML strings: templates by
 * group, processes a user can see, performing an action, starting a process, process counts and
 * process details. Each operation method builds a call description for the log. It raises the
 * server's count of external requests in progress around the workflow API call and lowers it in a
 * finally block, so the count is restored whether the call returns or throws. On success the
 * result is wrapped in a "response" root, either by joining strings or by attaching a JDOM element
 * and serializing it with XMLOutputter. Each caught failure becomes an XML error document built by
 * getErrorResponse.
 */
package com.garvitor.workflow.wfserver;

import com.garvitor.workflow.DaltaTix.ICommunicationWithPHP_Description;
import com.garvitor.workflow.wfserver.persistance.InternalPersistanceException;
import com.garvitor.workflow.wfserver.persistance.users.UsersInformationAPI;
import com.garvitor.workflow.wfserver.template.WorkflowTemplateEntry;
import com.garvitor.workflow.wfserver.template.config.TemplateConfigException;
import com.garvitor.workflow.wfserver.utils.DBDateFormater;
import com.garvitor.workflow.wfserver.workflow.ExtensionWorkflowWrapper;
import com.garvitor.workflow.wfserver.workflow.WorkflowException;
import com.garvitor.workflow.wfserver.workflow.api.WorkflowAPIException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Holds no request state of its own, so every call reads and updates only the shared server object
 * passed in at construction.
 */
class WSFunctionsForExternalApp implements ICommunicationWithPHP_Description{

    /**
     * Shared server whose members are used here: the template groups table, the workflow API
     * instance, the template cache, the process store, the process wrappers table, the error
     * response template and the in-progress request counter.
     */
    WorkflowServer  wfserver;
    /**
     * Default logger, used by getErrorResponse when logging is requested and no other logger is
     * passed.
     */
    private Log logger = LogFactory.getLog(WSFunctionsForExternalApp.class);

    public WSFunctionsForExternalApp(WorkflowServer wserver){
        // Keeps the reference only, so changes other code makes to the server's tables are seen by
        // later calls here.
        this.wfserver = wserver;
    }


    /**
     * Returns the templates of a single group that the user may use, as the API's XML text wrapped
     * in a response element. A null group id or a group id with no entry in the table gives an
     * error response without calling the API or touching the request counter.
     */
    public String getAllAvailableTemplatesOldVersion(String _userId, String _templatesGroupId){
       String FUNCTION_PREFIX =
                          "get all available templates. User's Id - " +
                          _userId + ". Group's Id - " +_templatesGroupId;
       List  list_Templates = null;
       if( _templatesGroupId == null)
            return this.getErrorResponse("Group's ID is equal ti zerro.", null,null,
                                           FUNCTION_PREFIX, null, null, true);
       // The groups table maps a group id to the list of templates passed to the API together with
       // the template cache.
       list_Templates = (List)this.wfserver.hsh__WorkflowTemplatesGroups.get(_templatesGroupId);
       if( list_Templates == null)
           return this.getErrorResponse("Can't find any template's list for this group's id.", null,null,
                                           FUNCTION_PREFIX, null, null, true);


                      String str_Rezult = null;
                      // Raised only after both checks pass, so early error returns never leave the
                      // counter changed; the finally block lowers it on every path after this
                      // point.
                      this.wfserver.n__EAClientsRequestsInProcess++;
                      try{
                       str_Rezult =
                                       this.wfserver.wapi__Instance.getAvailableTemplates(_userId,list_Templates,this.wfserver.cache__Templates);
                      }
                     catch(WorkflowAPIException e){
                         // API failures and any other Throwable get separate messages, and the
                         // second adds the throwable's own message; both are logged through
                         // getErrorResponse with the exception attached.
                         return this.getErrorResponse("Error was occur while get all available templates.", null,null,
                                                       FUNCTION_PREFIX, e, null, true);

                     }
                     catch(Throwable t){
                         return this.getErrorResponse("Internal Error was occur, while execute workflow API function:" + t.getMessage(), null, null,
                                                       FUNCTION_PREFIX, t, null, true);


                     }
                     finally{
                       this.wfserver.n__EAClientsRequestsInProcess--;

                     }
                       // The API result is joined in as raw text, not parsed, so it must already
                       // be well-formed XML content for the response to parse on the client side.
                       str_Rezult = "<response>"+str_Rezult+"</response>";
                       System.gc();
                       return str_Rezult;

    }

        /**
         * Builds one response holding every group, sorted, each with the templates the user may
         * use nested inside its description element. The order is: load permissions once, build
         * the sorted group list, then fetch templates group by group. Any failure, including in a
         * single group, returns one error response for the whole call instead of a partial list.
         */
        public String getAllAvailableTemplatesFromAllGroups(String _userId){
       String FUNCTION_PREFIX =
                          "get all available templates from all groups. User's Id - " +
                          _userId ;

     /*
      * Shtoby pri obrabotke zaprosa ne bylo zagruzok v bazu, nuzhno
      * predvaritelno zagruzit' informaciyu ob ych-kah polzovatelya
      */
    try{
             // Only the side effect matters here: the permissions call's return value is
             // discarded. If loading fails, no group is processed.
             this.updateInformationAboutUsersPermissions(_userId);
    }
    catch(InternalPersistanceException  e){
               return this.getErrorResponse("Can't preload user's permissions.", null,null,
                                           FUNCTION_PREFIX, e, null, true);
    }


       List sortedGroupElements = null;

       try{
         // Each element in this list is the description element for one key of the groups table,
         // already in comparator order.
         sortedGroupElements = this.getGroupsElementSortedList();
       }
       catch(InternalWorkflowServerException e){
              return this.getErrorResponse("Can't create sorted list - all groups", null,null,
                                           FUNCTION_PREFIX, e, null, true);

       }

        Element groupsNode = new Element("GROUPS");

        for(int i = 0; i < sortedGroupElements.size(); i ++){
            Element groupDescription = (Element)sortedGroupElements.get( i );
            // This id is fed back into createXMLAllTemplatesInGroup, which looks it up again in
            // the groups table. An id missing from the table makes that method throw, which ends
            // the whole request with an error.
            String groupId = groupDescription.getAttributeValue("ID");

         Element templates = null;
         try{
             /*
              * Chtoby pri etih zaprosah ne po-neskol'ku raz ne obrashchatsa k bd,
              * vremennoe otklyuchim proverku timestampa
              */
            UsersInformationAPI.setCheckingTimesatmpForUser(_userId, false);
            // Each call raises and lowers the request counter on its own, so for N groups the
            // counter is raised N times, once per group, rather than once for the whole request.
            templates = this.createXMLAllTemplatesInGroup(groupId, _userId);
         }
         catch(InternalWorkflowServerException e){
              return this.getErrorResponse("Can't create DOM element which contain info all templates from group. Internal Error. Id - " + groupId , null,null,
                                           FUNCTION_PREFIX, e, null, true);
         }
         finally{
            // Runs on success and failure alike, so an error in one group cannot leave timestamp
            // checking switched off for this user. It always sets true rather than restoring an
            // earlier value.
            UsersInformationAPI.setCheckingTimesatmpForUser(_userId, true);
         }

         // The templates element becomes a child of the group description, and the description
         // then becomes a child of GROUPS. The result is response/GROUPS/group
         // description/templates.
         groupDescription.addContent(templates);
         groupsNode.addContent(groupDescription);

        }//konec for na grupuu

        Element el_Response = new Element("response");
        el_Response.addContent(groupsNode);

        // Serialized only after every group succeeded, so the client gets either the full tree or
        // an error document.
        XMLOutputter xml = new  XMLOutputter();
        System.gc();
        return xml.outputString(el_Response);

    }//konec metoda

    /**
     * Walks every key of the groups table, asks the template manager for each group's description
     * element and sorts the result. An empty table gives an empty list, so the caller returns a
     * GROUPS element with no children. A persistence failure for any group is rethrown with that
     * group's id in the message, and the group list is then dropped.
     */
    private List getGroupsElementSortedList()  throws InternalWorkflowServerException{
      Enumeration groupsIdEnum = this.wfserver.hsh__WorkflowTemplatesGroups.keys();
      List groupElements = new ArrayList();
      while(groupsIdEnum.hasMoreElements() ){
           String groupId = (String)groupsIdEnum.nextElement();
           Element groupDescription = null;
           try{
             groupDescription = this.wfserver.wtsm__Instance.getInfoAboutTemplateGroup(groupId);
           }
           catch(InternalPersistanceException e){
              throw new InternalWorkflowServerException("Can't create DOM element which contain info about template group. Id - " + groupId, e);
           }
           groupElements.add(groupDescription);
    }
    /*
    * sortiruem gruppy
    */
   Collections.sort(groupElements,this.getElementsGroupComparator());

   return groupElements;

    }

    /**
     * A new comparator instance is made on each call; it holds no state that is shared between
     * sorts.
     */
    private  Comparator getElementsGroupComparator(){
        return new ElementGroupComparator();
    }

    /**
     * Exists for its side effect only: it calls the permissions lookup for the user and ignores
     * the result, and lets a persistence failure reach the caller.
     */
    private void updateInformationAboutUsersPermissions(String userId)
                                              throws InternalPersistanceException {
                      UsersInformationAPI.getUserPermissions(userId);
    }

    /**
     * Same lookup and API call as getAllAvailableTemplatesOldVersion, but it throws
     * InternalWorkflowServerException instead of returning error strings, and parses the API's XML
     * text into an Element so the caller can nest it. A null group id or unknown group throws
     * before the counter is raised.
     */
    private Element createXMLAllTemplatesInGroup(String _templatesGroupId, String _userId)
                                                                throws InternalWorkflowServerException{
       List  list_Templates = null;
       if( _templatesGroupId == null)
            throw new InternalWorkflowServerException("Group's ID is equal ti zerro.");

       list_Templates = (List)this.wfserver.hsh__WorkflowTemplatesGroups.get(_templatesGroupId);

       if( list_Templates == null)
           throw new InternalWorkflowServerException("Can't find any template's list for this group's id.");


                      String xml = null;
                      this.wfserver.n__EAClientsRequestsInProcess++;
                      try{
                      xml =
                         this.wfserver.wapi__Instance.getAvailableTemplates(_userId,list_Templates,this.wfserver.cache__Templates);
                      }
                     catch(WorkflowAPIException e){
                         // Both the API exception and any other Throwable are wrapped with the
                         // cause attached, so the caller's single catch covers every failure of
                         // the API call.
                         throw new InternalWorkflowServerException("Error was occur while get all available templates.", e);


                     }
                     catch(Throwable t){
                     throw new InternalWorkflowServerException("Internal Error was occur, while execute workflow API function.", t);


                     }
                     finally{
                       this.wfserver.n__EAClientsRequestsInProcess--;

                     }
                     Element returnedDOM = null;
                     try{
                         // Parsing happens after the counter is lowered, so a parse failure does
                         // not leave the counter raised. A TemplateConfigException is rethrown as
                         // the internal exception type.
                         returnedDOM = DocumentBuilder.build(xml);
                     }
                     catch(TemplateConfigException e){
                         throw new InternalWorkflowServerException("Can't parse XML and create DOM object", e);

                     }
                     return returnedDOM;
    }


/**
 * Lists the processes visible to the user, with dates formatted to the user's requested format.
 * Every process from the workflow store is passed to the API together with the template cache, and
 * the returned element is nested under response.
 */
public String getAvailableProceses(String _userId, String _userDataFormat){
        String FUNCTION_PREFIX =
                          "get all available workflow";
       // The pattern is computed before the counter is raised and outside the try, so it is not
       // covered by the error handling below.
       String str_OwmPattern = DBDateFormater.createPattern(_userDataFormat);
       Element el_Rezult = null;
       this.wfserver.n__EAClientsRequestsInProcess++;
    try{
             el_Rezult =
                             this.wfserver.wapi__Instance.getAvailablesProceses(_userId,
                                                                                this.wfserver.getWorkflowStore().getAllProceses(),str_OwmPattern,this.wfserver.cache__Templates);
    }
   catch(WorkflowAPIException e){
       return this.getErrorResponse("Error was occur while get available workflow." + "USER_ID:" + _userId, null,null,
                                   FUNCTION_PREFIX, e, null, true);

   }
    catch(Throwable t){
        return this.getErrorResponse("Internal Error was occur, while execute workflow API function:" + t.getMessage(), null, null,
                                                       FUNCTION_PREFIX, t, null, true);

   }
   finally{
       this.wfserver.n__EAClientsRequestsInProcess--;

   }
       // Built only on success; every catch above returns before this point.
       Element el_Response = new Element("response");
       el_Response.addContent(el_Rezult);

       XMLOutputter xml = new  XMLOutputter();
       System.gc();
       return xml.outputString(el_Response);
    }

    /**
     * Runs one action on an existing process. It passes the variables, the data for the result
     * step, the NL input, the attachments and the server's process wrappers table to the API. The
     * API's text result is returned inside a response element.
     */
    public  String performAction(String _entryId, String _actionId,
                                             String _userId, Hashtable _hshVariables,
                                             Hashtable _hshDC_ForResultStep,Hashtable _hshNLInput, List _attachedDocuments){
        String FUNCTION_PREFIX =
                          "perfom Action. Process Id - "+ _entryId +
                          ". Action's Id - " + _actionId +
                          ". User's Id - " + _userId;

        String str_Rezult = null;
        this.wfserver.n__EAClientsRequestsInProcess++;
        try{
             str_Rezult =
            this.wfserver.wapi__Instance.performWorkflowAction( _entryId,_actionId, _userId, _hshVariables,_hshDC_ForResultStep, _hshNLInput,this.wfserver.hsh__ProcessWrapers,
               _attachedDocuments);
        }
        catch(WorkflowAPIException e){
            return getErrorResponse("Can't perform action. Workflow API Error.", null, null, FUNCTION_PREFIX, e, null, true);

        }
        catch(Throwable t){
            return getErrorResponse("Internal Error was occur, while execute workflow API function - "+ t.getMessage(), null, null, FUNCTION_PREFIX, t, null, true);

        }
        finally{
           this.wfserver.n__EAClientsRequestsInProcess--;

        }
       str_Rezult = "<response>"+str_Rezult+"</response>";
       System.gc();
       return str_Rezult;


    }



/**
 * Starts a new process from a cached template and returns its new id as
 * response/initialize_workflow/new_id. The template lookup, the API call and the wrapper
 * registration all run inside one try, so a failure in any of them returns an error response
 * instead of the id.
 */
public String initProcess( String _templateId ,String _userId, String _actionId,Hashtable _hshVariables,
                                             String _processTitle, List _initializedConditions, Map _nlInputs, List _attachedDocuments )   {
        String FUNCTION_PREFIX =
                          "Initilize Workflow. Template's Id - " + _templateId +
                          ". Initial Action's Id - " + _actionId +
                          ". User's Id - " + _userId ;

       // The -1 never reaches the response: every failure path returns early, so success always
       // carries the id the API returned.
       long newWorkflowId = -1;
       this.wfserver.n__EAClientsRequestsInProcess++;
       try{
        WorkflowTemplateEntry template = this.wfserver.cache__Templates.getEntry(_templateId);
        newWorkflowId = this.wfserver.wapi__Instance.initProcess( _userId, _actionId,_hshVariables,
                                             _processTitle, _initializedConditions, _nlInputs, _attachedDocuments, template);
      /*
       * Hranim v wfserver tu svyaz'
       */
       this.wfserver.hsh__ProcessWrapers.put(String.valueOf(newWorkflowId),new ExtensionWorkflowWrapper());
       }
       catch(WorkflowException e){
           // Errors from the workflow framework, from the API layer and anything else each get a
           // separate message; the API case repeats the template, action and user ids in the
           // message itself.
           return  this.getErrorResponse("Can't create and initialize process. Internal Error in the WorkflowFramework.", null,null,
                                          FUNCTION_PREFIX, e, null, true);

       }
       catch(WorkflowAPIException e){
             return  this.getErrorResponse("Error was occur while initilize workflow. Internal Error in the Workflow API. " +
                                                                 "Template's Id - " + _templateId +
                                                                 ". Initial Action's Id - " + _actionId +
                                                                 ". User's Id - " + _userId, null,null,
                                          FUNCTION_PREFIX, e, null, true);
       }
       catch(Throwable t){
             return  this.getErrorResponse(" Internal Error was occur, while execute workflow API function.", null,null,
                                          FUNCTION_PREFIX, t, null, true);
       }
       finally{
          this.wfserver.n__EAClientsRequestsInProcess--;

       }
       // Built by string joining because the only payload is a number, which needs no escaping.
       String str_Rezult =  "<response>" +
                             "<initialize_workflow>" +
                              "<new_id>" + newWorkflowId + "</new_id>" +
                             "</initialize_workflow>" +

                            "</response>";

       System.gc();
       return  str_Rezult;

    }

   /**
    * Returns the actions the user can take on one process. The id is parsed first, so a value like
    * "abc" returns an error without raising the counter. Only Throwable is caught around the API
    * call, and a null result is treated as an error after the counter has been lowered.
    */
   public String getAvailableActions(String _workflowId,
                                                              String _userId){
       String FUNCTION_PREFIX =
                          "get status and history steps of the workflow";

                      String str_Rezult = null;
                      long l_ProcessId = -1;
                      try{
                          l_ProcessId = Long.parseLong(_workflowId);
                      }
                      catch(NumberFormatException e){
                           return getErrorResponse("Can't parse process's ID | " + e.getMessage() , null, null,
                                                      FUNCTION_PREFIX, e, null, true);
                      }

                     this.wfserver.n__EAClientsRequestsInProcess++;
                     try{
                       str_Rezult =
                       this.wfserver.wapi__Instance.getAvailableActionsElement(_userId,l_ProcessId);
                     }
                    catch(Throwable t){
                          return getErrorResponse("Internal Error was occur, while execute workflow API function:" + t.getMessage(), null, null,
                                                                          FUNCTION_PREFIX, t, null, true);
                    }
                    finally{
                          this.wfserver.n__EAClientsRequestsInProcess--;
                    }

                    if( str_Rezult == null)
                          return getErrorResponse("Error was occur while get workflow status and history." + "WORKFLOW_ID:" + _workflowId + ":USER_ID:" + _userId, null,null,
                                                      FUNCTION_PREFIX, null, null, true);


                     // The API's text is wrapped as is; no parsing is done.
                     str_Rezult = "<response>"+str_Rezult+"</response>";
                     System.gc();
                     return str_Rezult;

    }


    /**
     * Lists the processes in which users who share a group with this user take part. It follows
     * the same steps as getAvailableProceses: date pattern, all processes from the store, the
     * template cache, and the element nested under response. Both catch branches send the same
     * message and differ only in the exception logged.
     */
    public String getInfoForProcessInWhichCommonUsersTakePart(String _userId, String _userDateFormat) {
        String FUNCTION_PREFIX =
            "get info for process in which take part users of common groups user's id|" +
            _userId;

        Element el_AllProceses = null;
        Element el_Response = new Element("response");
        String str_OwmPattern = DBDateFormater.createPattern(_userDateFormat);

        this.wfserver.n__EAClientsRequestsInProcess++;
        try {
            el_AllProceses =
                this.wfserver.wapi__Instance.
                    getProcesesInfoInWhichTakePartUsersOfCommonGroups(_userId,
                    this.wfserver.getWorkflowStore().getAllProceses(),
                    str_OwmPattern, this.wfserver.cache__Templates);
        }
        catch (WorkflowAPIException e) {
            return getErrorResponse("Internal Error was occur, while execute workflow API function.",
                                    null, null,
                                    FUNCTION_PREFIX, e, null, true);
        }

        catch (Throwable t) {
            return getErrorResponse("Internal Error was occur, while execute workflow API function.",
                                    null, null,
                                    FUNCTION_PREFIX, t, null, true);
        } finally {
            this.wfserver.n__EAClientsRequestsInProcess--;
        }

        el_Response.addContent(el_AllProceses);

        XMLOutputter xmlout = new XMLOutputter();
        System.gc();
        return xmlout.outputString(el_Response);

    }

    /**
     * Returns the initial actions the user may start for a template. _iaID is optional: null sends
     * -1 to the API, "7" sends 7, and a value that is not a number, such as "x", returns an error
     * before the counter is raised. _short is passed through unchanged.
     */
    public String getAvailableInitActionsForTemplate(String _templateId, String _userId, boolean _short, String _iaID) {
        String FUNCTION_PREFIX =
                        "get available initial actions. Template's Id  - " + _templateId + ". User's id - " + _userId + ". Initial Action's Id - " + _iaID;

        Element el_AvailableInitialActions = null;
        Element el_Response = new Element("response");
        int I_IaId = -1;
        if (_iaID != null) {
                         try {
                                 I_IaId = Integer.parseInt(_iaID);
                         } catch (NumberFormatException e) {
                                 return getErrorResponse("NumberFormatException was caught while parse initial action id:" + e.getMessage(), null,null,
                                                        FUNCTION_PREFIX, e, null, true);

                         }
                 }

        this.wfserver.n__EAClientsRequestsInProcess++;
        try {
                         // The template comes from the server's cache by id and is passed to the
                         // API as an object, not as an id.
                         WorkflowTemplateEntry template =
                                         this.wfserver.cache__Templates.getEntry(_templateId);
                         el_AvailableInitialActions =
                                         this.wfserver.wapi__Instance.getAvailableInitialActions(_userId,_short,I_IaId,template);

         }catch (WorkflowAPIException e) {
            return getErrorResponse("Internal Error was occur, while execute workflow API function:" + e.getMessage(), null,null,
                                           FUNCTION_PREFIX, e, null, true);

        }
        catch (Throwable t) {
            return getErrorResponse("Internal Error was occur, while execute workflow API function:" + t.getMessage(), null,null,
                                           FUNCTION_PREFIX, t, null, true);

        }
        finally {
            this.wfserver.n__EAClientsRequestsInProcess--;
        }

        el_Response.addContent(el_AvailableInitialActions);

        XMLOutputter xmlout = new XMLOutputter();
        System.gc();
        return xmlout.outputString(el_Response);

    }

    /**
     * Counts the processes visible to the user across every process in the store. A null element
     * from the API is turned into an error response, so the response never holds an empty count.
     */
    public String getNumberOfAvailableProceses(String _userId) {
        String FUNCTION_PREFIX =
            "get number of available proceses  user's id|" + _userId;

        Element el_NumberOfAvailableProceses = null;
        Element el_Response = new Element("response");

        this.wfserver.n__EAClientsRequestsInProcess++;
        try {
            el_NumberOfAvailableProceses =
                        this.wfserver.wapi__Instance.getAvailableProcesNumber(_userId,
                        this.wfserver.getWorkflowStore().getAllProceses(), this.wfserver.cache__Templates);

        }

        catch (Throwable t) {
            return getErrorResponse("Internal Error was occur, while execute workflow API function:" + t.getMessage(), null,null,
                                           FUNCTION_PREFIX, t, null, true);

        } finally {
            this.wfserver.n__EAClientsRequestsInProcess--;
        }

        if (el_NumberOfAvailableProceses == null)
                return  getErrorResponse("Internal Error was occur, while execute workflow API function|", null,null,
                                           FUNCTION_PREFIX, null, null, true);

        el_Response.addContent(el_NumberOfAvailableProceses);

        XMLOutputter xmlout = new XMLOutputter();
        System.gc();
        return xmlout.outputString(el_Response);
     }

    /**
     * Counts the processes in which users of the user's common groups take part. Unlike the
     * listing variant, it passes no template cache and no date pattern to the API.
     */
    public String getNumberOfProcesesForCommonUsers(String _userId) {
        String FUNCTION_PREFIX =
            "get number of proceses in which common users take part. user's id|" +
            _userId;

        Element el_NumberOfCommonProceses = null;
        Element el_Response = new Element("response");

        this.wfserver.n__EAClientsRequestsInProcess++;
        try {
            el_NumberOfCommonProceses =
                        this.wfserver.wapi__Instance.
                            getNumberOfProcesesInWhichUsersFromCommonGroupTakePart(_userId,
                            this.wfserver.getWorkflowStore().getAllProceses());
        } catch (WorkflowAPIException e) {
            return getErrorResponse("Internal Error was occur, while execute workflow API function.", null,null,
                                           FUNCTION_PREFIX, e, null, true);

        } catch (Throwable t) {
            return getErrorResponse("Internal Error was occur, while execute workflow API function:" + t.getMessage(), null,null,
                                           FUNCTION_PREFIX, t, null, true);

        } finally {
            this.wfserver.n__EAClientsRequestsInProcess--;
        }

        el_Response.addContent(el_NumberOfCommonProceses);

        XMLOutputter xmlout = new XMLOutputter();
        System.gc();
        return xmlout.outputString(el_Response);
     }

    /**
     * Returns the details of one process. A bad id is logged here with the raw value and then
     * returned with logging turned off, so it is logged once. The boolean flags passed to the API
     * are fixed for every call. A null element from the API is reported as an error.
     */
    public String getProcessInfo(String _userId, String _processId, String _userDateFormat) {
         String FUNCTION_PREFIX =
                      "get current process info. user's id|" + _userId + "|process id|" +
                      _processId;
        long l_ProcessId = -1;
        try {
                l_ProcessId = Long.parseLong(_processId);

        } catch (NumberFormatException e) {
                this.logger.error("NumberFormatException was caught , while parse process id|" +
                                                e.getMessage() + "|process_id|" +
                                                _processId);
                // false for _addToLog means getErrorResponse only builds the document and does not
                // log, because the line above has already logged the failure.
                return  getErrorResponse("Illegal procese's ID ", null,null,
                                                FUNCTION_PREFIX, e, null, false);

        }

        Element el_ProcesesInfo = null;
        Element el_Response = new Element("response");
        String str_OwmPattern = DBDateFormater.createPattern(_userDateFormat);
        this.wfserver.n__EAClientsRequestsInProcess++;
        try {
                el_ProcesesInfo =
                                this.wfserver.wapi__Instance.getProcessInfoElement(l_ProcessId,
                                str_OwmPattern, true, _userId, true, true, false,
                                true, false, true, true, true, true, true, true, true);
        } catch (Throwable t) {
                return getErrorResponse("Internal Error was occur, while execute workflow API function:" + t.getMessage(), null,null,
                                               FUNCTION_PREFIX, t, null, true);

        } finally {
                this.wfserver.n__EAClientsRequestsInProcess--;
        }

         if (el_ProcesesInfo == null)
                        return  getErrorResponse("Internal Error was occur, while execute workflow API function|", null,null,
                                                   FUNCTION_PREFIX, null, null, true);

        el_Response.addContent(el_ProcesesInfo);

        XMLOutputter xmlout = new XMLOutputter();
        // Serialized before the gc call and kept in a local, so the returned text is fixed at this
        // point.
        String str_Out = xmlout.outputString(el_Response);
        System.gc();
        return str_Out;

    }

 /**
  * Builds the XML error document returned by every failure path in this class. It copies the
  * server's error template and adds an ERROR_MESSAGE under its ERROR child. It logs only when
  * _addToLog is true and both a message and a function prefix are given, and it attaches the
  * throwable when one is passed. With a null message it returns the untouched copy and logs
  * nothing.
  */
 public String getErrorResponse(String _errorMessage,
                                                        String _errorStackTrace,
                                                        String _errorCode,
                                                        String _functionPrefix,
                                                        Throwable _thr,
                                                        Log _logger,
                                                        boolean _addToLog){
        // Stays null when _addToLog is false. This is harmless because the logging branch below
        // also requires _addToLog.
        Log logger = null;
        if(_addToLog){
           if(_logger!=null)
               logger = _logger;
           else
               logger = this.logger;
        }

        XMLOutputter xml_Out =
        new XMLOutputter();


        // Cloning leaves the shared template untouched, so messages from earlier calls never build
        // up in it. The template must have a direct child named ERROR for the message to be added.
        Element el_Error = (Element)this.wfserver.el__ErrResponse.clone();
       if(_errorMessage != null){
           el_Error.getChild("ERROR").addContent(new Element("ERROR_MESSAGE").setText(_errorMessage));
           // The log line joins prefix and message with " | ". For example, the prefix "get all
           // available workflow" and a message give "get all available workflow | message".
           if(_functionPrefix != null && _addToLog){
            if(_thr != null)
              logger.error(_functionPrefix + " | " + _errorMessage, _thr );
            else
              logger.error(_functionPrefix + " | " + _errorMessage );
           }
       }

       System.gc();
       return xml_Out.outputString(el_Error);

}


}
