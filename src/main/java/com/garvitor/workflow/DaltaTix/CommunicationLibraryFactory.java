/*
 * Picks a communication helper. It returns an HTTP or HTTPS library chosen by the proxy URL's
 * scheme, or a socket library that wraps an existing socket and passes on the block-size check
 * flag.
 */
package com.garvitor.workflow.DaltaTix;

import java.net.Socket;

public class CommunicationLibraryFactory
{
    /**
     * Private and empty, so the class is used only through its static methods.
     */
    private CommunicationLibraryFactory()
    {
    };
    
    
    public static HttpCommunicationLibrary getHttpxCommunicationLibrary(String workflowProxyURL)
    {
        if(workflowProxyURL==null)
            throw new IllegalArgumentException("Supplied workflowProxyURL is null");
        if(workflowProxyURL.startsWith("https://"))
            return new HttpsCommunicationLibrary(workflowProxyURL);
        if(workflowProxyURL.startsWith("http://"))
            return new HttpCommunicationLibrary(workflowProxyURL);
        
        
        throw new IllegalArgumentException(new StringBuffer().append("Supplied workflowProxyURL is os unsupported protocol: ").append(workflowProxyURL).toString());
    }
    public static SocketLibrary getSocketLibrary(Socket socket,boolean isCheckReceivedBlockSize)
    {
        
        return new SocketLibrary(socket, isCheckReceivedBlockSize);
    }
}
