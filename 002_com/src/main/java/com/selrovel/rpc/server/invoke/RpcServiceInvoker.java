/*
 * Calls the resolved service method by reflection for one request. Both entry points first bind
 * the request and response contexts into RpcContext. They then decode the body with the request's
 * Cast into the method's parameter types and invoke the Method on its service instance, passing an
 * observer as the last argument where one is expected. invoke takes the observer from the request
 * context and returns the method's result, while asyncInvoke takes it from the response context
 * and returns nothing. Exceptions thrown by the service method arrive wrapped in
 * InvocationTargetException.
 */
package com.selrovel.rpc.server.invoke;

import com.selrovel.rpc.server.AsyncRpcObserver;
import com.selrovel.rpc.server.RpcContext;
import com.selrovel.rpc.server.RpcRequestContext;
import com.selrovel.rpc.server.RpcResponseContext;
import com.selrovel.rpc.server.StreamObserver;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class RpcServiceInvoker {

    private static final String TIMESTAMP = "timestamp";

    private RpcServiceInvoker() {

    }

    public static Object invoke(RpcRequestContext requestContext, RpcResponseContext responseContext) throws Exception {
        MethodSignature methodSignature = requestContext.method();
        setInvokeContext(requestContext, responseContext);
        Type []types = methodSignature.getParameterTypes();
        // Decoding is skipped when there are no parameter types or when the first one is
        // Void.class.
        if (types.length != 0 && types[0] != Void.class) {
            Object []parameters = requestContext.cast().cast(requestContext.body(), types);
            if (parameters == null) {
                parameters = new Object[types.length];
            }
            // Example: for (String, int, observer) the body decodes to two values, and the request
            // context's stream observer is added as a third argument.
            if (methodSignature.isAsyncRpc()) {
                Object []newParameters = new Object[parameters.length + 1];
                System.arraycopy(parameters, 0, newParameters, 0, parameters.length);
                newParameters[parameters.length] = requestContext.getStreamObserver();
                parameters = newParameters;
            }
            // The decoded arguments are stored on the request context before the call; for
            // HttpRequestContext this store does nothing.
            requestContext.setParameters(parameters);
            return methodSignature.getMethod().invoke(methodSignature.getService(), parameters);
        } else {
            if (methodSignature.isAsyncRpc()) {
                return methodSignature.getMethod().invoke(methodSignature.getService(), requestContext.getStreamObserver());
            } else {
                return methodSignature.getMethod().invoke(methodSignature.getService());
            }
        }
    }

    public static void asyncInvoke(RpcRequestContext requestContext, RpcResponseContext responseContext) throws Exception {
        AsyncRpcObserver asyncRpcObserver = responseContext.getAyncObserver();
        // asyncInvoke requires a response-side observer and fails without one, before it touches
        // RpcContext.
        if (asyncRpcObserver == null) {
            throw new IllegalArgumentException("async rpc observer empty");
        }
        MethodSignature methodSignature = requestContext.method();
        setInvokeContext(requestContext, responseContext);
        Type []types = methodSignature.getParameterTypes();
        if (types.length != 0 && types[0] != Void.class) {
            Object []parameters = requestContext.cast().cast(requestContext.body(), types);
            // A null decode result becomes an array of nulls of the expected length, as in invoke.
            if (parameters == null) {
                parameters = new Object[types.length];
            }
            if (methodSignature.isAsyncRpc()) {
                Object []newParameters = new Object[parameters.length + 1];
                System.arraycopy(parameters, 0, newParameters, 0, parameters.length);
                newParameters[parameters.length] = asyncRpcObserver;
                parameters = newParameters;
            }
            requestContext.setParameters(parameters);
            methodSignature.getMethod().invoke(methodSignature.getService(), parameters);
        } else {
            // The cast throws ClassCastException unless the observer also implements
            // StreamObserver. Without parameters, even a method that is neither async nor stream
            // is called with the observer as its only argument.
            if (methodSignature.isStreamRpc()) {
                requestContext.method().getMethod().invoke(requestContext.method().getService(), (StreamObserver)asyncRpcObserver);
            } else {
                requestContext.method().getMethod().invoke(requestContext.method().getService(), asyncRpcObserver);
            }
        }
    }

    /**
     * Order matters: the request and response contexts are bound before the headers check, so they
     * are set even when getHeaders returns null and the rest is skipped.
     */
    private static void setInvokeContext(RpcRequestContext requestContext, RpcResponseContext responseContext) {
        RpcContext.setRequestContext(requestContext);
        RpcContext.setResponseContext(responseContext);
        Map<String, List<String>> headersMapping = requestContext.getHeaders();
        if (headersMapping == null) {
            return;
        }
        Set<Map.Entry<String, List<String>>> headersSet = headersMapping.entrySet();
        for (Map.Entry<String, List<String>> headerKV : headersSet) {
            String key = headerKV.getKey();
            // For every header except mid, a request attribute with the same key wins over the
            // header; otherwise only the first header value is copied, and empty or null value
            // lists are skipped.
            if ("mid".equals(key)) {
                continue;
            }
            Object valueObject = requestContext.getAttribute(key);
            if (valueObject != null) {
                RpcContext.put2Context(key, valueObject);
                continue;
            }
            List<String> value = headerKV.getValue();
            if (value != null && value.size() > 0) {
                RpcContext.put2Context(key, value.get(0));
            }
        }
        RpcContext.put2Context(TIMESTAMP, requestContext.timestamp());
        RpcContext.setCaller(responseContext.getCaller());
    }

}
