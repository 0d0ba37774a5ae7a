package com.selrovel.common.exception;

import com.selrovel.common.model.ExceptionType;

/**
 * A business error with its code; getMessage() is the reason. Raised by services and rebuilt on
 * the client from the error reply. Its type is INTERNAL_ERROR unless set.
 */
public class ServiceException extends RuntimeException {

    private final String errorCode;
    private ExceptionType type = ExceptionType.INTERNAL_ERROR;

    public ServiceException(String code, String reason) {
        super(reason);
        this.errorCode = code;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public ExceptionType getType() {
        return type;
    }

    public void setType(ExceptionType type) {
        this.type = type;
    }
}
