/*
 * Shared base for the HTTP response writers: write sends a non-empty body to the response
 * context's output stream and returns its length, and returns 0 otherwise.
 */
package com.selrovel.rpc.server.http;

import com.selrovel.rpc.server.RpcResponseWriter;

import java.io.OutputStream;

public abstract class HttpResponseAbsWriter implements RpcResponseWriter.Writer {

    int write(HttpResponseContext responseContext, byte[] body) throws Exception {
        if (body != null && body.length > 0) {
            OutputStream out = responseContext.getOutputStream();
            out.write(body);
            return body.length;
        }
        return 0;
    }
}
