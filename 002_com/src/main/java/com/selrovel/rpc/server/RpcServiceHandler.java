/*
 * Runs one request through reject filters, before filters and the service invoker, then after
 * filters and the result write. Calls go down either a normal path or a stream path, chosen by the
 * method signature. Exceptions are recorded on the response context so that after filters can see
 * them, and RpcContext is cleared once the call ends. When the call goes async, the final write
 * and, in some cases, the after filters move to the stream observer or the async path.
 */
package com.selrovel.rpc.server;

import com.selrovel.idl.LoggerManager;
import com.selrovel.idl.service.ResultError;
import com.google.common.base.Strings;
import com.selrovel.protocol.transport.ListenedContext;
import com.selrovel.rpc.server.invoke.MethodSignature;
import com.selrovel.rpc.server.invoke.RpcServiceInvoker;
import com.selrovel.rpc.server.lwp.LwpResponseContext;
import com.selrovel.rpc.server.utils.RpcResultUtils;
import com.taobao.middleware.logger.Logger;

import java.util.List;

public class RpcServiceHandler extends AbstractRpcServiceHandler {

    private static final Logger logger = LoggerManager.LOGGER;

    public RpcServiceHandler(RpcRequestContext requestContext, RpcResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    protected void handleInvoke() throws Exception {
        MethodSignature methodSignature = requestContext.method();
        boolean isStream = methodSignature.isStreamRpc();
        try {
            if (isStream) {
                doStreamHandle();
            } else {
                doNormalHandle();
            }
        } finally {
            // Sits in finally so that RpcContext is cleared even when a filter or the invoker
            // throws.
            RpcContext.remove();
        }
    }


    /**
     * Any exception from the reject filters, before filters or invoker is stored on the response
     * context rather than thrown at once. After filters then run with whatever value exists, the
     * stored exception is rethrown, and success is written only when nothing failed.
     */
    private void doNormalHandle() throws Exception {
        Object value = null;
        try {
            String uri = requestContext.getStartLine();
            String mid = requestContext.getHeader("mid");
            doRejectFilter(uri, mid);

            doFilterBefore();
            value = RpcServiceInvoker.invoke(requestContext, responseContext);
            if (RpcContext.isAsyncStarted()) {
                // The finally block still runs after this return, but its async check skips the
                // after filters. The async path owns the rest of the call.
                return;
            }
        } catch (Exception e) {
            responseContext.setException(e);
        } finally {
            if (!RpcContext.isAsyncStarted()) {
                RpcResultUtils.doFilterAfter(responseContext, value);
            }
        }

        // The rethrow comes after the after filters, so they have already seen the failed call
        // through the response context.
        if (responseContext.getException() != null) {
            throw responseContext.getException();
        }
        RpcResultUtils.writeSuccess(requestContext, responseContext, value);
    }


    /**
     * Both headers are required, and a missing one gives a 400 before any filter runs. A "new"
     * stream invokes the method with an observer bound to the stream id. A "cancel" writes an
     * empty success without invoking anything. Any other flag value is rejected with a 400.
     */
    private void doStreamHandle() throws Exception {
        MethodSignature methodSignature = requestContext.method();
        String streamId = requestContext.getHeader("stream-id");
        // The id is echoed before the checks, so the 400 responses also carry whatever id was
        // sent.
        responseContext.setHeader("stream-id", streamId);
        if (Strings.isNullOrEmpty(streamId)) {
            logger.warn("idl-003", "stream method " + methodSignature.getKey() + " lwp request has no stream id");
            throw new RpcException("400", "stream id empty", 400);
        }

        String streamOps = requestContext.getHeader("stream");
        if (Strings.isNullOrEmpty(streamOps)) {
            logger.warn("idl-004", "stream method " + methodSignature.getKey() + " lwp request has no stream flag");
            throw new RpcException("400", "stream flag empty", 400);
        }

        String uri = requestContext.getStartLine();
        String mid = requestContext.getHeader("mid");

        Object value = null;
        try {
            doRejectFilter(uri, mid);

            doFilterBefore();

            if ("new".equals(streamOps)) {
                StreamObserver<Object> streamObserver = getStreamObserver(streamId);
                requestContext.setStreamObserver(streamObserver);
                value = RpcServiceInvoker.invoke(requestContext, responseContext);
                // A non-null synchronous result ends the stream at once. An async call or a null
                // result leaves the ending to the observer.
                if (!RpcContext.isAsyncStarted() && value != null) {
                    rpcStreamOnFinished(streamId, value);
                }
            } else if ("cancel".equals(streamOps)) {
                RpcResultUtils.writeSuccess(requestContext, responseContext, null);
            } else {
                logger.warn("idl-014", "stream method " + methodSignature.getKey() + " stream flag " + streamOps + " unknown");
                throw new RpcException("400", "stream flag unknown", 400);
            }
        } catch (Exception e) {
            responseContext.setException(e);
            throw e;
        } finally {
            //if not complete rpc or rpc stream throws exception when first invoke; a non-null
            // synchronous value already had them in rpcStreamOnFinished
            if (RpcContext.isAsyncStarted() ? value != null : value == null) {
                RpcResultUtils.doFilterAfter(responseContext, value);
            }
        }

    }


    /**
     * Each callback first checks that the connection is still active and drops its data with a
     * warning if not. onError turns the ServiceError's biz code and reason into a ResultError and
     * writes it with the error's status. onPartFinished writes one chunk through the writer for
     * the request's protocol and data type, then runs the after filters for that chunk.
     */
    private StreamObserver<Object> getStreamObserver(final String streamId) {
        return new StreamObserver<Object>() {
            @Override
            public void onFinished(Object data) {
                rpcStreamOnFinished(streamId, data);
            }

            @Override
            public void onError(ServiceError serviceError) {
                if (!isActive()) {
                    logger.warn("idl-009", "[StreamObserver_channel_inactive] stream " + streamId + " already closed");
                    return;
                }
                ResultError resultError = new ResultError();
                resultError.code = serviceError.getBizCode();
                resultError.reason = serviceError.getReason();
                RpcResultUtils.writeResultErr(requestContext, responseContext, serviceError.getStatus(), resultError);
            }

            @Override
            public boolean onPartFinished(Object data) {
                try {
                    if (!isActive()) {
                        logger.warn("idl-011", "[StreamObserver_channel_inactive] stream " + streamId + " already closed");
                        return false;
                    }
                    RpcResponseWriter.Writer writer = RpcResponseWriter.getWriter(requestContext.protocol(), requestContext.dataType());
                    writer.partSuccess(responseContext, data);
                    RpcResultUtils.doFilterAfter(responseContext, data);
                    return true;
                } catch (Throwable throwable) {
                    logger.error("idl-012", "onPartFinished", throwable);
                    RpcResultUtils.writeException(requestContext, responseContext, throwable);
                    return false;
                }
            }
        };
    }


    /**
     * The after filters run before the final write. Failures are turned into an exception response
     * and not thrown, since observer callbacks may call this outside the request's try block.
     */
    private void rpcStreamOnFinished(String streamId, Object data) {
        try {
            if (!isActive()) {
                logger.warn("idl-006", "[StreamObserver_channel_inactive] stream " + streamId + " already closed");
                return;
            }
            RpcResultUtils.doFilterAfter(responseContext, data);
            RpcResultUtils.writeSuccess(requestContext, responseContext, data);
        } catch (Throwable throwable) {
            logger.error("idl-007", "rpc_service_handler", "[async_observer] onFinished " + throwable.getMessage(), throwable);
            RpcResultUtils.writeException(requestContext, responseContext, throwable);
        }
    }

    /**
     * Filters run in list order, and the first one returning false rejects the request with a 400.
     * Any later filters are not called.
     */
    private void doRejectFilter(String uri, String mid) throws RpcException {
        List<RpcRejectFilter> rejectFilters = RpcApplicationContext.CONTEXT.getRpcRejectFilters();
        for (RpcRejectFilter rejectFilter : rejectFilters) {
            boolean success = rejectFilter.filter(requestContext);
            if (!success) {
                long rt = requestContext.invokeTime() - requestContext.timestamp();
                logger.warn("idl-002", "uri=" + uri + ",mid=" + mid + ",rt=" + rt + ", rejectFilter=" + rejectFilter.getClass().getName());
                throw new RpcException("400", "request reject", 400);
            }
        }
    }

    private void doFilterBefore() throws Exception {
        List<RpcFilter> filters = RpcApplicationContext.CONTEXT.getFilters();
        for (RpcFilter f : filters) {
            f.beforeInvoke(requestContext);
        }
    }

    /**
     * Only LWP responses carry a connection context to check. Any other response type is treated
     * as active, and its getContext is assumed to be a ListenedContext.
     */
    private boolean isActive() {
        if (responseContext instanceof LwpResponseContext) {
            Object context = ((LwpResponseContext) responseContext).getContext();
            return ((ListenedContext) context).isActive();
        } else {
            return true;
        }
    }
}
