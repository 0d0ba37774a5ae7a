/*
 * The request side of one RPC call: start line, headers, body, the resolved method signature,
 * caller address and timings. It also holds state set during dispatch: the stream observer, call
 * parameters and named attributes.
 */
package com.selrovel.rpc.server;

import com.selrovel.pack.common.Cast;
import com.selrovel.rpc.server.invoke.MethodSignature;

import java.util.List;
import java.util.Map;

public interface RpcRequestContext {
    String protocol();

    String getStartLine();

    String getHeader(String key);

    Map<String, List<String>> getHeaders();

    byte[] body();

    int contentLength();

    MethodSignature method();

    Cast cast();

    String dataType();

    long timestamp();

    /**
     * The handler logs invokeTime minus timestamp as the rt of a rejected request.
     */
    long invokeTime();

    void setAttribute(String key, Object attribute);

    Object getAttribute(String key);

    StreamObserver getStreamObserver();

    void setStreamObserver(StreamObserver streamObserver);

    String getCallerIp();

    public Object[] getParameters();

    public void setParameters(Object[] paramters);


}
