/*
 * Header names and values as char arrays. Names are lower case because HttpHeader.equals compares
 * them exactly, while values go through valueEquals, which ignores case.
 */
package com.garvitor.workflow.wfserver.communication.ClientRequestsHandlers.http;

/**
 * Header names (lower case) and values HttpProcessor looks for.
 */
final class DefaultHeaders {

	static final char[] AUTHORIZATION_NAME = "authorization".toCharArray();
	static final char[] ACCEPT_LANGUAGE_NAME = "accept-language".toCharArray();
	static final char[] COOKIE_NAME = "cookie".toCharArray();
	static final char[] CONTENT_LENGTH_NAME = "content-length".toCharArray();
	static final char[] CONTENT_TYPE_NAME = "content-type".toCharArray();
	static final char[] HOST_NAME = "host".toCharArray();
	static final char[] CONNECTION_NAME = "connection".toCharArray();
	/**
	 * Value of the connection header that asks for the connection to close.
	 */
	static final char[] CONNECTION_CLOSE_VALUE = "close".toCharArray();
	static final char[] EXPECT_NAME = "expect".toCharArray();
	/**
	 * Value of the expect header by which a client waits for a go-ahead before sending the body.
	 */
	static final char[] EXPECT_100_VALUE = "100-continue".toCharArray();
	static final char[] TRANSFER_ENCODING_NAME = "transfer-encoding".toCharArray();
}
