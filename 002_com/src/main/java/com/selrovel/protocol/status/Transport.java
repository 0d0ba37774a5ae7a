/*
 * Defines the response statuses of the transport protocol as Response.Status objects, each holding
 * a numeric code and a reason phrase. The nested Code interface repeats the same numbers as int
 * constants. Most codes follow HTTP numbering, but 420, 422 and 600 carry meanings specific to
 * this protocol. Each Status and its matching Code entry are separate literals, so changing a code
 * means editing both places.
 */
package com.selrovel.protocol.status;

import com.selrovel.protocol.Response;

public interface Transport {

    public static final Response.Status TRYING = new Response.Status(100, "Trying") {};
    public static final Response.Status STREAM_PROCESSING = new Response.Status(102, "Streaming Processing") {};
    public static final Response.Status OK = new Response.Status(200, "OK") {};
    public static final Response.Status FOUND = new Response.Status(302, "Found") {};

    public static final Response.Status BAD_REQUEST = new Response.Status(400, "Bad Request") {};
    public static final Response.Status REQUEST_TIMEOUT = new Response.Status(408, "Request Timeout") {};
    public static final Response.Status NOT_FOUND = new Response.Status(404, "Not Found") {};
    /**
     * 420 marks an operation made in a state that does not allow it. It is not an HTTP standard
     * code.
     */
    public static final Response.Status ILLEGAL_STATE = new Response.Status(420, "Illegal State") {};
    /**
     * Here 422 means the request was cancelled, which is not its HTTP meaning.
     */
    public static final Response.Status REQUEST_CANCELLED = new Response.Status(422, "Request Cancelled") {};
    public static final Response.Status INTERNAL_SERVER_ERROR = new Response.Status(500, "Internal Server Error") {};
    public static final Response.Status SERVICE_UNAVAILABLE = new Response.Status(503, "Service Unavailable") {};
    /**
     * 600 falls outside the HTTP 1xx–5xx classes, so any check that assumes HTTP classes will not
     * place it in any of them.
     */
    public static final Response.Status NETWORK_BROKEN = new Response.Status(600, "Network Broken") {};
    public static final Response.Status REQUEST_RANGE_NOT_SATISFIABLE = new Response.Status(416, "Requested Range Not Satisfiable") {};

    /**
     * Plain int copies of the status codes above. Unlike the Status objects, these are
     * compile-time constants, so they can serve as case labels in a switch on a received code.
     */
    public static interface Code {
        public static final int TRYING = 100;
        public static final int STREAM_PROCESSING = 102;
        public static final int OK = 200;
        /**
         * FOUNT holds 302, the same code as the FOUND status.
         */
        public static final int FOUNT = 302;
        public static final int BAD_REQUEST = 400;
        public static final int NOT_FOUND = 404;
        public static final int REQUEST_TIMEOUT = 408;
        public static final int REQUEST_RANGE_NOT_SATISFIABLE = 416;
        public static final int ILLEGAL_STATE = 420;
        public static final int REQUEST_CANCELLED = 422;
        public static final int INTERNAL_SERVER_ERROR = 500;
        public static final int SERVICE_UNAVAILABLE = 503;
        public static final int NETWORK_BROKEN = 600;
    }

}
