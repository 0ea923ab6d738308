package DaltaTix;

/*
Class provides constants for describing recieving and sending messages of interaction between server and client.

The input messages has next structure
-Receiving Namespace    (enbr)
  -Receiving Commands   (rcv)
-Sending    Namespace   (scv)
-Answer     Namespace   (anbr)
    -Answer Codes       (ran)

*/
public class ICommunicationWithBuilderDescription
{

  //              COMMENTS FOR NAMESPACE COMAND
  public static final String ENBR__COMAND_CONTAINER       ="comand_container" ;//info
  /**
   * Namespace tags for incoming command messages. The peer matches these exact string values, so
   * the values, not the constant names, must stay in step on both sides.
   */
  public static final String ENBR__TEMPLATE               ="template" ;//info
  public static final String ENBR__SQL_SELECT             ="SQL_SELECT" ;//info
  public static final String ENBR__REQUST                 ="request" ;//info


//              COMMENTS FOR COMMAND FIELD
//              COMMENTS FOR NAMESPACE RECIEVE


//              COMMENTS FOR COMMAND!!!
  public static final String RCV__GET_TEMPLATE                ="GET_TEMPLATE" ;//info
  /**
   * Command names a client can send. They are compared as exact strings, case included.
   */
  public static final String RCV__WRITE_TEMPLATE              ="WRITE_TEMPLATE" ;//info
  public static final String RCV__SQL_QUERY                   ="SQL_QUERY" ;//info

//                COMMENTS FOR ATTRIBUTE NAMESPACE RECIEVE
  public static final String ANBR__CMD            ="cmd" ;//attr
  /**
   * Attribute keys carried on incoming commands.
   */
  public static final String ANBR__TEMPLATE_ID    ="template_id" ;//attr
  public static final String ANBR__GROUP_ID       ="group_id" ;//attr
  public static final String ANBR__TEMPLATE_NAME  ="template_name" ;//attr

//              COMMENTS FOR COMMAND FIELD
//              COMMENTS FOR NAMESPACE SENDING

  //              COMMENTS FOR COMMAND DESC!!!
  public static final String SCV__SELECT_ALL_ROLES                  = "SELECT_ALL_ROLES" ;//desc
  public static final String SCV__SELECT_ALL_GROUPS                 = "SELECT_ALL_GROUPS" ;//desc
  public static final String SCV__SELECT_ALL_USERS                  = "SELECT_ALL_USERS" ;//desc
  public static final String SCV__SELECT_ALL_TEMPLATES              = "SELECT_ALL_TEMPLATES" ;//desc

  //                COMMENTS FOR ATTRIBUTE OF NAMESPACE SENDING
  public static final String REN__TEMPLATE_GROUPS   = "GROUPS" ;//attr
    public static final String REN__TEMPLATE_GROUP  = "GROUP"; //attr
    public static final String REN__TEMPLATES       = "TEMPLATES";//attr
    public static final String REN__TEMPLATE        = "TEMPLATE";//attr
    public static final String REN__ROLES           = "ROLES";//attr
    public static final String REN__ROLE            = "ROLE";//attr
    public static final String REN__GROUPS          = "GROUPS";//attr
    public static final String REN__GROUP           = "GROUP";//attr
    public static final String REN__USERS           = "USERS";//attr
    public static final String REN__USER            = "USER";//attr

  //                COMMENTS FOR ATTRIBUTE OF NAMESPACE ANSWER
public static final String REN__RESPONSE    = "response" ;//info
  public static final String REN__RETURNED_WORKFLOW   = "RETURNED_WORKFLOW" ;//comment
  public static final String REN__SQL_RESPONSE        = "SQL_RESPONSE" ;//comment
  /**
   * The value WRITE_WORKFLOW_OK is what the peer sees. Renaming this constant does not change what
   * goes on the wire.
   */
  public static final String REN__WRITE_TEMPLATE_OK   = "WRITE_WORKFLOW_OK" ;//comment

  public static final String REN__ERROR_RESPONSE    = "ERROR" ;//info



//                COMMENTS FOR ANBR_ATRIBUTES ATTRIBUTES
  public static final String RAN__ID      ="ID" ;//attr
  public static final String RAN__NAME    ="NAME" ;//attr
  public static final String RAN__SURNAME ="SURNAME" ;//attr
}
