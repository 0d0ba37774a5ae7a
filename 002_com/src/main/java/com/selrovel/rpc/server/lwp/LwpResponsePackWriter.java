/*
 * Writes RPC results into an LWP response context. write sets the "dt" header, encodes the data
 * with the cast of the same name and appends the bytes to the body. partSuccess does the same,
 * then sends at once as a stream part. success only sets the header and writes no body. The final
 * send happens when the caller closes the response context.
 */
package com.selrovel.rpc.server.lwp;

import com.selrovel.pack.common.CastFactory;
import com.selrovel.protocol.status.Transport;
import com.selrovel.rpc.server.RpcResponseContext;
import com.selrovel.rpc.server.RpcResponseWriter;

/**
 * Encodes results with the "p" cast and labels them with "dt" set to "p"; a stream part goes out at
 * once as a 102 response.
 */
public class LwpResponsePackWriter implements RpcResponseWriter.Writer {

    private final String dataType;

    public LwpResponsePackWriter() {
        this("p");
    }

    protected LwpResponsePackWriter(String dataType) {
        this.dataType = dataType;
    }

    @Override
    public int write(RpcResponseContext responseContext, Object data) throws Exception {
        responseContext.setHeader("dt", dataType);
        byte[] bytes = CastFactory.getCast(dataType).cast(data, true);
        responseContext.getOutputStream().write(bytes);
        // The number of encoded bytes appended to the body.
        return bytes.length;
    }

    @Override
    public int partSuccess(RpcResponseContext responseContext, Object data) throws Exception {
        int len = write(responseContext, data);
        ((LwpResponseContext) responseContext).send(Transport.STREAM_PROCESSING.code());
        return len;
    }

    @Override
    public int success(RpcResponseContext responseContext) {
        responseContext.setHeader("dt", dataType);
        return 0;
    }
}
