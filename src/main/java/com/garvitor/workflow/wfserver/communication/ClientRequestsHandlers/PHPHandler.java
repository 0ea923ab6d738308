/*
 * Serves one request from a PHP client over a socket. doHandle reads the whole request as a string
 * and checks it with a Xerces SAX parse. It then builds a JDOM tree and dispatches on the text of
 * the root's cmd child. Each command branch pulls its required child elements; a missing one
 * becomes an error reply, which __doHandleInternalError writes before closing the connection.
 * Otherwise the branch calls one WorkflowServer method, and that method's string result becomes
 * the reply. Most branches first call __doWait, which blocks in one-second steps until the server
 * accepts client (true) or administrative (false) requests, and every return path ends by handing
 * the streams and socket to _doFinalizeSocket.
 */
package com.garvitor.workflow.wfserver.communication.ClientRequestsHandlers;

import com.garvitor.workflow.BuilderExternalClasses.IDynamicConditionsDOM_Description;
import com.garvitor.workflow.DaltaTix.ICommunicationWithPHP_Description;
import com.garvitor.workflow.wfserver.WorkflowServer;
import com.garvitor.workflow.wfserver.communication.AbstractClientRequestHandler;
import com.garvitor.workflow.wse.IDocuments;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.logging.LogFactory;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Declares only constant fields, so everything a request carries lives in locals of doHandle. The
 * constants below are the complete set of command values and element or attribute names this
 * handler reads.
 */
public class PHPHandler extends AbstractClientRequestHandler implements
		IDynamicConditionsDOM_Description,
		ICommunicationWithPHP_Description,
		IDocuments {

	// Commands from PHP client
	public static final String CMD__GET_ALL_AVAILABLE_TEMPLATES = "get_all_available_templates";
	/**
	 * Command values are matched with String.equals against the untrimmed text of the root's cmd
	 * child. A cmd sent as " get_status" or "GET_STATUS" therefore falls through to the
	 * unknown-command error. Changing any of these strings changes what the PHP side must send.
	 */
	public static final String CMD__GET_ALL_WORKFLOW = "get_all_workflow";
	public static final String CMD__DO_ACTION = "do_action";
	public static final String CMD__INIT_WORKFLOW = "init_workflow";
	public static final String CMD__GET_STATUS = "get_status";
	public static final String CMD__GET_COMMON_PROCESSES = "get_common_proceses";
	public static final String CMD__GET_AVAILABLE_INITIAL_ACTIONS = "get_initial_actions";
	public static final String CMD__GET_AVAILABLE_PROCESS_NUMBER = "get_process_number";
	public static final String CMD__GET_PROCESS_NUMBER_IN_WHICH_COMMON_USERS_TAKE_PART = "get_process_number_for_common_users";
	public static final String CMD__GET_INFO_FOR_CURRENT_PROCESS = "get_info_for_current_process";
	public static final String CMD__GET_GROUP_ID_AND_NAME = "get_group_id_and_name";
	/**
	 * The server call behind this command returns a JDOM object rather than a string, so doHandle
	 * serialises it itself with XMLOutputter.
	 */
	public static final String CMD__GET_INFO_ABOUT_ALL_GROUPS_AND_NESTED_TEMPLATES = "get_inf_ab_all_gr_and_nest_temp";
	public static final String CMD__GET_ALL_TEMPLATES = "get_all_templates";
	/**
	 * This command, the other group and template edits, and both finished-process deletions wait
	 * on the administrative availability flag in doHandle rather than the client one.
	 */
	public static final String CMD__ADD_TEMPLATE_GROUP = "add_template_group";
	public static final String CMD__DELETE_TEMPLATE_GROUP = "del_template_group";
	public static final String CMD__EDIT_TEMPLATE_GROUP = "edit_template_group";
	public static final String CMD__MOVE_TEMPLATE = "move_template";
	public static final String CMD__DELETE_TEMPLATE = "del_template";
	public static final String CMD__DELETE_ALL_FINISH_PROCESES = "del_all_finish_proceses";
	/**
	 * Needs only user_date_format (no user_id) and is answered without waiting on either
	 * availability flag.
	 */
	public static final String CMD__DISPLAY_ALL_PROCESES = "display_all_processes";
	public static final String CMD__DELETE_FINISH_PROCESS = "delete_finish_process";
	public static final String CMD__GET_INFO_ABOUT_GROUP = "get_info_about_group";
	public static final String CMD__GET_INFO_ABOUT_TEMPLATE = "get_info_about_template";
	/**
	 * Needs no tag besides cmd and skips the availability wait.
	 */
	public static final String CMD__GET_INFO_ABOUT_WF_SERVER = "get_info_about_wfserver";
	/**
	 * Takes a template_id plus a proceses element of workflow_id children, and is also dispatched
	 * without waiting.
	 */
	public static final String CMD__PERFORM_PROCESS_MIGRATION = "perform_process_migration";
	
	// common tags
	private final String TAG_CMD = "cmd";
	/**
	 * Required by every user-scoped command. It is read as a direct child of the root, so a
	 * user_id nested deeper is not found. An empty element passes as an empty id because only
	 * absence is checked.
	 */
	private final String TAG_USER_ID = "user_id";
	/**
	 * Carries the process id for do_action, get_status, info and delete commands. During migration
	 * it is also the name of each child of the proceses element.
	 */
	private final String TAG_WORKFLOW_ID = "workflow_id";
	/**
	 * Container element for migration; its workflow_id children are collected in document order.
	 */
	private final String TAG_PROCESES = "proceses";

	// perfom step / show status tags
	private final String TAG_ACTION_ID = "action_id";


	// perfom init_workflow
	private final String TAG_TEMPLATE_ID = "template_id";
	/**
	 * Required by the group delete, edit and info commands and by move_template.
	 */
	private final String TAG_TEMPLATE_GROUP_ID = "group_id";
	/**
	 * Required by do_action and init_workflow even when it holds no variable children; in that
	 * case both variable maps stay empty.
	 */
	private final String TAG_ACTION_VARIABLES = "variables";
	/**
	 * Each variable element needs a name attribute. Its text is the value unless the name starts
	 * with notif_list.
	 */
	private final String TAG_ACTION_VARIABLE = "variable";
	/**
	 * Process title element required by init_workflow. Its text is passed as sent, so an empty
	 * element yields an empty title.
	 */
	private final String TAG_PROCESS_TITLE = "title";
	private final String ATTRIBUTE_VARIABLE_NAME = "name";
	/**
	 * Date format string passed through to the server unchanged. It is required wherever process
	 * lists or process info are produced for a user.
	 */
	private final String TAG_USER_DATE_FORMAT = "user_date_format";
	/**
	 * Required by init_workflow even with no item children; zero items yields an empty condition
	 * list for initProcess.
	 */
	private final String TAG_DC_SET_AT_INITIALIZATION = "dc_set_at_initialization";
	/**
	 * Each item needs id and type attributes and at least one of the users, roles or groups
	 * children.
	 */
	private final String TAG_DC_COMPONENT = "item";
	private final String ATTRIBUTE_DC_COMPONENT_ID = "id";
	private final String ATTRIBUTE_DC_COMPONENT_TYPE = "type";
	/**
	 * Only the users list contributes ids. In do_action and init_workflow alike, the roles and
	 * groups elements count only toward the at-least-one presence check.
	 */
	private final String TAG_DC_USER_LIST = "users";
	private final String TAG_DC_ROLE_LIST = "roles";
	private final String TAG_DC_GROUP_LIST = "groups";
	/**
	 * Element name of each id inside a users list. It shares its string with the item's id
	 * attribute, but it is looked up as a child element, not an attribute.
	 */
	private final String TAG_DC_ID = "id";
	
	/**
	 * Optional in do_action; when present it must hold at least one of users, roles or groups.
	 */
	private final String TAG_DC_FOR_RESULT_STEP = "dc_for_result_step";

	/**
	 * Optional; when absent, null is handed to getAvailableInitActionsForTemplate.
	 */
	private final String TAG_INITIAL_ACTION_ID = "ia_id";
	/**
	 * Presence-only flag: any element with this name, even an empty one, selects short mode.
	 */
	private final String TAG_RETURN_SHORT_INFO_ABOUT_IA = "info_ia_short";

	/**
	 * Static tags read only by __doParseAttachedDocuments, which serves do_action and
	 * init_workflow.
	 */
	private static final String TAG_DOCUMENT_NODE = "documents_node";
	private static final String TAG_DOCUMENT = "document";
	/**
	 * A missing document_id or folder_id attribute defaults to an empty string rather than
	 * rejecting the request.
	 */
	private static final String ATTRIBUTE_DOCUMENT_ID = "document_id";
	private static final String ATTRIBUTE_FOLDER_ID = "folder_id";
	
	/**
	 * A missing group_name is allowed for add_template_group, where it becomes empty, but is
	 * rejected for edit_template_group.
	 */
	private final String TAG_TEMPLATE_GROUP_NAME = "group_name";
	/**
	 * Presence-only flag for edit_template_group; the element's content is ignored.
	 */
	private final String TAG_TEMPLATE_GROUP_SYSTEM_FLAG = "group_system_flag";

	public PHPHandler() {
		super();
	}

	  /**
	   * Serves exactly one request on _socket. It returns false when a stream cannot be obtained
	   * or the request is rejected before dispatch. It returns true once a command has been
	   * dispatched and a reply write has been attempted, even if that write failed. _id only tags
	   * the logger category; for example, id 17 logs under the class name followed by ".17".
	   */
	  public boolean doHandle(Socket _socket,
	                                     WorkflowServer _workflowServer,
	                                     String _id) {

	        // Prefix put in front of log and error messages raised by this method.
	        String FUNCTION_PREFIX = "do handle";

	        // The logger is rebuilt on each call so its category carries the connection id.
	        // __doHandleInternalError also logs through it, so it must be set before any error
	        // path runs.
	        logger = LogFactory.getLog(new StringBuffer(PHPHandler.class.getName()).append(".").append(_id).toString());


	        // Both streams start null so that a failed lookup can still pass them to
	        // _doFinalizeSocket; a stream not yet obtained is passed as null.
	        InputStream is_Input = null;
	        OutputStream os_Output = null;

	        /* Get input and output streams from socket */
	        try {
	            is_Input = _socket.getInputStream();
	        }
	        catch (IOException ex) {
	            logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(
	                " | IOException was caught while get input stream from client socket:").
	                         append(ex.
	                                getMessage()).toString(), ex);
	            // Without an output stream no error reply can be sent, so this failure only
	            // finalises the socket and returns.
	            _doFinalizeSocket(is_Input, os_Output, _socket);
	            return false;
	        }

	        try {
	            os_Output = _socket.getOutputStream();
	        }
	        catch (IOException ex) {
	            logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(
	                ":IOException was caught while get output stream from client socket:").
	                         append(ex.
	                                getMessage()).toString(), ex);
	            // The input stream is open but the output stream failed, so there is nowhere to
	            // write an error; only finalisation happens.
	            _doFinalizeSocket(is_Input, os_Output, _socket);
	            return false;
	        }

	        /* Try to read client's requests */
	        String str_ClientRequest = _read(is_Input);
	        // _read signals failure with null. An empty string is not caught here and goes on to
	        // fail in the XML parse below with a parse error reply.
	        if (str_ClientRequest == null) {
	            // The string from getErrorResponse is the whole reply the client gets for this
	            // failure. __doHandleInternalError writes it and finalises the connection, so
	            // every error branch returns immediately after calling it.
	            String err = _workflowServer.getErrorResponse(
	                "Error was occur while read client request", null, null, FUNCTION_PREFIX, null, logger, true);
	            __doHandleInternalError(err, is_Input, os_Output, _socket);
	            return false;
	        }

	        // The full request, including any variable values it carries, is logged at trace
	        // level.
	        logger.trace(new StringBuffer().append(FUNCTION_PREFIX).append("| Request from PHP Client |").append(str_ClientRequest).toString());

	        /* Try to parse client's request to XML Document */
	        SAXBuilder saxb = new SAXBuilder();
	        // Do not resolve external entities or DTDs from client requests
	        saxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        saxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        saxb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	        // Stays null until the second parse succeeds; every failure before that point returns.
	        Document doc_tmp = null;

	        try {
	            // First pass: Xerces parses with no content handler installed, only to learn
	            // whether the text is well-formed. Its exceptions produce a distinct "Can't parse"
	            // reply.
	            XMLReader reader = XMLReaderFactory.createXMLReader(
	                "org.apache.xerces.parsers.SAXParser");
	            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	            // A new StringReader is made for each parse because a parse consumes its reader;
	            // the JDOM build below reads from a fresh one.
	            reader.parse(new InputSource(new StringReader(str_ClientRequest)));
	        }
	        catch (Exception ex) {
	            String err = _workflowServer.getErrorResponse(
	                new StringBuffer().append(
	                    "Can't parse client request in XML format:").append(ex.
	                    getMessage()).toString(), null, null, FUNCTION_PREFIX, ex,
	                logger, true);
	            __doHandleInternalError(err, is_Input, os_Output, _socket);
	            return false;
	        }

	        try {
	            // Second pass builds the JDOM tree that every branch reads. A failure here is
	            // reported as "Can't build document" rather than as a parse error.
	            doc_tmp = saxb.build(new StringReader(str_ClientRequest));
	        }
	        catch (Exception ex) {
	            String err = _workflowServer.getErrorResponse(
	                new StringBuffer().append("Can't build document from client request in XML format:").
	                         append(ex.
	                                getMessage()).toString(), null, null,  FUNCTION_PREFIX, ex, logger, true);
	            __doHandleInternalError(err, is_Input, os_Output, _socket);
	            return false;
	        }

	        // Root element of the client's request
	        Element el_Root = doc_tmp.getRootElement();

	        // Get command from client's request
	        String str_Cmd = el_Root.getChildText(TAG_CMD);
	        // getChildText returns null only when there is no cmd child. An empty cmd element
	        // gives an empty string, which reaches the unknown-command branch instead.
	        if (str_Cmd == null) { // command is null
	            String err = _workflowServer.getErrorResponse(
	                new StringBuffer().append("Can't find tag ").append(TAG_CMD).append(" in client request. CLIENT_REQUEST:").
	                         append(str_ClientRequest).toString(), null, null, FUNCTION_PREFIX, null, logger, true);
	            __doHandleInternalError(err, is_Input, os_Output, _socket);
	            return false;
	        }


	        // Set by exactly one dispatch branch below; each branch either assigns it or returns
	        // early with an error.
	        String str_Response = null; // Response to the client's requests

	        /* ================================================================= */

	        if (str_Cmd.equals(CMD__GET_ALL_AVAILABLE_TEMPLATES)) { // Get Templates Available For User
	            String str_UserId = el_Root.getChildText(TAG_USER_ID);
	            String str_GroupId = el_Root.getChildText(TAG_TEMPLATE_GROUP_ID);
	            // Only the absence of user_id is rejected; its content is not validated here.
	            if (str_UserId == null) {
	                String err = _workflowServer.getErrorResponse(new StringBuffer("Can't find tag ").append(TAG_USER_ID).
	                    append(" in client's request's:").append(str_ClientRequest).toString(), null, null, FUNCTION_PREFIX, null, logger, true);
	                __doHandleInternalError(err, is_Input, os_Output, _socket);
	                return false;
	            }

	            // Client-class request: waits until the server accepts client requests, and only
	            // after all tags have been checked.
	            __doWait(true, _workflowServer);
	            str_Response = _workflowServer.getAllAvailableTemplates(str_UserId);
	        }
	        /* ================================================================= */
	        else if (str_Cmd.equals(CMD__GET_ALL_WORKFLOW)) { // Get All Proceses For User

	            String str_UserId = el_Root.getChildText(TAG_USER_ID);
	            if (str_UserId == null) {
	                String err = _workflowServer.getErrorResponse(new StringBuffer("Can't find tag ").append(TAG_USER_ID).
	                    append(" in client's request's:").append(str_ClientRequest).toString(), null, null, FUNCTION_PREFIX, null, logger, true);
	                __doHandleInternalError(err, is_Input, os_Output, _socket);
	                return false;
	            }

	            String str_UserDateFormat = el_Root.getChildText(TAG_USER_DATE_FORMAT);
	            // Both user_id and user_date_format are mandatory here; the first one found
	            // missing decides the error text.
	            if (str_UserDateFormat == null) {
	                String err = _workflowServer.getErrorResponse(new StringBuffer("Can't find tag ").append(TAG_USER_DATE_FORMAT).
	                    append(" in client's request's:").append(str_ClientRequest).toString(), null, null, FUNCTION_PREFIX, null, logger, true);
	                __doHandleInternalError(err, is_Input, os_Output, _socket);
	                return false;
	            }

	            __doWait(true, _workflowServer);
	            str_Response = _workflowServer.getAvailableProceses(str_UserId, str_UserDateFormat);
	        }
	        /* ================================================================= */
	        else if (str_Cmd.equals(CMD__DO_ACTION)) { // Do action
	            String str_UserId = el_Root.getChildText(TAG_USER_ID);

	            if (str_UserId == null) {
	                String err = _workflowServer.getErrorResponse(new StringBuffer("Can't find tag ").
	                    append(TAG_USER_ID).append(" in client's request's:").
	                    append(str_ClientRequest).toString(), null, null, FUNCTION_PREFIX, null, logger, true);
	                __doHandleInternalError(err, is_Input, os_Output, _socket);
	                return false;
	            }

	            String str_WorkflowId = el_Root.getChildText(TAG_WORKFLOW_ID);
	            if (str_WorkflowId == null) {
	                String err = _workflowServer.getErrorResponse(new StringBuffer("Can't find tag ").append(TAG_WORKFLOW_ID).
	                    append(" in client's request's:").append(str_ClientRequest).toString(), null, null, FUNCTION_PREFIX, null, logger, true);
	                __doHandleInternalError(err, is_Input, os_Output, _socket);
	                return false;
	            }

	            String str_ActionId = el_Root.getChildText(TAG_ACTION_ID);
	            if (str_ActionId == null) {
	                String err = _workflowServer.getErrorResponse(new StringBuffer("Can't find tag ").append(TAG_ACTION_ID).
	                                                                                       append(" in client's request's:").append(str_ClientRequest).
	                                                                                       toString(), null, null, FUNCTION_PREFIX, null, logger, true);
	                __doHandleInternalError(err, is_Input, os_Output, _socket);
	                return false;
	            }

	            // The variables container must exist even if it is empty; an absent container
	            // rejects the whole action.
	            Element el_Variables = el_Root.getChild(TAG_ACTION_VARIABLES);
	            if (el_Variables == null) {
	                String err = _workflowServer.getErrorResponse(new StringBuffer("Can't find tag ").append(TAG_ACTION_VARIABLES).
	                                                                                       append(" in client's request's:").append(str_ClientRequest).
	                                                                                       toString(), null, null, FUNCTION_PREFIX, null, logger, true);

	                __doHandleInternalError(err, is_Input, os_Output, _socket);
	                return false;

	            }

	            // Only children named variable are read; other elements inside variables are
	            // ignored.
	            List list_Variables = el_Variables.getChildren(TAG_ACTION_VARIABLE);
	            // Plain variables map name to text. A Hashtable holds one value per key, so a
	            // repeated name keeps only the last value in document order.
	            Hashtable hsh_Variables = new Hashtable();
	            // Notification-list inputs are keyed by the part of the name after notif_list. For
	            // example, a variable named notif_list2 is stored under key 2, with its nl_data
	            // child element as the value.
	            Hashtable hsh_NLInputs = new Hashtable();
	            for (int i=0;i<list_Variables.size();i++) {
	                Element el_Variable = (Element) list_Variables.get(i);
	                String str_Name=el_Variable.getAttributeValue(ATTRIBUTE_VARIABLE_NAME);
	                // A single unnamed variable aborts the whole request; the variables already
	                // collected are dropped with the locals.
	                if (str_Name == null) {
	                    String err = _workflowServer.getErrorResponse(new StringBuffer("Can't find attribute ").append(ATTRIBUTE_VARIABLE_NAME).
	                        append(" in client's request's:").append(str_ClientRequest).toString(), null, null, FUNCTION_PREFIX, null, logger, true);
	                    __doHandleInternalError(err, is_Input, os_Output, _socket);
	                    return false;
	                }
	                // NOTIFICATION LIST
	                if (str_Name.startsWith("notif_list")==true) {
	                	// The nl_data element itself is stored, not its text, so the server
	                	// receives the whole subtree.
	                	Element el_NLData = el_Variable.getChild("nl_data");
	                	hsh_NLInputs.put(str_Name.substring("notif_list".length()), el_NLData);
	                } else { // other variables
		                // getText keeps surrounding whitespace and returns an empty string for an
		                // empty element, so an empty variable stores "".
		                String str_Value =el_Variable.getText();
		                hsh_Variables.put(str_Name,str_Value);
	                }
	            }

	            /* ============================================================ */
	            Element el_DC_ForResultStep = el_Root.getChild(TAG_DC_FOR_RESULT_STEP);
	            // Stays empty when dc_for_result_step is absent, and that empty table is still
	            // passed to performAction.
	            Hashtable hsh_Characteristics=new Hashtable();

	            if (el_DC_ForResultStep != null) {
	                Element el_UserList = el_DC_ForResultStep.getChild(TAG_DC_USER_LIST);
	                Element el_RoleList = el_DC_ForResultStep.getChild(TAG_DC_ROLE_LIST);
	                Element el_GroupList = el_DC_ForResultStep.getChild(TAG_DC_GROUP_LIST);

	                // A dc_for_result_step holding none of users, roles or groups is treated as
	                // malformed and rejected.
	                if ((el_UserList == null) && (el_RoleList == null) && (el_GroupList == null)) {
	                    String err = _workflowServer.getErrorResponse(new StringBuffer().append("Can't find any conditions in tag ").append(
	                        TAG_DC_FOR_RESULT_STEP).toString(), null, null,  FUNCTION_PREFIX, null, logger, true);
	                    __doHandleInternalError(err, is_Input, os_Output, _socket);
	                    return false;

	                }

	                // The name is "action" followed by the raw action id; for example, action_id
	                // 12 gives action12.
	                hsh_Characteristics.put("name", new StringBuffer().append("action").
	                                     append(str_ActionId).toString());

	                if (el_UserList != null) {
	                    // Ids are added as raw text without an emptiness check, and an empty users
	                    // element yields an empty user_list.
	                    ArrayList arl_Id = new ArrayList();
	                    List list_Id = el_UserList.getChildren(TAG_DC_ID);
	                    for (int i=0;i<list_Id.size();i++) {
	                        arl_Id.add(((Element) list_Id.get(i)).getText());
	                    }

	                    hsh_Characteristics.put("user_list", arl_Id);
	                }

	            }
	            /* ============================================================ */
	            List list_AttachedDocuments = __doParseAttachedDocuments(el_Root);

	            // Waiting happens only after every check has passed, so a malformed request is
	            // answered at once even while the server is unavailable.
	            __doWait(true, _workflowServer);
	            // Hands over both variable maps, the result-step characteristics and the
	            // attached-document list; the returned string is sent back unchanged.
	            str_Response = _workflowServer.performAction(str_WorkflowId,
	                                                         str_ActionId,
	                                                         str_UserId,
	                                                         hsh_Variables,
	                                                         hsh_Characteristics,
	                    									 hsh_NLInputs,
	                                                         list_AttachedDocuments);

	        }
	        /* ================================================================= */
	        else if (str_Cmd.equals(CMD__INIT_WORKFLOW)) { // Initializing Process for User

	            // Try to get user_id of initializer
	            String str_UserId = el_Root.getChildText(TAG_USER_ID);
	            if (str_UserId == null) {
	                String err = _workflowServer.getErrorResponse(new StringBuffer().append("Can't find tag ").append(
	                    TAG_USER_ID).append(" in client's request's:").
	                         append(str_ClientRequest).
	                         toString(), null, null, FUNCTION_PREFIX, null, logger, true);
	                __doHandleInternalError(err,is_Input,os_Output,_socket);
	                return false;
	            }

	            // Try to get Template Id
	            String str_TemplateId = el_Root.getChildText(TAG_TEMPLATE_ID);
	            if (str_TemplateId == null) {
	                String err = _workflowServer.getErrorResponse(new StringBuffer().
	                                                    append("Can't find tag ").
	                                                    append(TAG_TEMPLATE_ID).
	                                                    append(" in client's request's:").
	                                                    append(str_ClientRequest).toString(), null, null, FUNCTION_PREFIX, null, logger, true);

	                __doHandleInternalError(err,is_Input,os_Output,_socket);
	                return false;

	            }

	            // Try to get initial action Id
	            String str_ActionId = el_Root.getChildText(TAG_ACTION_ID);
	            // Here action_id names the initial action that starts the new process.
	            if (str_ActionId == null) {
	                String err = _workflowServer.getErrorResponse(new StringBuffer().append("Can't find tag ").append(
	                    TAG_ACTION_ID).append(" in client's request's:").
	                         append(str_ClientRequest).
	                         toString(), null, null, FUNCTION_PREFIX, null, logger, true);
	                __doHandleInternalError(err,is_Input,os_Output,_socket);
	                return false;

	            }

	            // Try to get Initial action variables
	            Element el_Variables = el_Root.getChild(TAG_ACTION_VARIABLES);
	            if (el_Variables == null) {
	                String err = _workflowServer.getErrorResponse(new StringBuffer().
	                                                    append("Can't find tag ").
	                                                    append(TAG_ACTION_VARIABLES).
	                                                    append(" in client's request's:").
	                                                    append(str_ClientRequest).toString(), null, null, FUNCTION_PREFIX, null, logger, true);

	                __doHandleInternalError(err,is_Input,os_Output,_socket);
	                return false;

	            }
	            // Same notif_list split as do_action; for example, notif_list5 with an nl_data
	            // child goes into hsh_NLInputs under key 5.
	            List list_Variables = el_Variables.getChildren(TAG_ACTION_VARIABLE);
	            Hashtable hsh_Variables = new Hashtable();
	            Hashtable hsh_NLInputs = new Hashtable();
	            for (int i=0;i<list_Variables.size();i++) {
	                Element el_Variable = (Element) list_Variables.get(i);
	                String str_Name=el_Variable.getAttributeValue(ATTRIBUTE_VARIABLE_NAME);
	                if (str_Name == null) {
	                    String err = _workflowServer.getErrorResponse(new StringBuffer("Can't find attribute ").append(ATTRIBUTE_VARIABLE_NAME).
	                        append(" in client's request's:").append(str_ClientRequest).toString(), null, null, FUNCTION_PREFIX, null, logger, true);
	                    __doHandleInternalError(err,is_Input,os_Output,_socket);
	                    return false;
	                }
	                // NOTIFICATION LIST
	                if (str_Name.startsWith("notif_list")==true) {
	                	Element el_NLData = el_Variable.getChild("nl_data");
	                	hsh_NLInputs.put(str_Name.substring("notif_list".length()), el_NLData);
	                } else { // other variables
		                String str_Value =el_Variable.getText();
		                hsh_Variables.put(str_Name,str_Value);
	                }
	            }

	            // Get Process Title
	            Element el_Title = el_Root.getChild(TAG_PROCESS_TITLE);
	            if (el_Title==null) {
	                String err = _workflowServer.getErrorResponse(new StringBuffer().append("Can't find tag ").append(TAG_PROCESS_TITLE).
	                                                                                       append(" in client's request's:").append(str_ClientRequest).
	                                                                                       toString(), null, null, FUNCTION_PREFIX, null, logger, true);

	                __doHandleInternalError(err,is_Input,os_Output,_socket);
	                return false;
	            }

	            // No trimming is applied; whitespace around the title reaches initProcess as sent.
	            String str_ProcessTitle=el_Title.getText();

	            /* ======================================================== */
	            //Conditions set at initialization
	            Element el_DC_SetedAtInitialization =
	                el_Root.getChild(TAG_DC_SET_AT_INITIALIZATION);

	            // A missing dc_set_at_initialization is rejected, but one with no item children is
	            // accepted.
	            if (el_DC_SetedAtInitialization == null) {
	                String err = _workflowServer.getErrorResponse(new StringBuffer().
	                    append("Can't find tag ").append(
	                        TAG_DC_SET_AT_INITIALIZATION).append(
	                        " in client's request's:").append(
	                        str_ClientRequest).toString(), null, null, FUNCTION_PREFIX, null, logger, true);
	                __doHandleInternalError(err, is_Input, os_Output, _socket);
	                return false;
	            }

	            // Only item children are considered. Each valid item becomes one Hashtable in
	            // arl_InitializedConditions, in document order.
	            List list_Component = el_DC_SetedAtInitialization.
	                getChildren(TAG_DC_COMPONENT);
	            // Holds one Hashtable per item, each with a name entry and, when a users list was
	            // given, a user_list entry.
	            ArrayList arl_InitializedConditions = new ArrayList();

	            // For each component
	            for (int i = 0; i < list_Component.size(); i++) { // for each initialized condition

	                Element el_Component = (Element) list_Component.get(i); // get element for each component

	                // Get ID
	                Attribute att_ComponentId = el_Component.getAttribute(ATTRIBUTE_DC_COMPONENT_ID);
	                // The attributes are checked before the child lists, so an item missing both
	                // its id and every list reports the missing id.
	                if (att_ComponentId == null) {
	                    String err = _workflowServer.getErrorResponse(new StringBuffer().
	                        append("Can't find attribute \"").append(ATTRIBUTE_DC_COMPONENT_ID).
	                        append("\" in  tag ").append(
	                        TAG_DC_SET_AT_INITIALIZATION).append(
	                        " in client's request's:").append(
	                        str_ClientRequest).toString(), null, null, FUNCTION_PREFIX, null, logger, true);
	                    __doHandleInternalError(err, is_Input, os_Output, _socket);
	                    return false;

	                }

	                // Get component type
	                Attribute att_ComponentType = el_Component.getAttribute(ATTRIBUTE_DC_COMPONENT_TYPE);
	                if (att_ComponentType == null) {
	                    String err = _workflowServer.getErrorResponse(new StringBuffer().
	                        append("Can't find attribute \"").append(ATTRIBUTE_DC_COMPONENT_TYPE).
	                        append("\" in  tag ").append(
	                        TAG_DC_SET_AT_INITIALIZATION).append(
	                        " in client's request's:").append(
	                        str_ClientRequest).toString(), null, null, FUNCTION_PREFIX, null, logger, true);
	                    __doHandleInternalError(err, is_Input, os_Output, _socket);
	                    return false;
	                }

	                // Try to get lists of users, groups and roles
	                Element el_UsersList = el_Component.getChild(TAG_DC_USER_LIST);
	                Element el_GroupsList = el_Component.getChild(TAG_DC_GROUP_LIST);
	                Element el_RolesList = el_Component.getChild(TAG_DC_ROLE_LIST);

	                // At least one of users, groups or roles must exist. This runs before the type
	                // check, so an item with an unknown type and no lists gets this error first.
	                if ((el_UsersList == null) && (el_GroupsList == null) &&
	                    (el_RolesList == null)) {
	                    String err = _workflowServer.getErrorResponse(new StringBuffer().
	                        append(
	                        "Can't find any conditions value attribute  in  tag ").
	                        append(TAG_DC_SET_AT_INITIALIZATION).append(" in client's request's:").
	                        append(str_ClientRequest).toString(), null, null, FUNCTION_PREFIX, null, logger, true);
	                    __doHandleInternalError(err, is_Input, os_Output, _socket);
	                    return false;
	                }

	                // Attribute values are used exactly as given; an empty id attribute is not
	                // rejected.
	                String str_Id = att_ComponentId.getValue();
	                String str_Type = att_ComponentType.getValue();

	                // Form condition characteristics Hashtable
	                Hashtable hsh_ConditionChar = new Hashtable();
	                // Type must be exactly step or action (case-sensitive). For example, type step
	                // with id 4 becomes name step4 and type action with id 4 becomes action4; any
	                // other type rejects the whole request.
	                if (str_Type.equals("step")) {
	                    hsh_ConditionChar.put("name", new StringBuffer().append("step").append(str_Id).toString());
	                }else if (str_Type.equals("action")) {
	                    hsh_ConditionChar.put("name", new StringBuffer().append("action").append(str_Id).toString());
	                }else {
	                    String err = _workflowServer.getErrorResponse(new StringBuffer().
	                        append(
	                        "Unknown component's on which condition \"seted at initialization \" will be apply |").
	                        append(str_Type).toString(), null, null, FUNCTION_PREFIX, null, logger, true);
	                    __doHandleInternalError(err, is_Input, os_Output, _socket);
	                    return false;
	                }

	                if (el_UsersList != null) {
	                    List list_Id = el_UsersList.getChildren(TAG_DC_ID);
	                    // Unlike do_action, an empty users element is an error here.
	                    if (list_Id.size()==0) {
	                        String err = _workflowServer.getErrorResponse("Parse created at initialized conditions. Can't find any ID in User's id Condition's list.", null, null,  FUNCTION_PREFIX,null,logger,true);
	                        __doHandleInternalError(err, is_Input, os_Output, _socket);
	                        return false;

	                    }

	                    ArrayList arl_Id = new ArrayList();
	                    for (int j = 0; j < list_Id.size(); j++) {
	                        Element el_Id = (Element) list_Id.get(j);
	                        String str_ConditionUserId = el_Id.getText();
	                        // For an existing element JDOM's getText yields an empty string rather
	                        // than null, so the length test is what rejects an empty id element.
	                        if ((str_ConditionUserId == null) || (str_ConditionUserId.length()==0)) {
	                            String err = _workflowServer.getErrorResponse("Parse created at initialized conditions. Illegal User ID (NULL or zero length) in user id conditions - user's list .", null, null,  FUNCTION_PREFIX,null,logger,true);
	                            __doHandleInternalError(err, is_Input, os_Output, _socket);
	                            return false;

	                        }
	                        arl_Id.add(str_ConditionUserId);
	                    }

	                    hsh_ConditionChar.put("user_list",arl_Id);
	                }

	                // An item is added only after all its checks pass. An item with only roles or
	                // groups still contributes an entry holding just its name.
	                arl_InitializedConditions.add(hsh_ConditionChar);
	            }
	            /* ======================================================== */

	            // Attached documents
	            List list_AttachedDocuments = __doParseAttachedDocuments(el_Root);

	            __doWait(true, _workflowServer);
	            // The returned string is the reply. Template id precedes user id in this call,
	            // unlike performAction, which starts with the workflow id.
	            str_Response = _workflowServer.initProcess(str_TemplateId,str_UserId,str_ActionId,hsh_Variables,str_ProcessTitle,
	            										   arl_InitializedConditions,hsh_NLInputs,list_AttachedDocuments);
	        }
	        /* ================================================================= */
	        else if (str_Cmd.equals(CMD__GET_STATUS)) { // Get workflow status
	            String str_UserId = el_Root.getChildText(TAG_USER_ID);
	            if (str_UserId == null) {
	                String err = _workflowServer.getErrorResponse(new StringBuffer("Can't find tag ").append(TAG_USER_ID).
	                                                                                       append(" in client's request's:").append(str_ClientRequest).
	                                                                                       toString(), null, null, FUNCTION_PREFIX, null, logger, true);
	                __doHandleInternalError(err,is_Input,os_Output,_socket);
	                return false;

	            }

	            String str_WorkflowId = el_Root.getChildText(TAG_WORKFLOW_ID);
	            if (str_WorkflowId == null) {
	                String err = _workflowServer.getErrorResponse(new StringBuffer("Can't find tag ").append(TAG_WORKFLOW_ID).
	                                                                                       append(" in client's request's:").append(str_ClientRequest).
	                                                                                       toString(), null, null, FUNCTION_PREFIX, null, logger, true);
	                __doHandleInternalError(err,is_Input,os_Output,_socket);
	                return false;

	            }

	            __doWait(true, _workflowServer);
	            str_Response = _workflowServer.getWorkflowStatusAndHistory(str_WorkflowId,str_UserId);
	        }
	        /* ================================================================= */
	        else if (str_Cmd.equals(CMD__GET_GROUP_ID_AND_NAME)) { // Get all templates groups id and name

	        	__doWait(true, _workflowServer);
	            // Needs no tag beyond cmd, yet still waits as a client request.
	            str_Response = _workflowServer.getAllTemplateGroupsIdAndName();
	        }
	        /* ================================================================= */
	        else if (str_Cmd.equals(CMD__GET_COMMON_PROCESSES)) { // Get all proceses that can be only common proceses

	            String str_UserId = el_Root.getChildText(TAG_USER_ID);
	            if (str_UserId == null) {
	                String err = _workflowServer.getErrorResponse(new StringBuffer("Can't find tag ").append(TAG_USER_ID).
	                                                                                       append(" in client's request's:").append(str_ClientRequest).
	                                                                                       toString(), null, null, FUNCTION_PREFIX, null, logger, true);
	                __doHandleInternalError(err,is_Input,os_Output,_socket);
	                return false;

	            }

	            String str_DateFormat = el_Root.getChildText(TAG_USER_DATE_FORMAT);
	            if (str_DateFormat == null) {
	                String err = _workflowServer.getErrorResponse(new StringBuffer("Can't find tag ").append(TAG_USER_DATE_FORMAT).
	                                                                                       append(" in client's request's:").append(str_ClientRequest).
	                                                                                       toString(), null, null, FUNCTION_PREFIX, null, logger, true);
	                __doHandleInternalError(err,is_Input,os_Output,_socket);
	                return false;

	            }

	            __doWait(true, _workflowServer);
	            // user_id and user_date_format are the only inputs; the server's string result is
	            // returned unchanged.
	            str_Response = _workflowServer.getInfoForProcessInWhichCommonUsersTakePart(str_UserId,str_DateFormat);

	        }
	        /* ================================================================= */
	        else if (str_Cmd.equals(CMD__GET_AVAILABLE_INITIAL_ACTIONS)) { // Get all initial actions available for current user for determined template id

	            String str_UserId = el_Root.getChildText(TAG_USER_ID);
	            if (str_UserId == null) {
	                String err = _workflowServer.getErrorResponse(new StringBuffer("Can't find tag ").append(TAG_USER_ID).
	                    append(" in client's request's:").append(str_ClientRequest).toString(), null, null, FUNCTION_PREFIX, null, logger, true);
	                __doHandleInternalError(err, is_Input, os_Output, _socket);
	                return false;

	            }

	            String str_TemplateId = el_Root.getChildText(TAG_TEMPLATE_ID);
	            if (str_TemplateId == null) {
	                String err = _workflowServer.getErrorResponse(new StringBuffer("Can't find tag ").append(TAG_TEMPLATE_ID).
	                    append(" in client's request's:").append(str_ClientRequest).toString(), null, null, FUNCTION_PREFIX, null, logger, true);
	                __doHandleInternalError(err, is_Input, os_Output, _socket);
	                return false;
	            }

	            String str_IaId = el_Root.getChildText(TAG_INITIAL_ACTION_ID);

	            // Only the presence of the short-info element matters here; its text is never
	            // read.
	            boolean is_ReturnInShortMode =
	                el_Root.getChild(TAG_RETURN_SHORT_INFO_ABOUT_IA) != null;

	            __doWait(true, _workflowServer);
	            // Passes the template id before the user id, then the short-mode flag and the
	            // possibly null initial action id.
	            str_Response = _workflowServer.getAvailableInitActionsForTemplate(str_TemplateId, str_UserId, is_ReturnInShortMode, str_IaId);
	        }
	        /* ================================================================= */
	        else if (str_Cmd.equals(CMD__GET_AVAILABLE_PROCESS_NUMBER)) {

	            String str_UserId = el_Root.getChildText(TAG_USER_ID);
	            if (str_UserId == null) {
	                String err = _workflowServer.getErrorResponse(new StringBuffer("Can't find tag ").append(TAG_USER_ID).
	                    append(" in client's request's:").append(str_ClientRequest).toString(), null, null, FUNCTION_PREFIX, null, logger, true);
	                __doHandleInternalError(err, is_Input, os_Output, _socket);
	                return false;

	            }

	            __doWait(true, _workflowServer);
	            // Only user_id is needed; the reply is whatever string the server returns for it.
	            str_Response = _workflowServer.getNumberOfAvailableProceses(str_UserId);
	        }
	        /* ================================================================= */
	        else if (str_Cmd.equals(CMD__GET_PROCESS_NUMBER_IN_WHICH_COMMON_USERS_TAKE_PART)) {
	            String str_UserId = el_Root.getChildText(TAG_USER_ID);
	            if (str_UserId == null) {
	                String err = _workflowServer.getErrorResponse(new StringBuffer("Can't find tag ").append(TAG_USER_ID).
	                    append(" in client's request's:").append(str_ClientRequest).toString(), null, null, FUNCTION_PREFIX, null, logger, true);
	                __doHandleInternalError(err, is_Input, os_Output, _socket);
	                return false;

	            }

	            __doWait(true, _workflowServer);
	            str_Response = _workflowServer.getNumberOfProcesesForCommonUsers(str_UserId);
	        }
	        /* ================================================================= */
	        else if (str_Cmd.equals(CMD__GET_INFO_FOR_CURRENT_PROCESS)) {
	            String str_UserId = el_Root.getChildText(TAG_USER_ID);
	            if (str_UserId == null) {
	                String err = _workflowServer.getErrorResponse(new StringBuffer("Can't find tag ").append(TAG_USER_ID).
	                    append(" in client's request's:").append(str_ClientRequest).toString(), null, null, FUNCTION_PREFIX, null, logger, true);
	                __doHandleInternalError(err, is_Input, os_Output, _socket);
	                return false;

	            }

	            String str_DateFormat = el_Root.getChildText(TAG_USER_DATE_FORMAT);
	            if (str_DateFormat == null) {
	                String err = _workflowServer.getErrorResponse(new StringBuffer("Can't find tag ").append(TAG_USER_DATE_FORMAT).
	                    append(" in client's request's:").append(str_ClientRequest).toString(), null, null, FUNCTION_PREFIX, null, logger, true);
	                __doHandleInternalError(err, is_Input, os_Output, _socket);
	                return false;

	            }

	            String str_ProcessId = el_Root.getChildText(TAG_WORKFLOW_ID);
	            if (str_ProcessId == null) {
	                String err = _workflowServer.getErrorResponse(new StringBuffer("Can't find tag ").append(TAG_WORKFLOW_ID).
	                    append(" in client's request's:").append(str_ClientRequest).toString(), null, null, FUNCTION_PREFIX, null, logger, true);
	                __doHandleInternalError(err, is_Input, os_Output, _socket);
	                return false;

	            }

	            __doWait(true, _workflowServer);
	            // Argument order is user id, process id, then date format, which differs from the
	            // order the tags are read in above.
	            str_Response = _workflowServer.getProcessInfo(str_UserId,str_ProcessId,str_DateFormat);
	        }
	        /* ================================================================= */
	        else if (str_Cmd.equals(CMD__GET_INFO_ABOUT_ALL_GROUPS_AND_NESTED_TEMPLATES)) {
	            // The server result is serialised with XMLOutputter's default format. This command
	            // does not wait for server availability.
	            XMLOutputter xml = new XMLOutputter();
	            str_Response = xml.outputString(_workflowServer.getInfoAboutAllTemplatesGroupsAndItsTemplates());
	        }
	        /* ================================================================= */
	        else if (str_Cmd.equals(CMD__GET_ALL_TEMPLATES)) {
	        	// Answered directly, without waiting on either availability flag.
	        	str_Response = _workflowServer.getAllTemapltes();
	        }
	        /* ================================================================= */
	        else if (str_Cmd.equals(CMD__ADD_TEMPLATE_GROUP)) {
	            String str_GroupName = el_Root.getChildText(TAG_TEMPLATE_GROUP_NAME);
	            if (str_GroupName == null) {
	            	// An absent group_name becomes an empty string rather than an error.
	            	str_GroupName="";
	            }
	            // Administrative request: waits on the administrative availability flag, not the
	            // client one.
	            __doWait(false, _workflowServer);
	            str_Response = _workflowServer.addTemplateGroup(str_GroupName);
	        }
	        /* ================================================================= */
	        else if (str_Cmd.equals(CMD__DELETE_TEMPLATE_GROUP)) {
	        	 String str_TemplateGroupId = el_Root.getChildText(TAG_TEMPLATE_GROUP_ID);
		         if (str_TemplateGroupId == null) {
		                String err = _workflowServer.getErrorResponse(new StringBuffer("Can't find tag ").append(TAG_TEMPLATE_GROUP_ID).
	                    append(" in client's request's:").append(str_ClientRequest).toString(), null, null, FUNCTION_PREFIX, null, logger, true);
	                               __doHandleInternalError(err, is_Input, os_Output, _socket);
	                               return false;

	            }

	            __doWait(false, _workflowServer);
	            str_Response = _workflowServer.deleteEmptyTemplateGroup(str_TemplateGroupId);
	        }
	        /* ================================================================= */
	        else if (str_Cmd.equals(CMD__EDIT_TEMPLATE_GROUP)) {
	        	 String str_GroupId = el_Root.getChildText(TAG_TEMPLATE_GROUP_ID);
		         if (str_GroupId == null) {
		                String err = _workflowServer.getErrorResponse(new StringBuffer("Can't find tag ").append(TAG_TEMPLATE_GROUP_ID).
	                    append(" in client's request's:").append(str_ClientRequest).toString(), null, null, FUNCTION_PREFIX, null, logger, true);
	                               __doHandleInternalError(err, is_Input, os_Output, _socket);
	                               return false;

	            }

	            String str_GroupName = el_Root.getChildText(TAG_TEMPLATE_GROUP_NAME);
		        if (str_GroupName == null) {
			                String err = _workflowServer.getErrorResponse(new StringBuffer("Can't find tag ").append(TAG_TEMPLATE_GROUP_NAME).
			                                                                                       append(" in client's request's:").append(str_ClientRequest).
			                                                                                       toString(), null, null, FUNCTION_PREFIX, null, logger, true);
		                      __doHandleInternalError(err, is_Input, os_Output, _socket);
		                      return false;
	            }
		        
		        // Any group_system_flag element, even an empty one, sets the flag; its absence
		        // clears it.
		        boolean is_System = el_Root.getChild(TAG_TEMPLATE_GROUP_SYSTEM_FLAG)!=null;
	        	__doWait(false, _workflowServer);
	            str_Response = _workflowServer.editTemplateGroup(str_GroupId,str_GroupName,is_System);
	        }
	        /* ================================================================= */
	        else if (str_Cmd.equals(CMD__MOVE_TEMPLATE)) {
	        	 String str_TemplateId = el_Root.getChildText(TAG_TEMPLATE_ID);
		         if (str_TemplateId == null) {
		                String err = _workflowServer.getErrorResponse(new StringBuffer("Can't find tag ").append(TAG_TEMPLATE_ID).
	                    append(" in client's request's:").append(str_ClientRequest).toString(), null, null, FUNCTION_PREFIX, null, logger, true);
	                               __doHandleInternalError(err, is_Input, os_Output, _socket);
	                               return false;

	            }

	            // Both template_id and group_id are required; the template is checked first.
	            String str_GroupId = el_Root.getChildText(TAG_TEMPLATE_GROUP_ID);
		        if (str_GroupId == null) {
			                String err = _workflowServer.getErrorResponse(new StringBuffer("Can't find tag ").append(TAG_TEMPLATE_GROUP_ID).
			                                                                                       append(" in client's request's:").append(str_ClientRequest).
			                                                                                       toString(), null, null, FUNCTION_PREFIX, null, logger, true);
		                      __doHandleInternalError(err, is_Input, os_Output, _socket);
		                      return false;
	            }
		        
		        __doWait(false, _workflowServer);
	            str_Response = _workflowServer.moveTemplateToOtherGroup(str_TemplateId,str_GroupId);
	        }
	        /* ================================================================= */
	        else if (str_Cmd.equals(CMD__DELETE_TEMPLATE)) {
	        	 String str_TemplateId = el_Root.getChildText(TAG_TEMPLATE_ID);
		         if (str_TemplateId == null) {
		                String err = _workflowServer.getErrorResponse(new StringBuffer("Can't find tag ").append(TAG_TEMPLATE_ID).
	                    append(" in client's request's:").append(str_ClientRequest).toString(), null, null, FUNCTION_PREFIX, null, logger, true);
	                               __doHandleInternalError(err, is_Input, os_Output, _socket);
	                               return false;

	            }

	            __doWait(false, _workflowServer);
	            str_Response = _workflowServer.deleteTemplate(str_TemplateId);
	        }
	        /* ================================================================= */
	        else if (str_Cmd.equals(CMD__DELETE_ALL_FINISH_PROCESES)) {
	        	// Needs no tag beyond cmd and waits as an administrative request.
	        	__doWait(false, _workflowServer);
	        	str_Response = _workflowServer.deleteAllFinishProceses();
	        }
	        /* ================================================================= */
	        else if (str_Cmd.equals(CMD__DISPLAY_ALL_PROCESES)) {
	        	 String str_DateFormat = el_Root.getChildText(TAG_USER_DATE_FORMAT);
	                if (str_DateFormat == null) {
	                    String err = _workflowServer.getErrorResponse(new StringBuffer("Can't find tag ").append(TAG_USER_DATE_FORMAT).
	                        append(" in client's request's:").append(str_ClientRequest).toString(), null, null, FUNCTION_PREFIX, null, logger, true);
	                    __doHandleInternalError(err, is_Input, os_Output, _socket);
	                    return false;

	                }
	        	
	        	// Runs without __doWait, so it is answered whatever the availability flags say.
	        	str_Response = _workflowServer.displayAllProceses(str_DateFormat);
	        }
	        /* ================================================================= */
	        else if (str_Cmd.equals(CMD__DELETE_FINISH_PROCESS)) {
	        	 String str_ProcessId = el_Root.getChildText(TAG_WORKFLOW_ID);
		         if (str_ProcessId == null) {
		                String err = _workflowServer.getErrorResponse(new StringBuffer("Can't find tag ").append(TAG_WORKFLOW_ID).
	                    append(" in client's request's:").append(str_ClientRequest).toString(), null, null, FUNCTION_PREFIX, null, logger, true);
	                               __doHandleInternalError(err, is_Input, os_Output, _socket);
	                               return false;

	            }
	        	// Waits as an administrative request, after the process id has been checked.
	        	__doWait(false, _workflowServer);
	        	str_Response = _workflowServer.deleteFinishProcess(str_ProcessId);
	        }
	        /* ================================================================= */
	        else if (str_Cmd.equals(CMD__GET_INFO_ABOUT_GROUP)) {
	        	 String str_GroupId = el_Root.getChildText(TAG_TEMPLATE_GROUP_ID);
		         if (str_GroupId == null) {
		                String err = _workflowServer.getErrorResponse(new StringBuffer("Can't find tag ").append(TAG_TEMPLATE_GROUP_ID).
	                    append(" in client's request's:").append(str_ClientRequest).toString(), null, null, FUNCTION_PREFIX, null, logger, true);
	                               __doHandleInternalError(err, is_Input, os_Output, _socket);
	                               return false;

	            }
	        	// Group and template info lookups run without waiting on either availability flag.
	        	str_Response = _workflowServer.getInfoAboutGroup(str_GroupId);
	        }
	        /* ================================================================= */
	        else if (str_Cmd.equals(CMD__GET_INFO_ABOUT_TEMPLATE)) {
	        	 String str_TemplateId = el_Root.getChildText(TAG_TEMPLATE_ID);
		         if (str_TemplateId == null) {
		                String err = _workflowServer.getErrorResponse(new StringBuffer("Can't find tag ").append(TAG_TEMPLATE_ID).
	                    append(" in client's request's:").append(str_ClientRequest).toString(), null, null, FUNCTION_PREFIX, null, logger, true);
	                               __doHandleInternalError(err, is_Input, os_Output, _socket);
	                               return false;

	            }
	        	str_Response = _workflowServer.getInfoAboutTemplate(str_TemplateId);
	        }
	        /* ================================================================= */
	        else if (str_Cmd.equals(CMD__GET_INFO_ABOUT_WF_SERVER)) {
	        	// Needs only cmd and is answered without waiting.
	        	str_Response = _workflowServer.getAbout();
	        }
	        /* ================================================================= */
	        else if (str_Cmd.equals(CMD__PERFORM_PROCESS_MIGRATION)) {
	        	String str_TemplateId = el_Root.getChildText(TAG_TEMPLATE_ID);
		        if (str_TemplateId == null) {
		                String err = _workflowServer.getErrorResponse(new StringBuffer("Can't find tag ").append(TAG_TEMPLATE_ID).
	                    append(" in client's request's:").append(str_ClientRequest).toString(), null, null, FUNCTION_PREFIX, null, logger, true);
	                               __doHandleInternalError(err, is_Input, os_Output, _socket);
	                               return false;

	            }
		        // get proceses list
		        List list_Proceses = new ArrayList();
		        Element el_Proceses = el_Root.getChild(TAG_PROCESES);
		        if (el_Proceses == null) {
		                String err = _workflowServer.getErrorResponse(new StringBuffer("Can't find tag ").append(TAG_PROCESES).
	                    append(" in client's request's:").append(str_ClientRequest).toString(), null, null, FUNCTION_PREFIX, null, logger, true);
	                               __doHandleInternalError(err, is_Input, os_Output, _socket);
	                               return false;
		        }
		        // Each workflow_id child's text is taken as is. An empty proceses element gives an
		        // empty list, which is still passed to the server.
		        List list_ElProceses = el_Proceses.getChildren(TAG_WORKFLOW_ID);
		        for (int i=0;i<list_ElProceses.size();i++) {
		        	String str_ProcessId = ((Element)list_ElProceses.get(i)).getText();
		        	list_Proceses.add(str_ProcessId);
		        }
		        
		        // Migration runs without waiting on either availability flag.
		        str_Response = _workflowServer.performProcessMigration(str_TemplateId,list_Proceses);
		        
	        }
	        /* ================================================================ */
	        else {
	            // Any cmd value not matched above, including an empty one, is rejected, and the
	            // message echoes the full request.
	            String err = _workflowServer.getErrorResponse(
	                new StringBuffer().append("Unknown command:").append(str_Cmd).append(
	                "is finded in client request.CLIENT_REQUEST:").append(str_ClientRequest).toString(), null, null,  FUNCTION_PREFIX, null, logger, true);
	            __doHandleInternalError(err, is_Input, os_Output, _socket);
	            return false;

	        }

	        // The reply is logged at trace level before it is written.
	        logger.trace(new StringBuffer().append(FUNCTION_PREFIX).append("| Response to PHP client |").append(str_Response).toString());

	        // _write reports failure by returning false. The failure is only logged, and the
	        // method still returns true below.
	        boolean is_WriteOk = _write(os_Output,str_Response);
	        if (!is_WriteOk) {
	            logger.error(
	                new StringBuffer().append(FUNCTION_PREFIX).append(
	                ":Error was occur, when send response to client:RESPONSE:").
	                         append(str_Response).toString());
	        }

	        // The socket is finalised on the success path too, so each connection carries exactly
	        // one request and one reply.
	        _doFinalizeSocket(is_Input, os_Output, _socket);
	        return true;

	    }

    /**
     * The request's attached documents: a Hashtable (doc_id, folder_id) per "document" of its "documents_node".
     */
    private List __doParseAttachedDocuments(Element _root) {
        List list_AttachedDocuments = new ArrayList();
        Element el_Documents = _root.getChild(TAG_DOCUMENT_NODE);
        // A missing documents_node yields an empty list, so commands without attachments pass an
        // empty list rather than null.
        List list_Documents = el_Documents == null ? new ArrayList() : el_Documents.getChildren(TAG_DOCUMENT);
        for (int i=0;i<list_Documents.size();i++) {
            Element el_Document = (Element) list_Documents.get(i);
            Hashtable hsh_Document = new Hashtable();
            // With a default argument, getAttributeValue returns "" for a missing attribute; for
            // example, a document element with only folder_id 9 gives doc_id "" and folder_id 9.
            hsh_Document.put("doc_id", el_Document.getAttributeValue(ATTRIBUTE_DOCUMENT_ID, ""));
            hsh_Document.put("folder_id", el_Document.getAttributeValue(ATTRIBUTE_FOLDER_ID, ""));
            list_AttachedDocuments.add(hsh_Document);
        }
        return list_AttachedDocuments;
    }

    /**
     * Writes the prepared error string, logs if the write fails, then finalises the socket. It
     * always returns true; callers ignore the result and return false themselves.
     */
    private boolean __doHandleInternalError(
        String _errResponse,
        InputStream _in,
        OutputStream _out,
        Socket _sck) {
        String FUNCTION_PREFIX = "finalize socket and send error mssage to client";

        boolean is_WriteOk = _write(_out, _errResponse);
        if (!is_WriteOk) {
            logger.error(
                new StringBuffer().append(FUNCTION_PREFIX).append(
                ":Error was occur while write error response to clieent.").toString());
        }

        // The socket is handed to _doFinalizeSocket whether or not the error write succeeded.
        _doFinalizeSocket(_in, _out, _sck);
        return true;
    }

	/**
	 * Blocks the calling thread until the server accepts the given class of request. With
	 * _isClient true it checks isServerAvailableForEAClientsRequests; with false it checks
	 * isServerAvailableForAdministrativeRequests. The outer test lets the usual available case
	 * return without taking any lock.
	 */
	public void __doWait(boolean _isClient,WorkflowServer _wfserver) {
		if (((_isClient)&&(!_wfserver.isServerAvailableForEAClientsRequests())) ||
		   ((!_isClient)&&(!_wfserver.isServerAvailableForAdministrativeRequests()))) {
			// Poll until the server accepts this kind of request
			synchronized(Thread.currentThread()) {
				// The condition is re-read on every pass. Each wait(1000) returns after about a
				// second at the latest, so a change of the flag is noticed within roughly one
				// second.
				while (((_isClient)&&(!_wfserver.isServerAvailableForEAClientsRequests())) ||
		   				   ((!_isClient)&&(!_wfserver.isServerAvailableForAdministrativeRequests()))) {
							try {
								// wait requires holding the monitor of the object being waited on,
								// which is why the loop sits inside a block synchronized on the
								// same current Thread object.
								Thread.currentThread().wait(1000);
							} catch (InterruptedException e) {
								// An interrupt is printed and the loop carries on waiting. Because
								// a thrown InterruptedException clears the interrupt status, the
								// interrupt is not kept for later code.
								e.printStackTrace();
							}
				}
			}
		}
	}
	
}
