/*
 * Manages document rows in a configured objects table: checking documents out to a user, moving
 * them between folders, and replacing a master document with a copy of a draft as a new version.
 * Table and column names and database credentials come from a Properties object given to init, and
 * every SQL call goes through a DBCommunicator kept one per thread. updateDocument chains the
 * other helpers: it loads the master and draft rows and checks folder permission or ownership. It
 * then allocates an id from a sequence table under a class lock, copies the draft's file and
 * indexing files to a path obtained from a service proxy over HTTP, inserts the new row and
 * repoints references to the old id. Folder permissions are read from areas_access, first for the
 * user and then for the user's groups.
 */
package com.garvitor.workflow.wfserver.persistance;

import com.garvitor.workflow.DaltaTix.CommunicationLibraryFactory;
import com.garvitor.workflow.DaltaTix.HttpCommunicationLibrary;
import com.garvitor.workflow.DaltaTix.HttpsCommunicationLibrary;
import com.garvitor.workflow.wfserver.persistance.users.UsersInformationAPI;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Every member is static, so the configuration read by init and the per-thread communicators are
 * shared by all callers in the class loader; until init has succeeded the table and column fields
 * below are empty strings.
 */
public class DocumentUtil {
    
    /**
     * Starts as null rather than empty; a thread's communicator reads this field when that thread
     * first asks for one, so a thread that reaches the database before init builds its
     * communicator with a null URL and keeps it.
     */
    private static String str__DB_Url = null;
    private static String str__DB_Login = "";
    private static String str__DB_Pass = "";
    /**
     * Table and column names spliced verbatim into SQL text; init fills each one from the property
     * named by the matching PK__ key below.
     */
    private static String str__ObjectsTable = "";
    private static String str__IdColumn = "";
    private static String str__CheckOutColumn = "";
    private static String str__ObjectIdSeqTable = "";
    private static String str__ObjectIdSeqColumn = "";
    private static String str__TableSettings = "";
    private static String str__ColumnSettingsName = "";
    private static String str__ColumnSettingsValue = "";
    private static String str__ValueSettingsDocumentsDir = "";
    

    /**
     * Property keys that init looks up; each must map to a non-empty value, or init logs which one
     * is missing and returns false.
     */
    private static final String PK__DB_URL = "db.url";
    private static final String PK__DB_LOGIN = "db.login";
    private static final String PK__DB_PASS = "db.pass";
    private static final String PK__DB_TABLE_OBJECTS = "table.objects";
    private static final String PK__DB_COLUMN_ID = "column.id";
    private static final String PK__DB_COLUMN_CHECK_OUT = "column.check_out";
    private static final String PK__DB_TABLE_OBJECT_ID_SEQ = "table.object_id_seq";
    private static final String PK__DB_COLUMN_OBJECT_ID_SEQ = "column.object_id_seq";
    private static final String PK__DB_TABLE_SETTINGS = "table.settings";
    private static final String PK__DB_COLUMN_SETTINGS_NAME = "column.settings.name";
    private static final String PK__DB_COLUMN_SETTINGS_VALUE = "column.settings.value";
    private static final String PK__DB_VALUE_SETTINGS_DOCUMENTS_DIR = "value.settings.documents_dir";
    
    
    /**
     * Each thread gets its own DBCommunicator, built lazily on that thread's first
     * getDBCommunicator call from the connection fields as they stand at that moment; a later init
     * does not reach a communicator already created on a thread.
     */
    private static ThreadLocal threadLocalIntranetDBCommunicator = new ThreadLocal() {
        protected Object initialValue() {
            DBCommunicator dbCommunicator = new DBCommunicator(str__DB_Url, str__DB_Login, str__DB_Pass);
            return (dbCommunicator);
        }
    };

    
    /**
     * Passed to isUserHasFolderPermission as the weakest code a caller accepts; updateDocument and
     * moveDocumentToFolder both ask for PERMISSION_WRITE.
     */
    public static final int PERMISSION_OWNER = 4;
    public static final int PERMISSION_WRITE = 5;
    public static final int PERMISSION_READ  = 7;
    public static final int PERMISSION_NOTIFY = 8;
    
    private static final Log logger = LogFactory.getLog(DocumentUtil.class);
    
    /**
     * Copies the twelve settings from the given Properties into the static fields in a fixed order
     * and stops at the first one that is missing or empty, returning false; fields read before
     * that point keep their new values and later ones keep what they held. Returns true only when
     * all twelve are present, and a null Properties throws NullPointerException on the first
     * lookup.
     */
    public static boolean init(Properties _prop_config) {
        final String FUNCTION_PREFIX = "initialization";
        str__DB_Url = _prop_config.getProperty(PK__DB_URL);
        if((str__DB_Url == null) || (str__DB_Url.length() == 0)){
            logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(" | ").append("Can't find databases url").toString());
            return false;
        }
        
        str__DB_Login = _prop_config.getProperty(PK__DB_LOGIN);
        if((str__DB_Login == null) || (str__DB_Login.length() == 0)){
            logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(" | ").append("Can't find databases login").toString());
            return false;
        }

        str__DB_Pass = _prop_config.getProperty(PK__DB_PASS);
        if((str__DB_Pass == null) || (str__DB_Pass.length() == 0)){
            logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(" | ").append("Can't find databases password").toString());
            return false;
        }

        str__ObjectsTable = _prop_config.getProperty(PK__DB_TABLE_OBJECTS);
        if((str__ObjectsTable == null) || (str__ObjectsTable.length() == 0)){
            logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(" | ").append("Can't find table \"Objects\" name.").toString());
            return false;
        }

        str__CheckOutColumn = _prop_config.getProperty(PK__DB_COLUMN_CHECK_OUT);
        if((str__CheckOutColumn == null) || (str__CheckOutColumn.length() == 0)){
            logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(" | ").append("Can't find column \"Check Out\" name. ").toString());
            return false;
        }

        str__IdColumn = _prop_config.getProperty(PK__DB_COLUMN_ID);
        if((str__IdColumn == null) || (str__IdColumn.length() == 0)){
            logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(" | ").append("Can't find column \"Id\" name. ").toString());
            return false;
        }

        str__ObjectIdSeqTable = _prop_config.getProperty(PK__DB_TABLE_OBJECT_ID_SEQ);
        if((str__ObjectIdSeqTable == null) || (str__ObjectIdSeqTable.length() == 0)){
            logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(" | ").append("Can't find table name for objects id sequence(initial parameter: ").append(PK__DB_TABLE_OBJECT_ID_SEQ).append(").").toString());
            return false;
        }

        str__ObjectIdSeqColumn = _prop_config.getProperty(PK__DB_COLUMN_OBJECT_ID_SEQ);
        if((str__ObjectIdSeqColumn == null) || (str__ObjectIdSeqColumn.length() == 0)){
            logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(" | ").append("Can't find column name for objects id sequence(initial parameter: ").append(PK__DB_COLUMN_OBJECT_ID_SEQ).append(").").toString());
            return false;
        }

        str__TableSettings = _prop_config.getProperty(PK__DB_TABLE_SETTINGS);
        if((str__TableSettings == null) || (str__TableSettings.length() == 0)){
            logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(" | ").append("Can't find table name for GarviTor settings(initial parameter: ").append(PK__DB_TABLE_SETTINGS).append(").").toString());
            return false;
        }

        str__ColumnSettingsName = _prop_config.getProperty(PK__DB_COLUMN_SETTINGS_NAME);
        if((str__ColumnSettingsName == null) || (str__ColumnSettingsName.length() == 0)){
            logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(" | ").append("Can't find column name for GarviTor settings names(initial parameter: ").append(PK__DB_COLUMN_SETTINGS_NAME).append(").").toString());
            return false;
        }

        str__ColumnSettingsValue = _prop_config.getProperty(PK__DB_COLUMN_SETTINGS_VALUE);
        if((str__ColumnSettingsValue == null) || (str__ColumnSettingsValue.length() == 0)){
            logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(" | ").append("Can't find column name for GarviTor settings values(initial parameter: ").append(PK__DB_COLUMN_SETTINGS_VALUE).append(").").toString());
            return false;
        }

        str__ValueSettingsDocumentsDir = _prop_config.getProperty(PK__DB_VALUE_SETTINGS_DOCUMENTS_DIR);
        if((str__ValueSettingsDocumentsDir == null) || (str__ValueSettingsDocumentsDir.length() == 0)){
            logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(" | ").append("Can't find GarviTor parameter name for documents directory(initial parameter: ").append(PK__DB_VALUE_SETTINGS_DOCUMENTS_DIR).append(").").toString());
            return false;
        }

        return (true);
    }
    
    /**
     * <br>
     * Updates the "Check Out" column in the "Objects" table for each of the given documents,
     * setting it to the given user.
     * <BR>
     * Method can return "true" only in the case when no any kind of error occurred.
     *
     * @param _documents     collection of documents to be updated
     * (each item of the collection has type String)
     *
     * @param _userId        user who wants to update "Check Out" property of documents
     *
     */
    public static boolean updateDocumentCheckOutProperty(List _documents, String _userId) {
        
        final String FUNCTION_PREFIX = new StringBuffer().append("update document's \"Check Out\" Property. USER_ID|").append(_userId).toString();
        
        // Declared outside the loop so the catch block can report which document id was being
        // processed when the failure happened.
        String str_DocumentId = null;
        
        
        try {
            // The session opened here is closed in the finally block whichever way the method
            // exits, including the early true return.
            openDBSession();
            
            // Each item is cast to String; an empty list issues no statement and returns true.
            // Statements run one at a time, so when the third id fails the first two updates have
            // already been sent and are not undone here.
            for(int i = 0; i<_documents.size(); i++) {
                
                str_DocumentId = (String)_documents.get(i);
                // Both values pass through toNumericLiteral, so a null user id becomes the SQL
                // keyword null and clears the column, while a non-numeric id raises SQLException
                // and ends the loop through the catch below. Example: user "7" and document "15"
                // give update <objects> set <check_out>=7 where <id> = 15.
                String str_SQL =
                    new StringBuffer().
                        append("update ").append(str__ObjectsTable).
                        append(" set ").append(str__CheckOutColumn).append("=").
                        append(toNumericLiteral(_userId)).
                        append(" where ").append(str__IdColumn).append(" = ").append(toNumericLiteral(str_DocumentId)).toString();

                executeUpdate(str_SQL);

            }

            return (true);

        } catch(SQLException e) {

            logger.error(new StringBuffer().
                            append(FUNCTION_PREFIX).append(" | ").
                            append("SQLException was caught while update data in table  ").
                            append(str__ObjectsTable).append(" Document ID|").
                            append(str_DocumentId).append("|").
                            append(e.getMessage()).toString(), e);

            return (false);
            
        } finally {
            
            closeDBSession();
            
        }
        
    }
    
    
    
    /**
     * Moves a document by setting its area column to the folder id, after checking that the user
     * holds write or stronger permission on the destination folder; the folder the document leaves
     * is not checked. Returns false when the permission lookup fails, the permission is missing or
     * the update fails.
     */
    public static boolean moveDocumentToFolder(String documentId, String folderId, String userId) {
    	String FUNCTION_PREFIX = new StringBuffer().append("moveDocumentToFolder: documentId=[").append(documentId).append("]  ").
										append("folderId=[").append(folderId).append("] ").
										append("userId=[").append(userId).append("]").toString();
    	
    	boolean isUserAllowedToMoveDocument = false;
    	try {
			// A user-level row in areas_access decides alone; group rows are consulted only when
			// the user has no row for this folder.
			isUserAllowedToMoveDocument = isUserHasFolderPermission(userId, folderId, DocumentUtil.PERMISSION_WRITE);
		} catch (SQLException e) {
			logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(" | ").append("SQLException caught resolving user permissions: ").append(e.getMessage()).toString(), e);
            return (false);
		}
    	
    	if(!isUserAllowedToMoveDocument) {
    		logger.warn(new StringBuffer().append(FUNCTION_PREFIX).append(" | ").
    						append("User with id = ").append(userId).append(" has no permissions to change destination folder with id = ").append(folderId).
    						toString());
    		
    		return (false);
    	}
    	
    	try {
	    	// The column name area is fixed here rather than taken from configuration, matching
	    	// DocumentInformation.COLUMN_AREA; both ids go through toNumericLiteral, so a
	    	// non-numeric id fails before any update runs.
	    	String moveDocumentToFolderSql = new StringBuffer().
												append("UPDATE ").append(str__ObjectsTable).
												append(" SET ").append("area").append("=").append(toNumericLiteral(folderId)).
												append(" WHERE ").append(str__IdColumn).append("=").append(toNumericLiteral(documentId)).
												toString();
	    	executeUpdate(moveDocumentToFolderSql);
    	} catch (SQLException e) {
    		logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(" | ").append("SQLException caught updating document folder: ").append(e.getMessage()).toString(), e);
            return (false);
		}
    	
    	
    	return (true);
    }
    
    
    /**
     * 
     * @param masterDocumentId
     * @param draftDocumentId
     * @param userId
     * @return true or false - depending upon whether error was caught
     */
    public static boolean updateDocument(String masterDocumentId, String draftDocumentId, String userId) {
    	String FUNCTION_PREFIX = new StringBuffer().append("updateDocument: masterDocumentId=[").append(masterDocumentId).append("]  ").
										append("draftDocumentId=[").append(draftDocumentId).append("] ").
										append("userId=[").append(userId).append("]").toString();
    	
    	
    	// The master row is read first because its area gives the folder whose permission is
    	// checked, and it later supplies area, ext_id, title and version for the new row.
    	DocumentInformation masterDocumentInformation = null;
    	try {
    		logger.debug("loading master documents information");
			// getDocumentInformation also calls the service proxy for the storage path, which is
			// why an IOException branch follows.
			masterDocumentInformation = getDocumentInformation(masterDocumentId);
			logger.debug("OK...");
		} catch (SQLException e) {
			logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(" | ").append("SQLException caught retrieving master document information from DB: ").append(e.getMessage()).toString(), e);
            return (false);
		} catch (IOException e) {
			logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(" | ").append("IOException caught retrieving master document storage path from service proxy: ").append(e.getMessage()).toString(), e);
            return (false);
		}
		
		
		// area is a BigDecimal, so the folder id is its decimal text, e.g. 3 becomes "3"; a null
		// area throws NullPointerException here.
		String masterDocumentFolderId = masterDocumentInformation.getArea().toString();
		
    	boolean isUserAllowedToUpdateDocument = false;
    	try {
			// Write access on the master's folder is the first route to permission; ownership is
			// tried only when this is false.
			isUserAllowedToUpdateDocument = isUserHasFolderPermission(userId, masterDocumentFolderId, DocumentUtil.PERMISSION_WRITE);
		} catch (SQLException e) {
			logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(" | ").append("SQLException caught resolving user's folder permissions: ").append(e.getMessage()).toString(), e);
            return (false);
		}
		
    	if(!isUserAllowedToUpdateDocument) {
    		try {
				// Ownership counts when the user owns the master row itself or any row whose
				// parent is the master id.
				isUserAllowedToUpdateDocument = isUserDocumentOwner(userId, masterDocumentId);
			} catch (SQLException e) {
				logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(" | ").append("SQLException caught resolving master document owners: ").append(e.getMessage()).toString(), e);
	            return (false);
			}
			
    		if(!isUserAllowedToUpdateDocument) {
	    		logger.warn(new StringBuffer().append(FUNCTION_PREFIX).append(" | ").
		    						append("User with id=").append(userId).
		    						append(" neither has permissions to change folder with id=").append(masterDocumentFolderId).
		    						append(" nor is owner of master document with id=").append(masterDocumentId).
		    						toString());
	    		return (false);
    		}
    	}
    	
    	
    	// The draft is loaded only after the permission checks pass, so a refused user triggers no
    	// service proxy call for the draft.
    	DocumentInformation draftDocumentInformation = null;
    	try {
    		logger.debug("loading draft documents information");
			draftDocumentInformation = getDocumentInformation(draftDocumentId);
			logger.debug("OK...");
		} catch (SQLException e) {
			logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(" | ").append("SQLException caught retrieving draft document information from DB: ").append(e.getMessage()).toString(), e);
            return (false);
		} catch (IOException e) {
			logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(" | ").append("IOException caught retrieving draft document storage path from service proxy: ").append(e.getMessage()).toString(), e);
            return (false);
		}
    	
    	
		
		logger.debug("cloning draft documents information");
    	// The clone starts as a copy of the draft's row, including its id and storage path; both
    	// are replaced below, and several master fields overwrite the draft's before the insert.
    	DocumentInformation newDocumentInformation = (DocumentInformation)draftDocumentInformation.clone();
		logger.debug("OK...");
    	
		
		
    	
    	long newObjectId = 0;
    	// The class lock keeps the read, increment and write of the sequence value from
    	// interleaving with another thread in this class loader doing the same, so two threads do
    	// not take the same id. Example: a stored value of 42 gives new id 43, and the table is
    	// updated to 43.
    	synchronized (DocumentUtil.class) {
    	try {
    		logger.debug("retrieving current document ID");
    		newObjectId = retrieveCurrentObjectIdFromSequenceTable();
    		logger.debug(new StringBuffer().append("OK... ").append(newObjectId).toString());
		} catch (SQLException e) {
			logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(" | ").append("SQLException caught retrieving id for new document from DB: ").append(e.getMessage()).toString(), e);
            return (false);
		}
		try {
			newObjectId ++;
			logger.debug(new StringBuffer().append("updating sequence: ").append(newObjectId).toString());
			updateObjectIdSequenceTable(newObjectId);
			logger.debug("OK....");
		} catch (SQLException e) {
			logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(" | ").append("SQLException caught storing in DB new id for documents: ").append(e.getMessage()).toString(), e);
            return (false);
		}
    	}
		
		
		// The long is widened to double before becoming a BigDecimal; for 43 the value prints as
		// "43", which is the text used for the storage-path request and the file names.
		BigDecimal bdNewDocumentId = new BigDecimal((double)newObjectId); 
		// Kept before any change so the reference updates below can search for the master's
		// original id.
		BigDecimal bdOldDocumentId = masterDocumentInformation.getId();
		
		
		try {
	        // The storage path is requested from the service proxy for the new id, so the
	        // destination directory is whatever the proxy reports for that id, not necessarily the
	        // draft's.
	        String documentStoragePath = resolveDocumentStoragePath(String.valueOf(bdNewDocumentId));
			newDocumentInformation.setId(bdNewDocumentId); 
			newDocumentInformation.setDocumentStoragePath(documentStoragePath); 
		} catch (IOException e) {
			logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(" | ").append("IOException caught retrieving new document storage path from service proxy: ").append(e.getMessage()).toString(), e);
            return (false);
		}
    	
		
		
		
		
		try {
			logger.debug("Copying document");
			// Copies <draft path><draft id> to <new path><new id>; a failure here stops the update
			// before any database row is written.
			copyDocument(newDocumentInformation, draftDocumentInformation);
			logger.debug("OK....");
		} catch (IOException e) {
			logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(" | ").append("IOException caught copying document data: ").append(e.getMessage()).toString(), e);
            return (false);
		}
		
		logger.debug("Copying indexing");
		// Missing or partly copied indexing files only produce a warning, since a draft may have
		// none; the update continues either way.
		boolean isIndexingCopied = copyIndexing(newDocumentInformation, draftDocumentInformation);
		logger.debug(new StringBuffer().append("isIndexingCopied = ").append(isIndexingCopied).toString());
		if(!isIndexingCopied) {
			logger.warn(new StringBuffer().append(FUNCTION_PREFIX).append(" | ").
									append("Indexing files could not be copied fully. This may be the result of error or draft document does not have such files at all.").
									toString());
		}
		
		
		
		
		// Folder, ext_id and title come from the master so the new row takes the master's place,
		// and the version is the master's plus one, e.g. version 3 becomes 4.
		BigDecimal bdArea = masterDocumentInformation.getArea(); 
		BigDecimal bdExtId = masterDocumentInformation.getExt_id(); 
		BigDecimal bdVersion = masterDocumentInformation.getVersion().add(new BigDecimal(1.0)); 
		String title = masterDocumentInformation.getTitle(); 
		
		newDocumentInformation.setArea(bdArea);
		newDocumentInformation.setExt_id(bdExtId);
		newDocumentInformation.setVersion(bdVersion);
		newDocumentInformation.setTitle(title);
		// Parent 0 marks the new row as the newest version, which resolveDocumentLatestVersion
		// relies on; the draft's comment is cleared.
		newDocumentInformation.setParent(new BigDecimal(0.0)); 
		newDocumentInformation.setComment("");
		
		
		
		
		try {
			logger.debug("inserting new Document entry");
			// The insert carries every column the clone holds except the two time columns, which
			// the SQL sets to NOW().
			insertDocumentInformation(newDocumentInformation);
			logger.debug("OK....");
		} catch (SQLException e) {
			closeDBSession();
			logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(" | ").append("SQLException caught inserting new document entry into DB: ").append(e.getMessage()).toString(), e);
            return (false);
		}
		
		
		
		
		
		logger.debug("Opening DB session");
		// A session is opened for the run of reference updates below; it is closed at the end, or
		// on the one failure that aborts.
		openDBSession();
		logger.debug("OK....");
		
		
		// update issue attachments
		try {
			logger.debug("updating issue attachments table");
			// Failures in these four reference updates are only logged as warnings, so rows in
			// those tables may still point at the old id while the repointing below goes ahead.
			updateIssueAttachmentsTable(bdOldDocumentId, bdNewDocumentId);
			logger.debug("OK....");
		} catch (SQLException e) {
			logger.warn(new StringBuffer().append(FUNCTION_PREFIX).append(" | ").append("Could not update issue attachments table with new document version: ").append(e.getMessage()).toString(), e);
		}
		
		
		// update ISSUES table
		try {
			logger.debug("updating issues table");
			updateIssuesTable(bdOldDocumentId, bdNewDocumentId);
			logger.debug("OK....");
		} catch (SQLException e) {
			logger.warn(new StringBuffer().append(FUNCTION_PREFIX).append(" | ").append("Could not update issues table with new document version: ").append(e.getMessage()).toString(), e);
		}
		
		
		// update MESSAGES table
		try {
			logger.debug("updating messages table");
			updateMessagesTable(bdOldDocumentId, bdNewDocumentId);
			logger.debug("OK....");
		} catch (SQLException e) {
			logger.warn(new StringBuffer().append(FUNCTION_PREFIX).append(" | ").append("Could not update messagestable with new document version: ").append(e.getMessage()).toString(), e);
		}
		
		
		// update GROUP_MESSSAGES table
		try {
			logger.debug("updating group messages table");
			updateGroupMessagesTable(bdOldDocumentId, bdNewDocumentId);
			logger.debug("OK....");
		} catch (SQLException e) {
			logger.warn(new StringBuffer().append(FUNCTION_PREFIX).append(" | ").append("Could not update issue attachments table with new document version: ").append(e.getMessage()).toString(), e);
		}
		
		
		
		try {
			logger.debug("updating master document and its children parent");
			// This step makes the new row current: the master and every row whose parent was the
			// master are repointed to the new id. A failure here returns false even though the new
			// row has already been inserted.
			updateMasterDocumentAndItsChildrenParent(bdOldDocumentId, bdNewDocumentId);
			logger.debug("OK....");
		} catch (SQLException e) {
			closeDBSession();
			logger.error(new StringBuffer().append(FUNCTION_PREFIX).append(" | ").append("SQLException caught updating old document entry in DB: ").append(e.getMessage()).toString(), e);
            return (false);
		}
		
		
		try {
			logger.debug("updating journal");
			updateJournal();
			logger.debug("OK....");
		} catch (SQLException e) {
			logger.warn(new StringBuffer().append(FUNCTION_PREFIX).append(" | ").append("Could not update journal about document updating process : ").append(e.getMessage()).toString(), e);
		}
		
		logger.debug("closing db session");
		// Matches the open above; reached only when the parent update succeeded.
		closeDBSession();
		logger.debug("OK....");
		
    	
    	return (true);
    }
    
    
    
    /**
     * Reads the value stored under the fixed name application_url in the settings table; the
     * return value is taken from the result set before the finally block releases the thread's
     * query resources.
     */
    private static String resolveApplicationUrl()throws SQLException {
    	String resolveApplicationUrlSql = 
					new StringBuffer().append("SELECT ").
							append(str__ColumnSettingsValue).append(" FROM ").
							append(str__TableSettings).append(" WHERE ").
							append(str__ColumnSettingsName).append(" = '").append("application_url").append("';").toString();
        
    	logger.debug(resolveApplicationUrlSql);
    	try {
	        ResultSet resultSet = executeQuery(resolveApplicationUrlSql);
	        resultSet.next();
	        
	        return (resultSet.getString(str__ColumnSettingsValue));
    	} finally {
    		releaseDbResurces();
    	}
    }
    
    
    
    /**
     * Asks the service proxy page at <application_url>service_proxy.shtml for the storage
     * directory of a document id. The page name is appended by plain concatenation, so the stored
     * application URL needs its trailing slash for the page to land inside it.
     */
    private static String resolveDocumentStoragePath(String strDocumentId) throws IOException {
    	String applicationUrl = null;
    	try {
    		applicationUrl = resolveApplicationUrl();
		} catch (SQLException e) {
			// Database errors are rethrown as IOException so callers handle every path-resolution
			// failure in one branch; only the message is carried over.
			throw new IOException(new StringBuffer().append("Could not resolve application url: ").append(e.getMessage()).toString());
		}
		
    	String serviceProxyURL = new StringBuffer().append(applicationUrl).append("service_proxy.shtml").toString();
    	
    	HttpCommunicationLibrary httpxCommunicationLibrary = CommunicationLibraryFactory.getHttpxCommunicationLibrary(serviceProxyURL);
        if(httpxCommunicationLibrary instanceof HttpsCommunicationLibrary) {
            ((HttpsCommunicationLibrary)httpxCommunicationLibrary).disableSSLCheckings();
        }
        
        // Hashtable rejects null values, so a null document id throws NullPointerException here
        // before any request is sent.
        Map requestItems = new Hashtable();
        requestItems.put("request_type", "get_document_path");
        requestItems.put("id", strDocumentId);
        
        String request = httpxCommunicationLibrary.prepareRequest(requestItems);
        logger.debug(new StringBuffer().append("resolveDocumentStoragePath |").append(strDocumentId).append("| ").append("request: ").append(request).toString());
        
        String response = httpxCommunicationLibrary.processRequest(request);
        
        // Only a reply beginning with OK: counts as success, and the text after it is the path,
        // e.g. "OK:/store/docs/" yields "/store/docs/"; callers join that path directly with the
        // document id, so its trailing separator matters.
        if(response.startsWith("OK:")) {
        	String path = response.substring("OK:".length());
        	return (path);
        } else if (response.startsWith("ERROR:")) {
        	throw new IOException(new StringBuffer().append("Could not resolve storage path for document with id=[").append(strDocumentId).append("] - resposnse indicates an error: ").append(response).toString());
        } else {
        	throw new IOException(new StringBuffer().append("Could not communicate with Service Proxy - bad resposnse: ").append(response).toString());
        }
    }
    
    
    
    
    private static String resolveDocumentsDirectory() throws SQLException {
    	String resolveDocumentDirectorySql = 
			new StringBuffer().append("SELECT ").
					append(str__ColumnSettingsValue).append(" FROM ").
					append(str__TableSettings).append(" WHERE ").
					append(str__ColumnSettingsName).append(" = '").append(str__ValueSettingsDocumentsDir).append("';").toString();

    	logger.debug(resolveDocumentDirectorySql);
    	try {
        	ResultSet resultSet = executeQuery(resolveDocumentDirectorySql);
        	resultSet.next();
        	
        	return (resultSet.getString(str__ColumnSettingsValue));
    	} finally {
    		releaseDbResurces();
    	}
    }
    
    
    private static void copyDocument(long destObjectId, long srcObjectId, String documentsDirectory) throws IOException {
    	String destFilename = new StringBuffer().append(documentsDirectory).append(String.valueOf(destObjectId)).toString();
    	String srcFilename = new StringBuffer().append(documentsDirectory).append(String.valueOf(srcObjectId)).toString();
    	
    	FileUtil.copyFile(destFilename, srcFilename);

    }
    
    
    /**
     * Builds each file name as storage path followed by the id's decimal text, e.g. path
     * "/store/docs/" and id 43 give "/store/docs/43". FileUtil.copyFile takes the destination
     * first and the source second.
     */
    private static void copyDocument(DocumentInformation destDocumentInformation, DocumentInformation srcDocumentInformation) throws IOException {
    	String destFilename = new StringBuffer().append(destDocumentInformation.getDocumentStoragePath()).append(String.valueOf(destDocumentInformation.getId())).toString();
    	String srcFilename = new StringBuffer().append(srcDocumentInformation.getDocumentStoragePath()).append(String.valueOf(srcDocumentInformation.getId())).toString();
    	
    	FileUtil.copyFile(destFilename, srcFilename);

    }
    
    
    private static boolean copyIndexing(long destObjectId, long srcObjectId, String documentsDirectory) {
    	boolean isIndexingCopiedFully = true;
    	
    	String srcDirectoryName = 
    						new StringBuffer().append(documentsDirectory).
    									append(String.valueOf(srcObjectId)).
    									append(".html").toString();
    	srcDirectoryName = FileUtil.createLegalAbsolutePath(srcDirectoryName, true);
    	if(!FileUtil.isFileOrDirectoryExist(srcDirectoryName)) {
    		return (false);
    	}
    	
    	String destDirectoryName = 
									new StringBuffer().append(documentsDirectory).
												append(String.valueOf(destObjectId)).
												append(".html").toString();
    	destDirectoryName = FileUtil.createLegalAbsolutePath(destDirectoryName, true);
	    boolean isDirectoryCreated = FileUtil.createDirectory(destDirectoryName);
    	if(!isDirectoryCreated) {
    		return (false);
    	}
    	
    	
    	String destFilenameHtml = new StringBuffer().append(destDirectoryName).append(String.valueOf(destObjectId)).append(".html").toString();
    	String srcFilenameHtml = new StringBuffer().append(srcDirectoryName).append(String.valueOf(srcObjectId)).append(".html").toString();
    	
    	try {
    		FileUtil.copyFile(destFilenameHtml, srcFilenameHtml);
    	} catch(IOException e) {
    		logger.debug(new StringBuffer().append("Exception copying html indexing file: ").append(e.getMessage()).toString(), e);
    		isIndexingCopiedFully = false;
    	}


    	String destFilenameTxt = new StringBuffer().append(destDirectoryName).append(String.valueOf(destObjectId)).append(".txt").toString();
    	String srcFilenameTxt = new StringBuffer().append(srcDirectoryName).append(String.valueOf(srcObjectId)).append(".txt").toString();
    	
    	try {
    		FileUtil.copyFile(destFilenameTxt, srcFilenameTxt);
    	} catch(IOException e) {
    		logger.debug(new StringBuffer().append("Exception copying txt indexing file: ").append(e.getMessage()).toString(), e);
    		isIndexingCopiedFully = false;
    	}
    	
    	
    	return (isIndexingCopiedFully);
    }
    
    
    /**
     * Indexing data lives in a directory named <storage path><id>.html holding <id>.html and
     * <id>.txt; both files are copied from the source directory into a new directory for the
     * destination id. Returns false without copying when the source directory is absent or the
     * destination directory cannot be created, and false after copying when either file copy
     * fails.
     */
    private static boolean copyIndexing(DocumentInformation destDocumentInformation, DocumentInformation srcDocumentInformation) {
    	boolean isIndexingCopiedFully = true;
    	
    	BigDecimal srcDocumentId = srcDocumentInformation.getId();
    	
    	String srcDirectoryName = 
    						new StringBuffer().append(srcDocumentInformation.getDocumentStoragePath()).
    									append(String.valueOf(srcDocumentId)).
    									append(".html").toString();
    	// The directory name is passed through FileUtil before the existence check, and the
    	// returned form is what the file names below are appended to.
    	srcDirectoryName = FileUtil.createLegalAbsolutePath(srcDirectoryName, true);
    	if(!FileUtil.isFileOrDirectoryExist(srcDirectoryName)) {
    		return (false);
    	}
    	
    	BigDecimal destDocumentId = destDocumentInformation.getId();
    	
    	String destDirectoryName = 
									new StringBuffer().append(destDocumentInformation.getDocumentStoragePath()).
												append(String.valueOf(destDocumentId)).
												append(".html").toString();
    	destDirectoryName = FileUtil.createLegalAbsolutePath(destDirectoryName, true);
	    // If creating the destination directory fails, nothing is copied.
	    boolean isDirectoryCreated = FileUtil.createDirectory(destDirectoryName);
    	if(!isDirectoryCreated) {
    		return (false);
    	}
    	
    	
    	
    	String destFilenameHtml = new StringBuffer().append(destDirectoryName).append(String.valueOf(destDocumentId)).append(".html").toString();
    	String srcFilenameHtml = new StringBuffer().append(srcDirectoryName).append(String.valueOf(srcDocumentId)).append(".html").toString();
    	
    	// The two copies are independent: a failed html copy is logged at debug level and the txt
    	// copy is still attempted.
    	try {
    		FileUtil.copyFile(destFilenameHtml, srcFilenameHtml);
    	} catch(IOException e) {
    		logger.debug(new StringBuffer().append("Exception copying html indexing file: ").append(e.getMessage()).toString(), e);
    		isIndexingCopiedFully = false;
    	}


    	String destFilenameTxt = new StringBuffer().append(destDirectoryName).append(String.valueOf(destDocumentId)).append(".txt").toString();
    	String srcFilenameTxt = new StringBuffer().append(srcDirectoryName).append(String.valueOf(srcDocumentId)).append(".txt").toString();
    	
    	try {
    		FileUtil.copyFile(destFilenameTxt, srcFilenameTxt);
    	} catch(IOException e) {
    		logger.debug(new StringBuffer().append("Exception copying txt indexing file: ").append(e.getMessage()).toString(), e);
    		isIndexingCopiedFully = false;
    	}
    	
    	
    	return (isIndexingCopiedFully);
    }
    
    
    
    
    private static int updateJournal() throws SQLException {
    	
    	return 0;
    }
    
    
    
    /**
     * Sets parent to the new id and ext_id to 0 on the master row and every row whose parent was
     * the master, so all older versions point directly at the newest. Example: with old id 12 and
     * new id 43, row 12 and any row with parent 12 get parent 43. Returns the affected row count
     * from the communicator.
     */
    private static int updateMasterDocumentAndItsChildrenParent(BigDecimal oldDocumentId, BigDecimal newDocumentId) throws SQLException {
    	String updateMasterDocumentAndItsChildrenParentSql = 
			new StringBuffer().append("UPDATE ").
					append(str__ObjectsTable).append(" SET ").
					append("parent").append(" = ").append(newDocumentId).append(", ").
					append("ext_id").append("=").append("0").
					append(" WHERE ").
					append(str__IdColumn).append("=").append(oldDocumentId).
					append(" or ").
					append("parent").append("=").append(oldDocumentId).
					append(";").toString();

    	return (executeUpdate(updateMasterDocumentAndItsChildrenParentSql));
    }
    
	
    
    /**
     * group_messages holds the document id as text in its message column, so the old and new ids
     * are written as quoted strings built from the BigDecimal text.
     */
    private static int updateGroupMessagesTable(BigDecimal oldDocumentId, BigDecimal newDocumentId) throws SQLException {
    	StringBuffer updateMessagesTableSqlBuffer = new StringBuffer(128);
    	updateMessagesTableSqlBuffer.append("UPDATE group_messages SET ").append("message").append("=").append("\"").append(newDocumentId).append("\"").
    					append(" WHERE ").append("message").append("=").append("\"").append(oldDocumentId).append("\"");
    	
    	return (executeUpdate(updateMessagesTableSqlBuffer.toString()));
    }
    
    
    /**
     * Same quoted-id pattern as above, applied to the attach column of messages.
     */
    private static int updateMessagesTable(BigDecimal oldDocumentId, BigDecimal newDocumentId) throws SQLException {
    	StringBuffer updateMessagesTableSqlBuffer = new StringBuffer(128);
    	updateMessagesTableSqlBuffer.append("UPDATE messages SET ").append("attach").append("=").append("\"").append(newDocumentId).append("\"").
    					append(" WHERE ").append("attach").append("=").append("\"").append(oldDocumentId).append("\"");
    	
    	return (executeUpdate(updateMessagesTableSqlBuffer.toString()));
    }
    
    
    /**
     * Same quoted-id pattern, applied to the attachID column of issues.
     */
    private static int updateIssuesTable(BigDecimal oldDocumentId, BigDecimal newDocumentId) throws SQLException {
    	StringBuffer updateIssuesTableSqlBuffer = new StringBuffer(128);
    	updateIssuesTableSqlBuffer.append("UPDATE issues SET ").append("attachID").append("=").append("\"").append(newDocumentId).append("\"").
    					append(" WHERE ").append("attachID").append("=").append("\"").append(oldDocumentId).append("\"");
    	
    	return (executeUpdate(updateIssuesTableSqlBuffer.toString()));
    }



    /**
     * Same quoted-id pattern, applied to the attachID column of issue_attachments.
     */
    private static int updateIssueAttachmentsTable(BigDecimal oldDocumentId, BigDecimal newDocumentId) throws SQLException {
    	StringBuffer updateIssueAttachmentsTableSqlBuffer = new StringBuffer(128);
    	updateIssueAttachmentsTableSqlBuffer.append("UPDATE issue_attachments SET ").append("attachID").append("=").append("\"").append(newDocumentId).append("\"").
    					append(" WHERE ").append("attachID").append("=").append("\"").append(oldDocumentId).append("\"");
    	
    	return (executeUpdate(updateIssueAttachmentsTableSqlBuffer.toString()));
    }


    /**
     * Reads the whole row for one document id, then asks the service proxy for its storage path.
     * The DocumentInformation constructor advances the result set itself, so it is handed over
     * unread; the finally block releases the query resources even when the proxy call throws.
     */
    private static DocumentInformation getDocumentInformation(String documentId) throws SQLException, IOException {
    	String sql = new StringBuffer().append("SELECT * FROM ").append(str__ObjectsTable).append(" WHERE ").append(str__IdColumn).append("=").append(toNumericLiteral(documentId)).toString();
    	
    	try {
    		ResultSet resultSet = executeQuery(sql);

    		DocumentInformation documentInformation = new DocumentInformation(resultSet);
        	String documentStoragePath = resolveDocumentStoragePath(documentId);
        	documentInformation.setDocumentStoragePath(documentStoragePath);

        	return (documentInformation);
    	} finally {
    		releaseDbResurces();
    	}
    }
    
    
    
	/**
	 * Builds an INSERT ... SET statement with one ? per column and a parallel argument list; the
	 * append order and the add order must stay in step because placeholders are bound by position.
	 * Sixteen values are bound, and the two time columns use NOW() rather than the object's stored
	 * times.
	 */
	private static void insertDocumentInformation(DocumentInformation documentInformation) throws SQLException {
		List preparedArguments = new ArrayList();
		
		StringBuffer selectObjectIdSQLStringBuffer = new StringBuffer();
		selectObjectIdSQLStringBuffer.append("INSERT INTO ");
		selectObjectIdSQLStringBuffer.append(str__ObjectsTable);
		selectObjectIdSQLStringBuffer.append(" SET ");
		
		selectObjectIdSQLStringBuffer.append(DocumentInformation.COLUMN_AREA).append("= ? , ");
		preparedArguments.add(documentInformation.getArea());
		
		selectObjectIdSQLStringBuffer.append(DocumentInformation.COLUMN_CHECK_OUT_BY).append("= ? , ");
		preparedArguments.add(documentInformation.getCheck_out_by());
		
		selectObjectIdSQLStringBuffer.append(DocumentInformation.COLUMN_COMMENT).append("= ? , ");
		preparedArguments.add(documentInformation.getComment());
		
		selectObjectIdSQLStringBuffer.append(DocumentInformation.COLUMN_CONTENT).append("= ? , ");
		preparedArguments.add(documentInformation.getContent());
		
		selectObjectIdSQLStringBuffer.append(DocumentInformation.COLUMN_EXT_ID).append("= ? , ");
		preparedArguments.add(documentInformation.getExt_id());
		
		selectObjectIdSQLStringBuffer.append(DocumentInformation.COLUMN_ID).append("= ? , ");
		preparedArguments.add(documentInformation.getId());
		
		selectObjectIdSQLStringBuffer.append(DocumentInformation.COLUMN_INDEXABLE).append("= ? , ");
		preparedArguments.add(documentInformation.getIndexable());
		
		selectObjectIdSQLStringBuffer.append(DocumentInformation.COLUMN_INDEXED).append("= ? , ");
		preparedArguments.add(documentInformation.getIndexed());
		
		selectObjectIdSQLStringBuffer.append(DocumentInformation.COLUMN_NAME).append("= ? , ");
		preparedArguments.add(documentInformation.getName());
		
		selectObjectIdSQLStringBuffer.append(DocumentInformation.COLUMN_OBJECT_TYPE).append("= ? , ");
		preparedArguments.add(documentInformation.getObject_type());
		
		selectObjectIdSQLStringBuffer.append(DocumentInformation.COLUMN_PARENT).append("= ? , ");
		preparedArguments.add(documentInformation.getParent());
		
		selectObjectIdSQLStringBuffer.append(DocumentInformation.COLUMN_SIZE).append("= ? , ");
		preparedArguments.add(documentInformation.getSize());
		
		selectObjectIdSQLStringBuffer.append(DocumentInformation.COLUMN_TITLE).append("= ? , ");
		preparedArguments.add(documentInformation.getTitle());
		
		selectObjectIdSQLStringBuffer.append(DocumentInformation.COLUMN_URL).append("= ? , ");
		preparedArguments.add(documentInformation.getUrl());
		
		selectObjectIdSQLStringBuffer.append(DocumentInformation.COLUMN_USER).append("= ? , ");
		preparedArguments.add(documentInformation.getUser());
		
		selectObjectIdSQLStringBuffer.append(DocumentInformation.COLUMN_VERSION).append("= ? , ");
		preparedArguments.add(documentInformation.getVersion());
		
		
		selectObjectIdSQLStringBuffer.append(DocumentInformation.COLUMN_TIME_CREATE).append("=").append("NOW() , ");
		selectObjectIdSQLStringBuffer.append(DocumentInformation.COLUMN_TIME_MODIFY).append("=").append("NOW()");
		
		
		selectObjectIdSQLStringBuffer.append(";");
		
		executePreparedUpdate(selectObjectIdSQLStringBuffer.toString(), preparedArguments);
	}
	
	
	/**
	 * Reads the sequence column and returns the first row's value, or -1 when the table has no
	 * rows; resources are released in finally after the value has been read.
	 */
	private static long retrieveCurrentObjectIdFromSequenceTable() throws SQLException {
		try {
			StringBuffer selectObjectIdSQLStringBuffer = new StringBuffer();
			selectObjectIdSQLStringBuffer.append("SELECT ");
			selectObjectIdSQLStringBuffer.append(str__ObjectIdSeqColumn);
			selectObjectIdSQLStringBuffer.append(" FROM ");
			selectObjectIdSQLStringBuffer.append(str__ObjectIdSeqTable);
			selectObjectIdSQLStringBuffer.append(";");
			
			ResultSet resultSet = executeQuery(selectObjectIdSQLStringBuffer.toString());
			if(!resultSet.next()) {
				return (-1);
			}
			
			long currentObjectId = resultSet.getLong(1);
			return (currentObjectId);
		}
		finally {
			releaseDbResurces();
		}
	}


	/**
	 * The update has no WHERE clause, so every row of the sequence table receives the new value.
	 */
	private static void updateObjectIdSequenceTable(long newId) throws SQLException {
		executeUpdate(new StringBuffer().append("UPDATE ").append(str__ObjectIdSeqTable).append(" SET ").append(str__ObjectIdSeqColumn).append("=").append(newId).toString());
	}


	/**
	 * These session helpers act on the calling thread's communicator only, so a session opened on
	 * one thread is a different object from any other thread's.
	 */
	private static void openDBSession() {
		getDBCommunicator().openSession();
	}


	private static void closeDBSession() {
		getDBCommunicator().closeSession();
	}


	/**
	 * Called in finally blocks after each query has been read, which is why results must be
	 * consumed before a helper returns.
	 */
	private static void releaseDbResurces() {
		getDBCommunicator().finalizeDBSession();
	}


	/**
	 * Logs the full SQL at debug level before running it on this thread's communicator.
	 */
	private static ResultSet executeQuery(String sql) throws SQLException {
		logger.debug(new StringBuffer().append("Executing query: ").append(sql).toString());
		return (getDBCommunicator().executeQuery(sql));
	}


	private static int executeUpdate(String sql) throws SQLException {
		logger.debug(new StringBuffer().append("Executing update: ").append(sql).toString());
		return (getDBCommunicator().executeUpdate(sql));
   }
    
    
	/**
	 * The argument list is passed through unchanged; its order must match the ? placeholders in
	 * the SQL.
	 */
	private static int executePreparedUpdate(String sql, List preparedArguments) throws SQLException {
		logger.debug(new StringBuffer().append("Executing prepared update: ").append(sql).toString());
		return (getDBCommunicator().executePreparedUpdate(sql, preparedArguments));
	}
    
    
    
    /**
     * The first call on a thread triggers initialValue above; later calls on the same thread
     * return that same communicator.
     */
    private static DBCommunicator getDBCommunicator() {
        return ((DBCommunicator)threadLocalIntranetDBCommunicator.get());
    }
    
    
    /**
     * Checks folder permission in two steps. A row for the user and folder in areas_access decides
     * the result alone, even when it denies. Only when the user has no such row are the user's
     * groups listed, and any group row for the folder that passes checkPermission grants access;
     * an empty group list means false.
     */
    public static boolean isUserHasFolderPermission(String userId, String folderId, int permission) throws SQLException {
    	String sqlUser = new StringBuffer().
							append("SELECT ").append("permissions").append(" FROM ").append("areas_access").
							append(" WHERE ").append("user_id").append(" = ").append(toNumericLiteral(userId)).
							append(" AND ").append("id").append(" = ").append(toNumericLiteral(folderId)).
							toString();
    	
    	ResultSet resultSetUser = executeQuery(sqlUser);
    	try {
	    	if(resultSetUser.next()) {
	    		return (checkPermission(resultSetUser, permission));
	    	}
    	} finally {
    		releaseDbResurces();
    	}
    	
    	// Each group id is cast to String and passed through toNumericLiteral before going into
    	// the IN list.
    	List userGroups = UsersInformationAPI.getGroupsByUserId(userId);
    	if(userGroups.isEmpty()) {
    		return (false);
    	}
    	
    	int numOfGroups = userGroups.size();
    	// Builds a parenthesised, comma-separated list, e.g. groups "3" and "9" give (3, 9); the
    	// separator is skipped after the last item.
    	StringBuffer groupsEnum = new StringBuffer("(");
    	for(int i = 0; i<numOfGroups; i++) {
    		String groupId = (String)userGroups.get(i);
    		groupsEnum.append(toNumericLiteral(groupId));
    		if(i<(numOfGroups - 1)) {
    			groupsEnum.append(", ");
    		}
    	}
    	groupsEnum.append(")");
    	
    	
    	String sqlGroups = new StringBuffer().
							append("SELECT ").append("permissions").append(" FROM ").append("areas_access").
							append(" WHERE ").append("group_id").append(" in ").append(groupsEnum).
							append(" AND ").append("id").append(" = ").append(toNumericLiteral(folderId)).
							toString();
    	ResultSet resultSetGroups = executeQuery(sqlGroups);
    	try {
	    	while(resultSetGroups.next()) {
	    		if(checkPermission(resultSetGroups, permission)) {
	    			return (true);
	    		}
	    	}
    	} finally {
    		releaseDbResurces();
    	}
    	
    	
    	return (false);
    }
    
    
    /**
     * Returns true when any row owned by the user is the document itself or has the document as
     * its parent, so owning an earlier version that now points at this document also counts. Only
     * the existence of a row matters; the selected column is not read.
     */
    public static boolean isUserDocumentOwner(String userId, String documentId) throws SQLException {
    	String sql =
    		new StringBuffer().
    				append("SELECT ").append("user").append(" FROM ").append(str__ObjectsTable).
    				append(" WHERE ").append("user").append(" = ").append(toNumericLiteral(userId)).
    				append(" AND ").append("(").append(str__IdColumn).append(" = ").append(toNumericLiteral(documentId)).
    				append(" OR ").append("parent").append(" = ").append(toNumericLiteral(documentId)).append(")").
    				toString();
    	ResultSet resultSet = executeQuery(sql);
    	try {
    		return (resultSet.next());
    	} finally {
    		releaseDbResurces();
    	}
    }
    
    
    private static boolean checkPermission(ResultSet resultSet, int permission) throws SQLException {
    	// Example with permission 5 (write): a stored 4 or 5 passes, a stored 7 or 8 fails, and a
    	// stored 0 fails because of the lower bound.
    	int reqisteredPermission = resultSet.getInt("permissions");
    	
    	// A lower code carries more rights (owner 4, write 5, read 7, notify 8); 0 is none.
    	if(reqisteredPermission > 0 && reqisteredPermission <= permission) {
    		return (true);
    	}
    	
    	return (false);
    }
    
    
    /**
     * Turns a string into the text of a numeric SQL literal by parsing it as BigDecimal after
     * trimming, so only parsed numeric text reaches the statements. Examples: " 42 " gives 42,
     * "1e3" gives 1E+3, "4x" raises SQLException. A null value becomes the keyword null, which
     * matches no row in an equality test and sets a column to NULL in an assignment.
     */
    private static String toNumericLiteral(String value) throws SQLException {
    	if(value == null) {
    		return ("null");
    	}
    	try {
    		return (new BigDecimal(value.trim()).toString());
    	} catch(NumberFormatException e) {
    		throw new SQLException(new StringBuffer().append("Not a numeric value: ").append(value).toString());
    	}
    }
    
    
    /**
     * Returns the parent id of the given document when it is nonzero, otherwise the given id
     * itself. Because updateDocument repoints old versions to the newest, any older id resolves in
     * one step: after 12 is replaced by 43, both 12 and 43 yield "43".
     */
    public static String resolveDocumentLatestVersion(String documentId) throws SQLException {
    	String sql =
				new StringBuffer().
						append("SELECT ").append("parent").append(" FROM ").append(str__ObjectsTable).
						append(" WHERE ").append(str__IdColumn).append("=").append(toNumericLiteral(documentId)).
		    			append(" AND ").append("parent").append(" <> ").append("0").
						toString();
    	
    	ResultSet resultSet = executeQuery(sql);
    	try {
	    	if(!resultSet.next()) {
	    		// No row means either no such document or a parent of 0, and both cases return the
	    		// input id unchanged.
	    		return (documentId);
	    	}
	    	
	    	// The parent is returned as the database's text for the column, not reformatted
	    	// through toNumericLiteral.
	    	return (resultSet.getString("parent"));
    	} finally {
    		releaseDbResurces();
    	}
    }
    
    
	
	/**
	 * One row of the objects table plus the storage directory reported by the service proxy. The
	 * COLUMN_ constants name the database columns read by the row constructor and written by
	 * insertDocumentInformation.
	 */
	static class DocumentInformation implements Cloneable {
		public static final String COLUMN_NAME = "name";
		public static final String COLUMN_ID = "id";
		public static final String COLUMN_TITLE = "title";
		public static final String COLUMN_COMMENT = "comment";
		public static final String COLUMN_URL = "url";
		public static final String COLUMN_OBJECT_TYPE = "object_type";
		public static final String COLUMN_CONTENT = "content";
		public static final String COLUMN_AREA = "area";
		public static final String COLUMN_SIZE = "size";
		public static final String COLUMN_USER = "user";
		public static final String COLUMN_CHECK_OUT_BY = "check_out_by";
		public static final String COLUMN_PARENT = "parent";
		public static final String COLUMN_VERSION = "version";
		public static final String COLUMN_EXT_ID = "ext_id";
		public static final String COLUMN_TIME_CREATE = "time_create";
		public static final String COLUMN_TIME_MODIFY = "time_modify";
		public static final String COLUMN_INDEXABLE = "indexable";
		public static final String COLUMN_INDEXED = "indexed";
		
		private String name;
		private BigDecimal id;
		private String title;
		private String comment;
		private String url;
		private BigDecimal object_type;
		private String content;
		private BigDecimal area;
		private BigDecimal size;
		private BigDecimal user;
		private BigDecimal check_out_by;
		/**
		 * 0 on the newest version; older versions hold the id of the version that replaced them,
		 * set by updateDocument.
		 */
		private BigDecimal parent;
		private BigDecimal version;
		private BigDecimal ext_id;
		/**
		 * Read from the row but never written back; insertDocumentInformation sets both time
		 * columns to NOW().
		 */
		private String create_time;
		private String modify_time;
		private BigDecimal indexable;
		private BigDecimal indexed;
		
		/**
		 * Not a table column; filled from the service proxy and used only to build file paths.
		 */
		private String documentStoragePath;
		
		
		/**
		 * We just need this constructor for cloning purposes.
		 */
		protected DocumentInformation() {
		}
		
		
		/**
		 * Calls next on the result set itself and reads the first row, so the caller must pass a
		 * result set positioned before its first row; any further rows are ignored.
		 */
		public DocumentInformation(ResultSet resultSet) throws SQLException {
			resultSet.next();
			
			setName(resultSet.getString(COLUMN_NAME));
			setId(resultSet.getBigDecimal(COLUMN_ID));
			setTitle(resultSet.getString(COLUMN_TITLE));
			setComment(resultSet.getString(COLUMN_COMMENT));
			
			setUrl(resultSet.getString(COLUMN_URL));
			setObject_type(resultSet.getBigDecimal(COLUMN_OBJECT_TYPE));
			setContent(resultSet.getString(COLUMN_CONTENT));
			setArea(resultSet.getBigDecimal(COLUMN_AREA));
			
			BigDecimal bdSize = resultSet.getBigDecimal(COLUMN_SIZE);
			setSize(bdSize);
			
			setUser(resultSet.getBigDecimal(COLUMN_USER));
			setCheck_out_by(resultSet.getBigDecimal(COLUMN_CHECK_OUT_BY));
			
			setParent(resultSet.getBigDecimal(COLUMN_PARENT));
			setVersion(resultSet.getBigDecimal(COLUMN_VERSION));
			setExt_id(resultSet.getBigDecimal(COLUMN_EXT_ID));
			
			setCreate_time(resultSet.getString(COLUMN_TIME_CREATE));
			setModify_time(resultSet.getString(COLUMN_TIME_MODIFY));
			
			BigDecimal bdIndexable = resultSet.getBigDecimal(COLUMN_INDEXABLE);
			setIndexable(bdIndexable);
			
			BigDecimal bdIndexed = resultSet.getBigDecimal(COLUMN_INDEXED);
			setIndexed(bdIndexed);
		}

		
		
		/**
		 * Copies every field, including the storage path, into a new object built with the
		 * no-argument constructor rather than Object.clone. Strings and BigDecimals are immutable,
		 * so the shared values let either object be changed through its setters without affecting
		 * the other.
		 */
		public Object clone() {
			DocumentInformation clone = new DocumentInformation();
			
		    clone.setArea(getArea());
		    clone.setCheck_out_by(getCheck_out_by());
		    clone.setComment(getComment());
		    clone.setContent(getContent());
		    clone.setCreate_time(getCreate_time());
		    clone.setExt_id(getExt_id());
		    clone.setId(getId());
		    clone.setIndexable(getIndexable());
		    clone.setIndexed(getIndexed());
		    clone.setModify_time(getModify_time());
		    clone.setName(getName());
		    clone.setObject_type(getObject_type());
		    clone.setParent(getParent());
		    clone.setSize(getSize());
		    clone.setTitle(getTitle());
		    clone.setUrl(getUrl());
		    clone.setUser(getUser());
		    clone.setVersion(getVersion());
		    
		    clone.setDocumentStoragePath(getDocumentStoragePath());
			
			return (clone);
		}
		
		public String getName() {
			return (name);
		}



		public void setName(String name) {
			this.name = name;
		}



		public BigDecimal getId() {
			return (id);
		}



		public void setId(BigDecimal id) {
			this.id = id;
		}



		public String getTitle() {
			return (title);
		}



		public void setTitle(String title) {
			this.title = title;
		}



		public String getComment() {
			return (comment);
		}



		public void setComment(String comment) {
			this.comment = comment;
		}



		public String getUrl() {
			return (url);
		}



		public void setUrl(String url) {
			this.url = url;
		}



		public BigDecimal getObject_type() {
			return (object_type);
		}



		public void setObject_type(BigDecimal object_type) {
			this.object_type = object_type;
		}



		public String getContent() {
			return (content);
		}



		public void setContent(String content) {
			this.content = content;
		}



		public BigDecimal getArea() {
			return (area);
		}



		public void setArea(BigDecimal area) {
			this.area = area;
		}



		public BigDecimal getSize() {
			return (size);
		}



		public void setSize(BigDecimal size) {
			this.size = size;
		}



		public BigDecimal getUser() {
			return (user);
		}



		public void setUser(BigDecimal user) {
			this.user = user;
		}



		public BigDecimal getCheck_out_by() {
			return (check_out_by);
		}



		public void setCheck_out_by(BigDecimal check_out_by) {
			this.check_out_by = check_out_by;
		}



		public BigDecimal getParent() {
			return (parent);
		}



		public void setParent(BigDecimal parent) {
			this.parent = parent;
		}



		public BigDecimal getVersion() {
			return (version);
		}



		public void setVersion(BigDecimal version) {
			this.version = version;
		}



		public BigDecimal getExt_id() {
			return (ext_id);
		}



		public void setExt_id(BigDecimal ext_id) {
			this.ext_id = ext_id;
		}



		public String getCreate_time() {
			return (create_time);
		}



		public void setCreate_time(String create_time) {
			this.create_time = create_time;
		}



		public String getModify_time() {
			return (modify_time);
		}



		public void setModify_time(String modify_time) {
			this.modify_time = modify_time;
		}



		public BigDecimal getIndexable() {
			return (indexable);
		}



		public void setIndexable(BigDecimal indexable) {
			this.indexable = indexable;
		}



		public BigDecimal getIndexed() {
			return (indexed);
		}



		public void setIndexed(BigDecimal indexed) {
			this.indexed = indexed;
		}
		
		
		public String toString() {
			return (super.toString());
		}


		public String getDocumentStoragePath() {
			return (documentStoragePath);
		}





		public void setDocumentStoragePath(String documentStoragePath) {
			this.documentStoragePath = documentStoragePath;
		}
	}
	
}
