package com.garvitor.workflow.wfserver.communication.ClientRequestsHandlers.http;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * This class is main storage for incoming http request store and use information
 * </p>
 * 
 * <p>
 * Entities are looked up by their unique id; if no entity is found,
 * the default entity is returned.
 * </p>
 */
public class HttpRequestDictionary {
	
	private Map  requestEntities = new HashMap();
	
	private HttpRequestEntity defaultEntity = null;
	
	public HttpRequestDictionary() {
		
	}
	
	/**
	 * 
	 * @param unicalId must be unique Id
	 * @param url redirection url
	 * @param userId user's id
	 * @param templateId template's id
	 * @param isDefault if this one is true object mark it as default
	 * @param startId start's id
	 */
	public void addEntity(
			String unicalId, 
			String url, 
			String userId,
			String templateId,
			boolean isDefault,
			String startId) {
			
		HttpRequestEntity entity = new HttpRequestEntity(url,templateId,userId,startId);
		if(isDefault) {
			this.defaultEntity = entity;
		}
		requestEntities.put(unicalId,entity);
	}
	
	HttpRequestEntity getDefaultEntity() {
		return defaultEntity;
	}
	
	HttpRequestEntity getEntity(String unicalId) {
		Object entity = requestEntities.get(unicalId);
		if(entity == null)
			return getDefaultEntity();
		return (HttpRequestEntity)entity;
	}
}
