/*
 * Client for a workflow server that speaks XML over TCP, with one new socket per operation. Each
 * public operation calls __initDone to open a socket and wrap it in a SocketLibrary kept in
 * sl__Instance. It then sends a "request"/"comand_container" element serialised by JDOM and reads
 * the reply. The reply is first parsed once with Xerces to check it is well formed, then built
 * into a JDOM tree. getTemplate also stores side results (variables, description, conditions,
 * graphic configuration, model statement) in fields, and the matching getters return whatever the
 * last getTemplate call left there. writeWorkflowTemplate runs a multi-step exchange in which the
 * server acknowledges each payload with a WRITE_WORKFLOW_OK element. The role, group, user,
 * template, DB-structure and process-type lookups share __doProcessSqlQuerry, which picks the
 * command and the reply element from an integer mode.
 */
package com.garvitor.workflow.wfbuilder.communication;

import com.garvitor.DrasaVio.WorkflowLogFactory;
import com.garvitor.workflow.DaltaTix.SocketLibrary;
import com.garvitor.workflow.wfbuilder.BuilderApplet;
import com.garvitor.workflow.wfbuilder.Controls.OpenSave.OpenTemplateFrame;
import com.garvitor.workflow.wfbuilder.Utils.Id_LabelStructure;
import com.garvitor.workflow.wfbuilder.model.container.template.TemplateInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;



/**
 * Holds only the server settings fixed at construction and the results of the last template read.
 * No connection stays open between operations: each one opens its own socket and closes it before
 * returning, except on the early failures of __initDone.
 */
public class WorkflowServerConnector implements IWorkflowServerConnector
{

	/**
	 * Host name or address handed to the Socket constructor on every connection; it is set once by
	 * the constructor.
	 */
	private  String str__ServerAddress=null;
	/**
	 * TCP port of the server; it stays -1 only if the object is never constructed through the
	 * constructor.
	 */
	private  int I__ServerPort=-1;
	/**
	 * Passed to SocketLibrary.setOutputBufferSize each time __initDone builds a new connection
	 * wrapper.
	 */
	private  int I__OutputBufferSize=-1;

	/**
	 * Wrapper of the connection for the exchange in progress. Every __initDone replaces it, so it
	 * only describes the latest exchange, and it is null before the first operation.
	 */
	private SocketLibrary sl__Instance=null;
	private Log logger=WorkflowLogFactory.getExtendLog(WorkflowServerConnector.class);

	// external DTDs and entities of server responses resolve to empty content
	private static final EntityResolver EMPTY_ENTITY_RESOLVER=new EntityResolver()
	{
		// Answers every external DTD or entity lookup with an empty reader, so a DOCTYPE in a
		// server reply is resolved to nothing instead of being fetched by the parser. The same
		// instance is set on both the Xerces check reader and each SAXBuilder.
		public InputSource resolveEntity(String publicId, String systemId)
		{
			return new InputSource(new StringReader(""));
		}
	};

	/**
	 * First child of WORKFLOW_VARIABLES from the last getTemplate reply. It is reset to null when
	 * getTemplate starts and is left attached to the parsed reply tree.
	 */
	private Element el__TemplateVariables=null;
	/**
	 * First child of WORKFLOW_GRAPHIC_CONFIGURATION, or null when that element is empty. It is
	 * reset to null when getTemplate starts.
	 */
	private Element el__GraphicConfiguration=null;
	/**
	 * Text of WORKFLOW_DESCRIPTION. getTemplate does not reset it, so after a failed call it still
	 * holds the value from an earlier successful one.
	 */
	private String str__TemplateDescription=null;
	/**
	 * First child of WORKFLOW_GLOBAL_CONDITIONS, detached from its parent so it can be added
	 * elsewhere. Like the description, it is not reset when getTemplate starts.
	 */
	private Element el__TemplateConditions=null;
	/**
	 * Raw bytes the server sends first in a GET_TEMPLATE exchange. They are stored as soon as they
	 * are read, even if a later step of that call fails.
	 */
	private byte [] bar__ModelStatement=null;


	/**
	 * Only records the settings; no network activity happens until an operation or
	 * testOpenConnection runs.
	 */
	public WorkflowServerConnector(String str__ServerName, int i__ServerPort, int i__OutputBufferSize)
	{
		str__ServerAddress=str__ServerName;
		I__ServerPort=i__ServerPort;
		I__OutputBufferSize=i__OutputBufferSize;
	}

	/**
	 * Checks reachability by opening a plain socket and closing it at once. No protocol message is
	 * sent and sl__Instance is not touched, so it returns true whenever the TCP connect succeeds.
	 */
	public boolean testOpenConnection()
	{
		Socket sck=openSocket();
		if (sck==null) return false;
		closeSocket(sck);
		return true;
	}

	/**
	 * Returns true only when the socket opened and SocketLibrary created both streams. If the
	 * socket fails, sl__Instance keeps its previous value. If stream creation fails, sl__Instance
	 * already points to the new wrapper. Callers treat false as a fatal error and return null.
	 */
	private boolean __initDone()
	{
		final String FUNCTION_PREFIX="initialize socket library";
		Socket sck=openSocket();
		if (sck==null)
		{
			return false;
		}

		sl__Instance=new SocketLibrary(sck,true);
		sl__Instance.setOutputBufferSize(I__OutputBufferSize);

		if (sl__Instance.doCreateInputAndOutputStreams()==false)
		{
			logger.error(FUNCTION_PREFIX+"| Can't initialize object. Can't create Input and Output Streams for Socket.");
			return false;
		}

		return true;
	}

	/**
	 * Returns a connected socket or null. A SecurityException is logged at debug level and any
	 * IOException at error level; an unknown host or a refused connection both arrive as
	 * IOException subclasses.
	 */
	private Socket openSocket()
	{
		final String FUNCTION_PREFIX="initialize socket";
		Socket sck=null;
		try
		{
			sck=new Socket(str__ServerAddress,I__ServerPort);
		}
		catch (SecurityException e)
		{
			logger.debug(FUNCTION_PREFIX+" | SecurityException was caught while try open socket with workflow server. Server IP: "+ str__ServerAddress+" server port: "+ I__ServerPort+". Exception reads: "+e.getMessage(),e);
			return null;
		}
		catch (IOException e)
		{
			logger.error(FUNCTION_PREFIX+"| IOException was caught while open socket to "+ " server. IP:"+str__ServerAddress+" PORT:"+I__ServerPort+" Exception reads:"+e.getMessage(),e);
			return null;
		}
		return sck;
	}

	/**
	 * Closes the input stream, the output stream and then the socket, each in its own try, so a
	 * failure in one step does not skip the rest. A null socket is ignored.
	 */
	private static void closeSocket(Socket sck)
	{
		if (sck!=null)
		{
			try { sck.getInputStream().close(); }
			catch (IOException e) { }
			try { sck.getOutputStream().close(); }
			catch (IOException e) { }
			try { sck.close(); }
			catch (IOException e) { }
		}
	}

	/**
	 * Protocol order: send GET_TEMPLATE, read the model statement as bytes, reply "OK", read the
	 * template XML as a string, then close the connection and parse locally. Returns the process
	 * type together with the detached template element, or null on any failure. The side results
	 * are left in the fields for the getters.
	 */
	public TemplateContext getTemplate(String _templateId)
	{
		final String FUNCTION_PREFIX="get workflow template";
		// Only these two fields are cleared here. The description and conditions keep their old
		// values until the parsing steps below overwrite them.
		el__GraphicConfiguration=null;
		el__TemplateVariables=null;

		boolean is_Ok=__initDone();
		if (is_Ok==false)
		{
			logger.error(FUNCTION_PREFIX+" | Internal error occur, while initialize connections objects.");
			return null;
		}

		// The request comes out as <request><comand_container cmd="GET_TEMPLATE"><template
		// template_id="..."/></comand_container></request>; the server reads the id from the
		// template attribute.
		Element el_Request=new Element("request");

		Element el_Command=new Element("comand_container");
		el_Command.setAttribute("cmd","GET_TEMPLATE");

		Element el_Template=new Element("template");
		el_Template.setAttribute("template_id",_templateId);

		el_Request.addContent(el_Command);
		el_Command.addContent(el_Template);

		String str_ClientRequest=null;

		XMLOutputter xml_out=new XMLOutputter();
		str_ClientRequest=xml_out.outputString(el_Request);


		is_Ok=sl__Instance.write(str_ClientRequest);
		if (is_Ok==false)
		{
			logger.error(FUNCTION_PREFIX+"| Can't write client request to Workflow Server.");
			sl__Instance.close();
			return null;
		}

		// The server answers the request with the model statement first, so the read order here
		// and the "OK" below must match the server side exactly.
		bar__ModelStatement=sl__Instance.readByteArr();
		if (bar__ModelStatement==null)
		{
			logger.error(FUNCTION_PREFIX+"| Can't read response (Model Statement) from Workflow Server");
			sl__Instance.close();
			return null;
		}

		// This acknowledgement is what the server waits for before it sends the template XML;
		// skipping it would leave the following read waiting.
		is_Ok=sl__Instance.write("OK");
		if (is_Ok==false)
		{
			logger.error(FUNCTION_PREFIX+"| Read from server Model Statement. Can't write client request \"Continue\" to Workflow Server.");
			sl__Instance.close();
			return null;
		}

		String str_ServerResponse=sl__Instance.read();

		if (str_ServerResponse==null)
		{
			logger.error(FUNCTION_PREFIX+"| Can't read response(Template) from Workflow Server");
			sl__Instance.close();
			return null;
		}

		// Both replies are in memory at this point, so the connection is closed before parsing,
		// and the parse failures below return without touching the socket.
		sl__Instance.close();

		// Builds the JDOM tree through the parser class named in this string; the Xerces pass
		// below only checks the text and its result is discarded.
		SAXBuilder saxb=new SAXBuilder("com.garvitor.workflow.wfbuilder.Utils.SAXDriver");
		saxb.setEntityResolver(EMPTY_ENTITY_RESOLVER);
		Document doc_tmp=null;
		Element el_Root=null;

		// well-formedness check of the response before building the document
		try
		{
			XMLReader reader=XMLReaderFactory.createXMLReader ("org.apache.xerces.parsers.SAXParser");
			reader.setEntityResolver(EMPTY_ENTITY_RESOLVER);
			reader.parse(new InputSource(new StringReader(str_ServerResponse)));
		}
		catch (Exception e)
		{
			logger.error(FUNCTION_PREFIX+"| Error was occur while check XML on validatory:"+e.getMessage(),e);
			return null;
		}


		try
		{
			// The second argument is the system ID that relative references in the reply are
			// resolved against; external lookups still go through the empty resolver.
			doc_tmp=saxb.build(new StringReader(str_ServerResponse),"http://localhost");
		}
		catch (Exception e)
		{
			logger.error(FUNCTION_PREFIX+"]-Exception was caught while build document from XML:"+e.getMessage()+":XML:\n"+str_ServerResponse,e);
			return null;
		}
		el_Root=doc_tmp.getRootElement();


		// An ERROR child of the root means the server failed; it is checked before any other
		// element is read, so no further field changes on this path.
		Element el_Error=el_Root.getChild("ERROR");
		if (el_Error!=null)
		{
			logger.error(FUNCTION_PREFIX+" | Internal error was occur on server side.");
			return null;
		}


		Element el_Workflow=el_Root.getChild("RETURNED_WORKFLOW");
		List list_WorkflowChildren=el_Workflow.getChildren();
		if (list_WorkflowChildren==null || list_WorkflowChildren.size()==0)
		{
			logger.error(FUNCTION_PREFIX+"| Can't find any child in element \""+"RETURNED_WORKFLOW"+"\"");
			return null;
		}

		// Only the first child of RETURNED_WORKFLOW is used as the template root, and any further
		// children are ignored.
		Element el_ReturnedTemplate=(Element)list_WorkflowChildren.get(0);
		// JDOM refuses to add an element that still has a parent, so the template is detached here
		// for the caller to place it into its own tree.
		el_Workflow.removeContent(el_ReturnedTemplate);

		Element el_ContainerVariables=el_Root.getChild("WORKFLOW_VARIABLES");
		List list_TmpVariables=el_ContainerVariables.getChildren();
		if (list_TmpVariables==null || list_TmpVariables.size()==0)
		{
			logger.error(FUNCTION_PREFIX+"| Can't find any child in element \""+"WORKFLOW_VARIABLES"+"\"");
			return null;
		}
		// Unlike the template and the conditions, this element stays attached to the reply tree; a
		// caller must detach it before adding it elsewhere.
		el__TemplateVariables=(Element)list_TmpVariables.get(0);

		Element el_Description=el_Root.getChild("WORKFLOW_DESCRIPTION");
		if (el_Description==null)
		{
			logger.error(FUNCTION_PREFIX+" | Can't find element \""+"WORKFLOW_DESCRIPTION"+"\" in root element");
			return null;
		}
		// getText returns the raw text content, which is an empty string when the element has no
		// text.
		str__TemplateDescription=el_Description.getText();

		Element el_Conditions=el_Root.getChild("WORKFLOW_GLOBAL_CONDITIONS");
		if (el_Conditions==null)
		{
			logger.error(FUNCTION_PREFIX+" | Can't find element \""+"WORKFLOW_GLOBAL_CONDITIONS"+"\" in root elemnt");
			return null;
		}

		List list_TmpChildren=el_Conditions.getChildren();
		if (list_TmpChildren==null || list_TmpChildren.size()==0)
		{
			logger.error(FUNCTION_PREFIX+"| Can't find any child in element \""+"WORKFLOW_GLOBAL_CONDITIONS"+"\"");
			return null;
		}
		el__TemplateConditions=(Element)list_TmpChildren.get(0);
		// Detached for the same reason as the template element, so getTemplateConditions hands out
		// an element with no parent.
		el_Conditions.removeContent(el__TemplateConditions);

		Element el_Graphic=el_Root.getChild("WORKFLOW_GRAPHIC_CONFIGURATION");
		if (el_Graphic==null)
		{
			logger.error(FUNCTION_PREFIX+" | Can't find element \""+"WORKFLOW_GRAPHIC_CONFIGURATION"+"\" in root elemnt");
			return null;
		}
		list_TmpChildren=el_Graphic.getChildren();
		// The graphic configuration is optional: an empty WORKFLOW_GRAPHIC_CONFIGURATION yields
		// null instead of failing the call, but the element itself must exist.
		if (list_TmpChildren==null || list_TmpChildren.size()==0)
		{
			el__GraphicConfiguration=null;
		}
		else el__GraphicConfiguration=(Element)list_TmpChildren.get(0);



		// The process type is looked up by the id text in the reply. If no known type matches, a
		// TemplateContext with a null type is still returned.
		return new TemplateContext(createProcessTypeObject(getProcessTypeId(el_Root)), el_ReturnedTemplate);
	}

	/**
	 * Returns the text of the TYPE_ID_FOR_CHILDREN_PROCESES child of the reply root.
	 */
	private String getProcessTypeId(Element el_Root)
	{
		Element processType = el_Root.getChild("TYPE_ID_FOR_CHILDREN_PROCESES");
		return processType.getText();
	}

	/**
	 * Scans BuilderApplet.getAllProcessTypes in order and returns the first entry whose id equals
	 * the given string. It returns null when nothing matches or the list is empty. The list is
	 * fetched again on each pass of the loop.
	 */
	private Id_LabelStructure createProcessTypeObject(String id)
	{
		for(int i = 0; i < BuilderApplet.getAllProcessTypes().size(); i++) {
			Id_LabelStructure processType = (Id_LabelStructure)BuilderApplet.getAllProcessTypes().get(i);
			if(processType.getId().equals(id))
				return processType;
		}
		return null;
	}

	/**
	 * Returns the variables element from the last getTemplate call, or null before any call or
	 * after the reset at its start.
	 */
	public Element getTemplateVariables()
	{
		return el__TemplateVariables;
	}

	/**
	 * Null both before any template read and when the last reply had an empty graphic
	 * configuration.
	 */
	public Element getGraphicConfiguration()
	{
		return el__GraphicConfiguration;
	}

	/**
	 * Exchange order, each step answered by one XML reply: request XML, template picture bytes,
	 * model statement bytes, large picture bytes, step count, then the id and picture bytes of
	 * each step, and a final reply. The text of WRITE_WORKFLOW_OK in the final reply is returned
	 * as the stored template id. Returns null on any failure.
	 */
	public String writeWorkflowTemplate(
			String _id,
			String _name,
			String _groupId,
			Element _template,
			Element _templateVariables,
			String _description,
			Element _globalConditions,
			Element _graphicConfiguration,
			byte[] _templatePicture,
			Element _dynamicConditions,
			byte[] _modelStatement,
			Element _US_Config,
			Element _notificationConfig,
			List _picturesForEachStep,
			byte[] _largePicture,
			TemplateInfo template)
	{
		// The template id and name are part of every log line of this call, so a failed write can
		// be matched to its template.
		final String FUNCTION_PREFIX="write template to workflow server. template id:"+_id+":template name:"+_name;
		String str_WritedTemplateId=null;
		boolean is_Ok=__initDone();
		if (is_Ok==false)
		{
			logger.error(FUNCTION_PREFIX+"| Internal error occur, while initialize connections objects.");
			return null;
		}
		String str_ClientRequest=null;

		Element el_Request=new Element("request");

		Element el_Command=new Element("comand_container");
		el_Command.setAttribute("cmd","WRITE_TEMPLATE");

		Element el_Template=new Element("template");

		Element el_Variables=new Element("variables");

		Element el_Description=new Element("description");

		Element el_GlobalConditions=new Element("global_conditions");


		Element el_GraphicConfiguration=new Element("graphic_configuration");

		Element el_DynamicConditions=new Element("dynamic_conditions");

		Element el_USConfig=new Element("us_conditions");

		Element el_NotifyConfig = new Element("notification_config");


		// With a null id the attribute is left out entirely; the id returned at the end always
		// comes from the server's final reply.
		if (_id!=null)
		{
			el_Template.setAttribute("template_id",_id);
		}
		el_Template.setAttribute("template_name",_name);

		el_Template.setAttribute("group_id",_groupId);

		// Each caller element is placed under a wrapper element only long enough to serialise it.
		// JDOM requires it to have no parent at this point, so callers must pass detached
		// elements.
		el_Template.addContent(_template);
		el_Variables.addContent(_templateVariables);
		// setText stores the description as text, so markup characters in it are escaped when the
		// request is serialised.
		el_Description.setText(_description);
		el_GlobalConditions.addContent(_globalConditions);
		el_GraphicConfiguration.addContent(_graphicConfiguration);
		el_DynamicConditions.addContent(_dynamicConditions);
		el_USConfig.addContent(_US_Config);
		el_NotifyConfig.addContent(_notificationConfig);

		el_Request.addContent(el_Command);
		el_Command.addContent(el_Template);
		el_Command.addContent(el_Variables);
		el_Command.addContent(el_Description);
		el_Command.addContent(el_GlobalConditions);
		el_Command.addContent(el_GraphicConfiguration);
		el_Command.addContent(el_DynamicConditions);
		el_Command.addContent(el_USConfig);
		el_Command.addContent(el_NotifyConfig);

		// Appends a process_type element after notification_config. It has to run before the
		// request is serialised on the next lines.
		addProcessTypeIdToRequest(template, el_Command);

		XMLOutputter xml_out=new XMLOutputter();
		// Serialised before the caller elements are detached, so the string holds the whole
		// request even though the tree is taken apart right after.
		str_ClientRequest=xml_out.outputString(el_Request);
		// detach the caller's elements again so they can be reused
		el_Template.removeContent(_template);
		el_GlobalConditions.removeContent(_globalConditions);
		el_Variables.removeContent(_templateVariables);
		el_GraphicConfiguration.removeContent(_graphicConfiguration);
		el_DynamicConditions.removeContent(_dynamicConditions);
		el_USConfig.removeContent(_US_Config);
		el_NotifyConfig.removeContent(_notificationConfig);


		// A failed write closes the connection here, while a failed read inside
		// __macros_GetInfoFromServerResponse closes it there, so each path closes exactly once.
		is_Ok=sl__Instance.write(str_ClientRequest);
		if (is_Ok==false)
		{
			logger.error(FUNCTION_PREFIX+"| Can't write client request to Workflow Server.");
			sl__Instance.close();
			return null;
		}
		Element el_Root= __macros_GetInfoFromServerResponse();
		if (el_Root==null)
		{
			logger.error(FUNCTION_PREFIX+"| Read response from server after template configuration send. Error was occur while get response from server. ");
			return null;
		}
		Element el_Ok=el_Root.getChild("WRITE_WORKFLOW_OK");
		if (el_Ok==null)
		{
			logger.error(FUNCTION_PREFIX+"| Internal Error on Workflow Server side. Workflow Server couldn't write this template");
			sl__Instance.close();
			return null;
		}


		// The template picture goes over as a raw byte stream only after the server has confirmed
		// the XML part with WRITE_WORKFLOW_OK.
		is_Ok=sl__Instance.writeByteStream(_templatePicture);
		if (is_Ok==false)
		{
			logger.error(FUNCTION_PREFIX+"| Write to socket error. Can't write template screenshot to workflow server.");
			sl__Instance.close();
			return null;
		}

		el_Root= __macros_GetInfoFromServerResponse();
		if (el_Root==null)
		{
			logger.error(FUNCTION_PREFIX+"| Read response from server after screenshot send. Error was occur while get response from server. ");
			return null;
		}
		el_Ok=null;
		el_Ok=el_Root.getChild("WRITE_WORKFLOW_OK");
		if (el_Ok==null)
		{
			logger.error(FUNCTION_PREFIX+"| Send template ScreenShoot.Workflow Server couldn't write this template screenshot.");
			sl__Instance.close();
			return null;
		}

		is_Ok=sl__Instance.writeByteStream(_modelStatement);
		if (is_Ok==false)
		{
			logger.error(FUNCTION_PREFIX+"| Write to socket error. Can't write model statement to workflow server.");
			sl__Instance.close();
			return null;
		}

		el_Root= __macros_GetInfoFromServerResponse();
		if (el_Root==null)
		{
			logger.error(FUNCTION_PREFIX+"| Read response from server after model statement send. Error was occur while get response from server. ");
			return null;
		}

		el_Ok=null;
		el_Ok=el_Root.getChild("WRITE_WORKFLOW_OK");
		if (el_Ok==null)
		{
			logger.error(FUNCTION_PREFIX+"| Send model statement. Workflow Server couldn't write this template screenshot.");
			sl__Instance.close();
			return null;
		}


		// The reply that follows the large picture only has to be well-formed XML; its content is
		// not inspected before the step count is sent.
		is_Ok=sl__Instance.writeByteStream(_largePicture);
		if (is_Ok==false)
		{
			logger.error(FUNCTION_PREFIX+"| Write to socket error. Can't write template Large screenshot to workflow server.");
			sl__Instance.close();
			return null;
		}
		el_Root= __macros_GetInfoFromServerResponse();
		if (el_Root==null)
		{
			logger.error(FUNCTION_PREFIX+"| Read response from server after Large screenshot send. Error was occur while get response from server. ");
			return null;
		}

		// The step count is sent as decimal text; for example, three step pictures send "3". An
		// empty list sends "0" and the loop below is skipped.
		is_Ok=sl__Instance.write(String.valueOf(_picturesForEachStep.size()));
		if (is_Ok==false)
		{
			logger.error(FUNCTION_PREFIX+"| Write to socket error. Can't write number of screenshots for each step to workflow server.");
			sl__Instance.close();
			return null;
		}
		el_Root= __macros_GetInfoFromServerResponse();
		if (el_Root==null)
		{
			logger.error(FUNCTION_PREFIX+"| Read response from server after number of screenshots send. Error was occur while get response from server. ");
			return null;
		}
		el_Ok=null;
		el_Ok=el_Root.getChild("WRITE_WORKFLOW_OK");
		if (el_Ok==null)
		{
			logger.error(FUNCTION_PREFIX+"| Send number of screenshots for each step. Internal Error was occur on  Workflow Server side.");
			sl__Instance.close();
			return null;
		}

		// each entry is { step id (String), picture (byte[]) }
		for(int i=0; i < _picturesForEachStep.size();i++)
		{
			// Each list entry must be an Object array with a String at index 0 and a byte array at
			// index 1; other shapes fail with a ClassCastException.
			Object [] obj_Info=(Object[])_picturesForEachStep.get(i);
			String str_StepId=(String)obj_Info[0];
			byte [] bytearr_Picture=(byte[])obj_Info[1];

			// For each step the id and the picture are sent as two separate messages, and each
			// needs its own WRITE_WORKFLOW_OK before the next one goes out.
			is_Ok=sl__Instance.write(str_StepId);
			if (is_Ok==false)
			{
				logger.error(FUNCTION_PREFIX+"| Write to socket error. Send screenshots for each step. Can't write step's ID. I|"+i);
				sl__Instance.close();
				return null;
			}
			el_Root= __macros_GetInfoFromServerResponse();
			if (el_Root==null)
			{
				logger.error(FUNCTION_PREFIX+"| Read response from server after step's ID send. Error was occur while get response from server. I|"+i);
				return null;
			}
			el_Ok=null;
			el_Ok=el_Root.getChild("WRITE_WORKFLOW_OK");
			if (el_Ok==null)
			{
				logger.error(FUNCTION_PREFIX+"| Send screenshots for each step. Send step's ID. Internal Error was occur on  Workflow Server side. I|"+i);
				sl__Instance.close();
				return null;
			}
			is_Ok=sl__Instance.writeByteStream(bytearr_Picture);
			if (is_Ok==false)
			{
				logger.error(FUNCTION_PREFIX+"| Write to socket error. Send screenshots for each step. Can't write byte array - picture. ID. I|"+i);
				sl__Instance.close();
				return null;
			}
			el_Root= __macros_GetInfoFromServerResponse();
			if (el_Root==null)
			{
				logger.error(FUNCTION_PREFIX+"| Read response from server after step's picture send. Error was occur while get response from server. I|"+i);
				return null;
			}
			el_Ok=null;
			el_Ok=el_Root.getChild("WRITE_WORKFLOW_OK");
			if (el_Ok==null)
			{
				logger.error(FUNCTION_PREFIX+"| Send number of screenshots for each step.   Send byte array - picture. Internal Error was occur on  Workflow Server side. I|"+i);
				sl__Instance.close();
				return null;
			}

		}
		// After the last step the server sends one more reply, whose WRITE_WORKFLOW_OK text
		// carries the id. For example, a reply whose WRITE_WORKFLOW_OK holds "42" makes this call
		// return "42".
		el_Root= __macros_GetInfoFromServerResponse();
		if (el_Root==null)
		{
			logger.error(FUNCTION_PREFIX+"| Read final response from server. Error was occur while get response from server. ");
			return null;
		}
		el_Ok=null;
		el_Ok=el_Root.getChild("WRITE_WORKFLOW_OK");
		if (el_Ok==null)
		{
			logger.error(FUNCTION_PREFIX+"| Send model statement. Workflow Server couldn't write this template screenshot.");
			sl__Instance.close();
			return null;
		}

		str_WritedTemplateId=el_Ok.getText();
		sl__Instance.close();
		return str_WritedTemplateId;
	}

	private void writePictureToFile(byte [] barr) throws IOException {
		FileOutputStream fos = new FileOutputStream("C:\\TMP\\large.jpg");
		fos.write(barr);
		fos.close();
	}

	/**
	 * Adds <process_type>id</process_type> to the command, taking the id from the template's child
	 * process type, so that type must be set before writing.
	 */
	private void addProcessTypeIdToRequest(TemplateInfo template, Element el_Command) {
		Element processType = new Element("process_type");
		processType.addContent(template.getTypeForTheChildProceses().getId());
		el_Command.addContent(processType);
	}

	/**
	 * Reads one string reply from the current sl__Instance, checks it with Xerces and builds it
	 * with JDOM, then returns the root. On success the connection stays open for the next step; on
	 * any failure it is closed here before null is returned.
	 */
	private Element __macros_GetInfoFromServerResponse()
	{
		final String FUNCTION_PREFIX="get info from server response";

		String str_ServerResponse=sl__Instance.read();
		if (str_ServerResponse==null)
		{
			logger.error(FUNCTION_PREFIX+"| Send template ScreenShoot. Can't read response from Workflow Server");
			sl__Instance.close();
			return null;
		}

		Document doc_tmp=null;
		Element el_Root=null;
		SAXBuilder saxb=new SAXBuilder("com.garvitor.workflow.wfbuilder.Utils.SAXDriver");
		saxb.setEntityResolver(EMPTY_ENTITY_RESOLVER);

		try
		{
			XMLReader reader=XMLReaderFactory.createXMLReader ("org.apache.xerces.parsers.SAXParser");
			reader.setEntityResolver(EMPTY_ENTITY_RESOLVER);
			reader.parse(new InputSource(new StringReader(str_ServerResponse)));
		}
		catch (Exception e)
		{
			logger.error(FUNCTION_PREFIX+"| Send template ScreenShoot. Error was occur while check XML on validatory:"+e.getMessage(),e);
			sl__Instance.close();
			return null;
		}

		try
		{
			doc_tmp=saxb.build(new StringReader(str_ServerResponse));
		}
		catch (Exception e)
		{
			logger.error(FUNCTION_PREFIX+"]-Send template ScreenShoot.Exception was caught while build document from XML:"+e.getMessage()+":XML:\n"+str_ServerResponse,e);
			sl__Instance.close();
			return null;
		}
		el_Root=doc_tmp.getRootElement();
		return el_Root;
	}

	/**
	 * Uses mode 1 and maps each ROLE element to an Id_LabelStructure whose label is NAME and whose
	 * id is ID. No ROLE elements gives an empty list, while one entry missing either attribute
	 * makes the whole result null.
	 */
	public List getAllRoles(String _userId)
	{
		final String FUNCTION_PREFIX="get  all user's roles";
		Element el_Roles= __doProcessSqlQuerry(1,_userId);
		if (el_Roles==null)
		{
			logger.error(FUNCTION_PREFIX+"| Internal error was occur, while get response from Server. And parse it.");
			return null;
		}

		List list_Roles=el_Roles.getChildren("ROLE");
		if (list_Roles==null || list_Roles.size()==0) return new ArrayList();

		ArrayList arl_Return=new ArrayList();
		for (int i =0;i<list_Roles.size();i++)
		{
			Element el_Role=(Element)list_Roles.get(i);
			String str_Id=el_Role.getAttributeValue("ID");
			if(str_Id==null)
			{
				logger.error(FUNCTION_PREFIX+"| Can't find attribute \""+"ID"+"\" "+" in element \""+"ROLE"+"\" index:"+i);
				return null;
			}
			String str_Name=el_Role.getAttributeValue("NAME");
			if (str_Name==null)
			{
				logger.error(FUNCTION_PREFIX+"| Can't find attribute \""+"NAME"+"\" "+" in element \""+"ROLE"+"\" index:"+i);
				return null;
			}
			Id_LabelStructure cnt=new Id_LabelStructure(str_Name,str_Id);
			arl_Return.add(cnt);
		}
		return arl_Return;
	}

	/**
	 * Same mapping as getAllRoles, but with mode 2 and GROUP elements; an empty reply gives an
	 * empty list, and a missing ID or NAME gives null.
	 */
	public List getAllGroups(String _userId)
	{
		final String FUNCTION_PREFIX="get  all user's groups";
		Element el_Groups= __doProcessSqlQuerry(2,_userId);
		if (el_Groups==null)
		{
			logger.error(FUNCTION_PREFIX+"| Internal error was occur, while get response from Server. And parse it.");
			return null;
		}

		List list_Group=el_Groups.getChildren("GROUP");
		if (list_Group==null || list_Group.size()==0) return new ArrayList();

		ArrayList arl_Return=new ArrayList();
		for (int i =0;i<list_Group.size();i++)
		{
			Element el_Group=(Element)list_Group.get(i);
			String str_Id=el_Group.getAttributeValue("ID");
			if(str_Id==null)
			{
				logger.error(FUNCTION_PREFIX+"| Can't find attribute \""+"ID"+"\" "+" in element \""+"GROUP"+"\" index:"+i);
				return null;
			}
			String str_Name=el_Group.getAttributeValue("NAME");
			if (str_Name==null)
			{
				logger.error(FUNCTION_PREFIX+"| Can't find attribute \""+"NAME"+"\" "+" in element \""+"GROUP"+"\" index:"+i);
				return null;
			}
			Id_LabelStructure cnt=new Id_LabelStructure(str_Name,str_Id);
			arl_Return.add(cnt);
		}
		return arl_Return;
	}

	/**
	 * Mode 3. The label joins SURNAME, a space and NAME; for example, SURNAME "S" and NAME "N"
	 * give the label "S N". A missing attribute on any USER makes the result null.
	 */
	public List getAllUsers(String _userId)
	{
		final String FUNCTION_PREFIX="get  all users";
		Element el_Users= __doProcessSqlQuerry(3,_userId);
		if (el_Users==null)
		{
			logger.error(FUNCTION_PREFIX+"| Internal error was occur, while get response from Server. And parse it.");
			return null;
		}

		List list_Users=el_Users.getChildren("USER");
		if (list_Users==null || list_Users.size()==0) return new ArrayList();

		ArrayList arl_Return=new ArrayList();
		for (int i =0;i<list_Users.size();i++)
		{
			Element el_User=(Element)list_Users.get(i);
			String str_Id=el_User.getAttributeValue("ID");
			if(str_Id==null)
			{
				logger.error(FUNCTION_PREFIX+"| Can't find attribute \""+"ID"+"\" "+" in element \""+"USER"+"\" index:"+i);
				return null;
			}
			String str_Name=el_User.getAttributeValue("NAME");
			if (str_Name==null)
			{
				logger.error(FUNCTION_PREFIX+"| Can't find attribute \""+"NAME"+"\" "+" in element \""+"USER"+"\" index:"+i);
				return null;
			}
			String str_SurName=el_User.getAttributeValue("SURNAME");
			if (str_SurName==null)
			{
				logger.error(FUNCTION_PREFIX+"| Can't find attribute \""+"SURNAME"+"\" "+" in element \""+"USER"+"\" index:"+i);
				return null;
			}
			Id_LabelStructure cnt=new Id_LabelStructure(str_SurName+" "+str_Name,str_Id);
			arl_Return.add(cnt);
		}
		return arl_Return;
	}

	/**
	 * Mode 4, sent without a user id. Unlike the other lookups, a reply without GROUP elements
	 * gives null rather than an empty result. The two vectors are parallel: the templates at index
	 * i belong to the group at index i.
	 */
	public Vector getAllTemplatesGroupsAndItsTemplates()
	{
		final String FUNCTION_PREFIX="get  all template's groups and its templates";
		Element el_TemplatesGroups= __doProcessSqlQuerry(4,null);
		if (el_TemplatesGroups==null)
		{
			logger.error(FUNCTION_PREFIX+"| Internal error was occur, while get response from Server. And parse it.");
			return null;
		}

		// result: [0] groups, [1] per-group vectors of templates
		Vector v_Return=new Vector(2);
		Vector v_AllGroups=new Vector();
		Vector v_AllTemplates=new Vector();
		v_Return.add(v_AllGroups);
		v_Return.add(v_AllTemplates);

		List list_TemplatesGroups=el_TemplatesGroups.getChildren("GROUP");
		if (list_TemplatesGroups==null || list_TemplatesGroups.size()==0)
		{
			logger.error(FUNCTION_PREFIX+"| Can't finad any element \""+"GROUP"+"\" "+" in element \""+"GROUPS"+"\"");
			return null;
		}
		for (int i =0;i<list_TemplatesGroups.size();i++)
		{
			Element el_TemplateGroup=(Element)list_TemplatesGroups.get(i);

			String str_GroupId=el_TemplateGroup.getAttributeValue("ID");
			if(str_GroupId==null)
			{
				logger.error(FUNCTION_PREFIX+"| vant find attribute \""+"ID"+"\" "+" in element \""+"GROUP"+"\"");
				return null;
			}

			String str_GroupName=el_TemplateGroup.getAttributeValue("NAME");

			if (str_GroupName==null)
			{
				logger.error(FUNCTION_PREFIX+"| vant find attribute \""+"NAME"+"\" "+" in element \""+"GROUP"+"\"");
				return null;
			}
			Id_LabelStructure cnt_TemplatesGroup=new Id_LabelStructure(str_GroupName,str_GroupId);

			Element el_Templates=el_TemplateGroup.getChild("TEMPLATES");
			if (el_Templates==null)
			{
				logger.error(FUNCTION_PREFIX+"| vant find element \""+"TEMPLATES"+"\" "+" in element \""+"GROUP"+"\"");
				return null;
			}

			List list_Templates=el_Templates.getChildren("TEMPLATE");
			Vector v_Templates=new Vector();

			// A missing ID or NAME on any template discards the whole result, not just that group.
			for (int j=0;j<list_Templates.size();j++)
			{
				Element el_Template=(Element)list_Templates.get(j);
				String str_TemplateId=el_Template.getAttributeValue("ID");
				if(str_TemplateId==null)
				{
					logger.error(FUNCTION_PREFIX+"| vant find attribute \""+"ID"+"\" "+" in element \""+"TEMPLATE"+"\"");
					return null;
				}
				String str_TemplateName=el_Template.getAttributeValue("NAME");
				if(str_TemplateName==null)
				{
					logger.error(FUNCTION_PREFIX+"| vant find attribute \""+"NAME"+"\" "+" in element \""+"TEMPLATE"+"\"");
					return null;
				}
				Id_LabelStructure cnt_Template=new Id_LabelStructure(str_TemplateName,str_TemplateId);
				v_Templates.add(cnt_Template);
			}
			// A group with no templates gets one placeholder entry with
			// OpenTemplateFrame.NO_TEMPLATE_ITEM_ID, so no per-group vector is ever empty.
			if (list_Templates.size()==0)
			{
				Id_LabelStructure cnt_NoTemplates=new Id_LabelStructure("No Templates",OpenTemplateFrame.NO_TEMPLATE_ITEM_ID);
				v_Templates.add(cnt_NoTemplates);
			}

			v_AllGroups.add(cnt_TemplatesGroup);
			v_AllTemplates.add(v_Templates);
		}
		return v_Return;
	}

	/**
	 * Mode 5 returns the "root" element found under SQL_RESPONSE as it is, still attached to the
	 * parsed reply.
	 */
	public Element getDBStructure()
	{
		final String FUNCTION_PREFIX="get  DB structure";
		Element el_DBStructure= __doProcessSqlQuerry(5,null);
		if (el_DBStructure==null)
		{
			logger.error(FUNCTION_PREFIX+"| Internal error was occur, while get response from Server. And parse it.");
			return null;
		}
		return el_DBStructure;
	}

	/**
	 * Builds its own SQL_QUERY request because it carries table and field attributes with the
	 * GET_FIELD_VALUES command instead of a user_id. When "root" is missing under SQL_RESPONSE,
	 * the error is logged and the null from getChild is returned.
	 */
	public Element getFieldValues(String _tableName, String _fieldName)
	{
		final String FUNCTION_PREFIX="get  field value TABLE NAME|"+_tableName+"|FIELD VALUE|"+_fieldName;
		String str_SqlCommandValue ="GET_FIELD_VALUES";
		boolean is_Ok=__initDone();
		if (is_Ok==false)
		{
			logger.error(FUNCTION_PREFIX+" | Internal error occur, while initialize connections objects.");
			return null;
		}

		Element el_ClientRequest=new Element("request");
		Element el_Command=new Element("comand_container");
		el_Command.setAttribute("cmd","SQL_QUERY");
		el_ClientRequest.addContent(el_Command);

		Element el_SqlSelect=new Element("SQL_SELECT");
		el_SqlSelect.setAttribute("cmd",str_SqlCommandValue);
		el_SqlSelect.setAttribute("table",_tableName);
		el_SqlSelect.setAttribute("field",_fieldName);
		el_Command.addContent(el_SqlSelect);


		XMLOutputter xml_Out=new XMLOutputter();
		String str_ClientRequest=xml_Out.outputString(el_ClientRequest);
		is_Ok=sl__Instance.write(str_ClientRequest);
		if (is_Ok==false)
		{
			logger.error(FUNCTION_PREFIX+" | Can't write request to workflow server.");
			sl__Instance.close();
			return null;
		}
		String str_ServerResponse=sl__Instance.read();
		if (str_ServerResponse==null)
		{
			logger.error(FUNCTION_PREFIX+"| Can't read response from server.");
			sl__Instance.close();
			return null;
		}
		// The connection is closed once the reply is read, so the parse failures below return
		// without any socket work.
		sl__Instance.close();

		SAXBuilder saxb=new SAXBuilder("com.garvitor.workflow.wfbuilder.Utils.SAXDriver");
		saxb.setEntityResolver(EMPTY_ENTITY_RESOLVER);
		Document doc_tmp=null;
		Element el_Root=null;

		try
		{
			XMLReader reader=XMLReaderFactory.createXMLReader ("org.apache.xerces.parsers.SAXParser");
			reader.setEntityResolver(EMPTY_ENTITY_RESOLVER);
			reader.parse(new InputSource(new StringReader(str_ServerResponse)));
		}
		catch (Exception e)
		{
			logger.error(FUNCTION_PREFIX+"| Error was occur while check XML on validatory:"+e.getMessage(),e);
			return null;
		}


		try
		{
			doc_tmp=saxb.build(new StringReader(str_ServerResponse));
		}
		catch (Exception e)
		{
			logger.error(FUNCTION_PREFIX+"]-Exception was caught while build document from XML:"+e.getMessage()+":XML:\n"+str_ServerResponse,e);
			return null;
		}
		el_Root=doc_tmp.getRootElement();

		Element el_SqlResponse=el_Root.getChild("SQL_RESPONSE");
		if (el_SqlResponse==null)
		{
			logger.error(FUNCTION_PREFIX+"| Can't find elemrnt \""+"SQL_RESPONSE"+"\" "+" in root element.");
			return null;
		}

		Element el_Return=el_SqlResponse.getChild("root");
		if (el_Return==null)
		{
			logger.error(FUNCTION_PREFIX+"| Can't find element \""+"root"+"\" "+"in element \""+"SQL_RESPONSE"+"\"");
		}
		return el_Return;
	}

	/**
	 * Mode 7. This lookup reports failure by throwing a RuntimeException instead of returning
	 * null. A reply without PROCESS_TYPE elements gives an empty list.
	 */
	public List getAllProcessTypes()
	{
		final String FUNCTION_PREFIX="get  all procese's type";
		Element el_Users= __doProcessSqlQuerry(7,null);
		if (el_Users==null) throw new RuntimeException(FUNCTION_PREFIX+"- Can't get/parse request from WS. Internal Erroe.");

		List list_XMLProceses=el_Users.getChildren("PROCESS_TYPE");

		List list_Proceses=new ArrayList();

		for (int i =0;i<list_XMLProceses.size();i++)
		{
			Element el_Process=(Element)list_XMLProceses.get(i);
			String str_Id=el_Process.getAttributeValue("ID");
			if(str_Id==null) throw new RuntimeException(FUNCTION_PREFIX+" -  Can't find attribute \""+"ID"+"\" "+" in element \""+"PROCESS_TYPE"+"\" index - "+i);


			String str_Name=el_Process.getAttributeValue("NAME");
			if (str_Name==null) throw new RuntimeException(FUNCTION_PREFIX+" -  Can't find attribute \""+"NAME"+"\" "+" in element \""+"PROCESS_TYPE"+"\" index - "+i);

			Id_LabelStructure cnt=new Id_LabelStructure(str_Name,str_Id);
			list_Proceses.add(cnt);
		}
		return list_Proceses;
	}

	// query modes: 1 roles, 2 groups, 3 users, 4 template groups, 5 DB structure, 7 process types
	private Element __doProcessSqlQuerry(int _SqlQueryMode, String _userId)
	{
		// The first switch picks the command and extends the log prefix. An unknown mode, for
		// example 6, returns null before any connection is opened. For example, mode 2 sends
		// cmd="SELECT_ALL_GROUPS" and expects a GROUPS element in the reply.
		String FUNCTION_PREFIX="do write sql request to workflow server. Get response from server. And parse response:";
		String str_SqlCommandValue =null;
		switch (_SqlQueryMode)
		{
			case 1:
				FUNCTION_PREFIX+="get all user's roles";
				str_SqlCommandValue ="SELECT_ALL_ROLES";
				break;

			case 2:
				FUNCTION_PREFIX+="get all user's groups";
				str_SqlCommandValue ="SELECT_ALL_GROUPS";
				break;

			case 3:
				FUNCTION_PREFIX+="get all users";
				str_SqlCommandValue ="SELECT_ALL_USERS";
				break;

			case 4:
				FUNCTION_PREFIX+="get all template's groups";
				str_SqlCommandValue ="SELECT_ALL_TEMPLATES";
				break;

			case 5:
				FUNCTION_PREFIX+="get external DB structure";
				str_SqlCommandValue ="GET_DB_STRUCTURE";
				break;


			case 7:
				FUNCTION_PREFIX+="get all proceses types.";
				str_SqlCommandValue ="SELECT_ALL_PROCESS_TYPES";
				break;

			default:
				logger.error(FUNCTION_PREFIX+"| Undefined Sql Query Mode:"+_SqlQueryMode);
				return null;
		}

		// The connection is opened only after the mode has been accepted, so a bad mode never
		// touches the network.
		boolean is_Ok=__initDone();
		if (is_Ok==false)
		{
			logger.error(FUNCTION_PREFIX+" | Internal error occur, while initialize connections objects.");
			return null;
		}

		Element el_ClientRequest=new Element("request");
		Element el_Command=new Element("comand_container");
		el_Command.setAttribute("cmd","SQL_QUERY");
		el_ClientRequest.addContent(el_Command);

		Element el_SqlSelect=new Element("SQL_SELECT");
		el_SqlSelect.setAttribute("cmd",str_SqlCommandValue);
		// The user_id attribute is added only when an id is given; modes 4, 5 and 7 are called
		// with null and send none.
		if (_userId!=null) el_SqlSelect.setAttribute("user_id",_userId);
		el_Command.addContent(el_SqlSelect);


		XMLOutputter xml_Out=new XMLOutputter();
		String str_ClientRequest=xml_Out.outputString(el_ClientRequest);
		is_Ok=sl__Instance.write(str_ClientRequest);
		if (is_Ok==false)
		{
			logger.error(FUNCTION_PREFIX+" | Can't write request to workflow server.");
			sl__Instance.close();
			return null;
		}
		String str_ServerResponse=sl__Instance.read();
		if (str_ServerResponse==null)
		{
			logger.error(FUNCTION_PREFIX+"| Can't read response from server.");
			sl__Instance.close();
			return null;
		}
		// The reply is fully read before the connection is closed, and parsing then works on the
		// string alone.
		sl__Instance.close();

		SAXBuilder saxb=new SAXBuilder("com.garvitor.workflow.wfbuilder.Utils.SAXDriver");
		saxb.setEntityResolver(EMPTY_ENTITY_RESOLVER);
		Document doc_tmp=null;
		Element el_Root=null;

		try
		{
			XMLReader reader=XMLReaderFactory.createXMLReader ("org.apache.xerces.parsers.SAXParser");
			reader.setEntityResolver(EMPTY_ENTITY_RESOLVER);
			reader.parse(new InputSource(new StringReader(str_ServerResponse)));
		}
		catch (Exception e)
		{
			logger.error(FUNCTION_PREFIX+"| Error was occur while check XML on validatory:"+e.getMessage(),e);
			return null;
		}


		try
		{
			doc_tmp=saxb.build(new StringReader(str_ServerResponse));
		}
		catch (Exception e)
		{
			logger.error(FUNCTION_PREFIX+"]-Exception was caught while build document from XML:"+e.getMessage()+":XML:\n"+str_ServerResponse,e);
			return null;
		}
		el_Root=doc_tmp.getRootElement();

		Element el_SqlResponse=el_Root.getChild("SQL_RESPONSE");
		if (el_SqlResponse==null)
		{
			logger.error(FUNCTION_PREFIX+"| Can't find elemrnt \""+"SQL_RESPONSE"+"\" "+" in root element.");
			return null;
		}

		Element el_Return=null;
		// Maps each mode to the child of SQL_RESPONSE it returns: 1 gives ROLES, 2 and 4 give
		// GROUPS, 3 gives USERS, 5 gives root and 7 gives PROCESS_TYPES. A mode added to the first
		// switch must also be added here. The default branch is not reached, because the first
		// switch already returned for unknown modes.
		switch (_SqlQueryMode)
		{
			case 1:
				el_Return=el_SqlResponse.getChild("ROLES");
				if (el_Return==null)
				{
					logger.error(FUNCTION_PREFIX+"| Can't find element \""+"ROLES"+"\" "+"in element \""+"SQL_RESPONSE"+"\"");
					return null;
				}
				break;
			case 2:
				el_Return=el_SqlResponse.getChild("GROUPS");
				if (el_Return==null)
				{
					logger.error(FUNCTION_PREFIX+"| Can't find element \""+"GROUPS"+"\" "+"in element \""+"SQL_RESPONSE"+"\"");
					return null;
				}
				break;
			case 3:
				el_Return=el_SqlResponse.getChild("USERS");
				if (el_Return==null)
				{
					logger.error(FUNCTION_PREFIX+"| Can't find element \""+"USERS"+"\" "+"in element \""+"SQL_RESPONSE"+"\"");
					return null;
				}
				break;
			case 4:
				el_Return=el_SqlResponse.getChild("GROUPS");
				if (el_Return==null)
				{
					logger.error(FUNCTION_PREFIX+"| Can't find element \""+"GROUPS"+"\" "+"in element \""+"SQL_RESPONSE"+"\"");
					return null;
				}
				break;
			case 5:
				el_Return=el_SqlResponse.getChild("root");
				if (el_Return==null)
				{
					logger.error(FUNCTION_PREFIX+"| Can't find element \""+"root"+"\" "+"in element \""+"SQL_RESPONSE"+"\"");
					return null;
				}
				break;
			case 7:
				el_Return=el_SqlResponse.getChild("PROCESS_TYPES");
				if (el_Return==null)
				{
					logger.error(FUNCTION_PREFIX+"| Can't find element \""+"root"+"\" "+"in element \""+"SQL_RESPONSE"+"\"");
					return null;
				}
				break;
			default:
				logger.error(FUNCTION_PREFIX+"| Undefined Sql Query Mode:"+_SqlQueryMode);
				return null;
		}
		return el_Return;
	}

	/**
	 * Text from the last successful getTemplate, which may be older than the last call, since this
	 * field is not cleared at the start of getTemplate.
	 */
	public String getTemplateDescription()
	{
		return str__TemplateDescription;
	}

	/**
	 * Conditions element from the last successful getTemplate, already detached from the reply
	 * tree.
	 */
	public Element getTemplateConditions()
	{
		return el__TemplateConditions;
	}


	/**
	 * Returns the stored array itself, so changes the caller makes to it are visible to later
	 * callers of this getter.
	 */
	public byte[] getModelStatement()
	{
		return bar__ModelStatement;
	}


}
