package com.garvitor.workflow.wfserver.communication;

import com.garvitor.workflow.wfserver.WorkflowServer;
import com.garvitor.workflow.wfserver.persistance.InternalUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 
 *
 * Communication service which listens on a port and starts a handler thread for each client
 *
 *
 */
public class CommunicationService extends Thread 
{
    /**
     * The name of this service or component
     */
    private String s__service_name;
    
    /**
     * The number of port on server on which service must listen requests
     */
    private int i__port;
    
    /**
     * String with canonical name of java class wich be client requests's handler
     * Must implement abstract class AbstractClientRequestHandler
     */
    private String s__cl_req_h_name;
    
    /**
     * Link on main server's instance
     */
    private WorkflowServer ws__instance;
    
    /**
     * Hash to keep all threads wich handles client's requests
     */
    private Hashtable hsh__c_r_h_threads = new Hashtable();
    
    /**
     * Main service socket
     */
    private ServerSocket ss_server;
    
    
    /**
     * Flag for stop moving service 
     */
    private volatile boolean b__live_flag = true;
	
  /**
   * Logging facility for this class
   */
	private Log logger=null;


  private static final int THREAD_UNICAL_ID_LENGTH    = 15; 
    
	
	/**
     * Method for service internal initialization
     * 
     * @param _service_name The name of current service or component which includes this main service
     * @param _listen_port Port on the server for listening requests
     * @param _client_request_handler_name String with canonical name of client request's handler class
     * @return <B>true</B> if initialization was successful or <B>false</B> if initialization was unsuccessful
     */
    public boolean do_init(String _service_name, int _listen_port, String _client_request_handler_name)
    {
        String FUNCTION_PREFIX = "do service initialization";
        
        s__service_name = _service_name;
        
        logger=LogFactory.getLog(CommunicationService.class.getName()+" | "+_service_name);
        
        s__cl_req_h_name = _client_request_handler_name;
        

        AbstractClientRequestHandler crh_check = null;
        
        try
        {
        	  crh_check    = (AbstractClientRequestHandler)Class.forName(s__cl_req_h_name).newInstance();
        }
        catch(ClassNotFoundException ex)
        {
            logger.error(FUNCTION_PREFIX.concat(":ClassNOtFoundException was caught while check on validatory client request ").concat("handler's class name.NAME:").concat(s__cl_req_h_name).concat(":") + ex.getMessage(), ex);
            return false;
        }
        catch(InstantiationException ex)
        {
            logger.error(FUNCTION_PREFIX.concat(":InstantiationException was caught while check on validatory client request ").concat("handler's class name.NAME:").concat(s__cl_req_h_name).concat(":") + ex.getMessage(), ex);
            return false;            
        }
        catch(IllegalAccessException ex)
        {
            logger.error(FUNCTION_PREFIX.concat(":IllegalAccessException was caught while check on validatory client request ").concat("handler's class name.NAME:").concat(s__cl_req_h_name).concat(":") + ex.getMessage(), ex);
            return false;                        
        }
        
        crh_check = null;
        
        i__port = _listen_port;

        
        try
        {
            ss_server     = new ServerSocket(_listen_port);
        }
        catch(IOException ex)
        {
            logger.error(FUNCTION_PREFIX.concat(":IOException was caught while create server socket:PORT:").concat(String.valueOf(_listen_port)).concat(":") + ex.getMessage(), ex);
            return false;            
        }

        return true;
    }
    
    /**
     * 
     * @param _ws_instance Link on WorkFlow server instance
     * @return <B>true</B> if operation was successful or <B>false</B> if operation was unsuccessful
     */
    public boolean setWorkflowServer(WorkflowServer _ws_instance)
    {
        ws__instance = _ws_instance;
        return true;
    }

    
    
    /**
     * Method which run current service
     */
    public void run()
    {
        String FUNCTION_PREFIX = "run";
        
        while(b__live_flag == true)
        {
            Socket cl_socket = null;
            
            try
            {
                cl_socket = ss_server.accept();
            }
            catch(IOException ex)
            {
                // when socket is closed IOException is thrown
                // It's indicate sevice stop
                if(b__live_flag == true)
                {
                    logger.error(FUNCTION_PREFIX.concat(":IOException was caught while accept client socket:PORT:").concat(String.valueOf(i__port)).concat(":") + ex.getMessage(), ex);
                }
                else
                {
                    logger.info(FUNCTION_PREFIX.concat(" Finishing work."));
                }
            }
            
            if(b__live_flag == true && cl_socket != null)
            {
                if(!create_new_cl_handler_thread(cl_socket))
                {
                    InetAddress ia_adress = cl_socket.getInetAddress();
                    
                    if(ia_adress == null)
                    {
                        logger.error(FUNCTION_PREFIX.concat(":Can't create client request handler thread for this socket:UNDEFINED_ADDRESS"));
                    }
                    else
                    {
                        logger.error(FUNCTION_PREFIX.concat(":Can't create client request handler thread for this socket:").concat(ia_adress.getHostAddress()));
                    }
                }
                
                do_check_threads_hash();
            }
            else if(cl_socket != null)
            {
                try
                {
                    cl_socket.close();
                }
                catch(IOException ex)
                {
                    logger.debug(FUNCTION_PREFIX.concat(":IOException was caught while close client socket"));
                }
            }
        }   
    }


    /**
     * Creates a new handler object and starts a handler thread for the client socket
     * @param _client_socket accepted client socket
     * @return <B>true</B> if the thread was started or <B>false</B> if the handler couldn't be created
     */
    private boolean create_new_cl_handler_thread(Socket _client_socket)
    {
        String FUNCTION_PREFIX = "create new communication thread";

        AbstractClientRequestHandler crh_object = null;
        
        try
        {
            crh_object = (AbstractClientRequestHandler)Class.forName(s__cl_req_h_name).newInstance();
        }
        catch(ClassNotFoundException ex)
        {
            logger.error(FUNCTION_PREFIX.concat(":ClassNotFoundException was caught while create client requet handler object.CLASSNAME:").concat(s__cl_req_h_name).concat(":") + ex.getMessage(), ex);
            return false;            
        }
        catch(InstantiationException ex)
        {
            logger.error(FUNCTION_PREFIX.concat(":InstantiationException was caught while create client requet handler object.CLASSNAME:").concat(s__cl_req_h_name).concat(":") + ex.getMessage(), ex);
            return false;            
        }
        catch(IllegalAccessException ex)
        {
            logger.error(FUNCTION_PREFIX.concat(":IllegalAccessException was caught while create client requet handler object.CLASSNAME:").concat(s__cl_req_h_name).concat(":") + ex.getMessage(), ex);
            return false;            
        }

        String s_unical_thread_id = null;
        
        do
        {
            s_unical_thread_id = InternalUtils.doGenRandomSeq(THREAD_UNICAL_ID_LENGTH);
        }
        while(hsh__c_r_h_threads.containsKey(s_unical_thread_id) == true);
        
        ClientRequestHandlerThread crht_new_instance = new ClientRequestHandlerThread(_client_socket, s_unical_thread_id, crh_object, ws__instance, s__service_name);
        
        crht_new_instance.start();
        
        hsh__c_r_h_threads.put(s_unical_thread_id, crht_new_instance);

        return true;
    }
    

    /**
     * Method for stop service work
     * Waits until all client request handler threads have finished, then closes the server socket
     * @return <B>true</B> if operation was successful or <B>false</B> if operation was unsuccessful
     */
    public boolean do_stop_service_work()
    {
        String FUNCTION_PREFIX = "stop communicator's service's  work";
        
        b__live_flag = false;
        
        boolean b_is_live_thread_flag = true;
        
        while(b_is_live_thread_flag == true)
        {
            b_is_live_thread_flag = false;
            
            Enumeration enum_keys = hsh__c_r_h_threads.keys();
            
            while(enum_keys.hasMoreElements())
            {
                String s_thread_key = (String)enum_keys.nextElement();

                ClientRequestHandlerThread thread_T = (ClientRequestHandlerThread)hsh__c_r_h_threads.get(s_thread_key);

                if(thread_T.is_thread_live() == true)
                {
                    b_is_live_thread_flag = true;
                }
            }
        }

        try
        {
            ss_server.close();
        }
        catch(IOException ex)
        {
            logger.debug(FUNCTION_PREFIX.concat(":IOException was caught while close server socket"));
        }
        
        return true;
    }
    
    
    
    /**
     * Method for checkinf and remove from hash of working threads threads
     * wich are finished their work. 
     *
     */
    private boolean do_check_threads_hash()
    {
        String FUNCTION_PREFIX = "check client's request's handler threads hash";
        
        Enumeration enum_keys = hsh__c_r_h_threads.keys();
        
        while(enum_keys.hasMoreElements())
        {
            String s_thread_key = (String)enum_keys.nextElement();
            
            ClientRequestHandlerThread crl_thread_T = (ClientRequestHandlerThread)hsh__c_r_h_threads.get(s_thread_key);
            
            if(crl_thread_T.is_thread_live() == false)
            {
                hsh__c_r_h_threads.remove(s_thread_key);
            }
        }
        
        return true;
    }


    /**
     * Method for get service's name
     * @return String with service's name of null if service has not succesdful initialized
     */
    public String get_service_name()
    {
        String FUNCTION_PREFIX = "get service's name";
        
        return s__service_name;
    }
}
