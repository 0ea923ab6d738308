/*
 * Holds one static PrintWriter and writes each message to it with the current date in brackets
 * before it. setLogger must be given a non-null writer before CommonLogger is called.
 */
package com.garvitor.workflow.wfbuilder.Utils;

import java.io.PrintWriter;
import java.util.Date;

public class InternalUtils 
{
    private static PrintWriter pw__MainLogger = null;
    public static boolean setLogger(PrintWriter _logger) {
        final String FUNCTION_PREFIX = "set main logger";
        pw__MainLogger = _logger;
        return true;
    }

    public static void CommonLogger(String _logMessage) {
        pw__MainLogger.println("[" + (new Date()).toString() + "]" + _logMessage);
    }
}
