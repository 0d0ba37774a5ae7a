/*
 * Wraps one LWP request for the server: the constructor resolves the method and the data type
 * once. The header, body and caller accessors read the request and channel on each call. The auth
 * flag lives on the channel, so it holds for every later request on the same connection.
 * Attributes, parameters and the stream observer are per-call state set by other code. For an
 * async method, getStreamObserver creates an observer lazily and starts the async reply through
 * RpcContext.
 */
package com.selrovel.rpc.server.lwp;

import com.selrovel.common.exception.ServiceException;
import com.selrovel.common.model.ExceptionType;
import com.selrovel.idl.LwpConstants;
import com.selrovel.idl.service.ServiceKeyUtil;
import com.selrovel.pack.common.Cast;
import com.selrovel.pack.common.CastFactory;
import com.selrovel.protocol.Request;
import com.selrovel.protocol.transport.ListenedContext;
import com.selrovel.rpc.server.AsyncRpcContext;
import com.selrovel.rpc.server.AsyncRpcObserver;
import com.selrovel.rpc.server.RpcContext;
import com.selrovel.rpc.server.RpcRequestContext;
import com.selrovel.rpc.server.RpcServiceRegistry;
import com.selrovel.rpc.server.ServiceError;
import com.selrovel.rpc.server.StreamObserver;
import com.selrovel.rpc.server.invoke.MethodSignature;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * One call received over LWP. The method is found by the path as a sticky key, else by its
 * registry key (null when neither is registered); the "dt" header picks "j", else "p".
 */
public class LwpRequestContext implements RpcRequestContext {

    private final Request request;
    private final ListenedContext context;
    private final MethodSignature method;
    private final String dataType;
    /**
     * Taken when the listener builds the context, so it marks receipt; invokeTime instead gives
     * the time of each call.
     */
    private final long timestamp = System.currentTimeMillis();
    private final ConcurrentMap<String, Object> attributes = new ConcurrentHashMap<String, Object>();
    private StreamObserver streamObserver;
    private Object[] parameters;

    public LwpRequestContext(Request request, ListenedContext context, RpcServiceRegistry registry) {
        this.request = request;
        this.context = context;
        // The start line is used twice: first as a key as it stands, then as input to
        // ServiceKeyUtil.getFull.
        String path = request.startLine().toString();
        MethodSignature sticky = registry.getMethodSignature(path);
        // getFull runs only when the start line itself is not registered. It returns null for
        // paths that do not parse, such as "/r/status", which leaves method null and gets a 404
        // answer.
        String key = sticky != null ? null : ServiceKeyUtil.getFull(path);
        this.method = sticky != null ? sticky : key == null ? null : registry.getMethodSignature(key);
        // The match is exact and case-sensitive: "j" picks the "j" cast, while "J", any other
        // value or no header at all picks "p".
        this.dataType = "j".equals(request.peek("dt")) ? "j" : "p";
    }

    public Request getRequest() {
        return request;
    }

    public boolean isAuthed() {
        // Boolean.TRUE.equals treats an unset channel attribute (null) as not authenticated.
        return Boolean.TRUE.equals(context.channel().attr(LwpConstants.SPAS_AUTH_SUCCESS).get());
    }

    public void setAuthed() {
        context.channel().attr(LwpConstants.SPAS_AUTH_SUCCESS).set(Boolean.TRUE);
    }

    @Override
    public String protocol() {
        return "lwp";
    }

    @Override
    public String getStartLine() {
        return request.startLine().toString();
    }

    @Override
    public String getHeader(String key) {
        return request.peek(key);
    }

    @Override
    public Map<String, List<String>> getHeaders() {
        return request.headers();
    }

    @Override
    public byte[] body() {
        return request.body().bytes();
    }

    @Override
    public int contentLength() {
        return request.body().len();
    }

    @Override
    public MethodSignature method() {
        return method;
    }

    @Override
    public Cast cast() {
        return CastFactory.getCast(dataType);
    }

    @Override
    public String dataType() {
        return dataType;
    }

    @Override
    public long timestamp() {
        return timestamp;
    }

    @Override
    public long invokeTime() {
        // The time of each call, not a stored value.
        return System.currentTimeMillis();
    }

    @Override
    public void setAttribute(String key, Object attribute) {
        // A null attribute is skipped, since the ConcurrentHashMap cannot hold it.
        if (attribute != null) {
            attributes.put(key, attribute);
        }
    }

    @Override
    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    /**
     * For an asynchronous method, the observer its last parameter gets: it starts the async reply,
     * and writes the result or the error when the service reports it.
     */
    @Override
    public StreamObserver getStreamObserver() {
        // Built once, and only for an async method; the first call starts the async reply on the
        // current thread, so that thread's RpcContext must already hold this call's contexts.
        // Later calls return the same observer, and a non-async method gets null unless one was
        // set.
        if (streamObserver == null && method != null && method.isAsyncRpc()) {
            final AsyncRpcContext async = RpcContext.startAsync();
            streamObserver = new StreamObserver<Object>() {
                @Override
                public void onFinished(Object result) {
                    async.writeSuccess(result);
                }

                @Override
                public void onError(ServiceError error) {
                    ServiceException e = new ServiceException(error.getBizCode(), error.getReason());
                    // A status equal to the CLIENT_ERROR code maps to CLIENT_ERROR; any other
                    // status, including the 500 from the two-argument ServiceError, maps to
                    // INTERNAL_ERROR.
                    e.setType(error.getStatus() == ExceptionType.CLIENT_ERROR.getCode()
                            ? ExceptionType.CLIENT_ERROR : ExceptionType.INTERNAL_ERROR);
                    async.writeException(e);
                }

                @Override
                public boolean onPartFinished(Object data) {
                    // Partial results are not taken: the data is ignored and false is returned.
                    return false;
                }
            };
        }
        return streamObserver;
    }

    @Override
    public void setStreamObserver(StreamObserver streamObserver) {
        // An observer set here is returned by getStreamObserver as it is, and async is not started
        // for it.
        this.streamObserver = streamObserver;
    }

    @Override
    public String getCallerIp() {
        return context.getPeerAddress();
    }

    @Override
    public Object[] getParameters() {
        return parameters;
    }

    @Override
    public void setParameters(Object[] parameters) {
        this.parameters = parameters;
    }
}
