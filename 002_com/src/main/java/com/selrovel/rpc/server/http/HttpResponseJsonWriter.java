/*
 * Encodes a result with the "j" cast and sends it as application/json, setting Content-Type, dt
 * and Content-Length before any body bytes are written. success only sets the two type headers and
 * writes nothing, and partSuccess does nothing.
 */
package com.selrovel.rpc.server.http;

import com.selrovel.pack.common.CastFactory;
import com.selrovel.rpc.server.RpcResponseContext;

import java.io.IOException;

public class HttpResponseJsonWriter extends HttpResponseAbsWriter {

    @Override
    public int write(RpcResponseContext responseContext, Object value) throws Exception {
        responseContext.setHeader("Content-Type", "application/json");
        responseContext.setHeader("dt", "j");
        byte[] bytes = CastFactory.getCast("j").cast(value, true);
        responseContext.setHeader("Content-Length", "" + bytes.length);
        // Returns 0 when the encoded bytes are empty, because the base write reports only what it
        // actually wrote.
        return write((HttpResponseContext) responseContext, bytes);
    }

    @Override
    public int success(RpcResponseContext responseContext) throws IOException, IllegalAccessException {
        responseContext.setHeader("Content-Type", "application/json");
        responseContext.setHeader("dt", "j");
        return 0;
    }

    @Override
    public int partSuccess(RpcResponseContext responseContext, Object value) throws Exception {
        return 0;
    }

}
