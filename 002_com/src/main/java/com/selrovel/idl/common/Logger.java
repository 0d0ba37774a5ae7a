/*
 * Minimal error-only logging contract that callers obtain through LoggerFactory.
 */
package com.selrovel.idl.common;

public interface Logger {

    void error(String msg);

    void error(String msg, Throwable t);
}
