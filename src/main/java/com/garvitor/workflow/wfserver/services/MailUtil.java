/*
 * Sends workflow notification e-mails built from database text. `init` must run first and return
 * true. It validates every required configuration key into static fields, then reads the sender
 * address, application URL and company name from a settings table. `sendMail` then handles each
 * user id in turn. It fetches the user's name and address, loads the body and subject template
 * chosen by the mail type, fills in the `%`-delimited tokens and wraps the body in a stored header
 * and footer. It sends the HTML together with a plain-text copy made by rewriting links and
 * removing tags. Every database read opens its own connection with the URL, login and password
 * held in the static fields, so those fields are shared by all the lookups.
 */
package com.garvitor.workflow.wfserver.services;

import com.garvitor.workflow.wfserver.persistance.DocumentUtil;
import com.garvitor.workflow.wfserver.persistance.InternalUtils;
import com.garvitor.workflow.wfserver.persistance.users.UsersInformationAPI;
import com.garvitor.workflow.wfserver.stub.mail.MailService;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Builds notification mails from DB templates and sends them to users.
 * Template keys enclosed in '%' are replaced by values from the context
 * properties (see the CK__ keys) or by application settings.
 * </p>
 */
public class MailUtil {

    private static Log logger = LogFactory.getLog(MailUtil.class);


    /**
     * Mail-type codes for the `_mailType` argument of `sendMail`. Its switch maps each code that
     * has a case to one template record id. Any other value is logged as undefined and ends the
     * whole call with false.
     */
    public static final int MAIL_TYPE__SINGLE = 0;

    public static final int MAIL_TYPE__US = 1;

    public static final int MAIL_TYPE__FINISH = 2;

    public static final int MAIL_TYPE__NTSNP = 3;

    public static final int MAIL_TYPE__NTSNPPAA = 4;

    public static final int MAIL_TYPE__NTPNRTS = 5;

    public static final int MAIL_TYPE__NTTOPI = 6;

    public static final int MAIL_TYPE__NTTOPP = 7;

    /**
     * Sender address from the settings table. `init` sets it and every `sendMail` call overwrites
     * it. `__parsePattern` also substitutes it for the application e-mail token, so tokens see the
     * latest value read.
     */
    private static String str__MailFrom = "";

    /**
     * Application URL from the settings table. Only `init` assigns it, so a later change in the
     * database is not seen until `init` runs again.
     */
    private static String str__ApplicationURL = "";

    /**
     * Company name from the settings table, set in `init` and refreshed on each `sendMail` call.
     * `sendMail` uses it as the sender's display name and `__parsePattern` uses it for the
     * company-name token.
     */
    private static String str__CompanyName = "";

    /**
     * Token strings loaded from the `cpk.*` configuration keys. `__parsePattern` compares each
     * piece of text found between `%` signs against these by exact, case-sensitive equality.
     */
    private static String str__CPK_ProcessTitle = "";

    private static String str__CPK_ProcessId = "";

    private static String str__CPK_ActionTitle = "";

    private static String str__CPK_StepTitle = "";

    private static String str__CPK_TimeExpected = "";

    private static String str__CPK_ExpTime = "";

    private static String str__CPK_ApplicationUrl = "";

    private static String str__CPK_ApplicationEmail = "";

    private static String str__CPK_ProcessVariables = "";

    private static String str__CPK_CompanyName = "";

    /**
     * Template record ids from the `dbkey.*` configuration keys. Each message builder passes one
     * of them to `__getMailTextAndSubjectTemplates`, which matches it against the id column.
     */
    private static String str__DBKEY__StepSingle = "";

    private static String str__DBKEY__StepUserSelector = "";

    private static String str__DBKEY__ProcessFinish = "";

    private static String str__DBKEY__SWNPNPI = "";

    private static String str__DBKEY__SWNPPAA = "";

    private static String str__DBKEY__PWNRTS = "";

    private static String str__DBKEY__STPITPRS = "";

    /**
     * Connection settings passed to every `DriverManager.getConnection` call in this class. They
     * stay empty until `init` has read them, so lookups made before `init` have no database to
     * reach.
     */
    private static String str__DB_Url = "";

    private static String str__DB_Login = "";

    private static String str__DB_Pass = "";

    /**
     * Table read by `__getMailTextAndSubjectTemplates`. `init` first validates its own key and
     * then replaces the value with the style table name as its last property step.
     */
    private static String str__MailTemplatesTableName = "";

    /**
     * Column names used by `__getMailTextAndSubjectTemplates`. The select lists the text column
     * first and the subject column second, which fixes the result indexes 1 and 2.
     */
    private static String str__IdColumn = "";

    private static String str__EnglishTextColumn = "";

    private static String str__SubjectColumn = "";

    /**
     * Style table and its id and text columns, read by `__getMailHeader` and `__getMailFooter`.
     * `init` also copies the table name into the template table field.
     */
    private static String str__MailStyleTableName = "";

    private static String str__MSIdColumn = "";

    private static String str__MSEnglishTextColumn = "";

    /**
     * Style record ids selecting the header and footer rows in the style table.
     */
    private static String str__DBKEY__Header = "";

    private static String str__DBKEY__Footer = "";

    /**
     * Settings table laid out as name/value rows. Every resolve method selects the value column of
     * the row whose name column equals one of the setting names below.
     */
    private static String str__SettingsTableName = "";

    private static String str__SettingsColumnName = "";

    private static String str__SettingsColumnValue = "";

    /**
     * Setting names whose values give the sender address, application URL, mail server, port and
     * company name.
     */
    private static String str__DBKEY__Email = "";

    private static String str__DBKEY__ApplicationUrl = "";

    private static String str__DBKEY__MailServerName = "";

    private static String str__DBKEY__portNumber = "";

    private static String str__DBKEY__CompanyName = "";

    /**
     * Configuration property keys that `init` reads. Each value must be present and non-empty or
     * `init` fails.
     */
    private static final String PK__CPK_PROCESS_TITLE = "cpk.process_title";

    private static final String PK__CPK_PROCESS_ID = "cpk.process_id";

    private static final String PK__CPK_ACTION_TITLE = "cpk.action_title";

    private static final String PK__CPK_STEP_TITLE = "cpk.step_title";

    private static final String PK__CPK_EXPECTED_TIME = "cpk.expected_time";

    private static final String PK__CPK_EXPIRATION_TIME = "cpk.exp_time";

    private static final String PK__CPK_APPLICATION_URL = "cpk.application_url";

    private static final String PK__CPK_APPLICATION_EMAIL = "cpk.application_email";

    private static final String PK__CPK_PROCESS_VARIABLES = "cpk.process_variables";

    private static final String PK__CPK_COMPANY_NAME = "cpk.company_name";

    private static final String PK__DBKEY_STEP_SINGLE = "dbkey.step.single";

    private static final String PK__DBKEY_STEP_US = "dbkey.step.us";

    private static final String PK__DBKEY_PROCESS_FINISH = "dbkey.process_finish";

    private static final String PK__DBKEY_SWNPNPI = "dbkey.swnpnpi";

    private static final String PK__DBKEY_SWNPPAA = "dbkey.swnppaa";

    private static final String PK__DBKEY_PWNRTS = "dbkey.pwnrts";

    private static final String PK__DBKEY_STPITPRS = "dbkey.stpitrs";

    private static final String PK__DB_URL = "db.url";

    private static final String PK__DB_LOGIN = "db.login";

    private static final String PK__DB_PASS = "db.pass";

    private static final String PK__MAIL_TEMPLATE_TABLE = "table.mail_templates";

    private static final String PK__ID_COLUMN = "column.id";

    private static final String PK__ENGLISH_TEXT_COLUMN = "column.english_text";

    private static final String PK__SUBJECT_COLUMN = "column.subject";

    private static final String PK__MAIL_STYLE_TABLE = "table.mail_style";

    private static final String PK__MS_ID_COLUMN = "ms.column.id";

    private static final String PK__MS_ENGLISH_TEXT_COLUMN = "ms.column.english_text";

    private static final String PK__DBKEY_Header = "dbkey.header";

    private static final String PK__DBKEY_Footer = "dbkey.footer";

    private static final String PK__SETTINGS_TABLE = "table.settings";

    private static final String PK__SETTINGS_NAME_COLUMN = "settings.column.name";

    private static final String PK__SETTINGS_VALUE_COLUMN = "settings.column.value";

    private static final String PK__DBKEY_APP_MAIL = "dbkey.app_mail";

    private static final String PK__DBKEY_APP_URL = "dbkey.app_url";

    private static final String PK__DBKEY_MAIL_SERVER = "dbkey.mail_server";

    private static final String PK__DBKEY_PORT_NUMBER = "dbkey.port_number";

    private static final String PK__DBKEY_COMPANY_NAME = "dbkey.company_name";

    /**
     * Names under which callers place values in the `_context` properties. `__parsePattern` reads
     * them for the matching tokens. A missing entry yields null, which string concatenation
     * appends as the text "null".
     */
    public static final String CK__STEP_NAME = "step_name";

    public static final String CK__PROCESS_NAME = "process_name";

    public static final String CK__PROCESS_ID = "process_id";

    public static final String CK__TIME_INTERVAL = "time";

    public static final String CK__ACTION_NAME = "action_name";

    public static final String CK__EXPIRATION_TIME = "expiration_time";

    public static final String CK__PROCESS_VARIABLES = "process_variables";

    /**
     * Properties initialization.
     * Method read config properties and initialization corresponding fields.
     *
     * @param _prop_config - configuration properties
     * @return - true, if all properties set is correct <BR>
     *         false, if ane property from set was incorrect <BR>
     */
    public static boolean init(Properties _prop_config) {
        // Used only as a prefix in the log messages of this method.
        String FUNCTION_PREFIX = "initialization";


        // Each check below stops at the first missing or empty key and returns false. Fields
        // assigned before that point keep their new values, and fields after it keep whatever they
        // held before.
        str__CPK_ProcessTitle = _prop_config.getProperty(PK__CPK_PROCESS_TITLE);
        if (str__CPK_ProcessTitle == null || str__CPK_ProcessTitle.length() == 0) {
            logger.error(FUNCTION_PREFIX + " | Can't find common patter key  \"proceses title\" ");
            return false;
        }

        str__CPK_ProcessId = _prop_config.getProperty(PK__CPK_PROCESS_ID);
        if (str__CPK_ProcessId == null || str__CPK_ProcessId.length() == 0) {
            logger.error(FUNCTION_PREFIX + " | Can't find common patter key  \"proceses id\" ");
            return false;
        }

        str__CPK_ActionTitle = _prop_config.getProperty(PK__CPK_ACTION_TITLE);
        if (str__CPK_ActionTitle == null || str__CPK_ActionTitle.length() == 0) {
            logger.error(FUNCTION_PREFIX + " | Can't find common patter key  \"action's title\" ");
            return false;
        }

        str__CPK_StepTitle = _prop_config.getProperty(PK__CPK_STEP_TITLE);
        if (str__CPK_StepTitle == null || str__CPK_StepTitle.length() == 0) {
            logger.error(FUNCTION_PREFIX + " | Can't find common patter key  \"step's title\" ");
            return false;
        }

        str__CPK_TimeExpected = _prop_config.getProperty(PK__CPK_EXPECTED_TIME);
        if (str__CPK_TimeExpected == null || str__CPK_TimeExpected.length() == 0) {
            logger.error(FUNCTION_PREFIX + " | Can't find common patter key  \"experted time\" ");
            return false;
        }

        str__CPK_ExpTime = _prop_config.getProperty(PK__CPK_EXPIRATION_TIME);
        if (str__CPK_ExpTime == null || str__CPK_ExpTime.length() == 0) {
            logger.error(FUNCTION_PREFIX + " | Can't find common patter key  \"expiration time\" ");
            return false;
        }


        // The URL and e-mail tokens are replaced from static fields, not from the context, when a
        // template is parsed.
        str__CPK_ApplicationUrl = _prop_config.getProperty(PK__CPK_APPLICATION_URL);
        if (str__CPK_ApplicationUrl == null || str__CPK_ApplicationUrl.length() == 0) {
            logger.error(FUNCTION_PREFIX + " | Can't find common patter key  \"application url\" ");
            return false;
        }

        str__CPK_ApplicationEmail = _prop_config.getProperty(PK__CPK_APPLICATION_EMAIL);
        if (str__CPK_ApplicationEmail == null || str__CPK_ApplicationEmail.length() == 0) {
            logger.error(FUNCTION_PREFIX + " | Can't find common patter key  \"application E-mail\" ");
            return false;
        }

        str__CPK_ProcessVariables = _prop_config.getProperty(PK__CPK_PROCESS_VARIABLES);
        if (str__CPK_ProcessVariables == null || str__CPK_ProcessVariables.length() == 0) {
            logger.error(FUNCTION_PREFIX + " | Can't find common patter key  \"process variables\" ");
            return false;
        }

        str__CPK_CompanyName = _prop_config.getProperty(PK__CPK_COMPANY_NAME);
        if (str__CPK_CompanyName == null || str__CPK_CompanyName.length() == 0) {
            logger.error(FUNCTION_PREFIX + " | Can't find common patter key  \"company name\" ");
            return false;
        }


        // Template ids, one for each mail type that `sendMail` handles in its switch.
        str__DBKEY__StepSingle = _prop_config.getProperty(PK__DBKEY_STEP_SINGLE);
        if (str__DBKEY__StepSingle == null || str__DBKEY__StepSingle.length() == 0) {
            logger.error(FUNCTION_PREFIX + " | Can't find template's id - \"Single Step\"");
            return false;
        }

        str__DBKEY__StepUserSelector = _prop_config.getProperty(PK__DBKEY_STEP_US);
        if (str__DBKEY__StepUserSelector == null || str__DBKEY__StepUserSelector.length() == 0) {
            logger.error(FUNCTION_PREFIX + " | Can't find template's id - \"Step - User's Selector\"");
            return false;
        }

        str__DBKEY__ProcessFinish = _prop_config.getProperty(PK__DBKEY_PROCESS_FINISH);
        if (str__DBKEY__ProcessFinish == null || str__DBKEY__ProcessFinish.length() == 0) {
            logger.error(FUNCTION_PREFIX + " | Can't find template's id - \"Process Finish\"");
            return false;
        }

        str__DBKEY__SWNPNPI = _prop_config.getProperty(PK__DBKEY_SWNPNPI);
        if (str__DBKEY__SWNPNPI == null || str__DBKEY__SWNPNPI.length() == 0) {
            logger.error(FUNCTION_PREFIX + " | Can't find template's id - \"Step was not performed - notify process initiator\"");
            return false;
        }

        str__DBKEY__SWNPPAA = _prop_config.getProperty(PK__DBKEY_SWNPPAA);
        if (str__DBKEY__SWNPPAA == null || str__DBKEY__SWNPPAA.length() == 0) {
            logger.error(FUNCTION_PREFIX + " | Can't find template's id - \"Step was not performed - perform automatic action\"");
            return false;
        }

        str__DBKEY__PWNRTS = _prop_config.getProperty(PK__DBKEY_PWNRTS);
        if (str__DBKEY__PWNRTS == null || str__DBKEY__PWNRTS.length() == 0) {
            logger.error(FUNCTION_PREFIX + " | Can't find template's id - \"Process was not reach this state\"");
            return false;
        }

        str__DBKEY__STPITPRS = _prop_config.getProperty(PK__DBKEY_STPITPRS);
        if (str__DBKEY__STPITPRS == null || str__DBKEY__STPITPRS.length() == 0) {
            logger.error(FUNCTION_PREFIX + " | Can't find template's id - \"Send notification to process initiator, that process reach step\"");
            return false;
        }


        // The database settings and the table and column names read from here on must all be valid
        // before the settings lookups at the end of this method can run.
        str__DB_Url = _prop_config.getProperty(PK__DB_URL);
        if (str__DB_Url == null || str__DB_Url.length() == 0) {
            logger.error(FUNCTION_PREFIX + " | Can't find databases URL");
            return false;
        }

        str__DB_Login = _prop_config.getProperty(PK__DB_LOGIN);
        if (str__DB_Login == null || str__DB_Login.length() == 0) {
            logger.error(FUNCTION_PREFIX + " | Can't find databases Login");
            return false;
        }

        str__DB_Pass = _prop_config.getProperty(PK__DB_PASS);
        if (str__DB_Pass == null || str__DB_Pass.length() == 0) {
            logger.error(FUNCTION_PREFIX + " | Can't find databases Password");
            return false;
        }

        str__MailTemplatesTableName = _prop_config.getProperty(PK__MAIL_TEMPLATE_TABLE);
        if (str__MailTemplatesTableName == null || str__MailTemplatesTableName.length() == 0) {
            logger.error(FUNCTION_PREFIX + " | Can't find table \"Mail Templates\" name ");
            return false;
        }

        str__IdColumn = _prop_config.getProperty(PK__ID_COLUMN);
        if (str__IdColumn == null || str__IdColumn.length() == 0) {
            logger.error(FUNCTION_PREFIX + " | Can't find column \"Id\" name of table \"Mail Templates\" ");
            return false;
        }

        str__EnglishTextColumn = _prop_config.getProperty(PK__ENGLISH_TEXT_COLUMN);
        if (str__EnglishTextColumn == null || str__EnglishTextColumn.length() == 0) {
            logger.error(FUNCTION_PREFIX + " | Can't find column \"English Text\" name of table \"Mail Templates\" ");
            return false;
        }

        str__SubjectColumn = _prop_config.getProperty(PK__SUBJECT_COLUMN);
        if (str__SubjectColumn == null || str__SubjectColumn.length() == 0) {
            logger.error(FUNCTION_PREFIX + " | Can't find column \"Subject\" name of table \"Mail Templates\" ");
            return false;
        }

        str__MailStyleTableName = _prop_config.getProperty(PK__MAIL_STYLE_TABLE);
        if (str__MailStyleTableName == null || str__MailStyleTableName.length() == 0) {
            logger.error(FUNCTION_PREFIX + " | Can't find table \"Mail Styles\" name ");
            return false;
        }

        str__MSIdColumn = _prop_config.getProperty(PK__MS_ID_COLUMN);
        if (str__MSIdColumn == null || str__MSIdColumn.length() == 0) {
            logger.error(FUNCTION_PREFIX + " | Can't find column \"id\" name of table \"Mail Styles\" ");
            return false;
        }

        str__MSEnglishTextColumn = _prop_config.getProperty(PK__MS_ENGLISH_TEXT_COLUMN);
        if (str__MSEnglishTextColumn == null || str__MSEnglishTextColumn.length() == 0) {
            logger.error(FUNCTION_PREFIX + " | Can't find column \"English Text\" name of table \"Mail Styles\" ");
            return false;
        }

        str__DBKEY__Header = _prop_config.getProperty(PK__DBKEY_Header);
        if (str__DBKEY__Header == null || str__DBKEY__Header.length() == 0) {
            logger.error(FUNCTION_PREFIX + " | Can't find mail style record id \"Header\"");
            return false;
        }

        str__DBKEY__Footer = _prop_config.getProperty(PK__DBKEY_Footer);
        if (str__DBKEY__Footer == null || str__DBKEY__Footer.length() == 0) {
            logger.error(FUNCTION_PREFIX + " | Can't find mail style record id \"Footer\"");
            return false;
        }

        str__SettingsTableName = _prop_config.getProperty(PK__SETTINGS_TABLE);
        if (str__SettingsTableName == null || str__SettingsTableName.length() == 0) {
            logger.error(FUNCTION_PREFIX + " | Can't find table \"Settings\" name ");
            return false;
        }

        str__SettingsColumnName = _prop_config.getProperty(PK__SETTINGS_NAME_COLUMN);
        if (str__SettingsColumnName == null || str__SettingsColumnName.length() == 0) {
            logger.error(FUNCTION_PREFIX + " | Can't find column \"name\" name of table \"Settings\" ");
            return false;
        }

        str__SettingsColumnValue = _prop_config.getProperty(PK__SETTINGS_VALUE_COLUMN);
        if (str__SettingsColumnValue == null || str__SettingsColumnValue.length() == 0) {
            logger.error(FUNCTION_PREFIX + " | Can't find column \"value\" name of table \"Settings\" ");
            return false;
        }

        str__DBKEY__ApplicationUrl = _prop_config.getProperty(PK__DBKEY_APP_URL);
        if (str__DBKEY__ApplicationUrl == null || str__DBKEY__ApplicationUrl.length() == 0) {
            logger.error(FUNCTION_PREFIX + " | Can't find settings record id \"Application Url\"");
            return false;
        }


        str__DBKEY__Email = _prop_config.getProperty(PK__DBKEY_APP_MAIL);
        if (str__DBKEY__Email == null || str__DBKEY__Email.length() == 0) {
            logger.error(FUNCTION_PREFIX + " | Can't find settings record id \"Application E-Mail\"");
            return false;
        }

        str__DBKEY__MailServerName = _prop_config.getProperty(PK__DBKEY_MAIL_SERVER);
        if (str__DBKEY__MailServerName == null || str__DBKEY__MailServerName.length() == 0) {
            logger.error(FUNCTION_PREFIX + " | Can't find mail server name");
            return false;
        }

        str__DBKEY__portNumber = _prop_config.getProperty(PK__DBKEY_PORT_NUMBER);
        if (str__DBKEY__portNumber == null || str__DBKEY__portNumber.length() == 0) {
            logger.error(FUNCTION_PREFIX + " | Can't find port number DB key (" + PK__DBKEY_PORT_NUMBER + ")");
            return false;
        }

        str__DBKEY__CompanyName = _prop_config.getProperty(PK__DBKEY_COMPANY_NAME);
        if (str__DBKEY__CompanyName == null || str__DBKEY__CompanyName.length() == 0) {
            logger.error(FUNCTION_PREFIX + " | Can't find company name DB key");
            return false;
        }


        // mail templates are read from the mail style table
        str__MailTemplatesTableName = str__MailStyleTableName;
        // These three lookups rely on the URL, login, password, settings table and column names
        // validated above, so they must stay after every property check. A null result means the
        // row was missing, the query failed or the stored value was null.
        str__MailFrom = resolveApplicationMail();
        if (str__MailFrom == null) {
            logger.error(FUNCTION_PREFIX + " | Can't get Application Mail from DB.");
            return false;
        }

        // The application URL is stored exactly as read from the settings row, with no trimming or
        // checking.
        str__ApplicationURL = __createApplicationUrl();
        if (str__ApplicationURL == null) {
            logger.error(FUNCTION_PREFIX + " | Can't get Application URL from DB.");
            return false;
        }

        // The same lookup runs again inside `sendMail`, which replaces this value on each send.
        str__CompanyName = resolveCompanyName();
        if (str__CompanyName == null) {
            logger.error(FUNCTION_PREFIX + " | Can't get Company Name from  DB.");
            return false;
        }


        // Reached only when every key was non-empty and all three settings rows were found.
        return true;
    }

    /**
     * Prepare for each reference to user corresponding e-mail message
     * and send it.
     *
     * @param _users - list of user ids
     * @return - true if all mail have been sended correctly <BR>
     *         otherwise - false <BR>
     */
    public static boolean sendMail(List _users, int _mailType, Properties _context) {
        String FUNCTION_PREFIX = "send mail";

        // Cleared when a single send fails. The loop then goes on with the next user, so the
        // result reports partial failure without stopping early.
        boolean is_AllMailsSendedNormaily = true;

        int portNumber;

        // Server name and port are read from the database on every call rather than cached. A
        // changed row therefore takes effect at the next send, and a missing row stops it before
        // any mail goes out.
        String str__MailServer = resolveMailServerName();
        if (str__MailServer == null) {
            logger.error(FUNCTION_PREFIX + " | Can't get MailServer Name from  DB.");
            return false;
        }

        String strPortNumber = resolvePortNumber();
        if (strPortNumber == null) {
            logger.error(FUNCTION_PREFIX + " | Can't get MailServer Port Number from  DB.");
            return false;
        }

        // The stored value must be a plain decimal integer. For example "25" gives 25, while "25 "
        // or "smtp" throws `NumberFormatException` and the call returns false.
        try {
            portNumber = Integer.parseInt(strPortNumber);
        } catch (NumberFormatException e) {
            logger.error(FUNCTION_PREFIX + " | Wrong MailServer Port Number from  DB: " + strPortNumber);
            return false;
        }

        // Company name and sender address are read again and written into the shared static
        // fields. `__parsePattern` reads those fields, so tokens use the values fetched here.
        str__CompanyName = resolveCompanyName();
        if (str__CompanyName == null) {
            logger.error(FUNCTION_PREFIX + " | Can't get Company Name from DB.");
            return false;
        }

        str__MailFrom = resolveApplicationMail();
        if (str__MailFrom == null) {
            logger.error(FUNCTION_PREFIX + " | Can't get Application Mail from DB.");
            return false;
        }

        // The display name shown for the sender is the company name, not a separate setting.
        String str__MailFrom_Name = str__CompanyName;

        try {


            // Failing to get a name, address, template, header or footer returns false at once.
            // Users handled earlier in the loop have already been mailed. An empty list sends
            // nothing and returns true.
            for (int i = 0; i < _users.size(); i++) {

                // The list must hold user ids as strings. Any other element type throws
                // `ClassCastException`, which the `Throwable` handler below turns into false.
                String str_UserId = (String) _users.get(i);

                String str_UserName = __getUserName(str_UserId);
                if (str_UserName == null) {
                    logger.error(FUNCTION_PREFIX + "| Can't get user's name.");
                    return false;
                }

                String str_UserEmail = __getUserMail(str_UserId);
                if (str_UserEmail == null) {
                    logger.error(FUNCTION_PREFIX + "| Can't get user's e-mail.");
                    return false;
                }


                // Element 0 is the filled-in body and element 1 the filled-in subject, as returned
                // by each builder below.
                String[] strarr_MessageAndSubjText = null;
                // Template, header and footer are fetched again for every user. Each fetch is a
                // separate database query that can fail on its own.
                switch (_mailType) {

                    case MAIL_TYPE__SINGLE:
                        strarr_MessageAndSubjText = __getMessageBodyForSingleStep(_context);
                        break;

                    case MAIL_TYPE__US:
                        strarr_MessageAndSubjText = __getMessageBodyForStepUS(_context);
                        break;

                    case MAIL_TYPE__FINISH:
                        strarr_MessageAndSubjText = __getMessageBodyForProcessFinish(_context);
                        break;

                    case MAIL_TYPE__NTSNP:
                        strarr_MessageAndSubjText = __getMessageBodyForMailSNPNPI(_context);
                        break;

                    case MAIL_TYPE__NTSNPPAA:
                        strarr_MessageAndSubjText = __getMessageBodyForMailSNPPAA(_context);
                        break;

                    case MAIL_TYPE__NTPNRTS:
                        strarr_MessageAndSubjText = __getMessageBodyForMailPNRTS(_context);
                        break;

                    case MAIL_TYPE__NTTOPI:
                        strarr_MessageAndSubjText = getMessageBodyForMailSNTPITPRS(_context);
                        break;

                    // Reached for any code without a case above.
                    default:
                        logger.error(FUNCTION_PREFIX + "| undefined mail type |" + _mailType);
                        return false;
                }

                // A builder returns null only when its template record could not be read.
                if (strarr_MessageAndSubjText == null) {
                    logger.error(FUNCTION_PREFIX + " | Can't create Message and Subject. Internall Error.");
                    return false;
                }

                // The header is inserted as stored, without token replacement. Only the footer and
                // the template are passed through `__parsePattern`.
                String str_MailHeader = __getMailHeader();
                if (str_MailHeader == null) {
                    logger.error(FUNCTION_PREFIX + "| Can't get Mail Header. Internall DB Error.");
                    return false;
                }

                String str_MailFooter = __getMailFooter();
                if (str_MailFooter == null) {
                    logger.error(FUNCTION_PREFIX + "| Can't get Mail Header. Internall DB Error.");
                    return false;
                }
                // The footer sees the same context and static values as the body, so company name
                // or URL tokens can be used in it.
                str_MailFooter = __parsePattern(str_MailFooter, _context);

                // Plain concatenation: header, then body, then footer, with no separator added
                // between them.
                String str_MessageHtml = str_MailHeader + strarr_MessageAndSubjText[0] + str_MailFooter;
                // Links are rewritten before tags are removed. `stripTags` alone would drop the
                // anchor markup and lose the link target. For example, `<p><a
                // href="x.html">Go</a></p>` becomes "Go [x.html]".
                String str_MessageText = stripTags(stripHref(str_MessageHtml));

                // The send uses the recipient, sender address, plain text, HTML, subject, sender
                // display name, server and port.
                boolean is_Ok = MailService.sendMultipart(str_UserEmail,
                        str__MailFrom,
                        str_MessageText,
                        str_MessageHtml,
                        strarr_MessageAndSubjText[1],
                        str__MailFrom_Name,
                        str__MailServer,
                        portNumber);

                // A failed send is logged with the user's name and address. Only the overall flag
                // changes and the loop continues.
                if (!is_Ok) {
                    logger.error(FUNCTION_PREFIX + "| Can't send mail to " + str_UserName + "| use's e-mail |" + str_UserEmail);
                    is_AllMailsSendedNormaily = false;
                }

            }

        } catch (Throwable e) {
            // Any exception or error thrown in the loop ends the call with false. This includes
            // runtime exceptions from the user lookups, the send call or template parsing.
            e.printStackTrace();
            return false;
        }

        // True only if every user in the list was processed and every send reported success.
        return is_AllMailsSendedNormaily;
    }

    /**
     * Loads the record for the single-step template id and fills tokens in both body and subject
     * using the same context. Returns {body, subject}, or null when the record cannot be read.
     */
    private static String[] __getMessageBodyForSingleStep(Properties _context) {
        String FUNCTION_PREFIX = "get mail body for single step.";
        String[] str_Return = __getMailTextAndSubjectTemplates(str__DBKEY__StepSingle);
        if (str_Return == null) {
            logger.error(FUNCTION_PREFIX + "| Internal Error. Can't get mail template text.");
            return null;
        }

        String str_Template = str_Return[0];
        String str_Subject = str_Return[1];

        // A null template or subject column makes `StringTokenizer` throw `NullPointerException`.
        // That surfaces in the `Throwable` handler of `sendMail`.
        String str_CreatedMailBody = __parsePattern(str_Template, _context);
        String str_CreatedSubject = __parsePattern(str_Subject, _context);

        return new String[]{str_CreatedMailBody, str_CreatedSubject};
    }

    /**
     * Same steps as the single-step builder, using the user-selector template id.
     */
    private static String[] __getMessageBodyForStepUS(Properties _context) {
        String FUNCTION_PREFIX = "get mail body for step \"user's selector\".";

        String[] str_Return = __getMailTextAndSubjectTemplates(str__DBKEY__StepUserSelector);
        if (str_Return == null) {
            logger.error(FUNCTION_PREFIX + "| Internal Error. Can't get mail template text.");
            return null;
        }

        String str_Template = str_Return[0];
        String str_Subject = str_Return[1];

        String str_CreatedMailBody = __parsePattern(str_Template, _context);
        String str_CreatedSubject = __parsePattern(str_Subject, _context);

        return new String[]{str_CreatedMailBody, str_CreatedSubject};
    }

    /**
     * Same steps as the single-step builder, using the process-finish template id.
     */
    private static String[] __getMessageBodyForProcessFinish(Properties _context) {
        String FUNCTION_PREFIX = "get mail body for event  - \"process is finished\" .";

        String[] str_Return = __getMailTextAndSubjectTemplates(str__DBKEY__ProcessFinish);
        if (str_Return == null) {
            logger.error(FUNCTION_PREFIX + "| Internal Error. Can't get mail template text.");
            return null;
        }

        String str_Template = str_Return[0];
        String str_Subject = str_Return[1];

        String str_CreatedMailBody = __parsePattern(str_Template, _context);
        String str_CreatedSubject = __parsePattern(str_Subject, _context);

        return new String[]{str_CreatedMailBody, str_CreatedSubject};
    }

    /**
     * Same steps as the single-step builder, using the template id read from `dbkey.swnpnpi`.
     */
    private static String[] __getMessageBodyForMailSNPNPI(Properties _context) {
        String FUNCTION_PREFIX = "get mail body for event  - \"step was not performed - notify process initiator\" .";

        String[] str_Return = __getMailTextAndSubjectTemplates(str__DBKEY__SWNPNPI);
        if (str_Return == null) {
            logger.error(FUNCTION_PREFIX + "| Internal Error. Can't get mail template text.");
            return null;
        }

        String str_Template = str_Return[0];
        String str_Subject = str_Return[1];

        String str_CreatedMailBody = __parsePattern(str_Template, _context);
        String str_CreatedSubject = __parsePattern(str_Subject, _context);

        return new String[]{str_CreatedMailBody, str_CreatedSubject};
    }

    /**
     * Same steps as the single-step builder, using the template id read from `dbkey.swnppaa`.
     */
    private static String[] __getMessageBodyForMailSNPPAA(Properties _context) {
        String FUNCTION_PREFIX = "get mail body for event  - \"step was not performed - perform automatic action .";

        String[] str_Return = __getMailTextAndSubjectTemplates(str__DBKEY__SWNPPAA);
        if (str_Return == null) {
            logger.error(FUNCTION_PREFIX + "| Internal Error. Can't get mail template text.");
            return null;
        }

        String str_Template = str_Return[0];
        String str_Subject = str_Return[1];

        String str_CreatedMailBody = __parsePattern(str_Template, _context);
        String str_CreatedSubject = __parsePattern(str_Subject, _context);

        return new String[]{str_CreatedMailBody, str_CreatedSubject};
    }

    /**
     * Same steps as the single-step builder, using the template id read from `dbkey.pwnrts`.
     */
    private static String[] __getMessageBodyForMailPNRTS(Properties _context) {
        String FUNCTION_PREFIX = "get mail body for event  - \"step was not performed - process didn't reach this state\" .";

        String[] str_Return = __getMailTextAndSubjectTemplates(str__DBKEY__PWNRTS);
        if (str_Return == null) {
            logger.error(FUNCTION_PREFIX + "| Internal Error. Can't get mail template text.");
            return null;
        }

        String str_Template = str_Return[0];
        String str_Subject = str_Return[1];

        String str_CreatedMailBody = __parsePattern(str_Template, _context);
        String str_CreatedSubject = __parsePattern(str_Subject, _context);

        return new String[]{str_CreatedMailBody, str_CreatedSubject};
    }

    /**
     * Opens a new connection and selects the text and subject columns of the row whose id column
     * equals `_key`. The key is placed in a single-quoted SQL literal. Returns {text, subject}
     * from the first matching row, or null when no row matches or an `SQLException` occurs.
     * Connection, statement and result set are released on each of these paths.
     */
    private static String[] __getMailTextAndSubjectTemplates(String _key) {
        String FUNCTION_PREFIX = "get mail template for key |" + _key;

        Connection conn = null;
        Statement stmt = null;
        ResultSet rset = null;
        String str_TemplateBody = null;
        String str_SubjectTemplate = null;
        try {

            conn = DriverManager.getConnection(str__DB_Url, str__DB_Login, str__DB_Pass);

            stmt = conn.createStatement();

            String str_SQL = "select "
                    + str__EnglishTextColumn + ", " + str__SubjectColumn
                    + " from " + str__MailTemplatesTableName
                    + " where " + str__IdColumn + " ='" + _key + "'";

            rset = stmt.executeQuery(str_SQL);
            // An empty result means no template has this id. Resources are released here because
            // this early return skips the release below.
            if (!rset.next()) {
                logger.error(FUNCTION_PREFIX + "| cant find record in DB");
                InternalUtils.doFinalizeDb(
                        conn, stmt, rset, DocumentUtil.class.getName() + ":" + FUNCTION_PREFIX);
                return null;
            }

            // Indexes follow the select list: 1 is the text column and 2 the subject column.
            // Either can be null if the stored column is null.
            str_TemplateBody = rset.getString(1);
            str_SubjectTemplate = rset.getString(2);

            // Released before the method returns so that each call leaves no open connection on
            // success.
            InternalUtils.doFinalizeDb(
                    conn, stmt, rset, DocumentUtil.class.getName() + ":" + FUNCTION_PREFIX);


        } catch (SQLException e) {
            logger.error(FUNCTION_PREFIX + " | SQLException was caught while select  data " +
                    "from table  " + str__MailTemplatesTableName + "|" + e.getMessage(), e);
            // A failure in `getConnection` leaves `conn`, `stmt` and `rset` null when they are
            // passed here.
            InternalUtils.doFinalizeDb(
                    conn, stmt, rset, DocumentUtil.class.getName() + ":" + FUNCTION_PREFIX);
            return null;
        }

        return new String[]{str_TemplateBody, str_SubjectTemplate};
    }

    /**
     * Same steps as the single-step builder, using the template id read from `dbkey.stpitrs`. It
     * serves the `MAIL_TYPE__NTTOPI` case in `sendMail`.
     */
    private static String[] getMessageBodyForMailSNTPITPRS(Properties _context) {
        String FUNCTION_PREFIX = "get mail body for event  - \"send notification to process initiator .";

        String[] str_Return = __getMailTextAndSubjectTemplates(str__DBKEY__STPITPRS);
        if (str_Return == null) {
            logger.error(FUNCTION_PREFIX + "| Internal Error. Can't get mail template text.");
            return null;
        }

        String str_Template = str_Return[0];
        String str_Subject = str_Return[1];

        String str_CreatedMailBody = __parsePattern(str_Template, _context);
        String str_CreatedSubject = __parsePattern(str_Subject, _context);

        return new String[]{str_CreatedMailBody, str_CreatedSubject};
    }

    /**
     * Delegates to the users API. A null result makes `sendMail` stop with false.
     */
    private static String __getUserMail(String _userId) {
        return UsersInformationAPI.getUserEmail(_userId);
    }

    /**
     * Delegates to the users API. `sendMail` uses the name only for log text and for the null
     * check.
     */
    private static String __getUserName(String _userId) {
        return UsersInformationAPI.getUserName(_userId);
    }

    /**
     * Reads the style-table text whose id equals the configured header id and returns it
     * unmodified. Returns null when the row is missing or the query fails, with resources released
     * on every path.
     */
    private static String __getMailHeader() {
        String FUNCTION_PREFIX = "get mail header |";

        Connection conn = null;
        Statement stmt = null;
        ResultSet rset = null;
        String str_MailHeader = null;
        try {

            conn = DriverManager.getConnection(str__DB_Url, str__DB_Login, str__DB_Pass);

            stmt = conn.createStatement();

            String str_SQL = "select "
                    + str__MSEnglishTextColumn
                    + " from " + str__MailStyleTableName
                    + " where " + str__MSIdColumn + " ='" + str__DBKEY__Header + "'";

            rset = stmt.executeQuery(str_SQL);
            if (!rset.next()) {
                logger.error(FUNCTION_PREFIX + "| cant find record in DB");
                InternalUtils.doFinalizeDb(
                        conn, stmt, rset, DocumentUtil.class.getName() + ":" + FUNCTION_PREFIX);
                return null;
            }

            str_MailHeader = rset.getString(1);

            InternalUtils.doFinalizeDb(
                    conn, stmt, rset, DocumentUtil.class.getName() + ":" + FUNCTION_PREFIX);


        } catch (SQLException e) {
            logger.error(FUNCTION_PREFIX + " | SQLException was caught while select  data " +
                    "from table  " + str__MailStyleTableName + "|" + e.getMessage(), e);
            InternalUtils.doFinalizeDb(
                    conn, stmt, rset, DocumentUtil.class.getName() + ":" + FUNCTION_PREFIX);
            return null;
        }
        return str_MailHeader;
    }

    /**
     * Reads the style-table text whose id equals the configured footer id, in the same way as
     * `__getMailHeader`. The local variable and log prefix name a header, but the query uses the
     * footer id.
     */
    private static String __getMailFooter() {
        String FUNCTION_PREFIX = "get mail header |";

        Connection conn = null;
        Statement stmt = null;
        ResultSet rset = null;
        String str_MailHeader = null;
        try {

            conn = DriverManager.getConnection(str__DB_Url, str__DB_Login, str__DB_Pass);

            stmt = conn.createStatement();

            String str_SQL = "select "
                    + str__MSEnglishTextColumn
                    + " from " + str__MailStyleTableName
                    + " where " + str__MSIdColumn + " ='" + str__DBKEY__Footer + "'";

            rset = stmt.executeQuery(str_SQL);
            if (!rset.next()) {
                logger.error(FUNCTION_PREFIX + "| cant find record in DB");
                InternalUtils.doFinalizeDb(
                        conn, stmt, rset, DocumentUtil.class.getName() + ":" + FUNCTION_PREFIX);
                return null;
            }

            str_MailHeader = rset.getString(1);

            InternalUtils.doFinalizeDb(
                    conn, stmt, rset, DocumentUtil.class.getName() + ":" + FUNCTION_PREFIX);


        } catch (SQLException e) {
            logger.error(FUNCTION_PREFIX + " | SQLException was caught while select  data " +
                    "from table  " + str__MailStyleTableName + "|" + e.getMessage(), e);
            InternalUtils.doFinalizeDb(
                    conn, stmt, rset, DocumentUtil.class.getName() + ":" + FUNCTION_PREFIX);
            return null;
        }
        return str_MailHeader;
    }

    /**
     * Splits the pattern on `%` and rebuilds it. Each piece equal to a configured token is
     * replaced by its value, and every other piece is copied without the `%` signs. For example,
     * with `str__CPK_StepTitle` set to "STEP" and `step_name` set to "Review", "Go to %STEP% now"
     * gives pieces "Go to ", "STEP" and " now", producing "Go to Review now". A literal "50%"
     * comes out as "50".
     */
    private static String __parsePattern(String _pattern, Properties _patternValues) {
        // `StringTokenizer` drops the delimiters and never returns empty pieces, so "%%" adds
        // nothing. Plain text outside `%` pairs is compared too: a whole piece equal to a token
        // value is replaced even without `%` around it.
        StringTokenizer st = new StringTokenizer(_pattern, "%");

        String str_ParsedText = "";

        while (st.hasMoreTokens()) {
            String str_Token = st.nextToken();

            // Checks run in this order and the first match wins. If two configuration keys held
            // the same token, only the earlier one would ever be substituted.
            if (str_Token.equals(str__CPK_ProcessTitle)) {
                str_ParsedText = str_ParsedText + _patternValues.getProperty(CK__PROCESS_NAME);
                continue;
            }

            if (str_Token.equals(str__CPK_ProcessId)) {
                str_ParsedText = str_ParsedText + _patternValues.getProperty(CK__PROCESS_ID);
                continue;
            }

            if (str_Token.equals(str__CPK_ActionTitle)) {
                str_ParsedText = str_ParsedText + _patternValues.getProperty(CK__ACTION_NAME);
                continue;
            }

            if (str_Token.equals(str__CPK_StepTitle)) {
                str_ParsedText = str_ParsedText + _patternValues.getProperty(CK__STEP_NAME);
                continue;
            }

            if (str_Token.equals(str__CPK_TimeExpected)) {
                str_ParsedText = str_ParsedText + _patternValues.getProperty(CK__TIME_INTERVAL);
                continue;
            }

            if (str_Token.equals(str__CPK_ExpTime)) {
                str_ParsedText = str_ParsedText + _patternValues.getProperty(CK__EXPIRATION_TIME);
                continue;
            }

            if (str_Token.equals(str__CPK_ProcessVariables)) {
                str_ParsedText = str_ParsedText + _patternValues.getProperty(CK__PROCESS_VARIABLES);
                continue;
            }

            // These three tokens take values held in static fields, so they reflect the last
            // `init` or `sendMail` lookup rather than the context.
            if (str_Token.equals(str__CPK_ApplicationUrl)) {
                str_ParsedText = str_ParsedText + str__ApplicationURL;
                continue;
            }

            if (str_Token.equals(str__CPK_ApplicationEmail)) {
                str_ParsedText = str_ParsedText + str__MailFrom;
                continue;
            }

            if (str_Token.equals(str__CPK_CompanyName)) {
                str_ParsedText = str_ParsedText + str__CompanyName;
                continue;
            }

            // Text that matches no token is appended without the `%` signs that surrounded it. A
            // misspelled token such as `%STPE%` therefore appears as "STPE".
            str_ParsedText = str_ParsedText + str_Token;
        }
        return str_ParsedText;
    }

    /**
     * Returns the value of the settings row named by the application-mail setting, or null when
     * the row is missing or the query fails. The `finally` block releases the connection on every
     * path, including both early returns.
     */
    private static String resolveApplicationMail() {
        String FUNCTION_PREFIX = "resolve application mail |";

        Connection conn = null;
        Statement stmt = null;
        ResultSet rset = null;
        String str_Mail = null;
        try {

            conn = DriverManager.getConnection(str__DB_Url, str__DB_Login, str__DB_Pass);
            stmt = conn.createStatement();

            String str_SQL = "select "
                    + str__SettingsColumnValue
                    + " from " + str__SettingsTableName
                    + " where " + str__SettingsColumnName + " ='" + str__DBKEY__Email + "'";

            rset = stmt.executeQuery(str_SQL);
            // Only the first matching row is read. Further rows with the same name are ignored.
            if (!rset.next()) {
                logger.error(FUNCTION_PREFIX + "| cant find record in DB");
                return null;
            }

            // A null column value is returned as null, which `init` and `sendMail` treat the same
            // as a missing row.
            str_Mail = rset.getString(1);

        } catch (SQLException e) {
            logger.error(FUNCTION_PREFIX + " | SQLException was caught while select  data " +
                    "from table  " + str__SettingsTableName + "|" + e.getMessage(), e);
            return null;
        } finally {
            // Runs after the return value is computed, so the early returns inside the `try` still
            // release resources.
            InternalUtils.doFinalizeDb(
                    conn, stmt, rset, DocumentUtil.class.getName() + ":" + FUNCTION_PREFIX);
        }
        return str_Mail;
    }

    /**
     * Returns the value of the settings row named by the application-URL setting as stored, or
     * null when the row is missing or the query fails. Resources are released explicitly on each
     * path.
     */
    private static String __createApplicationUrl() {
        String FUNCTION_PREFIX = "create application URL |";

        Connection conn = null;
        Statement stmt = null;
        ResultSet rset = null;
        String str_ApplicationURL = null;
        try {

            conn = DriverManager.getConnection(str__DB_Url, str__DB_Login, str__DB_Pass);
            stmt = conn.createStatement();

            String str_SQL = "select "
                    + str__SettingsColumnValue
                    + " from " + str__SettingsTableName
                    + " where " + str__SettingsColumnName + " ='" + str__DBKEY__ApplicationUrl + "'";

            rset = stmt.executeQuery(str_SQL);
            if (!rset.next()) {
                logger.error(FUNCTION_PREFIX + "| cant find record in DB");
                InternalUtils.doFinalizeDb(
                        conn, stmt, rset, DocumentUtil.class.getName() + ":" + FUNCTION_PREFIX);
                return null;
            }

            str_ApplicationURL = rset.getString(1);

            InternalUtils.doFinalizeDb(
                    conn, stmt, rset, DocumentUtil.class.getName() + ":" + FUNCTION_PREFIX);

        } catch (SQLException e) {
            logger.error(FUNCTION_PREFIX + " | SQLException was caught while select  data " +
                    "from table  " + str__SettingsTableName + "|" + e.getMessage(), e);
            InternalUtils.doFinalizeDb(
                    conn, stmt, rset, DocumentUtil.class.getName() + ":" + FUNCTION_PREFIX);
            return null;
        }
        return str_ApplicationURL;
    }

    /**
     * Returns the value of the settings row named by the mail-server setting, or null when the row
     * is missing or the query fails. The `finally` block releases resources on every path.
     */
    private static String resolveMailServerName() {
        String FUNCTION_PREFIX = "resolve mail server name |";

        Connection conn = null;
        Statement stmt = null;
        ResultSet rset = null;
        String str_MailServer = null;
        try {

            conn = DriverManager.getConnection(str__DB_Url, str__DB_Login, str__DB_Pass);
            stmt = conn.createStatement();

            String str_SQL = "select "
                    + str__SettingsColumnValue
                    + " from " + str__SettingsTableName
                    + " where " + str__SettingsColumnName + " ='" + str__DBKEY__MailServerName + "'";

            rset = stmt.executeQuery(str_SQL);
            if (!rset.next()) {
                logger.error(FUNCTION_PREFIX + "| cant find record in DB");
                return null;
            }

            str_MailServer = rset.getString(1);

        } catch (SQLException e) {
            logger.error(FUNCTION_PREFIX + " | SQLException was caught while select  data " +
                    "from table  " + str__SettingsTableName + "|" + e.getMessage(), e);
            return null;
        } finally {
            InternalUtils.doFinalizeDb(
                    conn, stmt, rset, DocumentUtil.class.getName() + ":" + FUNCTION_PREFIX);
        }
        return str_MailServer;
    }

    /**
     * Returns the port value as text from the settings row named by the port setting. `sendMail`
     * parses it into an integer. Returns null when the row is missing or the query fails.
     */
    private static String resolvePortNumber() {
        String FUNCTION_PREFIX = "resolve mail server port number |";

        Connection conn = null;
        Statement stmt = null;
        ResultSet rset = null;
        String str_PortNumber = null;
        try {

            conn = DriverManager.getConnection(str__DB_Url, str__DB_Login, str__DB_Pass);
            stmt = conn.createStatement();

            String str_SQL = "select "
                    + str__SettingsColumnValue
                    + " from " + str__SettingsTableName
                    + " where " + str__SettingsColumnName + " ='" + str__DBKEY__portNumber + "'";

            rset = stmt.executeQuery(str_SQL);
            if (!rset.next()) {
                logger.error(FUNCTION_PREFIX + "| cant find record in DB");
                return null;
            }

            str_PortNumber = rset.getString(1);

        } catch (SQLException e) {
            logger.error(FUNCTION_PREFIX + " | SQLException was caught while select  data " +
                    "from table  " + str__SettingsTableName + "|" + e.getMessage(), e);
            return null;
        } finally {
            InternalUtils.doFinalizeDb(
                    conn, stmt, rset, DocumentUtil.class.getName() + ":" + FUNCTION_PREFIX);
        }
        return str_PortNumber;
    }

    /**
     * Returns the value of the settings row named by the company-name setting, or null when the
     * row is missing or the query fails. Called from both `init` and `sendMail`.
     */
    private static String resolveCompanyName() {
        String FUNCTION_PREFIX = "create company name |";

        Connection conn = null;
        Statement stmt = null;
        ResultSet rset = null;
        String str_CompanyName = null;
        try {

            conn = DriverManager.getConnection(str__DB_Url, str__DB_Login, str__DB_Pass);
            stmt = conn.createStatement();

            String str_SQL = "select "
                    + str__SettingsColumnValue
                    + " from " + str__SettingsTableName
                    + " where " + str__SettingsColumnName + " ='" + str__DBKEY__CompanyName + "'";

            rset = stmt.executeQuery(str_SQL);
            if (!rset.next()) {
                logger.error(FUNCTION_PREFIX + "| cant find record in DB");
                InternalUtils.doFinalizeDb(
                        conn, stmt, rset, DocumentUtil.class.getName() + ":" + FUNCTION_PREFIX);
                return null;
            }

            str_CompanyName = rset.getString(1);

            InternalUtils.doFinalizeDb(
                    conn, stmt, rset, DocumentUtil.class.getName() + ":" + FUNCTION_PREFIX);

        } catch (SQLException e) {
            logger.error(FUNCTION_PREFIX + " | SQLException was caught while select  data " +
                    "from table  " + str__SettingsTableName + "|" + e.getMessage(), e);
            InternalUtils.doFinalizeDb(
                    conn, stmt, rset, DocumentUtil.class.getName() + ":" + FUNCTION_PREFIX);
            return null;
        }
        return str_CompanyName;
    }

    /**
     * Rewrites each anchor element into its link text followed by the `href` value in brackets.
     * For example, `<a class="b" href="doc.html">Read</a>` becomes "Read [doc.html]".
     */
    private static String stripHref(String html) {
        // `(?i)` makes the match case-insensitive. The reluctant groups stop at the first closing
        // quote, the first `>` and the first `</a>`. A single or double quote is accepted at each
        // end. Because `.` does not match a line break here, an anchor spread over lines is left
        // unchanged for `stripTags`.
        String regex = "(?i)<a(.*?)href\\s*=\\s*[\"\'](.*?)[\"\'](.*?)>(.*?)</a>";
        // `$4` is the link text and `$2` the `href` value. Markup nested inside the link text is
        // kept and removed later by `stripTags`.
        return html.replaceAll(regex, "$4 [$2]");
    }

    /**
     * Removes everything from each `<` to the next `>` and keeps the text between tags. Entities
     * such as `&amp;` are not decoded. Tracing `<b>Hi</b>`: the first tag is skipped, "Hi" is kept
     * and the closing tag is skipped, giving "Hi".
     */
    private static String stripTags(String line) {

        // Find first open tag, quickly exit if none
        int firstOpenTagIndex = line.indexOf('<');
        // Text with no `<` is returned as is, without copying.
        if (firstOpenTagIndex < 0)
            return line;

        boolean tagStarted = false;
        boolean skip = false;

        // Text before the first `<` cannot be inside a tag, so it is copied in one step.
        String temp = line.substring(0, firstOpenTagIndex);

        for (int i = firstOpenTagIndex; i < line.length(); i++) {

            // Reset for every character, so only the `>` that closes a tag is suppressed by it.
            skip = false;

            // A `<` found inside a tag is treated as tag content, not as the start of a new tag.
            if (line.charAt(i) == '<' && !tagStarted) {
                tagStarted = true;
            } else {
                if (line.charAt(i) == '>' && tagStarted) {
                    // A `>` that is the last character leaves `tagStarted` true. It is still
                    // dropped because the loop then ends. A `>` outside any tag is copied as text.
                    if (i < line.length() - 1) {
                        tagStarted = false;
                        skip = true;
                    }
                }
            }

            // While inside a tag, or on the closing `>`, nothing is copied. A `<` that is never
            // closed drops everything after it.
            if (!tagStarted & !skip) {
                // Builds the result by repeated string concatenation, one character per step.
                temp += line.charAt(i);
            }
        }

        return temp;
    }

}
