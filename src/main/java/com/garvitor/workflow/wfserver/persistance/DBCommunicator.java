/*
 * Runs SQL against the engine database, either through a session that keeps one connection and one
 * plain statement open across calls or, when no session is open, through a connection opened for
 * each call. openSession and closeSession toggle isSessionOpened. Each execute method checks that
 * flag to decide whether to reuse the shared connection and statement fields or open its own.
 * executeUpdate and executePreparedUpdate release per-call resources in their finally blocks.
 * executeQuery leaves them open for the returned result set, so the caller ends with
 * finalizeDBSession.
 */
package com.garvitor.workflow.wfserver.persistance;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * <br>
 * Class DBCommunicator
 * 
 * <p> 
 * 
 * This class provide API for communications with
 * engine database. This class allows do it like 
 * 
 * <code> 
 *  DBCommunicator dbCommunicator = 
 * 		new DBCommunicator(<db_url>, <db_user>, <db_password>);
 *  
 * 	ResultSet resultSet = dbCommunicator.executeQuery(<SQL_query>);
 * 
 * 	//...work with ResultSet.................
 * 
 * 	dbCommunicator.finalizeDBSession();
 * 
 * </code>
 */

public class DBCommunicator
{	 
	   String dbUrl = null;

    String userName = null;
    
    String password = null;
    
    Connection connection = null;
    
    Statement statement = null;
    
    ResultSet resultSet = null;
    
    boolean isSessionOpened  = false;
    
    public final static int PREPARED_ARG_TYPE_OBJECT = 1; 
    public final static int PREPARED_ARG_TYPE_LONG   = 2; 
    public final static int PREPARED_ARG_TYPE_INT    = 3; 

	public DBCommunicator(String dbUrl, String userName, String password)
	{
		this.dbUrl    = dbUrl;
		this.userName = userName;
		this.password = password;
	}
	
	protected void finalize()
	{
		finalizeDBSession();
	}
	
	/**
	 * The flag is set before connecting. If connecting fails, closeSession releases whatever was
	 * opened and clears the flag again, so later calls fall back to per-call connections.
	 */
	public synchronized void openSession()
	{
		isSessionOpened = true;
		
		try
		{
			connection = getDBConnection();
			statement = connection.createStatement();
		}
		catch(SQLException e)
		{
			e.printStackTrace();
			closeSession();
		}
	}
	
	public synchronized void closeSession()
	{
		finalizeDBSession();
		isSessionOpened = false;
	}
	
	/**
	 * List element i is bound to parameter i+1 with setObject, so the first element fills the
	 * first '?' and an empty list binds nothing. Outside a session the prepared statement is also
	 * stored in the statement field, so finalizeDBSession closes it with the connection. Inside a
	 * session only the prepared statement is closed, and the session's connection stays open.
	 */
	public synchronized int executePreparedUpdate(String sql, List preparedArguments) throws SQLException
	{
		PreparedStatement preparedStatement = null;
		try
		{
			if ( !isSessionOpened )
    	{ 
    		connection = getDBConnection();
				statement = connection.prepareStatement(sql);
				preparedStatement = (PreparedStatement)statement;
    	}
			else
			{
				preparedStatement = connection.prepareStatement(sql);
			}
   
			
			for(int i=0;i<preparedArguments.size();i++)
			{
				Object argument = preparedArguments.get(i);
				
					preparedStatement.setObject(i+1, argument );				
			}
			
			return preparedStatement.executeUpdate();
		}
		finally
		{
	    	if ( !isSessionOpened )
	    	{ 
	    		finalizeDBSession();
	    	}    	
	    	else if ( preparedStatement != null )
	    	{
	    		preparedStatement.close();
	    	}
		}
		
	}
	
	/**
	 * open a new connection to the database
	 */
	private Connection getDBConnection() throws SQLException
	{
		 return DriverManager.getConnection(dbUrl, userName, password);
	}
	
	/**
	 * execute SQL UPDATE query
	 */
	
	public synchronized int executeUpdate(String sql) throws SQLException
	{
		// Outside a session the per-call connection and statement are closed in finally even when
		// executeUpdate throws; inside a session the shared statement is reused and left open.
		try
		{
    		if ( !isSessionOpened )
    		{ 
    			connection = getDBConnection();
    			statement = connection.createStatement();
    		}

    		return statement.executeUpdate(sql); 
    	}
    	finally
    	{
    		if ( !isSessionOpened )
        	{ 
    			finalizeDBSession();
        	}
    	}
	}
	
	/**
	 * execute SQL SELECT query
	 * 
	 * @return java.sql.ResultSet
	 */
	
	public synchronized ResultSet executeQuery(String sql) throws SQLException
	{ 
    if ( !isSessionOpened )
    { 
    	connection = getDBConnection();
		statement = connection.createStatement();
    }
		 
    // There is no finally here because the result set needs its statement and connection open, so
    // they stay in the fields until finalizeDBSession or closeSession.
    resultSet = statement.executeQuery(sql); 
    
    return resultSet;
	}
	
	/**
	 * Closes the result set, statement and connection, skipping nulls. The log tag reads like
	 * "com.garvitor.workflow.wfserver.persistance.DBCommunicator|finalizeDB".
	 */
	public void finalizeDBSession()
	{
		String FUNCTION_PREFIX = "finalizeDB";

		InternalUtils.doFinalizeDb(
				connection, statement, resultSet, 
				new StringBuffer()
					.append(this.getClass().getName())
					.append("|")
					.append(FUNCTION_PREFIX)
					.toString()
		);
	}

}
