/*
 * Turns one HTTP client connection into a new workflow process. doHandle builds a context with no
 * proxy, gets a request dictionary from the server, and has an HttpProcessor read the request from
 * the socket. The request's UNICAL_ID parameter then selects a dictionary entity that supplies the
 * template, user and start ids. The title comes from PROCESS_TITLE, and process fields come from
 * every FIELD_-prefixed parameter. The id and title lookups each fail with RequestHandlerException
 * when the value is missing or empty, while start conditions, the lists map and attached documents
 * are always passed empty.
 */
package com.garvitor.workflow.wfserver.communication.ClientRequestsHandlers.http;

import com.garvitor.workflow.wfserver.InternalWorkflowServerException;
import com.garvitor.workflow.wfserver.WorkflowServer;
import com.garvitor.workflow.wfserver.communication.AbstractClientRequestHandler;
import com.garvitor.workflow.wfserver.communication.ClientRequestsHandlers.RequestHandlerException;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Handles http client requests and starts a new process from them.
 */
public class HttpHandler extends AbstractClientRequestHandler {

	/**
	 * Request parameter whose value picks the dictionary entry; when it is absent or unknown, the
	 * dictionary returns its default entity instead.
	 */
	public static final String HTTP_PARAMETR_UNICAL_ID = "UNICAL_ID";

	public static final String HTTP_PARAMETR_PROCESS_TITLE = "PROCESS_TITLE";

	/**
	 * Parameters with this prefix become process fields named by the rest of the key, so
	 * FIELD_amount becomes field amount.
	 */
	public static final String HTTP_PARAMETR_FIELD_PREFIX = "FIELD_";

	public boolean doHandle(Socket socket, WorkflowServer workflwServer,
			String _id) throws RequestHandlerException {
		final String FUNCTION_PREFIX = "handle request" + " - ["
				+ HttpHandler.class + " - " + _id + "]";
		// Proxy name null and port -1; the other settings keep their defaults: a 2048-byte buffer,
		// chunked mode allowed, scheme http, not secure and port 80.
		HttpContext ctx = new HttpContext(null, -1);
		HttpRequestDictionary dictionary = null;
		try {
			dictionary = workflwServer.createHttpRequestsDictionary();
		} catch (InternalWorkflowServerException e) {
			throw new RequestHandlerException("Can't create Http Request Dictionary", e);
		}
		HttpProcessor processor = new HttpProcessor(ctx,dictionary);
		// init must run on the socket before process reads the request from it.
		processor.init(socket);
		try {
			processor.process(socket);
		} catch (RequestHandlerException e) {
			// On failure the socket is closed here before the wrapped exception is thrown.
			processor.closeSocket(socket);
			throw new RequestHandlerException(FUNCTION_PREFIX
					+ " - can't process client's request",e);
		}
		// Arguments are evaluated left to right, so a missing template id is reported before a
		// missing user id, start id or title, and no process is started if any of them throws.
		workflwServer.initProcess(
				getTemplateId(processor, dictionary),
				getUserId(processor, dictionary),
				getStartId(processor, dictionary),
				createFieldsMap(processor),
				getNewProcessTitle(processor),
				createStartConditions(),
				createNListsMap(),
				createAttachedDocs());
		return true;
	}

	String getNewProcessTitle(HttpProcessor processor) throws RequestHandlerException {
		return getParametr(processor,HTTP_PARAMETR_PROCESS_TITLE);
	}

	private ArrayList createAttachedDocs() {
		return new ArrayList();
	}

	private Hashtable createNListsMap() {
		return new Hashtable();
	}

	private ArrayList createStartConditions() {
		return new ArrayList();
	}

	/**
	 * Creates field's map from request parameters
	 * @param processor
	 * @return
	 */
	Hashtable createFieldsMap(HttpProcessor processor) {
		Hashtable fields = new Hashtable();
		Map parameters = processor.getRequestParameters();
		for (Iterator it = parameters.keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
			// Keys without the prefix, including UNICAL_ID and PROCESS_TITLE, are skipped; the
			// match is case-sensitive.
			if(key.startsWith(HTTP_PARAMETR_FIELD_PREFIX)) {
				fields.put(key.substring(HTTP_PARAMETR_FIELD_PREFIX.length()),parameters.get(key));
			}
		}
		return fields;
	}

	/**
	 * getTemplateID
	 * @param processor
	 * @param dictionary
	 * @return
	 */
	String getTemplateId(HttpProcessor processor,
			HttpRequestDictionary dictionary) throws RequestHandlerException {
		String templateId = getHttpRequestEntity(processor, dictionary).getTemplateId();
		if(templateId == null || templateId.length() == 0)
			throw new RequestHandlerException(
				"Can't find template id in Request Entity - .Id - " + getRequestUnicalId(processor)
			);
		return templateId;
	}

	/**
	 * getUserId
	 * @param processor
	 * @param dictionary
	 * @return
	 */
	String getUserId(HttpProcessor processor, HttpRequestDictionary dictionary) throws RequestHandlerException{
		String userId = getHttpRequestEntity(processor, dictionary).getUserId();
		if(userId == null || userId.length() == 0)
			throw new RequestHandlerException(
					"Can't find user's id in Request Entity - .Id - " + getRequestUnicalId(processor)
				);
		return userId;
	}

	/**
	 * getStartId
	 * @param processor
	 * @param dictionary
	 * @return
	 */
	String getStartId(HttpProcessor processor, HttpRequestDictionary dictionary) throws RequestHandlerException {
		String startId = getHttpRequestEntity(processor,dictionary).getStartId();
		if(startId == null || startId.length() == 0)
			throw new RequestHandlerException(
					"Can't find start's id in Request Entity - .Id - " + getRequestUnicalId(processor)
				);
		return startId;
	}
	
	private String getRequestUnicalId(HttpProcessor processor) {
		return (String) processor.getRequestParameters().get(HttpHandler.HTTP_PARAMETR_UNICAL_ID);
	}
	
	private HttpRequestEntity getHttpRequestEntity(HttpProcessor processor,
			HttpRequestDictionary dictionary) {
		return dictionary.getEntity(getRequestUnicalId(processor));
	}
	
	private String getParametr(HttpProcessor processor,String key) throws RequestHandlerException {
		// Reads from the request object itself, not from the parameter map used for fields and the
		// unique id.
		String value = processor.getRequest().getParameter(key);
		if(value == null || value.length() == 0)
			throw new RequestHandlerException("Wrong parametr - " + key);
		return value;
	}
	
}
