/*
 * Holds one process-wide Logger. Until a non-null one is set, each getLogger call returns a new
 * StdoutLogger.
 */
package com.selrovel.idl.common;

public class LoggerFactory {

    private static Logger logger;

    public static void setLogger(Logger logger) {
        LoggerFactory.logger = logger;
    }

    public static Logger getLogger() {
        if (logger != null) return logger;
        return new StdoutLogger();
    }
}
