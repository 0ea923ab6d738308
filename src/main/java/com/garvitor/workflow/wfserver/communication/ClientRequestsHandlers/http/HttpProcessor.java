/*
 * Reads one HTTP request from an accepted socket, answers it with a redirect, then closes the
 * connection. init must run first because it builds the input and output streams that process and
 * the helpers read from fields. process runs a fixed sequence: link request and response to those
 * streams, parse the request line, headers and 100-continue handshake, copy parameters into a map,
 * then redirect to the URL that the dictionary holds for the request's UNICAL_ID parameter. The
 * request, response, request line and the sendAck and http11 flags are instance state reused by
 * each call to process, so one instance handles one request at a time.
 */
package com.garvitor.workflow.wfserver.communication.ClientRequestsHandlers.http;

import com.garvitor.workflow.wfserver.communication.ClientRequestsHandlers.RequestHandlerException;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.util.FastHttpDateFormat;
import org.apache.catalina.util.RequestUtil;
import org.apache.catalina.util.StringParser;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HttpProcessor {

	/**
	 * The request, response and request line objects are created once and reused; each call to
	 * process rewires their streams and overwrites the parsed values.
	 */
	private HttpRequestImpl request = new HttpRequestImpl();
	private HttpResponseImpl response = new HttpResponseImpl();
	private HttpRequestLine requestLine = new HttpRequestLine();
	private HttpContext context = null;
	/**
	 * True only after an Expect: 100-continue header; setProtocolLinkedProperties clears it for
	 * each new request line, so a value from an earlier request never carries over.
	 */
	private boolean sendAck;
	private Log logger = LogFactory.getLog(HttpProcessor.class);
	protected ExtendedStringManager sm = ExtendedStringManager
			.getManager("com.garvitor.workflow.wfserver.communication.ClientRequestsHandlers.http");
	/**
	 * Overwritten for each request by setProtocolLinkedProperties; it is true only when the
	 * protocol is exactly "HTTP/1.1".
	 */
	private boolean http11 = true;
	/**
	 * Null until the first process call has got past parsing, then rebuilt on each call with one
	 * String value per parameter name.
	 */
	private Map requestParameters;

	/**
	 * Interim response written straight to the socket before the body is read, when the client
	 * sent Expect: 100-continue; the text is plain ASCII, so the platform default charset used by
	 * getBytes does not change the bytes.
	 */
	private static final byte[] ack = (new String(
			"HTTP/1.1 100 Continue\r\n\r\n")).getBytes();

	/**
	 * Path-parameter marker that parseAnyRequestedSessionIdOutOfTheRequestUri cuts out of the URI
	 * together with the session id that follows it.
	 */
	private static final String match = ";jsessionid=";

	/**
	 * Value of the Server header set on every response: "Workflow Server (HTTP/1.1 Connector)".
	 */
	private static final String SERVER_INFO = (new StringBuffer())
			.append(getServerInfo()).append(" (HTTP/1.1 Connector)").toString();

	private static String getServerInfo() {
		return "Workflow Server";
	}

	private SocketInputStream input;

	private OutputStream output;

	private HttpRequestDictionary dictionary;

	/**
	 * Shared by every Accept-Language header this instance parses; setString is called on it
	 * before each use.
	 */
	private StringParser parser = new StringParser();

	public Map getRequestParameters() {
		return requestParameters;
	}

	/**
	 * The context supplies buffer size, proxy name and port, scheme, secure flag, server port and
	 * the chunking switch; the dictionary maps request ids to redirect targets. The streams stay
	 * null until init is called.
	 */
	public HttpProcessor(HttpContext context,
			HttpRequestDictionary dictionary) {
		this.context = context;
		this.dictionary = dictionary;
	}

	/**
	 * Must be called before process; the input is wrapped in a SocketInputStream whose buffer size
	 * comes from the context.
	 */
	public void init(Socket socket) throws RequestHandlerException {
		setInput(createInputStream(socket));
		setOutput(createOutputStream(socket));
	}

	/**
	 * When parsing fails, the parse handlers always throw, so the parameter map, the response,
	 * finishing and closeSocket are all skipped and this method leaves the socket open.
	 */
	public void process(Socket socket) throws RequestHandlerException {
		initializeRequestAndResponse();
		parseIncomingRequest(socket);
		createRequestParametersMap();
		prepareResponse();
		
		finishUpTheHandlingOfTheRequest();

		closeSocket(socket);
	}

	/**
	 * The redirect target is found by looking up the UNICAL_ID request parameter in the
	 * dictionary; an IOException from sendRedirect is wrapped in a RequestHandlerException.
	 */
	void prepareResponse() throws RequestHandlerException {
		setHeaderDateForResponse();
		

		getResponse().setContentType("text/html");

		String location = "http://www.google.com";

		try {
			getResponse().sendRedirect(getDictionary().getEntity(getUnicalRequestId()).getRedirectionUrl());
		} catch (IOException e) {
			throw new RequestHandlerException(new StringBuffer()
					.append("Can't set redirect to - ").append(location)
					.toString(), e);
		}

		return;

	}

	private String getUnicalRequestId() {
		return request.getParameter("UNICAL_ID");
	}

	private PrintWriter createPrintWriterFromResponse()
			throws RequestHandlerException {
		PrintWriter pw;

		try {
			pw = getResponse().getWriter();
		} catch (IOException e) {
			throw new RequestHandlerException(
					"can't create print writer from response", e);
		}

		return pw;
	}

	/**
	 * The response is finished first so its buffered output is written before the request is
	 * finished and the socket stream flushed. Failures while finishing the response are only
	 * logged, a non-IO failure while finishing the request is rethrown, and a failed flush is
	 * rethrown.
	 */
	private void finishUpTheHandlingOfTheRequest()
			throws RequestHandlerException {
		final String FUNCTION_PREFIX = "finish up the handling of the request";

		try {
			getResponse().finishResponse();
		} catch (IOException e) {
			logger.warn(new StringBuffer().append(FUNCTION_PREFIX).append(
					" - Can't finish response  IOError - ").append(
					e.getMessage()).toString());
		} catch (Throwable e) {
			logger.warn(new StringBuffer().append(FUNCTION_PREFIX).append(
					" - Can't finish response").toString(), e);
		}

		try {
			getRequest().finishRequest();
		} catch (IOException e) {
			logger.warn(new StringBuffer().append(FUNCTION_PREFIX).append(
					" - Can't finish request  IOError - ").append(
					e.getMessage()).toString());
		} catch (Throwable e) {
			throw new RequestHandlerException(new StringBuffer().append(
					FUNCTION_PREFIX).append(" - Can't finish request")
					.toString(), e);
		}

		try {
			if (getOutput() != null) {
				getOutput().flush();
			}
		} catch (IOException e) {
			throw new RequestHandlerException(new StringBuffer().append(
					FUNCTION_PREFIX).append(" - Can't flush output socket stream")
					.toString(), e);
		}
	}

	/**
	 * getParameterMap supplies only the names; getParameter reduces each name to a single String,
	 * so the map holds Strings rather than the String[] values of the servlet parameter map.
	 */
	private void createRequestParametersMap() {
		requestParameters = new HashMap();

		Map parameters = getRequest().getParameterMap();

		for (Iterator it = parameters.keySet().iterator(); it.hasNext();) {
			Object key = it.next();

			String value = getRequest().getParameter((String) key);

			requestParameters.put(key, value);
		}
	}

	private void setHeaderDateForResponse() {
		getResponse().setHeader("Date", FastHttpDateFormat.getCurrentDate());
	}

	/**
	 * The order matters: the request line sets the protocol that decides whether headers are read,
	 * and the 100-continue reply depends on sendAck, which only the Expect header sets. Each catch
	 * branch sends 400 and throws; InterruptedIOException, which includes socket read timeouts, is
	 * logged only at debug level.
	 */
	private void parseIncomingRequest(Socket socket)
			throws RequestHandlerException {
		try {
			parseConnection(socket);
			parseRequest();
			parseHeadersIfProtocolNotStartsWithHTTP0();
			parseIncomingRequestForHttp11();

		} catch (ServletException e) {
			handleServletExceptionWhenTryToParseIncomingRequest(e);
		} catch (InterruptedIOException e) {
			handleInterruptedIOExceptionWhenTryToParseIncomingRequest(e);
		} catch (Exception e) {
			handleExceptionWhenTryToParseIncomingRequest(e);
		}
	}

	/**
	 * Applies only to HTTP/1.1 requests: the Continue line is written if the client asked for it,
	 * then chunking is switched on when the context allows it.
	 */
	void parseIncomingRequestForHttp11() throws IOException {
		if (isHttp11()) {
			ackRequest();
			setAllowChunkingForResponse();
		}
	}

	/**
	 * HTTP/0.9 requests carry no headers; defineRequestProtocol maps an empty protocol to
	 * "HTTP/0.9", so such requests skip header reading.
	 */
	void parseHeadersIfProtocolNotStartsWithHTTP0() throws IOException,
			ServletException {
		if (!getRequest().getRequest().getProtocol().startsWith("HTTP/0")) {
			parseHeaders(input);
		}
	}

	private void setAllowChunkingForResponse() {
		if (getChunckedAllowed()) {
			getResponse().setAllowChunking(true);
		}
	}

	/**
	 * Logs at error level, sends 400 through the wrapped servlet response, then throws. If sending
	 * the error fails, the thrown exception keeps the original message and has the send failure as
	 * its cause.
	 */
	private void handleExceptionWhenTryToParseIncomingRequest(Exception e)
			throws RequestHandlerException {
		try {
			logger.error(new StringBuffer().append(
					"Can't parse incoming requests - ")
					.append(e.getMessage()).toString(), e);

			((HttpServletResponse) getResponse().getResponse())
					.sendError(HttpServletResponse.SC_BAD_REQUEST);

			throw new RequestHandlerException("Can't parse incoming parameters ", e);
		} catch (Exception f) {
			throw new RequestHandlerException(new StringBuffer().append(
					"Error was occur when ").append(" Exception - ").append(
					e.getMessage()).append(
					" was cathed and try send Error Response. ").toString(), f);
		}
	}

	/**
	 * Same steps as the general handler, but logged at debug level.
	 */
	private void handleInterruptedIOExceptionWhenTryToParseIncomingRequest(
			InterruptedIOException e) throws RequestHandlerException {
		try {
			logger.debug(new StringBuffer().append(
					"Can't parse incoming requests. InterruptedIOException -  ")
					.append(e.getMessage()).toString(), e);

			((HttpServletResponse) getResponse().getResponse())
					.sendError(HttpServletResponse.SC_BAD_REQUEST);

			throw new RequestHandlerException("Can't parse incoming parameters ", e);
		} catch (Exception f) {
			throw new RequestHandlerException(new StringBuffer().append(
					"Error was occur when ").append(
					" InterruptedIOException - ").append(e.getMessage())
					.append(" was cathed and try send Error Response. ")
					.toString(), f);
		}
	}

	/**
	 * Sends 400 and throws without logging; the ServletException message is appended to the thrown
	 * message.
	 */
	private void handleServletExceptionWhenTryToParseIncomingRequest(
			ServletException e) throws RequestHandlerException {

		try {
			((HttpServletResponse) getResponse().getResponse())
					.sendError(HttpServletResponse.SC_BAD_REQUEST);
			throw new RequestHandlerException(new StringBuffer().append(
					"Can't parse incoming parameters -").append(e.getMessage())
					.toString(), e);
		} catch (Exception f) {
			throw new RequestHandlerException(new StringBuffer().append(
					"Error was occur when ").append(" Servlet Exception - ")
					.append(e.getMessage()).append(
							" was cathed and try send Error Response. ")
					.toString(), f);
		}
	}

	private boolean getChunckedAllowed() {
		return getContext().isChunckedAllowed();
	}

	/**
	 * The request must be linked first because initializeResponse passes it to the response;
	 * afterwards each object refers to the other.
	 */
	void initializeRequestAndResponse() {
		initializeRequest();
		initializeResponse();
	}

	/**
	 * The Server header is set on the wrapped servlet response before any output is produced.
	 */
	private void initializeResponse() {
		((HttpServletResponse) getResponse().getResponse()).setHeader("Server",
				SERVER_INFO);
		getResponse().setStream(output);
		getResponse().setRequest(getRequest());
	}

	void initializeRequest() {
		getRequest().setStream(input);
		getRequest().setResponse(getResponse());
	}

	private OutputStream createOutputStream(Socket socket)
			throws RequestHandlerException {
		OutputStream output;

		try {
			output = socket.getOutputStream();
		} catch (Exception e) {
			throw new RequestHandlerException("Can't create socket output stream", e);
		}

		return output;
	}

	private SocketInputStream createInputStream(Socket socket)
			throws RequestHandlerException {
		SocketInputStream input;

		try {
			input = new SocketInputStream(socket.getInputStream(),
					getBufferSize());
		} catch (Exception e) {
			throw new RequestHandlerException("Can't create input socket strem.",
					e);
		}

		return input;
	}

	private int getBufferSize() {
		return getContext().getBufferSize();
	}

	/**
	 * Unread input is drained and the input closed, then the output is closed, then the socket
	 * itself; any failure along the way, IO or not, becomes a RequestHandlerException.
	 */
	void closeSocket(Socket socket) throws RequestHandlerException {
		try {
			shutdownInput();
			shutdownOutput();

			// close socket
			socket.close();
		} catch (IOException e) {
			throw new RequestHandlerException("Can't close socket", e);
		} catch (Throwable e) {
			throw new RequestHandlerException("Can't close socket", e);
		}

		socket = null;
	}

	private void shutdownOutput() throws IOException {
		if (getOutput() != null) {
			getOutput().close();
		}
	}

	/**
	 * Writes the Continue bytes only when an Expect: 100-continue header set sendAck during header
	 * parsing.
	 */
	private void ackRequest() throws IOException {
		if (sendAck) {
			output.write(ack);
		}
	}

	/**
	 * Each pass fills a freshly allocated header slot and stops at the blank line that ends the
	 * headers. Every parse method checks the header name itself, so each header reaches all of
	 * them and at most one acts. Errors propagate to parseIncomingRequest, which answers 400.
	 */
	private void parseHeaders(SocketInputStream input) throws IOException,
			ServletException {
		while (true) {
			HttpHeader header = getRequest().allocateHeader();

			// Read the next header
			if (!isNextHeaderAvailable(input, header)) {
				return;
			}

			String value = getHeaderValue(header);

			parseHeaderAuthorization(header, value);
			parseHeaderAcceptLanguage(header, value);
			parseHeaderCookie(header, value);
			parseHeaderContentLength(header, value);
			parseHeaderContentType(header, value);
			parseHeaderHostName(header, value);
			parseHeaderConnectionName(header);
			parseHeaderExceptName(header);
			parseHeaderTransferEncoding(header);

			getRequest().nextHeader();

		}
	}

	private void parseHeaderAuthorization(HttpHeader header, String value) {
		if (header.equals(DefaultHeaders.AUTHORIZATION_NAME)) {
			getRequest().setAuthorization(value);
		}
	}

	private void parseHeaderAcceptLanguage(HttpHeader header, String value) {
		if (header.equals(DefaultHeaders.ACCEPT_LANGUAGE_NAME)) {
			parseAcceptLanguage(value);
		}
	}

	/**
	 * The first JSESSIONID cookie replaces any session id taken from the URL; later JSESSIONID
	 * cookies are ignored for the session id because the cookie flag is already set. Every cookie,
	 * including JSESSIONID, is still added to the request.
	 */
	private void parseHeaderCookie(HttpHeader header, String value) {
		if (header.equals(DefaultHeaders.COOKIE_NAME)) {
			Cookie[] cookies = RequestUtil.parseCookieHeader(value);

			for (int i = 0; i < cookies.length; i++) {
				if (cookies[i].getName().equals("JSESSIONID")
						&& !getRequest().isRequestedSessionIdFromCookie()) {
					// Override anything requested in the URL

					getRequest().setRequestedSessionId(cookies[i].getValue());
					getRequest().setRequestedSessionCookie(true);
					getRequest().setRequestedSessionURL(false);

					logger.debug(" Requested session id taken from cookie");
				}

				logger.debug(new StringBuffer().append(" Adding cookie ")
						.append(cookies[i].getName()).toString());

				getRequest().addCookie(cookies[i]);
			}
		}
	}

	/**
	 * A non-numeric value such as "abc" raises a ServletException, which ends in a 400 response.
	 */
	private void parseHeaderContentLength(HttpHeader header, String value)
			throws ServletException {
		if (header.equals(DefaultHeaders.CONTENT_LENGTH_NAME)) {
			int n = -1;

			try {
				n = Integer.parseInt(value);
			} catch (Exception e) {
				throw new ServletException(new StringBuffer().append(
						sm.getString("httpProcessor.parseHeaders.contentLength"))
						.append(e.getMessage()).toString(), e);
			}

			getRequest().setContentLength(n);
		}
	}

	private void parseHeaderContentType(HttpHeader header, String value) {
		if (header.equals(DefaultHeaders.CONTENT_TYPE_NAME)) {
			getRequest().setContentType(value);
		}
	}

	/**
	 * Without a colon, the port comes from the scheme: 80 for http, 443 for https, and any other
	 * scheme keeps the port set in parseConnection. With a colon, "host:8080" gives name "host"
	 * and port 8080. A configured proxy name or a non-zero proxy port replaces the header values,
	 * and a non-numeric port raises a ServletException.
	 */
	private void parseHeaderHostName(HttpHeader header, String value)
			throws ServletException {
		if (header.equals(DefaultHeaders.HOST_NAME)) {
			int n = value.indexOf(':');

			if (n < 0) {
				if (getScheme().equals("http")) {
					getRequest().setServerPort(80);
				} else if (getScheme().equals("https")) {
					getRequest().setServerPort(443);

				}

				if (getProxyName() != null) {
					getRequest().setServerName(getProxyName());
				} else {
					getRequest().setServerName(value);
				}
			} else {
				if (getProxyName() != null) {
					getRequest().setServerName(getProxyName());
				} else {
					getRequest().setServerName(value.substring(0, n).trim());
				}

				if (getProxyPort() != 0) {
					getRequest().setServerPort(getProxyPort());
				} else {
					int port = 80;

					try {
						port = Integer.parseInt(value.substring(n + 1).trim());
					} catch (Exception e) {
						throw new ServletException(sm
								.getString("httpProcessor.parseHeaders.portNumber"));
					}

					getRequest().setServerPort(port);
				}
			}
		}
	}

	/**
	 * A client request to close the connection is copied to the response as Connection: close.
	 */
	private void parseHeaderConnectionName(HttpHeader header) {
		if (header.equals(DefaultHeaders.CONNECTION_NAME)) {
			if (header.valueEquals(DefaultHeaders.CONNECTION_CLOSE_VALUE)) {
				getResponse().setHeader("Connection", "close");
			}
		}
	}

	/**
	 * Any expectation other than 100-continue is rejected with a ServletException and so a 400
	 * response.
	 */
	private void parseHeaderExceptName(HttpHeader header)
			throws ServletException {
		if (header.equals(DefaultHeaders.EXPECT_NAME)) {
			if (header.valueEquals(DefaultHeaders.EXPECT_100_VALUE)) {
				sendAck = true;
			} else {
				throw new ServletException(sm
						.getString("httpProcessor.parseHeaders.unknownExpectation"));
			}
		}
	}

	private void parseHeaderTransferEncoding(HttpHeader header) {
		if (header.equals(DefaultHeaders.TRANSFER_ENCODING_NAME)) {
			
		}
	}

	/**
	 * The header value is built from the header's character buffer up to valueEnd; only the debug
	 * log sees the masked form.
	 */
	private String getHeaderValue(HttpHeader header) {
		String value = new String(header.value, 0, header.valueEnd);

		// Credentials and cookies are kept out of the log
		String loggedValue = (header.equals(DefaultHeaders.AUTHORIZATION_NAME)
				|| header.equals(DefaultHeaders.COOKIE_NAME)) ? "***" : value;

		logger.debug(new StringBuffer()
				.append(" Header ")
				.append(new String(header.name, 0, header.nameEnd)).append(
						" = ").append(loggedValue).toString());
		return value;
	}

	/**
	 * An empty name with an empty value is the blank line that ends the header block. An empty
	 * name with a non-empty value means a line without a colon and raises a ServletException.
	 */
	private boolean isNextHeaderAvailable(SocketInputStream input,
			HttpHeader header) throws IOException, ServletException {
		boolean nextHeaderAvailable = true;

		input.readHeader(header);
		if (header.nameEnd == 0) {
			if (header.valueEnd == 0) {
				nextHeaderAvailable = false;
			} else {
				throw new ServletException(sm
						.getString("httpProcessor.parseHeaders.colon"));
			}
		}

		return nextHeaderAvailable;
	}

	private int getProxyPort() {
		return getContext().getProxyPort();
	}

	protected HttpContext getContext() {
		return context;
	}

	private String getProxyName() {
		return getContext().getProxyName();
	}

	/**
	 * Orders locales by quality, highest first. Example: "en-US;q=0.8, fr" loses its spaces, then
	 * "en-US" gets key -0.8 and "fr" key -1.0; the TreeMap's ascending order adds fr first, then
	 * en_US. Entries with "*", a quality below 0.00005 or an unparsable quality (set to 0) are
	 * dropped. Locales of equal quality keep their header order.
	 */
	private void parseAcceptLanguage(String value) {
		TreeMap locales = new TreeMap();

		// Whitespace is stripped only when a space or tab is present, so a value without any keeps
		// its string unchanged.
		int white = value.indexOf(' ');
		if (white < 0) {
			white = value.indexOf('\t');
		}
		if (white >= 0) {
			StringBuffer sb = new StringBuffer();
			int len = value.length();

			for (int i = 0; i < len; i++) {
				char ch = value.charAt(i);

				if ((ch != ' ') && (ch != '\t')) {
					sb.append(ch);
				}
			}

			value = sb.toString();
		}

		parser.setString(value);

		int length = parser.getLength();

		while (true) {
			int start = parser.getIndex();
			if (start >= length) {
				break;
			}

			// Each entry runs from the current parser index to the next comma; advance then steps
			// past that comma before the next pass.
			int end = parser.findChar(',');
			String entry = parser.extract(start, end).trim();

			parser.advance();

			double quality = 1.0;

			int semi = entry.indexOf(";q=");
			if (semi >= 0) {
				try {
					quality = Double.parseDouble(entry.substring(semi + 3));
				} catch (NumberFormatException e) {
					quality = 0.0;
				}

				entry = entry.substring(0, semi);
			}

			if ((quality < 0.00005) || ("*".equals(entry))) {
				continue;
			}

			String language = null;
			String country = null;
			String variant = null;
			// "en-US-x" splits into language "en", country "US" and variant "x"; an entry without
			// a dash is a bare language.
			int dash = entry.indexOf('-');
			if (dash < 0) {
				language = entry;
				country = "";
				variant = "";
			} else {
				language = entry.substring(0, dash);
				country = entry.substring(dash + 1);

				int vDash = country.indexOf('-');
				if (vDash > 0) {
					String cTemp = country.substring(0, vDash);
					variant = country.substring(vDash + 1);
					country = cTemp;
				} else {
					variant = "";
				}
			}

			Locale locale = new Locale(language, country, variant);

			// The negated quality makes the TreeMap's ascending order give the highest quality
			// first.
			Double key = new Double(-quality); // Reverse the order

			ArrayList values = (ArrayList) locales.get(key);

			if (values == null) {
				values = new ArrayList();
				locales.put(key, values);
			}

			values.add(locale);
		}

		Iterator keys = locales.keySet().iterator();

		while (keys.hasNext()) {
			Double key = (Double) keys.next();

			ArrayList list = (ArrayList) locales.get(key);

			Iterator values = list.iterator();

			while (values.hasNext()) {
				Locale locale = (Locale) values.next();

				logger.debug(new StringBuffer().append(" Adding locale '")
						.append(locale).append("'").toString());
				getRequest().addLocale(locale);
			}
		}
	}

	/**
	 * Method and URI are validated before the URI is built, and the request URI is set before the
	 * normalization check, so when normalization fails the raw URI stays on the request and a
	 * ServletException leads to 400.
	 */
	void parseRequest() throws IOException, ServletException {
		createRequestLine(input);

		setProtocolLinkedProperties(defineRequestProtocol());
		validateIncomingRequestLine(defineRequestMethod());

		String uri = buildUri();
		setTheCorrespondingRequestProperties(defineRequestMethod(),
				defineRequestProtocol(), normalizeUri(uri), uri);

		getRequest().setSecure(getSecure());
		getRequest().setScheme(getScheme());

		if (normalizeUri(uri) == null) {
			throw new ServletException(new StringBuffer().append(
					"Invalid URI: ").append(uri).append("'").toString());
		} else {
			logger.debug(new StringBuffer().append(" Request is '").append(
					defineRequestMethod()).append("' for '").append(uri)
					.append("' with protocol '").append(defineRequestProtocol())
					.append("'").toString());
		}
	}

	String buildUri() {
		String uri = defineUri(getRequestLine().indexOf("?"));
		uri = checkingForAbsoluteUri(uri);
		uri = parseAnyRequestedSessionIdOutOfTheRequestUri(uri);
		return uri;
	}

	private String getScheme() {
		return getContext().getSchemeName();
	}

	private boolean getSecure() {
		return getContext().isSecure();
	}

	/**
	 * When normalization returned null, the raw URI is stored instead; parseRequest rejects that
	 * case right after.
	 */
	void setTheCorrespondingRequestProperties(String method, String protocol,
			String normalizedUri, String uri) {
		getRequest().setMethod(method);
		getRequest().setProtocol(protocol);

		if (normalizedUri != null) {
			getRequest().setRequestURI(normalizedUri);
		} else {
			getRequest().setRequestURI(uri);
		}
	}

	/**
	 * Overwrites the shared request line, so each request starts from newly read values.
	 */
	void createRequestLine(SocketInputStream input) throws IOException {
		input.readRequestLine(getRequestLine());
	}

	String normalizeUri(String uri) {
		String normalizedUri = normalize(uri);

		logger
				.debug(new StringBuffer().append("Normalized: '").append(uri)
						.append("' to '").append(normalizedUri).append("'")
						.toString());

		return normalizedUri;
	}

	/**
	 * "/a;jsessionid=ABC;x" sets session id ABC and returns "/a;x". Without the marker, the
	 * session id is cleared and the URL flag reset; this runs before the headers, so a JSESSIONID
	 * cookie read later can still override it.
	 */
	private String parseAnyRequestedSessionIdOutOfTheRequestUri(String uri) {
		int semicolon = uri.indexOf(match);

		if (semicolon >= 0) {
			String rest = uri.substring(semicolon + match.length());
			int semicolon2 = rest.indexOf(';');

			if (semicolon2 >= 0) {
				getRequest().setRequestedSessionId(rest.substring(0, semicolon2));
				rest = rest.substring(semicolon2);
			} else {
				getRequest().setRequestedSessionId(rest);
				rest = "";
			}

			getRequest().setRequestedSessionURL(true);
			uri = new StringBuffer().append(uri.substring(0, semicolon))
					.append(rest).toString();

			logger.debug(" Requested session id taken from URL");
		} else {
			getRequest().setRequestedSessionId(null);
			getRequest().setRequestedSessionURL(false);
		}

		return uri;
	}

	private String checkingForAbsoluteUri(String uri) {
		if (!uri.startsWith("/")) {
			int pos = uri.indexOf("://");

			// Parsing out protocol and host name
			if (pos != -1) {
				pos = uri.indexOf('/', pos + 3);

				if (pos == -1) {
					uri = "";
				} else {
					uri = uri.substring(pos);
				}
			}
		}
		return uri;
	}

	/**
	 * An empty method or an empty URI in the request line is rejected before any URI processing.
	 */
	void validateIncomingRequestLine(String method) throws ServletException {
		if (method.length() < 1) {
			throw new ServletException(sm
					.getString("httpProcessor.parseRequest.method"));
		} else if (getRequestLine().uriEnd < 1) {
			throw new ServletException(sm
					.getString("httpProcessor.parseRequest.uri"));
		}
	}

	/**
	 * The index is used as an offset into the request line's URI buffer. For "/p?x=1", question is
	 * 2 and uriEnd is 6, so the query is the 3 characters "x=1" and the URI is "/p".
	 */
	private String defineUri(int question) {
		// Parse any query parameters out of the request URI
		String uri = null;

		if (question >= 0) {
			getRequest().setQueryString(new String(getRequestLine().uri,
					question + 1, getRequestLine().uriEnd - question - 1));
			logger.debug(new StringBuffer().append(
					" Query string is ").append(
					((HttpServletRequest) getRequest().getRequest())
							.getQueryString()).toString());
			uri = new String(getRequestLine().uri, 0, question);
		} else {
			getRequest().setQueryString(null);
			uri = new String(getRequestLine().uri, 0, getRequestLine().uriEnd);
		}
		return uri;
	}

	/**
	 * An empty protocol field is treated as HTTP/0.9, which turns off header parsing and the
	 * HTTP/1.1 handling.
	 */
	String defineRequestProtocol() {
		// Identify the protocol used on this request
		String protocol = new String(getRequestLine().protocol, 0,
				getRequestLine().protocolEnd);
		if (protocol.length() == 0) {
			protocol = "HTTP/0.9";
		}
		return protocol;
	}

	/**
	 * Both branches reset sendAck so only this request's Expect header can set it.
	 */
	void setProtocolLinkedProperties(String protocol) {
		if (protocol.equals("HTTP/1.1")) {
			http11 = true;
			sendAck = false;
		} else {
			http11 = false;
			sendAck = false;
		}
	}

	String defineRequestMethod() {
		return new String(getRequestLine().method, 0, getRequestLine().methodEnd);
	}

	/**
	 * Returns null to reject a path. Encoded '%', '/', '.' and '\', a leading "/../" and any
	 * "/..." are refused. Example: "/a/./b//../c" becomes "/a/./b/../c", then "/a/b/../c", then
	 * "/a/c", since index 4 and index2 2 keep "/a" and append "/c".
	 */
	protected String normalize(String path) {
		if (path == null) {
			return null;
		}

		// Create a place for the normalized path
		String normalized = path;

		// Normalize "/%7E" and "/%7e" at the beginning to "/~"
		if (normalized.startsWith("/%7E") || normalized.startsWith("/%7e")) {
			normalized = new StringBuffer().append("/~").append(
					normalized.substring(4)).toString();
		}

		// Prevent encoding '%', '/', '.' and '\', which are special reserved
		// characters
		if ((normalized.indexOf("%25") >= 0) || (normalized.indexOf("%2F") >= 0)
				|| (normalized.indexOf("%2E") >= 0)
				|| (normalized.indexOf("%5C") >= 0)
				|| (normalized.indexOf("%2f") >= 0)
				|| (normalized.indexOf("%2e") >= 0)
				|| (normalized.indexOf("%5c") >= 0)) {
			return null;
		}

		if (normalized.equals("/.")) {
			return "/";
		}

		// Normalize the slashes and add leading slash if necessary
		if (normalized.indexOf('\\') >= 0) {
			normalized = normalized.replace('\\', '/');
		}
		if (!normalized.startsWith("/")) {
			normalized = new StringBuffer().append("/").append(normalized)
					.toString();
		}

		// Resolve occurrences of "//" in the normalized path
		while (true) {
			int index = normalized.indexOf("//");
			if (index < 0) {
				break;
			}
			normalized = new StringBuffer().append(normalized.substring(0, index))
					.append(normalized.substring(index + 1)).toString();
		}

		// Resolve occurrences of "/./" in the normalized path
		while (true) {
			int index = normalized.indexOf("/./");
			if (index < 0) {
				break;
			}
			normalized = new StringBuffer().append(normalized.substring(0, index))
					.append(normalized.substring(index + 2)).toString();
		}

		// Resolve occurrences of "/../" in the normalized path
		while (true) {
			int index = normalized.indexOf("/../");
			if (index < 0) {
				break;
			}
			if (index == 0) {
				return null; // Trying to go outside our context
			}
			int index2 = normalized.lastIndexOf('/', index - 1);
			normalized = new StringBuffer().append(
					normalized.substring(0, index2)).append(
					normalized.substring(index + 3)).toString();
		}

		// Return the normalized path that we have completed
		if (normalized.indexOf("/...") >= 0) {
			return null;
		} else {
			return (normalized);
		}
	}

	/**
	 * The server port set here comes from the context and may later be replaced by the Host
	 * header.
	 */
	private void parseConnection(Socket socket) {
		logger.trace(new StringBuffer().append(
				"  parseConnection: address=").append(
				socket.getInetAddress()).toString());

		getRequest().setInet(socket.getInetAddress());
		getRequest().setServerPort(getServerPort());
		getRequest().setSocket(socket);
	}

	private int getServerPort() {
		return getContext().getServerPort();
	}

	/**
	 * Bytes the request left unread are skipped before the input stream is closed.
	 */
	private void shutdownInput() throws RequestHandlerException {
		try {
			int available = getInput().available();

			if (available > 0) {
				getInput().skip(available);
			}
			if (getInput() != null) {
				getInput().close();
			}
		} catch (Throwable e) {
			throw new RequestHandlerException("Can't shutdown input", e);
		}
	}

	HttpRequestLine getRequestLine() {
		return requestLine;
	}

	SocketInputStream getInput() {
		return input;
	}

	void setInput(SocketInputStream input) {
		this.input = input;
	}

	OutputStream getOutput() {
		return output;
	}

	void setOutput(OutputStream output) {
		this.output = output;
	}

	boolean isHttp11() {
		return http11;
	}

	HttpRequestImpl getRequest() {
		return request;
	}

	void setRequest(HttpRequestImpl request) {
		this.request = request;
	}

	HttpResponseImpl getResponse() {
		return response;
	}

	void setResponse(HttpResponseImpl response) {
		this.response = response;
	}

	boolean isSendAck() {
		return sendAck;
	}

	void setSendAck(boolean sendAck) {
		this.sendAck = sendAck;
	}

	HttpRequestDictionary getDictionary() {
		return dictionary;
	}
}
