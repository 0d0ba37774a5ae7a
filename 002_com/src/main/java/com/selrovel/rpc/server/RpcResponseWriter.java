/*
 * A static table of response writers keyed by protocol and data type. The handler looks up a
 * writer here to send streamed chunks. Each writer can write a value, write a partial chunk or
 * write a bare success.
 */
package com.selrovel.rpc.server;

import com.selrovel.rpc.server.http.HttpResponseJsonWriter;
import com.selrovel.rpc.server.http.HttpResponsePackWriter;
import com.selrovel.rpc.server.lwp.LwpResponseJsonWriter;
import com.selrovel.rpc.server.lwp.LwpResponsePackWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class RpcResponseWriter {

    private static final Map<String, Writer> writers = new HashMap<String, Writer>();

    static {
        writers.put("http_p", new HttpResponsePackWriter());
        writers.put("http_j", new HttpResponseJsonWriter());
        writers.put("lwp_p", new LwpResponsePackWriter());
        writers.put("lwp_j", new LwpResponseJsonWriter());
    }

    /**
     * The key is protocol, an underscore, then data type. For example, "lwp" with "j" gives
     * "lwp_j", which is the LwpResponseJsonWriter. A pair with no entry returns null.
     */
    public static Writer getWriter(String protocol, String dtype) {
        return writers.get(protocol + "_" + dtype);
    }

    public static interface Writer {
        int write(RpcResponseContext responseContext, Object data) throws Exception;

        int partSuccess(RpcResponseContext responseContext, Object data) throws Exception;

        int success(RpcResponseContext responseContext) throws IllegalAccessException, IOException;
    }

}
