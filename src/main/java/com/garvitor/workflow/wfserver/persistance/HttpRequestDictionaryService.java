/*
 * Builds an HttpRequestDictionary from a database table whose table and column names come from
 * configuration, reading it through a pooled data source. init must run first: it fills the static
 * HrdTableInfo with the names and builds the static pool, and createDictionary relies on both.
 * Because the pool, the data source and the table info are static, every instance shares them, and
 * a later init replaces the pool.
 */
package com.garvitor.workflow.wfserver.persistance;

import com.garvitor.workflow.wfserver.InternalWorkflowServerException;
import com.garvitor.workflow.wfserver.WorkflowServer;
import com.garvitor.workflow.wfserver.communication.ClientRequestsHandlers.http.HttpRequestDictionary;
import com.garvitor.workflow.wfserver.services.InternalService;
import com.garvitor.workflow.wfserver.services.InternalServiceInitializationException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDataSource;
import org.apache.commons.pool.impl.GenericObjectPool;

public class HttpRequestDictionaryService implements InternalService{
		private static DataSource pooledDataSource = null;
		private static GenericObjectPool pool = null;
		private static HrdTableInfo tableInfo = new HrdTableInfo(); 
		
		public void init(Properties config) throws InternalServiceInitializationException
		{
			tableInfo.init(config);
			try
			{
				setupDataSource(
						WorkflowServer.getDefaultDbUrl(),
						WorkflowServer.getDefaultDbLogin(),
						WorkflowServer.getDefaultDbPass()
				);
			}
			catch (Exception e)
			{	
				throw new InternalServiceInitializationException
				("Can't initialize pooling data source", e);
			}

 		}
		
		public static HttpRequestDictionary createDictionary() throws InternalWorkflowServerException		
		{
			HttpRequestDictionary dictionary = new HttpRequestDictionary();
			
			Connection conn = null;
			Statement stmt = null;
			ResultSet rset = null;
			
			try
			{
				conn = getConnection();
				stmt = conn.createStatement();
				
				String sql = new StringBuffer()
					.append("select ")
					.append(tableInfo.getHrmTableCmnUnicalId()) 			.append(",")
					.append(tableInfo.getHrmTableCmnRedirectionUrl())	.append(",") 
					.append(tableInfo.getHrmTableCmnUserId())				.append(",")
					.append(tableInfo.getHrmTableCmnTemplateId())		.append(",") 
					.append(tableInfo.getHrmTableCmnDefault())			.append(",")
					.append(tableInfo.getHrmTableCmnStartId())			.append("  ")
					.append("from ")
					.append(tableInfo.getHrmTable())
					.toString();
				
				rset = stmt.executeQuery(sql);
				
				while (rset.next())
				{
					// Columns arrive in the order the query lists them: id, redirection URL, user
					// id, template id, default flag, start id. The flag is true only when the
					// column holds 1. A value of 0 or 2, or SQL NULL (which getInt reads as 0),
					// gives false.
					dictionary.addEntity(rset.getString(1), rset.getString(2), 
						rset.getString(3), rset.getString(4), 
							(rset.getInt(5)==1?true:false) , rset.getString(6)
					);
				}
			}
			catch (SQLException e)
			{	
				throw new InternalWorkflowServerException
				    ("Can't create Http request dictionary from persistance. SQL Error.", e);
			}
			finally
			{
				// Runs on success and on failure alike. Closing the data source's connection gives
				// it back to the pool.
				closeConnection(conn, stmt, rset, "create Dictionary");
			}
			
			return dictionary;
		}		
		
		static Class usersInformationApiClass;	

		public static void setupDataSource(String connectURI, String userLogin, 
			String userPass) throws Exception
		{
			// The pool starts without a factory, and the PoolableConnectionFactory below attaches
			// itself. With WHEN_EXHAUSTED_GROW a borrow does not wait when every connection is in
			// use; the pool opens another one.
			pool = new GenericObjectPool(null);
			pool.setWhenExhaustedAction(GenericObjectPool.WHEN_EXHAUSTED_GROW);

			// Connections are opened through DriverManager with these credentials. The factory
			// below makes them read-write with auto-commit on, with no statement pooling and no
			// validation query.
			ConnectionFactory connectionFactory = new DriverManagerConnectionFactory(connectURI, userLogin, userPass);
			// registers itself as the factory of the pool
			new PoolableConnectionFactory
			(connectionFactory, pool, null, null, false, true);
			
			pooledDataSource = new PoolingDataSource(pool);

			if (pooledDataSource == null) throw new Exception("Can't create pooling data source");
			
		}
		
		
		/**
		 * The connection is kept away from doFinalizeDb and closed here instead. A failure to
		 * return it to the pool then surfaces as InternalWorkflowServerException rather than only
		 * as a log line. The result set and statement are closed first.
		 */
		private static void closeConnection(Connection conn, Statement stmt, 
			ResultSet rset, String functionPrefix) throws InternalWorkflowServerException
		{
			InternalUtils.doFinalizeDb
			(
				null, stmt, rset,
				new StringBuffer()
					.append((usersInformationApiClass == null ? 
							(usersInformationApiClass = loadClass("com.garvitor.workflow.wfserver.persistance.users.UsersInformationAPI")) : 
								usersInformationApiClass).getName())
					.append(":")
					.append(functionPrefix)
					.toString()
			);		
			
			try
			{
				if (conn != null) conn.close();
			} 
			catch (Exception e)
			{
				throw new InternalWorkflowServerException("Can't return connection to pool.", e);
			}
		}
		

		
		/**
		 * pooledDataSource stays null until setupDataSource has run.
		 */
		private static Connection getConnection() throws SQLException
		{
			return pooledDataSource.getConnection();
		}


		/**
		 * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so the
		 * lazy class lookups used for log tags need no throws clause.
		 */
		static Class loadClass(String className)
		{
			try
			{
			return Class.forName(className);
			}
			catch(ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
		}

		}
