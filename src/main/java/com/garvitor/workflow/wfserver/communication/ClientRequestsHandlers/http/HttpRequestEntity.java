package com.garvitor.workflow.wfserver.communication.ClientRequestsHandlers.http;

class HttpRequestEntity {

	/** redirection url after ending of process */
	private String redirectionUrl;

	/** using user id  */
	private String userId;

	/** using templateId */
	private String templateId;
	
	/** Start from which use template  */
	private String startId;
	
	public HttpRequestEntity(
		String  redirectionUrl,
		String  templateId,
		String  userId,
		String  startId) {
			this.redirectionUrl = redirectionUrl;
			this.templateId = templateId;
			this.userId = userId;
			this.startId = startId;
	}
	
	public String getStartId() {
		return startId;
	}

	public String getRedirectionUrl() {
		return redirectionUrl;
	}

	public String getTemplateId() {
		return templateId;
	}

	public String getUserId() {
		return userId;
	}
}
