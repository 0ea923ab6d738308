package com.garvitor.workflow.wfserver.communication.ClientRequestsHandlers.http;

/**
 * One request header as read by SocketInputStream; the name is in lower case. Only the first
 * nameEnd/valueEnd chars are valid.
 */
class HttpHeader {

	public char[] name = new char[0];
	public int nameEnd;

	public char[] value = new char[0];
	public int valueEnd;

	/**
	 * Compares the name with a lower-case header name.
	 */
	public boolean equals(char[] otherName) {
		return new String(name, 0, nameEnd).equals(new String(otherName));
	}

	/**
	 * Compares the value, ignoring case.
	 */
	public boolean valueEquals(char[] otherValue) {
		return new String(value, 0, valueEnd).equalsIgnoreCase(new String(otherValue));
	}
}
