/*
 * Acts as a dynamic-proxy handler that turns calls on a service interface into LWP requests,
 * answering equals, hashCode and toString locally when their Method objects are set. invoke takes
 * the async path when the last parameter type is an AsyncRpcObserver, and the sync path otherwise.
 * Both paths share the same steps: build the request from the arguments, run the context's
 * filters, pick an address from the round robin with two tries, resolve the timeout from the
 * thread's invoke context or the service default, add EagleEye trace headers, and send with
 * LWP.ask. The sync path blocks on a latch until a callback fills a shared result holder, while
 * the async path hands the outcome to the observer from the callback thread.
 */
package com.selrovel.idl.rpcclient;

import com.selrovel.common.exception.ServiceException;
import com.selrovel.idl.LoggerManager;
import com.selrovel.protocol.LWP;
import com.selrovel.protocol.ReplyOn;
import com.selrovel.protocol.Request;
import com.selrovel.protocol.Response;
import com.google.common.base.Strings;
import com.selrovel.protocol.utils.AppNameUtils;
import com.selrovel.rpc.server.AsyncRpcObserver;
import com.selrovel.rpc.server.ServiceError;
import com.taobao.eagleeye.EagleEye;
import com.taobao.eagleeye.RpcContext_inner;
import com.taobao.middleware.logger.Logger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * proxy invoke handler
 */
public class RpcServiceProxy implements InvocationHandler {

    private static final Logger LOGGER = LoggerManager.LOGGER;

    /**
     * Supplies the interface name, domain, method descriptors and service context used by every
     * call; it is fixed at construction.
     */
    private final RpcServiceMeta serviceMeta;

    /**
     * Compared with equals in invoke; while a field is null the matching Object method is not
     * intercepted and goes out as a remote call.
     */
    private Method equalsMethod;
    /**
     * Matched like equalsMethod; a match returns the service interface name without a remote call.
     */
    private Method toStringMethod;
    /**
     * Matched like equalsMethod; a match returns the proxy's identity hash, consistent with the
     * identity comparison used for equals.
     */
    private Method hashCodeMethod;

    public RpcServiceProxy(RpcServiceMeta serviceMeta) {
        this.serviceMeta = serviceMeta;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        final String methodName = method.getName();

        if (method.equals(equalsMethod)) {
            // Equality is proxy identity: two proxies are equal only if they are the same object.
            return proxy == args[0];
        }

        if (method.equals(hashCodeMethod)) {
            return System.identityHashCode(proxy);
        }

        if (method.equals(toStringMethod)) {
            return serviceMeta.interfaceName;
        }
        /*处理Async Java客户端调用*/
        Class<?>[] types = method.getParameterTypes();
        // Only the declared type of the last parameter decides this, so foo(String,
        // AsyncRpcObserver) is async, while an observer in any earlier position is sent as an
        // ordinary argument.
        boolean isAsync = types != null && types.length > 0 && AsyncRpcObserver.class.isAssignableFrom(types[types.length - 1]);
        if (isAsync) {
            Object[] newArgs;
            // Drops the trailing observer so only payload arguments are serialized; args ["a",
            // obs] becomes ["a"], and a lone observer leaves an empty array.
            if (args.length > 1) {
                newArgs = new Object[args.length - 1];
                System.arraycopy(args, 0, newArgs, 0, newArgs.length);
            } else {
                newArgs = new Object[0];
            }
            asyncInvoke(methodName, method, newArgs, (AsyncRpcObserver) args[args.length - 1]);
            // The caller gets null at once; the result or error reaches the observer instead.
            return null;
        } else {/*否则是同步调用*/
            return syncInvoke(methodName, method, args);
        }
    }

    /**
     * 同步方法调用
     */
    private Object syncInvoke(final String methodName, Method method, final Object[] args) throws Throwable {
        // Resolves the request URI from the method name and service meta; the same URI names the
        // EagleEye span started below.
        String uri = RpcClientUtils.getRpcUrl(methodName, serviceMeta);
        // Written by whichever of the reply callback, the failure callback, the synchronous catch
        // or the timeout branch runs, and read both for the return value and by the finally block
        // for tracing.
        AtomicReference<ResultValue> resultHodler = new AtomicReference<ResultValue>();
        // eagleeye RPC EVENT START
        String serviceKey = serviceMeta.interfaceName + "#" + methodName;
        EagleEye.startRpc(uri, serviceKey, 91);
        try {
            Request request = LWP.request(uri);
            request = RpcClientUtils.writePack(request, args);
            // Filters run in list order, each receiving the request returned by the previous one,
            // so later filters see earlier changes.
            final List<RpcInvokeFilter> filters = serviceMeta.serviceContext.getFilters();
            if (filters != null) {
                for (RpcInvokeFilter f : filters) {
                    request = f.doFilter(request);
                }
            }

            // Asks for an address with two tries; a null result fails the call before anything is
            // sent, which leaves the holder empty.
            RpcWsAddress wsAddress = serviceMeta.serviceContext.getRoundRobin().next(serviceMeta.serviceDomain, 2);
            if (wsAddress == null) {
                throw new IllegalStateException("can not find vip:" + serviceMeta.serviceDomain);
            }

            // A positive per-thread timeout wins; zero, a negative value or no invoke context
            // falls back to the service-wide timeout, or to 5000 ms when there is no service
            // context.
            long timeOut = 0;
            final RpcServiceContext.InvokeContext ctx = RpcServiceContext.checkInvokeContext();
            if (ctx != null) {
                timeOut = ctx.getRpcTimeOut();
            }

            // One count, so whichever outcome is recorded first releases the waiting thread.
            final CountDownLatch latch = new CountDownLatch(1);
            if (timeOut <= 0) {
                timeOut = serviceMeta.serviceContext != null ? serviceMeta.serviceContext.getServiceRpcTimeOut() : 5000;
            }
            String serverUrl = null;
            try {

                // Propagates the current trace id, rpc id and printable user data as headers,
                // skipping any that are null or empty.
                String traceId = EagleEye.getTraceId();
                String rpcId = EagleEye.getRpcId();
                RpcContext_inner rpcCtx = EagleEye.getRpcContext();
                String userData = null;
                if (rpcCtx != null) {
                    userData = rpcCtx.exportPrintableUserData();
                }
                if (!Strings.isNullOrEmpty(traceId)) {
                    request = request.set("eagleeye-trace-id", traceId);
                }
                if (!Strings.isNullOrEmpty(rpcId)) {
                    request = request.set("eagleeye-rpc-id", rpcId);
                }
                if (!Strings.isNullOrEmpty(userData)) {
                    request = request.set("eagleeye-user-data", userData);
                }

                EagleEye.rpcClientSend();
                // eagleeye 设置 RPC 重要上下文属性信息
                serverUrl = wsAddress.address.toString();
                EagleEye.remoteIp(wsAddress.address.getHost());
                EagleEye.requestSize(request.body().len());

                // Adds the x- prefixed local EagleEye attributes and the app-name header just
                // before sending.
                request = setEagleEyeContext(request).set("app-name", AppNameUtils.getAppName());
                // The reply handler is given the resolved timeout, and either callback records a
                // ResultValue and counts the latch down.
                LWP.ask(serverUrl, request, new ReplyOn(timeOut) {
                    @Override
                    public void unhandled(Response response) {
                        // The method descriptor is looked up by name in the service meta, so the
                        // response is decoded to that method's declared return type.
                        final RpcServiceMethod methodDesc = serviceMeta.methods.get(methodName);
                        Type rType = methodDesc.returnType;
                        ResultValue value = RpcClientUtils.processLwpResp(response, rType);
                        //缓存同步调用结果
                        resultHodler.set(value);
                        latch.countDown();
                    }

                    @Override
                    public void caught(Throwable th) {
                        // Transport failures are recorded as code 500, with the throwable as
                        // cause.
                        ResultValue resultValue = new ResultValue();
                        resultValue.setCause(th);
                        resultValue.setRespCode(500);
                        //缓存同步调用结果
                        resultHodler.set(resultValue);
                        latch.countDown();
                    }
                });
            } catch (Throwable th) {
                // Also releases the latch when ask itself throws, so the wait below returns at
                // once instead of running to its timeout.
                ResultValue resultValue = new ResultValue();
                //LWP等到超时异常前抛出下面的异常
                resultValue.setRespCode(500);
                resultValue.setCause(th);
                //缓存同步调用结果
                resultHodler.set(resultValue);
                latch.countDown();
            }
            // Waits two milliseconds past the request timeout, so the reply handler's own timeout
            // normally fires first; with timeOut 5000 the wait is 5002 ms.
            boolean waitSuccess = latch.await((timeOut + 2L), TimeUnit.MILLISECONDS);
            // If neither callback has run, the result is recorded as 408 for tracing, and a
            // TimeoutException naming the server URL is thrown.
            if (!waitSuccess) {
                TimeoutException timeoutException = new TimeoutException("ask " + serverUrl + " timeout after " + timeOut + "ms");
                ResultValue resultValue = new ResultValue();
                resultValue.setRespCode(408);
                resultValue.setCause(timeoutException);
                //缓存同步调用结果
                resultHodler.set(resultValue);
                throw timeoutException;
            }
            // Converts the recorded ResultValue into the method's return value.
            return RpcClientUtils.processResponseValue(resultHodler.get());
        } finally {
            {
                // do eagleeye biz code --->> end
                ResultValue resultValue = resultHodler.get();
                String retCode = "500";
                EagleEye.attribute("rpcName", "LWP");
                if (resultValue == null) {
                    EagleEye.responseSize(0);
                    EagleEye.rpcClientRecv(retCode, "empty_obj");
                } else {
                    EagleEye.responseSize(resultValue.getRespSize());
                    retCode = String.valueOf(resultValue.getRespCode());
                    String appendMsg = null;
                    if (resultValue.getError() != null) {
                        appendMsg = resultValue.getError().code;
                    }
                    EagleEye.rpcClientRecv(retCode, appendMsg);
                }
                // The invoke context read for the timeout is passed to removeCtx on every exit
                // path, whether the call returned, threw or timed out.
                final RpcServiceContext.InvokeContext ctx = RpcServiceContext.checkInvokeContext();
                if (ctx != null) {
                    ctx.removeCtx();
                }
            }
        }
    }

    /**
     * 异步方法调用
     */
    private void asyncInvoke(final String methodName, Method method, final Object[] args, final AsyncRpcObserver asyncRpcObserver) {
        // Mirrors syncInvoke up to sending but never blocks: outcomes go to the observer, and any
        // exception before or during ask is reported through onError as client_ask_error.
        String uri = RpcClientUtils.getRpcUrl(methodName, serviceMeta);
        // eagleeye RPC EVENT START
        String serviceKey = serviceMeta.interfaceName + "#" + methodName;
        EagleEye.startRpc(uri, serviceKey, 91);
        try {
            Request request = LWP.request(uri);
            // The result type comes from the observer's runtime class, taken as the first type
            // argument of its first generic interface, so a class declaring AsyncRpcObserver<User>
            // directly decodes replies as User; a class whose first declared interface is not
            // parameterized fails here and lands in the outer catch.
            final Type[] types = asyncRpcObserver.getClass().getGenericInterfaces();
            //应该只有一个结果
            final Type actualType = ((ParameterizedType) types[0]).getActualTypeArguments()[0];
            request = RpcClientUtils.writePack(request, args);
            final List<RpcInvokeFilter> filters = serviceMeta.serviceContext.getFilters();
            if (filters != null) {
                for (RpcInvokeFilter f : filters) {
                    request = f.doFilter(request);
                }
            }
            RpcWsAddress wsAddress = serviceMeta.serviceContext.getRoundRobin().next(serviceMeta.serviceDomain, 2);
            if (wsAddress == null) {
                throw new IllegalStateException("can not find vip:" + serviceMeta.serviceDomain);
            }

            long timeOut = 0;
            final RpcServiceContext.InvokeContext ctx = RpcServiceContext.checkInvokeContext();
            if (ctx != null) {
                timeOut = ctx.getRpcTimeOut();
            }

            if (timeOut <= 0) {
                timeOut = serviceMeta.serviceContext != null ? serviceMeta.serviceContext.getServiceRpcTimeOut() : 5000;
            }

            // do eagleeye RPC context record---> start
            String traceId = EagleEye.getTraceId();
            String rpcId = EagleEye.getRpcId();
            RpcContext_inner rpcCtx = EagleEye.getRpcContext();
            String userData = null;
            if (rpcCtx != null) {
                userData = rpcCtx.exportPrintableUserData();
            }
            if (!Strings.isNullOrEmpty(traceId)) {
                request = request.set("eagleeye-trace-id", traceId);
            }
            if (!Strings.isNullOrEmpty(rpcId)) {
                request = request.set("eagleeye-rpc-id", rpcId);
            }
            if (!Strings.isNullOrEmpty(userData)) {
                request = request.set("eagleeye-user-data", userData);
            }
            // eagleeye 发起远程调用（request）
            EagleEye.rpcClientSend();
            // eagleeye 设置 RPC 重要上下文属性信息
            final String remoteIp = wsAddress.address.toString();
            EagleEye.remoteIp(wsAddress.address.getHost());
            EagleEye.requestSize(request.body().len());
            // do eagleeye RPC context record---> end
            request = setEagleEyeContext(request);
            // Captured on the calling thread because the finally block below clears EagleEye's
            // context there, and the callbacks restore it on their own thread.
            final RpcContext_inner rpcContext = EagleEye.getRpcContext();
            LWP.ask(remoteIp, request, new ReplyOn(timeOut) {
                @Override
                public void unhandled(Response response) {
                    //此次RPC调用的回调方法发生在另外一个线程
                    EagleEye.setRpcContext(rpcContext);
                    // eagleeye 设置 RPC 重要上下文属性信息
                    EagleEye.attribute("rpcName", "LWP");
                    // The status code is read before decoding so it can still be reported when
                    // decoding or the observer throws.
                    String retCode = Integer.toString(response.startLine().code());
                    try {
                        // A ServiceException from decoding or from onFinished becomes an onError
                        // carrying the response status and the exception's error code; any other
                        // throwable becomes a generic service_error.
                        ResultValue resultValue = RpcClientUtils.processLwpResp(response, actualType);
                        Object value = RpcClientUtils.processResponseValue(resultValue);
                        asyncRpcObserver.onFinished(value);
                        String appendMsg = null;
                        if (resultValue.getError() != null) {
                            appendMsg = resultValue.getError().code;
                        }
                        EagleEye.rpcClientRecv(retCode, appendMsg);
                    } catch (ServiceException se) {
                        ServiceError resultValue = new ServiceError(response.startLine().code(), se.getErrorCode(), se.getMessage());
                        asyncRpcObserver.onError(resultValue);
                        EagleEye.rpcClientRecv(retCode, resultValue.getBizCode() + "," + resultValue.getReason());
                    } catch (Throwable th) {
                        ServiceError resultValue = new ServiceError("service_error", th.getMessage());
                        /*response结果出错了*/
                        asyncRpcObserver.onError(resultValue);
                        EagleEye.rpcClientRecv(retCode, resultValue.getBizCode() + "," + resultValue.getReason());
                    } finally {
                        // Clears the context restored on this callback thread so it does not stay
                        // attached to that thread.
                        EagleEye.clearRpcContext();
                    }
                }

                @Override
                public void caught(Throwable th) {
                    EagleEye.setRpcContext(rpcContext);
                    try {
                        // Transport failures are logged with the URI and reported as
                        // caught_exception, with a fixed 500 code for tracing.
                        ServiceError resultValue = new ServiceError("caught_exception", th.getMessage());
                        LOGGER.error("idl_client", uri, th);
                        asyncRpcObserver.onError(resultValue);
                        EagleEye.rpcClientRecv("500", resultValue.getBizCode() + "," + resultValue.getReason());
                    } finally {
                        EagleEye.clearRpcContext();
                    }
                }
            });
        } catch (Throwable th) {
            ServiceError resultValue = new ServiceError("client_ask_error", th.getMessage());
            LOGGER.error("idl_client", uri, th);
            asyncRpcObserver.onError(resultValue);
            EagleEye.rpcClientRecv("500", resultValue.getBizCode() + "," + resultValue.getReason());
        } finally {
            // Runs on the caller's thread right after dispatch, not after the reply, releasing the
            // invoke context and clearing EagleEye's context here.
            final RpcServiceContext.InvokeContext ctx = RpcServiceContext.checkInvokeContext();
            if (ctx != null) {
                ctx.removeCtx();
            }
            EagleEye.clearRpcContext();
        }
    }

    /**
     * 设置eagleye的上下文
     */
    private Request setEagleEyeContext(Request inRequest) {
        // Copies EagleEye local attributes into request headers, keeping only entries whose key
        // starts with x- and whose key and value are non-empty; {x-tenant: a, foo: b, x-empty: ""}
        // adds only x-tenant. It requires EagleEye's rpc context to be present.
        Request request = inRequest;
        Map<String, String> localAttributeMap = EagleEye.getRpcContext().getLocalAttributeMap();
        if (localAttributeMap != null && localAttributeMap.size() > 0) {
            Set<Map.Entry<String, String>> entrySet = localAttributeMap.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (!Strings.isNullOrEmpty(key)
                        && !Strings.isNullOrEmpty(value)
                        && key.startsWith("x-")
                        ) {
                    request = request.set(key, value);
                }
            }
        }
        return request;
    }

    public RpcServiceMeta getServiceMeta() {
        return serviceMeta;
    }

    public Method getEqualsMethod() {
        return equalsMethod;
    }

    /**
     * Proxy creators set these Method objects so the matching Object methods are answered locally
     * by the checks at the top of invoke.
     */
    public void setEqualsMethod(Method equalsMethod) {
        this.equalsMethod = equalsMethod;
    }

    public Method getToStringMethod() {
        return toStringMethod;
    }

    public void setToStringMethod(Method toStringMethod) {
        this.toStringMethod = toStringMethod;
    }

    public Method getHashCodeMethod() {
        return hashCodeMethod;
    }

    public void setHashCodeMethod(Method hashCodeMethod) {
        this.hashCodeMethod = hashCodeMethod;
    }
}
