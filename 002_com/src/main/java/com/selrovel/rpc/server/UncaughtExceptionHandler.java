/*
 * Converts any Throwable into a ResultError carrying a code and reason.
 */
package com.selrovel.rpc.server;

import com.selrovel.idl.service.ResultError;

/**
 * 异常处理
 */
public interface UncaughtExceptionHandler {
    ResultError convert(Throwable t);
}
