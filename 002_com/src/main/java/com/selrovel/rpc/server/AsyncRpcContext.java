package com.selrovel.rpc.server;

import com.google.common.base.Strings;
import com.selrovel.rpc.server.utils.RpcResultUtils;
import com.taobao.eagleeye.EagleEye;
import com.taobao.eagleeye.RpcContext_inner;

import java.util.concurrent.ConcurrentMap;

/**
 * Holds what a request needs to be finished later: the request and response contexts, the EagleEye
 * RPC context, the caller id and a key-value map. writeSuccess and writeException install the
 * saved EagleEye context on the calling thread, run the after-filters, write the result, and clear
 * the context in finally. The context therefore comes from this object rather than from the
 * calling thread. If writing fails, the failure is written back as an exception instead.
 */
public class AsyncRpcContext {
    // 异步rpc调用回显key-value对
    private ConcurrentMap<String, Object> keyValueCaches;

    // 调用方身份ID
    private String caller;

    // request-context
    private RpcRequestContext requestContext;

    // response-context
    private RpcResponseContext responseContext;

    // eagleeye-context
    private RpcContext_inner eagleEyeContext;

    public ConcurrentMap<String, Object> getKeyValueCaches() {
        return keyValueCaches;
    }

    public void setKeyValueCaches(ConcurrentMap<String, Object> keyValueCaches) {
        this.keyValueCaches = keyValueCaches;
    }

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public void setRequestContext(RpcRequestContext requestContext) {
        this.requestContext = requestContext;
    }

    public void setResponseContext(RpcResponseContext responseContext) {
        this.responseContext = responseContext;
    }

    public RpcRequestContext getRequestContext() {
        return requestContext;
    }

    public RpcResponseContext getResponseContext() {
        return responseContext;
    }

    public RpcContext_inner getEagleEyeContext() {
        return eagleEyeContext;
    }

    public void setEagleEyeContext(RpcContext_inner eagleEyeContext) {
        this.eagleEyeContext = eagleEyeContext;
    }

    /**
     * Returns null without querying the map when no map is set or the key is null or empty.
     */
    public Object get(String key) {
        if (keyValueCaches != null&&!Strings.isNullOrEmpty(key)) {
            return keyValueCaches.get(key);
        }
        return null;
    }

    /**
     * Reads the "uid" entry, cast to String; a value of another type there throws
     * ClassCastException.
     */
    public String currentUid() {
        if (keyValueCaches == null) {
            return null;
        }
        return (String) keyValueCaches.get("uid");
    }

    public String currentOpenId() {
        if (keyValueCaches == null) {
            return null;
        }
        return (String) keyValueCaches.get("x-auth-openid");
    }

    // write-success
    public void writeSuccess(Object object) {
        try {
            // 设置全局eagleeye-context
            EagleEye.setRpcContext(eagleEyeContext);
            // After-filters run before the write, so they see the result object first.
            RpcResultUtils.doFilterAfter(responseContext, object);
            RpcResultUtils.writeSuccess(requestContext, responseContext, object);
        } catch (Exception e) {
            // 如果writeSuccess有异常,转换为错误写回
            RpcResultUtils.writeException(requestContext, responseContext, e);
        } finally {
            // Runs on success and failure alike, so the saved context does not remain on this
            // thread.
            EagleEye.clearRpcContext();
        }
    }

    // write-exception
    public void writeException(Exception ex) {
        // 设置全局eagleeye-context
        EagleEye.setRpcContext(eagleEyeContext);
        try {
            // The exception is recorded on the response context before the after-filters run,
            // which are given a null result.
            responseContext.setException(ex);
            RpcResultUtils.doFilterAfter(responseContext, null);
            RpcResultUtils.writeException(requestContext, responseContext, ex);
        } catch (Exception e) {
            // 如果writeException有异常,二次生产异常写回
            RpcResultUtils.writeException(requestContext, responseContext, e);
        } finally {
            EagleEye.clearRpcContext();
        }
    }
}
