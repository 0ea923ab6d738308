package com.garvitor.workflow.wfserver.communication.ClientRequestsHandlers.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.catalina.connector.HttpResponseBase;

/**
 * The response HttpProcessor writes to the socket. With chunking allowed, an HTTP/1.1 response
 * without Content-Length is sent with "Transfer-Encoding: chunked".
 */
class HttpResponseImpl extends HttpResponseBase {

	private boolean allowChunking;

	private OutputStream unchunkedOutput;

	public void setAllowChunking(boolean allowChunking) {
		this.allowChunking = allowChunking;
	}

	protected void sendHeaders() throws IOException {
		boolean chunked = !isCommitted() && allowChunking && getContentLength() < 0
				&& "HTTP/1.1".equals(getProtocol());
		if (chunked) {
			setHeader("Transfer-Encoding", "chunked");
		}
		super.sendHeaders();
		if (chunked) {
			unchunkedOutput = output;
			output = new FilterOutputStream(unchunkedOutput) {
				public void write(int b) throws IOException {
					write(new byte[] { (byte) b }, 0, 1);
				}

				public void write(byte[] b, int off, int len) throws IOException {
					if (len > 0) {
						out.write((Integer.toHexString(len) + "\r\n").getBytes("ISO-8859-1"));
						out.write(b, off, len);
						out.write("\r\n".getBytes("ISO-8859-1"));
					}
				}
			};
		}
	}

	/**
	 * A redirect suspends the response; it is let go here so the response can be completed.
	 */
	public void finishResponse() throws IOException {
		setSuspended(false);
		super.finishResponse();
		if (unchunkedOutput != null) {
			unchunkedOutput.write("0\r\n\r\n".getBytes("ISO-8859-1"));
			unchunkedOutput.flush();
		}
	}
}
