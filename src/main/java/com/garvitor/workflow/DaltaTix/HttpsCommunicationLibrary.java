/*
 * Wraps the parent's openConnection. When the flag is set and the result is an HttpsURLConnection,
 * it gets a fresh TLS context whose trust manager accepts every chain and a host name verifier
 * that returns true. Any other connection passes through unchanged.
 */
package com.garvitor.workflow.DaltaTix;

import java.io.IOException;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * HttpCommunicationLibrary for https:// URLs. After disableSSLCheckings the connections of this
 * instance accept any server certificate and host name; other connections are not affected.
 */
public class HttpsCommunicationLibrary extends HttpCommunicationLibrary
{
   /**
    * Starts false, and nothing here sets it back. Once set, every later openConnection call on
    * this instance applies the override.
    */
   private boolean isSSLCheckingsDisabled = false;

   public HttpsCommunicationLibrary(String strUrl)
   {
       super(strUrl);
   }

   public void disableSSLCheckings()
   {
       isSSLCheckingsDisabled = true;
   }

   protected URLConnection openConnection() throws IOException
   {
       URLConnection connection = super.openConnection();
       // Only this connection's own setters are used, not the HttpsURLConnection defaults, which
       // is why connections opened elsewhere keep their checks.
       if(isSSLCheckingsDisabled && (connection instanceof HttpsURLConnection))
       {
           HttpsURLConnection httpsConnection = (HttpsURLConnection)connection;
           TrustManager[] trustAll = new TrustManager[] { new X509TrustManager()
           {
               public void checkClientTrusted(X509Certificate[] chain, String authType) {}
               public void checkServerTrusted(X509Certificate[] chain, String authType) {}
               public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
           } };
           try
           {
               SSLContext sslContext = SSLContext.getInstance("TLS");
               // The null key managers and random source let init use the provider defaults, so
               // only the trust decision is replaced.
               sslContext.init(null, trustAll, null);
               httpsConnection.setSSLSocketFactory(sslContext.getSocketFactory());
           }
           catch(GeneralSecurityException e)
           {
               // A setup failure is reported as an IOException, so callers handle it like any
               // connection error. Only the message of the cause is kept, not the cause itself.
               throw new IOException("Can't disable SSL checkings: " + e.getMessage());
           }
           httpsConnection.setHostnameVerifier(new HostnameVerifier()
           {
               public boolean verify(String hostname, SSLSession session) { return true; }
           });
       }
       return connection;
   }
}
