/*
 * Boots and runs the workflow server process. main loads an ini file of overrides, and initServer
 * merges them into built-in defaults, copies them into system properties and reads an XML config.
 * From that config it brings up, in a fixed order, the communication services, the JDBC driver,
 * the process-wrapper map, template storage and caches, several static utility services, the
 * Quartz scheduler and the OSWorkflow configuration. Only after every step succeeds is an instance
 * built; its constructor starts the communication services and, when enabled, a loopback halt
 * listener on its own thread. A failed step logs, records a message for getInitError and makes
 * initServer return null. Shutdown comes from a halt request or the JVM shutdown hook, both ending
 * in haltServer; the other public methods forward to three helper objects that receive this
 * server.
 */
package com.garvitor.workflow.wfserver;

import com.garvitor.workflow.DaltaTix.ICommunicationWithBuilderDescription;
import com.garvitor.workflow.DaltaTix.ICommunicationWithPHP_Description;
import com.garvitor.workflow.wfserver.communication.ClientRequestsHandlers.http.HttpRequestDictionary;
import com.garvitor.workflow.wfserver.communication.CommunicationService;
import com.garvitor.workflow.wfserver.migration.validation.ProcessMigrationException;
import com.garvitor.workflow.wfserver.opensymphony.os_workflow.spi.ExtendedStoreFactory;
import com.garvitor.workflow.wfserver.opensymphony.os_workflow.spi.IExtendedWorkflowStore;
import com.garvitor.workflow.wfserver.opensymphony.propertyset.ExtendedPropertySetManager;
import com.garvitor.workflow.wfserver.opensymphony.propertyset.PropertySetManagerPersistanceService;
import com.garvitor.workflow.wfserver.persistance.DocumentUtil;
import com.garvitor.workflow.wfserver.persistance.HttpRequestDictionaryService;
import com.garvitor.workflow.wfserver.persistance.InternalPersistanceException;
import com.garvitor.workflow.wfserver.persistance.InternalUtils;
import com.garvitor.workflow.wfserver.persistance.ProcessClasificationCache;
import com.garvitor.workflow.wfserver.persistance.SaveTemplateScreenshotInDBService;
import com.garvitor.workflow.wfserver.persistance.templates.AbstractStorageManager;
import com.garvitor.workflow.wfserver.persistance.templates.TemplateEntryCache;
import com.garvitor.workflow.wfserver.persistance.users.UsersInformationAPI;
import com.garvitor.workflow.wfserver.persistance.wwea.WorkWithExternalDBTablesUtil;
import com.garvitor.workflow.wfserver.services.InternalService;
import com.garvitor.workflow.wfserver.services.InternalServiceInitializationException;
import com.garvitor.workflow.wfserver.services.MailUtil;
import com.garvitor.workflow.wfserver.template.WorkflowTemplateEntry;
import com.garvitor.workflow.wfserver.utils.TriggerWrapper;
import com.garvitor.workflow.wfserver.workflow.ExtensionWorkflowWrapper;
import com.garvitor.workflow.wfserver.workflow.api.WorkflowAPI;
import com.garvitor.workflow.wse.ISchedulersDescr;
import com.opensymphony.workflow.config.ConfigLoader;
import com.opensymphony.workflow.loader.WorkflowDescriptor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.PropertyConfigurator;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * The thread body (run) is the halt-port listener and nothing else; request handling lives in the
 * CommunicationService objects started by the constructor and in the three WS* helper objects.
 * Nearly all state is static, so initServer, haltServer and the shutdown hook share one set of
 * services, caches and DB settings across the JVM.
 */
public class WorkflowServer extends Thread implements ICommunicationWithBuilderDescription, ICommunicationWithPHP_Description, ISchedulersDescr, RuntimeConfiguration {
  
	
	protected String str__VersionRevision = "$Revision: 1.144 $";
	protected String str__VersionDate = "$Date: 2004/03/25 17:12:33 $";

  /**
   * Volatile because haltServer may clear it from the shutdown-hook thread or a halt client while
   * run() is looping on another thread; run() checks it after every accept to decide whether to
   * keep serving.
   */
  private static volatile boolean isServerAlive=false;
  /**
   * Guards initServer against a second successful initialization; set only at the very end of
   * initServer and cleared again by haltServer.
   */
  private static boolean is__ServerInitialized=false;

  private static Log logger=null;  
  
  /**
   * Maps the configured service id (the "id" property of a service element) to its
   * CommunicationService. initServer fills it, the constructor starts each entry and haltServer
   * stops and removes each entry; a repeated id replaces the earlier service under that key.
   */
  private static Hashtable hsh__Services = new Hashtable();

  /**
   * Parsed from the workflow_halt_port system property by the constructor; -1 means the halt
   * socket was never set up.
   */
  private static int I__HaltPortNumber = -1;
  private static ServerSocket ss__ForServerHalting = null;

  /**
   * Built near the end of initServer by the template storage manager, after the template cache has
   * been loaded.
   */
  protected static Hashtable hsh__WorkflowTemplatesGroups = null;
  
  
  /**
   * Process id, as read from the configured workflow-entry table, mapped to a fresh
   * ExtensionWorkflowWrapper; filled once during initServer.
   */
  protected static Map hsh__ProcessWrapers=new Hashtable();
  
  /**
   * Storage manager class named by the "class" attribute of workflow_template_storage_manager,
   * created by reflection and initialised with DB settings before the template cache is built on
   * top of it.
   */
  protected static AbstractStorageManager wtsm__Instance=null;
  
  protected WorkflowAPI wapi__Instance = new WorkflowAPI();
  
  /**
   * Replaced wholesale by initTemplateCache; getWorkflowDescriptor and getTemplate read through
   * whichever cache is current.
   */
  protected static TemplateEntryCache cache__Templates;
  protected static ProcessClasificationCache cache__ProcessClassification;
  
  
  private static TriggerWrapper triggerWrapper = new TriggerWrapper();

    //DB settings
  private static String str__DefaultDBUrl = null;
  /**
   * Together with str__DefaultDBUrl these are set once in initServer, after the system properties
   * are filled, and are what getDefaultConnection and the getDefaultDb* accessors hand out.
   */
  private static String str__DefaultDBLogin = null;
  private static String str__DefaultDBPass = null;
  
  public static final String CHARSET_ENCODING = "UTF8";
  
  //response formation
  protected final String XML_REZ_ERROR ="<response><ERROR>ERROR</ERROR></response>";
  /**
   * Built once in the static block as <response><ERROR/></response>.
   */
  protected static Element el__ErrResponse = null;
  
  
    //flags of request processing
  protected int n__EAClientsRequestsInProcess = 0;
  /**
   * Counters that make the two kinds of request mutually exclusive:
   * isServerAvailableForEAClientsRequests needs the admin count at zero and
   * isServerAvailableForAdministrativeRequests needs the client count at zero.
   * performProcessMigration raises the admin count around each migration.
   */
  protected int n__EAAdminRequestsInProcess = 0;
  
  /**
   * Each helper receives this server, so its methods can call back into the server instance.
   */
  private WSFunctionsForExternalApp EAAPI__Instance = new WSFunctionsForExternalApp(this);
  private WSFunctionsForTemplateBuilder TBAPI__Instance = new WSFunctionsForTemplateBuilder(this);
  private WSAdministrativeFunctions      AAPI__Instance = new WSAdministrativeFunctions (this);
  
  //<communication service properties>
  	//service configuration element names
  private static final String CSPEAN__NAME = "name";
  /**
   * Values of the name attribute on property children of a service element; the port is not read
   * from there but from a system property chosen by the service's name.
   */
  private static final String CSPEAN__PORT = "port";
  private static final String CSPEAN__CRH_CLASS_NAME = "crh.classname";
  private static final String CSPEAN__SERVICE_ID = "id";
  //</communication service properties>
  
  
  //<workflow_entry_information>
  private static final String WEIEN__ROOT_ELEMENT="workflow_entry_information";  
  
  private static final String WEIEN__CONN_URL = "conn.url";
  private static final String WEIEN__CONN_USERNAME = "conn.username";
  private static final String WEIEN__CONN_USERPASS = "conn.userpass";
  
  /**
   * Element names under workflow_entry_information; their text becomes the table and column names
   * spliced into the startup query that fills hsh__ProcessWrapers.
   */
  private static final String WEIEN__TABLE_NAME="workflow_entry.table";
  private static final String WEIEN__COLUMN_ID="column.id";
  private static final String WEIEN__COLUMN_IS_INITIALIZED="column.is_initialized";
  //</workflow_entry_information>
  
  
  //tags for responses
  public static final String REZ_PREFIX_INFO="INFO";
  public static final String REZ_PREFIX_ERROR="ERROR";  
  
  /**
   * Halt protocol: a client sends exactly these ASCII characters and gets back one byte holding
   * one of the HALT_P_RES_* codes below.
   */
  public static final String HALT_P_HALT_SIGNAL ="HALT_SERVER";
  public static final int HALT_P_RES_OK = 0;
  public static final int HALT_P_RES_ERR_PROT_ERR = 1;
  public static final int HALT_P_RES_ERR_INTERNAL_ERR = 2;
  public static final int HALT_P_RES_ERR_CANT_HALT = 3; 
  
  /**
   * Defaults for runtime settings; initServer(String, Properties) may override them and
   * initServer(String) copies every entry into the system properties that the rest of startup
   * reads.
   */
  private static final Properties currentConfiguration;
  /**
   * Snapshot of the default keys taken in the static block; only these names are accepted from an
   * override file.
   */
  private static final Collection configuationParameterNames = new ArrayList();
  //this variable contain the last error if server can't be inited.
  private static String INIT_ERROR="";
  
  /**
   * When true the constructor binds the halt socket and starts the listener thread; when false the
   * server is marked alive without a listener. main turns it on before initializing.
   */
  private static boolean initHaltedPort = false;
  public static final String XML_CONFIG_FILE_NAME_DEFAULT = "../config/workflow.xml";

  /**
   * Written by main; initServer(String) declares its own local of the same name and only returns
   * it.
   */
  private static WorkflowServer workflowServerInstance = null;

  static {
  	// Builds the shared error response element once, before any instance exists.
  	el__ErrResponse = new Element("response");    
  	Element el_Error = new Element(REZ_PREFIX_ERROR);
  	el__ErrResponse.addContent(el_Error);
  	// Defaults used when the ini file gives no value; the four *_port entries are read later by
  	// service name in initServer and by the constructor for the halt port.
  	currentConfiguration = new Properties();
    currentConfiguration.setProperty( "database_password","DB_PASSWORD_PLACEHOLDER");
    currentConfiguration.setProperty( "database_user", "wfapp" );
    currentConfiguration.setProperty( "database_host", "localhost" );
    currentConfiguration.setProperty( "database_name", "wfapp" );
    currentConfiguration.setProperty( "database2_name", "wfapp_dynamic_data" );
    currentConfiguration.setProperty( "workflow_builder_port", "10030" );
    currentConfiguration.setProperty( "workflow_server_port", "10031" );
    currentConfiguration.setProperty( "workflow_halt_port", "10032" );
    currentConfiguration.setProperty( "workflow_http_port", "10034" );
    currentConfiguration.setProperty( "org.apache.commons.logging.LogFactory", org.apache.commons.logging.impl.LogFactoryImpl.class.getName());
    currentConfiguration.setProperty( "system_error_stream_log", "../logs/SystemErr.log" );
    // Taken after all defaults are set, so its contents are exactly the keys listed above.
    configuationParameterNames.addAll(currentConfiguration.keySet());
  }
  
  /**
   * Holds the message of the last failed initServer step, or "INFO:OK" after a successful run.
   */
  public static String getInitError() {
  	return INIT_ERROR;
  }
  
  private static void setInitError(String error) {
  	INIT_ERROR = error;
  }
  
  public static boolean isInitHaltedPort() {
  	return initHaltedPort;
  }
  
  public static void setInitHaltedPort(boolean initHaltedPort) {
  	WorkflowServer.initHaltedPort = initHaltedPort;
  }
  
  /**
   * Expects the override ini file as the only argument; the XML config is always the default
   * relative path. Exit codes: 1 no argument, 2 the ini file could not be read, 3 initialization
   * returned null (the reason is printed from getInitError).
   */
  public static void main(String[] args) {
  	String iniFile = null;
  	if(args.length < 1) {
  		System.exit(1);
  	}
  	iniFile = args[0];
  	// Set before initServer so the constructor it ends with binds the halt port and starts the
  	// listener thread that keeps the loop below running.
  	setInitHaltedPort(true);
  	try {
      System.out.println("initing server");
  		workflowServerInstance = initServer(XML_CONFIG_FILE_NAME_DEFAULT, iniFile);
      System.out.println("init done");
  	} catch (IOException e) {
      e.printStackTrace();
      System.exit(2);
    }
  	if(workflowServerInstance == null) {
      String initError = WorkflowServer.getInitError();
      System.out.println("initError = "+initError);
      System.exit(3);
  	}
  	// On JVM exit the hook calls shutdown if the server is still alive, covering exits that did
  	// not come through the halt port.
  	Runtime.getRuntime().addShutdownHook(new WorkflowServerShutdownHook(workflowServerInstance));	
  		// Keeps main waiting for as long as the halt-listener thread runs; run() returns after a
  		// halt request or once the halt socket is closed, and main then ends.
  		while(workflowServerInstance.isAlive()) {
  			try {
  				Thread.sleep(1000);
  			} catch(InterruptedException e) {
  			}
  		}
  }
  
  /**
   * Private, so instances only come from initServer, and only after every static resource is
   * ready. Services are started first; a failure while preparing the halt socket throws, and
   * initServer turns that into a null result while the started services keep running.
   */
  private WorkflowServer() throws Exception {
    Enumeration enum_Keys = this.hsh__Services.keys();
    String str_ServiceKey = null;
    CommunicationService cs = null;
    
    // Each service gets a back reference to this server before start, so request handlers can
    // reach it once they begin accepting.
    while ( enum_Keys.hasMoreElements() )   {
      str_ServiceKey = (String) enum_Keys.nextElement();      
      cs =(CommunicationService) this.hsh__Services.get(str_ServiceKey);      
      cs.setWorkflowServer(this);
      cs.start(); 
    }
    
    // preparing for halting port
    if(initHaltedPort) {
    	// Filled from currentConfiguration by initServer(String); an empty or missing value stops
    	// construction.
    	String s_port = System.getProperty("workflow_halt_port");
	    if(s_port == null || s_port.length() == 0) {
	      throw new Exception("Can't resolve runtime configuration property workflow_halt_port");
	    }	    
	    try{
	      this.I__HaltPortNumber = Integer.parseInt(s_port);	      
	    }catch(NumberFormatException ex) {
	      throw new Exception("NumberFormatException caught parsing value of halted port:"+s_port, ex);
	    }	    
	    try {
	      // Bound to localhost only, so only local clients can halt the server.
	      this.ss__ForServerHalting = new ServerSocket(this.I__HaltPortNumber, 50, InetAddress.getLoopbackAddress());	      
	    }catch(IOException ex) {
	      throw new Exception("IOException caught creating server socket on halted port:"+this.I__HaltPortNumber+":"+ex.getMessage(), ex);
	    }
	
	    // Set before start() so that run() sees true on its first check; otherwise the thread
	    // would exit at once.
	    isServerAlive = true;
	    this.start();
    } else {
    	// No listener thread here, so nothing watches for halt requests; main's loop over isAlive
    	// would end immediately in this mode.
    	isServerAlive = true;
    }
    logger.info(" Workflow server start work. Version - "+str__VersionRevision);
		
  }

  /**
   * Serves one halt client at a time on the loopback socket: accept, read a fixed-length request,
   * answer with one status byte, close, repeat while isServerAlive holds. Each step only runs if
   * the previous one raised no IOException; resources are closed at the end of every pass.
   */
  public void run() {
    final String FUNCTION_PREFIX = "run";
    Socket sock_Client = null;
    InputStream is_Input = null;
    OutputStream os_Out = null;
    InetAddress ia_ClientAddress = null;
    boolean was_IoError = false;
    
    // After a successful halt, haltServer has cleared the flag, so this check ends the loop and
    // the socket is closed below.
    while(WorkflowServer.isServerAlive) {
      sock_Client = null;
      is_Input = null;
      os_Out = null;
      ia_ClientAddress = null;
      was_IoError = false;
      
      try {
        // Blocks until a client connects; closing the socket from shutdown makes this throw, which
        // is how a hook-driven shutdown wakes the thread.
        sock_Client = this.ss__ForServerHalting.accept();
      }catch(IOException ex) {
        // Distinguishes a real accept error from the expected exception after shutdown has cleared
        // the flag and closed the socket.
        if(isServerAlive) {
	        logger.error(FUNCTION_PREFIX + ":IOException caught accepting client connection:"+ex.getMessage(), ex);
       } else {
         logger.info(FUNCTION_PREFIX + ": Finishing work.");
       }
       was_IoError = true;
      }//end of "try"
      
      if(!was_IoError) {
        logger.debug(FUNCTION_PREFIX+":client is accepted");
        ia_ClientAddress = sock_Client.getInetAddress();
				String str_ClientAddress = null;
				if(ia_ClientAddress == null) {
				  str_ClientAddress = "unknown_client_address";				  
				}else{
				  str_ClientAddress = ia_ClientAddress.getHostAddress(); 				  
				}
				logger.info(FUNCTION_PREFIX+":client_address:"+str_ClientAddress);				
				
		    //getting input stream		    
		    try {
		   	  is_Input = sock_Client.getInputStream();		    	
		    }catch(IOException ex) {
		      logger.error(FUNCTION_PREFIX+":IOException was caught while create input stream for client:"+str_ClientAddress+":"+ex.getMessage(), ex);
		      was_IoError = true;
		    }//end of "try"
		    
		    //getting output stream
  			if(!was_IoError) {  			  
  			  try {
  			    os_Out = sock_Client.getOutputStream();  			    
  			  }catch(IOException ex) {
  			  	logger.error(FUNCTION_PREFIX+":IOException was caught while create input stream for client:"+str_ClientAddress+":"+ex.getMessage(), ex);
  			    was_IoError = true;
  			  }
  			}//end of "if"
  			
  			
  			//reading request 
			  if(!was_IoError) {  			  
			  	int I_ResponseCode = -1;
			    // Sized to the signal length, so for "HALT_SERVER" exactly 11 bytes are read; any
			    // extra bytes from the client are ignored.
			    byte[] barr_Input = new byte[this.HALT_P_HALT_SIGNAL.length()];
			    char[] carr_Input = new char[this.HALT_P_HALT_SIGNAL.length()];
			    try {
			      // readNBytes stops early if the stream ends; the unread slots keep their zero
			      // value, so a shorter message such as "HALT" becomes "HALT" followed by zero
			      // characters and fails the comparison below.
			      is_Input.readNBytes(barr_Input, 0, barr_Input.length);
			    } catch(IOException ex) {
			      logger.error(FUNCTION_PREFIX+":IOException was caught while read from client socket. CLIENT_ADDRESS:"+str_ClientAddress+":"+ex.getMessage(), ex);
			      was_IoError = true;
			    }
			    
			    String str_ClientRequest = null;    
			    if(!was_IoError) {			    		      
					  // Each byte is cast straight to a char, so only single-byte ASCII input can
					  // match the signal.
					  for(int i=0; i < barr_Input.length; i++) {					  
					    carr_Input[i] = (char) barr_Input[i];					  
					  }					  
					  str_ClientRequest = String.valueOf(carr_Input);					  
			    }
          logger.debug(FUNCTION_PREFIX+":client_request:"+str_ClientRequest);					  
					  // A null request (read failed) or any other text is answered with
					  // HALT_P_RES_ERR_PROT_ERR.
					  if(str_ClientRequest != null && str_ClientRequest.equals(this.HALT_P_HALT_SIGNAL)) {
				  	  boolean is_ServerHaltedOk = false;
				  	  
				  	  try {			  	  
				  	    // Runs on this listener thread, so the halt is complete, or has failed,
				  	    // before the response byte is written.
				  	    is_ServerHaltedOk = this.haltServer();
				  	    if(is_ServerHaltedOk) {
				  	      I_ResponseCode = this.HALT_P_RES_OK;
							  logger.info(FUNCTION_PREFIX+":Workflow server halted successfuly by remote request.");
				  	    }else{ 
				  	      I_ResponseCode = this.HALT_P_RES_ERR_INTERNAL_ERR;
							  logger.error(FUNCTION_PREFIX+":Internal error was occur while halt workflow server."+"CLIENT_ADDRESS:"+str_ClientAddress);
				  	    }				  	    
				  	  }catch(Exception e) {			  	  		
				  	  	I_ResponseCode = this.HALT_P_RES_ERR_INTERNAL_ERR;
					  	  logger.error(FUNCTION_PREFIX+" - Internal error was occur while halt workflow server - "+e.getMessage(), e);
				  	  }
			        try {
			          // write(int) sends only the low eight bits, which is enough for the codes 0
			          // to 3.
			          os_Out.write(I_ResponseCode);				  	  	
			        }catch(IOException ex) {
						    logger.error(FUNCTION_PREFIX+":IOEXception was caught while send response to client."+"CLIENT_ADDRESS:"+str_ClientAddress+":response:"+I_ResponseCode+":"+ex.getMessage(), ex);
			        }				  	   
					  }else{
						    logger.error(FUNCTION_PREFIX+":Protocol error. client send invalid request."+":CLIENT_ADDRESS:"+str_ClientAddress+":CLIENT_REQUEST:"+str_ClientRequest);
					  	  try {
					  	  	// The protocol-error code is sent even though the request was
					  	  	// unreadable, so a client always gets a byte if the output stream was
					  	  	// opened.
					  	  	os_Out.write(this.HALT_P_RES_ERR_PROT_ERR);
					  	  } catch(IOException ex) {
					  	  	logger.error(FUNCTION_PREFIX+":IOException was caught while write to client output stream "+"message that client send invalid halt signal:CLIENT_ADDRESS:"+str_ClientAddress+":"+ex.getMessage(), ex);
					  	  }
					  }
			  }//end of "if"
		}//end of "if"
		
       // close resources
      if(is_Input != null) {
        try{
          is_Input.close();          
        }catch(IOException ex) {
          logger.error(FUNCTION_PREFIX+":IOException was caught while close client input stream:"+ex.getMessage(), ex);          
        }        
      }//end of "if"
      if(os_Out != null) {
        try{
          os_Out.close();          
        }catch(IOException ex) {
          logger.error(FUNCTION_PREFIX+":IOException was caught while close client output stream:"+ex.getMessage(), ex);          
        }
      }//end of "if"
      if(sock_Client != null) {
        try{
          sock_Client.close();          
        }catch(IOException ex) {
          logger.error(FUNCTION_PREFIX+":IOException was caught while close client socket:"+ex.getMessage(), ex);          
        }        
      }//end of "if"        
    }//end of while
    
    // Reached only after the loop exits; shutdown may already have closed the socket, and closing
    // it twice raises no error.
    WorkflowServer.resetServerSocket(this.ss__ForServerHalting);    
    logger.info(FUNCTION_PREFIX + ": Server shutdown.");
  }//end of run()

  
  /**
   * Null-tolerant close used both here and by shutdown; a failure to close is only logged, never
   * propagated.
   */
  private static void resetServerSocket(ServerSocket serverSocket) {
    if (serverSocket != null) {
      try {
        serverSocket.close();
      } catch (IOException e) {
        logger.warn("resetServerSocket: IOException caught closing server socket:" + e.getMessage(), e);
      }
    }
  }
  
  /**
   * Loads the ini overrides and hands them on; a missing or unreadable file escapes as
   * IOException, which main turns into exit code 2.
   */
  public static WorkflowServer initServer(String _xmlConfigFileName, String garvitorConfigIniFileName) throws IOException {
    Properties configurationOverride = new Properties();
    // The stream is closed in the finally block whether load succeeds or not.
    InputStream iniStream = new FileInputStream(garvitorConfigIniFileName);
    try {
      configurationOverride.load(iniStream);
    } finally {
      iniStream.close();
    }
    return initServer(_xmlConfigFileName, configurationOverride);
  }

  /**
   * Only keys already present in the defaults are copied from the override; any other key in the
   * ini file is ignored. Every Throwable from the real initialization is caught, logged (or
   * printed when logging is not yet set up) and stored as the init error, and null is returned.
   */
  public static WorkflowServer initServer(String _xmlConfigFileName, Properties configurationOverride) {
  	Iterator iterator = configuationParameterNames.iterator();
  	while (iterator.hasNext()) {
      String name = (String) iterator.next();
  		String value = configurationOverride.getProperty(name);
  		if(value != null) {
  		  currentConfiguration.setProperty(name, value);
  		}      		
  	}
    // Catching Throwable here also turns runtime failures in later steps, such as a missing XML
    // element dereferenced without a check, into a null result instead of a crash.
    try {
      return initServer(_xmlConfigFileName);
    } catch(Throwable thr) {
      String errorMessage = "Throwable in initServer: ";
      if(logger != null) {
        logger.error(errorMessage, thr);  
      } else {
        System.err.println(errorMessage);
        thr.printStackTrace();
      }
      setInitError(thr.getMessage());
    }
    return null;
  }
  
  /**
   * Runs the whole startup in order; each later step reads settings from system properties set
   * here and may depend on earlier singletons being initialised. Any failure logs, calls
   * setInitError and returns null. Success returns a new running instance and marks the server
   * initialized.
   */
  public static WorkflowServer initServer(String _xmlConfigFileName) {
  	// From here on every setting is read through System.getProperty, so overrides take effect only
  	// because they were merged into currentConfiguration first.
  	System.getProperties().putAll(currentConfiguration);
    final String FUNCTION_PREFIX = "init workflow server";
    
    // A second call after success is refused; logger is already set by then, so this log line is
    // reachable.
    if(is__ServerInitialized) {
      logger.info("["+FUNCTION_PREFIX+"]-Connector is initilized. It can not be initilized now");
      setInitError("ERROR:connector is already initilized");
      return null;
    }
    // init Log
 
    try {
    	// log4j.cfg is read from the classpath; until this succeeds logger is null, and failures
    	// up to here cannot be logged.
    	Properties log4jConfiguration = createStartupConfigurationForLog4j();
    	PropertyConfigurator.configure(log4jConfiguration);
    } catch (IOException e) {
    	setInitError("ERROR:could not configure log4j:" + e.getMessage());
      return null;
    }
        
    logger = LogFactory.getLog(WorkflowServer.class);
    logger.info(FUNCTION_PREFIX+" -  Initialization sequence started ....");
    logger.info(FUNCTION_PREFIX+" -  Logging Framework initialized ....");
    //reading xml configuration file
    org.jdom.input.SAXBuilder saxb = new org.jdom.input.SAXBuilder();
    org.jdom.Document doc_tmp = null;
    try {
      // First pass with a Xerces SAX reader, external general and parameter entities turned off,
      // only checks that the file parses; the document itself is built by the second pass.
      XMLReader reader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      FileReader fr_Config = new FileReader(_xmlConfigFileName);
      try {
        reader.parse(new InputSource(fr_Config));
      } finally {
        fr_Config.close();
      }
    }catch(Exception ex) {
      String error=":can't parse xml config file:"+ex.getMessage();
      logger.error(FUNCTION_PREFIX+error, ex);
      setInitError("ERROR"+error);
      return null;
    }
    try {
      // The JDOM builder gets the same entity settings and re-reads the file from the start, since
      // the first reader has consumed its own FileReader.
      saxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
      saxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      FileReader fr_Config = new FileReader(_xmlConfigFileName);
      try {
        doc_tmp = saxb.build(fr_Config);
      } finally {
        fr_Config.close();
      }
    }catch(Exception ex) {
      String error= ":can't build document from config  xml file :"+ex.getMessage();
      logger.error(FUNCTION_PREFIX+error, ex);
      setInitError("ERROR"+error);
      return null;
    }
    Element el_Root = doc_tmp.getRootElement();
    
    //<db access configuration>
    String strDBAccessSpec = el_Root.getChildText("db_url");    
    // db_url holds only the prefix of the JDBC URL; the database name is appended below with no
    // separator, so the prefix must end with whatever the driver expects before the name.
    if((strDBAccessSpec==null) || (strDBAccessSpec.length()==0) ) {
      String  error=":invalid database url. Check runtime configuration and config file ["+_xmlConfigFileName+"] !";
      logger.error(FUNCTION_PREFIX+error);
      setInitError("ERROR"+error);
      return null;
    }
    System.setProperty("db_access_specification", strDBAccessSpec);
    WorkflowServer.str__DefaultDBUrl =System.getProperty("db_access_specification")+System.getProperty("database_name");  
    
    String str_DriverClassName = el_Root.getChildText("driver_class_name");
    if((str_DriverClassName==null) || (str_DriverClassName.length()==0) ) {
      String  error=":invalid driver class name. Check config file ["+_xmlConfigFileName+"] !";
      logger.error(FUNCTION_PREFIX+error);
      setInitError("ERROR"+error);
      return null;
    }
    
    // Blank user or password stops startup here, before any connection is tried.
    WorkflowServer.str__DefaultDBLogin = System.getProperty("database_user");
    if((WorkflowServer.str__DefaultDBLogin==null) || (WorkflowServer.str__DefaultDBLogin.length()==0) ) {
      String  error=":invalid database username. Check runtime configuration!";
      logger.error(FUNCTION_PREFIX+error);
      setInitError("ERROR"+error);
      return null;
    }
    
    WorkflowServer.str__DefaultDBPass = System.getProperty("database_password");
    if((WorkflowServer.str__DefaultDBPass==null) || (WorkflowServer.str__DefaultDBPass.length()==0) ) {
      String  error=":invalid database userpass. Check runtime configuration!";
      logger.error(FUNCTION_PREFIX+error);
      setInitError("ERROR"+error);
      return null;
    }    
    //</db access configuration>
    
    //<system error stream>
    String str_SystemErrLogFileName = System.getProperty("system_error_stream_log");
    // From here on System.err goes to this file, opened for appending with auto-flush on.
    if((str_SystemErrLogFileName==null) || (str_SystemErrLogFileName.length()==0) ) {
      String  error=":invalid System Error log file name. Check runtime configuration!";
      logger.error(FUNCTION_PREFIX+error);
      setInitError("ERROR"+error);
      return null;
    }
      
    java.io.PrintStream pw_SystemErr = null;  
    try {
    	// The file is opened for appending, so log output from earlier runs is kept.
    	pw_SystemErr = new java.io.PrintStream(new FileOutputStream(str_SystemErrLogFileName,true), true);
    }catch(FileNotFoundException e) {
      String  error=":can't create system error logger:"+e.getMessage();
      logger.error(FUNCTION_PREFIX+error, e);
      setInitError("ERROR"+error);
      return null;
    }   
    // setting logger of system errors    
      System.setErr(pw_SystemErr);
    //</system error stream>
    // and say HELLO to syserr
    System.err.println(new java.util.Date()+" Workflow Server Start .....");
    
    // A missing services element is only a warning; the server then starts with no communication
    // services.
    Element el_services = el_Root.getChild("services");
    if(el_services == null) {
      logger.warn(FUNCTION_PREFIX+":configuration xml [" +_xmlConfigFileName+"] doesn't conatain tag \"services\"");      
    }else{
    
	    // Each service element needs property children naming its name, crh.classname and id; its
	    // port comes from a system property picked by that name.
	    List list_services = el_services.getChildren("service");
	    if(list_services != null) {
	      
	      Element elem_service = null;     
	      for(int i=0; i<list_services.size(); i++) {
	
	        elem_service = (Element) list_services.get(i);
	        
	        if(elem_service != null) {
	          List list_property = elem_service.getChildren("property");
            if(list_property == null) {
					    logger.error(FUNCTION_PREFIX+":tag \"service\" doesn't contain any tag \"property\"");
					    setInitError("ERROR:Error was occur while parse xml config file. tag \"service\" doesn't contain  any tag \"property\"");    
					    return null;
            }
	            // Create service;
	          Element el_property = null;
	          Attribute att_name = null;
					  String str_ServiceName="unknown_service";
						int i_port = -1;
						String s_crh_class_name = null;
						String str_ServiceId = null;

            // Later properties with the same name override earlier ones; unknown names are logged
            // at debug level and skipped.
            for(int j=0;j<list_property.size(); j++) {            	
	            el_property = (Element) list_property.get(j);	            
	            att_name = el_property.getAttribute(CSPEAN__NAME);
							if(att_name == null) {
							  logger.error(FUNCTION_PREFIX+":service "+str_ServiceName+" contain element \"property\" which "+"doesn't contain attribute \"name\"");
					    	setInitError("ERROR:service "+str_ServiceName+" contain element \"property\" which "+"doesn't contain attribute \"name\"");    
					    	return null;
							}
							String s_property_name = att_name.getValue();
							if(s_property_name.equals(CSPEAN__NAME)) {	            
							  str_ServiceName = el_property.getText();							  
							}else if(s_property_name.equals(CSPEAN__CRH_CLASS_NAME)) {
								s_crh_class_name = el_property.getText();
							}else if(s_property_name.equals(CSPEAN__SERVICE_ID)) {
							  str_ServiceId = el_property.getText();	
							}else{
							  logger.debug(FUNCTION_PREFIX+":unknown value of the argument \"name\":"+s_property_name+":service_name:"+str_ServiceName);							  
							}
           	}//end of "for"
							
						// Services other than php_service, workflow_builder_service and
						// http_service keep "-1" here and are rejected by the check below.
						String s_port="-1";            
						
						if(str_ServiceName.equals("php_service")) {
						  s_port = System.getProperty("workflow_server_port", s_port);
						}else if(str_ServiceName.equals("workflow_builder_service") ){
						  s_port = System.getProperty("workflow_builder_port", s_port);
						}else if(str_ServiceName.equals("http_service") ){
						  s_port = System.getProperty("workflow_http_port", s_port);
						}
						
						try{
							i_port = Integer.parseInt(s_port);
						}catch(NumberFormatException ex) {
     				  logger.error(FUNCTION_PREFIX+":NumberFormatException was caught while get port value"+" for service:"+str_ServiceName+":PORT:"+s_port+":"+ex.getMessage(), ex);
				    	setInitError("ERROR:NumberFormatException was caught while get port value for service:"+str_ServiceName+":PORT:"+s_port+":"+ex.getMessage());    
				    	return null;
						}
						
     				// For instance a service named "http_service" with a handler class and an id
     				// gets port 10034 by default and passes; one with no id fails and aborts the
     				// whole startup.
     				if(str_ServiceName.equals("unknown_service") || i_port == -1  || s_crh_class_name == null || str_ServiceId == null) {
					    logger.error(FUNCTION_PREFIX+":workflow's servers can't create service "+str_ServiceName+" .Because one of parameters (service name, service port, service id, "+"client's requests handler class name) in not valid");
					    setInitError("ERROR:workflow's servers can't create service "+str_ServiceName+" .Because one of parameters (service name, service port, service id, "+"client's requests handler class name) in not valid");
					    return null;
					 	}						
     				// do_init prepares the service; it is started only later, by the constructor,
     				// once the rest of startup has succeeded.
     				CommunicationService new_service = new CommunicationService();
					  if(!(new_service.do_init(str_ServiceName,i_port,s_crh_class_name))) {
					    logger.error(FUNCTION_PREFIX+":Error was occur, while initilize servise "+str_ServiceName);
					    setInitError("ERROR:Error was occur, while initilize servise "+str_ServiceName);
					    return null;
					  }
					  WorkflowServer.hsh__Services.put(str_ServiceId, new_service);
     	        logger.info(FUNCTION_PREFIX+" -  Communication Service "+str_ServiceName+" started ...");
	        } //end of "if"
	      } //end of "for"
	    } else {
	      logger.warn(FUNCTION_PREFIX+":tag \"services\" doesn't contain any tag \"service\"");
	    } // end of "if(list_services != null) " 
    }//end of "if(el_services == null) "    
    logger.info(FUNCTION_PREFIX+" -  All Communications Services was successfuly started ...");    
    
      /*create Driver*/
    Driver drv =null;
    try {
      // The driver is created by reflection from driver_class_name and registered explicitly, so
      // it does not depend on the class registering itself when loaded.
      drv = (Driver) Class.forName(str_DriverClassName).newInstance();		
    }catch(ClassNotFoundException ex) {			   
      logger.error(FUNCTION_PREFIX+":ClassNotFoundException was caught while create driver "+str_DriverClassName+" instance:"+ex.getMessage(), ex);
        setInitError("ERROR:ClassNotFoundException was caught while create driver "+str_DriverClassName+" instance:"+ex.getMessage());
      return null;
    }catch(InstantiationException ex) {			   
      logger.error(FUNCTION_PREFIX+":InstantiationException was caught while create driver "+str_DriverClassName+" instance:"+ex.getMessage(), ex);			
      setInitError("ERROR:InstantiationException was caught while create driver "+str_DriverClassName+" instance:"+ex.getMessage());
      return null;
    }catch(IllegalAccessException ex) {			   
      logger.error(FUNCTION_PREFIX+":IllegalAccessException was caught while create driver "+str_DriverClassName+" instance:"+ex.getMessage(), ex);
      setInitError("ERROR:IllegalAccessException was caught while create driver "+str_DriverClassName+" instance:"+ex.getMessage());
      return null;
    }    
      /*driver was created*/
    logger.info(FUNCTION_PREFIX+" -  JDBC  Driver was successfuly created ...");
    
      /*driver registration*/
    try {
      java.sql.DriverManager.registerDriver(drv);
    }catch(SQLException ex) {
      logger.error(FUNCTION_PREFIX+":SQLException was caught while registred driver. driver's class_name:"+str_DriverClassName+" instance:"+ex.getMessage(), ex);
      setInitError("ERROR:SQLException was caught while registred driver. driver's class_name:"+str_DriverClassName+" instance:"+ex.getMessage());
      return null;			
    }	    
    logger.info(FUNCTION_PREFIX+" -  JDBC  Driver was successfuly registred ...");
	          
      // Creating test connection.
    Connection conn = null;    
    try {
      // Opens and closes one connection only to confirm the URL and credentials work before
      // anything else uses them.
      conn = DriverManager.getConnection(WorkflowServer.str__DefaultDBUrl, WorkflowServer.str__DefaultDBLogin, WorkflowServer.str__DefaultDBPass);
    } catch(SQLException ex) {
      logger.error(FUNCTION_PREFIX+":SQLException was caught while get test connection"+"(possible connection parameters are wrong)"+"url:"+WorkflowServer.str__DefaultDBUrl+":username:"+WorkflowServer.str__DefaultDBLogin+":userpass:***"+":"+ex.getMessage(), ex);
      setInitError("ERROR:SQLException was caught while get test connection"+"(possible connection parameters are wrong)"+"url:"+WorkflowServer.str__DefaultDBUrl+":username:" +WorkflowServer.str__DefaultDBLogin+":userpass:***"+":"+ex.getMessage());			
      return null;
    }	
    try {
      conn.close();      
    } catch(SQLException ex) {
      logger.error(FUNCTION_PREFIX+":SQLException was caught while close test connection:"+ex.getMessage(), ex);
      setInitError("ERROR:SQLException was caught while close test connection:"+ex.getMessage());
      return null;						
    }
    logger.info(FUNCTION_PREFIX+" -  Connection with DB was successfuly tested ...");
      // this connection was successfuly tested
    
	      //<workflow entry information        
    Element elem_wei = el_Root.getChild(WorkflowServer.WEIEN__ROOT_ELEMENT);
    // workflow_entry_information and all three of its children are required; a missing one stops
    // startup.
    if(elem_wei == null) {
      logger.error(FUNCTION_PREFIX+" | Can't find element \""+WorkflowServer.WEIEN__ROOT_ELEMENT+"\" in root element.");
      setInitError("ERROR | Can't find element \""+WorkflowServer.WEIEN__ROOT_ELEMENT+"\" in root element.");
      return null;        	
    }    
    //getting table name
    Element el_TableName = elem_wei.getChild(WEIEN__TABLE_NAME);
    if(el_TableName == null) {
      logger.error(FUNCTION_PREFIX+" | Can't find \""+WEIEN__TABLE_NAME+"\" element in \""+WorkflowServer.WEIEN__ROOT_ELEMENT+"\" .");
      setInitError("ERROR | Can't find \""+WEIEN__TABLE_NAME+"\" element in \""+WorkflowServer.WEIEN__ROOT_ELEMENT+"\" .");
      return null;
    }    
      //getting column id
    Element el_ColumnId = elem_wei.getChild(WEIEN__COLUMN_ID);
    if(el_ColumnId == null) {
      logger.error(FUNCTION_PREFIX+" | Can't find \""+WEIEN__COLUMN_ID+"\" element in \""+WorkflowServer.WEIEN__ROOT_ELEMENT+"\" .");
      setInitError("ERROR | Can't find \""+WEIEN__COLUMN_ID+"\" element in \""+WorkflowServer.WEIEN__ROOT_ELEMENT+"\" .");
      return null;
    }      
      //getting column is initalized
    Element el_ColumnInitialized = elem_wei.getChild(WEIEN__COLUMN_IS_INITIALIZED);
    if(el_ColumnInitialized == null) {
      logger.error(FUNCTION_PREFIX+" | Can't find \""+WEIEN__COLUMN_IS_INITIALIZED+"\" element in \""+WorkflowServer.WEIEN__ROOT_ELEMENT+"\" .");
      setInitError("ERROR | Can't find \""+WEIEN__COLUMN_IS_INITIALIZED+"\" element in \""+WorkflowServer.WEIEN__ROOT_ELEMENT+"\" .");
      return null;
    }
    
    String str_ConnUrl = System.getProperty("db_access_specification")+System.getProperty("database_name");
    String str_ConnUserName = System.getProperty("database_user");
    String str_ConnUserPass = System.getProperty("database_password");
    String str_TableName = el_TableName.getText();
    String str_ColumnId = el_ColumnId.getText();
    String str_ColumnIsInitialized = el_ColumnInitialized.getText();
    
    conn = null;
    Statement stmt = null;
    ResultSet rset = null;
    
    try {
      // The query text is built by joining the configured names, for example table wf_entry, id
      // column id, flag column init gives "select id from wf_entry where init=1 order by id"; each
      // returned id becomes a key in hsh__ProcessWrapers with a new wrapper.
      conn = DriverManager.getConnection(str_ConnUrl, str_ConnUserName, str_ConnUserPass);
      stmt = conn.createStatement();
        //select
      rset = stmt.executeQuery("select "+str_ColumnId+" from "+str_TableName+" where "+str_ColumnIsInitialized+"=1 order by "+str_ColumnId);
        //fill
      while(rset.next()) {
        WorkflowServer.hsh__ProcessWrapers.put(rset.getString(1), new ExtensionWorkflowWrapper());
      }      
      // Called on both the success and failure paths so the connection, statement and result set
      // are released either way.
      InternalUtils.doFinalizeDb(conn, stmt, rset, WorkflowServer.class.getName()+":"+FUNCTION_PREFIX);      
    }catch(SQLException ex) {    	  
      logger.error(FUNCTION_PREFIX+" | SQLException was caught while select data from "+str_TableName+":"+ex.getMessage(), ex);
      InternalUtils.doFinalizeDb(conn, stmt, rset, WorkflowServer.class.getName()+":"+FUNCTION_PREFIX);      
      setInitError("ERROR | SQLException was caught while select data from "+str_TableName+":"+ex.getMessage());
      return null;
    }	      
    logger.info(FUNCTION_PREFIX+" -  create Map (Process Id) - (Process Wrapper).");	   
	          //</workflow entry information>
	      
	      
	          //initilize Workflow Template Storage Manager object    
	     
    Element el_WTSM = el_Root.getChild("workflow_template_storage_manager");
    if(el_WTSM == null) {
      logger.error(FUNCTION_PREFIX+":Can't find element \""+"workflow_template_storage_manager"+"\" in config xml file"+":CONFIG_FILE:"+_xmlConfigFileName);
      setInitError("ERROR:Can't find element \""+"workflow_template_storage_manager"+"\" in config xml file:CONFIG_FILE:"+_xmlConfigFileName);
      return null;
    }    
    String str_WTSM_ClassName = el_WTSM.getAttributeValue("class");
    if(str_WTSM_ClassName == null) {
      logger.error(FUNCTION_PREFIX+":Can't find attribute \""+"class"+"\" in element \""+"workflow_template_storage_manager"+"\" "+":CONFIG_FILE:"+_xmlConfigFileName);
      setInitError("ERROR:Can't find attribute \""+"class"+"\" in element \""+"workflow_template_storage_manager"+"\" :CONFIG_FILE:"+_xmlConfigFileName);
      return null;
    }    
      //replacing WTSM template parameters with real values
    el_WTSM = (Element)el_WTSM.clone();
    // Works on a clone so the parsed document keeps its original values; existing conn.url,
    // conn.username and conn.userpass properties are overwritten, and missing ones are added.
    Map propertiesToReplaceWTSM = new Hashtable();
    propertiesToReplaceWTSM.put("conn.url", System.getProperty("db_access_specification")+System.getProperty("database_name"));    
    propertiesToReplaceWTSM.put("conn.username", System.getProperty("database_user"));
    propertiesToReplaceWTSM.put("conn.userpass", System.getProperty("database_password"));
    replaceNodesValueByNameAttribute(el_WTSM, "property", propertiesToReplaceWTSM);
	    
    
    // Every property child becomes one entry keyed by its name attribute, and the text becomes the
    // value.
    Properties pr_WTSM_Config = new Properties();
    List list_WTSM_Properties = el_WTSM.getChildren("property");
    for(int i=0; i<list_WTSM_Properties.size(); i++) {
      Element el_Property = (Element) list_WTSM_Properties.get(i);
      pr_WTSM_Config.put(el_Property.getAttributeValue("name"), el_Property.getText());
    }    
	    //creating 
    try {
	    	WorkflowServer.wtsm__Instance = 
	    	   (AbstractStorageManager) Class.forName(str_WTSM_ClassName).newInstance();
	    }catch(ClassNotFoundException ex) {
	      logger.error(FUNCTION_PREFIX+":ClassNotFoundException was caught while create instane of the workflow template storage manager"+":CLASS_NAME:"+str_WTSM_ClassName+";"+ex.getMessage(), ex);
	      setInitError("ERROR:ClassNotFoundException was caught while create instane of the workflow template storage manager"+":CLASS_NAME:"+str_WTSM_ClassName+";"+ex.getMessage());
	      return null;
	    }catch(InstantiationException ex) {
	      logger.error(FUNCTION_PREFIX+":InstantiationException was caught while create instane of the workflow template storage manager"+":CLASS_NAME:"+str_WTSM_ClassName+";"+ex.getMessage(), ex);
	        setInitError("ERROR:InstantiationException was caught while create instane of the workflow template storage manager"+":CLASS_NAME:"+str_WTSM_ClassName+";"+ex.getMessage());
	      return null;
	    }catch(IllegalAccessException ex) {
	      logger.error(FUNCTION_PREFIX+":IllegalAccessException was caught while create instane of the workflow template storage manager"+":CLASS_NAME:"+str_WTSM_ClassName+";"+ex.getMessage(), ex);
	        setInitError("ERROR:IllegalAccessException was caught while create instane of the workflow template storage manager"+":CLASS_NAME:"+str_WTSM_ClassName+";"+ex.getMessage());
	      return null;
	    }
	    
	       //initilize WTSM instance
	     
	    WorkflowServer.wtsm__Instance.init(pr_WTSM_Config);
	    try {
	      // init receives the properties first; initDone must follow it, and a failure there stops
	      // startup.
	      WorkflowServer.wtsm__Instance.initDone(); 
	    }catch(InternalWorkflowServerException e) {
	      logger.error(FUNCTION_PREFIX+":Error was occur, while initilize workflow templates storage object"+":CLASS_NAME:"+str_WTSM_ClassName, e);
	      setInitError("ERROR:Error was occur, while initilize workflow templates storage object"+":CLASS_NAME:"+str_WTSM_ClassName);
	      return null;	      
	    }	    
	    logger.info(FUNCTION_PREFIX+" -  Initialize Service for manage Workflow Templates Store  ...");
	    
	    //init Cache Templates
	    cache__Templates = new TemplateEntryCache(WorkflowServer.wtsm__Instance);
	    // The cache is built on the storage manager just initialised; it is filled with every
	    // template near the end of initServer.
	    logger.info(FUNCTION_PREFIX+" -  Initialize Template's Cache Service  ...");
	    
	          //<user_interface_interaction_api>
	    Element el_UIAPI = el_Root.getChild("user_managment");
	    // The same pattern is used for user management, document_util, mail_util, wwedb_util and
	    // stsindb_service: a required element, a clone with the DB settings injected, at least one
	    // property child, each with a name attribute, then a static init that returns false on
	    // failure.
	    if(el_UIAPI == null) {
	      logger.error(FUNCTION_PREFIX+" | Error was occur while initialize User Management object."+" Can't find  "+" element \""+"user_managment"+"\" .");
	      setInitError("ERROR | Error was occur while initialize User Management object. Can't find  " +" element \""+"user_managment"+"\" .");
	      return null;
	    }    
    
	        //replacing template parameters with real values
		  el_UIAPI = (Element)el_UIAPI.clone();
		  // User management gets the same conn.* keys as the storage manager.
		  Map propertiesToReplaceUIAPI = new Hashtable();
		  propertiesToReplaceUIAPI.put("conn.url", System.getProperty("db_access_specification")+System.getProperty("database_name"));
		  propertiesToReplaceUIAPI.put("conn.username", System.getProperty("database_user"));
		  propertiesToReplaceUIAPI.put("conn.userpass", System.getProperty("database_password"));
		  replaceNodesValueByNameAttribute(el_UIAPI, "property", propertiesToReplaceUIAPI);
		  
		  
		  String ELEMENT_PROPERTY = "property";
		  String ATT_PROPERTY_NAME = "name";
    	List list_Properties = el_UIAPI.getChildren(ELEMENT_PROPERTY);
	    // At least one property is required; with the three injected keys the list is never empty
	    // after replacement.
	    if(list_Properties == null || list_Properties.size()==0) {
	      logger.error(FUNCTION_PREFIX+":Error was occur while initialize User Management object. Can't find " +" element \""+ELEMENT_PROPERTY+"\" in element \""+"user_managment"+"\" ");
	      setInitError("ERROR:Error was occur while initialize User Management object. Can't find " +" element \""+ELEMENT_PROPERTY+"\" in element \""+"user_managment"+"\" ");    
	      return null;
	    }
	    Element el_Property = null;
	    int i = 0;
	    // A property without a name attribute aborts startup and reports its index among the
	    // property children.
	    java.util.Properties ui_properties = new Properties();
	    String str_Name = null;
	    String str_Value = null;
	    boolean is_Ok;
	    for(i=0; i<list_Properties.size(); i++) {
	      el_Property = (Element) list_Properties.get(i);
	      str_Name = el_Property.getAttributeValue(ATT_PROPERTY_NAME);
	      if(str_Name == null) {
	        logger.error(FUNCTION_PREFIX+":Error was occur while initialize User Management object. Can't " +"find attributr \""+ATT_PROPERTY_NAME+"\" in element \""+ELEMENT_PROPERTY+"\" index:"+i);
	        setInitError("ERROR:Error was occur while initialize User Management object. Can't find attributr \""+ATT_PROPERTY_NAME+"\" in element \""+ELEMENT_PROPERTY+"\" "+"index:"+i);
	        return null;
	      }
	      str_Value = el_Property.getText();
	      ui_properties.put(str_Name, str_Value);
	    }
	      /*intialize singlton object*/
	    is_Ok = UsersInformationAPI.doInitilize(ui_properties);
	    // UsersInformationAPI keeps its state statically, so later code reaches it without a
	    // reference from here.
	    if(!is_Ok) {
	      logger.error(FUNCTION_PREFIX+":Error was occur while initialize User Management object. Internal error.");
	      setInitError("ERROR:Error was occur while initialize User Management object. Internal error.");
	      return null;
	    }
	          //</user_interface_interaction_api>

	    
	    logger.info(FUNCTION_PREFIX+" -  Initialize Service for working with External Applicatin's Users ...");    
			  
			  
			  
	          //<document_util>
	    Element el_du = el_Root.getChild("document_util");
	    // document_util uses db.* keys rather than conn.*, so the injected names differ from the
	    // two sections above.
	    if(el_du == null) {
	      logger.error(FUNCTION_PREFIX+" | Error was occur while initialize Document Util class."+" Can't find  "+" element \""+"document_util"+"\" .");
	      setInitError("ERROR | Error was occur while initialize Document Util class. Can't find  " +" element \""+"document_util"+"\" .");
	      return null;
	    }    
    
      //replacing template parameters with real values
	  el_du = (Element)el_du.clone();
	  Map propertiesToReplaceDocUtil = new Hashtable();
	  propertiesToReplaceDocUtil.put("db.url", System.getProperty("db_access_specification")+System.getProperty("database_name"));
	  propertiesToReplaceDocUtil.put("db.login", System.getProperty("database_user"));
	  propertiesToReplaceDocUtil.put("db.pass", System.getProperty("database_password"));
	  replaceNodesValueByNameAttribute(el_du, "property", propertiesToReplaceDocUtil);
	      // getting list of properties
	  list_Properties = el_du.getChildren(ELEMENT_PROPERTY);
	  if(list_Properties == null || list_Properties.size()==0) {
	    logger.error(FUNCTION_PREFIX+":Error was occur while initialize Document Util class. Can't find " +" element \""+ELEMENT_PROPERTY+"\" in element \""+"document_util"+"\" ");
	    setInitError("ERROR:Error was occur while initialize Document Util class. Can't find " +" element \""+ELEMENT_PROPERTY+"\" in element \""+"document_util"+"\" ");    
	    return null;
	  }
	    // loooping inside getting each "property" element   
	  Properties properties = new Properties();
	  // The loop index and property holders are reused from the user-management section and reset
	  // for each section.
	  for(i=0; i<list_Properties.size(); i++) {
	    el_Property = (Element) list_Properties.get(i);
	    str_Name = el_Property.getAttributeValue(ATT_PROPERTY_NAME);
	    if(str_Name == null) {
	      logger.error(FUNCTION_PREFIX+":Error was occur while initialize Document Util class. Can't " +"find attributr \""+ATT_PROPERTY_NAME+"\" in element \""+ELEMENT_PROPERTY+"\" index:"+i);
	      setInitError("ERROR:Error was occur while initialize Document Util class. Can't find attributr \""+ATT_PROPERTY_NAME+"\" in element \""+ELEMENT_PROPERTY+"\" "+"index:"+i);
	      return null;
	    }
	    str_Value = el_Property.getText();
	    properties.put(str_Name, str_Value);
	  }
	 
	    /*intialize singlton object*/	
	    
	  is_Ok = DocumentUtil.init(properties);
	  // DocumentUtil is initialised statically; a false result stops startup.
	  if(!is_Ok) {
	    logger.error(FUNCTION_PREFIX+"| Error was occur while initialize Document Util. Internal error.");
	    setInitError("ERROR:Error was occur while initialize Document Util. Internal error.");
	    return null;
	  }
	      
	  logger.info(FUNCTION_PREFIX+" -  Initialize Service for Working with External Application Documents ...");    
	          //</document_util>	
	          
	          //<mail util>
	    Element el_mu = el_Root.getChild("mail_util");
	    if(el_mu == null) {
	      logger.error(FUNCTION_PREFIX+" | Error was occur while initialize Mail Util class."+" Can't find  "+" element \""+"mail_util"+"\" .");
	      setInitError("ERROR | Error was occur while initialize Mail Util class. Can't find  " +" element \""+"mail_util"+"\" .");
	      return null;
	    }    
    
    //replacing template parameters with real values
  	el_mu = (Element)el_mu.clone();
  	// mail_util gets the same db.* keys as document_util.
  	Map propertiesToReplaceMailUtil = new Hashtable();
  	propertiesToReplaceMailUtil.put("db.url", System.getProperty("db_access_specification")+System.getProperty("database_name"));
  	propertiesToReplaceMailUtil.put("db.login", System.getProperty("database_user"));
  	propertiesToReplaceMailUtil.put("db.pass", System.getProperty("database_password"));
  	replaceNodesValueByNameAttribute(el_mu, "property", propertiesToReplaceMailUtil);
	      // getting list of properties
	  list_Properties = el_mu.getChildren(ELEMENT_PROPERTY);
	  if(list_Properties == null || list_Properties.size()==0) {
	    logger.error(FUNCTION_PREFIX+":Error was occur while initialize Mail Util class. Can't find " +" element \""+ELEMENT_PROPERTY+"\" in element \""+"mail_util"+"\" ");
	    setInitError("ERROR:Error was occur while initialize Mail Util class. Can't find " +" element \""+ELEMENT_PROPERTY+"\" in element \""+"mail_util"+"\" ");    
	    return null;
	  }
	  
	  properties = new Properties();	     
	  for(i=0; i<list_Properties.size(); i++) {
	    el_Property = (Element) list_Properties.get(i);
	    str_Name = el_Property.getAttributeValue(ATT_PROPERTY_NAME);
	    if(str_Name == null) {
	      logger.error(FUNCTION_PREFIX+":Error was occur while initialize Mail Util class. Can't " +"find attributr \""+ATT_PROPERTY_NAME+"\" in element \""+ELEMENT_PROPERTY+"\" index:"+i);
	      setInitError("ERROR:Error was occur while initialize Mail Util class. Can't find attributr \""+ATT_PROPERTY_NAME+"\" in element \""+ELEMENT_PROPERTY+"\" "+"index:"+i);
	      return null;
	    }
	    str_Value = el_Property.getText();
	    properties.put(str_Name, str_Value);
	  }	 
	    /*intialize singlton object*/	  
	  is_Ok = MailUtil.init(properties);
	  // MailUtil is initialised statically; a false result stops startup.
	  if(!is_Ok) {
	    logger.error(FUNCTION_PREFIX+"| Error was occur while initialize Mail Util. Internal error.");
	    setInitError("ERROR:Error was occur while initialize Mail Util. Internal error.");
	    return null;
	  }    
	  logger.info(FUNCTION_PREFIX+" -  Initialize Mail Service  ...");    
	          //</mail util>
	          
	          
	          //<wwedb_util>
	    Element el_wwedbu = el_Root.getChild("wwedb_util");
	    if(el_wwedbu == null) {
	      logger.error(FUNCTION_PREFIX+" | Error was occur while initialize Work With External DB Util class."+" Can't find  "+" element \""+"wwedb_util"+"\" .");
	      setInitError("ERROR | Error was occur while initialize Work With External DB Util class. Can't find  " +" element \""+"wwedb_util"+"\" .");
	      return null;
	    }    
    
    //replacing template parameters with real values
  	el_wwedbu = (Element)el_wwedbu.clone();
  	// This section uses two databases: main.* points at database_name and dd.* at database2_name,
  	// both with the same user and password.
  	Map propertiesToReplaceWWEDBU = new Hashtable();
  	propertiesToReplaceWWEDBU.put("main.db.url", System.getProperty("db_access_specification")+System.getProperty("database_name"));
  	propertiesToReplaceWWEDBU.put("main.db.login", System.getProperty("database_user"));
  	propertiesToReplaceWWEDBU.put("main.db.pass", System.getProperty("database_password"));
  	// With the defaults the dd URL ends in "wfapp_dynamic_data" while the main URL ends in
  	// "wfapp".
  	propertiesToReplaceWWEDBU.put("dd.db.url", System.getProperty("db_access_specification")+System.getProperty("database2_name"));
  	propertiesToReplaceWWEDBU.put("dd.db.login", System.getProperty("database_user"));
  	propertiesToReplaceWWEDBU.put("dd.db.pass", System.getProperty("database_password"));
  	replaceNodesValueByNameAttribute(el_wwedbu, "property", propertiesToReplaceWWEDBU);
	      // getting list of properties
	  list_Properties = el_wwedbu.getChildren(ELEMENT_PROPERTY);
	  if(list_Properties == null || list_Properties.size()==0) {
	    logger.error(FUNCTION_PREFIX+":Error was occur while initialize Work With External DB Util class. Can't find " +" element \""+ELEMENT_PROPERTY+"\" in element \""+"wwedb_util"+"\" ");
	    setInitError("ERROR:Error was occur while initialize Work With External DB Util class. Can't find " +" element \""+ELEMENT_PROPERTY+"\" in element \""+"wwedb_util"+"\" ");    
	    return null;
	  }
	  
	  properties = new Properties();	     
	  for(i=0; i<list_Properties.size(); i++) {
	    el_Property = (Element) list_Properties.get(i);
	    str_Name = el_Property.getAttributeValue(ATT_PROPERTY_NAME);
	    if(str_Name == null) {
	      logger.error(FUNCTION_PREFIX+":Error was occur while initialize Work With External DB Util class. Can't " +"find attributr \""+ATT_PROPERTY_NAME+"\" in element \""+ELEMENT_PROPERTY+"\" index:"+i);
	      setInitError("ERROR:Error was occur while initialize Work With External DB Util class. Can't find attributr \""+ATT_PROPERTY_NAME+"\" in element \""+ELEMENT_PROPERTY+"\" "+"index:"+i);
	      return null;
	    }
	    str_Value = el_Property.getText();
	    properties.put(str_Name, str_Value);
	  }	 
	    /*intialize singlton object*/	  
	  is_Ok = WorkWithExternalDBTablesUtil.init(properties);
	  // WorkWithExternalDBTablesUtil is initialised statically; a false result stops startup.
	  if(!is_Ok) {
	    logger.error(FUNCTION_PREFIX+"| Error was occur while initialize Work With External DB Util. Internal error.");
	    setInitError("ERROR:Error was occur while initialize Work With External DB Util. Internal error.");
	    return null;
	  }
	
	  
	  logger.info(FUNCTION_PREFIX+" -  Initialize Service for working with External Application DB ...");    
	          //</wwedb_util>	 
	  
	          //<stsindb_service>
	    Element el_stsidb = el_Root.getChild("stsindb_service");
	    if(el_stsidb == null) {
	      logger.error(FUNCTION_PREFIX+" | Error was occur while initialize Save Temlate's Screenshot in DataBase Service class."+" Can't find  "+" element \""+"stsindb_service"+"\" .");
	      setInitError("ERROR | Error was occur while initialize Save Temlate's Screenshot in DataBase Service class. Can't find  " +" element \""+"stsindb_service"+"\" .");
	      return null;
	    }    
		    
	    //replacing template parameters with real values
	  	el_stsidb = (Element)el_stsidb.clone();
	  	// stsindb_service gets the same db.* keys as document_util.
	  	Map propertiesToReplaceSTSIDB = new Hashtable();
	  	propertiesToReplaceSTSIDB.put("db.url", System.getProperty("db_access_specification")+System.getProperty("database_name"));
	  	propertiesToReplaceSTSIDB.put("db.login", System.getProperty("database_user"));
	  	propertiesToReplaceSTSIDB.put("db.pass", System.getProperty("database_password"));
	  	replaceNodesValueByNameAttribute(el_stsidb, "property", propertiesToReplaceSTSIDB);
		      // getting list of properties
		  list_Properties = el_stsidb.getChildren(ELEMENT_PROPERTY);
		  if(list_Properties == null || list_Properties.size()==0) {
		    logger.error(FUNCTION_PREFIX+":Error was occur while initialize Save Temlate's Screenshot in DataBase Service class. Can't find " +" element \""+ELEMENT_PROPERTY+"\" in element \""+"stsindb_service"+"\" ");
		    setInitError("ERROR:Error was occur while initialize Save Temlate's Screenshot in DataBase Service class. Can't find " +" element \""+ELEMENT_PROPERTY+"\" in element \""+"stsindb_service"+"\" ");    
		    return null;
		  }
		  
		  properties = new Properties();	     
		  for(i=0; i<list_Properties.size(); i++) {
		    el_Property = (Element) list_Properties.get(i);
		    str_Name = el_Property.getAttributeValue(ATT_PROPERTY_NAME);
		    if(str_Name == null) {
		      logger.error(FUNCTION_PREFIX+":Error was occur while initialize Save Temlate's Screenshot in DataBase Service class. Can't " +"find attributr \""+ATT_PROPERTY_NAME+"\" in element \""+ELEMENT_PROPERTY+"\" index:"+i);
		      setInitError("ERROR:Error was occur while initialize Save Temlate's Screenshot in DataBase Service class. Can't find attributr \""+ATT_PROPERTY_NAME+"\" in element \""+ELEMENT_PROPERTY+"\" "+"index:"+i);
		      return null;
		    }
		    str_Value = el_Property.getText();
		    properties.put(str_Name, str_Value);
		  }	 
		    /*intialize singlton object*/	  
		  is_Ok = SaveTemplateScreenshotInDBService.init(properties);
		  // SaveTemplateScreenshotInDBService is initialised statically; a false result stops
		  // startup.
		  if(!is_Ok) {
		    logger.error(FUNCTION_PREFIX+"| Error was occur while initialize Save Temlate's Screenshot in DataBase Service. Internal error.");
		    setInitError("ERROR:Error was occur while initialize Save Temlate's Screenshot in DataBase Service. Internal error.");
		    return null;
		  }
		
		  
		  logger.info(FUNCTION_PREFIX+" -  Initialize Service \"Save Temlate's Screenshot in DB\" ...");    
		          //</stsindb_service>
   
	      //<ap_service>
	      try {
	      	// The next three services go through __initializeService, which reports failure by
	      	// throwing InitializeServiceException; its message becomes the init error.
	      	Element el_apService = el_Root.getChild("ap_service");
	      	if(el_apService == null) {
	      	  logger.error(FUNCTION_PREFIX+" | Error was occur while initialize \"Auxilary Persistance Service\" class."+" Can't find  "+" element \"ap_service\" .");
	      	  throw new InitializeServiceException("ERROR | Error was occur while initialize \"Auxilary Persistance Service\" class. Can't find  " +" element \"ap_service\" .");
	      	}
	      	// ap_service gets its DB settings under jdbcps.* names before the generic initialiser
	      	// reads all of its children.
	      	el_apService = (Element)el_apService.clone();
	      	Map propertiesToReplaceAP = new Hashtable();
	      	propertiesToReplaceAP.put("jdbcps.db.url", System.getProperty("db_access_specification")+System.getProperty("database_name"));
	      	propertiesToReplaceAP.put("jdbcps.db.login", System.getProperty("database_user"));
	      	propertiesToReplaceAP.put("jdbcps.db.pass", System.getProperty("database_password"));
	      	replaceNodesValueByNameAttribute(el_apService, "property", propertiesToReplaceAP);
	      	// The returned instance is dropped; PropertySetManagerPersistanceService is used later
	      	// through static calls.
	      	__initializeService(el_apService, "Auxilary Persistance Service", PropertySetManagerPersistanceService.class);
	      } catch(InitializeServiceException e) {
	      	setInitError(e.getMessage());
	        return null;
	      } 
	  	  logger.info(FUNCTION_PREFIX+" -  Initialize Auxilary Persistance Service ...");    
	      
	      
	      //<pcc_service>
	      try {
	      	// pcc_service is not cloned and gets no injected DB settings; its children are passed
	      	// as they stand in the config.
	      	Element el_pccService = el_Root.getChild("pcc_service");
	      	if(el_pccService == null) {
	      	  logger.error(FUNCTION_PREFIX+" | Error was occur while initialize \"Process Classification Cache Service\" class."+" Can't find  "+" element \"pcc_service\" .");
	      	  throw new InitializeServiceException("ERROR | Error was occur while initialize \"Process Classification Cache Service\" class. Can't find  " +" element \"pcc_service\" .");
	      	}
	      	// The new instance is cast and kept in cache__ProcessClassification, which
	      	// getProcessTypeLabel reads.
	      	cache__ProcessClassification = 
	      	   (ProcessClasificationCache) __initializeService(el_pccService, "Process Classification Cache Service", ProcessClasificationCache.class);
	      } catch(InitializeServiceException e) {
	      	setInitError(e.getMessage());
	        return null;
	      } 
	  	  logger.info(FUNCTION_PREFIX+" -  Initialize Process Classification Cache Service ...");    
	      
	      //<hrd_service>
	      try {
	      	Element el_hrdService = el_Root.getChild("hrd_service");
	      	if(el_hrdService == null) {
	      	  logger.error(FUNCTION_PREFIX+" | Error was occur while initialize \"Http Request Dictionary Service\" class."+" Can't find  "+" element \"hrd_service\" .");
	      	  throw new InitializeServiceException("ERROR | Error was occur while initialize \"Http Request Dictionary Service\" class. Can't find  " +" element \"hrd_service\" .");
	      	}
	      	// The instance is dropped; createHttpRequestsDictionary later uses
	      	// HttpRequestDictionaryService through a static call.
	      	__initializeService(el_hrdService, "Http Request Dictionary Service", HttpRequestDictionaryService.class);
	      } catch(InitializeServiceException e) {
	      	setInitError(e.getMessage());
	        return null;
	      } 
	  	  logger.info(FUNCTION_PREFIX+" -  Initialize Http Request Dictionary Service ...");    
	      
	          ///initiating propertysetmanager's extended property set
	      List list_GlobalKeys = PropertySetManagerPersistanceService.getAllGlobalKeys();	      
	      // This static call comes after ap_service is initialised above; a null list stops
	      // startup.
	      if( list_GlobalKeys ==null) {
	      	String str_ErrorMessage = "Internal Error. Can't get list of all Global Keys from Persistance. ";
			    logger.fatal(FUNCTION_PREFIX+"| "+str_ErrorMessage);
			    setInitError("ERROR| "+str_ErrorMessage);
			    return null;
	      }
	      ExtendedPropertySetManager.initialize(list_GlobalKeys);
	      logger.info(FUNCTION_PREFIX+" -  Initialize Extended PropertySet Manager ...");    
	      
	      //initiating quartz scheduler service
	      try {
	      	// Builds the scheduler from quartz.properties with the job store data source pointed
	      	// at the main database, then starts it; the scheduler is not stored and is found again
	      	// by haltServer.
	      	Properties quartzProperties = createStartupConfigurationForQuartz();
		      Scheduler s = new StdSchedulerFactory(quartzProperties).getScheduler();
		      s.start();
	      } catch (SchedulerException e) {	      	
	      	String str_ErrorMessage = "Internal Error. Could not initialize Quartz Scheduler: " + e.getMessage();
			  	logger.fatal(FUNCTION_PREFIX+"| "+str_ErrorMessage, e);
			  	setInitError("ERROR| "+str_ErrorMessage);
			  	return null;
	      }
	      logger.info(FUNCTION_PREFIX+" -  Initialize Quartz Scheduling Service ...");    
		  
	    //<loading OSWorkflow Framework Configuration>
	    boolean isWorkflowConfigured = WorkflowServer.configureOSWorkflowFramework(el_Root.getChild("osworkflow"));
	    
	    // configureOSWorkflowFramework returns false on a serialisation or null-stream failure,
	    // which stops startup here.
	    if(isWorkflowConfigured) {	
				logger.info(FUNCTION_PREFIX+" -  loaded OS Workflow Configuration.");
	    } else {
	      String errorMessage = " -  An error has occured configuring OS Workflow.";
				logger.info(FUNCTION_PREFIX+ errorMessage);
				setInitError("ERROR"+ errorMessage);
				return null;
	    }
      try {
      	// Initialised after the OSWorkflow configuration is loaded; getWorkflowStore returns its
      	// cached store.
      	ExtendedStoreFactory.init();	
      } catch(InternalPersistanceException e) {
      	String str_ErrorMessage = "Internal Error. Can't initialize Extended Store Factory.";
			  logger.fatal(FUNCTION_PREFIX+"| "+str_ErrorMessage, e);
			  setInitError("ERROR| "+str_ErrorMessage);
			  return null;      	
      }
      
    //</loading OSWorkflow Framework Configuration>
      
      logger.info(FUNCTION_PREFIX+" -  Initialize Extended  Template's Store Factory ...");
      
      
      
      //<initing Template Cache>
      List list_AllTemplatesId = null;
      try {
      	// Every template is loaded into the cache during startup, and one template that fails to
      	// load aborts the whole startup.
      	list_AllTemplatesId = wtsm__Instance.getAllTemplatesIdList();
      } catch(InternalPersistanceException e) {
      	String str_ErrorMessage = "Can't get List of the all template's ID";
		    logger.error(FUNCTION_PREFIX+" - "+str_ErrorMessage, e);
		    setInitError("ERROR:"+str_ErrorMessage);
        return null;
      }
      logger.info(FUNCTION_PREFIX+" -  Create list of the all Template's ID ...");    
      String str_TemplateId=null;      
      // getEntry is called only to populate the cache; its result is not used here.
      for(i=0; i<list_AllTemplatesId.size(); i++) {
      	str_TemplateId = (String) list_AllTemplatesId.get(i);
      	try {
			    cache__Templates.getEntry(str_TemplateId);
      	}catch(InternalPersistanceException e) {
      		String str_ErrorMessage = "Can't load template to Cache. ID - "+str_TemplateId;
			    logger.error(FUNCTION_PREFIX+" - "+str_ErrorMessage+". Internal Error.", e);
			    setInitError("ERROR:"+str_ErrorMessage);
	        return null;
      	}
      }
      logger.info(FUNCTION_PREFIX+" -  Load All Templates from Persistance to Cache ...");
      //</initing Template Cache>
            	    
      try {
      	// Template groups are built only after all templates are cached.
      	WorkflowServer.hsh__WorkflowTemplatesGroups = WorkflowServer.wtsm__Instance.createHashTemplatesGroup_nestedTemplates();
      }catch(InternalPersistanceException e) {
        logger.error(FUNCTION_PREFIX+":Error was occur while get hash of template's  groups");
        setInitError("ERROR:Error was occur while get hash of template's groups");
        return null;
      }
      logger.info(FUNCTION_PREFIX+" -  Create Map (Template's Grop) - (templates in this Group) ...");
      
	    WorkflowServer workflowServerInstance;
	    try {
	      // The constructor starts the communication services and the halt listener; if it throws,
	      // the server is not marked initialized.
	      workflowServerInstance = new WorkflowServer();
	    }catch(Exception e) {
	      String errorMessage = "Could not start WorkflowServer: "+e.getMessage();
	      logger.error(FUNCTION_PREFIX+errorMessage, e);
	      setInitError("ERROR"+ errorMessage);
	      return null;
	    }

			// Set only now, so an earlier failure leaves the flag false and initServer may be
			// called again.
			is__ServerInitialized = true;
	    logger.info(FUNCTION_PREFIX+" -  Workflow Server initialization completed.");
    
    // Overwrites any earlier error so getInitError reports success.
    setInitError("INFO:OK");
		return workflowServerInstance;    
  }//end of initServer(String)

  /**
   * A missing log4j.cfg on the classpath surfaces as FileNotFoundException, which initServer
   * reports as a log4j error.
   */
  private static Properties createStartupConfigurationForLog4j() throws IOException {
  	final Properties log4jProperties = loadResourceAsProperties("log4j.cfg");
  	return log4jProperties;  	
  }

  /**
   * Any IOException while loading quartz.properties is wrapped in SchedulerException, so
   * initServer handles it like any other scheduler failure.
   */
  private static Properties createStartupConfigurationForQuartz() throws SchedulerException {
  	try {
	  	final Properties quartzProperties = loadResourceAsProperties("quartz.properties");
	    String quartzDbUrl = System.getProperty("db_access_specification")+System.getProperty("database_name");
	    // These keys name the data source "myDS"; quartz.properties must use the same data source
	    // name for the overrides to take effect.
	    quartzProperties.setProperty("org.quartz.dataSource.myDS.URL", quartzDbUrl);
	    quartzProperties.setProperty("org.quartz.dataSource.myDS.user", System.getProperty("database_user"));
	    quartzProperties.setProperty("org.quartz.dataSource.myDS.password", System.getProperty("database_password"));
	    return quartzProperties;
  	} catch (IOException e) {
  		throw new SchedulerException("An error has occured creating Quartz startup configuration.", e);
  	}
  }
  
  /**
   * Resolves the resource through the current thread's context class loader, so the file must sit
   * on that loader's classpath.
   */
  private static Properties loadResourceAsProperties(String resourceName) throws IOException {
    Properties properties = new Properties();
    InputStream propertiesStream =
      Thread.currentThread().getContextClassLoader().getResourceAsStream(resourceName);
    // getResourceAsStream returns null for a missing resource; this turns it into an explicit
    // IOException.
    if (propertiesStream == null) {
      throw new FileNotFoundException("Could not resolve resource " + resourceName + " file");
    }
    try {
      properties.load(propertiesStream);
    } finally {
      propertiesStream.close();
    }
    return properties;
  }
  
  public boolean isServerAlive() {
  	return isServerAlive;
  }
  
  /**
   * Used by the shutdown hook. It halts the server, then closes the halt socket so a run() thread
   * blocked in accept wakes and exits. isShutdownOk turns false only when haltServer throws; its
   * boolean result is not looked at here.
   */
  public boolean shutdown() {
  	boolean isShutdownOk = true;
  	logger.info("shutdown: Initiating shutdown sequence.");
  	try {
  		logger.info("shutdown: Halting server");
  		haltServer();
  	} catch(Exception e) {
  		logger.warn("shutdown: Exception caught halting server: "+e.getMessage(), e);
  		isShutdownOk = false;
  	}
  	// The socket exists only when the halt listener was enabled.
  	if(initHaltedPort) {
	  	logger.info("shutdown: Closing haltedport");
	  	WorkflowServer.resetServerSocket(this.ss__ForServerHalting);
  	}  
  	logger.info("shutdown: Sequence completed.");
  	return isShutdownOk;
  }
  
  /**
   * Tears down in order: clears the alive and initialized flags, deregisters every JDBC driver
   * DriverManager returns, stops and removes each communication service, then shuts the scheduler
   * down. Returns false at the first failing step, leaving the later resources as they are; the
   * flags are already cleared by then.
   */
  private boolean haltServer() throws Exception {
    String FUNCTION_PREFIX="HALT SERVER ";
    logger.debug(FUNCTION_PREFIX+"started.");
    //setting flag of server init into false
    this.isServerAlive = false;
    // Clearing the flags first makes run() stop after the current client and lets initServer
    // accept a new initialization.
    this.is__ServerInitialized = false;
    //removing drivers
    Enumeration drivers = DriverManager.getDrivers();   
      //getting all driver
    while(drivers.hasMoreElements()) {
      // DriverManager.getDrivers lists only the drivers visible to this class's loader, so only
      // those are deregistered.
      Driver drv_tmp = (Driver) drivers.nextElement();
      try{
        DriverManager.deregisterDriver(drv_tmp);
      }catch(SQLException ex) {
        if( (drv_tmp == null) || (drv_tmp.getClass() == null )) {
          logger.error(FUNCTION_PREFIX+":SQLException was caught while caught while deregistred driver:"+"UNKNOWN DRIVER NAME:"+ex.getMessage(), ex);          
        }else{
          logger.error(FUNCTION_PREFIX+":SQLException was caught while caught while deregistred driver:"+drv_tmp.getClass().getName()+":"+ex.getMessage(), ex);
        }        
        return false;
      } //end of "try"
    } //end of "while(drivers.hasMoreElements())"
    drivers = null;        
    // <stopping Communication Services>
    Enumeration enum_keys = this.hsh__Services.keys();
    String s_service_key =null;
    CommunicationService comm_serv_T = null;
    // Each service is removed from the map only after it stops; a service that fails to stop stays
    // in the map along with any not yet reached.
    while( enum_keys.hasMoreElements() ) {
      s_service_key = (String) enum_keys.nextElement();      
      comm_serv_T = (CommunicationService) this.hsh__Services.get(s_service_key);
      if(!comm_serv_T.do_stop_service_work()) {
        logger.error(FUNCTION_PREFIX+":Error was occur while stop service "+comm_serv_T.get_service_name()+"|SERVICE_ID|"+s_service_key);
        return false;
      }
      logger.info(FUNCTION_PREFIX+":service "+comm_serv_T.get_service_name()+" is stopped successfuly.");           
      this.hsh__Services.remove(s_service_key);
    }
    logger.info(FUNCTION_PREFIX+" - All Communicated Services are halted successfuly");    
    // </stopping Communication Services>
    
    //stop job scheduller
    try{
      StdSchedulerFactory sf = new StdSchedulerFactory();
      // The scheduler started in initServer is not kept in a field, so it is reached here through
      // the factory by a fixed name and id pair.
      Scheduler s = sf.getScheduler("NAME_ABMPBNI", "ID_ABMPBNI");      
      s.shutdown();
      logger.info(FUNCTION_PREFIX+" - Scheduller is stopped successfuly.");
    }catch(SchedulerException e) {
      logger.error(FUNCTION_PREFIX+"- SchedulerException was caught while stop scheduller | "+e.getMessage(), e);
      return false;
    }
    
    return true;
  } // end of haltServer() 
  
  /**
   * Valid only after initServer has run ExtendedStoreFactory.init.
   */
  protected static IExtendedWorkflowStore getWorkflowStore() {
  	return (IExtendedWorkflowStore) ExtendedStoreFactory.getCachedStore();
  }
  
  public static TriggerWrapper getTriggerWrapper(){
    return WorkflowServer.triggerWrapper;
  } 
  
  /**
   * Convenience overload; the numeric id is turned into its decimal text, so 42 looks up "42".
   */
  public static WorkflowDescriptor getWorkflowDescriptor(long _templateId){
  	return getWorkflowDescriptor(String.valueOf(_templateId));
  }
  
  /**
   * Reads through the template cache and returns null if the cache reports a persistence error.
   */
  public static WorkflowDescriptor getWorkflowDescriptor(String _templateId) {
  	 final String FUNCTION_PREFIX = "get Template Descriptor. Id - "+_templateId; 
  	 WorkflowTemplateEntry template = null;
    try {
    	template = cache__Templates.getEntry(_templateId);
    } catch(InternalPersistanceException e) {
      logger.error(FUNCTION_PREFIX+" - can't find descriptor in cache.", e);
      return null;
    }
    return template.getTemplateDescriptor();
  }
  
  /**
   * Unlike getWorkflowDescriptor, this lets the persistence error reach the caller.
   */
  public static WorkflowTemplateEntry getTemplate(String _id) throws InternalPersistanceException {
  	return cache__Templates.getEntry(_id);
  }

  /**
   * True only while no administrative request is being counted.
   */
  public boolean isServerAvailableForEAClientsRequests() {
  	return (n__EAAdminRequestsInProcess == 0);
  }
  
  /**
   * True only while no client request is being counted.
   */
  public boolean isServerAvailableForAdministrativeRequests() {
  	return (n__EAClientsRequestsInProcess == 0);
  }
   
  
  
  /**
   * Opens a new connection on each call with the settings captured during initServer; the caller
   * owns it and must close it.
   */
  public static Connection getDefaultConnection() throws SQLException {
    return DriverManager.getConnection(str__DefaultDBUrl, str__DefaultDBLogin, str__DefaultDBPass);
  }
  
  public static String getDefaultDbUrl() {
    return str__DefaultDBUrl;
  }
  
  public static String getDefaultDbLogin() {
    return str__DefaultDBLogin;
  }
  
  public static String getDefaultDbPass() {
    return str__DefaultDBPass;
  }
  
  protected static ProcessClasificationCache getProcessTypeCache() {
  	return cache__ProcessClassification;
  }
  
  /**
   * Reads the process classification cache built from pcc_service; it is null before initServer
   * reaches that step.
   */
  public static String getProcessTypeLabel(int id) {//should get from cache
  	return cache__ProcessClassification.getTitle(id);
  } 
  
  /**
   * Replaces the template cache with a new one over the given storage manager; the old cache's
   * entries are not carried over.
   */
  public static void initTemplateCache(AbstractStorageManager sm) {
    cache__Templates = new TemplateEntryCache(sm);
  }
  
  public HttpRequestDictionary createHttpRequestsDictionary() throws InternalWorkflowServerException {
    return HttpRequestDictionaryService.createDictionary();
  }
  
  /**
   * JVM shutdown hook registered by main; it calls shutdown only if the server is still marked
   * alive, so a halt done through the port is not repeated.
   */
  static class WorkflowServerShutdownHook extends Thread {
  	private WorkflowServer workflowServerInstance;
  	
  	public WorkflowServerShutdownHook(WorkflowServer workflowServerInstance) {
  		this.workflowServerInstance = workflowServerInstance;
  	}
  	
  	public void run() {
  		loginfo("ShutdownHook started");
  		if(workflowServerInstance.isServerAlive()) {
  			workflowServerInstance.shutdown();
  		}
  		loginfo("ShutdownHook finished");
  	}
  	
  	/**
  	 * Logs only if logging was set up, because the hook can run after a failed or early exit.
  	 */
  	private void loginfo(String msg) {
  		if(WorkflowServer.logger != null) {
  			WorkflowServer.logger.info(msg);
  		}
  	}
  }
  
  /**
   * Prepares the osworkflow config element for OSWorkflow's ConfigLoader: DB settings are written
   * as key/value property attributes into its persistence and factory children, and the result is
   * serialised and loaded from memory.
   */
  private static boolean configureOSWorkflowFramework(Element osworkflow) {
		final Hashtable keyValuePairsForReplacing = new Hashtable();
		keyValuePairsForReplacing.put(
	    "database.url", System.getProperty("db_access_specification")+System.getProperty("database_name"));
		keyValuePairsForReplacing.put("database.username", System.getProperty("database_user"));
		keyValuePairsForReplacing.put("database.userpass", System.getProperty("database_password"));
	    // Cloned so the parsed config document keeps its original values.
	    Element osworkflowClone = (Element)osworkflow.clone();
	    
		Element persistenceNode = osworkflowClone.getChild("persistence");
	    // Uses the key/value attribute form because these children store their settings as
	    // attributes, not as element text.
	    replaceNodesKeyValueAttributes(persistenceNode, "property", keyValuePairsForReplacing); 
	    
	    Element factoryNode = osworkflowClone.getChild("factory");
	    replaceNodesKeyValueAttributes(factoryNode, "property", keyValuePairsForReplacing);
	    // The modified element is written to a byte buffer so ConfigLoader can read it as a stream
	    // without a temporary file.
	    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
  		XMLOutputter outputter = new XMLOutputter();
	    try {
  			outputter.output(osworkflowClone, byteArrayOutputStream);
  		} catch (IOException e) {
  			logger.error("Exception configuring OSWorkflow Framework.", e);
  			return false;
  		}
	    return WorkflowServer.__loadOSWorkflowFrameworkConfiguration(
	      new ByteArrayInputStream(byteArrayOutputStream.toByteArray()));		
  }
  
  /**
   * Null input is reported as false; otherwise the load is assumed to succeed, so any failure
   * inside ConfigLoader.load must come back as an exception.
   */
  private static boolean __loadOSWorkflowFrameworkConfiguration(InputStream _config) {
		if(_config == null) {
      logger.error("Input Stream is null");
			return false;
		}
		ConfigLoader.load(_config);
		return true;
	}
    
  
  /**
   * Appends a map value to the value attribute of the first child whose key attribute matches it.
   * Keys with no matching child are dropped, and children without a key attribute are skipped. The
   * caller's map is copied first and left unchanged.
   */
  private static void appendNodesKeyValueAttribute(Element element, String childName, Map keyValuePairs) {
  	Map appendings = new Hashtable(keyValuePairs);
    Iterator childIterator = element.getChildren(childName).iterator();
    
    while(childIterator.hasNext()) {
      Element child = (Element) childIterator.next();
      String key = child.getAttributeValue("key");
      if(key == null) continue;
      // Removing the key after its first use means later children with the same key keep their old
      // value.
      if(appendings.containsKey(key)) {
      	child.setAttribute("value", 
    	    (child.getAttributeValue("value") + (String)appendings.remove(key)));
      }      
    }    
  }
   
  /**
   * Sets the value attribute of the first child whose key attribute is in the map, then adds a new
   * child for each key that matched nothing. For example, with children keyed database.url and
   * driver and a map of database.url, database.username and database.userpass, the first child's
   * value is replaced and two children are added.
   */
  private static void replaceNodesKeyValueAttributes(Element element, String childName, Map keyValuePairs) {
  	// Copied so that removing matched keys leaves the caller's map intact; what is left after the
  	// first loop is exactly the set of keys to add.
  	Map replacements = new Hashtable(keyValuePairs);
    Iterator childIterator = element.getChildren(childName).iterator();    
    while(childIterator.hasNext()) {
      Element child = (Element) childIterator.next();
      String key = child.getAttributeValue("key");
      if(key == null) continue;
      // The key is removed on first use, so a second child with the same key keeps its old value
      // instead of being replaced again.
      if(replacements.containsKey(key)) {
      	child.setAttribute("value", (String)replacements.remove(key));
      }
    }    
    // A fresh iterator on each pass is needed because the loop body removes from the map; the
    // order of added children follows the Hashtable's iteration order, not the caller's.
    while(replacements.keySet().iterator().hasNext()) {
    	String key = (String)replacements.keySet().iterator().next();
      Element newChild = new Element(childName);
      newChild.setAttribute("key", key);
      newChild.setAttribute("value", (String)replacements.remove(key));
      element.addContent(newChild);
    }    
  } 
  
  /**
   * Text form of appendNodesKeyValueAttribute: appends a map value to the text of the first child
   * whose name attribute matches; unmatched keys are dropped.
   */
  private static void appendNodesValueByNameAttribute(Element element, String childName, Map nameValuePairs) {
  	Map appendings = new Hashtable(nameValuePairs);
    Iterator childIterator = element.getChildren(childName).iterator();    
    while(childIterator.hasNext()) {
      Element child = (Element) childIterator.next();
      String name = child.getAttributeValue("name");
      if(name == null) continue;
      if(appendings.containsKey(name)) {
      	child.setText((child.getText() + (String)appendings.remove(name)));
      }
    }
  }
  
  /**
   * Text form of replaceNodesKeyValueAttributes: sets the text of the first child whose name
   * attribute is in the map and adds new named children for leftover keys. For instance a section
   * with only a conn.url property ends up with that property changed plus new conn.username and
   * conn.userpass properties.
   */
  private static void replaceNodesValueByNameAttribute(Element element, String childName, Map nameValuePairs) {
  	Map replacements = new Hashtable(nameValuePairs);
    Iterator childIterator = element.getChildren(childName).iterator();    
    while(childIterator.hasNext()) {
      Element child = (Element) childIterator.next();
      String name = child.getAttributeValue("name");
      if(name == null) continue;
      // Only the first child with a given name is changed because the key is removed once used.
      if(replacements.containsKey(name)) {
      	child.setText((String)replacements.remove(name));
      }
    }    
    // Rebuilt iterator each pass, since each pass removes the key it reads.
    while(replacements.keySet().iterator().hasNext()) {
    	String name = (String)replacements.keySet().iterator().next();
      Element newChild = new Element(childName);
      newChild.setAttribute("name", name);
      newChild.setText((String)replacements.remove(name));
      element.addContent(newChild);
    }
  }   
  
  /**
   * Generic startup path for services that extend InternalService: collects the element's children
   * into Properties keyed by their name attribute, creates the class through its no-argument
   * constructor and calls init. Every failure is logged and rethrown as
   * InitializeServiceException, whose message initServer stores as the init error.
   */
  private static InternalService __initializeService(Element propertiesRoot, 
    String _serviceFullName, Class _serviceClass) 
    throws InitializeServiceException {
    String FUNCTION_PREFIX = "initialize Service |"+_serviceFullName;
    
    
    String ELEMENT_PROPERTY = "property";
    String ATT_PROPERTY_NAME = "name";
    
    // Takes all children whatever their tag, so any child without a name attribute, not only
    // property elements, fails the call.
    List list_Properties = propertiesRoot.getChildren();
    if(list_Properties == null || list_Properties.size()==0) {
      String _serviceKey = propertiesRoot.getName();
      logger.error(FUNCTION_PREFIX+"| Error was occur while initialize \""+_serviceFullName+"\" class. Can't find " +" element \""+ELEMENT_PROPERTY+"\" in element \""+_serviceKey+"\" ");
      throw new InitializeServiceException("ERROR| Error was occur while initialize \""+_serviceFullName+"\" class. Can't find " +" element \""+ELEMENT_PROPERTY+"\" in element \""+_serviceKey+"\" ");    
    }
    
    Element el_Property = null;
    String str_Name = null;
    String str_Value = null;
    Properties properties = new Properties();	     
    for(int i=0; i<list_Properties.size(); i++) {
      el_Property = (Element) list_Properties.get(i);
      str_Name = el_Property.getAttributeValue(ATT_PROPERTY_NAME);
      if(str_Name == null) {
        logger.error(FUNCTION_PREFIX+"| Error was occur while initialize \""+_serviceFullName+"\" class. Can't " +"find attributr \""+ATT_PROPERTY_NAME+"\" in element \""+ELEMENT_PROPERTY+"\" index:"+i);
        throw new InitializeServiceException("ERROR| Error was occur while initialize \""+_serviceFullName+"\" class. Can't find attributr \""+ATT_PROPERTY_NAME+"\" in element \""+ELEMENT_PROPERTY+"\" "+"index:"+i);
      }
      str_Value = el_Property.getText();
      properties.put(str_Name, str_Value);
    }	 
    
    InternalService service = null;
    try {
    	// newInstance needs an accessible no-argument constructor; the cast requires the class to
    	// be an InternalService.
    	service = (InternalService) _serviceClass.newInstance();
    } catch (InstantiationException e) {
    	String str_ErrMessage = "InstantiationException was caught while create new instance of the service class |"+e.getMessage();
  		logger.error(FUNCTION_PREFIX+"|"+str_ErrMessage, e);
  		throw new InitializeServiceException("ERROR|"+str_ErrMessage);
    } catch (IllegalAccessException e) {
    	String str_ErrMessage = "IllegalAccessException was caught while create new instance of the service class |"+e.getMessage();
  		logger.error(FUNCTION_PREFIX+"|"+str_ErrMessage, e);
  		throw new InitializeServiceException("ERROR|"+str_ErrMessage);
    }
    //init service
    try {
    	// The instance is returned only after init succeeds, so callers never get a
    	// half-initialised service.
    	service.init(properties);
    } catch(InternalServiceInitializationException e) {
		  logger.error(FUNCTION_PREFIX+"| Error was occur while initialize \""+_serviceFullName+"\". Internal error.", e);
		  throw new InitializeServiceException("ERROR:Error was occur while initialize \""+_serviceFullName+"\". Internal error.");
    } 
    return service;    
  }
  
  //-----------------<EAAPI functions>
  
  public String getAllAvailableTemplatesOldVersion(String _userId, String _templatesGroupId) {
  	// The methods from here to getErrorResponseElement serve external-application clients and
  	// forward to the WSFunctionsForExternalApp helper, apart from the group listing, which uses
  	// the administrative helper.
  	return EAAPI__Instance.getAllAvailableTemplatesOldVersion(_userId, _templatesGroupId);
  }
  
  /* userId */
  public String getAllAvailableTemplates(String _userId) {
  	return EAAPI__Instance.getAllAvailableTemplatesFromAllGroups(_userId);
  }
  
  /* userId, correct datetime format*/
  public String getAvailableProceses(String _userId, String _userDataFormat) {
  	return EAAPI__Instance.getAvailableProceses(_userId, _userDataFormat);
  }
    
  public String performAction(String _entryId, String _actionId, String _userId,
                                    Hashtable _hshVariables, Hashtable _hshDC_ForResultStep, 
                                       Hashtable _hshNLInput, List _attachedDocuments) {
  	return EAAPI__Instance.performAction(_entryId, _actionId, _userId, _hshVariables, _hshDC_ForResultStep, _hshNLInput, _attachedDocuments);																				 
  }
  
  /* template id, user, action id */
  public String initProcess(String _templateId, String _userId, String _actionId, Hashtable _hshVariables, String _processTitle, 
  	      List _initializedConditions, Map _nlInputs, List _attachedDocuments) {
  	return EAAPI__Instance.initProcess(_templateId, _userId, _actionId, _hshVariables, _processTitle, _initializedConditions, _nlInputs, _attachedDocuments);
  }
  
  public String getWorkflowStatusAndHistory(String _workflowId, String _userId) {
  	// The status and history request is answered by the helper's getAvailableActions.
  	return EAAPI__Instance.getAvailableActions(_workflowId, _userId);
  }
   
  public String getAllTemplateGroupsIdAndName() {
  	// Served by the administrative helper, although it sits among the client functions.
  	return AAPI__Instance.getAllTemplateGroupsIdAndName();
  } 

  public String getInfoForProcessInWhichCommonUsersTakePart(String _userId, String _userDateFormat) {
  	return EAAPI__Instance.getInfoForProcessInWhichCommonUsersTakePart(_userId, _userDateFormat);
  }
  
  public String getAvailableInitActionsForTemplate(String _templateId, String _userId, boolean _short, String _iaID) {
  	return EAAPI__Instance.getAvailableInitActionsForTemplate(_templateId, _userId, _short, _iaID);
  }
  
  public String getNumberOfAvailableProceses(String _userId){
  	return EAAPI__Instance.getNumberOfAvailableProceses(_userId);
  }
  
  public String getNumberOfProcesesForCommonUsers(String _userId) {
  	return EAAPI__Instance.getNumberOfProcesesForCommonUsers(_userId);
  }
  
  public String getProcessInfo(String _userId, String _processId, String _userDataFormat) {
  	return EAAPI__Instance.getProcessInfo(_userId, _processId, _userDataFormat);
  }
  
  /**
   * Fixed text with no detail; the overload below builds a detailed response through the helper.
   */
  public String getErrorResponse() {
  	return this.XML_REZ_ERROR;
  }
  
  public String getErrorResponse(String _errorMessage, String _errorStackTrace, String _errorCode, 
  		String _functionPrefix, Throwable _thr, Log _logger, boolean _addToLog) {
    return EAAPI__Instance.getErrorResponse(_errorMessage, _errorStackTrace, _errorCode,
    		_functionPrefix, _thr, _logger, _addToLog);
  }  
  
  /**
   * Builds a new <ERROR>ERROR</ERROR> element on each call, so callers may attach it to their own
   * documents.
   */
  public Element getErrorResponseElement() {
  	Element el_Error = new Element(this.REZ_PREFIX_ERROR);
    el_Error.setText(this.REZ_PREFIX_ERROR);
    return el_Error;
  }
  
  
  
  // </EAAPI functions>
  
  //---------- <template builder function>  
  
  public Element getWorkflowTemplate(String _templateId) {
  	// Template builder calls forward to the WSFunctionsForTemplateBuilder helper and answer with
  	// JDOM elements instead of strings.
  	return this.TBAPI__Instance.getWorkflowTemplate(_templateId);
  }
  
  /**
   * Goes straight to the storage manager; a persistence error reaches the caller.
   */
  public byte[] getModelStatement(String _templateId) throws InternalPersistanceException {
  	return wtsm__Instance.getModelStatement(_templateId);
  }
  
  public Element writeWorkflowTemplate( String _id, 
                                        String _templateName,
                                        String _groupId,
                                        String _template,
                                        String _templateVariables,
                                        String _description,
                                        String _conditions,
                                        String _graphConfig,
                                        byte[] _templatePicture,
                                        String _dynamicConditions,
                                        String _US_Config,
                                        String _notificationConfig,
                                        List _screenshotsForEachStep,
                                        byte[] _templateLargePicture, 
                                        int processTypeId) {					                 
    // All arguments are passed through unchanged; the helper does the validation and saving.
    return this.TBAPI__Instance.writeWorkflowTemplate( 
      _id, _templateName, _groupId, _template, _templateVariables,
      _description, _conditions, _graphConfig, _templatePicture,
      _dynamicConditions, _US_Config, _notificationConfig, 
      _screenshotsForEachStep, _templateLargePicture,
      processTypeId);
  }
  
  public Element getInfoAboutAllTemplatesGroupsAndItsTemplates() {
  	return this.TBAPI__Instance.getInfoAboutAllTemplatesGroupsAndItsTemplates();
  }  
  
  public Element getAllRoles() {
  	return this.TBAPI__Instance.getAllRoles();
  }
  
  public Element getAllGroups(String _userId) {
  	return this.TBAPI__Instance.getAllGroups(_userId);
  }

  public Element getAllUsers(String _userId) {
  	return this.TBAPI__Instance.getAllUsers(_userId);
  }
  
  public Element getExternalDBStructure() {
  	return this.TBAPI__Instance.getExternalDBStructure();
  }
  
  public Element getListOfFieldValues(String _tableName, String _fieldName) {
  	return this.TBAPI__Instance.getListOfFieldValues(_tableName, _fieldName);
  }
  
  public Element getAllProcesesTypes() {
  	return this.TBAPI__Instance.getAllProcesesTypes();
  }
  
  //---------- </template builder function>  
  
  //---------- <administrative function>
  public String getAllTemapltes() {
  	// Administrative calls forward to the WSAdministrativeFunctions helper and answer with
  	// strings.
  	return this.AAPI__Instance.getAllTemapltes();  	
  }
  
  
  public String addTemplateGroup(String _templateName) {
	    return this.AAPI__Instance.addTemplateGroup(_templateName);
  }
  
  public String deleteEmptyTemplateGroup(String _groupId) {
	    return this.AAPI__Instance.deleteEmptyTemplateGroup(_groupId);
	  } 
  
  

  public String editTemplateGroup(String _groupId, String _groupName, boolean _isSystem) {
	    return this.AAPI__Instance.editTemplateGroup(_groupId, _groupName, _isSystem);
	  }
  
  
  public String moveTemplateToOtherGroup(String _templateId, String _groupId) {
    return this.AAPI__Instance.moveTemplateToOtherGroup(_templateId, _groupId);
  }


  public String deleteTemplate(String _templateId) {
    return this.AAPI__Instance.deleteTemplate(_templateId);
  	
  }


  public String deleteAllFinishProceses() {
  	return this.AAPI__Instance.deleteAllFinishProceses();
  }
  
  
  public String displayAllProceses(String _dateFormat) {
      return this.AAPI__Instance.displayAllProceses(_dateFormat);
  }

  
  public String deleteFinishProcess(String _processId) {
      return this.AAPI__Instance.deleteFinishProcess(_processId);
  }

  
  public String getInfoAboutGroup(String _groupId) {
        return this.AAPI__Instance.getInfoAboutGroup(_groupId);
  }

  
  public String getInfoAboutTemplate(String _templateId) {
        return this.AAPI__Instance.getInfoAboutTemplate(_templateId);
  }
    //---------- </administrative function>
    
  public String getAbout() {
    // Served by the administrative helper.
    return this.AAPI__Instance.getAbout();
  }
  
  
  /**
   *  <response>
   *    <process_migration>
   *      <workflow [id="<process_id>"] ([error_code="<error_code>"])?/>
   *      ...
   *    </process_migration>
   *  </response>
   * 
   * error_code - code of ERROR
   */
    public String performProcessMigration(String _newTemplateId, List _proceses) {
      // Migrates each process in list order to the new template and reports one workflow element
      // per process. A ProcessMigrationException sets that element's error_code and the loop goes
      // on; any other Throwable ends the call at once with a generic error response, and the
      // results already collected are discarded. For example, ids "7" and "9" with a code 3
      // failure on "9" give <workflow id="7"/><workflow id="9" error_code="3"/>.
      final String FUNCTION_PREFIX = "perform process migration  NEW TEMPLATE ID - "+_newTemplateId;
      Element el_Response = new Element("response");
      Element el_InfoAboutProcessMigration = new Element("process_migration");
      el_Response.addContent(el_InfoAboutProcessMigration);        
      
      String str_ProcessId = null;
      int I_ErrorCode = -1;
      // The list must hold Strings; another element type fails the cast before the counter is
      // raised for that item.
      for(int i=0; i<_proceses.size(); i++) {
      	str_ProcessId = (String)_proceses.get(i);
      	I_ErrorCode = -1;        
        // Raised for each migration so isServerAvailableForEAClientsRequests reports false while
        // it runs; the finally block lowers it even on the early return below.
        this.n__EAAdminRequestsInProcess++;
        
        try {
        	this.AAPI__Instance.performProcessMigration(_newTemplateId, str_ProcessId);        	    	      	
      	}catch(Throwable e) {
      		// Only migration-specific failures are reported per process; anything else aborts the
      		// batch.
      		if(!(e instanceof ProcessMigrationException)) {
      			return getErrorResponse("Internall Error was occur while perform Process Migration on process "+str_ProcessId+" - "+e.getMessage(), 
      	        null, null, FUNCTION_PREFIX, null, logger, true);
      		}
      		logger.error(FUNCTION_PREFIX+" Internall Error was occur while perform Process Migration on process "+str_ProcessId+" - "+e.getMessage());
      		// A code of -1 or less is treated as no error by the check below and is not written.
      		I_ErrorCode = ((ProcessMigrationException)e).getErrorCode();
        }finally{        
          this.n__EAAdminRequestsInProcess--;
        }
      	
        Element el_Process = new Element("workflow");
        el_Process.setAttribute("id", str_ProcessId);
        // -1 is the "no error" marker, so only codes of zero or more are written to the element.
        if(I_ErrorCode > -1) {
          el_Process.setAttribute("error_code", String.valueOf(I_ErrorCode));  
        }        
        el_InfoAboutProcessMigration.addContent(el_Process);
      }//end of "for"
      
      // Serialised with XMLOutputter's default format, with no XML declaration since an element is
      // written, not a document.
      XMLOutputter xml = new XMLOutputter();      
		  return xml.outputString(el_Response);
  
    }
    
}
