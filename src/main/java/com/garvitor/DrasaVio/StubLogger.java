/*
 * Implements the commons-logging Log interface for the loggers that WorkflowLogFactory.getInstance
 * returns, turning each message into one line on a PrintWriter that all instances share. Each
 * level method checks is_level_enabled against the instance threshold. If the check passes, the
 * method hands the level, message and optional Throwable to log, which adds the date, level tag,
 * short name prefix and message. The constructor sets the threshold to LOG_LEVEL_TRACE and no
 * member changes it afterwards, so every level is enabled on every instance. set_PW must be called
 * before the first log call, because log prints straight to the static writer.
 */
package com.garvitor.DrasaVio;

import java.io.PrintWriter;
import java.util.Date;

import org.apache.commons.logging.Log;

public class StubLogger implements Log 
{
  /**
   * Static writer read only by own_log and set through set_OwnPW, so one call changes it for all
   * instances.
   */
  private static PrintWriter pw__own_log = null;
  /**
   * Static output shared by all instances; log writes here, and a null writer makes the first log
   * call throw NullPointerException.
   */
  private static PrintWriter pw__log = null;
  
  private String s__class_name = null;
  /**
   * The -1 start value is replaced in the constructor with LOG_LEVEL_TRACE (1), the lowest level.
   */
  private int i__log_level = -1;
  private boolean b__show_short_name = true;
  private boolean b__show_log_name = true;
  private boolean b__show_date_time = true;
  private String s__prefix = null;
  
  /**
   * Private level values that rise with severity; callers cannot name them and go through the
   * trace to fatal methods instead.
   */
  private static final int LOG_LEVEL_TRACE = 1;
  private static final int LOG_LEVEL_DEBUG = 2;
  private static final int LOG_LEVEL_INFO = 3;
  private static final int LOG_LEVEL_WARN = 4;
  private static final int LOG_LEVEL_ERROR = 5;
  private static final int LOG_LEVEL_FATAL = 6;

  
  
  public StubLogger(String _class_name)
  {
    String FUNCTION_PREFIX = "constructor";
    
    this.s__class_name = _class_name;
    // With the threshold at 1, is_level_enabled returns true for all six levels, since each
    // constant is 1 or more.
    i__log_level = LOG_LEVEL_TRACE;
  }
  
  public static boolean set_PW(PrintWriter _pw_log)
  {
    String FUNCTION_PREFIX = "set logger";
    
    pw__log = _pw_log;
    return true;
  }
  
  public static boolean set_OwnPW(PrintWriter _pw_log)
  {
    String FUNCTION_PREFIX = "set own logger";
    
    pw__own_log = _pw_log;
    return true;
  }
  /**
   * Puts the current date in brackets and a fixed tag before the message, then prints to
   * pw__own_log, which set_OwnPW must have set.
   */
  private static void own_log(String _log_message)
  {
    String FUNCTION_PREFIX = "set own log";
    
    pw__own_log.println("[" + new Date().toString() + "] {SUB CLASS LOGGER} " + _log_message);
  }
  
  /**
   * The threshold here is always TRACE, so each of these checks returns true.
   */
  public boolean isDebugEnabled()
  {
    String FUNCTION_PREFIX = "is debug level enabled";
    
    return is_level_enabled(LOG_LEVEL_DEBUG);
  }
  
  public boolean isErrorEnabled()
  {
    String FUNCTION_PREFIX = "is error level enabled";
    
    return is_level_enabled(LOG_LEVEL_ERROR);
  }
  
  public boolean isFatalEnabled()
  {
    String FUNCTION_PREFIX = "is fatal level enabled";
    
    return is_level_enabled(LOG_LEVEL_FATAL);
  }
  
  public boolean isInfoEnabled()
  {
    String FUNCTION_PREFIX = "is info level enabled";
    
    return is_level_enabled(LOG_LEVEL_INFO);
  }
  
  public boolean isTraceEnabled()
  {
    String FUNCTION_PREFIX = "is trace level enabled";
    
    return is_level_enabled(LOG_LEVEL_TRACE);
  }
  
  public boolean isWarnEnabled()
  {
   String FUNCTION_PREFIX = "is warn level enabled";
    
    return is_level_enabled(LOG_LEVEL_WARN);
  }
  
  public void trace(Object _message)
  {
    String FUNCTION_PREFIX = "trace logger";
    
    if (is_level_enabled(LOG_LEVEL_TRACE))
      log(LOG_LEVEL_TRACE, _message, null);
  }
  
  public void trace(Object _message, Throwable _t)
  {
    String FUNCTION_PREFIX = "trace logger(throwble)";
    
    if (is_level_enabled(LOG_LEVEL_TRACE))
      log(LOG_LEVEL_TRACE, _message, _t);
  }
  
  public void debug(Object _message)
  {
    String FUNCTION_PREFIX = "debug logger";
    
    if (is_level_enabled(LOG_LEVEL_DEBUG))
      log(LOG_LEVEL_DEBUG, _message, null);
  }
  
  public void debug(Object _message, Throwable _t)
  {
    String FUNCTION_PREFIX = "debug logger(throwble)";
    
    if (is_level_enabled(LOG_LEVEL_DEBUG))
      log(LOG_LEVEL_DEBUG, _message, _t);
  }
  
  public void info(Object _message)
  {
    String FUNCTION_PREFIX = "info logger";
    
    if (is_level_enabled(LOG_LEVEL_INFO))
      log(LOG_LEVEL_INFO, _message, null);
  }
  
  public void info(Object _message, Throwable _t)
  {
    String FUNCTION_PREFIX = "info logger(throwble)";
    
    if (is_level_enabled(LOG_LEVEL_INFO))
      log(LOG_LEVEL_INFO, _message, _t);
  }
  
  public void warn(Object _message)
  {
    String FUNCTION_PREFIX = "warning logger";
    
    if (is_level_enabled(LOG_LEVEL_WARN))
      log(LOG_LEVEL_WARN, _message, null);
  }
  
  public void warn(Object _message, Throwable _t)
  {
   String FUNCTION_PREFIX = "warning logger(throwble)";
    
    if (is_level_enabled(LOG_LEVEL_WARN))
      log(LOG_LEVEL_WARN, _message, _t);
  }
  
  public void error(Object _message)
  {
    String FUNCTION_PREFIX = "error logger";
    
    if (is_level_enabled(LOG_LEVEL_ERROR))
      log(LOG_LEVEL_ERROR ,_message, null);
  }
  
  public void error(Object _message, Throwable _t)
  {
    String FUNCTION_PREFIX = "error logger(throwble)";
    
    if (is_level_enabled(LOG_LEVEL_ERROR))
      log(LOG_LEVEL_ERROR, _message, _t);
  }
  
  public void fatal(Object _message)
  {
    String FUNCTION_PREFIX = "fatal logger";
    
    if (is_level_enabled(LOG_LEVEL_FATAL))
      log(LOG_LEVEL_FATAL, _message, null);
  }
  
  public void fatal(Object _message, Throwable _t)
  {
    String FUNCTION_PREFIX = "fatal logger(throwble)";
    
    if (is_level_enabled(LOG_LEVEL_FATAL))
      log(LOG_LEVEL_FATAL, _message, _t);
  }
 
  /**
   * Example: with i__log_level at 1, DEBUG gives 2 >= 1 and TRACE gives 1 >= 1, so both are true.
   */
  private boolean is_level_enabled(int logLevel)
  {
    String FUNCTION_PREFIX = "is level enabled";
    
    return (logLevel >= i__log_level);
  }
  
  /**
   * Builds the line in a fixed order: date, level tag, name prefix, then the message; a null
   * message shows as the text null through string concatenation.
   */
  private void log(int type, Object message, Throwable t)
  {
    String FUNCTION_PREFIX = "MAIN LOG";
    
    String s_rezult = "";

    if (b__show_date_time)
    {
      // Append date-time if so configured
      s_rezult = s_rezult + new Date().toString() + " ";
    }
    
    switch (type)
    {
    	case LOG_LEVEL_TRACE: s_rezult = s_rezult + "[TRACE] "; break;
    	case LOG_LEVEL_DEBUG: s_rezult = s_rezult + "[DEBUG] "; break;
    	case LOG_LEVEL_INFO: s_rezult = s_rezult + "[INFO] "; break;
    	case LOG_LEVEL_WARN: s_rezult = s_rezult + "[WARN] "; break;
    	case LOG_LEVEL_ERROR: s_rezult = s_rezult + "[ERROR] "; break;
    	case LOG_LEVEL_FATAL: s_rezult = s_rezult + "[FATAL] "; break;      
    }
    
    // Append the name of the log instance if so configured
    
    if (b__show_short_name) {
      // The prefix is built on first use, then reused. "com.garvitor.Bar" gives "Bar - " after the
      // last dot, and with no slash the result is "Bar - -". For "x/y/Bar", which has no dot, the
      // whole name is kept first, and the slash step then leaves "Bar - -" too.
      if (s__prefix==null) {
        s__prefix = s__class_name.substring(s__class_name.lastIndexOf(".")+1) + " - ";
        s__prefix = s__prefix.substring(s__prefix.lastIndexOf("/")+1) + "-";
      }
      s_rezult += s__prefix;
    } else if (b__show_log_name) {
       s_rezult += s__class_name + " - "; 
    }
    
    // Append the message
    s_rezult += message;
    // The stack trace is printed before the message line, so it lands above its message in the
    // output.
    if (t != null)
    {
      t.printStackTrace(pw__log);
    }
    
    pw__log.println(s_rezult);
  }
}
