package com.garvitor.workflow.DaltaTix;

/**
 * Names of XML elements, attributes and values exchanged with the PHP side.
 */
public interface ICommunicationWithPHP_Description
{
	  // Process creation results (<response/>):

	   // response to process creation requests:
	  final static String PCR__ELEMENT_RESPONSE = "response";

	  /**
	   * Only the string values go into the XML. A constant can be renamed freely, but changing a
	   * value means the PHP side must change with it.
	   */
	  final static String PCR__ELEMENT_STATUS = "status";
	  final static String PCR__ELEMENT_HISTORY = "history";
	  final static String PCR__ELEMENT_ALL_PROCESS_HYSTORY = "all_process_history";

	  /**
	   * Attribute names only need to be unique within one element, so "id", "name" and "status"
	   * are reused across steps, actions, processes and DC nodes.
	   */
	  final static String PCR__ATTRIBUTE_STEP_ID = "id";
	  final static String PCR__ATTRIBUTE_STEP_NAME = "name";
	  final static String PCR__ATTRIBUTE_STEP_OWNER = "owner";
	  /**
	   * This is the same text as PCR__ELEMENT_STATUS. One is an element and the other an
	   * attribute, so both can appear in one response without clashing.
	   */
	  final static String PCR__ATTRIBUTE_STEP_STATUS = "status";
	  final static String PCR__ATTRIBUTE_STEP_DATE_START = "date_start";
	  final static String PCR__ATTRIBUTE_STEP_DATE_FINISH = "date_finish";
	  final static String PCR__ATTRIBUTE_CURRENT_STEP_NAME = "current_step_name";
	  final static String PCR__ATTRIBUTE_RESULT_STEP_NAME = "result_step_name";

	  final static String PCR__ELEMENT_STEP = "step";

	  final static String PCR__ELEMENT_WORKFLOW = "workflow";

	  // workflow status response:

	  // includes several elements of type PCR__ELEMENT_AVAILABLE_ACTION
	  final static String PCR__ELEMENT_AVAILABLE_ACTIONS    = "actions";

	  // includes one element of type PCR__ELEMENT_VARIABLES
	  final static String PCR__ELEMENT_AVAILABLE_ACTION     = "action";

	  /**
	   * The value is spelled "proceses_number", and it must match the PHP side letter for letter.
	   */
	  final static String PCR__ELEMENT_NUMBER_OF_AVAILABLE_PROCESES = "proceses_number";

      // includes several elements of type PCR__ELEMENT_CURRENT_STEP
      final static String PCR__ELEMENT_CURRENT_STEPS        = "current_steps";

      // includes one element of type PCR__ELEMENT_USERS_WHO_CAN_PERFORM_SOME_ACTION
      final static String PCR__ELEMENT_CURRENT_STEP         = "current_step";

      // includes several elements of type PCR__ELEMENT_USER_WHO_CAN_PERFORM_SOME_ACTION
      final static String PCR__ELEMENT_USERS_WHO_CAN_PERFORM_SOME_ACTION= "users";

      // user id
      final static String PCR__ELEMENT_USER_WHO_CAN_PERFORM_SOME_ACTION= "user";

      // includes several elements of type PCR__ELEMENT_ACTION
      final static String PCR__ELEMENT_ACTIONS             = "actions";

      // includes one element of type PCR__ELEMENT_VARIABLES
      final static String PCR__ELEMENT_ACTION              = "action";

	  // vars definitions:

	  // includes several elements of type PCR__ELEMENT_VARIABLE
	  final static String PCR__ELEMENT_VARIABLES            = "variables";

	  // this node includes next attrs:
	  // PCR__ATTRIBUTE_VARIABLE_NAME, PCR__ATTRIBUTE_VARIABLE_TYPE, PCR__ATTRIBUTE_VARIABLE_LABEL, PCR__ATTRIBUTE_VARIABLE_VALUE, PCR__ATTRIBUTE_VARIABLE_OBLIGATORY,
      // PCR__ATTRIBUTE_VARIABLE_IS_READ_ONLY, PCR__ATTRIBUTE_VARIABLE_IS_HIDDEN
      final static String PCR__ELEMENT_VARIABLE             = "variable";

      final static String PCR__ATTRIBUTE_VARIABLE_NAME      = "name";
      final static String PCR__ATTRIBUTE_VARIABLE_TYPE      = "type";
      final static String PCR__ATTRIBUTE_VARIABLE_LABEL     = "label";
      final static String PCR__ATTRIBUTE_VARIABLE_VALUE     = "value";
      final static String PCR__ATTRIBUTE_VARIABLE_OBLIGATORY= "obligatory";
      final static String PCR__ATTRIBUTE_VARIABLE_HELP_TEXT = "help_text";

      final static String PCR__ATTRIBUTE_VARIABLE_IS_READ_ONLY= "read_only";
      final static String PCR__ATTRIBUTE_VARIABLE_IS_HIDDEN = "is_hidden";

      // this flag indicates, that this variable contains system value
      // and can be modified ONLY by SYSTEM user
      final static String PCR__ATTRIBUTE_VARIABLE_SYSTEM_VALUE = "system_value";

      /**
       * Actions use the same "id" and "name" attribute names as steps.
       */
      final static String PCR__ATTRIBUTE_ACTION_ID          = "id";
      final static String PCR__ATTRIBUTE_ACTION_NAME        = "name";

      // includes several process elements
      final static String PCR__ELEMENT_PROCESES         = "proceses";

	  // this node includes next attrs:
	  // PCR__ATTRIBUTE_PROCESS_ID
	  final static String PCR__ATTRIBUTE_PROCESS_ID      = "id";
	  final static String PCR__ATTRIBUTE_PROCESS_TEMPLATE_NAME = "name";
	  final static String PCR__ATTRIBUTE_PROCESS_TITLE   = "title";
	  final static String PCR__ATTRIBUTE_PROCESS_STARTED_BY = "started_by";
	  final static String PCR__ATTRIBUTE_PROCESS_LAST_ACTION_BY = "last_action_by";
	  final static String PCR__ATTRIBUTE_PROCESS_STATUS  = "status";
	  final static String PCR__ATTRIBUTE_PROCESS_START_DATE = "start_date";
	  final static String PCR__ATTRIBUTE_PROCESS_LAST_ACTION_DATE = "last_action_date";
	  final static String PCR__ATTRIBUTE_PROCESS_NEXT_ACTION  = "next_action";
	  final static String PCR__ATTRIBUTE_PROCESS_AVAILABLE  = "available";
	  /**
	   * The attribute is named "triggers", which is different from the "trigger" element used for
	   * completed triggers.
	   */
	  final static String PCR__ATTRIBUTE_PROCESS_HAS_COMPLETED_TRIGGERS  = "triggers";
	  final static String PCR__ATTRIBUTE_PROCESS_TEMPLATE_GROUP_NAME = "group_name";
	  // remark: 
	  // if this node has attr PCR__ATTRIBUTE_PROCESS_TEMPLATE_PARENT_ID, 
	  // then ignore that node - similar node with same template Id will appear on the same level
	  final static String PCR__ELEMENT_PROCESS_TEMPLATE_ID = "template_id";
	  final static String PCR__ATTRIBUTE_PROCESS_TEMPLATE_PARENT_ID = "parent_template_id";
      final static String PCR__ATTRIBUTE_PROCESS_TYPE_LABEL = "type_label";

	  // template groups
	  final static String PCR__ELEMENT_TEMPLATE_GROUPS_NODE = "GROUPS";
	  /**
	   * "GROUP" and the lower-case "group" used for DC conditions are separate names, because XML
	   * names are case-sensitive.
	   */
	  final static String PCR__ELEMENT_TEMPLATE_GROUP = "GROUP";
	  /**
	   * XML names are case-sensitive, so "ID" and "NAME" here are different attributes from the
	   * lower-case "id" and "name" used on steps, variables and processes.
	   */
	  final static String PCR__ATTRIBUTE_GROUP_ID = "ID";
	  final static String PCR__ATTRIBUTE_GROUP_NAME = "NAME";
      final static String PCR__ATTRIBUTE_GROUP_SYSTEM = "SYSTEM";


	  final static String PCR__ELEMENT_DC_SET_AT_INITIALIZATION = "dc_set_at_initialization";

	  /**
	   * This has the same value as PCR__ELEMENT_STEP, so the parent element decides whether a
	   * "step" belongs to a DC description or to history.
	   */
	  final static String PCR__ELEMENT_DC_STEP = "step";
	  final static String PCR__ELEMENT_DC_ACTION = "action";
	  final static String PCR__ATTRIBUTE_DC_ID = "id";
	  final static String PCR__ATTRIBUTE_DC_NAME = "name";

	  /**
	   * This attribute takes PCR__ATTRIBUTE_DC_TYPE_VALUE_ACTION or
	   * PCR__ATTRIBUTE_DC_TYPE_VALUE_STEP.
	   */
	  final static String PCR__ATTRIBUTE_DC_TYPE = "type";
	  final static String PCR__ATTRIBUTE_DC_OWN_STEP_ID = "own_step_id";
	  final static String PCR__ATTRIBUTE_DC_OWN_STEP_NAME = "own_step_name";
	  final static String PCR__ATTRIBUTE_DC_SELECTION_MESSAGE = "selection_message";

	  /**
	   * The DC type values reuse the strings "action" and "step". The same text names an element
	   * in other places, so read it as an attribute value only when it sits inside
	   * PCR__ATTRIBUTE_DC_TYPE.
	   */
	  final static String PCR__ATTRIBUTE_DC_TYPE_VALUE_ACTION = "action";
	  final static String PCR__ATTRIBUTE_DC_TYPE_VALUE_STEP = "step";

	  final static String PCR__ATTRIBUTE_DC_USER_CONDITIONS = "user";
	  final static String PCR__ATTRIBUTE_DC_GROUP_CONDITIONS = "group";
	  final static String PCR__ATTRIBUTE_DC_ROLE_CONDITIONS = "role";

	  final static String PCR__ELEMENT_DC_SET_AND_ASSIGN_NEXT_STEP = "dc_set_and_assign_next_step";

	  /**
	   * These element names are the same strings as the DC condition attribute names above. A
	   * reader tells an element from an attribute by position in the document, not by the text.
	   */
	  final static String PCR__ELEMENT_DC_USER_CONDITIONS = "user";
	  final static String PCR__ELEMENT_DC_GROUP_CONDITIONS = "group";
	  final static String PCR__ELEMENT_DC_ROLE_CONDITIONS = "role";

      final static String PCR__ELEMENT_DC_RESULT_STEP_ID = "step_id";
      final static String PCR__ELEMENT_DC_RESULT_STEP_NAME = "step_name";
    		  
	  /**
	   * Boolean attributes carry the text "on" or "off", not "true" or "false".
	   */
	  final static String PCR__BOOLEAN_ATTRIBUTE_VALUE__ON  = "on";
	  final static String PCR__BOOLEAN_ATTRIBUTE_VALUE__OFF = "off";


	  // variable history
	  
	  final static String PCR__ELEMENT_VH_HISTORY          = "vh_root";
	  /**
	   * The variable history names carry a "vh_" prefix, which keeps them apart from "history" and
	   * the other plain names in this interface.
	   */
	  final static String PCR__ELEMENT_VH_VARIABLE         = "vh_variable";
	  final static String PCR__ELEMENT_VH_PHASE            = "vh_phase";
	  final static String PCR__ELEMENT_VH_VALUE            = "vh_value";
	  final static String PCR__ELEMENT_VH_USER_ID          = "vh_user_id";
	  final static String PCR__ELEMENT_VH_STEP_NAME        = "vh_step_name";
	  final static String PCR__ELEMENT_VH_ACTION_NAME      = "vh_action_name";
	  final static String PCR__ELEMENT_VH_DATE             = "vh_date";
	  
	  // root node includes attr PCR__ATTRIBUTE_VH_VARIABLE_NAME
	  final static String PCR__ATTRIBUTE_VH_VARIABLE_NAME = "vh_variable_name";


	  ////////////////////////////////////////////
      // notification lists
	  
	  // root node includes elements PCR__ELEMENT_NOTIFICATION_LIST
	  final static String PCR__ELEMENT_NOTIFICATION_LISTS_POOL = "nl_pool";
	  final static String PCR__ELEMENT_NOTIFICATION_LIST       = "nl";
	  
	  /**
	   * This is the same string as PCR__ELEMENT_USERS_WHO_CAN_PERFORM_SOME_ACTION, so the
	   * enclosing notification list element decides how it is read.
	   */
	  final static String PCR__ELEMENT_NL_USER_LIST            = "users";       
	  /**
	   * Here "id" is an element holding a user id, not the "id" attribute used elsewhere.
	   */
	  final static String PCR__ELEMENT_NL_USER_ID              = "id";       
	  
	  final static String PCR__ATTRIBUTE_NL_NAME               = "name";       
	  final static String PCR__ATTRIBUTE_NL_LABEL              = "label";       
	  
	  /**
	   * The value carries no trailing separator.
	   */
	  final static String PCR__PREFIX_FOR_NL_NAME              = "notif_list";       
	  

      ////////////////////////////////////////////
      // triggers for process
      
      // root node includes two nodes:
      //   PCR__ELEMENT_ACTIVE_TRIGGERS 
      //    this node includes elements PCR__ELEMENT_TRIGGER_NODE
      //   PCR__ELEMENT_COMPLETE_TRIGGERS
      //    this node includes elements PCR__ELEMENT_TRIGGER
      final static String PCR__ELEMENT_TRIGGER_ROOT = "trg_root";
      final static String PCR__ELEMENT_ACTIVE_TRIGGERS = "active_triggers";
      final static String PCR__ELEMENT_COMPLETE_TRIGGERS = "complete_triggers";
      
      // trigger node refers to pending trigger for current process node
      final static String PCR__ELEMENT_TRIGGER_NODE = "trg_node";
      // trigger node refers to complete business process trigger 
      final static String PCR__ELEMENT_TRIGGER = "trigger";

      
      /**
       * Trigger nodes reuse the plain "type" attribute name, and its allowed values include
       * PCR__TRIGGER_TYPE_AMBP and PCR__TRIGGER_TYPE_PMRTS.
       */
      final static String PCR__ATTRIBUTE_TRG_TYPE = "type";
      final static String PCR__ATTRIBUTE_TRG_STATE_NAME = "state_name";
      final static String PCR__ATTRIBUTE_TRG_TIME = "time";
      final static String PCR__ATTRIBUTE_TRG_TIME_DAYS = "days";
      final static String PCR__ATTRIBUTE_TRG_TIME_HOURS = "hours";
      final static String PCR__ATTRIBUTE_TRG_TIME_MIN = "min";
      
      // automatic move to branch process
      final static String PCR__TRIGGER_TYPE_AMBP = "AMBP";
      // process moved to review section
      final static String PCR__TRIGGER_TYPE_PMRTS = "PMRTS";
      
      
      ////////////////////////////////////////////
      //                                        //
      //   NOTA-ACTA (NA)                       //
      //                                        //
      ////////////////////////////////////////////
      
      final static String PCR__ELEMENT_NA_ROOT = "na_root";
      final static String PCR__ELEMENT_NA = "na";
      /**
       * The value is spelled "participient", and it must match the PHP side letter for letter.
       */
      final static String PCR__ELEMENT_NA_PARTICIPIENT = "participient";
 
      final static String PCR__ATT_PARTICIPIENT_ID   = "id";
      /**
       * This attribute takes one of the PCR__PARTICIPIENT_TYPE_ values as text.
       */
      final static String PCR__ATT_PARTICIPIENT_TYPE = "type";
      
      final static String  PCR__ATT_NA_NAME = "name";
 
      // type values
      // remark:
      // in addressing by user all other addresses will be converted to proper users
      final static String PCR__PARTICIPIENT_TYPE_USER  = "0";
      /**
       * The participant type codes are the strings "0", "1" and "2", so they are compared as text
       * and never parsed as numbers.
       */
      final static String PCR__PARTICIPIENT_TYPE_ROLE  = "1";
      final static String PCR__PARTICIPIENT_TYPE_GROUP = "2";
      
      
      
      ////////////////////////////////////////////
      //                                        //
      //   ATTACHED DOCUMENT                    //
      //                                        //
      ////////////////////////////////////////////
      
       final static String PCR__ELEMENT_ATTACHED_DOCUMENT_NODE = "documents_node";
       final static String PCR__ELEMENT_ATTACHED_DOCUMENT = "document";
       /**
        * Documents use "document_id" and "folder_id" rather than a bare "id", so both ids can sit
        * on one element.
        */
       final static String PCR__ATTRIBUTE_DOCUMENT_ID  = "document_id";
       final static String PCR__ATTRIBUTE_FOLDER_ID    = "folder_id";
       
       
       
       ////////////////////////////////////////////
       //                                        //
       // WFM groups                             //
       //                                        //
       ////////////////////////////////////////////
       
       // ELEMENT_TEMPLATES_NODE includes elements of type PCR__ELEMENT_TEMPLATE
	  final static String PCR__ELEMENT_TEMPLATES_NODE = "TEMPLATES";
	  /**
	   * This upper-case "TEMPLATE" does not match the lower-case "template_id" element or any
	   * other lower-case name.
	   */
	  final static String PCR__ELEMENT_TEMPLATE = "TEMPLATE";
      // attributes of ELEMENT_TEMPLATE
	  // ID of template
      final static String PCR__ATTRIBUTE_TEMPLATE_ID = "ID";
      // template description
      final static String PCR__ATTRIBUTE_TEMPLATE_DESCRIPTION = "DESCRIPTION";
      // unique name  of template
      final static String PCR__ATTRIBUTE_TEMPLATE_NAME = "NAME";
      // process type Id
      final static String PCR__ATTRIBUTE_TEMPLATE_PROCESS_TYPE_ID = "PROCESS_TYPE_ID";

      // unique name of wfmg in the system
      final static String PCR__ATTRIBUTE_WFMG_TEMPLATE_NAME = "NAME";

	  
       
      ////////////////////////////////////////////
      //                                        //
      // SC commands                            //
      //                                        //
      ////////////////////////////////////////////

      
      // administrative commands
      final static String PCR__ELEMENT_ADMINISTATIVE_CMD_RESULT = "RESULT";

      // administrative command was executed with OK result
      // in this case only CDATA section with this value in tag name 
      final static String ADMINISTATIVE_CMD_RESULT__OK = "OK";
      // data sent to server was in incorrect format 
      final static String ADMINISTATIVE_CMD_RESULT__NOT_PERFORMED_INCORRECT_INPUT_DATA = "incorrect_cmd";

      
      
       ////////////////////////////////////////////
       //                                        //
       // process migration                      //
       //                                        //
       ////////////////////////////////////////////
       
       // process migrated to another server/system
       final static String PCR__ELEMENT_PROCESS_MIGRATION_INFO = "process_migration";
       
       // attribute from PCR__ELEMENT_PROCESS_MIGRATION_INFO
       final static String PCR__ATTRIBUTE_PROCESS_MIGRATION_ERROR_CODE = "error_code";

       
	  ////////////////////////////////////////////
	  // server info for business processes    //
	  //                                        //
	  ////////////////////////////////////////////
       
       final static String PCR__ELEMENT_WF_SERVER_INFO      = "wf_server";
       final static String PCR__ELEMENT_WFS_VERSION         = "wfs_version";
       final static String PCR__ELEMENT_WFS_FREE_MEMORY     = "wfs_free_memory";
       final static String PCR__ELEMENT_WFS_TOTAL_MEMORY    = "wfs_total_memory";
       
       
       // notifications lists

       // RPCs to workflow server 
       final static String RPC__ELEMENT_NL_DATA           = "nl_data";
       // comma separated list requested users
       final static String RPC__ELEMENT_NL_USERS_LIST     = "users_list";
       // answer - some user id
       final static String RPC__ELEMENT_NL_USER_ID        = "user_id";

       
	}
