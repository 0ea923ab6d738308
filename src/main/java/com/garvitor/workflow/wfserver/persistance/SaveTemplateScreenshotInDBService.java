/*
 * Saves template screenshot bytes into two configurable tables: one row per template and picture
 * type, and one row per template and step. init must succeed first, since it copies the connection
 * settings, the table and column names and two picture-type values from a Properties object into
 * public static fields that the other methods read to build SQL. Each write opens its own
 * DriverManager connection, chooses insert or update from a caller flag, binds values to ?
 * placeholders and passes connection and statement to InternalUtils.doFinalizeDb on success and on
 * SQLException. SQL errors are logged and returned as false rather than rethrown; deletePictures
 * clears both tables for one template.
 */
package com.garvitor.workflow.wfserver.persistance;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is a persistance service, who should save templates pictures screenshots in database.
 * Two picture are saved for every template (small and large),
 * it's called as a global picture (common for all steps).
 * One picture is saved for every template AND step.
 */

public class SaveTemplateScreenshotInDBService {

    /**
     * Databases connection parameters.
     */
    public static String str__DbUrl;
    /**
     * Passed with str__DbUrl to DriverManager.getConnection on every call; init rejects a missing
     * or empty login or password.
     */
    public static String str__DbLogin;
    public static String str__DbPass;

    /**
     * Globas pictures table params.
     */
    public static String str__TableGlobalPictures;
    /**
     * Column names are spliced into SQL text as written, so they must be identifiers the database
     * accepts; only the row values travel through ? placeholders.
     */
    public static String str__GP_TemplateIdColumn;
    public static String str__GP_PictureTypeColumn;
    public static String str__GP_PictureColumn;

    /**
     * Pictures for each step table params.
     */
    public static String str__TablePictureForEachStep;
    /**
     * The template and step id columns together pick the row rewritten by the update in
     * setTemplatePictureForCurrentStep, while deletePictures matches on the template id column
     * alone.
     */
    public static String str__PS_TemplateIdColumn;
    public static String str__PS_StepIdColumn;
    public static String str__PS_PictureColumn;

    /**
     * Picture's types.
     */
    public static String str__PictureType__Small;
    /**
     * init loads and requires both values; setTemplatesGlobalPicture stores the _pictureType it
     * receives as given, without comparing it to them.
     */
    public static String str__PictureType__Large;

    /**
     * Global params and constants.
     */
    public final static String PK__DB_URL = "db.url";
    /**
     * Keys looked up in the Properties given to init; each fills the static field of matching
     * meaning, and a missing key or empty value makes init return false.
     */
    public final static String PK__DB_LOGIN = "db.login";
    public final static String PK__DB_PASS = "db.pass";

   /**
     * Globas pictures table params keys.
     */
    public final static String PK__TABLE_GLOBAL_PICTURES = "table.global_pictures";
    public final static String PK__GP_TEMPLATE_ID_COLUMN = "table.gp.template_id.column";
    public final static String PK__GP_PICTURE_TYPE_COLUMN = "table.gp.picture_type.column";
    public final static String PK__GP_PICTIRE_COLUMN = "table.gp.picture.column";

    /**
     * Pictures for each step table params keys .
     */
    public final static String PK__TABLE_PICTURES_FOR_EACH_STEP = "table.pictures_for_each_step";
    public final static String PK__PS_TEMPLATE_ID_COLUMN = "table.ps.template_id.column";
    public final static String PK__PS_STEP_ID_COLUMN = "table.ps.step_id.column";
    public final static String PK__PS_PICTURE_COLUMN = "table.ps.picture.column";

    /**
     * Picture's types keys.
     */
    public final static String PK__PICTURE_TYPE__SMALL = "picture_type.small";
    public final static String PK__PICTURE_TYPE__LARGE = "picture_type.large";

    private static Log logger = LogFactory.getLog(SaveTemplateScreenshotInDBService.class);

    /**
     * Initialize service. Load properties from config.
     * @param _prop_config - properties from config.
     * @return true if service was initialized successfully.
     */
    public static boolean init (Properties _prop_config) {
        // Checks run in a fixed order and stop at the first missing or empty value, so fields read
        // before it keep their new values, the failing field is left null or empty, and later
        // fields keep what they held before.
        String FUNCTION_PREFIX = "initialization";

        str__DbUrl = _prop_config.getProperty(PK__DB_URL);
        // Only null and zero length are rejected, so a value made of spaces passes.
        if ((str__DbUrl == null) || (str__DbUrl.length() == 0)) {
            logger.error(FUNCTION_PREFIX+" | Can't find databases url.");
            return false;
        }

        str__DbLogin = _prop_config.getProperty(PK__DB_LOGIN);
        if ((str__DbLogin == null) || (str__DbLogin.length() == 0)) {
            logger.error(FUNCTION_PREFIX+" | Can't find databases login.");
            return false;
        }

        str__DbPass = _prop_config.getProperty(PK__DB_PASS);
        if ((str__DbPass == null) || (str__DbPass.length() == 0)) {
            logger.error(FUNCTION_PREFIX+" | Can't find databases Password.");
            return false;
        }

        str__TableGlobalPictures = _prop_config.getProperty(PK__TABLE_GLOBAL_PICTURES);
        if ((str__TableGlobalPictures == null) || (str__TableGlobalPictures.length() == 0)) {
            logger.error(FUNCTION_PREFIX+" | Can't find table \"Global Pictures\" name");
            return false;
        }

        str__GP_TemplateIdColumn = _prop_config.getProperty(PK__GP_TEMPLATE_ID_COLUMN);
        if ((str__GP_TemplateIdColumn == null) || (str__GP_TemplateIdColumn.length() == 0)) {
            logger.error(FUNCTION_PREFIX+" | Can't find column \"Template's Id\" of the table \"Global Pictures\"");
            return false;
        }

        str__GP_PictureTypeColumn = _prop_config.getProperty(PK__GP_PICTURE_TYPE_COLUMN);
        if ((str__GP_PictureTypeColumn == null) || (str__GP_PictureTypeColumn.length() == 0)) {
            logger.error(FUNCTION_PREFIX+" | Can't find column \"Picture's Type\" of the table \"Global Pictures\"");
            return false;
        }

        str__GP_PictureColumn = _prop_config.getProperty(PK__GP_PICTIRE_COLUMN);
        if ((str__GP_PictureColumn == null) || (str__GP_PictureColumn.length() == 0)) {
            logger.error(FUNCTION_PREFIX+" | Can't find column \"Picture\" of the table \"Global Pictures\"");
            return false;
        }

        str__TablePictureForEachStep = _prop_config.getProperty(PK__TABLE_PICTURES_FOR_EACH_STEP);
        if ((str__TablePictureForEachStep == null) || (str__TablePictureForEachStep.length() == 0)) {
            logger.error(FUNCTION_PREFIX+" | Can't find table \"Pictures for each step\" name");
            return false;
        }

        str__PS_TemplateIdColumn = _prop_config.getProperty(PK__PS_TEMPLATE_ID_COLUMN);
        if ((str__PS_TemplateIdColumn == null) || (str__PS_TemplateIdColumn.length() == 0)) {
            logger.error(FUNCTION_PREFIX+" | Can't find column \"template's Id\" of the table \"Pictures for each step\"");
            return false;
        }

        str__PS_StepIdColumn = _prop_config.getProperty(PK__PS_STEP_ID_COLUMN);
        if ((str__PS_StepIdColumn == null) || (str__PS_StepIdColumn.length() == 0)) {
            logger.error(FUNCTION_PREFIX+" | Can't find column \"step's Id\" of the table \"Pictures for each step\"");
            return false;
        }

        str__PS_PictureColumn = _prop_config.getProperty(PK__PS_PICTURE_COLUMN);
        if ((str__PS_PictureColumn == null) || (str__PS_PictureColumn.length() == 0)) {
            logger.error(FUNCTION_PREFIX+" | Can't find column \"picture\" of the table \"Pictures for each step\"");
            return false;
        }

        str__PictureType__Small = _prop_config.getProperty(PK__PICTURE_TYPE__SMALL);
        if ((str__PictureType__Small == null) || (str__PictureType__Small.length() == 0)) {
            logger.error(FUNCTION_PREFIX+" | Can't find constant \"picture's type - small \" value");
            return false;
        }

        str__PictureType__Large = _prop_config.getProperty(PK__PICTURE_TYPE__LARGE);
        if ((str__PictureType__Large == null) || (str__PictureType__Large.length() == 0)) {
            logger.error(FUNCTION_PREFIX+" | Can't find constant \"picture's type - large \" value");
            return false;
        }

        // Reached only when all thirteen values are present and non-empty.
        return true;

    }

    /**
     * Insert or update a global picture in the database.
     * @param _templateId - id of the template.
     * @param _pictureType - type of the picture (takes big or small value).
     * @param _picture - array of bytes, which denotes picture for an inserting.
     * @param _newRecord - flag, which denotes insert or update operation
     *                     (2 pictures (small&big), should be saved for every template).
     * @return true if the picture was saved in database successfully.
     */
    public static boolean setTemplatesGlobalPicture (String _templateId,
                                                     String _pictureType,
                                                     byte[] _picture,
                                                     boolean _newRecord) {
        // Tags log lines and the doFinalizeDb label; for template t1 and type small it reads "set
        // template gloabl picture TEMPLATE'S ID|t1|PICTURE'S TYPE|small".
        String FUNCTION_PREFIX = new StringBuffer()
                .append("set template gloabl picture TEMPLATE'S ID|").append(_templateId)
                .append("|PICTURE'S TYPE|").append(_pictureType)
                .toString();

        Connection conn = null;
        PreparedStatement pstmt = null;
        String str_Sql;

        try {
            // A new connection per call with no explicit transaction, so the statement commits
            // under JDBC's default auto-commit; before a successful init the url is null,
            // DriverManager throws SQLException and the method returns false.
            conn = DriverManager.getConnection(str__DbUrl, str__DbLogin, str__DbPass);
            str_Sql = null;
            if (_newRecord) {
                // For table GP with columns TID, PTYPE and PIC this builds "insert into GP (TID,
                // PTYPE,PIC) values(?, ?, ?)"; whether a second insert for the same template and
                // type fails depends on the table's keys.
                str_Sql = new StringBuffer().append("insert into ").append(str__TableGlobalPictures)
                        .append(" (") .append(str__GP_TemplateIdColumn).append(", ")
                        .append(str__GP_PictureTypeColumn).append(",")
                        .append(str__GP_PictureColumn).append(") ")
                        .append("values(?, ?, ?)")
                        .toString();
            } else {
                // Builds "update GP set PIC=? where TID=? and PTYPE= ?"; when no row matches, zero
                // rows change and the method still returns true, so _newRecord has to reflect
                // whether the row already exists.
                str_Sql = new StringBuffer().append("update ").append(str__TableGlobalPictures).append(" set ")
                        .append(str__GP_PictureColumn).append("=? ").append("where ").append(str__GP_TemplateIdColumn)
                        .append("=? and ").append(str__GP_PictureTypeColumn)
                        .append("= ?")
                        .toString();

            }
            // The statement text holds only configured names; every caller-supplied value is bound
            // after this.
            pstmt = conn.prepareStatement(str_Sql);

            // parameter order follows the placeholders of the chosen statement
            if (_newRecord) {
                pstmt.setString(1, _templateId);
                pstmt.setString(2, _pictureType);
                pstmt.setBytes(3, _picture);
            } else {
                pstmt.setBytes(1, _picture);
                pstmt.setString(2, _templateId);
                pstmt.setString(3, _pictureType);
            }
            // The affected-row count is discarded; true means only that no SQLException was
            // thrown.
            pstmt.executeUpdate();

            // Cleanup runs on this success path and again in the catch block, labelled with the
            // class name and prefix.
            InternalUtils.doFinalizeDb(conn, pstmt, SaveTemplateScreenshotInDBService.class.getName()+"|"+FUNCTION_PREFIX.toString());

            return true;
        } catch (SQLException e) {
            // Logs prefix, table name and driver message with the exception attached, then reports
            // false instead of rethrowing.
            logger.error(new StringBuffer(FUNCTION_PREFIX)
                .append("| SQLException was caught while update/insert data to table ")
                .append(str__TableGlobalPictures).append("|").append(e.getMessage()).toString(), e);

            // conn or pstmt may still be null here when getConnection or prepareStatement was the
            // call that failed.
            InternalUtils.doFinalizeDb(conn, pstmt, SaveTemplateScreenshotInDBService.class.getName()+"|"+FUNCTION_PREFIX.toString());
            return false;
        }
    }

    /**
     * Insert or update a template picture for current step.
     * @param _templateId - the template's id.
     * @param _stepId - current step id, for which screenshot should be made.
     * @param _picture - array of bytes, which denotes picture for an inserting.
     * @param _newRecord - flag, which denotes insert or update operation.
     * @return true if the picture was saved in database successfully.
     */
    public static boolean setTemplatePictureForCurrentStep (String _templateId,
                                                            String _stepId,
                                                            byte[] _picture,
                                                            boolean _newRecord) {
        // For template t1 and step s2 the prefix reads "set template picture for current step
        // TEMPALTE ID|t1| STEP'S ID |s2", with the doubled space coming from the two literals.
        String FUNCTION_PREFIX = new StringBuffer("set template picture for current step ")
                .append(" TEMPALTE ID|").append(_templateId).append("| STEP'S ID |").append(_stepId)
                .toString();

        Connection conn = null;
        PreparedStatement pstmt = null;
        String str_Sql;

        try {
            // Same per-call connection and auto-commit behaviour as setTemplatesGlobalPicture,
            // including the SQLException path when init has not succeeded.
            conn = DriverManager.getConnection(str__DbUrl, str__DbLogin, str__DbPass);
            str_Sql = null;
            if (_newRecord) {
                // With table PS and columns TID, SID and PIC this gives "insert into PS (TID,
                // SID,PIC) values(?, ?, ?)".
                str_Sql = new StringBuffer().append("insert into ").append(str__TablePictureForEachStep)
                        .append(" (") .append(str__PS_TemplateIdColumn).append(", ")
                        .append(str__PS_StepIdColumn).append(",")
                        .append(str__PS_PictureColumn).append(") ")
                        .append("values(?, ?, ?)")
                        .toString();
              
            } else {
                // Gives "update PS set PIC=? where TID=? and SID= ?"; a missing row means zero
                // rows change yet true is returned.
                str_Sql = new StringBuffer().append("update ").append(str__TablePictureForEachStep).append(" set ")
                        .append(str__PS_PictureColumn).append("=? ").append("where ").append(str__PS_TemplateIdColumn)
                        .append("=? and ").append(str__PS_StepIdColumn).append("= ?")
                        .toString();
            }
            pstmt = conn.prepareStatement(str_Sql);

            // parameter order follows the placeholders of the chosen statement
            if (_newRecord) {
                pstmt.setString(1, _templateId);
                pstmt.setString(2, _stepId);
                pstmt.setBytes(3, _picture);
            } else {
                pstmt.setBytes(1, _picture);
                pstmt.setString(2, _templateId);
                pstmt.setString(3, _stepId);
            }
            // Success is judged only by the absence of SQLException, not by the row count.
            pstmt.executeUpdate();
            
            
            InternalUtils.doFinalizeDb(conn, pstmt, SaveTemplateScreenshotInDBService.class.getName()+"|"+FUNCTION_PREFIX.toString());

            return true;
        } catch (SQLException e) {
            logger.error(new StringBuffer(FUNCTION_PREFIX)
                .append("| SQLException was caught while update/insert data to table ")
                .append(str__TablePictureForEachStep).append("|").append(e.getMessage()).toString(), e);

            // Either resource may be null if the failure came from getConnection or
            // prepareStatement.
            InternalUtils.doFinalizeDb(conn, pstmt, SaveTemplateScreenshotInDBService.class.getName()+"|"+FUNCTION_PREFIX.toString());
            return false;
        }
    }

    /**
     * Delete pictures from databases.
     * @param _templateId - id of the template, for which pictures should be deleted.
     * @return true if all pictures was deleted correctly.
     */
    public static boolean deletePictures(String _templateId) {
      // Used only to label log lines and cleanup.
      String FUNCTION_PREFIX = new StringBuffer("delete all pictures for template |")
              .append(_templateId).toString();
      PreparedStatement stmt = null;
      Connection conn = null;

      try {
        // First pass removes every global picture row for the template, however many types it has.
        conn = DriverManager.getConnection(str__DbUrl, str__DbLogin, str__DbPass);
        stmt = conn.prepareStatement(new StringBuffer("delete from ").append(str__TableGlobalPictures)
             .append(" where ").append(str__GP_TemplateIdColumn).append("=?").toString());
        // The id is bound as a string, matching how both write methods store it.
        stmt.setString(1, _templateId);
        // Matching zero rows is not an error, so an unknown template id still reaches the second
        // delete.
        stmt.executeUpdate();

        InternalUtils.doFinalizeDb(conn, stmt, SaveTemplateScreenshotInDBService.class.getName()+"|"+FUNCTION_PREFIX.toString());
      } catch (SQLException e) {
        logger.error(new StringBuffer(FUNCTION_PREFIX)
            .append("| SQLException was caught while delete data in table ")
            .append(str__TableGlobalPictures).append("|").append(e.getMessage()).toString(), e);

        InternalUtils.doFinalizeDb(conn, stmt, SaveTemplateScreenshotInDBService.class.getName()+"|"+FUNCTION_PREFIX.toString());
        // Returning here skips the step-table delete, so step pictures for the template remain.
        return false;
      }

      try {
        // A second, separate connection: the global rows are already committed under default
        // auto-commit, so a failure in this step leaves them deleted while step rows stay and
        // false is returned.
        conn = DriverManager.getConnection(str__DbUrl, str__DbLogin, str__DbPass);
        stmt = conn.prepareStatement(new StringBuffer("delete from ").append(str__TablePictureForEachStep)
             .append(" where ").append(str__PS_TemplateIdColumn).append("=?").toString());
        stmt.setString(1, _templateId);
        stmt.executeUpdate();

        InternalUtils.doFinalizeDb(conn, stmt, SaveTemplateScreenshotInDBService.class.getName()+"|"+FUNCTION_PREFIX.toString());
        // True only when both deletes finished without SQLException.
        return true;
      } catch (SQLException e) {
        // Logged with the step table name so the log shows which of the two deletes failed.
        logger.error(new StringBuffer(FUNCTION_PREFIX)
            .append("| SQLException was caught while delete data in table ")
            .append(str__TablePictureForEachStep).append("|").append(e.getMessage()).toString(), e);

        InternalUtils.doFinalizeDb(conn, stmt, SaveTemplateScreenshotInDBService.class.getName()+"|"+FUNCTION_PREFIX.toString());
        return false;
      }
  }
}
