/*
 * Contract for a server service that is configured from Properties at setup.
 */
package com.garvitor.workflow.wfserver.services;

import java.util.Properties;

public interface InternalService  {	
	public void init(Properties props) throws InternalServiceInitializationException;
}
