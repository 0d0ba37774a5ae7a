/*
 * Shared string and numeric constants for RPC handling: header names for user, auth, event and
 * client details, keys for tracing context and log settings, and status codes.
 */
package com.selrovel.idl;

public final class RpcConstants {

    /**
     * The status codes use the same numeric values as HTTP statuses; NOT_FOUND_STR is the text
     * form of 404.
     */
    public static final int ITERNAL_ERROR = 500;
    public static final int SUCCESS = 200;
    public static final int NOT_FOUND = 404;
    public static final int BAD_REQUEST = 400;

    public static final String NOT_FOUND_STR = "404";
    public static final String HEAD_UID = "uid";
    public static final String HEAD_AUTH_DOMAIN = "x-auth-domain";
    public static final String HEAD_OPEN_ID = "x-auth-openid";
    public static final String HEAD_EVENT_ID = "x-event-id";
    public static final String HEAD_UA = "User-Agent";
    public static final String HEAD_REASON_HOST = "x-reason-host";
    public static final String HEAD_REQUEST_HOST = "x-request-host";
    public static final String HEAD_REQUEST_REALIP = "real-ip";

    /**
     * Header keys that carry trace id, RPC id and user data; ver and dtype name app version and
     * device-type entries.
     */
    public static final String EAGLE_EYE_TRACE_ID = "eagleeye-trace-id";
    public static final String EAGLE_EYE_RPC_ID = "eagleeye-rpc-id";
    public static final String EAGLE_EYE_USER_DATA = "eagleeye-user-data";
    public static final String LWP_LOG_PATH = "LWP.LOG.PATH";
    public static final String LWP_FORCE_DUMP_HEAP = "LWP.HEAP.DUMP.FORCE";

    public static final String EAGLE_EYE_APP_VER = "ver";
    public static final String EAGLE_EYE_APP_dtype = "dtype";
}
