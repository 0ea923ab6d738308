/*
 * Serves administrative requests over workflow templates, template groups and processes, and
 * answers each with an XML string. Success replies are rooted at "response"; failures are a copy
 * of the server's error template carrying an ERROR_MESSAGE. Each public method reads or changes
 * state held by the WorkflowServer given to the constructor: the group-to-template-id table, the
 * template cache, the template storage manager and the workflow store. Most state-changing methods
 * raise a request counter before their storage call and lower it in a finally block, so early
 * returns and caught errors still restore it. Process migration instead throws exceptions, after
 * five validators have run in a fixed order.
 */
package com.garvitor.workflow.wfserver;

import com.garvitor.workflow.DaltaTix.ICommunicationWithBuilderDescription;
import com.garvitor.workflow.DaltaTix.ICommunicationWithPHP_Description;
import com.garvitor.workflow.wfserver.migration.validation.AssignConditionAtActionValidator;
import com.garvitor.workflow.wfserver.migration.validation.CurrentStepsValidator;
import com.garvitor.workflow.wfserver.migration.validation.IProcessMigrationValidator;
import com.garvitor.workflow.wfserver.migration.validation.InitDCValidator;
import com.garvitor.workflow.wfserver.migration.validation.NewInputsValidator;
import com.garvitor.workflow.wfserver.migration.validation.ProcessMigrationException;
import com.garvitor.workflow.wfserver.migration.validation.TriggersValidator;
import com.garvitor.workflow.wfserver.opensymphony.os_workflow.spi.ExtendedStoreFactory;
import com.garvitor.workflow.wfserver.opensymphony.os_workflow.spi.IExtendedWorkflowEntry;
import com.garvitor.workflow.wfserver.opensymphony.os_workflow.spi.IExtendedWorkflowStore;
import com.garvitor.workflow.wfserver.persistance.InternalPersistanceException;
import com.garvitor.workflow.wfserver.persistance.RuntimePersistanceException;
import com.garvitor.workflow.wfserver.persistance.wwea.WorkWithExternalDBTablesUtil;
import com.garvitor.workflow.wfserver.template.WorkflowTemplateEntry;
import com.garvitor.workflow.wfserver.utils.DBDateFormater;
import com.garvitor.workflow.wfserver.utils.TemplateComparator;
import com.opensymphony.workflow.spi.WorkflowEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Each public method builds a fresh JDOM tree per call and serializes it with a new XMLOutputter,
 * so no output state is kept between requests.
 */
class WSAdministrativeFunctions implements ICommunicationWithPHP_Description, ICommunicationWithBuilderDescription {
	
	/**
	 * Shared server whose tables, caches, counters and error template every method here reads or
	 * updates.
	 */
	WorkflowServer wfserver;
	Log logger = LogFactory.getLog(WSAdministrativeFunctions.class);
	
	public WSAdministrativeFunctions(WorkflowServer _wfserver) {
		wfserver = _wfserver;
	}

	/**
	 * Builds one GROUP element per entry of the three lists returned by storage, with ID and NAME
	 * attributes and SYSTEM="on" for system groups. A null result from storage is logged and
	 * returned as null, not as an error response.
	 */
	public String getAllTemplateGroupsIdAndName(){
		final String FUNCTION_PREFIX = "get all template Groups ID's and Names"; 
		Element el_Groups;
		Element el_Group;
		List[] list_GroupContext;
		List list_Id;
		List list_Name;
		List list_FlagSystem;
		String str_Rezult = null;
		String str_Id;
		String str_Name;
		Boolean is_System;
		
		// Paired with the decrement in the finally block, which runs for the null return and for
		// both catch branches as well.
		wfserver.n__EAClientsRequestsInProcess++;
		try{
			list_GroupContext = WorkflowServer.wtsm__Instance.getAllTemplateGroupsIdAndNames();
			if (list_GroupContext == null){
				logger.warn(FUNCTION_PREFIX+" | Can't get List of the template's groups ID and Name from the Storage.");
				return null;
			}
			// The three lists are read as parallel: index i of each describes the same group, and
			// the loop length comes from the id list alone. A shorter name or flag list makes get
			// throw, and the Throwable branch turns that into an error response.
			list_Id = list_GroupContext[0];
			list_Name = list_GroupContext[1];			
			list_FlagSystem = list_GroupContext[2];
			el_Groups = new Element("GROUPS");
			for (int i=0; i < list_Id.size();++i){
				str_Id = (String)list_Id.get(i);
				str_Name = (String)list_Name.get(i);
				is_System = (Boolean)list_FlagSystem.get(i);
				el_Group = new Element("GROUP");
				el_Group.setAttribute("ID",  str_Id);
				el_Group.setAttribute("NAME", str_Name);
				// Unboxes the flag. Groups that are not system groups get no SYSTEM attribute at
				// all rather than a value such as "off".
				if (is_System)
					el_Group.setAttribute("SYSTEM", "on");
				el_Groups.addContent(el_Group);
			}
			XMLOutputter xml_Out = new XMLOutputter();
			str_Rezult = xml_Out.outputString(el_Groups);
		} catch(InternalPersistanceException e) { 
			return wfserver.getErrorResponse("Internal error. Can't get List of All template groups ID's and Names.",null, null, FUNCTION_PREFIX, e, null, true);
		}catch(Throwable t) {
			return wfserver.getErrorResponse("Internal Error was occur, while execute workflow API function:"+t.getMessage(), null, null, FUNCTION_PREFIX, t, null, true);
		} finally {
			wfserver.n__EAClientsRequestsInProcess--;
		}
		// Wrapping is done on the serialized string, and only on the success path. Error responses
		// returned from the catch blocks are already complete and are not wrapped.
		str_Rezult = "<response>"+str_Rezult+"</response>";
		// Only requests a collection before returning; the JVM may ignore it, and the result does
		// not depend on it.
		System.gc();
		return str_Rezult;
	}
	
	/**
	 * Produces GROUPS, with each group's description element holding a TEMPLATES child. Any
	 * failure, for a single group or for the sorted list, discards everything built so far and
	 * returns only an error response. No request counter is touched here.
	 */
	public String getAllTemapltes(){
		String FUNCTION_PREFIX = "get all templates from current all templates groups";
		
		Element groupsNode = new Element("GROUPS");
		Element el_Response;
		List sortedGroupElements = null;
		try{
			sortedGroupElements = getGroupsElementSortedList();
		}catch(InternalWorkflowServerException e){
			return __createErrorResponse("Can't create sorted list - all groups", e, FUNCTION_PREFIX);
		}	
		for(int i=0; i < sortedGroupElements.size(); i++){
			Element groupDescription = (Element)sortedGroupElements.get(i);
			String groupId = groupDescription.getAttributeValue("ID");
			Element templates = null;
			try{
				templates = createElementAllTemplatesInGroup(groupId);
			}catch(InternalWorkflowServerException e){
				return __createErrorResponse("Can't create DOM element which contain info all templates from group. Id - "+groupId, e, FUNCTION_PREFIX);	
			}
			groupDescription.addContent(templates);
			groupsNode.addContent(groupDescription);
		}
		
		el_Response = new Element("response");		
		el_Response.addContent(groupsNode);
		XMLOutputter xml = new XMLOutputter();
		return xml.outputString(el_Response);
	}
	
	/**
	 * Reads every key of the server's group table, loads that group's description element from
	 * storage, and sorts the result. An empty table yields an empty list. A storage failure on any
	 * one group aborts the whole list.
	 */
	private List getGroupsElementSortedList()throws InternalWorkflowServerException{		
		Enumeration groupsIdEnum = wfserver.hsh__WorkflowTemplatesGroups.keys(); 
		Element groupDescription = null;
		List groupElements = new ArrayList();
		while(groupsIdEnum.hasMoreElements()){
			String groupId = (String) groupsIdEnum.nextElement(); 
			try{
				groupDescription = wfserver.wtsm__Instance.getInfoAboutTemplateGroup(groupId);
			}catch(InternalPersistanceException e){
				throw new InternalWorkflowServerException("Can't create DOM element which contain info about template group. Id - "+groupId, e);
			}
			groupElements.add(groupDescription);	
		}
		// The output order comes only from the comparator, not from the order in which the table's
		// keys were enumerated.
		Collections.sort(groupElements, getElementsGroupComparator());   
		return groupElements;
	}
	
	/**
	 * Returns a new comparator instance on every call; nothing is cached.
	 */
	private Comparator getElementsGroupComparator(){
		return new ElementGroupComparator();
	}
	
	/**
	 * Resolves each template id of the group through the template cache, sorts the entries, then
	 * emits one TEMPLATE element per entry with its ID and title as NAME.
	 */
	private Element createElementAllTemplatesInGroup(String _groupId)throws InternalWorkflowServerException{
		Element el_Templates = new Element("TEMPLATES");
		// Separates an unknown group, which throws, from a known group whose id list is empty,
		// which passes and yields an empty TEMPLATES element.
		if( wfserver.hsh__WorkflowTemplatesGroups.get(_groupId) == null)
			throw new InternalWorkflowServerException("Can't find this template group's |"+_groupId);
		List list_TemplatesId = (List) wfserver.hsh__WorkflowTemplatesGroups.get(_groupId);
		WorkflowTemplateEntry info;
		Element el_Template;
		List list_AllTemplates = new ArrayList();
		for (int i = 0; i < list_TemplatesId.size(); i++){
				String str_TemplateId = (String) list_TemplatesId.get(i);
				WorkflowTemplateEntry entry = null;
				try{
					entry = wfserver.cache__Templates.getEntry(str_TemplateId);
				}catch(InternalPersistanceException e){
					throw new InternalWorkflowServerException("Can't get Template", e);
				}
				list_AllTemplates.add(entry);
		}
		// Sorting happens before any element is built, so TEMPLATE order follows
		// TemplateComparator and not the stored id order.
		Collections.sort(list_AllTemplates, new TemplateComparator());  
		for (int i = 0; i < list_AllTemplates.size(); i++) {
			info = (WorkflowTemplateEntry)list_AllTemplates.get(i);
			el_Template = new Element("TEMPLATE");
			el_Template.setAttribute("ID", String.valueOf(info.getId()));
			el_Template.setAttribute("NAME", info.getTitle());
			el_Templates.addContent(el_Template);
		}	
		return el_Templates;
	}
	
	
	/**
	 * The parameter is handed to storage as the new group's name, together with the server's group
	 * table. The id that storage returns becomes the RESULT text.
	 */
	public String addTemplateGroup(String _templateName){
		final String FUNCTION_PREFIX = "add template's group";
		Element el_Response;
		Element el_Result;
		String str_NewGroupId = null;
		
		// Admin counter is raised here and lowered in finally on every path through the try.
		wfserver.n__EAAdminRequestsInProcess++;
		
		try{
			str_NewGroupId = wfserver.wtsm__Instance.addTemplateGroup(_templateName, wfserver.hsh__WorkflowTemplatesGroups);
		} catch(InternalPersistanceException e){
			return __createErrorResponse("Error was occur while create Template's Group. Internal DB Error.", e, FUNCTION_PREFIX);
		}catch(Throwable t){
			return __createErrorResponse("Internall Error was caught while create Template's Group.", t, FUNCTION_PREFIX);
		}finally{
			wfserver.n__EAAdminRequestsInProcess--;
		}
		
		el_Response = new Element("response");  
		el_Result = new Element("RESULT");
		el_Result.setText(str_NewGroupId);
		el_Response.addContent(el_Result);
		XMLOutputter xml = new XMLOutputter();
		return xml.outputString(el_Response);
	}
	
	/**
	 * RESULT is "OK" when storage reports the group was deleted, and "incorrect_cmd" when it
	 * reports false.
	 */
	public String deleteEmptyTemplateGroup(String _groupId){
		final String FUNCTION_PREFIX = "delete template's group. ID|"+_groupId;
		Element el_Response;
		Element el_Result;
		Boolean is_Ok = null;
		
		wfserver.n__EAAdminRequestsInProcess++;
		
		try{
			is_Ok = wfserver.wtsm__Instance.deleteEmptyTemplateGroup(_groupId,wfserver.hsh__WorkflowTemplatesGroups);
		} catch(InternalPersistanceException e){
			return __createErrorResponse("Error was occur while delete empty Template's Group. Internal DB Error.", e, FUNCTION_PREFIX);
		}catch(Throwable t){
			return __createErrorResponse("Internal Error was caught while delete empty Template's Group. ", t, FUNCTION_PREFIX);
		}finally{
			wfserver.n__EAAdminRequestsInProcess--;
		}
		
		el_Response = new Element("response"); 
		el_Result = new Element("RESULT");
		if (is_Ok)
			el_Result.setText("OK");
		else
			el_Result.setText("incorrect_cmd");

		el_Response.addContent(el_Result);
		XMLOutputter xml = new XMLOutputter();
		return xml.outputString(el_Response);
	}
	
	/**
	 * Storage receives its arguments in the order id, system flag, name, which differs from this
	 * method's parameter order. Keep that in mind when changing either signature. Any run without
	 * an exception answers "OK".
	 */
	public String editTemplateGroup(String _groupId, String _groupName, boolean _isSystem){
		final String FUNCTION_PREFIX = "edit template's group. ID|"+_groupId;
		Element el_Response;
		Element el_Result;

		wfserver.n__EAAdminRequestsInProcess++;
		
		try{
			wfserver.wtsm__Instance.setTempateGroup(_groupId, _isSystem, _groupName);
		} catch(InternalPersistanceException e){
			return __createErrorResponse("Error was occur while edit Template's Group. Internal DB Error.", e, FUNCTION_PREFIX);
		}catch(Throwable t){
			return __createErrorResponse("Internal Error was caught while edit Template's Group", t, FUNCTION_PREFIX);
		}finally{
			wfserver.n__EAAdminRequestsInProcess--;
		}
		
		el_Response = new Element("response"); 
		el_Result = new Element("RESULT");
		el_Result.setText("OK");
		el_Response.addContent(el_Result);
		XMLOutputter xml = new XMLOutputter();
		return xml.outputString(el_Response);
	}
	
	/**
	 * Storage takes the group id before the template id, plus the server's group table. A run
	 * without an exception answers "OK".
	 */
	public String moveTemplateToOtherGroup(String _templateId, String _groupId){
		final String FUNCTION_PREFIX = "move template to another group. template's ID|" + _templateId+" group's ID|"+_groupId;
		Element el_Response;
		Element el_Result;

		wfserver.n__EAAdminRequestsInProcess++;
		
		try{
			wfserver.wtsm__Instance.setTemplateGroupId(_groupId, _templateId, wfserver.hsh__WorkflowTemplatesGroups);
		} catch(InternalPersistanceException e){
			return __createErrorResponse("Internal DB Error.", e, FUNCTION_PREFIX);
		}catch(Throwable t){
			return __createErrorResponse("Internal Error was caught.", t, FUNCTION_PREFIX);
		}finally{
			wfserver.n__EAAdminRequestsInProcess--;
		}
		
		el_Response = new Element("response"); 
		el_Result = new Element("RESULT");
		el_Result.setText("OK");
		el_Response.addContent(el_Result);
		XMLOutputter xml = new XMLOutputter();
		return xml.outputString(el_Response);
	}
	
	/**
	 * The cache's deleteEntry is given the template id, the group table and the full process list
	 * from the workflow store. Its Boolean result gives three answers: null becomes an error
	 * response, true becomes "OK", and false becomes a message that the template may still be in
	 * use.
	 */
	public String deleteTemplate(String _templateId){
		final String FUNCTION_PREFIX = "delete template. ID|"+_templateId;
		Element el_Response; 
		Element el_Result; 
		Boolean is_Ok = null;

		wfserver.n__EAAdminRequestsInProcess++;
		
		// Fetching the process list is inside the try, so a failure there is caught by the
		// Throwable branch like a failed delete.
		try{
			is_Ok = wfserver.cache__Templates.deleteEntry(_templateId, wfserver.hsh__WorkflowTemplatesGroups,((IExtendedWorkflowStore)(wfserver).getWorkflowStore()).getAllProceses());
		}  catch(Throwable t){
			return __createErrorResponse("Internal Error was caught", t, FUNCTION_PREFIX);
		}finally{
			wfserver.n__EAAdminRequestsInProcess--;
		}
		
		el_Response = new Element("response"); 
		// The null test must come first. Comparing the Boolean with true on the next test unboxes
		// it, and a null would throw there outside any catch.
		if (is_Ok == null)
			return __createErrorResponse("Internal DB Error", null, FUNCTION_PREFIX);
		el_Result = new Element("RESULT");
		if (is_Ok == true)
			el_Result.setText("OK");
		else
			el_Result.setText("This template cannot be deleted. It may be in use by workflow process");
		el_Response.addContent(el_Result);
		XMLOutputter xml = new XMLOutputter();
		return xml.outputString(el_Response);
	}
	
	/**
	 * Works through the cached store from ExtendedStoreFactory rather than the server's
	 * getWorkflowStore. It answers "OK" whenever no exception is thrown.
	 */
	public String deleteAllFinishProceses(){
		final String FUNCTION_PREFIX = "delete all finished proceses";
		Element el_Response; 
		Element el_Result; 
		
		wfserver.n__EAAdminRequestsInProcess++;
		
		try{
			((IExtendedWorkflowStore)ExtendedStoreFactory.getCachedStore()).removeAllFinishedProceses();
		}catch(InternalPersistanceException e){
			return __createErrorResponse("Internal DB Error.", e, FUNCTION_PREFIX);
		}catch(Throwable t){
			return __createErrorResponse("Internal error was caught", t, FUNCTION_PREFIX);
		}finally{
			wfserver.n__EAAdminRequestsInProcess--;
		}
		
		el_Response = new Element("response");  
		el_Result = new Element("RESULT");
		el_Result.setText("OK");
		el_Response.addContent(el_Result);
		XMLOutputter xml = new XMLOutputter();
		return xml.outputString(el_Response);
	}
	
	/**
	 * Lists every process in the workflow store as a workflow element. Dates are formatted with a
	 * pattern that DBDateFormater derives from the caller's format string. A template missing from
	 * the cache for any one process aborts the whole listing with an error response. No request
	 * counter is used.
	 */
	public String displayAllProceses(String _dateFormat){
		Element el_Process; 
		Element el_Proceses = new Element("proceses");
		String str_StartDate;
		String str_LastActionDate;
		List list_AllProceses = null;
		String str_OwmPattern = DBDateFormater.createPattern(_dateFormat);
		
		try{
			list_AllProceses = ((IExtendedWorkflowStore)wfserver.getWorkflowStore()).getAllProceses();
		} catch(InternalPersistanceException e){
			return __createErrorResponse("Can't get list of all proceses.", e, "Diplay all proceses");
		}
		
		Element el_Response;
		WorkflowTemplateEntry template;
		IExtendedWorkflowEntry process;
		for (int i = 0; i < list_AllProceses.size(); ++i){		
			process = (IExtendedWorkflowEntry)list_AllProceses.get(i);			
			el_Process = new Element("workflow");
            // Each process's template title is looked up in the cache by the process's template id
            // and becomes the name attribute.
            el_Process.setAttribute("id", process.getProcessId());
			try{
				template = wfserver.cache__Templates.getEntry(process.getTemplateId());
			}catch(InternalWorkflowServerException e){
				return __createErrorResponse("Can't find Template in Cache. Id - "+process.getTemplateId()+".", e, "Diplay all proceses");
			}
			el_Process.setAttribute("name", template.getTitle());
			// The title attribute is written only for a non-null, non-empty title, so an empty
			// title leaves the attribute out.
			if (process.getTitle() != null && process.getTitle().length() > 0)
				el_Process.setAttribute("title", process.getTitle());
			el_Process.setAttribute("started_by", process.getStartedBy());
			el_Process.setAttribute("last_action_by", process.getLastActionBy());
			el_Process.setAttribute("status", process.getStatus());
			// The start date is read as milliseconds since the epoch and is always written. A new
			// SimpleDateFormat is built for each use from the same pattern.
			str_StartDate =  new SimpleDateFormat(str_OwmPattern).format(new Date(process.getStartDate()));
			el_Process.setAttribute("start_date", str_StartDate);
			// A last-action time of zero or below means no action is recorded, so last_action_date
			// is omitted. For example, 0 writes no attribute, while any positive time is formatted
			// like start_date.
			if(process.getLastActionDate() > 0){
	            str_LastActionDate =  new SimpleDateFormat(str_OwmPattern).format(new Date(process.getLastActionDate()));
	            el_Process.setAttribute("last_action_date", str_LastActionDate);
	        }
            // The attribute triggers="on" is added only when the server's API reports
            // completed-trigger info for this process id.
            if (wfserver.wapi__Instance.createInfoAboutCompletedTriggers(process.getProcessId()))
            	el_Process.setAttribute("triggers", "on");
            el_Proceses.addContent(el_Process);
		} 
		el_Response = new Element("response");
		el_Response.addContent(el_Proceses);
		XMLOutputter xml = new XMLOutputter();
		return xml.outputString(el_Response);
	}
	
	/**
	 * The id is parsed before the admin counter is raised, so an unparsable id such as "12a"
	 * returns an error without touching the counter. Removal then goes through the cached store.
	 */
	public String deleteFinishProcess(String _processId){
		final String FUNCTION_PREFIX = "delete finished process ID|"+_processId;
		long l_ProcessId = -1;
		try{
			l_ProcessId = Long.parseLong(_processId);
		} catch(NumberFormatException e){
			logger.error(FUNCTION_PREFIX+": NumberFormatException was caught while parse procese's ID |"+_processId+"|");
			XMLOutputter xml_Out = new XMLOutputter();
			// Clones the shared error template so that adding the message does not change it for
			// later requests. This is the same steps as the service helper below, written out
			// here.
			Element el_Error = (Element)wfserver.el__ErrResponse.clone();
			el_Error.getChild("ERROR").addContent(new Element("ERROR_MESSAGE").setText("Invalid processe's ID -"+_processId));
			return xml_Out.outputString(el_Error);	
		}
		wfserver.n__EAAdminRequestsInProcess++;
		
		try{
			((IExtendedWorkflowStore)ExtendedStoreFactory.getCachedStore()).removeProcess(l_ProcessId);
		} catch (InternalPersistanceException e) {
			return __createErrorResponse("Internal DB Error.", e, FUNCTION_PREFIX);
		}catch(Throwable t){
			return __createErrorResponse("Internal Error was caught", t, FUNCTION_PREFIX);
		}finally{
			wfserver.n__EAAdminRequestsInProcess--;
		}
		
		Element el_Response = new Element("response");
		// Reached only after the removal succeeded. Every failure path has already returned,
		// leaving the timestamp unchanged.
		WorkWithExternalDBTablesUtil.updateWorkflowTimestamp();
		Element el_Result = new Element("RESULT");
		el_Result.setText("OK");
		el_Response.addContent(el_Result);
		XMLOutputter xml = new XMLOutputter();
		return xml.outputString(el_Response);
	}
	
	/**
	 * Wraps the group description element from storage in "response". Storage and other errors
	 * become error responses, and no counter is used.
	 */
	public String getInfoAboutGroup(String _groupId){
		final String FUNCTION_PREFIX = "get info about group ID|"+_groupId;
		Element el_GroupInfo = null;
		try{
			el_GroupInfo = wfserver.wtsm__Instance.getInfoAboutTemplateGroup(_groupId);
		}catch (InternalPersistanceException e){
			return __createErrorResponse("Internal DB Error.", e, FUNCTION_PREFIX);
		}catch(Throwable t){
			return __createErrorResponse("Internal Error was caught.", t, FUNCTION_PREFIX);
		}
		
		Element el_Response = new Element("response");
		el_Response.addContent(el_GroupInfo);
		
		XMLOutputter xml = new XMLOutputter();
		return xml.outputString(el_Response);
	}
	/**
	 * Combines the cached template entry with the group id read from storage. Either lookup
	 * failing gives the same "can't find" error response.
	 */
	public String getInfoAboutTemplate(String _templateId){
		final String FUNCTION_PREFIX = "get info abouttemplate ID|"+_templateId;
		Element el_Response;
		Element el_TemplateInfo;
		WorkflowTemplateEntry template = null;
		String str_TemplateGroupId = null;
		try{
			template = wfserver.cache__Templates.getEntry(_templateId);
			// the group is read from storage: move_template changes it there, not in the cached entry
			str_TemplateGroupId = wfserver.wtsm__Instance.getInfoAboutTemplateGroupId(_templateId);
		}catch(Throwable t){
			return __createErrorResponse("Can't find template in cache.", t, FUNCTION_PREFIX);
		}
		
		
		el_Response = new Element("response"); 
		el_TemplateInfo = new Element("TEMPLATE");
		el_TemplateInfo.setAttribute("PROCESS_TYPE_ID",String.valueOf(template.getProcessTypeId()));
		el_TemplateInfo.setAttribute("DESCRIPTION", template.getDescription());
		el_TemplateInfo.setAttribute("NAME", template.getTitle());
		// The ID attribute carries the template's group id from storage, not the template's own
		// id.
		el_TemplateInfo.setAttribute("ID", str_TemplateGroupId);
		
		el_Response.addContent(el_TemplateInfo);
		XMLOutputter xml = new XMLOutputter();
		return xml.outputString(el_Response);
	}	
	
	
	/**
	 * Reports the version as revision and date joined by " : ", plus the JVM's current free and
	 * total heap in bytes from Runtime. The free amount is part of the total that is currently
	 * allocated.
	 */
	public String getAbout(){
		Element el_WFInfo;
		Element el_Version;
		Element el_FreeMemory;
		Element el_TotalMemory;
		Element el_Response;
		
		String str_FreeMemory = String.valueOf(Runtime.getRuntime().freeMemory());
		String str_TotalMemory = String.valueOf(Runtime.getRuntime().totalMemory());
		
		el_WFInfo = new Element("wf_server");
		el_Version = new Element("wfs_version");
		el_FreeMemory = new Element("wfs_free_memory");
		el_TotalMemory = new Element("wfs_total_memory");
		el_Response = new Element("response"); 
		el_Version.setText(wfserver.str__VersionRevision + " : " + wfserver.str__VersionDate);
		el_FreeMemory.setText(str_FreeMemory);
		el_TotalMemory.setText(str_TotalMemory);
		
		// JDOM keeps child references, so attaching wf_server before filling it still produces a
		// complete tree.
		el_Response.addContent(el_WFInfo);
		el_WFInfo.addContent(el_Version);
		el_WFInfo.addContent(el_FreeMemory);
		el_WFInfo.addContent(el_TotalMemory);
		
		XMLOutputter xml = new XMLOutputter();
		return xml.outputString(el_Response);
	}	
	/**
	 * Parses the process id, loads the process and both templates, then runs the validators.
	 * Failures surface as thrown exceptions, not as XML replies. For example, "abc" throws a
	 * ProcessMigrationException reading "Invalid Process Number - abc".
	 */
	public void performProcessMigration(String _newTemplateId, String _processId) throws ProcessMigrationException,InternalPersistanceException{
		long l_ProcessId = -1;
		try{
			l_ProcessId = Long.parseLong(_processId);
		}catch(NumberFormatException e){
			throw new ProcessMigrationException("Invalid Process Number - "+_processId);
		}
		IExtendedWorkflowStore store = (IExtendedWorkflowStore)wfserver.getWorkflowStore();
		WorkflowEntry entry = null;
		try{
			// Only RuntimePersistanceException from the lookup is wrapped as a migration failure;
			// other exceptions propagate unchanged.
			entry = store.findEntry(l_ProcessId);
		}catch(RuntimePersistanceException e){
			throw new ProcessMigrationException("Can't find process for this Id -  "+_processId, e);
		}
		// The process's workflow name is used as the cache key of its current template.
		WorkflowTemplateEntry entry_TemplateOld = wfserver.cache__Templates.getEntry(entry.getWorkflowName());
		WorkflowTemplateEntry entry_TemplateNew = wfserver.cache__Templates.getEntry(_newTemplateId);
		// The validators run in the fixed order CurrentStepsValidator, InitDCValidator,
		// AssignConditionAtActionValidator, NewInputsValidator, TriggersValidator, each with the
		// same arguments. One that throws stops migration before the store is changed.
		IProcessMigrationValidator validator = new CurrentStepsValidator();
		validator.validate(_newTemplateId, l_ProcessId, entry_TemplateOld, entry_TemplateNew);
		validator = new InitDCValidator();
		validator.validate(_newTemplateId, l_ProcessId, entry_TemplateOld, entry_TemplateNew);
		validator = new AssignConditionAtActionValidator();
		validator.validate(_newTemplateId, l_ProcessId, entry_TemplateOld, entry_TemplateNew);
		validator = new NewInputsValidator();
		validator.validate(_newTemplateId, l_ProcessId, entry_TemplateOld, entry_TemplateNew);
		validator = new TriggersValidator();
		validator.validate(_newTemplateId, l_ProcessId, entry_TemplateOld, entry_TemplateNew);
		
		// The store update is the last step, so it runs only after every validator has returned.
		try{
			store.setNewTemplateIdForProcess(_newTemplateId, l_ProcessId);
		}catch(InternalPersistanceException e){
			throw new ProcessMigrationException("Can't set new Template's Id for Process in Persistance Level.",e);
		}
			
	}
	/******************
	 * Service functions
	 */
	
	private String __createErrorResponse(String _errorMessage, Throwable t, String FUNCTION_PREFIX){
		// Without a cause, the prefix and message are logged joined by " - ". With a cause, they
		// are concatenated directly and the throwable is logged along with them.
		if (t == null)
			logger.error(FUNCTION_PREFIX+" - "+_errorMessage);
		else
			logger.error(FUNCTION_PREFIX+_errorMessage,t);
		XMLOutputter xml_Out = new XMLOutputter();
		// Cloning keeps the shared error template unchanged. It must contain an ERROR child,
		// because getChild returns null when none exists and the next call would then fail.
		Element el_Error = (Element)wfserver.el__ErrResponse.clone();
		el_Error.getChild("ERROR").addContent(new Element("ERROR_MESSAGE").setText(_errorMessage));
		return xml_Out.outputString(el_Error);	
	}
	
}
