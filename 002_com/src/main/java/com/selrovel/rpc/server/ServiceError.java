package com.selrovel.rpc.server;

/**
 * The error an asynchronous call ends with: the response status, the business code and its reason.
 */
public class ServiceError {

    private final int status;
    private final String bizCode;
    private final String reason;

    public ServiceError(String bizCode, String reason) {
        this(500, bizCode, reason);
    }

    public ServiceError(int status, String bizCode, String reason) {
        this.status = status;
        this.bizCode = bizCode;
        this.reason = reason;
    }

    public int getStatus() {
        return status;
    }

    public String getBizCode() {
        return bizCode;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return status + " " + bizCode + " " + reason;
    }
}
