package com.garvitor.workflow.wfbuilder.communication;

import com.garvitor.DrasaVio.WorkflowLogFactory;
import com.garvitor.workflow.DaltaTix.CommunicationLibraryFactory;
import com.garvitor.workflow.DaltaTix.HttpCommunicationLibrary;
import com.garvitor.workflow.wfbuilder.BuilderApplet;
import com.garvitor.workflow.wfbuilder.Controls.OpenSave.OpenTemplateFrame;
import com.garvitor.workflow.wfbuilder.Utils.Id_LabelStructure;
import com.garvitor.workflow.wfbuilder.model.container.template.TemplateInfo;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.xerces.impl.dv.util.Base64;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 *  Controller Class for processing communication between applet /builder/ and
 *  server side
 */
public class HttpsWorkflowServerConnector implements IWorkflowServerConnector
{
    /**
     * These fields hold the side results of the last getTemplate call. Callers read them through
     * the getters after getTemplate; they are shared by all calls on this instance.
     */
    private Element el__TemplateVariables = null;
    private Element el__GraphicConfiguration = null;
    private String str__TemplateDescription = null;
    private Element el__TemplateConditions = null;
    private byte[] bar__ModelStatement = null;
    private Log logger = WorkflowLogFactory.getExtendLog(this.getClass());
    private String strWorkflowProxyURL = null;
    /**
     * Holds session  id to by used when communicating with workflow server
     */
    private String sessionId = null;


    /**
     *  Constructor for the HttpsWorkflowServerConnector object
     *
     *@param  strWorkflowProxyURL   base URL of the workflow proxy
     */
    public HttpsWorkflowServerConnector( String strWorkflowProxyURL)
    {
        // Http communication initialization
        this.strWorkflowProxyURL = strWorkflowProxyURL + "workflow_builder_proxy.shtml";
    }

    /**
     * Once set, the id is attached to every later request as parameter "ts".
     */
    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    /**
     *  Simple empty communication with server -- used to test
     *  connection.
     *
     *@return    true if successfully connected.
     */
    public boolean testOpenConnection()
    {
        // Only the exact reply "PONG" counts as connected. A transport failure gives null and also
        // yields false.
        String testResponse = sendRequestOfCustomType("test_connection", "PING");
        if (testResponse == null)
        {
            return false;
        }
        else
        {
            if (testResponse.equals("PONG"))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
    }


    /**
     *  Get workflow tempate tree from server.
     *
     *@param  _templateId  workflow template id
     *@return              Object containing id and name of retrieved template
     *      and template tree.
     */
    public TemplateContext getTemplate(String _templateId)
    {
        // Only graphic configuration and variables are cleared at the start. Description,
        // conditions and model statement keep the previous call's values until this call reaches
        // and overwrites them, so after a failed call their getters can still return old data.
        String FUNCTION_PREFIX = "get workflow template";
        el__GraphicConfiguration = null;
        el__TemplateVariables = null;

        Element el_Request = new Element("request");
        Element el_Command = new Element("comand_container");
        el_Command.setAttribute("cmd", "GET_TEMPLATE");
        Element el_Template = new Element("template");
        el_Template.setAttribute("template_id", _templateId);
        el_Request.addContent(el_Command);
        el_Command.addContent(el_Template);
        String str_ClientRequest = null;
        XMLOutputter xml_out = new XMLOutputter();
        str_ClientRequest = xml_out.outputString(el_Request);

        String str_ServerResponse = sendRequestOfCustomType("getTemplate", str_ClientRequest);
        if (str_ServerResponse == null)
        {
            logger.error(FUNCTION_PREFIX + "| Can't get response(Template) from Workflow");
            return null;
        }

        // A response that fails the well-formedness check returns null here. The check itself logs
        // the error.
        boolean isXmlWellFormed = isXmlWellFormed(str_ServerResponse);
        if (!isXmlWellFormed)
        {
            return null;
        }

        SAXBuilder saxb = new SAXBuilder("com.garvitor.workflow.wfbuilder.Utils.SAXDriver");
        Document doc_tmp = null;
        try
        {
            // The system id gives the parser a base for resolving relative references. The other
            // parse calls in this class pass none.
            doc_tmp = saxb.build(new StringReader(str_ServerResponse), "http://localhost");
        }
        catch (Exception e)
        {
            logger.error(FUNCTION_PREFIX + "]-Exception caught building document from XML:" +
                    e.getMessage() + ":XML:\n" + str_ServerResponse, e);
            return null;
        }

        //check result of processing request
        Element responseNode = doc_tmp.getRootElement();
        Element resultNode = responseNode.getChild("result");
        if (resultNode == null)
        {
            logger.error(FUNCTION_PREFIX + " | Unknown response from workflow: missing tag result");
            return null;
        }

        String strIsOk = resultNode.getAttributeValue("is_ok");
        if (strIsOk == null)
        {
            logger.error(FUNCTION_PREFIX + " | Unknown response from workflow: missing attribute is_ok of tag result");
            return null;
        }

        // Only "OK" is accepted. "ERROR" logs the element text as the server's message, and any
        // other value is also rejected.
        if (strIsOk.equals("ERROR"))
        {
            String errorMessage = resultNode.getText();
            logger.error(FUNCTION_PREFIX + " | An error has occured at server side: " + errorMessage);
            return null;
        }

        if (!strIsOk.equals("OK"))
        {
            logger.error(FUNCTION_PREFIX + " | Unknown response from workflow: unknown value of attribute is_ok of tag result");
            return null;
        }

        //get model statement
        Element modelStatementNode = responseNode.getChild("model_statement");
        if (modelStatementNode == null)
        {
            logger.error(FUNCTION_PREFIX + " | Unknown response from workflow: missing tag model_statement");
            return null;
        }

        String strModelStatementBase64Encoded = modelStatementNode.getText();
        if (strModelStatementBase64Encoded == null)
        {
            logger.error(FUNCTION_PREFIX + " | Unknown response from workflow: missing value of model_statement");
            return null;
        }

        byte[] bytesModelStatementBase64Encoded = strModelStatementBase64Encoded.getBytes();
        // The model statement is stored before the template part is checked, so a later failure in
        // this method still leaves these new bytes in the field.
        bar__ModelStatement = Base64.decode(bytesModelStatementBase64Encoded);

        //get template itself
        Element templateNodeOfResponse = responseNode.getChild("template");
        if (templateNodeOfResponse == null)
        {
            logger.error(FUNCTION_PREFIX + " | Unknown response from workflow: missing tag template");
            return null;
        }

        Element templateRootNode = null;
        String encoding = templateNodeOfResponse.getAttributeValue("encoding");

        // Only the exact value "urlencoded" triggers decoding. A missing or different encoding
        // attribute means the template is read from an inline "response" child.
        if (encoding != null && encoding.equals("urlencoded"))
        {
            //urlencoded template
            String strTmpEncodedTemplate = templateNodeOfResponse.getText();
            String strTmpDecodedTemplate = null;
            try
            {
                // URLDecoder also turns '+' into a space. UTF-8 is a charset every Java platform
                // must support, so this catch is not reached in practice.
                strTmpDecodedTemplate = URLDecoder.decode(strTmpEncodedTemplate, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                logger.error(FUNCTION_PREFIX + " | Could not URLDecode received template: " + e.getMessage());
                return null;
            }

            // The decoded text is parsed again through getRootElement, which repeats the
            // well-formedness check.
            templateRootNode = this.getRootElement(strTmpDecodedTemplate);
            if (templateRootNode == null)
            {
                logger.error(FUNCTION_PREFIX + " | Could not create DOM from URLDecoded template");
                return null;
            }
        }
        else
        {
            //template presented in normal xml string
            templateRootNode = templateNodeOfResponse.getChild("response");
            if (templateRootNode == null)
            {
                logger.error(FUNCTION_PREFIX + " | Unknown response from workflow: missing tag response in tag template");
                return null;
            }
        }

        //extract template from DOM
        Element el_Workflow = templateRootNode.getChild("RETURNED_WORKFLOW");
        List list_WorkflowChildren = el_Workflow.getChildren();
        if ((list_WorkflowChildren == null) || (list_WorkflowChildren.size() == 0))
        {
            logger.error(FUNCTION_PREFIX + "| Can't find any child in element \"" +
                    "RETURNED_WORKFLOW" + "\"");
            return null;
        }
        // The template is the first child of RETURNED_WORKFLOW. It is detached so TemplateContext
        // receives an element with no parent, which can then be added to another JDOM tree.
        Element el_ReturnedTemplate = (Element) list_WorkflowChildren.get(0);
        el_Workflow.removeContent(el_ReturnedTemplate);

        //extract variables from DOM
        Element el_ContainerVariables = templateRootNode.getChild("WORKFLOW_VARIABLES");
        List list_TmpVariables = el_ContainerVariables.getChildren();
        if ((list_TmpVariables == null) || (list_TmpVariables.size() == 0))
        {
            logger.error(FUNCTION_PREFIX + "| Can't find any child in element \"" +
                    "WORKFLOW_VARIABLES" + "\"");
            return null;
        }
        // Unlike the template and conditions, the variables element is not detached. It stays
        // attached inside the response tree, so whoever adds it to another parent must detach it
        // first.
        el__TemplateVariables = (Element) list_TmpVariables.get(0);

        //extract description from DOM
        Element el_Description = templateRootNode.getChild("WORKFLOW_DESCRIPTION");
        if (el_Description == null)
        {
            logger.error(FUNCTION_PREFIX + " | Can't find element \"" + "WORKFLOW_DESCRIPTION" +
                    "\" in root element");
            return null;
        }
        str__TemplateDescription = el_Description.getText();

        //extract template global conditions from DOM
        Element el_Conditions = templateRootNode.getChild("WORKFLOW_GLOBAL_CONDITIONS");
        if (el_Conditions == null)
        {
            logger.error(FUNCTION_PREFIX + " | Can't find element \"" + "WORKFLOW_GLOBAL_CONDITIONS" +
                    "\" in root elemnt");
            return null;
        }
        List list_TmpChildren = el_Conditions.getChildren();
        if ((list_TmpChildren == null) || (list_TmpChildren.size() == 0))
        {
            logger.error(FUNCTION_PREFIX + "| Can't find any child in element \"" +
                    "WORKFLOW_GLOBAL_CONDITIONS" + "\"");
            return null;
        }
        el__TemplateConditions = (Element) list_TmpChildren.get(0);
        // Detached for the same reason as the template, so the caller gets a parentless element
        // from getTemplateConditions.
        el_Conditions.removeContent(el__TemplateConditions);

        //extract graphic configuration from DOM
        Element el_Graphic = templateRootNode.getChild("WORKFLOW_GRAPHIC_CONFIGURATION");
        if (el_Graphic == null)
        {
            logger.error(FUNCTION_PREFIX + " | Can't find element \"" + "WORKFLOW_GRAPHIC_CONFIGURATION" +
                    "\" in root elemnt");
            return null;
        }
        // The graphic configuration is optional: an empty container gives null, whereas empty
        // variables or conditions fail the whole call.
        list_TmpChildren = el_Graphic.getChildren();
        if ((list_TmpChildren == null) || (list_TmpChildren.size() == 0))
        {
            el__GraphicConfiguration = null;
        }
        else
        {
            el__GraphicConfiguration = (Element) list_TmpChildren.get(0);
        }

        // createProcessTypeObject returns null when the id is not in the applet's process type
        // list, so TemplateContext can receive a null process type.
        String processTypeId = getProcessTypeId(templateRootNode);
        Id_LabelStructure processTypeObject = createProcessTypeObject(processTypeId);
        TemplateContext templateContext = new TemplateContext(processTypeObject, el_ReturnedTemplate);

        return templateContext;
    }


    /**
     *  Gets the templateVariables attribute of the
     *  WorkflowServerConnector object
     *
     *@return    The templateVariables value
     */
    public Element getTemplateVariables()
    {
        return el__TemplateVariables;
    }


    /**
     *  Gets the graphicConfiguration attribute of the
     *  WorkflowServerConnector object
     *
     *@return    The graphicConfiguration value
     */
    public Element getGraphicConfiguration()
    {
        return el__GraphicConfiguration;
    }


    /**
     *  Send template to Workflow.
     *
     *@param  _id                     workflow template id
     *@param  _name                   workflow template name
     *@param  _groupId                id of workflow's group
     *@param  _template               workflow template tree
     *@param  _templateVariables      workflow variables tree
     *@param  _description            workflow descrition (string)
     *@param  _globalConditions       workflow conditions tree
     *@param  _graphicConfiguration   workflow graphic configuration tree
     *@param  _templatePicture        graphic representation of workflow
     *@param  _dynamicConditions      workflow dynamic conditions
     *@param  _modelStatement         model statement
     *@param  _US_Config              US configuration
     *@param  _notificationConfig     notification configuration
     *@param  _picturesForEachStep    list of {step id, picture bytes} pairs
     *@param  _largePicture           large picture of the workflow
     *@param  template                template info holding the child process type
     *@return                         id of stored template
     */
    public String writeWorkflowTemplate(String _id,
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
        String FUNCTION_PREFIX = "write template to workflow server. " +
                "template id:" + _id + ":" +
                "template name:" + _name;
        String stWrittenTemplateId = null;
        Element el_Request = new Element("request");
        Element el_Command = new Element("comand_container");
        el_Command.setAttribute("cmd", "WRITE_TEMPLATE");
        //
        Element el_Template = new Element("template");
        // A null id leaves template_id out of the request entirely.
        if (_id != null)
        {
            el_Template.setAttribute("template_id", _id);
        }
        //
        el_Template.setAttribute("template_name", _name);
        el_Template.setAttribute("group_id", _groupId);
        // Element with templateinfoTree
        el_Template.addContent(_template);

        // Element for Global(template) variables info
        Element el_Variables = new Element("variables");
        el_Variables.addContent(_templateVariables);
        
        // Element for englosing Template description info
        Element el_Description = new Element("description");
        el_Description.setText(_description);
        
        // Element for enclosing enclosing Global(template) conditions info
        Element el_GlobalConditions = new Element("global_conditions");
        el_GlobalConditions.addContent(_globalConditions);
        
        // Element for enclosing WorkflowGraphicConfiguration
        Element el_GraphicConfiguration = new Element("graphic_configuration");
        el_GraphicConfiguration.addContent(_graphicConfiguration);
        
        // Element with dynamic conditions info
        Element el_DynamicConditions = new Element("dynamic_conditions");
        el_DynamicConditions.addContent(_dynamicConditions);
        Element el_USConfig = new Element("us_conditions");
        el_USConfig.addContent(_US_Config);
        Element el_NotifyConfig = new Element("notification_config");
        el_NotifyConfig.addContent(_notificationConfig);

        // The serialised order of the command's children follows this addContent order.
        el_Request.addContent(el_Command);
        el_Command.addContent(el_Template);
        el_Command.addContent(el_Variables);
        el_Command.addContent(el_Description);
        el_Command.addContent(el_GlobalConditions);
        el_Command.addContent(el_GraphicConfiguration);
        el_Command.addContent(el_DynamicConditions);
        el_Command.addContent(el_USConfig);
        el_Command.addContent(el_NotifyConfig);
        
        this.addProcessTypeIdToRequest(template, el_Command);

        // Render elements into XML representation 
        XMLOutputter xml_out = new XMLOutputter();
        // Serialisation must come after addProcessTypeIdToRequest and before the detaching below,
        // so the string holds the full tree including process_type.
        String strBuilderRequestXml = xml_out.outputString(el_Request);
        
        // Detach the caller's elements again so they can be reused
        el_Template.removeContent(_template);
        el_GlobalConditions.removeContent(_globalConditions);
        el_Variables.removeContent(_templateVariables);
        el_GraphicConfiguration.removeContent(_graphicConfiguration);
        el_DynamicConditions.removeContent(_dynamicConditions);
        el_USConfig.removeContent(_US_Config);
        el_NotifyConfig.removeContent(_notificationConfig);
        
        String requestType = "writeWorkflowTemplate";
        // Hashtable iteration order is unspecified, so the order of these parameters in the
        // request body is not fixed. Only request_type is always first and ts always last.
        Map requestItems = new Hashtable();
        requestItems.put("wfbuilder_request", strBuilderRequestXml);
        
        //building binary data block for transmision
        try
        {
            // Binary data travels as Base64 text, which grows every 3 bytes into 4 characters, so
            // a 3000-byte picture becomes 4000 characters. sendCustomRequest then URL-encodes it,
            // turning each '+', '/' and '=' into a three-character escape.
            byte[] bytesTemplatePictureBase64Encoded = Base64.encode(_templatePicture);
            String strTemplatePictureBase64Encoded = new String(bytesTemplatePictureBase64Encoded, "UTF-8");
            requestItems.put("template_picture", strTemplatePictureBase64Encoded);

            byte[] bytesModelStatementBase64Encoded = Base64.encode(_modelStatement);
            String strModelStatementBase64Encoded = new String(bytesModelStatementBase64Encoded, "UTF-8");
            requestItems.put("model_statement", strModelStatementBase64Encoded);

            byte[] bytesLargePictureBase64Encoded = Base64.encode(_largePicture);
            String strLargePictureBase64Encoded = new String(bytesLargePictureBase64Encoded, "UTF-8");
            requestItems.put("large_picture", strLargePictureBase64Encoded);
        }
        catch (UnsupportedEncodingException e)
        {
            logger.error(FUNCTION_PREFIX + "| Can't transform binary data to String: " + e.getMessage());
            return null;
        }
        //end of building binary data block

        //building binary data block for steps
        int numOfSteps = _picturesForEachStep.size();
        // Tells the server how many indexed pairs follow. For two steps the items are
        // num_of_steps=2, step_id_0, step_picture_0, step_id_1 and step_picture_1.
        requestItems.put("num_of_steps", String.valueOf(numOfSteps));
        for (int i = 0; i < numOfSteps; i++)
        {
            // Each list entry must be an Object[] holding the step id String at index 0 and the
            // picture byte[] at index 1; any other shape fails with a ClassCastException.
            Object[] obj_Info = (Object[]) _picturesForEachStep.get(i);
            String str_StepId = (String) obj_Info[0];
            requestItems.put("step_id_" + i, str_StepId);
            byte[] bytearr_Picture = (byte[]) obj_Info[1];
            byte[] bytesStepPictureBase64Encoded = Base64.encode(bytearr_Picture);
            String strStepPictureBase64Encoded = null;
            try
            {
                strStepPictureBase64Encoded = new String(bytesStepPictureBase64Encoded, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                logger.error(FUNCTION_PREFIX + "| Can't transform binary data(step picture) to String: " + e.getMessage());
                return null;
            }
            requestItems.put("step_picture_" + i, strStepPictureBase64Encoded);
        }
        //end of building binary data block for steps

        Iterator iterator = requestItems.keySet().iterator();
        while (iterator.hasNext())
        {
            String name = (String) iterator.next();
        }

        // The full item map is sent here, rather than through sendRequestOfCustomType, because the
        // pictures travel as separate parameters.
        String strServerResponseXml = sendCustomRequest(requestType, requestItems);
        if (strServerResponseXml == null)
        {
            logger.error(FUNCTION_PREFIX + "| Template storing failed. This may be the result of communication problems.");
            return null;
        }

        Element el_Root = getRootElement(strServerResponseXml);
        if (el_Root == null)
        {
            logger.error(FUNCTION_PREFIX + "| Unknown response from workflow server: " + strServerResponseXml);
            return null;
        }

        Element el_Ok = null;
        // Success is signalled only by a WRITE_WORKFLOW_OK element, whose text is the id of the
        // stored template.
        el_Ok = el_Root.getChild("WRITE_WORKFLOW_OK");
        if (el_Ok == null)
        {
            logger.error(FUNCTION_PREFIX + "| Template storing failed at workflow side.");
            return null;
        }

        stWrittenTemplateId = el_Ok.getText();

        return stWrittenTemplateId;
    }


    /**
     *  Get all users roles from server.
     *
     *@param  strUserId  workflow's user id.
     *@return            All users roles from server, that is sorted list of
     *      Id_LabelStructure objects;
     */
    public List getAllRoles(String strUserId)
    {
        String FUNCTION_PREFIX = "get  all user's roles";

        Element rolesNode = processSqlRequest(GET_ALL_USERS_ROLES, strUserId);
        if (rolesNode == null)
        {
            logger.error(FUNCTION_PREFIX + "| An error has occured, processing request to workflow.");
            return null;
        }

        // The list follows the order of ROLE elements in the response. A single element missing ID
        // or NAME makes the whole result null.
        List rolesList = createId_LabelStructuresListFromNodes(rolesNode, "ROLE", "ID", "NAME");
        return rolesList;
    }


    /**
     *  Get all user's groups from server.
     *
     *@param  _userId  id of user
     *@return          All user's groups from server, that is sorted list of
     *      Id_LabelStructure objects
     */
    public List getAllGroups(String _userId)
    {
        String FUNCTION_PREFIX = "get  all user's groups";

        Element groupsNode = processSqlRequest(GET_ALL_USERS_GROUPS, _userId);
        if (groupsNode == null)
        {
            logger.error(FUNCTION_PREFIX + "| An error has occured, processing request to workflow.");
            return null;
        }

        List groupsList = createId_LabelStructuresListFromNodes(groupsNode, "GROUP", "ID", "NAME");
        return groupsList;
    }


    /**
     *  Get all users from server.
     *
     *@param  _userId  id of user
     *@return          all users from server, that is sorted list of
     *      Id_LabelStructure objects
     */
    public List getAllUsers(String _userId)
    {
        String FUNCTION_PREFIX = "get  all users";
        Element el_Users = processSqlRequest(GET_ALL_USERS, _userId);

        if (el_Users == null)
        {
            logger.error(FUNCTION_PREFIX + "| An error has occured, " +
                    "processing request to workflow.");
            return null;
        }

        // An empty USERS element gives an empty list, but a USER missing ID, NAME or SURNAME fails
        // the whole call with null.
        List userNodes = el_Users.getChildren("USER");
        if ((userNodes == null) || (userNodes.size() == 0))
        {
            // No users found
            return new ArrayList();
        }

        ArrayList arl_Return = new ArrayList();
        for (int i = 0; i < userNodes.size(); i++)
        {
            Element el_User = (Element) userNodes.get(i);
            String str_Id = el_User.getAttributeValue("ID");
            if (str_Id == null)
            {
                logger.error(FUNCTION_PREFIX + "| Can't find attribute \"" + "ID" +
                        "\" " + " in element \"" + "USER" + "\" index:" + i);
                return null;
            }
            String str_Name = el_User.getAttributeValue("NAME");
            if (str_Name == null)
            {
                logger.error(FUNCTION_PREFIX + "| Can't find attribute \"" + "NAME" +
                        "\" " + " in element \"" + "USER" + "\" index:" + i);
                return null;
            }
            String str_SurName = el_User.getAttributeValue("SURNAME");
            if (str_SurName == null)
            {
                logger.error(FUNCTION_PREFIX + "| Can't find attribute \"" + "SURNAME" +
                        "\" " + " in element \"" + "USER" + "\" index:" + i);
                return null;
            }
            // The label puts the surname first: SURNAME "X" and NAME "Y" give "X Y".
            Id_LabelStructure cnt = new Id_LabelStructure(str_SurName + " " + str_Name, str_Id);
            arl_Return.add(cnt);
        }

        return arl_Return;
    }


    /**
     *  Get all templates and its groups from server.
     *
     *@return    all templates and its groups from server, that is two sorted
     *      lists of Id_LabelStructure objects
     */
    public Vector getAllTemplatesGroupsAndItsTemplates()
    {
        String FUNCTION_PREFIX = "get  all template's groups and its templates";

        Element el_TemplatesGroups = processSqlRequest(GET_ALL_TEMPLATES_GROUPS, null);
        if (el_TemplatesGroups == null)
        {
            logger.error(FUNCTION_PREFIX + "| An error has occured, processing request to workflow.");
            return null;
        }

        List templateGroupNodes = el_TemplatesGroups.getChildren("GROUP");
        // Unlike users, having no GROUP element at all is treated as an error and returns null.
        if ((templateGroupNodes == null) || (templateGroupNodes.size() == 0))
        {
            logger.error(FUNCTION_PREFIX + "| Can't finad any element \"" + "GROUP" + "\" " +
                    " in element \"" + "GROUPS" + "\"");
            return null;
        }

        Vector v_AllGroups = new Vector();
        Vector v_AllTemplates = new Vector();
        //for each group -- getting info from server
        for (int i = 0; i < templateGroupNodes.size(); i++)
        {
            Element groupNode = (Element) templateGroupNodes.get(i);
            String strGroupId = groupNode.getAttributeValue("ID");
            if (strGroupId == null)
            {
                logger.error(FUNCTION_PREFIX + "| vant find attribute \"" + "ID" +
                        "\" " + " in element \"" + "GROUP" + "\"");
                return null;
            }
            String strGroupName = groupNode.getAttributeValue("NAME");
            if (strGroupName == null)
            {
                logger.error(FUNCTION_PREFIX + "| vant find attribute \"" + "NAME" +
                        "\" " + " in element \"" + "GROUP" + "\"");
                return null;
            }
            Id_LabelStructure cnt_TemplatesGroup = new Id_LabelStructure(strGroupName, strGroupId);

            Element groupTemplatesNode = groupNode.getChild("TEMPLATES");
            if (groupTemplatesNode == null)
            {
                logger.error(FUNCTION_PREFIX + "| vant find element \"" + "TEMPLATES" +
                        "\" " + " in element \"" + "GROUP" + "\"");
                return null;
            }

            Vector groupTemplates = new Vector();
            List templatesList = createId_LabelStructuresListFromNodes(groupTemplatesNode, "TEMPLATE", "ID", "NAME");
            groupTemplates.addAll(templatesList);
            // An empty group gets a single placeholder entry carrying
            // OpenTemplateFrame.NO_TEMPLATE_ITEM_ID, so every group has at least one item.
            if (groupTemplates.isEmpty())
            {
                Id_LabelStructure cnt_NoTemplates = new Id_LabelStructure("No Templates", OpenTemplateFrame.NO_TEMPLATE_ITEM_ID);
                groupTemplates.add(cnt_NoTemplates);
            }

            // The two vectors are parallel: index i in both refers to the same group.
            v_AllGroups.add(cnt_TemplatesGroup);
            v_AllTemplates.add(groupTemplates);
        }

        // The result always has two entries: [0] is the group list and [1] the per-group template
        // vectors.
        Vector v_Return = new Vector(2);
        v_Return.add(v_AllGroups);
        v_Return.add(v_AllTemplates);

        return v_Return;
    }


    /**
     *  Get workflow external DB structure.
     *
     *@return    external DB structure, that is el_DBStructure field in root
     *      element.
     */
    public Element getDBStructure()
    {
        String FUNCTION_PREFIX = "get  DB structure";

        Element el_DBStructure = processSqlRequest(GET_EXTERNAL_DB_STRUCTURE, null);
        if (el_DBStructure == null)
        {
            logger.error(FUNCTION_PREFIX + "| An error has occured, processing request to workflow.");
            return null;
        }

        return el_DBStructure;
    }


    /**
     *  Gets the field Values attribute of the WorkflowServerConnector object
     *
     *@param  _tableName   name of the table
     *@param  _fieldName   name of field from table
     *@return              The fieldValues value
     */
    public Element getFieldValues(String _tableName, String _fieldName)
    {
        String FUNCTION_PREFIX = "get  field value TABLE NAME|" + _tableName + "|FIELD VALUE|" + _fieldName;

        Element el_ClientRequest = new Element("request");
        Element el_Command = new Element("comand_container");
        // Built inline rather than through buildSqlRequestXml because this request needs table and
        // field attributes and no user id.
        el_Command.setAttribute("cmd", "SQL_QUERY");
        el_ClientRequest.addContent(el_Command);

        Element el_SqlSelect = new Element("SQL_SELECT");
        el_SqlSelect.setAttribute("cmd", "GET_FIELD_VALUES");
        el_SqlSelect.setAttribute("table", _tableName);
        el_SqlSelect.setAttribute("field", _fieldName);
        el_Command.addContent(el_SqlSelect);

        XMLOutputter xml_Out = new XMLOutputter();
        String strBuilderRequestXml = xml_Out.outputString(el_ClientRequest);
        String strServerResponseXml = sendSimpleRequest(strBuilderRequestXml);

        if (strServerResponseXml == null)
        {
            logger.error(FUNCTION_PREFIX + "| Can't read response from server.");
            return null;
        }

        Element el_Root = getRootElement(strServerResponseXml);
        if (el_Root == null)
        {
            logger.error(FUNCTION_PREFIX + "| Unknown response from workflow server: " + strServerResponseXml);
            return null;
        }

        Element el_SqlResponse = el_Root.getChild("SQL_RESPONSE");
        if (el_SqlResponse == null)
        {
            logger.error(FUNCTION_PREFIX + "| Can't find elemrnt \"" + "SQL_RESPONSE" +
                    "\" " + " in root element.");
            return null;
        }

        // When "root" is missing, the error is logged and null is returned as well.
        Element el_Return = el_SqlResponse.getChild("root");
        if (el_Return == null)
        {
            logger.error(FUNCTION_PREFIX + "| Can't find element \"" + "root" + "\" " + "in element \"" +
                    "SQL_RESPONSE" + "\"");
        }

        return el_Return;
    }


    /**
     *  Gets the all process types attribute of the WorkflowServerConnector
     *  object
     *
     *@return    The allProcessTypes value
     */
    public List getAllProcessTypes()
    {
        String FUNCTION_PREFIX = "get all procese's type";

        Element el_ProcessTypesNode = processSqlRequest(GET_ALL_PROCESS_TYPES, null);
        if (el_ProcessTypesNode == null)
        {
            // Unlike the other getters, a failure here throws a RuntimeException instead of
            // returning null.
            throw new RuntimeException(FUNCTION_PREFIX + "- Can't get/parse request from workflow. Internal Error.");
        }

        List processTypesList = createId_LabelStructuresListFromNodes(el_ProcessTypesNode, "PROCESS_TYPE", "ID", "NAME");
        return processTypesList;
    }


    /**
     *  Gets the templateDescription attribute of the WorkflowServerConnector
     *  object
     *
     *@return    Textual description of the template
     */
    public String getTemplateDescription()
    {
        return str__TemplateDescription;
    }


    /**
     *  Gets the templateConditions attribute of the WorkflowServerConnector
     *  object
     *
     *@return    Element that embedes information about global conditions.
     */
    public Element getTemplateConditions()
    {
        return el__TemplateConditions;
    }


    /**
     *  Gets the modelStatement attribute of the WorkflowServerConnector object
     *
     *@return    modelStatement as byte array
     */
    public byte[] getModelStatement()
    {
        return bar__ModelStatement;
    }


    /**
     *  Creates Id_LabelStructures List from nodes of Element returned by
     *  server.
     *
     *@param  rootNode          root node -- usually initial element returned
     *      by server
     *@param  childNodeName     name of the child nodes to read
     *@param  idAttributeName   name of the attribute holding the id
     *@param  labelAttributeName name of the attribute holding the label
     *@return                   List of Id_LabelStructures, build from nodes of
     *      given root node which have given name
     */
    private List createId_LabelStructuresListFromNodes(Element rootNode, String childNodeName, String idAttributeName, String labelAttributeName)
    {
        String FUNCTION_PREFIX = "createId_LabelStructuresListFromNodes";

        List idLabelStructuresList = new ArrayList();

        // Only direct children with this name are read. No matching children gives an empty list,
        // not null.
        List nodes = rootNode.getChildren(childNodeName);
        if ((nodes == null) || (nodes.size() == 0))
        {
            return idLabelStructuresList;
        }

        for (int i = 0; i < nodes.size(); i++)
        {
            Element roleNode = (Element) nodes.get(i);
            String strRoleId = roleNode.getAttributeValue(idAttributeName);
            if (strRoleId == null)
            {
                logger.error(FUNCTION_PREFIX + "| Can't find attribute \"" + idAttributeName +
                        "\" in node \"" + childNodeName + "\" index:" + i);
                return null;
            }
            String roleName = roleNode.getAttributeValue(labelAttributeName);
            if (roleName == null)
            {
                logger.error(FUNCTION_PREFIX + "| Can't find attribute \"" + labelAttributeName +
                        "\" in node \"" + childNodeName + "\" index:" + i);
                return null;
            }
            Id_LabelStructure cnt = new Id_LabelStructure(roleName, strRoleId);
            idLabelStructuresList.add(cnt);
        }

        return idLabelStructuresList;
    }


    /**
     *  Processes SQL request, which is constructed inside method using given
     *  parameters. It encapsulates building request, communicating with
     *  server, and parsing server's response.
     *
     *@param  sqlQueryMode      constant representing SQL request type; may be
     *      equal to GET_ALL_TEMPLATES_GROUPS or GET_EXTERNAL_DB_STRUCTURE or
     *      GET_ALL_USERS_ROLES
     *@param  strUserId         id of user, may be null
     *@return                   response of server designed by
     *      <b> SQL_RESPONSE </b> element
     */
    private Element processSqlRequest(int sqlQueryMode, String strUserId)
    {
        String FUNCTION_PREFIX = "do write sql request to workflow server. Get response from server. " +
                "And parse response:";
        String str_SqlCommandValue = null;
        // This switch and the one that picks the response child below must stay in step: a new
        // mode needs a case in both. Modes with no case log and return null.
        switch (sqlQueryMode)
        {
            case GET_ALL_USERS_ROLES:
                FUNCTION_PREFIX += "get all user's roles";
                str_SqlCommandValue = "SELECT_ALL_ROLES";
                break;
            case GET_ALL_USERS_GROUPS:
                FUNCTION_PREFIX += "get all user's groups";
                str_SqlCommandValue = "SELECT_ALL_GROUPS";
                break;
            case GET_ALL_USERS:
                FUNCTION_PREFIX += "get all users";
                str_SqlCommandValue = "SELECT_ALL_USERS";
                break;
            case GET_ALL_TEMPLATES_GROUPS:
                FUNCTION_PREFIX += "get all template's groups";
                str_SqlCommandValue = "SELECT_ALL_TEMPLATES";
                break;
            case GET_EXTERNAL_DB_STRUCTURE:
                FUNCTION_PREFIX += "get external DB structure";
                str_SqlCommandValue = "GET_DB_STRUCTURE";
                break;
            case GET_ALL_PROCESS_TYPES:
                FUNCTION_PREFIX += "get all proceses types.";
                str_SqlCommandValue = "SELECT_ALL_PROCESS_TYPES";
                break;
            default:
                logger.error(FUNCTION_PREFIX + "| Undefined Sql Query Mode:" + sqlQueryMode);
                return null;
        }

        Element builderRequest = buildSqlRequestXml(str_SqlCommandValue, strUserId);
        XMLOutputter xml_Out = new XMLOutputter();
        String builderRequestXml = xml_Out.outputString(builderRequest);
        String serverResponseXml = sendSimpleRequest(builderRequestXml);

        if (serverResponseXml == null)
        {
            logger.error(FUNCTION_PREFIX + "| Can't read response from server.");
            return null;
        }

        //parsing response received from server
        SAXBuilder saxb = new SAXBuilder("com.garvitor.workflow.wfbuilder.Utils.SAXDriver");
        Document doc_tmp = null;
        Element el_Root = null;
        // Checked first with the reader that has external entities off. On failure null is
        // returned, and the check has already logged.
        boolean isXmlWellFormed = isXmlWellFormed(serverResponseXml);
        if (!isXmlWellFormed)
        {
            return null;
        }

        try
        {
            doc_tmp = saxb.build(new StringReader(serverResponseXml));
        }
        catch (Exception e)
        {
            logger.error(FUNCTION_PREFIX + "]-Exception caught building document from XML:" +
                    e.getMessage() + ":XML:\n" + serverResponseXml, e);
            return null;
        }

        el_Root = doc_tmp.getRootElement();

        // Getting SQL_RESPONSE element
        Element el_SqlResponse = el_Root.getChild("SQL_RESPONSE");
        if (el_SqlResponse == null)
        {
            logger.error(FUNCTION_PREFIX + "| Can't find elemrnt \"" + "SQL_RESPONSE" + "\" " +
                    " in root element.");
            return null;
        }

        // Getting return element representing value of request
        Element el_Return = null;
        String childElementName = null;
        // Maps each mode to the child of SQL_RESPONSE that carries the answer.
        // GET_ALL_USERS_GROUPS and GET_ALL_TEMPLATES_GROUPS both read a GROUPS element.
        switch (sqlQueryMode)
        {
            case GET_ALL_USERS_ROLES:
                childElementName = "ROLES";
                break;
            case GET_ALL_USERS_GROUPS:
                childElementName = "GROUPS";
                break;
            case GET_ALL_USERS:
                childElementName = "USERS";
                break;
            case GET_ALL_TEMPLATES_GROUPS:
                childElementName = "GROUPS";
                break;
            case GET_EXTERNAL_DB_STRUCTURE:
                childElementName = "root";
                break;
            case GET_ALL_PROCESS_TYPES:
                childElementName = "PROCESS_TYPES";
                break;
            default:
                logger.error(FUNCTION_PREFIX + "| Undefined Sql Query Mode:" + sqlQueryMode);
                return null;
        }
        el_Return = el_SqlResponse.getChild(childElementName);
        if (el_Return == null)
        {
            logger.error(FUNCTION_PREFIX + "| Can't find element \"" + childElementName +
                    "\" " + "in element \"" + "SQL_RESPONSE" + "\"");
            return null;
        }

        return el_Return;
    }


    /**
     *  Use sax parser to determine if given file is well-formed or not.
     *
     *@param  serverResponseXml  String contining received xml
     *@return                    true if the xml is well-formed
     */
    private boolean isXmlWellFormed(String serverResponseXml)
    {
        try
        {
            // The Xerces parser is chosen by class name, so Xerces must be on the classpath or the
            // check always fails.
            XMLReader reader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
            // do not resolve external entities
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // No content handler is set, so parsing only detects well-formedness errors; the
            // document is not validated or kept.
            reader.parse(new InputSource(new StringReader(serverResponseXml)));
            return true;
        }
        catch (Exception e)
        {
            logger.error("Error has occured checking XML for well-fomerdness:" + e.getMessage(), e);
            return false;
        }
    }


    /**
     *  Create an xml document that represents sql request for workflow. Sql
     *  request type is determined by str_SqlCommandValue, and user id by
     *  strUserId.
     *
     * @param strSqlCommandValue name of Sql operation (for example GET_DB_STRUCTURE, SELECT_ALL_ROLES, etc.)
     * @param strUserId id of user that sends request
     * @return DOM that contains corresponding request
     */
    private Element buildSqlRequestXml(String strSqlCommandValue, String strUserId)
    {
        // Sql Request will contain <SQL_SELECT> element
        Element el_SqlSelect = new Element("SQL_SELECT");
        el_SqlSelect.setAttribute("cmd", strSqlCommandValue);
        // The user_id attribute is left out when no user id is given.
        if (strUserId != null)
        {
            el_SqlSelect.setAttribute("user_id", strUserId);
        }

        //Sql Request will contain <comand_container> element,with attribute "cmd" set to SQL_QUERY
        // <SQL_SELECT> will be child of <comand_container> element
        Element el_Command = new Element("comand_container");
        el_Command.setAttribute("cmd", "SQL_QUERY");
        el_Command.addContent(el_SqlSelect);

        // Top-level element for Sql request has type <request> 
        // <comand_container> will be child of <request> element
        Element el_ClientRequest = new Element("request");
        el_ClientRequest.addContent(el_Command);

        return el_ClientRequest;
    }


    /**
     *  Prepare request for sending to the server.
     *
     *@param  builderRequest  String containing xml to send to server
     *@return                 String containing response from server
     */
    private String sendSimpleRequest(String builderRequest)
    {
        // Sends the XML as a "simple" request with the single item wfbuilder_request.
        return sendRequestOfCustomType("simple", builderRequest);
    }


    /**
     * Send request which has given request_type, and which contains given builder request, into server.
     *
     * @param requestType type of request
     * @param builderRequest content sent as wfbuilder_request
     * @return response received from server
     */
    private String sendRequestOfCustomType(String requestType, String builderRequest)
    {
        Map requestItems = new Hashtable();
        requestItems.put("wfbuilder_request", builderRequest);
        return sendCustomRequest(requestType, requestItems);
    }


    /**
     * Send completely custom request into server.
     *
     * @param requestType type of request
     * @param requestItems map where key-value pairs represents information encoded in request. keys are not URL encoded, but converted to http_parameters directly, values are URL encoded before requesting.
     * @return response received from server, or null on error
     */
    private String sendCustomRequest(String requestType, Map requestItems)
    {
        StringBuffer requestStringBuffer = new StringBuffer();

        //append requestType first
        requestStringBuffer.append("request_type=").append(requestType);

        //append other request items
        Iterator requestItemsNamesIterator = requestItems.keySet().iterator();
        while (requestItemsNamesIterator.hasNext())
        {
            String requestItemName = (String) requestItemsNamesIterator.next();
            String requestItem = (String) requestItems.get(requestItemName);
            String requestItemURLEncoded = null;
            try
            {
                requestItemURLEncoded = URLEncoder.encode(requestItem, "UTF-8");
            } catch (UnsupportedEncodingException uee)
            {
                logger.error("Error has occured preparing request for workflow: " + uee.getMessage(),uee);
                return null;
            }
            // Values are URL-encoded as UTF-8 form data. For example "a b&c" is sent as "a+b%26c".
            requestStringBuffer.append("&").append(requestItemName).append("=").append(requestItemURLEncoded);
        }

        String request = requestStringBuffer.toString();
        String result = this.sendRequest(request);
        return result;
    }

    
    /**
     * Send request into server, using Http communication library.
     *
     * @param request request parameters string
     * @return response from server
     */
    private String sendRequest(String request)
    {
        if (sessionId != null)
        {
            // The session id is appended last as parameter "ts", without URL-encoding. When no
            // session id has been set, the parameter is left out.
            request = request + "&ts=" + sessionId;
        }

        // Http communication
        try
        {
            // A library instance is taken from the factory for each request, using the proxy URL
            // built in the constructor.
            HttpCommunicationLibrary httpxCommunicationLibrary = CommunicationLibraryFactory.getHttpxCommunicationLibrary(this.strWorkflowProxyURL);
            String response = httpxCommunicationLibrary.processRequest(request);
            return response;
        }
        catch (Exception e)
        {
            logger.error("Error has occured communicating with workflow: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Appends process_type as the last child of the command, after the notification configuration.
     */
    private void addProcessTypeIdToRequest(TemplateInfo template, Element el_Command)
    {
        Element processType = new Element("process_type");
        // Both template and its child process type must be non-null; the type's id becomes the
        // text of process_type.
        processType.addContent(template.getTypeForTheChildProceses().getId());
        el_Command.addContent(processType);
    }

    private String getProcessTypeId(Element el_Root)
    {
        // The process type id is the text of TYPE_ID_FOR_CHILDREN_PROCESES directly under the
        // template root.
        Element processType = el_Root.getChild("TYPE_ID_FOR_CHILDREN_PROCESES");
        return processType.getText();
    }

    private Id_LabelStructure createProcessTypeObject(String id)
    {
        // Linear search over the list held by BuilderApplet. If nothing matches the id, the method
        // returns null.
        for (int i = 0; i < BuilderApplet.getAllProcessTypes().size(); i++)
        {
            Id_LabelStructure processType = (Id_LabelStructure) BuilderApplet.getAllProcessTypes().get(i);
            if (processType.getId().equals(id))
            {
                return processType;
            }
        }
        return null;
    }


    /**
     * From the given xml structure, retrieve it's root element.
     *
     * @param xml xml string
     * @return root element, or null if xml is null or cannot be parsed
     */
    private Element getRootElement(String xml)
    {
        String FUNCTION_PREFIX = "get info from server response";

        // A null input returns null without logging. Callers log their own message.
        if (xml == null)
        {
            return null;
        }

        Document doc_tmp = null;
        Element el_Root = null;
        SAXBuilder saxb = new SAXBuilder("com.garvitor.workflow.wfbuilder.Utils.SAXDriver");
        // The same string is parsed twice, first by the checking reader and then by SAXBuilder.
        boolean isXmlWellFormed = isXmlWellFormed(xml);
        if (!isXmlWellFormed)
        {
            return null;
        }

        try
        {
            doc_tmp = saxb.build(new StringReader(xml));
        }
        catch (Exception e)
        {
            logger.error(FUNCTION_PREFIX + "]-Send template ScreenShoot." +
                    "Exception was caught while build document from XML:" +
                    e.getMessage() + ":XML:\n" + xml, e);
            return null;
        }
        el_Root = doc_tmp.getRootElement();

        return el_Root;
    }


    //Constants definitions
    /**
     * Constant identifying operation of retrieving roles of given user.
     */
    private static final int GET_ALL_USERS_ROLES = 1;
    /**
     * Constant identifying operation of retrieving groups of given user.
     */
    private static final int GET_ALL_USERS_GROUPS = 2;
    /**
     * Constant identifying operation of retrieving all users
     */
    private static final int GET_ALL_USERS = 3;
    /**
     * Constant identifying operation of retrieving all templates groups, and all groups associated with the templates
     */
    private static final int GET_ALL_TEMPLATES_GROUPS = 4;
    /**
     * Constant identifying operation of retrieving structure of external DB
     */
    private static final int GET_EXTERNAL_DB_STRUCTURE = 5;
    /**
     * Constant identifying operation of retrieving all process types
     */
    private static final int GET_ALL_PROCESS_TYPES = 7;

}
