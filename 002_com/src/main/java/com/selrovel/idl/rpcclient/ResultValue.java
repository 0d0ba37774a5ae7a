/*
 * Mutable holder for one decoded RPC outcome. It holds either a success value with succ true, or a
 * failure described by a ResultError, a thrown cause or both. It also holds the response status
 * code and body size. processLwpResp fills it and processResponseValue turns it into a return
 * value or a throw.
 */
package com.selrovel.idl.rpcclient;

import com.selrovel.common.model.ExceptionType;
import com.selrovel.idl.service.ResultError;

public class ResultValue {
    /**
     * Starts false, so a result that is never marked as a success reads as a failure.
     */
    private boolean     succ = false;

    private Object      successValue;

    /**
     * When set, processResponseValue throws a ServiceException built from it and ignores cause.
     */
    private ResultError error;

    private Throwable   cause;

    private ExceptionType exceptionType;

    /**
     * Body length in bytes, 0 when the body has no bytes.
     */
    private int         respSize;

    private int         respCode;

    public boolean isSucc() {
        return succ;
    }

    public void setSucc(boolean succ) {
        this.succ = succ;
    }

    public Object getSuccessValue() {
        return successValue;
    }

    public void setSuccessValue(Object successValue) {
        this.successValue = successValue;
    }

    public ExceptionType getExceptionType() {
        return exceptionType;
    }

    public void setExceptionType(ExceptionType exceptionType) {
        this.exceptionType = exceptionType;
    }

    public ResultError getError() {
        return error;
    }

    public void setError(ResultError error) {
        this.error = error;
    }

    public Throwable getCause() {
        return cause;
    }

    public void setCause(Throwable cause) {
        this.cause = cause;
    }

    public int getRespSize() {
        return respSize;
    }

    public void setRespSize(int respSize) {
        this.respSize = respSize;
    }

    public int getRespCode() {
        return respCode;
    }

    public void setRespCode(int respCode) {
        this.respCode = respCode;
    }

}
