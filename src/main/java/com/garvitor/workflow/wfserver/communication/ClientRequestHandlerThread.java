package com.garvitor.workflow.wfserver.communication;

import com.garvitor.workflow.wfserver.WorkflowServer;
import com.garvitor.workflow.wfserver.communication.ClientRequestsHandlers.RequestHandlerException;

import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Thread that handles the requests of a single client connection
 */
public class ClientRequestHandlerThread extends Thread 
{
    /**
     * Unical id of current thread
     */
    private String s__unical_id = null;
    
    /**
     * Name of this service
     */
    private String s__service_name = null;

    /**
     * Is client request handler thread alive flag 
     */
    private volatile boolean b__live_flag = true;
    
    /**
     * Cllient socket for current thread 
     */
    private Socket sck__client = null;
    
    /**
     * Link on instance of current workflow server
     */
    private WorkflowServer ws__server = null;
    
    /**
     * Link on new instance of client request handler
     */
    private AbstractClientRequestHandler crh__handler = null;
    
    /**
     * Logging facility for this class
     */
	  private Log logger=null;

	  private int OUTPUT_BUFFER_SIZE = 2000;
  
    /**
     * Constructor
     * @param _client_socket socket connection with client
     * @param _unical_id unical id of created thread
     * @param _handler handler of client's requests
     * @param _workflow_server link on workflow server main instance
     * @param _service_name name of service which work in current thread
     */
    public ClientRequestHandlerThread(Socket _client_socket, String _unical_id, AbstractClientRequestHandler _handler, WorkflowServer _workflow_server, String _service_name)
    {
        s__unical_id = _unical_id; 
        
        s__service_name = _service_name;
        
        logger=LogFactory.getLog(ClientRequestHandlerThread.class.getName()+":"+s__service_name+":"+s__unical_id);

        sck__client = _client_socket;
        
        this.crh__handler = _handler;
        
        this.ws__server = _workflow_server;
    }
    
    /**
     * Method that runs current thread
     */
    public void run()
    {
        String FUNCTION_PREFIX= "run";
        
        crh__handler.setOutputBufferSize(OUTPUT_BUFFER_SIZE);
        
        boolean is_Ok = true;

        try
        {
            is_Ok = crh__handler.doHandle(sck__client, ws__server, s__service_name+":"+s__unical_id);
        }
        catch(RequestHandlerException | RuntimeException e)
        {
            logger.error(FUNCTION_PREFIX+" - Can't successfuly handle client's request.", e);
        }
        
        if(!is_Ok)
        {
            logger.error(FUNCTION_PREFIX+" - Can't successfuly handle client's request.");
        }
        
        
        // set flag that this thread has finished his work in any case
        b__live_flag = false;
    }


    
    /**
     * 
     * @return true if current thread is working or false if it isn't
     */
    public boolean is_thread_live()
    {
        return b__live_flag;
    }

}
