package com.garvitor.workflow.wfserver.workflow.api;

/**
 * Supporting class for storage information about workflow participients
 *  
 */
class ParticipientInfo {
	String id = null;
	int type = -1;

	/**
	 * WAPIConditionsUtils creates type 1 for a user, 2 for a role and 3 for a group.
	 */
	public ParticipientInfo(int i__Type, String str__Id) {
		this.type = i__Type;
		this.id = str__Id;
	}

	public int getType() {
		return this.type;
	}

	public String getId() {
		return id;
	}
}
