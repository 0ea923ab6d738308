/*
 * Sends one text request to a fixed URL and returns the reply as a string. prepareRequest turns a
 * map into URL-encoded name=value pairs. processRequest opens a new connection on each call,
 * writes the body as UTF-8 and then reads the whole reply. Nothing but the URL is kept between
 * calls.
 */
package com.garvitor.workflow.DaltaTix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class HttpCommunicationLibrary 
{    
   public static final String REQUEST_ENCODING = "UTF-8";   
   protected String strUrl; 
   
   public HttpCommunicationLibrary(String strUrl) 
   {
       this.strUrl = strUrl;
   }
    
   protected void finalize()
   {
   }
   
   // Open a connction to the server
   protected URLConnection openConnection() throws IOException 
   {
       // Caching is off so that each call goes to the server, and output must be enabled here
       // before processRequest calls getOutputStream.
       URL url = new URL(strUrl);
       URLConnection connection = url.openConnection();
       connection.setUseCaches(false);
       connection.setDoOutput(true);
       connection.setDoInput(true);
       return connection;
   }
   
   // Send the request to the server and return its response
   public String processRequest(String request) throws IOException 
   {
       URLConnection connection=openConnection();
      
       // The body is written as UTF-8, and the reply is read as UTF-8.
       OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream(), REQUEST_ENCODING);
       try
       {
         out.write(request);
         out.flush();
       }
       finally
       {
         // The writer is closed before getInputStream is called, so the reply is read only after
         // the whole body has been written.
         out.close();
       }
       // This code receives the response from the server
       BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
       StringBuffer responseBuffer=new StringBuffer();
       try
       {
         String line;
         
         // readLine drops line terminators, so the lines are joined with no separator: a reply of
         // "a\nb" comes back as "ab".
         while ((line = in.readLine()) != null) 
         {
           responseBuffer.append(line);
         }
       }
       finally
       {
         in.close();
       }
       String response=responseBuffer.toString();

       return response;
   }
   
   
   /**
    * Each pair is prefixed with "&": {cmd=X} gives "&cmd=X", and an empty map gives an empty
    * string. Values are encoded but names are not, the pairs follow the map's key iteration order,
    * and a value that is not a String throws ClassCastException.
    */
   public String prepareRequest(Map requestItems)
   {
       StringBuffer requestStringBuffer=new StringBuffer();
       
       Iterator requestItemsNamesIterator=requestItems.keySet().iterator();
       while(requestItemsNamesIterator.hasNext())
       {
           String requestItemName=(String)requestItemsNamesIterator.next();
           String requestItem=(String)requestItems.get(requestItemName);
           
           String requestItemURLEncoded=null;
           try 
           {
              requestItemURLEncoded = URLEncoder.encode(requestItem, "UTF-8");
           }
           catch (UnsupportedEncodingException exception)  
           {
              // If the UTF-8 charset is missing, the whole result is null rather than a partial
              // string.
              return null;
           }
           requestStringBuffer.append("&").append(requestItemName).append("=").append(requestItemURLEncoded);
       }
       

       String request = requestStringBuffer.toString();
       return request;
   }
   
}
