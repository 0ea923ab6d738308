package com.garvitor.workflow.wfserver.communication.ClientRequestsHandlers.http;

import java.net.InetAddress;

import org.apache.catalina.connector.HttpRequestBase;

/**
 * The request HttpProcessor fills while it parses the socket input.
 */
class HttpRequestImpl extends HttpRequestBase {

	private InetAddress inet;

	private HttpHeader currentHeader;

	public void setInet(InetAddress inet) {
		this.inet = inet;
	}

	/**
	 * A header for SocketInputStream.readHeader to fill; nextHeader adds it to the request.
	 */
	HttpHeader allocateHeader() {
		currentHeader = new HttpHeader();
		return currentHeader;
	}

	void nextHeader() {
		addHeader(new String(currentHeader.name, 0, currentHeader.nameEnd),
				new String(currentHeader.value, 0, currentHeader.valueEnd));
	}
}
