/*
 * Finds the function plugins listed in the functions registry, caches one descriptor per plugin
 * keyed by its full package name, and serves each plugin's title, icon and banner from that cache.
 * The package name doubles as the plugin type: appending fixed class-name suffixes to it gives the
 * classes instantiated by reflection for the provider, the configuration and its editing view.
 * Every lookup first fills the shared static map if it is empty, so callers need no set-up call.
 */
package com.garvitor.workflow.plugins.functions;

import com.garvitor.workflow.plugins.PluginsService;
import com.garvitor.workflow.wfbuilder.Utils.Id_LabelStructure;
import com.garvitor.workflow.wfbuilder.model.FunctionConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class FunctionPluginsService {

	/**
	 * Each suffix starts with a dot so it can be appended directly to a plugin package name.
	 */
	public static final String FUNCTION_PLUGIN_IMPLEMENTATION_CLASSNAME = ".FunctionProviderImpl";
	public static final String FUNCTION_PLUGIN_CONFIGURATION_CLASSNAME = ".FunctionConfigurationImpl";
	public static final String FUNCTION_PLUGIN_CONFIGURATION_VIEW_CLASSNAME = ".FunctionConfigurationViewImpl";
	
	/**
	 * Shared by all static methods; emptiness is the only sign of not-yet-loaded, so if no plugin
	 * loads successfully the registry is read again on each lookup.
	 */
	private static Map functionPluginsDescriptorsByType = new Hashtable();
	static Class collectionClass;

	private FunctionPluginsService() {
	}

	public static FunctionPluginDescriptor getFunctionPluginDescriptorByType(String functionType) {
		if(functionPluginsDescriptorsByType.isEmpty()) {
			loadPluginFunctionsInformation();
		}

		// Returns null for a type that is not a loaded plugin, which the title, icon and banner
		// getters pass on as null.
		FunctionPluginDescriptor functionPluginDescriptor = (FunctionPluginDescriptor) functionPluginsDescriptorsByType.get(functionType);

		return functionPluginDescriptor;
	}

	public static String getFunctionTitleByType(String functionType) {
		FunctionPluginDescriptor functionPluginDescriptor = getFunctionPluginDescriptorByType(functionType);
		if(functionPluginDescriptor != null) {
			return functionPluginDescriptor.getProperty("plugin.function.title");
		}
		else {
		}

		return null;
	}

	public static Icon getFunctionIconByType(String functionType) {
		FunctionPluginDescriptor functionPluginDescriptor = getFunctionPluginDescriptorByType(functionType);
		if(functionPluginDescriptor != null) {
			return functionPluginDescriptor.getFunctionIcon();
		}
		else {
		}

		return null;
	}

	public static String getFunctionBannerUTF8ByType(String functionType) {
		FunctionPluginDescriptor functionPluginDescriptor = getFunctionPluginDescriptorByType(functionType);
		if(functionPluginDescriptor != null) {
			return functionPluginDescriptor.getFunctionBanner();
		}
		else {
		}

		return null;
	}

	public static String createFunctionClassNameByType(String functionType) {
		// For "com.garvitor.workflow.plugins.functions.x" this gives
		// "com.garvitor.workflow.plugins.functions.x.FunctionProviderImpl".
		return new StringBuffer().append(functionType).append(FUNCTION_PLUGIN_IMPLEMENTATION_CLASSNAME).toString();
	}

	//functionPluginType - String on the form <pluginsRoot>.<pluginsType>.<pluginType>
	public static FunctionConfiguration instantiateFunctionConfigurationObjectByType(String functionPluginType) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException {
		// For type com.garvitor.workflow.plugins.functions.x this loads
		// com.garvitor.workflow.plugins.functions.x.FunctionConfigurationImpl through this class's
		// loader.
		String functionConfigurationObjectClassname = new StringBuffer().append(functionPluginType).append(FUNCTION_PLUGIN_CONFIGURATION_CLASSNAME).toString();

		Class functionConfigurationObjectClass = Class.forName(functionConfigurationObjectClassname);
		Object params[] = {};
		Class paramTypes[] = {};
		// getConstructor only finds public constructors, so the plugin class needs a public
		// no-argument one; exceptions thrown inside it arrive wrapped in
		// InvocationTargetException.
		Constructor constructor = functionConfigurationObjectClass.getConstructor(paramTypes);
		FunctionConfiguration result = (FunctionConfiguration) constructor.newInstance(params);

		return result;
	}

	//functionPluginType - String on the form <pluginsRoot>.<pluginsType>.<pluginType>
	public static FunctionConfigurationView instantiateFunctionConfigurationViewObjectByType(String functionPluginType, Collection templateVariablesDescriptors) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException {
		String functionConfigurationObjectClassname = new StringBuffer().append(functionPluginType).append(FUNCTION_PLUGIN_CONFIGURATION_VIEW_CLASSNAME).toString();

		Class functionConfigurationObjectClass = Class.forName(functionConfigurationObjectClassname);
		Object params[] = {templateVariablesDescriptors};
		// getConstructor matches parameter types exactly, so the view class must declare a public
		// constructor taking Collection itself, as FunctionConfigurationView's does; one taking
		// List would not be found. The Class object is looked up once and kept in collectionClass.
		Class paramTypes[] = {collectionClass == null ? (collectionClass = classForName("java.util.Collection")) : collectionClass};
		Constructor constructor = functionConfigurationObjectClass.getConstructor(paramTypes);
		// A class that does not extend FunctionConfigurationView passes the reflection steps and
		// fails here with ClassCastException.
		FunctionConfigurationView result = (FunctionConfigurationView) constructor.newInstance(params);

		return result;
	}

	//Returns a collection of Id_LabelStructure objects
	public static Collection getFunctionPluginsTypesAndTitles() {
		if(functionPluginsDescriptorsByType.isEmpty()) {
			loadPluginFunctionsInformation();
		}

		Collection functionPluginsTypesAndTitles = new ArrayList();

		// Iterates the Hashtable's keys, so the list order follows the hash table, not the
		// registry file; a plugin without plugin.function.title yields a null title.
		Iterator functionTypesIterator = functionPluginsDescriptorsByType.keySet().iterator();
		while(functionTypesIterator.hasNext()) {
			String functionType = (String) functionTypesIterator.next();
			String functionTitle = getFunctionTitleByType(functionType);

			Id_LabelStructure id_labelStructure = new Id_LabelStructure(functionTitle, functionType);

			functionPluginsTypesAndTitles.add(id_labelStructure);
		}

		return functionPluginsTypesAndTitles;
	}

	private static void loadPluginFunctionsInformation() {
		//Collection is of String type
		Collection registeredPluginFunctionsPackageNames = PluginsService.getPluginPackageNamesByType("functions");

		FunctionPluginDescriptor functionPluginDescriptor = null;
		Iterator iterator = registeredPluginFunctionsPackageNames.iterator();
		// Registry duplicates produce the same key, so the later descriptor replaces the earlier
		// one.
		while(iterator.hasNext()) {
			String pluginFunctionPackageName = (String) iterator.next();

			// Only IOException is caught: a plugin without function.properties is left out and
			// loading continues with the next one, while any runtime exception escapes to the
			// caller and leaves the map partly filled.
			try {
				functionPluginDescriptor = new FunctionPluginDescriptor(pluginFunctionPackageName);
				functionPluginsDescriptorsByType.put(pluginFunctionPackageName, functionPluginDescriptor);
			}
			catch(IOException ioe) {
			}
		}
	}

	//Pass-thru to Class static method.
	//ClassNotFoundException cannot be used
	//if it cannot be obtained, constitutes a BIG
	//problem.
	static Class classForName(String className) {
		// Converts the checked exception into NoClassDefFoundError so this can be called inside
		// the field-caching expressions without a throws clause.
		try {
			return Class.forName(className);
		}
		catch(ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}

	////////////////////////////////
	//Member classes
	////////////////////////////////
	static class FunctionPluginDescriptor {

		private Properties properties = new Properties();
		private Icon functionIcon = null;
		private String functionBanner = null;

		//Function type corresponds to the
		//function package name. Function
		//properties file must exist
		//within this directory. Function icon
		//is contained in same directory and with
		//filename "functionIcon.gif" and banner
		//is in a file name "banner.txt"
		FunctionPluginDescriptor(String functionPluginPackageName) throws IOException {
			// Properties go first: if function.properties is missing the IOException ends
			// construction before the icon and banner are read, whereas a missing icon or banner
			// only leaves that field null.
			loadFunctionProperties(functionPluginPackageName);
			loadFunctionIcon(functionPluginPackageName);
			loadFunctionBanner(functionPluginPackageName);
		}

		private void loadFunctionBanner(String functionPluginPackageName) {
			//Request from plugins service the location of the banner
			InputStream in = PluginsService.getResourceAsStream(functionPluginPackageName, "banner.txt");

			if(in != null) {
				try {
					byte contents[] = in.readAllBytes();
					// The whole file is read and decoded as UTF-8; a read error leaves
					// functionBanner null.
					functionBanner = new String(contents, "UTF8");
				}
				catch(IOException ioe) {
					//Not found banner is not fatal
				}
				finally {
					closeQuietly(in);
				}
			}
		}

		private void loadFunctionIcon(String functionPluginPackageName) {
			//Request from plugins service the location of the icon
			InputStream in = PluginsService.getResourceAsStream(functionPluginPackageName, "functionIcon.gif");
			if(in != null) {
				try {
					byte contents[] = in.readAllBytes();
					functionIcon = new ImageIcon(contents);
				}
				catch(IOException ioe) {
					//Not found icon is not very fatal
				}
				finally {
					closeQuietly(in);
				}
			}
		}

		private void loadFunctionProperties(String functionPluginPackageName) throws IOException {
			InputStream in = PluginsService.getResourceAsStream(functionPluginPackageName, "function.properties");
			if(in == null) {
				throw new IOException("function.properties not found for " + functionPluginPackageName);
			}
			try {
				properties.load(in);
			}
			finally {
				closeQuietly(in);
			}
		}

		/**
		 * Errors on close are discarded so they never replace the outcome of the read that came
		 * before.
		 */
		private static void closeQuietly(InputStream in) {
			try {
				in.close();
			}
			catch(IOException ioe) {
			}
		}

		String getProperty(String propertyKey) {
			return properties.getProperty(propertyKey);
		}

		String getProperty(String propertyKey, String defaultValue) {
			return properties.getProperty(propertyKey, defaultValue);
		}

		public Icon getFunctionIcon() {
			return functionIcon;
		}

		public String getFunctionBanner() {
			return functionBanner;
		}
	}
}
