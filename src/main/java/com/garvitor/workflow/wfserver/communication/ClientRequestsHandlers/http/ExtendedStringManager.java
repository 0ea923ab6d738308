package com.garvitor.workflow.wfserver.communication.ClientRequestsHandlers.http;

import java.util.ResourceBundle;

/**
 * Messages of a package, read from the resource bundle "LocalStrings" in that package.
 */
public class ExtendedStringManager {

	private ResourceBundle bundle;

	private ExtendedStringManager(String packageName) {
		bundle = ResourceBundle.getBundle(packageName + ".LocalStrings");
	}

	public static ExtendedStringManager getManager(String packageName) {
		return new ExtendedStringManager(packageName);
	}

	public String getString(String key) {
		return bundle.getString(key);
	}
}
