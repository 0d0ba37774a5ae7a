package com.selrovel.common.model;

/**
 * Whose fault an error reply is, with the status it is sent under.
 */
public enum ExceptionType {
    CLIENT_ERROR(400),
    INTERNAL_ERROR(500);

    private final int code;

    ExceptionType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
