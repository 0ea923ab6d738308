/*
 * Answers template-builder requests by building JDOM XML replies from the server's shared static
 * stores: the template cache, the template storage manager, the users API, the external DB utility
 * and the process-type cache. Every public method returns a new "response" element. That element
 * holds either its payload, mostly wrapped in SQL_RESPONSE, or the error element obtained from the
 * WorkflowServer given to the constructor. Reading a template goes through getWorkflowTemplate
 * into buildResponse, which appends one child per section. Writing stores the template, reads it
 * back from the cache, then saves the small picture, the large picture and each step's picture in
 * that order, stopping at the first failure.
 */
package com.garvitor.workflow.wfserver;

import com.garvitor.workflow.DaltaTix.ICommunicationWithBuilderDescription;
import com.garvitor.workflow.wfserver.persistance.InternalPersistanceException;
import com.garvitor.workflow.wfserver.persistance.SaveTemplateScreenshotInDBService;
import com.garvitor.workflow.wfserver.persistance.users.UsersInformationAPI;
import com.garvitor.workflow.wfserver.persistance.wwea.WorkWithExternalDBTablesUtil;
import com.garvitor.workflow.wfserver.template.WorkflowTemplateEntry;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Element;

/**
 * Implements the builder communication interface and keeps no per-request state, so each call
 * builds its reply from scratch.
 */
class WSFunctionsForTemplateBuilder	implements ICommunicationWithBuilderDescription {
	//
	// Fields
	//
	private WorkflowServer		wfserver;
	private Log					logger = LogFactory.getLog (WSFunctionsForTemplateBuilder.class);
	
	//
	// Methods
	//
	public WSFunctionsForTemplateBuilder (WorkflowServer wserver) {
		this.wfserver = wserver;
	}
	
	public Element getWorkflowTemplate (String _templateId) {
		String			FUNCTION_PREFIX;
		Element 		response;
		WorkflowTemplateEntry		template;
		
		FUNCTION_PREFIX = "get Workflow Template. template id:" + _templateId;

		response     = new Element ("response");
		template     = null;

		// A cache exception ends the call here with the error element inside the response, and the
		// template id is included in the logged prefix; otherwise the entry feeds buildResponse.
		try { template	 = WorkflowServer.cache__Templates.getEntry (_templateId); }
		catch (InternalPersistanceException e) {
			logger.error (FUNCTION_PREFIX + " - can't find Template's entry in Cache.", e);
			response.addContent (wfserver.getErrorResponseElement ());
			return response;
		}

		buildResponse (template, response, _templateId);
		
		return response;
	}

	/**
	 * Appends seven children to response in this call order: WORKFLOW_DESCRIPTION,
	 * WORKFLOW_GLOBAL_CONDITIONS, RETURNED_WORKFLOW, WORKFLOW_VARIABLES,
	 * TYPE_ID_FOR_CHILDREN_PROCESES, WORKFLOW_GRAPHIC_CONFIGURATION and
	 * WORKFLOW_DYNAMIC_CONDITIONS. Only the graphic configuration step catches an exception; a
	 * runtime exception from any other step propagates out of getWorkflowTemplate with the reply
	 * half built.
	 */
	private void buildResponse (WorkflowTemplateEntry template, Element response, String _templateId) {
		Element 		el_Workflow;
		
		// Created with no content and handed to addTemplateToResponse, so RETURNED_WORKFLOW
		// carries an empty Workflow element regardless of the template.
		el_Workflow = new Element ("Workflow");

		addTemplateDescriptionToResponse (template, response);

		addTemplateConditionsToResponse (template, response);

		addTemplateToResponse (el_Workflow, response);

		addTemplateInputsToResponse (template, response);

		addTemplateProcessTypeIdToResponse (template, response);
		
		addTemplateGraphicConfigToResponse (_templateId, response);

		addTemplateDynamicConditionsToResponse (response);
	}
	
	private void addTemplateDynamicConditionsToResponse (Element response) {
		Element 	el_WorkflowDynamicConditions;

		//
		// it is temporary solution. 
		//
		el_WorkflowDynamicConditions = new Element ("WORKFLOW_DYNAMIC_CONDITIONS");
		// The section holds a single EMPTY_STUB child whatever template is requested.
		el_WorkflowDynamicConditions.addContent (new Element ("EMPTY_STUB"));
		
		response.addContent (el_WorkflowDynamicConditions);
	}
	
	private void addTemplateGraphicConfigToResponse (String _templateId, Element response) {
		Element 	el_GraphicConfig;
		
		el_GraphicConfig = null;
		
		try {
			Element 	el_WorkflowGraphicConfig;
	
			el_WorkflowGraphicConfig = new Element ("WORKFLOW_GRAPHIC_CONFIGURATION");
			// The wrapper is attached before the fetch, so if the storage manager throws, the
			// reply still contains an empty WORKFLOW_GRAPHIC_CONFIGURATION and the caller still
			// gets the other sections.
			response.addContent (el_WorkflowGraphicConfig);
			el_GraphicConfig         = WorkflowServer.wtsm__Instance.getWorkflowGraphicConfiguration (_templateId);
			el_WorkflowGraphicConfig.addContent (el_GraphicConfig);
		}
		catch (InternalPersistanceException e) {
			logger.error ("", e);
		}
	}

	private void addTemplateProcessTypeIdToResponse (WorkflowTemplateEntry template, Element response) {
		Element 	processTypeId;
		
		processTypeId = new Element ("TYPE_ID_FOR_CHILDREN_PROCESES");
		// String.valueOf turns the id into element text, e.g. an id of 7 becomes the text "7".
		processTypeId.addContent (String.valueOf(template.getProcessTypeId()));
		response.addContent (processTypeId);
	}
	
	private void addTemplateInputsToResponse (WorkflowTemplateEntry template, Element response) {
		Element 	el_Variables;
		Element 	el_WorkflowVariables;
		
		// The entry's inputs element becomes the single child of WORKFLOW_VARIABLES; global
		// conditions below are wrapped the same way in WORKFLOW_GLOBAL_CONDITIONS.
		el_Variables          = template.getInputsConfig ();

		el_WorkflowVariables  = new Element ("WORKFLOW_VARIABLES");
		el_WorkflowVariables.addContent (el_Variables);

		response.addContent (el_WorkflowVariables);
	}

	private void addTemplateToResponse (Element el_Workflow, Element response) {
		Element 	el_ReturnedWorkflow;
		
		el_ReturnedWorkflow = new Element ("RETURNED_WORKFLOW");
		el_ReturnedWorkflow.addContent (el_Workflow);
		response.addContent (el_ReturnedWorkflow);
	}

	private void addTemplateConditionsToResponse (WorkflowTemplateEntry template, Element response) {
		Element 	el_GlobalConditions;
		Element 	el_WorkflowConditions;
		
		el_GlobalConditions   = template.getGlobalCondition ();

		el_WorkflowConditions = new Element ("WORKFLOW_GLOBAL_CONDITIONS");
		el_WorkflowConditions.addContent (el_GlobalConditions);
		response.addContent (el_WorkflowConditions);
	}

	private void addTemplateDescriptionToResponse (WorkflowTemplateEntry template, Element response) {
		String 		str_Description;
		Element 	el_Description;
		
		str_Description       = template.getDescription ();

		el_Description  	  = new Element ("WORKFLOW_DESCRIPTION");
		el_Description.addContent (str_Description);
		response.addContent (el_Description);
	}
	
	/**
	 * Stores a template and its pictures and replies with WRITE_WORKFLOW_OK, or with the error
	 * element at the first failing step. Steps run in a fixed order: store, read back, small
	 * picture, large picture, per-step pictures. The pictures are saved under the id returned by
	 * the store, so they can only run after it. Only a failed read-back deletes the stored
	 * template; a picture failure returns the error reply without deleting it.
	 */
	public Element writeWorkflowTemplate (String _id, 
										  String _templateName, 
										  String _groupId,
									 	  String _template, 
									 	  String _templateVariables, 
									 	  String _description, 
									  	  String _conditions,
									  	  String _graphConfig,
										  byte[] _templatePicture,
										  String _dynamicConditions,
										  String _US_Config,
										  String _notificationConfig,
										  List   _screenshotsForEachStep,
										  byte[] _templateLargePicture,
										  int processTypeId) {
		String 					FUNCTION_PREFIX;
		byte[]					barr_NullField;
		boolean 				is_NewTemplate;
		String 					str_WritedTemplateId;
		Element 				el_Response;
		
		FUNCTION_PREFIX       = "write workflow template";
		barr_NullField        = new byte[1];
		is_NewTemplate        = true;
		str_WritedTemplateId  = null;
		
		el_Response = new Element ("response");

		try {
			// Every later step uses the id returned here, not _id; the shared static groups table
			// from WorkflowServer is passed along with the template fields.
			str_WritedTemplateId = WorkflowServer.cache__Templates.storeTemplate (_id, 
																		    _templateName, 
																		    _groupId, 
																		    _template,
																		    _templateVariables,
																		    _description, 
																		    _conditions,
																		    WorkflowServer.hsh__WorkflowTemplatesGroups,
																		    _graphConfig,
																		    _dynamicConditions,
																		    barr_NullField,
																		    _US_Config,
																		    _notificationConfig,
																		    processTypeId);
		}
		catch (InternalPersistanceException e) {
			logger.error (FUNCTION_PREFIX + " | Internal Error was occur while write workflow template to Storage.", e);
			el_Response.addContent (wfserver.getErrorResponseElement ());
			return el_Response;
		}

		//
		// Check that the stored template can be read back from cache. The is_NewTemplate flag
		// value is always TRUE here.
		//
		try {
			WorkflowServer.cache__Templates.getEntry (str_WritedTemplateId);
		}
		catch (InternalPersistanceException e) {
			// Deleting before replying means the caller gets an error and no id for a template the
			// cache could not serve back.
			wfserver.deleteTemplate (str_WritedTemplateId);
			logger.error (FUNCTION_PREFIX + " - Template was writed, but can't get this template from cache.", e);
			el_Response.addContent (wfserver.getErrorResponseElement ());
			return el_Response;
		}
		

		// Small picture first, then large; either save returning false ends the call with the
		// error element and no success element.
		boolean is_Ok = SaveTemplateScreenshotInDBService.setTemplatesGlobalPicture (str_WritedTemplateId, 
		                                                                             SaveTemplateScreenshotInDBService.str__PictureType__Small,
																				     _templatePicture, 
																				     is_NewTemplate);
		if (is_Ok == false) {
			logger.error (FUNCTION_PREFIX + " | Internal Error was occur while write small Template Screenshot to Storage.");
			el_Response.addContent (wfserver.getErrorResponseElement ());
			return el_Response;
		}

		is_Ok = SaveTemplateScreenshotInDBService.setTemplatesGlobalPicture (str_WritedTemplateId, 
		                                                                     SaveTemplateScreenshotInDBService.str__PictureType__Large,
																		     _templateLargePicture, 
																		     is_NewTemplate);
		if (is_Ok == false) {
			logger.error (FUNCTION_PREFIX + " | Internal Error was occur while write Large Template Screenshot to Storage.");
			el_Response.addContent (wfserver.getErrorResponseElement ());
			return el_Response;
		}

		// Each list item must be an Object[] with the step id String at index 0 and the picture
		// bytes at index 1, or the casts throw ClassCastException; a null list throws
		// NullPointerException at size(). An empty list goes straight to the success reply. The
		// loop stops at the first failed step and logs its index, e.g. I|2 for the third item.
		for (int i = 0; i < _screenshotsForEachStep.size(); i ++) {
			Object[] info_ForScreenshot;
			String str_StepId;
			byte[] bar_Picture;
			
			info_ForScreenshot = (Object[])_screenshotsForEachStep.get (i);
			str_StepId = (String)info_ForScreenshot [0];
			bar_Picture = (byte[])info_ForScreenshot [1];
			
			is_Ok = SaveTemplateScreenshotInDBService.setTemplatePictureForCurrentStep (str_WritedTemplateId, 
			                                                                            str_StepId, 
																					    bar_Picture, 
																					    is_NewTemplate);
			if (is_Ok == false) {
				logger.error (FUNCTION_PREFIX + " | Internal Error was occur while write Template Screenshot for each step to Storage. I|" + i);
				el_Response.addContent (wfserver.getErrorResponseElement ());
				return el_Response;
			}
		}

		Element el_WriteOk = new Element ("WRITE_WORKFLOW_OK");
		// The text of the success element is the id storeTemplate returned, so the caller learns
		// the id the template was stored under.
		el_WriteOk.setText (str_WritedTemplateId);
		el_Response.addContent (el_WriteOk);
		
		return el_Response;
	}
	
	private void writeLargeTemplate (byte[] barr) {
		FileOutputStream fos;
		
		fos = null;
		
		try {
			fos = new FileOutputStream ("C:\\TMP\\large1.jpg");
			fos.write (barr);
			fos.close ();
		}
		catch (FileNotFoundException e) {
			e.printStackTrace ();
		}
		catch (IOException e) {
			e.printStackTrace ();
		}
	}

	/**
	 * Replies with the storage manager's groups-and-templates element inside SQL_RESPONSE; a
	 * storage exception yields the error element instead.
	 */
	public Element getInfoAboutAllTemplatesGroupsAndItsTemplates () {
		String 				FUNCTION_PREFIX;
		Element				el_Response;
		Element         	el_SqlResponse;
		Element				el_Return;
		
		FUNCTION_PREFIX = "get all template's groups and its templates";

		el_Response = new Element ("response");
		el_Return   = null;
		
		try {
			el_Return = WorkflowServer.wtsm__Instance.getAllGroupsAndItsTemplates ();
		}
		catch (InternalPersistanceException e) {
			logger.error (FUNCTION_PREFIX + " | Internal error was occur while get " +
			              "all template's groups and its templates from Storage.");
			el_Response.addContent (wfserver.getErrorResponseElement ());
			return el_Response;
		}

		el_SqlResponse = new Element ("SQL_RESPONSE");
		el_SqlResponse.addContent (el_Return);
		el_Response.addContent (el_SqlResponse);
		
		return el_Response;
	}
	
	public Element getAllRoles () {
		String 				FUNCTION_PREFIX;
		Element				el_Response;
		Element         	el_SqlResponse;
		Element				el_Return;
		
		FUNCTION_PREFIX = "get all roles";

		el_Response = new Element ("response");
		// A null result is how a failure is signalled here, selecting the error element; any other
		// result is wrapped in SQL_RESPONSE. The next four methods use the same null check on
		// their source.
		el_Return   = UsersInformationAPI.getAllRoles ();
		
		if (el_Return == null){
			logger.error (FUNCTION_PREFIX + " | Internall error was occur while get all user's roles from Storage");
			el_Response.addContent (wfserver.getErrorResponseElement ());
		}
		else {
			el_SqlResponse = new Element ("SQL_RESPONSE");
			el_SqlResponse.addContent (el_Return);
			el_Response.addContent (el_SqlResponse);
		}
		
		return el_Response;
	}

	public Element getAllGroups (String _userId) {
		String 				FUNCTION_PREFIX;
		Element				el_Response;
		Element         	el_SqlResponse;
		Element				el_Return;

		FUNCTION_PREFIX = "get all groups";

		el_Response = new Element ("response");
		// The user id is passed straight through to the users API; this method adds only the null
		// check and the wrapping.
		el_Return   = UsersInformationAPI.createResponseAboutAllAvailableGroups (_userId);

		if (el_Return == null){
			logger.error (FUNCTION_PREFIX + " | Internall error was occur while get all user's groups from Storage");
			el_Response.addContent (wfserver.getErrorResponseElement ());
		}
		else {
			el_SqlResponse = new Element ("SQL_RESPONSE");
			el_SqlResponse.addContent (el_Return);
			el_Response.addContent (el_SqlResponse);
		}
		
		return el_Response;
	}

	public Element getAllUsers (String _userId) {
		String 				FUNCTION_PREFIX;
		Element			 	el_Response;
		Element				el_SqlResponse;
		Element				el_Return;

		FUNCTION_PREFIX = "get all users";
		
		el_Response = new Element ("response");
		el_Return   = UsersInformationAPI.createResponseAboutAllAvailableUsers (_userId);

		if (el_Return == null){
			logger.error (FUNCTION_PREFIX + " - Can't get all users from Storage. Internal Error.");
			el_Response.addContent (wfserver.getErrorResponseElement ());
		}
		else {
			el_SqlResponse = new Element ("SQL_RESPONSE");
			el_SqlResponse.addContent (el_Return);
			el_Response.addContent (el_SqlResponse);
		}
		
		return el_Response;
	}
	
	public Element getExternalDBStructure () {
		String 				FUNCTION_PREFIX;
		Element				el_Response;
		Element         	el_SqlResponse;
		Element				el_Return;

		FUNCTION_PREFIX = "get external DB structure";

		el_Response = new Element ("response");
		el_Return   = WorkWithExternalDBTablesUtil.getAllTablesStructure ();

		if (el_Return == null){
			logger.error (FUNCTION_PREFIX + " | Internall Error.");
			el_Response.addContent (wfserver.getErrorResponseElement ());
		}
		else {
			el_SqlResponse = new Element ("SQL_RESPONSE");
			el_SqlResponse.addContent (el_Return);
			el_Response.addContent (el_SqlResponse);
		}
		
		return el_Response;
	}

	public Element getListOfFieldValues (String _tableName, String _fieldName) {
		String 				FUNCTION_PREFIX;
		Element				el_Response;
		Element         	el_SqlResponse;
		Element				el_Return;

		FUNCTION_PREFIX = "get values list of filed |" + _fieldName + ".| TABLE|" + _tableName;

		el_Response = new Element ("response");
		// Null from the utility for any reason gives the error element; the table and field names
		// are in the logged prefix so the failing lookup can be identified.
		el_Return   = WorkWithExternalDBTablesUtil.getListOfFieldValues (_tableName, _fieldName);

		if (el_Return == null){
			logger.error (FUNCTION_PREFIX + " | Internall Error.");
			el_Response.addContent (wfserver.getErrorResponseElement ());
		}
		else {
			el_SqlResponse = new Element ("SQL_RESPONSE");
			el_SqlResponse.addContent (el_Return);
			el_Response.addContent (el_SqlResponse);
		}
		
		return el_Response;
	}
	
	/**
	 * Built from the process-type cache, so there is no error branch: the reply carries
	 * SQL_RESPONSE unless an exception escapes.
	 */
	public Element getAllProcesesTypes () {
		Element				el_Response;
		Element         	el_SqlResponse;
		Element				el_ProcesesTypesEnumeration;
		List 				list_Id;

		el_Response = new Element ("response");
		
		el_ProcesesTypesEnumeration = new Element ("PROCESS_TYPES");

		// Ids are read once and each title is looked up by id, e.g. id 3 with title Approval gives
		// <PROCESS_TYPE ID="3" NAME="Approval"/>. Each id must be an Integer or the cast throws;
		// an empty cache gives an empty PROCESS_TYPES.
		list_Id = WorkflowServer.getProcessTypeCache ().getAllId ();
		for (int i = 0; i < list_Id.size (); i ++) {
			Integer I_Id = (Integer)list_Id.get (i);
			String str_Title = WorkflowServer.getProcessTypeCache ().getTitle (I_Id);
			
			Element el_PType = new Element ("PROCESS_TYPE");
			el_PType.setAttribute ("ID", I_Id.toString ());
			el_PType.setAttribute ("NAME", str_Title);
			
			el_ProcesesTypesEnumeration.addContent (el_PType);
		}
		
		el_SqlResponse = new Element ("SQL_RESPONSE");
		el_SqlResponse.addContent (el_ProcesesTypesEnumeration);
		el_Response.addContent (el_SqlResponse);
		
		return el_Response;
	}
}
