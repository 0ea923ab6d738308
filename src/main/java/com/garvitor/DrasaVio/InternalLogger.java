/*
 * Implements the commons-logging Log interface by turning each enabled message into one line on a
 * PrintWriter that all instances share. Each trace, debug, info, warn, error and fatal method
 * first asks is_level_enabled whether its numeric level reaches this instance's threshold. If it
 * does, the method passes the level, message and optional Throwable to log, which assembles the
 * date, level tag, name prefix and message. The output writer is static and set through set_PW, so
 * it must be set before the first enabled call. The threshold belongs to each instance and is
 * raised with the set*Level methods.
 */
package com.garvitor.DrasaVio;

import java.io.PrintWriter;
import java.util.Date;

import org.apache.commons.logging.Log;

public class InternalLogger implements Log 
{
  private static PrintWriter pw__own_log = null;
  /**
   * Static writer that log prints each finished line and stack trace to; set_PW replaces it for
   * every instance at once, and it must be set before the first enabled call, since println on
   * null throws NullPointerException.
   */
  private static PrintWriter pw__log = null;
  
  private String s__class_name = null;
  /**
   * Threshold used by is_level_enabled; -1 lies below LOG_LEVEL_TRACE (1), so a new instance
   * passes every level until a set*Level method raises it.
   */
  private int I__log_level = -1;
  private boolean b__show_short_name = true;
  private boolean b__show_log_name = true;
  private boolean b__show_date_time = true;
  private String s__prefix = null;
  
  /**
   * Levels rise with severity from 1 to 6; is_level_enabled compares them as numbers, so this
   * order decides which messages pass a threshold.
   */
  public static final int LOG_LEVEL_TRACE = 1;
  public static final int LOG_LEVEL_DEBUG = 2;
  public static final int LOG_LEVEL_INFO = 3;
  public static final int LOG_LEVEL_WARN = 4;
  public static final int LOG_LEVEL_ERROR = 5;
  public static final int LOG_LEVEL_FATAL = 6;

  
  
  public InternalLogger(String _class_name)
  {

    this.s__class_name = _class_name;
  }
  
  public static boolean set_OwnPW(PrintWriter _pw_log)
  {
    
    pw__own_log = _pw_log;
    return true;
  }
  /**
   * Writes the current date in brackets and a fixed tag before the message, then prints to
   * pw__own_log, which set_OwnPW must have set.
   */
  private static void own_log(String _log_message)
  {
    
    pw__own_log.println("[" + new Date().toString() + "] {WORKFLOW LOGGER} " + _log_message);
  }
  
  public static boolean set_PW(PrintWriter _pw_log)
  {
    
    pw__log = _pw_log;
    return true;
  }
  /**
   * Each is*Enabled method applies the same threshold test as the matching logging method, so a
   * caller can skip building a message that would be dropped.
   */
  public boolean isDebugEnabled()
  {
    
    return is_level_enabled(LOG_LEVEL_DEBUG);
  }
  
  public boolean isErrorEnabled()
  {
    
    return is_level_enabled(LOG_LEVEL_ERROR);
  }
  
  public boolean isFatalEnabled()
  {
    
    return is_level_enabled(LOG_LEVEL_FATAL);
  }
  
  public boolean isInfoEnabled()
  {
    
    return is_level_enabled(LOG_LEVEL_INFO);
  }
  
  public boolean isTraceEnabled()
  {
    
    return is_level_enabled(LOG_LEVEL_TRACE);
  }
  
  public boolean isWarnEnabled()
  {
    
    return is_level_enabled(LOG_LEVEL_WARN);
  }
  
  public void trace(Object _message)
  {
    
    if (is_level_enabled(LOG_LEVEL_TRACE))
      log(LOG_LEVEL_TRACE, _message, null);
  }
  
  public void trace(Object _message, Throwable _t)
  {
    
    if (is_level_enabled(LOG_LEVEL_TRACE))
      log(LOG_LEVEL_TRACE, _message, _t);
  }
  
  public void debug(Object _message)
  {
    
    if (is_level_enabled(LOG_LEVEL_DEBUG))
      log(LOG_LEVEL_DEBUG, _message, null);
  }
  
  public void debug(Object _message, Throwable _t)
  {
    
    if (is_level_enabled(LOG_LEVEL_DEBUG))
      log(LOG_LEVEL_DEBUG, _message, _t);
  }
  
  public void info(Object _message)
  {
    
    if (is_level_enabled(LOG_LEVEL_INFO))
      log(LOG_LEVEL_INFO, _message, null);
  }
  
  public void info(Object _message, Throwable _t)
  {
    
    if (is_level_enabled(LOG_LEVEL_INFO))
      log(LOG_LEVEL_INFO, _message, _t);
  }
  
  public void warn(Object _message)
  {
    
    if (is_level_enabled(LOG_LEVEL_WARN))
      log(LOG_LEVEL_WARN, _message, null);
  }
  
  public void warn(Object _message, Throwable _t)
  {
    
    if (is_level_enabled(LOG_LEVEL_WARN))
      log(LOG_LEVEL_WARN, _message, _t);
  }
  
  public void error(Object _message)
  {
    
    if (is_level_enabled(LOG_LEVEL_ERROR))
      log(LOG_LEVEL_ERROR ,_message, null);
  }
  
  public void error(Object _message, Throwable _t)
  {
    
    if (is_level_enabled(LOG_LEVEL_ERROR))
      log(LOG_LEVEL_ERROR, _message, _t);
  }
  
  public void fatal(Object _message)
  {
    
    if (is_level_enabled(LOG_LEVEL_FATAL))
      log(LOG_LEVEL_FATAL, _message, null);
  }
  
  public void fatal(Object _message, Throwable _t)
  {
    
    if (is_level_enabled(LOG_LEVEL_FATAL))
      log(LOG_LEVEL_FATAL, _message, _t);
  }
 
  /**
   * A level passes when it is at or above the threshold: after setWarnLevel (4), WARN 4 and FATAL
   * 6 pass while INFO 3 and DEBUG 2 give false.
   */
  private boolean is_level_enabled(int logLevel)
  {
    
    return (logLevel >= I__log_level);
  }
  
  private void log(int type, Object message, Throwable t)
  {
    
    String s_rezult = "";

    if (b__show_date_time)
    {
      // Append date-time if so configured
      s_rezult = s_rezult + new Date().toString() + " ";
    }
    
    // The public methods pass only the six level constants here; any other value would add no tag,
    // since the switch has no default branch.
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
      // The prefix is built once per instance and reused after that. "com.garvitor.Foo" gives "Foo -
      // " after the last dot. With no slash, lastIndexOf returns -1, +1 keeps the whole text, and
      // the result is "Foo - -".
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
    // The stack trace goes out before the message line, so in the output it appears above the
    // message it belongs to.
    if (t != null)
    {
      t.printStackTrace(pw__log);
    }
    
    pw__log.println(s_rezult);
  }
  
  /**
   * Each setter overwrites the threshold, so the last call wins; setFatalLevel leaves only fatal
   * enabled, setTraceLevel all six.
   */
  public void setFatalLevel()
  {
    
    I__log_level = LOG_LEVEL_FATAL;
  }
  
  public void setErrorLevel()
  {
    
    I__log_level = LOG_LEVEL_ERROR;
  }
  
  public void setWarnLevel()
  {
    
    I__log_level = LOG_LEVEL_WARN;
  }
  
  public void setInfoLevel()
  {
    
    I__log_level = LOG_LEVEL_INFO;
  }
  
  public void setDebugLevel()
  {
    
    I__log_level = LOG_LEVEL_DEBUG;
  }
  
  public void setTraceLevel()
  {
    
    I__log_level = LOG_LEVEL_TRACE;
  }
}
