package com.garvitor.workflow.wfserver.communication.ClientRequestsHandlers.http;

/**
 * The parts of an HTTP request line ("GET /uri HTTP/1.1"); only the first *End chars of each
 * array are valid.
 */
class HttpRequestLine {

	public char[] method = new char[0];
	public int methodEnd;

	public char[] uri = new char[0];
	public int uriEnd;

	public char[] protocol = new char[0];
	public int protocolEnd;

	/**
	 * Position of str in the uri, -1 when it isn't there.
	 */
	public int indexOf(String str) {
		return new String(uri, 0, uriEnd).indexOf(str);
	}
}
