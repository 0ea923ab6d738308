package com.garvitor.workflow.wfserver.persistance;

import com.garvitor.workflow.wfserver.services.InternalServiceInitializationException;

import java.util.Properties;

/**
 * <br>
 * Class HrdTableInfo
 * 
 * <p>This class build as part of {@link HttpRequestDictionaryService} for transferring 
 * information about the table "HTTP Requests Map" from workflow engine's config.
 * 
 *
 */
class HrdTableInfo
{
	// names of engine database table "HTTP Requests Map" and engine server
	// configuration file it's columns names.
	private String hrmTable;
	/**
	 * Each field holds a table or column name from the engine config. These are pasted into SQL
	 * text as they stand.
	 */
	private String hrmTableCmnUnicalId;
	private String hrmTableCmnRedirectionUrl;
	private String hrmTableCmnTemplateId;
	private String hrmTableCmnStartId;
	private String hrmTableCmnUserId;
	private String hrmTableCmnDefault;

	/**
	 * Property keys looked up in the engine server configuration.
	 */
	private final static String PK_HTTPRM_TABLE  						= "table.http_requests_map";
	private final static String PK_HTTPRM_TABLE_COL_UNICAL_ID 			= "table.httprm.column.unical_id";
	private final static String PK_HTTPRM_TABLE_COL_REDIRECTION_URL 	= "table.httprm.column.redirection_url";
	private final static String PK_HTTPRM_TABLE_COL_TEMPLATE_ID 		= "table.httprm.column.template_id";
	private final static String PK_HTTPRM_TABLE_COL_USER_ID 			= "table.httprm.column.user_id";
	private final static String PK_HTTPRM_TABLE_COL_DEFAULT				= "table.httprm.column.default_flag";
	private final static String PK_HTTPRM_TABLE_COL_START_ID				= "table.httprm.column.start_id";

	/**
	 * All seven keys must be present and non-empty. The first one that fails throws. Fields read
	 * before it keep their values, and later ones stay unchanged.
	 */
	public void init(Properties config) throws InternalServiceInitializationException
	{
		// let's check an information about table "HTTP Requests Map". Engine server need information
		// about name of the table and names of it's column. 
		// try find table name
		hrmTable = config.getProperty(PK_HTTPRM_TABLE);
		// The statement after the if is empty, so only the else branch acts: anything null or ""
		// throws.
		if (hrmTable != null && hrmTable.length() != 0);
		else throw new InternalServiceInitializationException
			(" Can't find name of the table \"HTTP Requests Map\"");
				
		// try find column "unical id" name
		hrmTableCmnUnicalId = config.getProperty(PK_HTTPRM_TABLE_COL_UNICAL_ID);
		if (hrmTableCmnUnicalId != null && hrmTableCmnUnicalId.length() != 0);
		else throw new InternalServiceInitializationException
			(" Can't find name of column \"unical id\" of the table \"HTTP Requests Map\"");
		
		// try find column "redirection url" name
		hrmTableCmnRedirectionUrl = config.getProperty(PK_HTTPRM_TABLE_COL_REDIRECTION_URL);
		if (hrmTableCmnRedirectionUrl != null && hrmTableCmnRedirectionUrl.length() != 0);
		else throw new InternalServiceInitializationException
			(" Can't find name of column \"redirection url\" of the table \"HTTP Requests Map\"");
		
		// try find column "template id" name
		hrmTableCmnTemplateId = config.getProperty(PK_HTTPRM_TABLE_COL_TEMPLATE_ID);
		if (hrmTableCmnTemplateId != null && hrmTableCmnTemplateId.length() != 0);
		else throw new InternalServiceInitializationException
			(" Can't find name of column \"template's id\" of the table \"HTTP Requests Map\"");

		// try find column "user id" name
		hrmTableCmnUserId = config.getProperty(PK_HTTPRM_TABLE_COL_USER_ID);
		if (hrmTableCmnUserId != null && hrmTableCmnUserId.length() != 0);
		else throw new InternalServiceInitializationException
			(" Can't find name of column \"user's id\" of the table \"HTTP Requests Map\"");
		
		// try find column "default" name
		hrmTableCmnDefault = config.getProperty(PK_HTTPRM_TABLE_COL_DEFAULT);
		if (hrmTableCmnDefault != null && hrmTableCmnDefault.length() != 0);
		else throw new InternalServiceInitializationException
			(" Can't find name of column \"default\" of the table \"HTTP Requests Map\"");

		// try find column "start id" name
		hrmTableCmnStartId = config.getProperty(PK_HTTPRM_TABLE_COL_START_ID);
		// The checks run in a fixed order. When several keys are missing, only the first in this
		// order is reported.
		if (hrmTableCmnStartId != null && hrmTableCmnStartId.length() != 0);
		else throw new InternalServiceInitializationException
			(" Can't find name of column \"start id\" of the table \"HTTP Requests Map\"");
	}

	/**
	 * All getters return null until init has run past the matching check.
	 */
	public String getHrmTable()
	{
		return hrmTable;
	}

	public String getHrmTableCmnDefault()
	{
		return hrmTableCmnDefault;
	}

	public String getHrmTableCmnRedirectionUrl()
	{
		return hrmTableCmnRedirectionUrl;
	}

	public String getHrmTableCmnTemplateId()
	{
		return hrmTableCmnTemplateId;
	}

	public String getHrmTableCmnUnicalId()
	{
		return hrmTableCmnUnicalId;
	}

	public String getHrmTableCmnUserId()
	{
		return hrmTableCmnUserId;
	}


	public String getHrmTableCmnStartId()
	{
		return hrmTableCmnStartId;
	}

}
