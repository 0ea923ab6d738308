/*
 * The contract for the builder's calls to a workflow server. It covers testing the connection,
 * loading a template with its variables, graphics and conditions, listing roles, groups, users,
 * process types and template groups, reading the database structure and field values, and saving a
 * template with all its parts. XML comes back as JDOM Elements.
 */
package com.garvitor.workflow.wfbuilder.communication;

import com.garvitor.workflow.DaltaTix.ICommunicationWithBuilderDescription;
import com.garvitor.workflow.wfbuilder.model.container.template.TemplateInfo;

import java.util.List;
import java.util.Vector;

import org.jdom.Element;

public interface IWorkflowServerConnector extends ICommunicationWithBuilderDescription
{
    /**
     * Numeric request codes for the different server queries. Code 6 has no constant.
     */
    public final int SQL__GET_ALL_ROLES = 1;
    public final int SQL__GET_ALL_GROUPS = 2;
    public final int SQL__GET_ALL_USERS = 3;
    public final int SQL__GET_ALL_TEMPLATES_GROUPS = 4;
    public final int SQL__GET_DB_STRUCTURE = 5;
    public final int SQL__GET_ALL_PROCESES_TYPES = 7;
    
    /**
     * A title used when there are no templates to list.
     */
    public final String NO_TEMPLATES_TITLE = "No Templates";
    
    boolean testOpenConnection();
    
    /**
     * Returns the process type and template XML together, as one TemplateContext.
     */
    TemplateContext getTemplate(String processTypeId);
    
    Element getTemplateVariables();
    
    Element getGraphicConfiguration();
    
    /**
     * One call sends the process definition, initial actions, version, graphic layout, variables,
     * screenshot bytes, condition config, binary and XML model bytes, global permissions, design
     * elements, hidden function types and template info, and returns a String.
     */
    String writeWorkflowTemplate(String _template_name,
                                 String _template_description,
                                 String _template_group_name,
                                 Element _proc_def_element,
                                 Element __final_initinal_actions_late,
                                 String str__Version,
                                 Element _graphicElement,
                                 Element _variablesElement,
                                 byte[] screenShotBuffer,
                                 Element _conditional_config,
                                 byte[] binaryModel,
                                 Element global_permissions,
                                 Element designElements,
                                 List unassignedNotVisibleFunctionTypes,
                                 byte[] xmlModel,
                                 TemplateInfo templateInfo);
    
    /**
     * Each list query takes a filter string that narrows the results.
     */
    List getAllRoles(String _filter);
    
    List getAllGroups(String _filter);
    
    List getAllUsers(String _filter);
    
    Vector getAllTemplatesGroupsAndItsTemplates();
    
    Element getDBStructure();
    
    Element getFieldValues(String tableName, String fieldName);
    
    List getAllProcessTypes();
    
    String getTemplateDescription();
    
    Element getTemplateConditions();
    
    byte[] getModelStatement();
}
