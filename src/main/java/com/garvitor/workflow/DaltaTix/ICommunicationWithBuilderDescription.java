/*
 * String constants for the messages exchanged with the builder: request section names, command
 * strings, request attributes, response element names, error elements and response attributes.
 * Only names are declared here. Both ends must use the same constants, because a misspelt tag is
 * simply not matched.
 */
package com.garvitor.workflow.DaltaTix;

public interface ICommunicationWithBuilderDescription 
{
    //Nodes
    //Enumerations node:

    public static final String ENBR__COMAND_CONTAINER="comand_container";
    public static final String ENBR__TEMPLATE="template";
    public static final String ENBR__TEMPLATE_VARIABLES="variables";
    public static final String ENBR__TEMPLATE_DESCRIPTION="description";
    public static final String ENBR__TEMPLATE_GLOBAL_CONDITIONS="global_conditions";
    public static final String ENBR__TEMPLATE_PICTURE="picture";
    public static final String ENBR__TEMPLATE_DYNAMIC_CONDITIONS="dynamic_conditions";
    public static final String ENBR__WORKFLOW_US_CONFIG="us_conditions";
    public static final String ENBR__WORKFLOW_NOTIFICATION_CONFIG="notification_config";
    public static final String ENBR__PROCESS_TYPE_ID="process_type";
    public static final String ENBR__TEMPLATE_GRAPHIC_CONFIGURATION="graphic_configuration";
    public static final String ENBR__SQL_SELECT="SQL_SELECT";
    public static final String ENBR__REQUST="request";
    
    //Wf commands:
    
    public static final String RCV__GET_TEMPLATE="GET_TEMPLATE";
    public static final String RCV__WRITE_TEMPLATE="WRITE_TEMPLATE";
    public static final String RCV__SQL_QUERY="SQL_QUERY";
    

    //Attributes
    public static final String ANBR__CMD="cmd";
    
    public static final String ANBR__TEMPLATE_ID="template_id";
    public static final String ANBR__GROUP_ID="group_id";
    public static final String ANBR__TEMPLATE_NAME="template_name";

    public static final String ANBR__TABLE_NAME="table";
    public static final String ANBR__FIELD_NAME="field";

    public static final String ANBR__USER_ID="user_id";
    
    //Commands:
    public static final String SCV__SELECT_ALL_ROLES="SELECT_ALL_ROLES";
    public static final String SCV__SELECT_ALL_GROUPS="SELECT_ALL_GROUPS";
    public static final String SCV__SELECT_ALL_USERS="SELECT_ALL_USERS";
    public static final String SCV__SELECT_ALL_TEMPLATES="SELECT_ALL_TEMPLATES";
    public static final String SCV__SELECT_ALL_PROCESS_TYPES="SELECT_ALL_PROCESS_TYPES";
    public static final String SCV__GET_DB_STRUCTURE="GET_DB_STRUCTURE";
    public static final String SCV__GET_FIELD_VALUES="GET_FIELD_VALUES";
    
    
    //Response NODES
    public static final String REN__TEMPLATE_GROUPS="GROUPS";
    public static final String REN__TEMPLATE_GROUP="GROUP";
    public static final String REN__TEMPLATES="TEMPLATES";
    public static final String REN__TEMPLATE="TEMPLATE";
    public static final String REN__ROLES="ROLES";
    public static final String REN__ROLE="ROLE";
    public static final String REN__GROUPS="GROUPS";
    public static final String REN__GROUP="GROUP";
    public static final String REN__USERS="USERS";
    public static final String REN__USER="USER";
    public static final String REN__PROCESS_TYPES_ENUMERATIONS="PROCESS_TYPES";
    public static final String REN__PROCESS_TYPE="PROCESS_TYPE";
    public static final String REN__RESPONSE="response";            //Root tag
    public static final String REN__RETURNED_WORKFLOW="RETURNED_WORKFLOW";
    public static final String REN__WORKFLOW_VARIABLES="WORKFLOW_VARIABLES";
    public static final String REN__WORKFLOW_DESCRIPTION="WORKFLOW_DESCRIPTION";
    public static final String REN__WORKFLOW_CONDITIONS="WORKFLOW_GLOBAL_CONDITIONS";
    public static final String REN__WORKFLOW_CONFIGURATION="WORKFLOW_GRAPHIC_CONFIGURATION";
    public static final String REN__WORKFLOW_DYNAMIC_CONDITIONS="WORKFLOW_DYNAMIC_CONDITIONS";
    public static final String REN__TYPE_ID_FOR_CHILDREN_PROCESES="TYPE_ID_FOR_CHILDREN_PROCESES";  //Attribute

    
    
    
    public static final String REN__SQL_RESPONSE="SQL_RESPONSE";

    /**
     * The constant's name says template, but its value is WRITE_WORKFLOW_OK, so code must match
     * the tag by this value.
     */
    public static final String REN__WRITE_TEMPLATE_OK="WRITE_WORKFLOW_OK";
    
    //Attributes NODES
    
    public static final String REN__ERROR_RESPONSE="ERROR";
    public static final String REN__ERROR_MESSAGE="ERROR_MESSAGE";
    public static final String REN__ERROR_STACK_TRACE="ERROR_STACK_TRACE";
    public static final String REN__ERROR_ID="ERROR_ID";
    
    
    //Node attributes
    
    public static final String RAN__ID="ID";  //Atr
    public static final String RAN__NAME="NAME";  //Atr
    public static final String RAN__SURNAME="SURNAME";  //Atr
    public static final String RAN__GROUP_SYSTEM="SYSTEM";  //Atr
    

}
