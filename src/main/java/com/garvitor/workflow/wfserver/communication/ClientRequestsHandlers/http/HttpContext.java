package com.garvitor.workflow.wfserver.communication.ClientRequestsHandlers.http;

/**
 * <p>
 * This class designed for encappsulation of Http connection settings.
 * </p>
 * 
 * <p>
 * Proxy server can be used for server configuration. If you don't use proxy
 * server just don't configurate it.
 * </p>
 * 
 */
public class HttpContext {
		
	/** listening buffer size in bytes */
	private int bufferSize = 2048;
	
	/** whether chunked mode is allowed */
	private boolean chunckedAllowed = true;
	
	/** proxy server name  */
	private String proxyName;
	
	/** proxy server port  */
	private int    proxyPort;
	
	/** scheme name, see http scheme */
	private String schemeName = "http";
	
	private boolean secure  = false;
	
	private String  serverName = "Workflow Server";
	
	private int    serverPort = 80;
	
	
	public HttpContext(String proxyName,int proxyPort) {
		this.proxyName = proxyName;
		this.proxyPort = proxyPort;
	}
	
	public HttpContext (
		int    bufferSize,
		boolean chunckedAllowed,
		String  proxyName,
		int     proxyPort,
		String  schemeName,
		boolean secure,
		String  serverName,
		int     serverPort
	) {
	   this.bufferSize = bufferSize;
	   this.chunckedAllowed = chunckedAllowed;
	   this.proxyName = proxyName;
	   this.proxyPort = proxyPort;
	   this.schemeName = schemeName;
	   this.secure = secure;
	   this.serverName = serverName;
	   this.serverPort = serverPort;	
	}
	
	/**
	 * @return Returns the bufferSize.
	 */
	public int getBufferSize() {
		return bufferSize;
	}
	/**
	 * @return Returns the chunckedAllowed.
	 */
	public boolean isChunckedAllowed() {
		return chunckedAllowed;
	}
	/**
	 * @return Returns the proxyName.
	 */
	public String getProxyName() {
		return proxyName;
	}
	/**
	 * @return Returns the proxyPort.
	 */
	public int getProxyPort() {
		return proxyPort;
	}
	/**
	 * @return Returns the schemeName.
	 */
	public String getSchemeName() {
		return schemeName;
	}
	/**
	 * @return Returns the secure.
	 */
	public boolean isSecure() {
		return secure;
	}
	/**
	 * @return Returns the serverName.
	 */
	public String getServerName() {
		return serverName;
	}
	/**
	 * @return Returns the serverPort.
	 */
	public int getServerPort() {
		return serverPort;
	}
}
