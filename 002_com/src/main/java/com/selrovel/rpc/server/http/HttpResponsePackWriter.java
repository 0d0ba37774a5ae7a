/*
 * Encodes a result with the "p" cast and sends it as application/octet-stream, setting
 * Content-Type, dt and Content-Length ahead of the body. success sets only the type headers, and
 * partSuccess does nothing.
 */
package com.selrovel.rpc.server.http;

import com.selrovel.pack.common.CastFactory;
import com.selrovel.rpc.server.RpcResponseContext;

public class HttpResponsePackWriter extends HttpResponseAbsWriter {

    @Override
    public int write(RpcResponseContext responseContext, Object value) throws Exception {
        responseContext.setHeader("Content-Type", "application/octet-stream");
        responseContext.setHeader("dt", "p");
        byte[] bytes = CastFactory.getCast("p").cast(value, true);
        // Content-Length comes from the encoded bytes, so it is 0 when encoding yields an empty
        // array, and the base write then sends nothing.
        responseContext.setHeader("Content-Length", "" + bytes.length);
        write((HttpResponseContext) responseContext, bytes);
        return bytes.length;
    }

    @Override
    public int success(RpcResponseContext responseContext) {
        responseContext.setHeader("Content-Type", "application/octet-stream");
        responseContext.setHeader("dt", "p");
        return 0;
    }

    @Override
    public int partSuccess(RpcResponseContext responseContext, Object value) {
        return 0;
    }

}
