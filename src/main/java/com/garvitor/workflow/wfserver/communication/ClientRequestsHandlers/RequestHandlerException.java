package com.garvitor.workflow.wfserver.communication.ClientRequestsHandlers;

/**
 * Error of a client request handler while it serves one request.
 */
public class RequestHandlerException extends Exception {
    public RequestHandlerException(String message){
        super(message);
    }
    public RequestHandlerException(String message, Throwable cause){
        super(message, cause);
    }
}
