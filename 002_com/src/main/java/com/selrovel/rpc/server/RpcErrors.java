package com.selrovel.rpc.server;

import com.selrovel.common.exception.ServiceException;
import com.selrovel.idl.service.ResultError;

import java.lang.reflect.InvocationTargetException;

/**
 * Turns a failure into the error body and status it is answered with.
 */
public class RpcErrors {

    /**
     * Fills code and reason of out and returns the status: an RpcException's own, a
     * ServiceException's type code, else 500.
     */
    public static int convertError(Exception e, ResultError out) {
        Throwable t = cause(e);
        if (t instanceof RpcException) {
            out.code = ((RpcException) t).getCode();
            out.reason = t.getMessage();
            return ((RpcException) t).getStatus();
        }
        if (t instanceof ServiceException) {
            out.code = ((ServiceException) t).getErrorCode();
            out.reason = t.getMessage();
            return ((ServiceException) t).getType().getCode();
        }
        out.code = "500";
        out.reason = String.valueOf(t);
        return 500;
    }

    /** The exception the service method threw, where the reflective call wrapped it; else e. */
    public static Throwable cause(Throwable e) {
        return e instanceof InvocationTargetException ? ((InvocationTargetException) e).getTargetException() : e;
    }
}
