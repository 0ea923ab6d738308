/*
 * Serves one request from a builder client over a socket, reading an XML command and answering on
 * the same connection. The request is parsed twice: once by a SAX reader as a check only, then
 * into a JDOM tree. The cmd attribute of comand_container picks one of three paths: send a stored
 * template, store a new template, or run one of several named lookups on the WorkflowServer.
 * Storing a template adds a lockstep exchange after the XML, in which the server sends an OK
 * response before each picture or data block the client returns. Most failure paths go through
 * __doHandleInternalError, which sends the server's error response and closes the socket, before
 * returning false or throwing.
 */
package com.garvitor.workflow.wfserver.communication.ClientRequestsHandlers;

import com.garvitor.workflow.DaltaTix.ICommunicationWithBuilderDescription;
import com.garvitor.workflow.DaltaTix.SocketLibrary;
import com.garvitor.workflow.wfserver.WorkflowServer;
import com.garvitor.workflow.wfserver.communication.AbstractClientRequestHandler;
import com.garvitor.workflow.wfserver.persistance.InternalPersistanceException;

import java.io.StringReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Entry point is doHandle; every other method is a private helper that receives the same
 * SocketLibrary wrapper and message prefix, so errors can be reported on the open connection.
 */
public class BuilderRequestsHandler extends
		AbstractClientRequestHandler implements
		ICommunicationWithBuilderDescription {

	/**
	 * 
	 * @return
	 *         <code>true</code> - if handling of request was completed
	 *         successfully.<br>
	 *         <code>false</code> - if handling of request was completed with
	 *         error.<br>
	 * @throws RequestHandlerException -
	 *             throws if can't handle request.
	 * @see com.garvitor.workflow.wfserver.communication.AbstractClientRequestHandler#doHandle(java.net.Socket,
	 *      com.garvitor.workflow.wfserver.WorkflowServer,
	 *      java.lang.String)
	 */
	public boolean doHandle(Socket _socket, WorkflowServer _workflowServer,
							String _id)
			throws RequestHandlerException {
		// Prefix for exception and log messages, passed down to the helpers so each message names
		// this handler and the request id; Class.toString adds a leading "class " before the full
		// name.
		String FUNCTION_PREFIX = "handle request - [" + BuilderRequestsHandler.class + " - " + _id + "]";
		
		// Replaces the instance logger on each call with one named by class and request id, e.g.
		// ending in ":42", so later logger.error calls, including those in
		// __doHandleInternalError, carry the id.
		this.logger = LogFactory.getLog(BuilderRequestsHandler.class.getName() + ":" + _id);
	
		// All reads and writes below go through this wrapper, not the raw socket.
		SocketLibrary socket_Obj = new SocketLibrary(_socket, true);
		// The inherited buffer size is applied before the streams are created on the next line.
		socket_Obj.setOutputBufferSize(getOutputBufferSize());
		
		// No error response is sent when this fails, because it would have to go out through the
		// streams that could not be created.
		boolean is_Ok = socket_Obj.doCreateInputAndOutputStreams();
		if (!is_Ok) {
			throw new RequestHandlerException(FUNCTION_PREFIX + " - Error was occur while execute internal operation's for socket library instance.");
		}
		// A null result means nothing could be read; the client is sent the error response and the
		// socket is closed before the exception is thrown.
		String str_ClientRequest = socket_Obj.read();
		if (str_ClientRequest == null) {
			this.__doHandleInternalError(_workflowServer.getErrorResponse(), socket_Obj);
			throw new RequestHandlerException(FUNCTION_PREFIX + " - Can't read request from client. Internal Error.");
		}

		// parse incoming socket message in string's format into XML form.
		try {
			// First pass: Xerces is loaded by class name and given no content handler, so this
			// only checks that the text parses. External general entities, external parameter
			// entities and external DTD loading are switched off before parsing. Any failure here,
			// including the parser class not being found, ends in the error response.
			XMLReader reader =XMLReaderFactory.createXMLReader( "org.apache.xerces.parsers.SAXParser"); 
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			reader.parse( new InputSource(new StringReader(str_ClientRequest))); 
			
		} catch (Exception e) {
			this.__doHandleInternalError(_workflowServer.getErrorResponse(), socket_Obj);
			throw new RequestHandlerException(FUNCTION_PREFIX + ":can't parse client request in XML format:" + e.getMessage(), e);
		}
		// Second pass builds the JDOM tree used below, with the same three features switched off
		// as on the SAX reader.
		SAXBuilder saxb = new SAXBuilder();
		saxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		saxb.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc_tmp;
		try {
			doc_tmp = saxb.build(new StringReader(str_ClientRequest));
		} catch (Exception e) {
			this.__doHandleInternalError(_workflowServer.getErrorResponse(), socket_Obj);
			throw new RequestHandlerException(FUNCTION_PREFIX + ":can't build document from client request in XML format:" + e.getMessage(), e);
		}

		// The child name is matched exactly as spelled, so the client must send comand_container
		// with a single m.
		Element el_Root = doc_tmp.getRootElement();
		Element el_CommandContainer = el_Root.getChild("comand_container");
		if (el_CommandContainer == null) {
			this.__doHandleInternalError(_workflowServer.getErrorResponse(), socket_Obj);
			throw new RequestHandlerException(FUNCTION_PREFIX + " | " + "Can't find element \"" + "comand_container"  + "\" in root element");
		}
		
		// Only GET_TEMPLATE, WRITE_TEMPLATE and SQL_QUERY are recognized; any other value reaches
		// the unknown-command branch.
		String str_CommandValue = el_CommandContainer.getAttributeValue("cmd");
		if (str_CommandValue == null) {
			this.__doHandleInternalError(_workflowServer.getErrorResponse(), socket_Obj);
			throw new RequestHandlerException(FUNCTION_PREFIX + " | " + "Can't find attribute \"" + "cmd"  + "\" " + 
																	" in element \"" + "comand_container" + "\". ");
		}
		
		// Each branch that falls through to the serialization below assigns this; every other
		// branch has already returned or thrown.
		Element el_Response = null;
		if (str_CommandValue.equals("GET_TEMPLATE")) {
			// Sends the model statement bytes and waits for the client's "OK" before this element
			// is produced.
			el_Response = this.getTemplate(el_CommandContainer, _workflowServer, socket_Obj, FUNCTION_PREFIX);
			
		} else if (str_CommandValue.equals("WRITE_TEMPLATE")) {
			// Reads all XML sections and then the binary blocks over the socket before the
			// template is written.
			el_Response = this.setTemplate(el_CommandContainer, _workflowServer, socket_Obj, FUNCTION_PREFIX);

		} else if (str_CommandValue.equals("SQL_QUERY")) {
			// From here the missing-input cases log and return false instead of throwing, after
			// the error response has been sent.
			Element el_Select = el_CommandContainer.getChild("SQL_SELECT");
			if (el_Select == null) {
				logger.error(FUNCTION_PREFIX + " | " + "Can't find element \"" + "SQL_SELECT"  + "\" " + 
																			" in element \"" + "comand_container" + "\"");
				this.__doHandleInternalError(_workflowServer.getErrorResponse(), socket_Obj);
				return false;
	}

			String str_SqlCommand = el_Select.getAttributeValue("cmd");
			if (str_SqlCommand == null) {
				logger.error(FUNCTION_PREFIX + " | " + "Can't find attribute \"" + "cmd"  + "\" " + 
																				" in element \"" + "template" + "\" ");
				this.__doHandleInternalError(_workflowServer.getErrorResponse(), socket_Obj);
					return false;
				}
			// user_id is optional; it may be null and is passed unchanged to getAllGroups and
			// getAllUsers, while the other lookups ignore it.
			String str_UserId = el_Select.getAttributeValue("user_id");
			
			// Example: comand_container cmd="SQL_QUERY" holding SQL_SELECT cmd="SELECT_ALL_USERS"
			// user_id="7" leads to getAllUsers("7").
			if (str_SqlCommand.equals("SELECT_ALL_ROLES")) {
				el_Response = _workflowServer.getAllRoles();
				
			} else if (str_SqlCommand.equals("SELECT_ALL_GROUPS")) {
				el_Response = _workflowServer.getAllGroups(str_UserId);
				
			} else if (str_SqlCommand.equals("SELECT_ALL_USERS")) {
				el_Response = _workflowServer.getAllUsers(str_UserId);
				
			} else if (str_SqlCommand.equals("SELECT_ALL_TEMPLATES")) {
				el_Response = _workflowServer.getInfoAboutAllTemplatesGroupsAndItsTemplates();
				
			} else if (str_SqlCommand.equals("GET_DB_STRUCTURE")) {
				el_Response = _workflowServer.getExternalDBStructure();
				
			} else if (str_SqlCommand.equals("GET_FIELD_VALUES")) {
				// GET_FIELD_VALUES is the one lookup that needs both table and field; either one
				// missing ends the request.
				String str_TableName = el_Select.getAttributeValue("table");
				if (str_TableName == null) {
					logger.error(FUNCTION_PREFIX + " | " + "Can't find attribute \"" + "table"  + "\" " + 
																					" in element \"" + "SQL_SELECT" + "\" ");
					this.__doHandleInternalError(_workflowServer.getErrorResponse(), socket_Obj);
					return false;
				}
				String str_FieldName = el_Select.getAttributeValue("field");
				if (str_FieldName == null) {
					logger.error(FUNCTION_PREFIX + " | " + "Can't find attribute \"" + "field"  + "\" " + 
																						" in element \"" + "SQL_SELECT" + "\" ");
					this.__doHandleInternalError(_workflowServer.getErrorResponse(), socket_Obj);
					return false;
		}

				el_Response = _workflowServer.getListOfFieldValues(str_TableName, str_FieldName);
				
			} else if (str_SqlCommand.equals("SELECT_ALL_PROCESS_TYPES")) {
				el_Response = _workflowServer.getAllProcesesTypes();
				
				} else {
				logger.error(FUNCTION_PREFIX + " | " + "Undefined SQL command. ");
				this.__doHandleInternalError(_workflowServer.getErrorResponse(), socket_Obj);
				return false;
			}
		} else {
			logger.error(FUNCTION_PREFIX + " | " + "Unknown command. ");
			this.__doHandleInternalError(_workflowServer.getErrorResponse(), socket_Obj);
			return false;
		}

		// The default XMLOutputter format is used, and the whole response element goes out in a
		// single write.
		XMLOutputter xml_OutResponse = new XMLOutputter();
		String str_Response = xml_OutResponse.outputString(el_Response);
		is_Ok = socket_Obj.write(str_Response);
		// If this write fails, __doHandleInternalError still tries to send the error response on
		// the same socket before closing it.
		if (!is_Ok) {
			logger.error(FUNCTION_PREFIX + " | " + "Internal error was occured , while write response from server" + 
												   " to Workflow Server accross socket");
			this.__doHandleInternalError(_workflowServer.getErrorResponse(), socket_Obj);
			return false;
		}

		// Closing here finishes the successful path; failure paths close the socket inside
		// __doHandleInternalError.
		socket_Obj.close();
		return true;
	}

	/**
	 * Order matters. The XML sections are taken from the command first, with no socket traffic
	 * unless one is missing. Then the binary exchange runs in a fixed order: small picture, model
	 * statement, large picture, step screenshots. The client must send its blocks in that same
	 * order, each after it receives the OK response.
	 */
	private Element setTemplate(Element command, WorkflowServer wfserver, SocketLibrary extendedSocket, String FUNCTION_PREFIX) throws RequestHandlerException {
		Element templateStructure = this.getTemplateStructure(command, wfserver, extendedSocket, FUNCTION_PREFIX);
		// template_id is not checked here and may be null when it is passed to
		// writeWorkflowTemplate.
		String templateId = templateStructure.getAttributeValue("template_id");
		String groupId = this.getTemplateGroupId(templateStructure, wfserver, extendedSocket, FUNCTION_PREFIX);
		String templateName = this.getTemplateName(templateStructure, wfserver, extendedSocket, FUNCTION_PREFIX);
		// Only element children are returned; getTemplateXML uses the first of them as the
		// template body.
		List list_Templates = templateStructure.getChildren();
		String templateXML = this.getTemplateinXML(list_Templates, wfserver, extendedSocket, FUNCTION_PREFIX);
		String inputCfgXML = this.getInputsConfigInXML(command, wfserver, extendedSocket, FUNCTION_PREFIX);
		// Checked here because getDescription reads the element without a null check.
		if (command.getChild("description") == null) {
			this.__doHandleInternalError(wfserver.getErrorResponse(), extendedSocket);
			throw new RequestHandlerException(FUNCTION_PREFIX + " | " + "Can't find element \"" + "description" + "\" " +  
																		" in element \"" + "comand_container" + "\"");
		}
		String description = this.getDescription(command);
		String globalConditionsXML = this.getGlobalConditionsInXML(command, wfserver, extendedSocket, FUNCTION_PREFIX);
		String graphicConfigXML = this.getGraphicConfigInXML(command, wfserver, extendedSocket, FUNCTION_PREFIX);
		String dynamicConditionsXML = this.getDCInXML(command, wfserver, extendedSocket, FUNCTION_PREFIX);
		String UsConfigXML = this.getUSConfigInXML(command, wfserver, extendedSocket, FUNCTION_PREFIX);
		String notifyConfigXML = this.getNoifyConfigInXML(command, wfserver, extendedSocket, FUNCTION_PREFIX);
		int processTypeId = this.getProcessTypeId(command, wfserver, extendedSocket);
		// Built once and reused as the acknowledgement that opens each binary step and follows
		// each block the client sends.
		String responseOK = this.createResponseOK();
		byte[] templatePicture = this.getTemplatePicture(extendedSocket, responseOK , wfserver, FUNCTION_PREFIX);
		// Reads the model statement block so that the following reads line up with the client's
		// next message.
		this.getModelStatement(extendedSocket, responseOK , wfserver, FUNCTION_PREFIX);
		byte[] bar_TemplateLargePicture = this.getTemplateLargePicture(extendedSocket, responseOK , wfserver, FUNCTION_PREFIX);
		List list_Screenshots = this.getScreenshotsForEachStep(extendedSocket, responseOK , wfserver, FUNCTION_PREFIX);
		// The result of the store is what doHandle serializes and returns to the client.
		Element el_Response = wfserver.writeWorkflowTemplate(templateId, templateName, groupId, templateXML, inputCfgXML, description, globalConditionsXML, 
																								 graphicConfigXML, templatePicture, dynamicConditionsXML, UsConfigXML,
																								 notifyConfigXML, list_Screenshots, bar_TemplateLargePicture,
																								 processTypeId);
		return el_Response;
	}

	/**
	 * Handshake for n screenshots: send OK, read n as text, send OK, then for each step read its
	 * id, send OK, read its bytes and send OK, for 2 + 2n writes in all. With "2" the client sees
	 * six OK messages. A count of zero or a negative count skips the loop and returns an empty
	 * list. Each entry is an Object[2] holding the String step id and then the byte[] screenshot.
	 */
	private List getScreenshotsForEachStep(SocketLibrary socket_Obj, String responseOK, WorkflowServer _workflowServer, String FUNCTION_PREFIX) throws RequestHandlerException {
		boolean is_Ok = socket_Obj.write(responseOK);
		if (!is_Ok) {
			this.__doHandleInternalError(_workflowServer.getErrorResponse(), socket_Obj);
			throw new RequestHandlerException(FUNCTION_PREFIX + " | Write Template . Get from Workflow Builder Template Characteristics, get from WB template Large screenshot " + 
																"and try send signal OK. Internal error was occured , while write response from server to " +
																"Workflow Server accross socket");
		}
		String str_NumberOfScreenShots = socket_Obj.read();
		if (str_NumberOfScreenShots == null) {
			this.__doHandleInternalError(_workflowServer.getErrorResponse(), socket_Obj);
			throw new RequestHandlerException(FUNCTION_PREFIX + "| can't read number of Screenshots");
		}
		// The -1 is never used, since the parse either assigns a value or throws.
		int n_Screenshots = -1;
		try {
			n_Screenshots = Integer.parseInt(str_NumberOfScreenShots);
		} catch (NumberFormatException e) {
			this.__doHandleInternalError(_workflowServer.getErrorResponse(), socket_Obj);
			throw new RequestHandlerException(FUNCTION_PREFIX + "| NumberFormatexception was caught while parse number of screenshots|" + e.getMessage());
		}
		is_Ok = socket_Obj.write(responseOK);
		if (!is_Ok) {
			this.__doHandleInternalError(_workflowServer.getErrorResponse(), socket_Obj);
			throw new RequestHandlerException(FUNCTION_PREFIX + "| Recieve number of screenshots. Send signal " + 
																"\"continue\". Internal error was occur while write this signal to socket.");
		}
		List list_Screenshots = new ArrayList();
		for (int i = 0; i < n_Screenshots; ++i) {
			String str_StepId = socket_Obj.read();
			if (str_StepId == null) {
				this.__doHandleInternalError(_workflowServer.getErrorResponse(), socket_Obj);
				throw new RequestHandlerException(FUNCTION_PREFIX + "| Receive list of screenshots for each step. Can't read step's id I|" + i);
				}
			is_Ok = socket_Obj.write(responseOK);
			if (!is_Ok) {
				this.__doHandleInternalError(_workflowServer.getErrorResponse(), socket_Obj);
				throw new RequestHandlerException(FUNCTION_PREFIX + "| Receive list of screenshots for each step. Receive step's id. Send signal " + 
																	"\"continue\". Internal error was occur while write this signal to socket. I|" + i);
			}
			// A null result means the block could not be read; an empty array is accepted.
			byte[] bar_Screenshot = socket_Obj.readByteArr();
			if (bar_Screenshot == null) {
				this.__doHandleInternalError(_workflowServer.getErrorResponse(), socket_Obj);
				throw new RequestHandlerException(FUNCTION_PREFIX + "| Receive list of screenshots for each step. Can't read step's screenshot. I|" + i);
			}
			is_Ok = socket_Obj.write(responseOK);
			if (!is_Ok) {
				this.__doHandleInternalError(_workflowServer.getErrorResponse(), socket_Obj);
				throw new RequestHandlerException(FUNCTION_PREFIX + "| Receive list of screenshots for each step. Receive step's screenshot. Send signal " + 
																	"\"continue\". Internal error was occur while write this signal to socket. I|" + i);
			}
			Object[] pictureinfo = new Object[2];
			pictureinfo[0] = str_StepId;
			pictureinfo[1] = bar_Screenshot;
			// Entries are added in the order the client sends them, one for each loop pass.
			list_Screenshots.add(pictureinfo);
		}
		return list_Screenshots;
	}

	/**
	 * Third binary step: sends OK and then expects the large picture as one byte block.
	 */
	private byte[] getTemplateLargePicture(SocketLibrary socket_Obj, String responseOK, WorkflowServer _workflowServer, String FUNCTION_PREFIX) throws RequestHandlerException {
		if (!socket_Obj.write(responseOK)) {
			this.__doHandleInternalError(_workflowServer.getErrorResponse(), socket_Obj);
			throw new RequestHandlerException(FUNCTION_PREFIX + " | Write Template . Get from Workflow Builder Template Model Statement " + 
																"and try send signal OK. Internal error was occured , while write response from server to " +
																"Workflow Server accross socket");
		}
		byte[] bar_TemplateLargePicture = socket_Obj.readByteArr();
		if (bar_TemplateLargePicture == null) {
			this.__doHandleInternalError(_workflowServer.getErrorResponse(), socket_Obj);
			throw new RequestHandlerException(FUNCTION_PREFIX + "| Can't read from WB Large template Screenshot.");
		}
		return bar_TemplateLargePicture;
	}

	/**
	 * Second binary step: sends OK and reads one byte block, which fails the request only when it
	 * cannot be read.
	 */
	private void getModelStatement(SocketLibrary socket_Obj, String responseOK, WorkflowServer _workflowServer, String FUNCTION_PREFIX) throws RequestHandlerException {
		boolean is_Ok = socket_Obj.write(responseOK);
		if (!is_Ok) {
			this.__doHandleInternalError(_workflowServer.getErrorResponse(), socket_Obj);
			throw new RequestHandlerException(FUNCTION_PREFIX + " | Write Template . Get from Workflow Builder Template Characteristics, get from WB template screenshot " + 
																"and try send signal OK." + 
																"Internal error was occured , while write response from server to " +
																"Workflow Server accross socket");
		}
		byte[] bar_ModelStatement = socket_Obj.readByteArr();
		if (bar_ModelStatement == null) {
			this.__doHandleInternalError(_workflowServer.getErrorResponse(), socket_Obj);
			throw new RequestHandlerException(FUNCTION_PREFIX + " - Can't get Model Statement from Template Builder.");
		}
	}

	/**
	 * First binary step: this OK is the first thing the client receives after sending its
	 * WRITE_TEMPLATE XML.
	 */
	private byte[] getTemplatePicture(SocketLibrary socket_Obj, String responseOK, WorkflowServer _workflowServer, String FUNCTION_PREFIX) throws RequestHandlerException {
		if (!socket_Obj.write(responseOK)) {
			this.__doHandleInternalError(_workflowServer.getErrorResponse(), socket_Obj);
			throw new RequestHandlerException(FUNCTION_PREFIX + " | Write Template . Get from Workflow Builder Template Characteristics " + 
																"and try send signal OK.Internal error was occured , while write response from server to " +
																"Workflow Server accross socket");
		}
		byte[] bar_TemplatePicture = socket_Obj.readByteArr();
		if (bar_TemplatePicture == null) {
			this.__doHandleInternalError(_workflowServer.getErrorResponse(), socket_Obj);
			throw new RequestHandlerException(FUNCTION_PREFIX + "- Can't get byte array from Builder.");
		}
		return bar_TemplatePicture;
	}

	/**
	 * Produces the compact text <response><WRITE_WORKFLOW_OK>OK</WRITE_WORKFLOW_OK></response>;
	 * outputString on an Element writes no XML declaration.
	 */
	private String createResponseOK() {
		Element el_Response = new Element("response");
		el_Response.addContent(new Element("WRITE_WORKFLOW_OK").setText("OK"));
		XMLOutputter xml_OutResponse = new XMLOutputter();
		String str_Response = xml_OutResponse.outputString(el_Response);
		return str_Response;
	}

	/**
	 * Serializes the first child element of template, as chosen by getTemplateXML, to text.
	 */
	private String getTemplateinXML(List list_Templates, WorkflowServer _workflowServer, SocketLibrary socket_Obj, String FUNCTION_PREFIX) throws RequestHandlerException {
		Element el_TemplateXML = this.getTemplateXML(list_Templates, _workflowServer, socket_Obj, FUNCTION_PREFIX);
		XMLOutputter xml_Out = new XMLOutputter();
		String str_TemplateContext = xml_Out.outputString(el_TemplateXML);
		return str_TemplateContext;
	}

	/**
	 * Takes only the first child element of notification_config; further children are ignored. A
	 * missing element or one with no child elements sends the error response and throws.
	 */
	private String getNoifyConfigInXML(Element el_CommandContainer, WorkflowServer _workflowServer, SocketLibrary socket_Obj, String FUNCTION_PREFIX) throws RequestHandlerException {
		String str_NotifyConfig;
		XMLOutputter xml_Out = new XMLOutputter();
		Element el_NotifyConfig = el_CommandContainer.getChild("notification_config");
		List list_Children = el_NotifyConfig == null ? null : el_NotifyConfig.getChildren();
		if (list_Children == null || list_Children.size() == 0) {
			this.__doHandleInternalError(_workflowServer.getErrorResponse(), socket_Obj);
			throw new RequestHandlerException(FUNCTION_PREFIX + " | Can't find workflow dynamic conditions configuration in element \"" + "notification_config" + "\"");
		}
		Element el_Notifyconditions = (Element)list_Children.get(0);
		str_NotifyConfig  = xml_Out.outputString(el_Notifyconditions);
		return str_NotifyConfig;
	}

	/**
	 * Same pattern as the other section readers, applied to the first child element of
	 * us_conditions.
	 */
	private String getUSConfigInXML(Element el_CommandContainer, WorkflowServer _workflowServer, SocketLibrary socket_Obj, String FUNCTION_PREFIX) throws RequestHandlerException {
		Element el_US_Config = el_CommandContainer.getChild("us_conditions");
		List list_Children = el_US_Config == null ? null : el_US_Config.getChildren();
		if (list_Children == null || list_Children.size() == 0) {
			this.__doHandleInternalError(_workflowServer.getErrorResponse(), socket_Obj);
			throw new RequestHandlerException(FUNCTION_PREFIX + " | Can't find workflow dynamic conditions configuration in element \"" + 
																"us_conditions" + "\"");
		}

		Element el_UsConditions = (Element)list_Children.get(0);
		String str_US_Config = new XMLOutputter().outputString(el_UsConditions);
		return str_US_Config;
	}

	/**
	 * First child element of dynamic_conditions, serialized to text; an absent or empty container
	 * ends the request.
	 */
	private String getDCInXML(Element el_CommandContainer, WorkflowServer _workflowServer, SocketLibrary socket_Obj, String FUNCTION_PREFIX) throws RequestHandlerException {
		Element el_DynamicConditionsConfiguration = el_CommandContainer.getChild("dynamic_conditions");
		List list_Children = el_DynamicConditionsConfiguration == null ? null : el_DynamicConditionsConfiguration.getChildren();
		if (list_Children == null || list_Children.size() == 0) {
			this.__doHandleInternalError(_workflowServer.getErrorResponse(), socket_Obj);
			throw new RequestHandlerException(FUNCTION_PREFIX + " | Can't find workflow dynamic conditions configuration in element \"" + "dynamic_conditions" + "\"");
		}
		Element el_DynamicConditions = (Element)list_Children.get(0);
		String str_DynamicConditions = new XMLOutputter().outputString(el_DynamicConditions);
		return str_DynamicConditions;
	}

	/**
	 * First child element of graphic_configuration, serialized to text with the default format.
	 */
	private String getGraphicConfigInXML(Element el_CommandContainer, WorkflowServer _workflowServer, SocketLibrary socket_Obj, String FUNCTION_PREFIX) throws RequestHandlerException {
		Element el_GraphicConfiguration = el_CommandContainer.getChild("graphic_configuration");
		List list_Children = el_GraphicConfiguration == null ? null : el_GraphicConfiguration.getChildren();
		if (list_Children == null || list_Children.size() == 0) {
			this.__doHandleInternalError(_workflowServer.getErrorResponse(), socket_Obj);
			throw new RequestHandlerException(FUNCTION_PREFIX + " | Can't find workflow graphic configuration in element \"" + 
																"graphic_configuration"+ "\"");
		}
		Element el_GraphConfig = (Element)list_Children.get(0);	
		String str_GraphicConfiguration = new XMLOutputter().outputString(el_GraphConfig);
		return str_GraphicConfiguration;
	}

	/**
	 * getText returns the element's direct text without trimming, and an empty string when there
	 * is none.
	 */
	private String getDescription(Element el_CommandContainer) {
		Element el_Description = el_CommandContainer.getChild( "description");
		String str_Description = el_Description.getText();
		return str_Description;
	}
	
	/**
	 * Example: <process_type>3</process_type> gives 3. The text is not trimmed, so " 3 " fails the
	 * parse.
	 */
	private int getProcessTypeId(Element el_CommandContainer, WorkflowServer _workflowServer, SocketLibrary socket_Obj) throws RequestHandlerException{
		Element processTypeId = el_CommandContainer.getChild("process_type");
		if (processTypeId == null) {
			this.__doHandleInternalError(_workflowServer.getErrorResponse(), socket_Obj);
			throw new RequestHandlerException("Can't find element \"" + "process_type" + "\"");
		}
		
		int I_processTypeId = -1;
		try {
			I_processTypeId = Integer.parseInt(processTypeId.getText());
		} catch (NumberFormatException e) {
			throw new RequestHandlerException("Invalid Process type id - " + processTypeId.getText());
		}
		return I_processTypeId;
	}

	/**
	 * First child element of global_conditions, serialized to text; an absent or empty container
	 * ends the request.
	 */
	private String getGlobalConditionsInXML(Element el_CommandContainer, WorkflowServer _workflowServer, SocketLibrary socket_Obj, String FUNCTION_PREFIX) throws RequestHandlerException {
		Element el_GlobalConditions = el_CommandContainer.getChild("global_conditions");
		List list_Children = el_GlobalConditions == null ? null : el_GlobalConditions.getChildren();
		if (list_Children == null || list_Children.size() == 0) {
			this.__doHandleInternalError(_workflowServer.getErrorResponse(), socket_Obj);
			throw new RequestHandlerException(FUNCTION_PREFIX + " | Can't find workflow global conditions in element \"" + 
																"global_conditions" + "\"");
		}
		Element el_GlConditionsContext = (Element)list_Children.get(0);
		String str_GlobalConditions = new XMLOutputter().outputString(el_GlConditionsContext);
		return str_GlobalConditions;
	}

	/**
	 * First child element of variables, serialized to text; an absent or empty container ends the
	 * request.
	 */
	private String getInputsConfigInXML(Element el_CommandContainer, WorkflowServer _workflowServer, SocketLibrary socket_Obj, String FUNCTION_PREFIX) throws RequestHandlerException {
		String str_VariablesContext;
		XMLOutputter xml_Out = new XMLOutputter();
		Element el_Variables = el_CommandContainer.getChild("variables");
		List list_Variables = el_Variables == null ? null : el_Variables.getChildren();
		if (list_Variables == null || list_Variables.size() == 0) {
				this.__doHandleInternalError(_workflowServer.getErrorResponse(), socket_Obj);
				throw new RequestHandlerException(FUNCTION_PREFIX + " | Can't find workflow template variables in element \"" + 
																	"variables" + "\"");
			}
		Element el_VariablesContext = (Element)list_Variables.get(0);
		str_VariablesContext = xml_Out.outputString(el_VariablesContext);
		return str_VariablesContext;
	}

	/**
	 * Returns the first child element of template as is; only the list's emptiness is checked.
	 */
	private Element getTemplateXML(List list_Templates, WorkflowServer _workflowServer, SocketLibrary socket_Obj, String FUNCTION_PREFIX) throws RequestHandlerException {
		Element el_TemplateContext = null;
		if (list_Templates == null || list_Templates.size() == 0) {
			this.__doHandleInternalError(_workflowServer.getErrorResponse(), socket_Obj);
			throw new RequestHandlerException(FUNCTION_PREFIX + " | Can't find workflow template in element \"" + "template" + "\"");
		}
		el_TemplateContext = (Element)list_Templates.get(0);
		
		return el_TemplateContext;
	}

	/**
	 * Returns the template element itself, whose attributes and children the other helpers read.
	 */
	private Element getTemplateStructure(Element el_CommandContainer, WorkflowServer _workflowServer, SocketLibrary socket_Obj, String FUNCTION_PREFIX) throws RequestHandlerException {
		Element el_Template = el_CommandContainer.getChild( "template");
		if (el_Template == null) {
			this.__doHandleInternalError(_workflowServer.getErrorResponse(), socket_Obj);
			throw new RequestHandlerException(FUNCTION_PREFIX + " | " + "Can't find element \"" + "template" + "\" " +  
																		" in element \"" + "comand_container" + "\"");
		}
		Element template = el_Template;
		return template;
	}

	/**
	 * template_name is required; its value is passed on unchanged and may be an empty string.
	 */
	private String getTemplateName(Element template, WorkflowServer _workflowServer, SocketLibrary socket_Obj, String FUNCTION_PREFIX) throws RequestHandlerException {
		String str_TemplateName = template.getAttributeValue( "template_name");
		if (str_TemplateName == null) {
			this.__doHandleInternalError(_workflowServer.getErrorResponse(), socket_Obj);
			throw new RequestHandlerException(FUNCTION_PREFIX + " | " + "Can't find attribute \"" + "template_name"  + "\" " + 
																		" in element \"" + "template" + "\" ");
		}
		return str_TemplateName;
	}

	/**
	 * group_id is read as a string and passed on without any number check.
	 */
	private String getTemplateGroupId(Element template, WorkflowServer _workflowServer, SocketLibrary socket_Obj, String FUNCTION_PREFIX) throws RequestHandlerException {
		String str_GroupId = template.getAttributeValue("group_id");
		if (str_GroupId == null) {
			this.__doHandleInternalError(_workflowServer.getErrorResponse(), socket_Obj);
			throw new RequestHandlerException(FUNCTION_PREFIX + " | " + "Can't find attribute \"" + "group_id"  + "\" " + 
																		" in element \"" + "template" + "\" ");
		}
		return str_GroupId;
	}

	/**
	 * The model statement bytes are sent first and the client must answer with exactly "OK". Only
	 * then is the template element produced, and doHandle sends it as a second message. A storage
	 * failure sends the error response before any bytes are written.
	 */
	private Element getTemplate(Element el_CommandContainer, WorkflowServer wfserver, SocketLibrary socket_Obj, String FUNCTION_PREFIX) throws RequestHandlerException {
		String str_TemplateId = this.getTemplateId(el_CommandContainer, wfserver, socket_Obj, FUNCTION_PREFIX);

		// The empty array is replaced by the storage result, or the method throws before it is
		// used.
		byte[] bar_Model = new byte[0];
		
		try {
			bar_Model = wfserver.getModelStatement(str_TemplateId);
		} catch (InternalPersistanceException e) {
			this.__doHandleInternalError( wfserver.getErrorResponse(), socket_Obj);
			throw new RequestHandlerException(FUNCTION_PREFIX + " | Can't get byte array (model statement) from Storage ");
		}
		
		socket_Obj.writeByteStream(bar_Model);
		String str_ClientRequest = socket_Obj.read();
		if (str_ClientRequest == null) {
			this.__doHandleInternalError(wfserver.getErrorResponse(), socket_Obj);
			throw new RequestHandlerException("Can't send model statement. Internal Error.");
		}

		// Exact, case-sensitive match; any other reply, including "ok", sends the error response
		// and throws.
		if (str_ClientRequest.equals("OK")) {
			Element el_Response = wfserver.getWorkflowTemplate(str_TemplateId);
			return el_Response;
		} else {
			this.__doHandleInternalError(wfserver.getErrorResponse(), socket_Obj);
			throw new RequestHandlerException(FUNCTION_PREFIX + "| Send template to Workflow builder. Send model statement to builder. Error on client side.");
		}
	}

	/**
	 * Requires both the template element and its template_id attribute; either one missing sends
	 * the error response before throwing.
	 */
	private String getTemplateId(Element el_CommandContainer, WorkflowServer _workflowServer, SocketLibrary socket_Obj, String FUNCTION_PREFIX) throws RequestHandlerException {
		Element el_Template = el_CommandContainer.getChild( "template");
		if (el_Template == null) {
			this.__doHandleInternalError(_workflowServer.getErrorResponse(), socket_Obj);
			throw new RequestHandlerException(FUNCTION_PREFIX + " | " + "Can't find element \"" + "template" + "\" " +  
																		" in element \"" + "comand_container" + "\"");
		}
		String str_TemplateId = el_Template.getAttributeValue("template_id");
		if (str_TemplateId == null) {
			this.__doHandleInternalError(_workflowServer.getErrorResponse(), socket_Obj);
			throw new RequestHandlerException(FUNCTION_PREFIX + " | " + "Can't find attribute \"" + "template_id"  + "\" " + 
																		" in element \"" + "template" + "\" ");
		}
		return str_TemplateId;
	}
	
	/**
	 * Shared failure path: sends the server's error text, logs if that write fails, and closes the
	 * socket in either case. No later write on this socket can succeed, so callers must return or
	 * throw right after it.
	 */
	private void __doHandleInternalError(String _errResponse, SocketLibrary _sck) {
		String FUNCTION_PREFIX = "finalize socket and send error mssage to client";
		
		if (!_sck.write(_errResponse)) {
			logger.error(FUNCTION_PREFIX + ":" + "Error was occur while write error response to clieent.");
		}
		
		_sck.close();
	}
}
