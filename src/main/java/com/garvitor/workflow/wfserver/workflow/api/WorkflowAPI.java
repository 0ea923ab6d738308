/*
 * Translates servlet-level requests into calls on ExtendedWorkflow and returns the results as JDOM
 * elements or XML strings. It covers listing startable templates and initial actions, initializing
 * a process, performing an action, and describing processes with their actions, triggers, current
 * steps and next participants. Most methods build a fresh ExtendedWorkflow for a process id and
 * user id, query it, and assemble elements. Field, notification-list and document sub-elements
 * come from vu_Instance, dynamic-condition elements from dcu_Instance, and participants from
 * cu_Instance. Permission questions go through
 * __getUsersWhoCanPerformActionsInCurrentProcessState, which tests each current step's
 * restriction, and optionally its action restrictions, user by user. The two state-changing paths,
 * initProcess and performWorkflowAction, run the engine first and then check out the values of
 * Document-type fields.
 */
package com.garvitor.workflow.wfserver.workflow.api;

import com.garvitor.workflow.BuilderExternalClasses.IDynamicConditionsDOM_Description;
import com.garvitor.workflow.BuilderExternalClasses.INotificationConfig;
import com.garvitor.workflow.BuilderExternalClasses.IUS_ConfigDOM_Description;
import com.garvitor.workflow.BuilderExternalClasses.IVariablesDOM_Description;
import com.garvitor.workflow.DaltaTix.ICommunicationWithPHP_Description;
import com.garvitor.workflow.wfserver.InternalWorkflowRuntimeException;
import com.garvitor.workflow.wfserver.WorkflowServer;
import com.garvitor.workflow.wfserver.libs.utils.triggers.TriggerSystemMessageBean;
import com.garvitor.workflow.wfserver.opensymphony.os_workflow.spi.IExtendedWorkflowEntry;
import com.garvitor.workflow.wfserver.opensymphony.propertyset.ExtendedPropertySetManager;
import com.garvitor.workflow.wfserver.persistance.DocumentUtil;
import com.garvitor.workflow.wfserver.persistance.InternalPersistanceException;
import com.garvitor.workflow.wfserver.persistance.templates.TemplateEntryCache;
import com.garvitor.workflow.wfserver.persistance.users.UsersInformationAPI;
import com.garvitor.workflow.wfserver.persistance.wwea.WorkWithExternalDBTablesUtil;
import com.garvitor.workflow.wfserver.template.WorkflowTemplateEntry;
import com.garvitor.workflow.wfserver.template.config.inputs.DBFieldDescriptor;
import com.garvitor.workflow.wfserver.template.config.inputs.FieldDescriptor;
import com.garvitor.workflow.wfserver.utils.TemplateComparator;
import com.garvitor.workflow.wfserver.workflow.ExtendedWorkflow;
import com.garvitor.workflow.wfserver.workflow.ExtensionWorkflowWrapper;
import com.garvitor.workflow.wfserver.workflow.WorkflowException;
import com.garvitor.workflow.wfserver.workflow.inputs.AttachedDocuments;
import com.garvitor.workflow.wfserver.workflow.inputs.DocumentContext;
import com.garvitor.workflow.wse.ICommon;
import com.garvitor.workflow.wse.IConditionDTDDescr;
import com.garvitor.workflow.wse.IDynamicConditions;
import com.opensymphony.module.propertyset.PropertySet;
import com.opensymphony.workflow.InternalWorkflowException;
import com.opensymphony.workflow.InvalidInputException;
import com.opensymphony.workflow.InvalidRoleException;
import com.opensymphony.workflow.loader.ActionDescriptor;
import com.opensymphony.workflow.loader.PermissionDescriptor;
import com.opensymphony.workflow.loader.RestrictionDescriptor;
import com.opensymphony.workflow.loader.StepDescriptor;
import com.opensymphony.workflow.loader.WorkflowDescriptor;
import com.opensymphony.workflow.spi.Step;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/** The layer between the ExtendedWorkflow and servlets which take HTTP requests and create
 * sequence of method calls to ExtendedWorkflow methods.<p>
 * 
 * 
 * @see com.garvitor.workflow.wfserver.workflow.ExtendedWorkflow
 */

public class WorkflowAPI
  implements IVariablesDOM_Description,
             ICommunicationWithPHP_Description,
  	     IDynamicConditionsDOM_Description,
  	     IDynamicConditions,
  	     IUS_ConfigDOM_Description,
  	     INotificationConfig,
  	     IConditionDTDDescr,
  	     ICommon {

  /**
   * The logger category is resolved through the static workflowAPIClass cache. On first use the
   * class is loaded by name with loadClass, and later instances reuse the stored Class object.
   */
  private Log logger = LogFactory.getLog(WorkflowAPI.workflowAPIClass != null
    ? WorkflowAPI.workflowAPIClass
    : (WorkflowAPI.workflowAPIClass = loadClass("com.garvitor.workflow.wfserver.workflow.api.WorkflowAPI"))
  );

  /**
   * Builds dynamic-condition elements: the conditions for the step an action leads to, and the
   * conditions a template lets the user set at process start.
   */
  private WAPIDConditionsUtils dcu_Instance = new WAPIDConditionsUtils();
  /**
   * Produces field, field-history, notification-list and document-attachment elements. It also
   * turns raw notification-list input into the pool stored under notif_list for the engine.
   */
  private WAPIInputsUtils vu_Instance = new WAPIInputsUtils();
  /**
   * Supplies the participants who could perform an action of a current step; used when next
   * actions are described.
   */
  private WAPIConditionsUtils cu_Instance = new WAPIConditionsUtils();

  public static final String DC_COMPONENT_TYPE_STEP        = "step";
  public static final String DC_COMPONENT_TYPE_ACTION      = "action";

  public static final String DC_COMPONENT_HK_NAME          = "name";
  public static final String DC_COMPONENT_HK_USER_LIST     = "user_list";
  public static final String DC_COMPONENT_HK_GROUP_LIST    = "group_list";
  public static final String DC_COMPONENT_HK_ROLE_LIST     = "role_list";

  /**
   * Participant type codes returned by ParticipientInfo.getType. addNextActionsToProcessElement
   * writes them as types 0, 1 and 2, and leaves out the type attribute for any other code.
   */
  public static final int TYPE__USER  = 1;
  public static final int TYPE__ROLE  = 2;
  public static final int TYPE__GROUP = 3;

  public static final long RCWI__INTERNAL_ERROR = -1;

  public WorkflowAPI() {
  }

  /** Returns elements with list of templates which are available for initialization.
   * @param _userId - identifier of current user
   * @param _templatesIdList - list of ID ot templates in pool
   * @param _templatesCache - cache with all templates 
   * @throws WorkflowAPIException if can't create list of templates which available for this user */
  public String getAvailableTemplates( 
    String _userId, 
    List _templatesIdList, 
    TemplateEntryCache _templatesCache) throws WorkflowAPIException {
	  
    String FUNCTION_PREFIX = "get  all templates which are available for initialization for this user";
    List availableTemplates = new ArrayList();
    
    // Each id is resolved from the cache and tested with a throwaway ExtendedWorkflow. A single
    // cache failure or permission-check failure aborts the whole list; the failing template is not
    // just skipped.
    for ( int i = 0; i < _templatesIdList.size(); i++ ) {
      WorkflowTemplateEntry template = getTemplateFromCache( _templatesCache, (String)_templatesIdList.get(i), FUNCTION_PREFIX );
      if ( canInitializeProcessFromTemplate( template, _userId, FUNCTION_PREFIX ) ) {
        availableTemplates.add(template);
      }
    }
    return createAvailableTemplatesXML(availableTemplates);
  }

  private boolean canInitializeProcessFromTemplate(WorkflowTemplateEntry template,String _userId,String FUNCTION_PREFIX) throws WorkflowAPIException {
    // Builds an in-memory process from the template for this user only so that canInitialize can
    // be asked. The template is startable if any one of its initial actions passes. Example: with
    // initial actions 1 and 2, where only 2 passes, the result is true after the second check; if
    // none passes it is false.
    ExtendedWorkflow temporaryProcess = new ExtendedWorkflow( template, _userId );
    List initialActions = template.getTemplateDescriptor().getInitialActions();
    boolean canInitilizeTemplate = false;
    // The loop stops at the first action that passes. An engine error on any action aborts the
    // whole check as a WorkflowAPIException that names the template and the action.
    for ( int i = 0; i < initialActions.size() && ! canInitilizeTemplate; i++ ) {
      ActionDescriptor ad = (ActionDescriptor)initialActions.get(i);
      try {
        canInitilizeTemplate = temporaryProcess.canInitialize(String.valueOf(template.getId()),ad.getId());
      } catch (InternalWorkflowException e) {
        throw new WorkflowAPIException(
            FUNCTION_PREFIX +"- Can't perform check-out -\" Can  user initilize "+
            " process of this template or not?\". Template's Id - " + template.getId() + 
            ".Action's Id - " + ad.getId() + " . Internal Error - " + e.getMessage(),e
        );
      }
      if ( canInitilizeTemplate ) {
        return true;
      }
    }
    return false;
  }

  private String createAvailableTemplatesXML(List availableTemplates) {
    // Builds the XML by string concatenation. An empty list yields <TEMPLATES></TEMPLATES>. Titles
    // are escaped with escapeAttributeEntities; the id is an int and is written as is.
    String str_RezXML = "<TEMPLATES>";
    if ( availableTemplates.size() > 0 ) {
      XMLOutputter xml_Out = new XMLOutputter();
      // Sorts the list in place with TemplateComparator, so the output order is the comparator's
      // and not the pool order. Each TEMPLATE element carries the fixed text stub.
      Collections.sort(availableTemplates, new TemplateComparator() );
      for ( int i = 0; i < availableTemplates.size(); i++ ) {
        WorkflowTemplateEntry template = (WorkflowTemplateEntry)availableTemplates.get(i);
        str_RezXML = str_RezXML + "<TEMPLATE NAME=\"" + xml_Out.escapeAttributeEntities(String.valueOf(template.getTitle())) + "\" " +
                     "ID" + "=\"" + template.getId() + "\">stub</" + "TEMPLATE" + ">";
      }
    }
    str_RezXML = str_RezXML + "</TEMPLATES>";
    return str_RezXML;
  }

  private WorkflowTemplateEntry getTemplateFromCache(TemplateEntryCache _templatesCache,String str_TempalteId,String FUNCTION_PREFIX) throws WorkflowAPIException {
    WorkflowTemplateEntry template = null;
    try {
      // A persistence failure becomes a WorkflowAPIException that carries the template id and the
      // original cause.
      template = _templatesCache.getEntry(str_TempalteId);
    } catch (InternalPersistanceException e) {
      throw new WorkflowAPIException(FUNCTION_PREFIX +" Can't get Template entry from cache. Template's ID - " + str_TempalteId,e);
    }
    return template;
  }


  /** Returns  <code>ExtendedWorkflowEntry</code> collection which consist information
   * for all worflow for current user. 
   * @param _userId  - current user id
   * @param _proceses - list of processes objects 
   * @param _templatesCache - cache with all templates 
   * @param _userDateFormat - current user Date format
   * @return XML document
   * @see <code>com.opensymphony.workflow.spi.WorkflowEntry</code>
   * @throws WorkflowAPIException if can't create XML document with information about processes */
  public Element getAvailablesProceses( 
    String _userId, 
    List _proceses, 
    String _userDateFormat,
    TemplateEntryCache _templatesCache
    )
    throws WorkflowAPIException, WorkflowException {

    String FUNCTION_PREFIX = "get all available workflow for current user";
    Element el_ActiveWorkflows = new Element("active_workflows");

    // all_process_history is added empty, ahead of all the process elements.
    Element el_AllProcessHistory = new Element("all_process_history");
    el_ActiveWorkflows.addContent(el_AllProcessHistory);

    // Walks the list backwards, so the last entry in _proceses becomes the first workflow element.
    // The process id string must parse as a long; otherwise a NumberFormatException escapes
    // without being wrapped.
    for ( int i= _proceses.size() - 1 ; i >= 0; i-- ) {
      IExtendedWorkflowEntry process = (IExtendedWorkflowEntry)_proceses.get(i);
      String str_ProcessId = process.getProcessId();
      long l_ActiveWfId = Long.parseLong(str_ProcessId);

      Element el_Process = null;
      try {
        // Positional flags: permissions are checked, finished processes are skipped, and only
        // processes the user can act in are kept. Of the optional sections, only the
        // completed-trigger marker and the template id are added. A null result means the process
        // was filtered out, and it is then left out of the list.
        el_Process = getProcessInfoElement(
        l_ActiveWfId,
        _userDateFormat,
        true,
        _userId,false,false,true,false,true,false,
        true,false,false,false,false,false);
      } catch (getInfoForProcessException e) {
        throw new WorkflowAPIException(
            FUNCTION_PREFIX + 
            "| Internal Error was occur while create information about process" +
            " process id |:" + l_ActiveWfId + "|"+e.getMessage(),e);
      }

      if (el_Process != null ) {
        el_ActiveWorkflows.addContent(el_Process);
      }
    }
    return el_ActiveWorkflows;
  }

  /** Perform action.
   * @param _processId - identifier of current process
   * @param _actionId - id of action in current process for perform
   * @param _userId - user who try create perform action
   * @param variables - values of all variables
   * @param resultStepDynamicConditions - user input about parameters of action result step
   * @param _NLInputs - information about notification lists
   * @param _processWrapers - collection of workflow wrappers 
   * @param _attachedDocuments - collection of attached document
   * @return - XML-document with result of operation
   * @throws  WorkflowAPIException if can't perform this action in this process*/
  public String performWorkflowAction(
    String _processId,
    String _actionId,
    String _userId,
    Hashtable variables,
    Hashtable resultStepDynamicConditions,Map _NLInputs,
    Map _processWrapers, 
    List _attachedDocuments)
    throws WorkflowAPIException, WorkflowException {

	String FUNCTION_PREFIX = "perform workflow action. ";
	// An unparsable process id fails here, before any process object is built.
	long processId = parseProcessId(_processId,FUNCTION_PREFIX);

	ExtendedWorkflow process = createExtendedWorkflow(_userId,processId);
    // A finished process is left untouched, but the call still answers OK. In that case there is
    // no timestamp update, no action and no document check-out.
    if ( ! process.isFinished() ) {
    	// The timestamp update runs before the action, so it happens even if the action then
    	// fails.
    	updateWorkflowTimestampInExternalDatabase();
    	// Forces the template to load, so that a missing template surfaces as a
    	// WorkflowAPIException before conditions are stored or the action runs.
    	testGettingProcessTemplate(process,FUNCTION_PREFIX);

    	// The user's conditions for the result step must be stored on the process before
    	// performAction, so that they are in place when the action moves the process on.
    	process.setConditionsForResultStep(_actionId,resultStepDynamicConditions);
    	performAction( _processWrapers, process, _userId, parseActionId(_actionId,FUNCTION_PREFIX), variables, _NLInputs, FUNCTION_PREFIX, _attachedDocuments );

    	// This is not an initial action, so the regular action's read-only rules decide which
    	// Document fields are checked out.
    	boolean isInitialAction = false;
    	int actionId = 0;
    	// Parsed again to get the int id needed for the per-field read-only checks below.
    	try {
    		actionId = Integer.parseInt(_actionId);
    	} catch (NumberFormatException e) {
    		throw new WorkflowAPIException("Wrong action ID supplied for initial process: [" + _actionId + "]", e);
    	}
    	
    	// Runs after the action, so the users who may act in the new current steps decide who
    	// holds the documents. The returned document ids are kept for the possible check-in.
    	List documentIdList = checkOutDocumentInformationFromExternalDatabase( 
    		process,
    		actionId, isInitialAction, variables, FUNCTION_PREFIX );
    	// When the action is listed as a finishing action of the template, the same document ids
    	// are checked back in with owner 0.
    	if ( isLastAction( _actionId, process ) ) {
    		checkInDocumentsAttachedToProcess( FUNCTION_PREFIX, documentIdList );
    	}
    }
    return "<do_action>OK</do_action>";
  }

  private void performAction( Map _processWrapers, ExtendedWorkflow process, String _userId, int actionId, Hashtable variables, Map _NLInputs, String FUNCTION_PREFIX, List _attachedDocuments) throws WorkflowAPIException {
        try {
          // The wrapper map is keyed by the process info's process id string. Inputs are reshaped
          // into fields and notif_list before doAction. Any exception from the lookup, from input
          // gathering or from doAction is logged and rethrown as a WorkflowAPIException.
          ExtensionWorkflowWrapper eww = getWorkflowWrapper(
            process.getProcessInfo().getProcessId(),
            _processWrapers);
        
          Map gatheredInputs = gatherAllInputs(variables,_NLInputs,process);
          long processId = process.getId();
          eww.doAction(_userId,actionId,gatheredInputs,variables,_attachedDocuments, processId);
        } catch (Exception e) {
          logger.error(e);
          throw new WorkflowAPIException(
              FUNCTION_PREFIX + " - OS Workflow framevork can't perform action.  - " + e.getMessage(),e);
        }
      }

  private ExtensionWorkflowWrapper getWorkflowWrapper(String processId, Map _processWrapers) {
	return (ExtensionWorkflowWrapper) _processWrapers.get(processId);
  }

  private void testGettingProcessTemplate(
    ExtendedWorkflow extendedWorkflow, String FUNCTION_PREFIX)
    throws WorkflowAPIException {
    try {
      // The result is ignored. The call exists so that an InternalWorkflowRuntimeException raised
      // by getTemplate is turned into a WorkflowAPIException with this operation's prefix.
      if(extendedWorkflow.getTemplate()==null){ }
    } catch (InternalWorkflowRuntimeException e) {
      throw new WorkflowAPIException(FUNCTION_PREFIX + " - Can't get Template Object for this process." ,e);
    }
  }

  private void checkInDocumentsAttachedToProcess(String FUNCTION_PREFIX,List list_Documents) throws WorkflowAPIException {
    checkInDocumentAttachedToProcess(list_Documents,FUNCTION_PREFIX);
  }

  private void checkInDocumentAttachedToProcess(List documentIds, String FUNCTION_PREFIX) throws WorkflowAPIException {
    // An empty list skips the storage call entirely. Otherwise every id gets check-out owner 0,
    // and a false result from DocumentUtil aborts with a WorkflowAPIException.
    if ( documentIds.size() > 0 ) {
      if (! DocumentUtil.updateDocumentCheckOutProperty(documentIds,"0") ) {
        throw new WorkflowAPIException(FUNCTION_PREFIX + "- Can't checkin attached documents."); 
      }
    }
  }


    private List checkOutDocumentInformationFromExternalDatabase( ExtendedWorkflow process, int actionId, boolean isInitialAction, Map userInputs, String FUNCTION_PREFIX ) throws WorkflowAPIException {
    	List attachedDocumentIds = new ArrayList();
    	// Only Document-type fields that are editable in this action are considered, using the
    	// initial or regular read-only rules as selected. Their submitted values are taken as
    	// document ids, and fields with no submitted value are skipped.
    	List documentInputs = process.getTemplate().getInputs().getSortedFieldsByType( "Document" );
    	for(int i=0; i<documentInputs.size(); i++ ) {
    		FieldDescriptor fieldDescriptor = ( FieldDescriptor ) documentInputs.get( i );
    		if( ! fieldDescriptor.isFieldReadOnly( actionId, isInitialAction ) ) {
    			String varName = fieldDescriptor.getName();
    			String documentId = ( String ) userInputs.get( varName );
    			if( documentId != null ) attachedDocumentIds.add( documentId );
    		}
    	}
    	if( ! attachedDocumentIds.isEmpty() ) {
    		List allUsers = UsersInformationAPI.getAllUsersList();
            // The allowed users are computed against every known user with _checkOnlyStep true.
            // Passing a current step's permission restriction is enough; no action restriction is
            // tested.
            List allowedUsers = __getUsersWhoCanPerformActionsInCurrentProcessState( 
              process.getId(),
              allUsers,
              false,
              true,
              process.getTemplate());
            // Documents go to the single permitted user. With zero or several permitted entries
            // the owner is 0, the same value that check-in writes.
            String checkoutUserId = determineCheckOutUserId( allowedUsers );
    		if( ! DocumentUtil.updateDocumentCheckOutProperty( attachedDocumentIds, checkoutUserId ) ) {
    			throw new WorkflowAPIException(FUNCTION_PREFIX + "-  Can't checkout attached documents");
            }
    	}
    	return attachedDocumentIds;
    }

    
    private List DEPRECATEDcheckOutDocumentInformationFromExternalDatabase( List _attachedDocuments,
      String FUNCTION_PREFIX,
      ExtendedWorkflow process) throws WorkflowAPIException {
            // Performs the same check-out as the method above. The document ids here come from the
            // doc_id entry of each attached-document Hashtable, not from the template's Document
            // fields.
            List documents = new ArrayList();
            if ( _attachedDocuments.size() > 0  ) {
              List allUsers = UsersInformationAPI.getAllUsersList();
              List allowedUsers = __getUsersWhoCanPerformActionsInCurrentProcessState( 
                process.getId(),
                allUsers,
                false,
                true,
                process.getTemplate());
              gatherDocumentsFromInputDocument(_attachedDocuments,documents);
              
              String checkoutUserId = determineCheckOutUserId(allowedUsers);
              if (! DocumentUtil.updateDocumentCheckOutProperty(documents,checkoutUserId) ) {
                throw new WorkflowAPIException(FUNCTION_PREFIX + "-  Can't checkout attached documents");
          }
        }
        return documents;
      }
      
      private String determineCheckOutUserId(List allowedUsers) {
        // Example: ["17"] gives "17", while [] or ["17","23"] gives "0". Entries are counted as
        // listed, so the same id appearing twice also gives "0".
        String checkoutUserId = "0";
        if ( allowedUsers.size() == 1 ) {
          checkoutUserId = (String)allowedUsers.get(0); 
        }
        return checkoutUserId;
      }
      
      private void gatherDocumentsFromInputDocument(List _attachedDocuments, List documents) {
        for ( int i=0; i<_attachedDocuments.size(); i++ ) {
              // Each entry must be a Hashtable. A missing doc_id adds null to the list.
              Hashtable documentVariables = (Hashtable)_attachedDocuments.get(i);
              documents.add(documentVariables.get("doc_id"));
        }
      }

  protected void updateWorkflowTimestampInExternalDatabase() {
    // Both process initialization and action performance call this before returning.
    WorkWithExternalDBTablesUtil.updateWorkflowTimestamp();
  }

  private Map gatherAllInputs( Hashtable variables, Map _NLInputs, ExtendedWorkflow process ) {
    // Fields are filtered and resolved by parseFields first. The result is a Hashtable, so neither
    // stored value may be null.
    Map parsedVariables = parseFields( process.getTemplate(), variables );
    Map inputs = new Hashtable();
    inputs.put( "fields", parsedVariables );
    inputs.put( "notif_list", vu_Instance.createNLPoolFromEAR(_NLInputs) );
    return inputs;
  }

  private int parseActionId(String _actionId, String FUNCTION_PREFIX) throws WorkflowAPIException {
    // Example: "12" gives 12, while "12a" or an empty string raises a WorkflowAPIException without
    // the parse exception attached.
    int I_ActionId = 0;
    try {
      I_ActionId = Integer.parseInt(_actionId);
    } catch (NumberFormatException e) {
      throw new WorkflowAPIException(FUNCTION_PREFIX + "Invalid Action's Id - " + _actionId);
    }
    return I_ActionId;
  }

  private long parseProcessId( String _processId, String FUNCTION_PREFIX ) throws WorkflowAPIException {
    // The id must fit a long. Example: "1042" gives 1042; anything non-numeric, or larger than
    // Long.MAX_VALUE, raises a WorkflowAPIException.
    long l_WfId = 0;
    try {
      l_WfId = Long.parseLong(_processId);
    } catch (NumberFormatException e) {
      throw new WorkflowAPIException(FUNCTION_PREFIX + " Invalid Process Id - " + _processId);
    }
    return l_WfId;
  }

  private Map parseFields(WorkflowTemplateEntry _template,Hashtable _hshVariables) {
    // Iterates over the template's fields rather than the submitted keys, so submitted values with
    // no matching field are dropped.
    List listAllFields = _template.getInputs().getSortedFields();
    Map parsedVariables = new Hashtable();
    for (int i = 0; i < listAllFields.size(); i++) {
      FieldDescriptor fieldDescr = (FieldDescriptor)listAllFields.get(i);
      String fieldValue = (String) _hshVariables.get(fieldDescr.getName());
      // For a DB-backed field, the submitted value is passed with the field's table and column to
      // WorkWithExternalDBTablesUtil.getValue, and that result is stored instead.
      if ( fieldDescr instanceof DBFieldDescriptor ) {
        DBFieldDescriptor dbDescr = (DBFieldDescriptor)fieldDescr;
        fieldValue = WorkWithExternalDBTablesUtil.getValue(
          dbDescr.getTableName(),
          dbDescr.getColumnName(),
          fieldValue
        );
      }
      // Hashtable rejects null values, so fields that end up without a value are left out rather
      // than stored.
      if ( fieldValue != null ) {
        parsedVariables.put(fieldDescr.getName(), fieldValue );
      }
    }
    return parsedVariables;
  }

  protected ExtendedWorkflow createExtendedWorkflow(String _userId,long processId) {
	// Being protected, it can be overridden. performWorkflowAction and getAvailableActionsElement
	// get their process through it, while other methods construct ExtendedWorkflow directly.
	return new ExtendedWorkflow(processId, _userId);
  }

/** Initialize new process.
 * @return - id of created process
 * @param _userId - user who initialize process
 * @param _actionId - initial action of process template which user wants perform
 * @param inputFieldValues - values of variables
 * @param processTitle - title of new process
 * @param _initializedConditions - information about dynamical conditions for this process (setted by user)
 * @param _nlInput 
 * @param _attachedDocuments - collection of attached documents
 * @param template - template of this process
 * @throws WorkflowAPIException if can't create this process and initilizae it by this action*/
  public long initProcess(
      String _userId, 
      String _actionId, 
      Hashtable inputFieldValues, 
      String processTitle,
      List _initializedConditions,
      Map _nlInput,
      List _attachedDocuments,
      WorkflowTemplateEntry template) 
       throws WorkflowAPIException, WorkflowException {

    String FUNCTION_PREFIX = "Initilize process.";

    // The entry is created first, so the conditions the user set at start are attached to a
    // process that already has an id.
    ExtendedWorkflow newProcess = createProcess(_userId, String.valueOf(template.getId()), processTitle); 
    newProcess.setConditionsCreatedAtInitialization(_initializedConditions);

    // Engine initialization runs before document check-out, so the check-out sees the state
    // reached after the initial action.
    initializeNewProcess(inputFieldValues, _nlInput, newProcess, FUNCTION_PREFIX, _attachedDocuments, _actionId);
    // true makes the initial action's read-only rules decide which Document fields are checked
    // out.
    boolean isInitialAction = true;
    int actionId = 0;
    try {
      actionId = Integer.parseInt(_actionId);
    } catch (NumberFormatException e) {
      throw new WorkflowAPIException("Wrong action ID supplied for initial process: [" + _actionId + "]", e);
    }
    // The returned ids are not kept, and no check-in follows on this path.
    checkOutDocumentInformationFromExternalDatabase( newProcess, actionId, isInitialAction, inputFieldValues, FUNCTION_PREFIX );
    // Unlike in performWorkflowAction, the timestamp is updated only after the process has been
    // created, initialized and its documents checked out.
    updateWorkflowTimestampInExternalDatabase();

    return newProcess.getId();
  }

/**
 * @param inputFieldValues - value of variables 
 * @param _nlInput - information about notification lists 
 * @param newProcess - Process object
 * @param FUNCTION_PREFIX - name of function which call performing initialization
 * @param _attachedDocuments - collection of attached document
 * @param _actionId - current action
  * @throws WorkflowAPIException - if can't perform initialization*/
  private void initializeNewProcess(Hashtable inputFieldValues, Map _nlInput, ExtendedWorkflow newProcess, String FUNCTION_PREFIX, List _attachedDocuments, String _actionId) throws WorkflowAPIException {
    int actionId = parseActionId( _actionId, FUNCTION_PREFIX );

    try {
      // Unlike gatherAllInputs, the submitted values go under fields as received, with no DB
      // lookup and no dropping of unknown keys. The same table is also passed to initialize on its
      // own.
      Hashtable hsh_Inputs = new Hashtable();
      hsh_Inputs.put( "fields", inputFieldValues );
      hsh_Inputs.put( "notif_list", vu_Instance.createNLPoolFromEAR(_nlInput) );
      newProcess.initialize(actionId, hsh_Inputs, _attachedDocuments, inputFieldValues );
    } catch (InvalidInputException e) {
      throw new WorkflowAPIException(FUNCTION_PREFIX 	+ "- Can't initilize new process." 	+ 
      "Template's Id - " + newProcess.getId() + " . Invalid Input - "+ e.getMessage(),e);
    } catch (InvalidRoleException e) {
      throw new WorkflowAPIException(FUNCTION_PREFIX 	+ "- Can't initilize new process." 	+ 
      "Template's Id - " + newProcess.getId() + " . Invalid User's Id -  "+ e.getMessage(),e);
    } catch (InternalWorkflowException e) {
      throw new WorkflowAPIException(FUNCTION_PREFIX 	+ "- Can't initilize new process." 	+ 
      "Template's Id - " + newProcess.getId() + " . Internal Error.",e);
    } catch (Exception e) {
      throw new WorkflowAPIException(FUNCTION_PREFIX 	+ "- Can't initilize new process." 	+ 
      "Template's Id - " + newProcess.getId() + " Fatal Error - "+e.getMessage(),e);
    }

  }

  /** Create new process. 
   * @param _userId - user who want create new process
   * @param templateId - id of template
   * @param processTitle - title of new process
   * @return - created Process object
   * @throws WorkflowException if can't create new process*/
  private  ExtendedWorkflow createProcess(String _userId,String templateId, String processTitle) throws WorkflowException {
    // The process has an id only after createEntry. A failure there propagates as a
    // WorkflowException without being wrapped.
    ExtendedWorkflow newProcess = new ExtendedWorkflow(_userId);
    newProcess.createEntry(templateId,processTitle);
    return newProcess;
  }

  public String getAvailableActionsElement(
    String _userId, long processId)
    throws WorkflowAPIException, WorkflowException {
    
    // Returns the serialized status element with one actions child. A finished process yields an
    // empty actions element.
    String FUNCTION_PREFIX = new StringBuffer().append("get workflow's status and history. workflow_id:").append(processId).toString();
    ExtendedWorkflow process = this.createExtendedWorkflow(_userId, processId );
    Element status = new Element("status");
    Element elementAvailableActions = createElementAvailableActions(process,FUNCTION_PREFIX);
    status.addContent(elementAvailableActions);
    return getXML(status);
  }

  private String getXML(Element DOM) {
    XMLOutputter xml_Out = new XMLOutputter();
    // Serializes with XMLOutputter's default format.
    return xml_Out.outputString(DOM);
  }

  private Element createElementAvailableActions( ExtendedWorkflow process, String FUNCTION_PREFIX ) throws WorkflowAPIException, WorkflowException {
    Element actions = new Element("actions");
    // For each action id, the id is resolved to its name, and the element is then extended with
    // result-step conditions, editable fields, field history, notification lists and the documents
    // already attached. The conditions and notification lists are added only when they are
    // non-empty.
    if ( ! process.isFinished() ) {
      List allAvailableActions = getAvailableActions(process,FUNCTION_PREFIX);
      for ( int i =0; i < allAvailableActions.size(); i++ ) {
        int actionId = ((Integer)allAvailableActions.get(i)).intValue();
        Element action = createElementAction(process,actionId);
        addResultStepConditionsToActionElement(actionId,process,action);
        addFieldsValuesToActionsElement(actionId,process,action);
        addFieldsHistoryToActionElement(process,action);
        addNotifyListToActionElemnt(actionId,process,action);
        // the documents attached so far, which the action's do_action may hand back changed
        Element documents = createElementDocumentAttachments(false,false);
        addAttachedDocuments(process,documents);
        action.addContent(documents);
        actions.addContent(action);
      }
	  return actions;
    }
    return actions;
  }

  private void addNotifyListToActionElemnt( int actionId, ExtendedWorkflow process, Element action ) {
	// false requests the non-initial form of the notification lists for this action. An empty pool
	// is left out of the action element.
	Element nlLists = vu_Instance.createElementNotificationListsPool(
	  false, String.valueOf(actionId), process );
	if ( nlLists.getChildren().size() > 0 ) {
	  action.addContent( nlLists );
	}
  }

  private void addFieldsHistoryToActionElement( ExtendedWorkflow process, Element action ) throws WorkflowException {
	// The field history is always added, even when empty, unlike the notification lists and the
	// result-step conditions.
	Element el_VariablesHistory = vu_Instance.getFieldsHistoryElement(process);
	action.addContent(el_VariablesHistory);
  }

  private void addFieldsValuesToActionsElement( int actionId, ExtendedWorkflow process, Element action ) throws WorkflowAPIException {
	// false marks a non-initial action, the counterpart of the true passed when initial actions
	// are described.
	Element el_Variables =
	  vu_Instance.createElementActionFields(
		String.valueOf(actionId), false, process);
	action.addContent(el_Variables);
  }

  private void addResultStepConditionsToActionElement( int actionId, ExtendedWorkflow process, Element action ) {
	// Conditions the user may set for the step this action leads to. They are added only when
	// there is at least one.
	Element dcForResultStep =
	  dcu_Instance.createElementConditionsForResultStep(
		String.valueOf(actionId),process);
	if ( dcForResultStep.getChildren().size() > 0 ) {
	  action.addContent(dcForResultStep);
	}
  }

  private Element createElementAction( ExtendedWorkflow process, int actionId ) {
	// The name is looked up by template id and action id. Both step-name attributes are fixed to
	// UNKNOWN.
	String actionName = process.getActionName(String.valueOf(process.getTemplate().getId()),actionId);
	Element action = new Element("action");
	action.setAttribute("id",String.valueOf(actionId));
	action.setAttribute("name",actionName);
	action.setAttribute("current_step_name","UNKNOWN");
	action.setAttribute("result_step_name","UNKNOWN");
	return action;
  }

  private Element createElementDocumentAttachments( boolean isReadOnly, boolean isHidden ) {
	// Both flags are false, so the document container is neither read-only nor hidden.
	return vu_Instance.createElementDocumentAttachments(isReadOnly,isHidden);
  }

  private void addAttachedDocuments(ExtendedWorkflow process, Element documents) {
	// Drains the AttachedDocuments cursor and adds one document element with document_id and
	// folder_id per entry. With no documents the container stays empty.
	AttachedDocuments attachedDocuments = process.getAttachedDocuments();
	while ( attachedDocuments.hasMoreElements() ) {
	  DocumentContext documentContext = attachedDocuments.nextDocument();
	  Element document = new Element("document");
	  document.setAttribute("document_id",documentContext.getDocumentId());
	  document.setAttribute("folder_id",documentContext.getFolderId());
	  documents.addContent(document);
	}
  }

  private boolean isLastAction( String _actionId, ExtendedWorkflow process ) {
    // A template whose dynamic-conditions config is the EMPTY_STUB element has no finishing
    // actions. Otherwise the config must contain a FINISHED_ACTIONS child whose own
    // FINISHED_ACTIONS children each hold one action id as text.
    Element el_DynamicConditions = process.getTemplate().getDynamicConditionsConfig();
    if ( el_DynamicConditions.getName().equals("EMPTY_STUB") ) {
      return false;
    }
    Element el_FinishedActions = el_DynamicConditions.getChild("FINISHED_ACTIONS");
    List list_FinishActions  = el_FinishedActions.getChildren("FINISHED_ACTIONS");
    for ( int i = 0; i < list_FinishActions.size(); i++ ) {
      String str_FinishAction = ((Element)list_FinishActions.get(i)).getText();
      // The comparison is exact string equality, so "5" matches a stored 5 but "05" does not.
      if ( str_FinishAction.equals(_actionId) ) {
        return true;
      }
    }
    return false;
  }

  static List __doParseIdSeqString(String _idSequences) {
    // Splits on colons with StringTokenizer, which drops empty tokens. Example: "3:7::12" gives
    // ["3","7","12"], and "" gives an empty list. Tokens stay strings and are not checked to be
    // numeric.
    String str_Delimeter = ":";
    ArrayList arl_Return = new ArrayList();
    StringTokenizer st = new StringTokenizer(_idSequences, str_Delimeter );
    while ( st.hasMoreTokens() ) { 
      arl_Return.add(st.nextToken());
    }
    return arl_Return;
  }


  /** Returns  <code> ExtendedWorkflow</code> collection which consist information
   * for all worflow for current user in which take part users of common groups.
   * @param _userId - current user ID
   * @param _proceses - list of all processes
   * @param _userDateFormat - current user DateFormat 
   * @param _templatesCache - cache with all templates 
   * @return - XML document with information about processes
   * @throws WorkflowAPIException if can't create XML document with information about processes */
  public Element getProcesesInfoInWhichTakePartUsersOfCommonGroups( 
    String _userId, 
    List _proceses, 
    String _userDateFormat, 
    TemplateEntryCache _templatesCache) throws WorkflowAPIException, WorkflowException {

    String FUNCTION_PREFIX = 
      new StringBuffer().append(
        "get info for process in which take part users of common groups user_id| ").
      append(_userId).toString();

    List list_SelectedProceses = new ArrayList();
    List list_Users  = UsersInformationAPI.getAllUsersIDFromCurrentUserGroups(_userId);
    // A null user list is treated as a storage failure.
    if (  list_Users == null  ) {
      throw new WorkflowAPIException( 
        FUNCTION_PREFIX + 
        "| Internal error. Can't get list of users from Storage.");
    }

    // The current user is appended to the returned list itself, so processes they take part in
    // count even without other group members.
    if ( ! list_Users.contains(_userId) ) {
      list_Users.add(_userId);
    }

    // Walks backwards, so the selected processes are kept, and later output, in reverse order of
    // _proceses. A process is selected once, at the first of its participants found among the
    // users.
    for ( int i= _proceses.size() - 1 ; i >= 0; i-- ) {
      IExtendedWorkflowEntry processInfo = (IExtendedWorkflowEntry)_proceses.get(i);
      ExtendedWorkflow process = new ExtendedWorkflow(processInfo.getId(),_userId);
      List list_processUser = null;
      list_processUser = process.getProcessParticipients();
      for (int j = 0; j < list_processUser.size(); j++ ) {
        String str_UserId = (String)list_processUser.get(j);
        if ( list_Users.contains(str_UserId) ) {
          list_SelectedProceses.add(processInfo);
          break;
        }
      }
    }

    Element el_Proceses = new Element("proceses");
    for ( int i=0 ; i < list_SelectedProceses.size(); i++ ) {
      IExtendedWorkflowEntry process = (IExtendedWorkflowEntry)list_SelectedProceses.get(i);
      String str_ProcessId = process.getProcessId();
      long l_ProcessId = Long.parseLong(str_ProcessId);

      Element el_Process = null;
      try {
        // Positional flags: no permission gating, finished processes are included, and unavailable
        // ones are kept. Only the completed-trigger marker and the template id are added, and
        // every process element gets available=on.
        el_Process = getProcessInfoElement(
          l_ProcessId,
          _userDateFormat,
          false,
          _userId,false,true,false,false,true,false,
          true,false,false,false,false,false);
      } catch (getInfoForProcessException e) {
        throw new WorkflowAPIException(
          FUNCTION_PREFIX + 
          "| Internal Error was occur while get information about process Process ID|" +
          l_ProcessId,e);
      }
      if ( el_Process != null ) {
        el_Proceses.addContent(el_Process);
      }
    }
    return el_Proceses;
  }

/** Get info for process object.
 * @param _processId - process identifier
 * @param _userDateFormat - current user Date format
 * @param _checkUserPermissions - check user permission on this process
 * @param _userId - current user ID 
 * @param _addInfoAboutAvailableActions
 * @param _includeFinished
 * @param _returnOnlyAvailableProcess
 * @param _addInfoAboutTriggers
 * @param _addInfoAboutCompletedTriggers
 * @param _addInfoAboutCurrentSteps
 * @param _addTemplateId
 * @param _addInfoAboutTemplateGroup
 * @param _addInfoAboutInputs
 * @param _addInfoAboutVariablesHistory
 * @param _addInfoAboutNextActions
 * @param _addInfoAboutAttachedDocuments
 * @return - XML-document with information about process
 * @throws WorkflowAPIException if can't prepare XML document */
  public Element getProcessInfoElement(
    long _processId,
    String _userDateFormat,
    boolean _checkUserPermissions,
    String _userId,
    boolean _addInfoAboutAvailableActions,
    boolean _includeFinished,
    boolean _returnOnlyAvailableProcess,
    boolean _addInfoAboutTriggers,
    boolean _addInfoAboutCompletedTriggers,
    boolean _addInfoAboutCurrentSteps,
    boolean _addTemplateId,
    boolean _addInfoAboutTemplateGroup,
    boolean _addInfoAboutInputs,
    boolean _addInfoAboutVariablesHistory,
    boolean _addInfoAboutNextActions,
    boolean _addInfoAboutAttachedDocuments)
    throws getInfoForProcessException, WorkflowException, WorkflowAPIException {

    // The flags are independent switches. Sections are appended in a fixed order: available
    // actions, main attributes, current steps, template id, group name, triggers, variables,
    // variable history, next actions and attached documents.
    String FUNCTION_PREFIX = new StringBuffer().append("get info about process. Id - ").append(_processId).toString();
    Element processElement = new Element("workflow");

    ExtendedWorkflow process = new ExtendedWorkflow(_processId,_userId);
    // Finished processes are dropped first unless _includeFinished is set, so a null result means
    // filtered out, not an error.
    if (! _includeFinished && process.isFinished() )
    { return null; }

    // Availability defaults to true. It stays true when available actions are requested for a
    // finished process, because neither check below runs in that case.
    boolean isProcessAvailableForUser = true;

    //**** add information about Available Actions
    if ( _addInfoAboutAvailableActions && ( ! process.isFinished() ) ) {
      List availableActions = getAvailableActions(process,FUNCTION_PREFIX);
      // Available means at least one permitted action in any current step. The same action list is
      // also written as an actions child.
      isProcessAvailableForUser = availableActions.size() == 0 ? false : true;
      processElement.addContent(createElementAvailableActions(availableActions,process));
    }

    if ( ! _addInfoAboutAvailableActions )  {
      // Without the action list, availability is tested by a search for this one user that stops
      // at the first permitted action.
      isProcessAvailableForUser = isThisProcessAvailableForUser(_userId,_processId,process);
    }

    // Only with _returnOnlyAvailableProcess does an unavailable process produce null; otherwise it
    // is described without the available attribute.
    if ( _returnOnlyAvailableProcess && ( ! isProcessAvailableForUser ) ) {
      return null;
    }

    //***** add information about process
    setMainProcessAttributes( process, processElement, _userDateFormat, _checkUserPermissions, isProcessAvailableForUser );

    //***** add information about current steps
    addCurrentStepsToProcessElement(_addInfoAboutCurrentSteps, process, processElement);

    //***** add Template Id into Process's Element
    addTemplateIdToProcessElement(_addTemplateId, process, processElement);

    //***** add Template Group Name into Process's Element
    addTemplpateGroupIdToProcessElement(_addInfoAboutTemplateGroup, process, processElement);

    //****** add information about triggers and complete triggers
    addTriggerInformationToProcessElement(_addInfoAboutTriggers, processElement, process,_addInfoAboutCompletedTriggers);

    //****** add information about inputs
    addFieldsInfoToProcessElement(_addInfoAboutInputs,process,processElement);

    //****** add information about variables history
    addFieldsHistoryToProcessElement(_addInfoAboutVariablesHistory,process,processElement);

    //****** add Next Actions to Process's Element
    addNextActionsToProcessElement(process, _addInfoAboutNextActions, processElement);

    //****** add attached documents to Process's Element
    if ( _addInfoAboutAttachedDocuments ) {
      // Uses the no-argument container form, unlike the action view, which passes explicit
      // read-only and hidden flags.
      Element documents = vu_Instance.createElementDocumentAttachments();
      addAttachedDocuments(process, documents);
      processElement.addContent(documents);
    }

    return processElement;
  }

  private void addNextActionsToProcessElement(ExtendedWorkflow process,
	boolean _addInfoAboutNextActions, Element processElement) {
	// For each current step and each of its actions, participants are computed from the step's
	// first permission restriction and the action's restriction. Actions with no participants
	// produce no na element, but na_root is added even when it ends up empty.
	if ( ( ! process.isFinished() ) && _addInfoAboutNextActions ) {
	  Element el_NextActionsRoot = new Element("na_root");
	  List list_CurrentSteps = process.getCurrentSteps(process.getId());
	  for ( int i = 0; i < list_CurrentSteps.size(); i++ ) {
		int I_StepId = ((Step)list_CurrentSteps.get(i)).getStepId();
		WorkflowDescriptor wd = process.getTemplate().getTemplateDescriptor();
		StepDescriptor sd = wd.getStep(I_StepId);
		for ( int j = 0; j < sd.getActions().size(); j++ ) {
		  ActionDescriptor ad = (ActionDescriptor)sd.getActions().get(j);
		  RestrictionDescriptor rd = ad.getRestriction();
		  List list_Participients = cu_Instance.getAvailableParticipants(
			((PermissionDescriptor)sd.getPermissions().get(0)).getRestriction(),
			rd, I_StepId, ad.getId(), process
		  );
		  if ( list_Participients.size() > 0 ) {
			Element el_NextAction = new Element("na");
			for ( int z = 0; z < list_Participients.size(); z++ ) {
			  ParticipientInfo pi = (ParticipientInfo)list_Participients.get(z);
			  Element el_Participient = new Element("participient");
			  el_Participient.setAttribute("id",pi.getId());
			  // Type codes are renumbered for output: TYPE__USER 1 becomes 0, TYPE__ROLE 2 becomes
			  // 1, and TYPE__GROUP 3 becomes 2.
			  switch ( pi.getType() ) {
				case TYPE__USER: {
				  el_Participient.setAttribute("type","0");
				  break;
				}
				case TYPE__ROLE: {
				  el_Participient.setAttribute("type","1");
				  break;
				}
				case TYPE__GROUP: {
				  el_Participient.setAttribute("type","2");
				  break;
				}
				default:
				  break;
			  }
			  el_NextAction.addContent(el_Participient);
			}
			el_NextAction.setAttribute("name",ad.getName());
			el_NextActionsRoot.addContent(el_NextAction);
		  }
		}
	  }
	  processElement.addContent(el_NextActionsRoot);
	}
  }

  private void addFieldsHistoryToProcessElement(boolean _addInfoAboutVariablesHistory, ExtendedWorkflow process, Element processElement) throws WorkflowException {
	if ( _addInfoAboutVariablesHistory ) {
	  Element el_VarHistory = vu_Instance.getFieldsHistoryElement(process);
	  processElement.addContent(el_VarHistory);
	}
  }

  private void addFieldsInfoToProcessElement(boolean _addInfoAboutInputs, ExtendedWorkflow process, Element processElement) throws WorkflowException {
	if ( _addInfoAboutInputs ) {
	  Element allFields = new Element("variables");
	  // One variable element is written per template field, in sorted order. Each is labelled and
	  // typed from its descriptor, and its text is the process's current value. DB-backed fields
	  // also expose their db path as system_value.
	  List fieldDescriptors = process.getTemplate().getInputs().getSortedFields();
	  for (int i = 0; i < fieldDescriptors.size(); i++) {
		FieldDescriptor fieldDescr = (FieldDescriptor)fieldDescriptors.get(i);
		Element field = new Element("variable");
		field.setAttribute("label",fieldDescr.getLabel());
		field.setAttribute("type",fieldDescr.getFieldType());
		if ( fieldDescr instanceof DBFieldDescriptor ) {
		  field.setAttribute("system_value",((DBFieldDescriptor)fieldDescr).getDbPath());
		}
		field.setText(process.getFieldValue(fieldDescr.getName()));
		allFields.addContent(field);
	  }
	  processElement.addContent(allFields);
	}
  }

  private void addTriggerInformationToProcessElement(boolean _addInfoAboutTriggers, Element processElement, ExtendedWorkflow process,boolean _addInfoAboutCompletedTriggers) {
	//info about triggers
	if ( _addInfoAboutTriggers ) {
	  // The full trigger tree and the completed-trigger marker are independent. The marker only
	  // sets triggers=on when completed triggers exist.
	  processElement.addContent(
        createElementProcessTriggersInformation(String.valueOf(process.getId()))
      );
	}
    if ( _addInfoAboutCompletedTriggers ) {
      if ( createInfoAboutCompletedTriggers(String.valueOf(process.getId())) ) {
        processElement.setAttribute("triggers","on");
      }
    }
  }

  private void addTemplpateGroupIdToProcessElement(boolean _addInfoAboutTemplateGroup, ExtendedWorkflow process, Element processElement) {
	if ( _addInfoAboutTemplateGroup ) {
	  // The group name comes from the template, not from the process.
	  String str_TemplateGroupName = 
        process.getTemplate().getGroupName();
      processElement.setAttribute("group_name",str_TemplateGroupName);
    }
  }

  private void addCurrentStepsToProcessElement(boolean _addInfoAboutCurrentSteps, ExtendedWorkflow process, Element processElement) {
	// Several current step entries may share a step id; each id is written once, in first-seen
	// order. Example: steps 4, 7, 4 produce current_step elements 4 and 7.
	if ( ( _addInfoAboutCurrentSteps ) && ( ! process.isFinished() ) ) {
	  List list_AllStepsId = new ArrayList();
	  Element el_CurrentSteps = new Element("current_steps");
	  List list_CurrentSteps = process.getCurrentSteps(process.getId());
	  for (int i=0; i< list_CurrentSteps.size(); i++ ) {
		Step step_CurrentStep = (Step)list_CurrentSteps.get(i);
		if ( ! list_AllStepsId.contains(new Integer(step_CurrentStep.getStepId())) ) {
		  Element el_CurrentStep = new Element("current_step");
		  el_CurrentStep.setText(String.valueOf(step_CurrentStep.getStepId()));
		  el_CurrentSteps.addContent(el_CurrentStep);
		  list_AllStepsId.add(new Integer(step_CurrentStep.getStepId()));
		}
	  }
	  processElement.addContent(el_CurrentSteps);
	}
  }

/** Add template information to process element.
 * @param _addTemplateId
 * @param process
 * @param processElement */
  private void addTemplateIdToProcessElement(boolean _addTemplateId,ExtendedWorkflow process, 
                                             Element processElement) {
	if ( _addTemplateId ) {
	  Element el_TemplateId = new Element("template_id");
      WorkflowTemplateEntry template = process.getTemplate();
	  int templateId = template.getId();
	  el_TemplateId.setText(String.valueOf(templateId));
      // The parent template id is written as an attribute next to the template id text.
      int parentTemplateId = template.getParentTemplateId();
      el_TemplateId.setAttribute("parent_template_id",String.valueOf(parentTemplateId));
	  processElement.addContent(el_TemplateId);
	}
  }

/** add main process information to process element.
 * @param process
 * @param processElement
 * @param _userDateFormat 
 * @param _checkUserPermissions 
 * @param processAvailableForUser */
  private void setMainProcessAttributes(ExtendedWorkflow process, Element processElement, String _userDateFormat, boolean _checkUserPermissions, boolean processAvailableForUser) {
	processElement.setAttribute("id",String.valueOf(process.getId()));
	// The template title becomes name. The process's own title is added only when it is non-empty.
	processElement.setAttribute("name",process.getTemplate().getTitle());
    if ( process.getProcessInfo().getTitle() != null && process.getProcessInfo().getTitle().length() > 0) {
      processElement.setAttribute("title",process.getProcessInfo().getTitle());
    }
	processElement.setAttribute("started_by",process.getProcessInfo().getStartedBy());
	processElement.setAttribute("last_action_by",process.getProcessInfo().getLastActionBy());
	processElement.setAttribute("status",process.getProcessInfo().getStatus());

	// Dates are formatted with the user's SimpleDateFormat pattern; a malformed pattern makes
	// SimpleDateFormat throw IllegalArgumentException. The start date is always written, and the
	// last-action date only when it is positive.
	String str_StartDate =
	  new SimpleDateFormat(_userDateFormat).format(
		new Date(process.getProcessInfo().getStartDate()));
	processElement.setAttribute("start_date",str_StartDate);

	if ( process.getProcessInfo().getLastActionDate() > 0 ) {
	  String str_LastActionDate = new SimpleDateFormat(_userDateFormat).format(
		new Date(process.getProcessInfo().getLastActionDate()));
	  processElement.setAttribute("last_action_date",str_LastActionDate);
	}

	if (  process.getProcessInfo().getNextAction() != null ) {
	  if ( process.getProcessInfo().getNextAction().length() > 0 ) {
		processElement.setAttribute("next_action",process.getProcessInfo().getNextAction());
	  }
	}

	// available=on is set when permissions are not checked, or when they are and the user can act.
	// Otherwise the attribute is absent rather than set to off.
	if ( _checkUserPermissions ) {
	  if ( processAvailableForUser ) {
		processElement.setAttribute("available","on");
	  }
	} else {
	  processElement.setAttribute("available","on");
	}

    // The label is looked up in WorkflowServer by the template's process type id.
    processElement.setAttribute("type_label",WorkflowServer.getProcessTypeLabel(process.getTemplate().getProcessTypeId()));

  }

  private boolean isThisProcessAvailableForUser(String _userId,long _processId,ExtendedWorkflow process) {
	List list_InputUsers = new ArrayList();
	list_InputUsers.add(_userId);
	// Tests one user with _firstEntry true and _checkOnlyStep false, so the search stops at the
	// first current step and action this user may perform.
	List list_Users = __getUsersWhoCanPerformActionsInCurrentProcessState(
	  _processId,
	  list_InputUsers,
	  true,
	  false,
      process.getTemplate());
	boolean is_ProcessAvailableForUser = list_Users.size() == 0 ? false : true;
	return is_ProcessAvailableForUser;  
  }

  private Element createElementAvailableActions(List availableActions,ExtendedWorkflow process) {
	// Compact form of the actions list: id and name only, with the fixed text stub.
	Element el_Actions = new Element("actions");
	for ( int i = 0; i < availableActions.size(); i++ ) {
	  int I_ActionId = ((Integer)availableActions.get(i)).intValue();
	  String str_ActionName = process.getActionName(String.valueOf(process.getTemplate().getId()),I_ActionId);
	  Element el_Action = new Element("action");
	  el_Action.setAttribute("id",String.valueOf(I_ActionId));
	  el_Action.setAttribute("name",str_ActionName);
	  el_Action.setText("stub");
	  el_Actions.addContent(el_Action);
	}
	return el_Actions;
  }

  private ArrayList getAvailableActions( 
    ExtendedWorkflow process,       
    String FUNCTION_PREFIX ) throws WorkflowAPIException {

    ArrayList availableActions = null;
    availableActions = new ArrayList();
    List availableSteps;
    try {
      // getSecurityPermissions yields one map per accessible step, each holding an actions list.
      // Any failure, checked or not, is wrapped in a WorkflowAPIException.
      availableSteps = process.getSecurityPermissions(process.getId());
    } catch (Exception e) {
      throw new WorkflowAPIException(
        FUNCTION_PREFIX + 
        "Can't get Information about available action. Process's Id - " +
        process.getId() +" Internal Error  - " + e.getMessage(),e);
    }

    // The union is built in first-seen order, with duplicates removed by equals. Example: steps
    // with actions [2,5] and [5,9] give [2,5,9].
    for (int j = 0; j < availableSteps.size(); j++){
      Map map_StepsChar = (Map)availableSteps.get(j);
      List list_AvailableActions = (List)map_StepsChar.get("actions");
      for ( int z = 0; z< list_AvailableActions.size(); z ++ ) {
        if ( ! availableActions.contains( list_AvailableActions.get(z) ) ) {
          availableActions.add(list_AvailableActions.get(z));
        }
      }
    }
    return availableActions;
  }

/** Return all initial actions which this user can use for start processes.
 * @param _userId - user id
 * @param _shortMode - if true we create only minimal information about initial action in another case we create full information (include all fields and notification lists for this action)
 * @param _iaId - if this parameter greater zero this means that we must create information only for one action with this ID. 
 * @param template - current template
 * @return XML document with information about initial actions
 * @throws WorkflowAPIException if can't create information about initial actions */
  public Element getAvailableInitialActions(String _userId,boolean _shortMode,int _iaId,WorkflowTemplateEntry template)
	throws WorkflowAPIException {
	String FUNCTION_PREFIX = "get  all initial actions which are available for this user. ";
	// A temporary in-memory process is built from the template, so that permission checks and
	// field descriptions can run before any process exists.
	ExtendedWorkflow temporaryProcess = new ExtendedWorkflow( template, _userId );

	Element availableInitialActions = createElementAvailableInitialActions(_iaId, template, FUNCTION_PREFIX, temporaryProcess, _shortMode);
	// Start conditions are attached only in full mode, and only when at least one action element
	// was produced.
	if ( ( ! _shortMode ) && ( availableInitialActions.getChildren("action").size() > 0 ) ) {
      addStartConditionsElementToRoot(template,availableInitialActions);
	}
	return availableInitialActions;
  }

  private Element createElementAvailableInitialActions(int _iaId, WorkflowTemplateEntry template, String FUNCTION_PREFIX, ExtendedWorkflow temporaryProcess, boolean _shortMode) throws WorkflowAPIException {
	Element availableInitialActions = new Element("actions");
	// Only the actions that canInitialize accepts for this user are included.
	List allInitialActions = getAllInitialActions(_iaId, template);
	for ( int i = 0; i < allInitialActions.size(); i++ ) {
	  ActionDescriptor ad = (ActionDescriptor)allInitialActions.get(i);
	  if ( hasUserAccesToThisInitialAction(template, FUNCTION_PREFIX, ad.getId(), temporaryProcess) ) {
		availableInitialActions.addContent(
		  createElementInitialAction(ad,_shortMode, temporaryProcess ) );
	  }
	}
	return availableInitialActions;
  }

  private void addStartConditionsElementToRoot(WorkflowTemplateEntry template, Element availableInitialActions) {
	Element el_DC_SetedAtInitialization =
	  dcu_Instance.createElementAllEntitiesWithConditionsSetedAtStart(template);
	if ( el_DC_SetedAtInitialization.getChildren().size() > 0 ) {
	  availableInitialActions.addContent(el_DC_SetedAtInitialization);
	}
  }

  private Element createElementInitialAction(
    ActionDescriptor ad, 
    boolean _shortMode, 
    ExtendedWorkflow temporaryProcess) 
    throws WorkflowAPIException {	
      String actionId = String.valueOf(ad.getId());
      Element initialAction = new Element("action");
      initialAction.setAttribute("id",actionId);
      initialAction.setAttribute("name",ad.getName());
      // Short mode stops after id and name. Full mode adds the initial action's fields and
      // notification lists, each only when non-empty.
      if ( ! _shortMode ) {

        Element actionFields = vu_Instance.createElementActionFields( actionId, true, temporaryProcess );
        if ( actionFields.getChildren().size() > 0){
          initialAction.addContent(actionFields);
        }


        Element notificationLists = vu_Instance.createElementNotificationListsPool(
          true, actionId, temporaryProcess );
        if ( notificationLists.getChildren().size() > 0 ) {
          initialAction.addContent(notificationLists);
        }
      }
      return initialAction;
  }

  private boolean hasUserAccesToThisInitialAction( WorkflowTemplateEntry template,String FUNCTION_PREFIX,int actionId, ExtendedWorkflow process ) throws WorkflowAPIException {
	boolean canUserInitializeProcess = false;
	try {
	  // An engine failure is rethrown with the action id instead of being treated as a refusal.
	  canUserInitializeProcess = process.canInitialize(String.valueOf(template.getId()),actionId);
	} catch ( InternalWorkflowException e ) {
	  throw new WorkflowAPIException(
		FUNCTION_PREFIX + " - Can't perform check-out: Can user start process with this" +
		" initial action or not? Action's Id - " + actionId, e );
	}
	return canUserInitializeProcess;
  }

  private List getAllInitialActions(int _iaId, WorkflowTemplateEntry template) {
	List allInitialActions = null;
	// A positive _iaId restricts the result to that single initial action; zero or a negative
	// value returns all initial actions.
	if ( _iaId > 0 ) {
	  allInitialActions = new ArrayList();
	  allInitialActions.add(template.getTemplateDescriptor().getInitialAction(_iaId));
	} else {
	  allInitialActions = template.getTemplateDescriptor().getInitialActions();
	}
	return allInitialActions;
  }

  /** Number of process in which current user can perform action. 
   * @param _userId - current user Id
   * @param _proceses - list of list processes
   * @param _templatesCache - Cache with all templates 
   * @return - XML-element <proceses_number> with the number as its text
   * @throws WorkflowAPIException if can't calculte number of available processes */
  public Element getAvailableProcesNumber(String _userId, List _proceses, TemplateEntryCache _templatesCache) throws WorkflowAPIException {
    String FUNCTION_PREFIX = 
      new StringBuffer().append("get number of available proces for user ID - ").append(_userId).toString();
    
    int n_AvailableProceses = 0;

    List list_Users = new ArrayList();
    list_Users.add(_userId);

    // Each process's template is fetched first, so a cache failure aborts the count even when the
    // process is finished. Only unfinished processes are tested, with a search for the single user
    // that stops at the first permitted action. Example: three open processes where the user may
    // act in two gives 2.
    for (int i = 0; i < _proceses.size(); i++ ) {
      IExtendedWorkflowEntry process = (IExtendedWorkflowEntry)_proceses.get(i);
      WorkflowTemplateEntry template = null;
      try {
        template = _templatesCache.getEntry(process.getTemplateId());
      } catch (InternalPersistanceException e) {
        throw new WorkflowAPIException(
          FUNCTION_PREFIX +  " - can't find template in Cache. Template's ID - " + process.getTemplateId());
      }
      if ( ! process.isFinished() ) {
        List list_AvailableUsers = __getUsersWhoCanPerformActionsInCurrentProcessState( 
          process.getId(),
          list_Users,
          true,
          false,
          template);
        if ( list_AvailableUsers.size() != 0 ) {
          n_AvailableProceses++;
        }
      }
    }
    Element el_ProcesesNumber = new Element("proceses_number");
    el_ProcesesNumber.setText(String.valueOf(n_AvailableProceses));
    return el_ProcesesNumber;
  }

  /** Number of process in which user from common groups take part.
   * @param _userId - current user id
   * @param _proceses - list of all processes
   * @return "proceses_number" element
   * @throws WorkflowException
   * @throws WorkflowAPIException */
  public Element getNumberOfProcesesInWhichUsersFromCommonGroupTakePart(
    String _userId, 
    List _proceses) 
    throws WorkflowException, WorkflowAPIException {

    String FUNCTION_PREFIX = 
      new StringBuffer().append(
        "get number of  process in which take part users of common groups user_id| ").
      append(_userId).toString();
    
    List list_SelectedProceses = new ArrayList();
    // Uses the same selection as getProcesesInfoInWhichTakePartUsersOfCommonGroups, but finished
    // processes are counted too and only the count is returned.
    List list_Users  = UsersInformationAPI.getAllUsersIDFromCurrentUserGroups(_userId);
    if (  list_Users == null  ) {
      throw new WorkflowAPIException(
        FUNCTION_PREFIX + "| Internal error. Can't get list of users from Storage.");
    }

    if ( ! list_Users.contains(_userId) ) {
      list_Users.add(_userId);
    }

    for ( int i=0; i< _proceses.size(); i++ ) {
      long l_ProcessId = ((IExtendedWorkflowEntry)_proceses.get(i)).getId();
      ExtendedWorkflow process = new ExtendedWorkflow(l_ProcessId,_userId);
      List list_processUser = null;
        list_processUser = process.getProcessParticipients();
      for (int j = 0; j < list_processUser.size(); j++ ) {
        String str_UserId = (String)list_processUser.get(j);
        if ( list_Users.contains(str_UserId) ) {
          list_SelectedProceses.add(new Long(l_ProcessId));
          break;
        }
      }
    }
    Element el_ProcesesNumber = new Element("proceses_number");
    el_ProcesesNumber.setText(String.valueOf(list_SelectedProceses.size()));
    return el_ProcesesNumber;
  }


  private List __getUsersWhoCanPerformActionsInCurrentProcessState(long _processId,List list_AllUsers,boolean _firstEntry,boolean _checkOnlyStep,WorkflowTemplateEntry _template) {

    // The process is opened as user 0 only to read its current steps. Each candidate user then
    // gets their own ExtendedWorkflow, so conditions are evaluated for that user.
    ExtendedWorkflow exwf = new ExtendedWorkflow(_processId,"0");
    List list_CurrentSteps = exwf.getCurrentSteps(_processId);
    WorkflowDescriptor wfd = _template.getTemplateDescriptor();
    List list_AvailableUsers = new ArrayList();
    for (int i=0; i< list_CurrentSteps.size(); i++ ) {
      Step step =  (Step)list_CurrentSteps.get(i);
      int I_StepId = step.getStepId();
      StepDescriptor step_D = wfd.getStep(I_StepId);
      // Only the first permission of each step is checked.
      PermissionDescriptor permission = (PermissionDescriptor)step_D.getPermissions().get(0);
      RestrictionDescriptor restrict =  permission.getRestriction();
      // With _firstEntry the method returns as soon as one user qualifies for an action. Otherwise
      // each user is added at most once per current step, so a user who qualifies in two current
      // steps appears twice. With _checkOnlyStep the step restriction alone decides.
      for ( int j = 0; j < list_AllUsers.size(); j++ ) {
        String str_UserId = (String)list_AllUsers.get(j);
        ExtendedWorkflow exwfcheck = new ExtendedWorkflow(_processId,str_UserId);
        if ( exwfcheck.checkConditions(restrict,false,String.valueOf(I_StepId)) ) {
          // the user may enter the step; unless only the step is checked, one permitted action is also required
          if ( ! _checkOnlyStep ) {
            List list_Actions = step_D.getActions();
            for ( int z= 0; z< list_Actions.size(); z++ ) {
              ActionDescriptor action_D = (ActionDescriptor)list_Actions.get(z);
              RestrictionDescriptor restrictForAction = action_D.getRestriction();
              // true and the action id select action-level checking, as opposed to the step-level
              // call, which passes false and the step id.
              if ( exwfcheck.checkConditions(restrictForAction,true,String.valueOf(action_D.getId()))) {
                list_AvailableUsers.add(str_UserId);
                if ( _firstEntry ) {
                  return list_AvailableUsers;
                } else {
                  break;
                }
              }
            }
          } else {
        	list_AvailableUsers.add(str_UserId);
          }
        }
      }
    }
    return list_AvailableUsers;	
  }

  /** Return true if existing info about completed triggers for process.
   * @param _processId - identifier of process
   * @return true if existing info about completed triggers for process */
  public boolean createInfoAboutCompletedTriggers( String _processId ) {
    String str_PsKey = 
      new StringBuffer().append("osff_").
      append(_processId).toString();
    // Reads exec_trigg_smm from the property set keyed osff_ plus the process id. Returns true
    // only when that holds a non-empty Map, and false when it is absent or of another type.
    PropertySet ps = ExtendedPropertySetManager.getInstance(str_PsKey);
    Object map_CompletedTriggers = ps.getObject("exec_trigg_smm");
    if ( ! ( map_CompletedTriggers instanceof Map ) ) {
      return false;
    }

    if ( map_CompletedTriggers != null ) {
      if ( ! ((Map)map_CompletedTriggers).isEmpty() ) {
        return true;
      }
    }
    return false;
  }


  /** Create XML-document with information about process triggers.
   * @param _processId - current process Id
   * @return - XML document with information about process triggers */
  private Element createElementProcessTriggersInformation( String _processId ) {
	String FUNCTION_PREFIX = 
      new StringBuffer().append(
        "create information about process triggers |").append(_processId).toString();
	// Builds trg_root from two property-set maps: active triggers are shown with the time
	// remaining, completed ones with the time elapsed.
	Element el_TriggerRoot = new Element("trg_root");
    String str_PsKey = 
      new StringBuffer().append("osff_").
      append(_processId).toString();

	PropertySet ps = ExtendedPropertySetManager.getInstance(str_PsKey);
	// Captured once, so every trigger in this element is measured against the same moment.
	long l_NowTime = System.currentTimeMillis();
    // Pool ids already written. The list is shared by both maps, so a pool id seen among the
    // active triggers suppresses its completed entries, and only the first trigger of each pool
    // appears.
    List list_TriggerPoolId = new ArrayList();

    Map map_ActiveTriggers = (Map)ps.getObject("active_trigg_smm");
	// A missing active map means no active_triggers element. When the map is present, both the
	// AMBP and PMRTS nodes are created, even if they stay empty.
	if ( map_ActiveTriggers != null ) {
	  Element el_ActiveTriggers = new Element("active_triggers");
	  el_TriggerRoot.addContent(el_ActiveTriggers);

	  Element el_AMBPTriggers = new Element("trg_node");
	  el_AMBPTriggers.setAttribute("type","AMBP");
	  el_ActiveTriggers.addContent(el_AMBPTriggers);

	  Element el_PMRTSTriggers = new Element("trg_node");
	  el_PMRTSTriggers.setAttribute("type","PMRTS");
	  el_ActiveTriggers.addContent(el_PMRTSTriggers);

	  Set keyset = map_ActiveTriggers.keySet();
	  Iterator it = keyset.iterator();
	  while ( it.hasNext() ) {
		Object key = it.next();
        logger.trace(new StringBuffer().append(FUNCTION_PREFIX).
          append( "| ACTIVE TRIGGER KEY|" ).append((String)key).toString());

		TriggerSystemMessageBean tsmb = (TriggerSystemMessageBean)map_ActiveTriggers.get(key);
        if ( list_TriggerPoolId.contains(tsmb.getUniqTriggerPoolId()) ) {
          continue;
        }
        list_TriggerPoolId.add(tsmb.getUniqTriggerPoolId());

		Element el_Trigger = new Element("trigger");
		el_Trigger.setAttribute("state_name",tsmb.getBeanName());
		// Active triggers show the time remaining, trigger time minus now. A time already passed
		// gives negative parts.
		String[] datearr = __parseDateInMs( tsmb.getTime() - l_NowTime);
		el_Trigger.setAttribute("days",String.valueOf(datearr[0]));
		el_Trigger.setAttribute("hours",String.valueOf(datearr[1]));
		el_Trigger.setAttribute("min",String.valueOf(datearr[2]));

		// Mode 0 goes under AMBP and mode 1 under PMRTS. A trigger with any other mode is skipped
		// after its pool id has been recorded.
		if ( tsmb.getTriggerMode() == 0 ) {
		  el_AMBPTriggers.addContent(el_Trigger);
		}

		if ( tsmb.getTriggerMode() == 1 ) {
		  el_PMRTSTriggers.addContent(el_Trigger);
		}
	  }
	}

    Map map_CompleteTriggers = (Map)ps.getObject("exec_trigg_smm");
    if ( map_CompleteTriggers != null ) {
      Element el_CompleteTriggers = new Element("complete_triggers");
      el_TriggerRoot.addContent(el_CompleteTriggers);

      Element el_AMBPTriggers = new Element("trg_node");
      el_AMBPTriggers.setAttribute("type","AMBP");
      el_CompleteTriggers.addContent(el_AMBPTriggers);

      Element el_PMRTSTriggers = new Element("trg_node");
      el_PMRTSTriggers.setAttribute("type","PMRTS");
      el_CompleteTriggers.addContent(el_PMRTSTriggers);

      List list_Maps = new ArrayList();

      // Completed triggers sit in nested maps. The PMRTS group has a step map and a finish map,
      // while the AMBP group, keyed TRIGGSMM_ABMP, has only a step map. Each inner map that is
      // present is scanned in that order.
      Map map_PMRTS = (Map)map_CompleteTriggers.get("TRIGGSMM_PMRTS");
      if ( map_PMRTS != null ) {
        Map map_PMRTSSteps = (Map)map_PMRTS.get("TSMM_PMRTS_STEPS");
        if ( map_PMRTSSteps != null ) {
          list_Maps.add(map_PMRTSSteps);
        }
        Map map_PMRTSFinish = (Map)map_PMRTS.get("TSMM_PMRTS_FINISH");
        if ( map_PMRTSFinish != null ) {
          list_Maps.add(map_PMRTSFinish);
        }
      }

      Map map_AMBP = (Map)map_CompleteTriggers.get("TRIGGSMM_ABMP");
      if ( map_AMBP != null ) {
        Map map_AMBPSteps = (Map)map_AMBP.get("TSMM_AMBP_STEPS");
        if ( map_AMBPSteps != null ) {
          list_Maps.add(map_AMBPSteps);
        }
      }

      for ( int i = 0; i < list_Maps.size(); i++ ) {
        Map map = (Map)list_Maps.get(i);
        Set keyset = map.keySet();
        Iterator it = keyset.iterator();
        while ( it.hasNext() ) {
          Object key = it.next();
          logger.trace(new StringBuffer().append(FUNCTION_PREFIX).
            append( "| COMPLETED TRIGGER KEY|" ).append((String)key).toString());
          TriggerSystemMessageBean tsmb = 
            (TriggerSystemMessageBean)map.get(key);
          if ( list_TriggerPoolId.contains(
            tsmb.getUniqTriggerPoolId()) ) 
          {
            continue;
          }
          list_TriggerPoolId.add(tsmb.getUniqTriggerPoolId());
        
          Element el_Trigger = new Element("trigger");
          el_Trigger.setAttribute("state_name",tsmb.getBeanName());
          // Completed triggers show the time elapsed, now minus trigger time.
          String[] datearr = __parseDateInMs( l_NowTime - tsmb.getTime());
          el_Trigger.setAttribute("days",String.valueOf(datearr[0]));
          el_Trigger.setAttribute("hours",String.valueOf(datearr[1]));
          el_Trigger.setAttribute("min",String.valueOf(datearr[2]));

          if ( tsmb.getTriggerMode() == 0 ) {
            el_AMBPTriggers.addContent(el_Trigger);
          }
          if ( tsmb.getTriggerMode() == 1 ) {
            el_PMRTSTriggers.addContent(el_Trigger);
          }
        }
      }
	  return el_TriggerRoot;
    }
	return el_TriggerRoot;
  }

  private String[] __parseDateInMs(long _ms) {
	// Splits a millisecond span into days, hours and minutes by truncating division; seconds are
	// dropped. Example: 90,061,000 gives 1 day, leaving 3,661,000, which gives 1 hour, leaving
	// 61,000, which gives 1 minute. Negative spans yield non-positive parts: -5,400,000 gives 0,
	// -1, -30.
	String[] date = new String[3];
	int I_Days = (int)(_ms/86400000);
	long l_Remainder = _ms - ( I_Days*1000L*60*60*24 );
	int I_Hours = (int)(l_Remainder/3600000);
	l_Remainder = l_Remainder - ( I_Hours*1000*60*60 );
	int I_Min = (int)(l_Remainder/60000);
	date[0] = String.valueOf(I_Days);
	date[1] = String.valueOf(I_Hours);
	date[2] = String.valueOf(I_Min);
	return date;
  }

/**
 * Caches the Class object used by the logger field initializer; it is set on first use.
 */
static Class workflowAPIClass;
/**
 * Turns a ClassNotFoundException into a NoClassDefFoundError carrying the same message.
 */
static Class loadClass(String className) {

    try {
        return Class.forName(className);
    } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
    }
}
  /**
   * Only the message and the cause reach Exception; the owner argument is not stored.
   */
  static class getInfoForProcessException extends Exception {
    public getInfoForProcessException(WorkflowAPI owner,String message) {
      super(message);
    }

    public getInfoForProcessException(WorkflowAPI owner,String message, Throwable cause) {
      super(message, cause);
    }

  }

}

// vim:sw=2:et
