package com.garvitor.workflow.plugins;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Finds plugin packages under this class's own package, using a per-type registry file read from
 * the class path.
 */
public final class PluginsService {

	static Class pluginsServiceClass;

	private PluginsService() {}

	public static Collection getPluginPackageNamesByType(String pluginType) {
		Collection pluginPackagesNames = new ArrayList();

		//Root name on the form a.b.c.<pluginType>.
		//using "." as separator.
		Package pluginsPackage;
		String requestedPluginsPackageRootName;
		// The class is looked up by name once and cached in pluginsServiceClass. Its package is
		// the root that every plugin package name is built on.
		pluginsPackage = (pluginsServiceClass == null ? (pluginsServiceClass = classForName("com.garvitor.workflow.plugins.PluginsService")) :
		pluginsServiceClass).getPackage();
		// For root com.garvitor.workflow.plugins and type "functions", the prefix is
		// "com.garvitor.workflow.plugins.functions.".
		requestedPluginsPackageRootName = new StringBuffer().append(pluginsPackage.getName()).append(".").append(pluginType).append(".").toString();
		String registeredPluginsSubPackageNames[] = resolveRegisteredPluginsPackages(pluginsPackage, pluginType);
		for(int i = 0; i < registeredPluginsSubPackageNames.length; i++) {
			String registeredPluginSubPackageName = registeredPluginsSubPackageNames[i];
			// A registry entry "x" gives "com.garvitor.workflow.plugins.functions.x". Names keep the
			// order of the registry file, duplicates included.
			String fullPackageName = new StringBuffer().append(requestedPluginsPackageRootName).append(registeredPluginSubPackageName).toString();
			pluginPackagesNames.add(fullPackageName);
		}

		return pluginPackagesNames;
	}

	//Returns an empty array if no plugins has
	//been registered or if a problem has occurred
	//reading the registry file.
	private static String[] resolveRegisteredPluginsPackages(Package pluginsPackage, String pluginType) {
		// The registry is "<pluginType>.registry" in the type's package, e.g. functions.registry
		// under /com/garvitor/workflow/plugins/functions/.
		String pluginsRegistryFileName = new StringBuffer().append(pluginType).append(".registry").toString();
		String requestedPluginsPackageName = new StringBuffer().append(pluginsPackage.getName()).append(".").append(pluginType).toString();
		Collection registeredPluginsSubPackageNames = new ArrayList();

		InputStream in = getResourceAsStream(requestedPluginsPackageName, pluginsRegistryFileName);
		if(in != null) {
			try {
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
				String entry = null;
				while ((entry = bufferedReader.readLine()) != null) {
					entry = entry.trim();
					// Each line is trimmed first, so an indented "#" line is still a comment.
					// Blank lines are skipped.
					if(!entry.startsWith("#") && entry.length() != 0) {
						registeredPluginsSubPackageNames.add(entry);
					}
				}
			}
			catch(IOException ioe) {
			}
			finally {
				try {
					in.close();
				}
				catch(IOException ioe) {
				}
			}
		}

		return (String[]) registeredPluginsSubPackageNames.toArray(new String[0]);
	}

	//In:
	//a package name on the form a.b.c
	//using "." as separator.
	//conversion to resource path untouched.
	//i.e. does not use '/'.
	//does NOT start with '/'.
	private static String transformToResourcePath(String pluginPackageName) {
		return pluginPackageName.replace('.', '/');
	}

	public static void dumpPackageInfo(Package aPackage) {
		System.out.println("aPackage.toString() = " + aPackage.toString());
		System.out.println("aPackage.getName() = " + aPackage.getName());
	}

	//getResourceAsStream
	//In:
	//packageName - name of the package that holds the resource,
	//              on the form a.b.c using "." as separator.
	//              All dots are converted to "/" before we actually do the search for the resource.
	//resourceName - name of resource to load from jar
	public static InputStream getResourceAsStream(String packageName, String resourceName) {
		InputStream in = null;

		//Build the absolute path of the resource
		String resourceFileName = new StringBuffer().append("/").append(resourceName).toString();
		// For package a.b.c and "banner.txt" the path becomes /a/b/c/banner.txt. The leading "/"
		// makes Class.getResourceAsStream treat it as absolute, not relative to this class's
		// package.
		String resourcePath = transformToResourcePath(packageName);
		if(resourcePath.startsWith("/")) {
		}
		else {
			resourcePath = new StringBuffer().append("/").append(resourcePath).toString();
		}
		String resourceFilePath = new StringBuffer().append(resourcePath).append(resourceFileName).toString();

		in = (pluginsServiceClass == null ? (pluginsServiceClass = classForName("com.garvitor.workflow.plugins.PluginsService")) :
			pluginsServiceClass).getResourceAsStream(resourceFilePath);

		return in;
	}

	//Pass-thru to Class static method.
	//ClassNotFoundException cannot be used
	//if it cannot be obtained, constitutes a BIG
	//problem.
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch(ClassNotFoundException cnfe) {
			// Rethrown as an Error so callers need not declare the checked exception.
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}
}
