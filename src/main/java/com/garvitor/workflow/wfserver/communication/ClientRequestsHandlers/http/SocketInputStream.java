package com.garvitor.workflow.wfserver.communication.ClientRequestsHandlers.http;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Buffered socket input that reads the request line and the headers (ISO-8859-1 text lines
 * ending in CRLF or LF); the body is then read through the ordinary InputStream methods.
 */
class SocketInputStream extends BufferedInputStream {

	public SocketInputStream(InputStream is, int bufferSize) {
		super(is, bufferSize);
	}

	/**
	 * Empty lines before the request line are skipped. A line without protocol (HTTP/0.9) gives
	 * protocolEnd 0.
	 */
	public void readRequestLine(HttpRequestLine requestLine) throws IOException {
		String line;
		do {
			line = readLine();
			if (line == null) {
				throw new EOFException("Can't read request line: end of stream");
			}
		} while (line.length() == 0);

		String[] parts = line.trim().split("[ \t]+", 3);
		requestLine.method = parts[0].toCharArray();
		requestLine.methodEnd = requestLine.method.length;
		requestLine.uri = (parts.length > 1 ? parts[1] : "").toCharArray();
		requestLine.uriEnd = requestLine.uri.length;
		requestLine.protocol = (parts.length > 2 ? parts[2].trim() : "").toCharArray();
		requestLine.protocolEnd = requestLine.protocol.length;
	}

	/**
	 * The blank line that ends the headers (or the end of stream) gives nameEnd and valueEnd 0;
	 * a line without a colon gives nameEnd 0 and the line as value.
	 */
	public void readHeader(HttpHeader header) throws IOException {
		String line = readLine();
		if (line == null) {
			line = "";
		}
		int colon = line.indexOf(':');
		String name = colon < 0 ? "" : line.substring(0, colon).trim().toLowerCase();
		String value = colon < 0 ? line : line.substring(colon + 1).trim();
		header.name = name.toCharArray();
		header.nameEnd = header.name.length;
		header.value = value.toCharArray();
		header.valueEnd = header.value.length;
	}

	/**
	 * One line without its CR LF; null at the end of the stream.
	 */
	private String readLine() throws IOException {
		StringBuffer line = new StringBuffer();
		int ch = read();
		if (ch < 0) {
			return null;
		}
		while (ch >= 0 && ch != '\n') {
			if (ch != '\r') {
				line.append((char) ch);
			}
			ch = read();
		}
		return line.toString();
	}
}
