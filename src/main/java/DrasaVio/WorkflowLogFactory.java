package DrasaVio;

import java.io.PrintWriter;
import java.util.Date;
import java.util.Hashtable;

import org.apache.commons.logging.Log;

/**
 * Commons Logging factory whose getInstance methods hand out WorkflowSubClassLogger objects, while
 * the static getExtendLog methods hand out WorkflowLogger objects. The two logger classes keep
 * separate static writers, so each needs its own set_logger call.
 */
public class WorkflowLogFactory
	extends	org.apache.commons.logging.LogFactory{

	/**
	 * The configuration attributes for this LogFactory.
	 */
	private Hashtable hsh__attributes = new Hashtable();
	
	/**
	 * PrintWriter for the factory's own debug messages.
	 */
	private static PrintWriter pw__log = null;
	
	/**
	 * Basic composer.
	 */		
	public WorkflowLogFactory(){
		String FUNCTION_PREFIX = "constructor";
	}
	/**
	 * Returns the set of attribute names known to this factory. 
	 * It is not used and always returns null.
	 */
	public String[] getAttributeNames(){
		String FUNCTION_PREFIX = "get attributes name";
			return null;
		}
	/**
	 * Does nothing; there are no internal references 
	 * or cached instances to release.
	 */
	public void release(){
		String FUNCTION_PREFIX = "release";
		}
	/**
	 * Constructs and returns a new WorkflowSubClassLogger 
	 * for the given name.
	 */
	public Log getInstance(String _name){
		String FUNCTION_PREFIX = "get instance by name";
			// A new logger is built on every call and nothing is cached, so two calls with the
			// same name give two distinct objects.
			Log log_factory = new WorkflowSubClassLogger(_name);
			return (log_factory);
		}
	/**
	 *
	 * Convenience method to derive a name from the specified class 
	 * and call getInstance(String) with it.
	 */	
	public Log getInstance(Class _class){
		String FUNCTION_PREFIX = "get instance by class";
		// A null class throws NullPointerException here, before any logger is created.
		return (getInstance(_class.getName()));
		}
	/**
	 * Return the configuration attribute with the specified name 
	 * (if any), or null if there is no such attribute.
	 */
	public Object getAttribute(String _name){
		String FUNCTION_PREFIX = "get attribute";
	    	return (this.hsh__attributes.get(_name));
 		}
	/**
	 * Remove any configuration attribute associated with the specified name. 
	 * If there is no such attribute, no action is taken.
	 */	
	public void removeAttribute(String _name){
		String FUNCTION_PREFIX = "remove attribute";
		    hsh__attributes.remove(_name);
		}
	/**
	 * Set the configuration attribute with the specified name. 
	 * Calling this with a null value is equivalent to calling removeAttribute(name).
	 */
	public void setAttribute(String _name, Object _object){
		String FUNCTION_PREFIX = "set attribute";
		    // A null value is turned into a removal because Hashtable.put would reject it.
		    if (_object == null)
			    hsh__attributes.remove(_name);
		    else
			    hsh__attributes.put(_name, _object);
		}	
	/**
	 * Get WorkflowLogger object for class.
	 *
	 * @param _class
	 *
	 * @return WorkflowLogger -
	 * WorkflowLogger object for class
	 */
	public static Log getExtendLog(Class _class){
		String FUNCTION_PREFIX = "get log (Class)";
		    final Log log_factory = new WorkflowLogger(_class.getName());
			return (log_factory);
		}
	/**
	 * Get WorkflowLogger object for class.
	 *
	 * @param _class_name
	 *
	 * @return WorkflowLogger -
	 * WorkflowLogger object for class
	 */
	public static Log getExtendLog(String _class_name){
		String FUNCTION_PREFIX = "get log (String)";
		    final Log log_factory = new WorkflowLogger(_class_name);
			return (log_factory);
		}	
	/**
	 * Set own logger for PrintWriter.
	 * all own messages of the factory are
	 * written to the PrintWriter
	 *
	 * @param _pw_log -
	 * use the new PrintWriter object, as destination for
     * all data the WorkflowLogFactory
     *
	 * @return boolean -
	 * will always return true
	 */	
	public static boolean set_own_logger(PrintWriter _pw_log){
		String FUNCTION_PREFIX = "set own logger";
			// The field is static, so the last call wins for every factory instance.
			pw__log = _pw_log;
			return (true);
		}
	/**
	 * Log the String to the own PrintWriter
	 *
	 * @param _log_message -
	 * string to be logged
	 *
	 * @return void -
	 *
	 */		
	private static void Log(String _log_message){
		String FUNCTION_PREFIX = "own logger";
				pw__log.println(
					"[" + (new Date()).toString() +
					"] " + "{WORKFLOW LOG FACTORY} " + _log_message);
		}	
}
