package DrasaVio;

import java.io.PrintWriter;
import java.util.Date;

/**
 * Commons Logging Log implementation that formats each message into a single line. The line goes
 * to a writer shared by every instance of this class, not by WorkflowSubClassLogger.
 */
public class WorkflowLogger implements org.apache.commons.logging.Log {
	
	/**
	 * PrintWriter for the own debug messages 
	 * of WorkflowLogger.
	 */
	private static PrintWriter pw__own_log = null;	
	/**
	 * Destination PrintWriter for the logged messages.
	 */
	private static PrintWriter pw__log = null;
	/**
	 * Name of the logged class
	 */
	private String s__class_name = null;
	/**
	 * Influence the level to be logged.
	 * Only Messages that are logged on 
	 * at least the selected level are written 
	 * to the log destination.
	 */
	private int i__log_level = -1;
	/**
	 * WorkflowLogger influence if use short logged names 
	 */
	private boolean b__show_short_name = true;
	/**
	 * WorkflowLogger influence if the full log name is logged
	 */
	private boolean b__show_log_name = true;
	/**
	 * WorkflowLogger influence if date and time are logged
	 */
	private boolean b__show_date_time = true;
	/**
	 * Short name of logged class
	 */
	private String s__prefix = null;
	/**
	 * Represents trace logging 
	 * LOG_LEVEL_TRACE = 1;
	 */
	private static final int LOG_LEVEL_TRACE  = 1;
	/**
	 * Represents debug logging 
	 * LOG_LEVEL_DEBUG = 2;
	 */
	private static final int LOG_LEVEL_DEBUG  = 2;
	/**
	 * Represents info logging 
	 * LOG_LEVEL_INFO = 3;
	 */
	private static final int LOG_LEVEL_INFO   = 3;
	/**
	 * Represents warn logging 
	 * LOG_LEVEL_WARN = 4;
	 */
	private static final int LOG_LEVEL_WARN   = 4;
	/**
	 * Represents error logging 
	 * LOG_LEVEL_ERROR = 5;
	 */
	private static final int LOG_LEVEL_ERROR  = 5;
	/**
	 * Represents fatal logging 
	 * LOG_LEVEL_FATAL = 6;
	 */
	private static final int LOG_LEVEL_FATAL  = 6;
	
	/**
	 * Basic composer.
	 *
	 * @param _class_name -
	 * name of the logged class,
	 * stored for later use internaly 
	 *
	 */	
	public WorkflowLogger(String _class_name){
		String FUNCTION_PREFIX = "constructor";
			// s__class_name has to be non-null once a message is logged with b__show_short_name
			// on, since the prefix is cut out of it with substring.
			s__class_name = _class_name;
			// Trace is the lowest level (1), so is_level_enabled is true for all six levels and
			// every message is written.
			i__log_level = LOG_LEVEL_TRACE;
		}
	/**
	 * Set own logger for PrintWriter.
	 * all own messages of the WorkflowLogger are
	 * written to this PrintWriter
	 *
	 * @param _pw_log -
	 * use the new PrintWriter object, as destination for
	 * all data the WorkflowLogger
	 *
	 * @return boolean -
	 * will always return true
	 */	
	public static boolean set_own_logger(PrintWriter _pw_log){
		String FUNCTION_PREFIX = "set own logger";
			// Messages sent through log do not use this writer; they go to the one given to
			// set_logger.
			pw__own_log = _pw_log;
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
	private static void own_log(String _log_message){
		String FUNCTION_PREFIX = "own log";
			pw__own_log.println(
				"[" + (new Date()).toString() +
				"] " + "{WORKFLOW LOGGER} " + _log_message);
		}
	/**
	 * Set logger for PrintWriter.
	 * all logged messages of the WorkflowLogger
	 * are written to this PrintWriter
	 *
	 * @param _pw_log -
	 * use the new PrintWriter object, as destination for
     * all data the WorkflowLogger
     *
	 * @return boolean -
	 * will always return true
	 */	
	public static boolean set_logger(PrintWriter _pw_log){
		String FUNCTION_PREFIX = "set logger";
			// Static, so one call redirects every WorkflowLogger instance, including those already
			// created.
			pw__log = _pw_log;
			return (true);
		}
	/**
	 * Uses to check if the logging for debug level is enabled.
	 *
	 * @return boolean -
	 * true for debug level log is enabled
	 */
	public boolean isDebugEnabled(){
		String FUNCTION_PREFIX = "is debug level enabled";
		    return is_level_enabled(LOG_LEVEL_DEBUG);
		}
	/**
	 * Uses to check if the logging for error level is enabled.
	 *
	 * @return boolean -
	 * true for error level log is enabled
	 */
	public boolean isErrorEnabled(){
		String FUNCTION_PREFIX = "is error level enabled";
		    return is_level_enabled(LOG_LEVEL_ERROR);
		}
	/**
	 * Uses to check if the logging for fatal level is enabled.
	 *
	 * @return boolean -
	 * true for fatal level log is enabled
	 */
	public boolean isFatalEnabled(){
		String FUNCTION_PREFIX = "is fatal level enabled";
		    return is_level_enabled(LOG_LEVEL_FATAL);
		}
	/**
	 * Uses to check if the logging for info level is enabled.
	 *
	 * @return boolean -
	 * true for info level log is enabled
	 */
	public boolean isInfoEnabled(){
		String FUNCTION_PREFIX = "is info level enabled";
		    return is_level_enabled(LOG_LEVEL_INFO);
		}
	/**
	 * Uses to check if the logging for trace level is enabled.
	 *
	 * @return boolean -
	 * true for trace level log is enabled
	 */
	public boolean isTraceEnabled(){
		String FUNCTION_PREFIX = "is trace level enabled";
		    return is_level_enabled(LOG_LEVEL_TRACE);
		}
	/**
	 * Uses to check if the logging for warn level is enabled.
	 *
	 * @return boolean -
	 * true for warn level log is enabled
	 */
	public boolean isWarnEnabled(){
		String FUNCTION_PREFIX = "is warn level enabled";
		    return is_level_enabled(LOG_LEVEL_WARN);
		}
	/**
	 * Logs a message with trace log level without throwable.
	 *
	 * @param _message -
	 * message to store in log
	 *
	 * @return void 
	 *
	 */
	public void trace(Object _message){
		String FUNCTION_PREFIX = "trace logger";
			// log does no level check of its own, so the guard in each public method is the only
			// filter.
			if(isTraceEnabled())
		        this.log(WorkflowLogger.LOG_LEVEL_TRACE, _message, null);
		}
	/**
	 * Logs a message with trace log level with throwable.
	 *
	 * @param _message -
	 * message to store in log
	 * @param _t -
	 * Throwable to store in log
	 *
	 * @return void 
	 *
	 */
	public void trace(Object _message, Throwable _t){
		String FUNCTION_PREFIX = "trace logger(throwble)";
			if(isTraceEnabled())
		    	this.log(WorkflowLogger.LOG_LEVEL_TRACE, _message, _t);			
		}
	/**
	 * Logs a message with debug log level without throwable.
	 *
	 * @param _message -
	 * message to store in log
	 *
	 * @return void 
	 *
	 */
	public void debug(Object _message){
		String FUNCTION_PREFIX = "debug logger";
			if(isDebugEnabled())
		        this.log(LOG_LEVEL_DEBUG, _message, null);
		}
	/**
	 * Logs a message with debug log level with throwable.
	 *
	 * @param _message -
	 * message to store in log
	 * @param _t -
	 * Throwable to store in log
	 *
	 * @return void 
	 *
	 */
	public void debug(Object _message, Throwable _t){
		String FUNCTION_PREFIX = "debug logger(throwble)";
			if(isDebugEnabled())
		        this.log(LOG_LEVEL_DEBUG, _message, _t);
		}
	/**
	 * Logs a message with info log level without throwable.
	 *
	 * @param _message -
	 * message to store in log
	 *
	 * @return void 
	 *
	 */
	public void info(Object _message){
		String FUNCTION_PREFIX = "info logger";
			if(isInfoEnabled())
		        this.log(LOG_LEVEL_INFO, _message, null);
		}
	/**
	 * Logs a message with info log level with throwable.
	 *
	 * @param _message -
	 * message to store in log
	 * @param _t -
	 * Throwable to store in log
	 *
	 * @return void 
	 *
	 */
	public void info(Object _message, Throwable _t){
		String FUNCTION_PREFIX = "info logger(throwble)";		
			if(isInfoEnabled())
		        this.log(LOG_LEVEL_INFO, _message, _t);
		}
	/**
	 * Logs a message with warn log level without throwable.
	 *
	 * @param _message -
	 * message to store in log
	 *
	 * @return void 
	 *
	 */
	public void warn(Object _message){
		String FUNCTION_PREFIX = "warning logger";
			if(isWarnEnabled())
		        this.log(LOG_LEVEL_WARN, _message, null);
		}				
		/**
		 * Logs a message with warn log level with throwable.
		 *
		 * @param _message -
		 * message to store in log
		 * @param _t -
		 * Throwable to store in log
		 *
		 * @return void 
		 *
		 */
	public void warn(Object _message, Throwable _t){
		String FUNCTION_PREFIX = "warning logger(throwble)";
			if(isWarnEnabled())		
		        this.log(LOG_LEVEL_WARN, _message, _t);
		}
	/**
	 * Logs a message with error log level without throwable.
	 *
	 * @param _message -
	 * message to store in log
	 *
	 * @return void 
	 *
	 */
	public void error(Object _message){
		String FUNCTION_PREFIX = "error logger";
			if(isErrorEnabled())
		        this.log(LOG_LEVEL_ERROR, _message, null);
		}
	/**
	 * Logs a message with error log level with throwable.
	 *
	 * @param _message -
	 * message to store in log
	 * @param _t -
	 * Throwable to store in log
	 *
	 * @return void 
	 *
	 */
	public void error(Object _message, Throwable _t){
		String FUNCTION_PREFIX = "error logger(throwble)";
			if(isErrorEnabled())
		        this.log(LOG_LEVEL_ERROR, _message, _t);
		}
	/**
	 * Logs a message with fatal log level without throwable.
	 *
	 * @param _message -
	 * message to store in log
	 *
	 * @return void 
	 *
	 */
	public void fatal(Object _message){
		String FUNCTION_PREFIX = "fatal logger";
			if(isFatalEnabled())
		        this.log(LOG_LEVEL_FATAL, _message, null);
		}
	/**
	 * Logs a message with fatal log level with throwable.
	 *
	 * @param _message -
	 * message to store in log
	 * @param _t -
	 * Throwable to store in log
	 *
	 * @return void 
	 *
	 */
	public void fatal(Object _message, Throwable _t){
		String FUNCTION_PREFIX = "fatal logger(throwble)";
			if(isFatalEnabled())
		        this.log(LOG_LEVEL_FATAL, _message, _t);
		}
	/**
	 * Compare the specified level with 
	 * the configured log level.
	 *
	 * @param logLevel -
     * int level to be compared.
     * 
	 * @return boolean -
	 * true if specified >= i__log_level;
	 */
	private boolean is_level_enabled(int logLevel){	
		String FUNCTION_PREFIX = "is level enabled";
		    // Higher numbers are more severe, and a level passes when it is at or above
		    // i__log_level. Example: with i__log_level 3, debug (2) is dropped and warn (4)
		    // passes.
		    return logLevel >= i__log_level;
		}
	/**
	 * This method decides where and how the log processing is taken.
	 * In the current implementation prints the StackTrace if Throwable is sent
	 * and depending on the logged level and the display settings 
	 * is going to make a final string log.
	 * this string is sent to the output chanel 
	 * indicated by the PrintWriter for the log.
	 *
	 * @param type - message log level to execute
	 * @param message - message to logg.
	 * (to be string by the String.valueOf() method)
	 * @param t Throwable
	 *
	 * @return void value 
	 *
	 */	    
	private void log(int type, Object message, Throwable t) {
		String FUNCTION_PREFIX = "MAIN LOG";
				// Layout is date, level tag, name prefix, then the message, e.g. "<date> [INFO]
				// Foo - -hello" for class "a.b.Foo" and message "hello".
				String s_rezult = "";
				// Date.toString gives local time in the default time zone in the fixed pattern EEE
				// MMM dd HH:mm:ss zzz yyyy.
				if(b__show_date_time)
					s_rezult = s_rezult + (new Date()).toString() + " ";
				// A type outside 1 to 6 adds no tag; every caller in this class passes one of the
				// six constants.
				switch (type){
				case LOG_LEVEL_TRACE:
			    	s_rezult = s_rezult + "[TRACE] ";
			        break;
			    case LOG_LEVEL_DEBUG:
			        s_rezult = s_rezult + "[DEBUG] ";
			        break;
			    case LOG_LEVEL_INFO:
			        s_rezult = s_rezult + "[INFO] ";
			        break;
			    case LOG_LEVEL_WARN:
			        s_rezult = s_rezult + "[WARN] ";
			        break;
			    case LOG_LEVEL_ERROR:
			        s_rezult = s_rezult + "[ERROR] ";
			        break;
			    case LOG_LEVEL_FATAL:
			        s_rezult = s_rezult + "[FATAL] ";
			        break;
				}
		            // Append the short or full class name
				if(b__show_short_name){
					// The prefix is computed on the first logged message and cached for the life
					// of the instance.
					if(s__prefix == null){
						// Keeps the text after the last dot, then after the last slash, and ends
						// with "-". lastIndexOf gives -1 when the character is absent, so
						// substring(0) keeps the whole string. Example: "a.b.Foo" gives "Foo - "
						// and then "Foo - -"; "dir/Foo" has no dot, so the first step keeps
						// "dir/Foo - " and the slash step gives "Foo - -".
						s__prefix = s__class_name.substring(s__class_name.lastIndexOf(".") + 1) + " - ";
						s__prefix = s__prefix.substring(s__prefix.lastIndexOf("/") + 1) + "-";
				   	}
					// When the short name is on, the full name is never added, whatever
					// b__show_log_name says.
					s_rezult = s_rezult + s__prefix;
				}else
					if(b__show_log_name)
						s_rezult = s_rezult + s__class_name + " - ";
				
				// String concatenation writes a null message as "null" and calls toString on any
				// other object.
				s_rezult = s_rezult + message;
				// The stack trace is printed before the message line, so in the output it appears
				// above the line it belongs to.
				if (t != null)
					t.printStackTrace(pw__log);
				// pw__log starts null, so set_logger has to be called before the first message
				// passes the level check; otherwise this throws NullPointerException.
				pw__log.println(s_rezult);
	}	    
}
