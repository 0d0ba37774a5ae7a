package com.selrovel.rpc.server;

/**
 * A failure of the RPC layer itself, with its error code and the status it is answered with
 * (500 unless given).
 */
public class RpcException extends RuntimeException {

    private final String code;
    private final int status;

    public RpcException(String code, String msg) {
        this(code, msg, 500);
    }

    public RpcException(String code, String msg, int status) {
        super(msg);
        this.code = code;
        this.status = status;
    }

    public String getCode() {
        return code;
    }

    public int getStatus() {
        return status;
    }
}
