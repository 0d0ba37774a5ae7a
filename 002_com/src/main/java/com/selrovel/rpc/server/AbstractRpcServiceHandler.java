/*
 * Base class for RPC service handling: handle() checks the request signature for LWP requests,
 * runs the subclass's handleInvoke, and turns any throwable into an error response. For an LWP
 * connection not yet marked as authed, LwpSpasManager.verify decides. On failure a 400003
 * Forbidden result is written with the internal-server-error status and the invocation is skipped.
 * Caught errors are logged in one of two ways, depending on whether the root cause is a
 * ServiceException.
 */
package com.selrovel.rpc.server;

import com.selrovel.common.exception.ServiceException;
import com.selrovel.idl.LoggerManager;
import com.selrovel.idl.service.ResultError;
import com.selrovel.idl.spas.LwpSpasManager;
import com.selrovel.idl.spas.SpasAuthConfig;
import com.selrovel.protocol.Request;
import com.google.common.io.BaseEncoding;
import com.selrovel.protocol.status.Transport;
import com.selrovel.rpc.server.lwp.LwpRequestContext;
import com.selrovel.rpc.server.utils.IDLCommonTools;
import com.selrovel.rpc.server.utils.RpcResultUtils;
import com.taobao.middleware.logger.Logger;

/**
 * 封装RPC-SERVER真正接入协议的服务处理
 */
public abstract class AbstractRpcServiceHandler {

    private final static Logger logger = LoggerManager.LOGGER;

    protected RpcRequestContext requestContext;
    protected RpcResponseContext responseContext;

    public AbstractRpcServiceHandler(RpcRequestContext requestContext
            , RpcResponseContext responseContext) {
        this.requestContext = requestContext;
        this.responseContext = responseContext;
    }


    public void handle() {
        try {
            if (requestContext instanceof LwpRequestContext) {
                LwpRequestContext lwpRequestContext = (LwpRequestContext) requestContext;
                // Once a connection is marked authed, later requests on it skip verification.
                boolean needAuth = !lwpRequestContext.isAuthed();
                if (needAuth) {
                    Request lwpRequest = lwpRequestContext.getRequest();
                    String callerIp = requestContext.getCallerIp();
                    boolean verifyOk = LwpSpasManager.verify(lwpRequest, callerIp);
                    if (!verifyOk) {
                        // spas验证失败错误
                        ResultError resultError = new ResultError();
                        resultError.code = "400003";
                        resultError.reason = "Forbidden";
                        RpcResultUtils.writeResultErr(requestContext, responseContext,
                                Transport.INTERNAL_SERVER_ERROR.code(),
                                resultError);
                        return;
                    } else if (SpasAuthConfig.isOnlyAuthOncePerConnection()) {
                        lwpRequestContext.setAuthed();
                    }
                }
            }
            handleInvoke();
        } catch (Throwable e1) {
            // The unwrapped cause is used only for logging; the original e1 is what gets written
            // back at the end.
            Throwable cause = RpcErrors.cause(e1);

            // Service exceptions are logged at warn level with the start line, event id, message
            // and error code, and the request body is not logged.
            if (cause instanceof ServiceException) {
                logger.warn("idl-001", "idl_service_exception uri {} {} occur error: {} {}",
                        requestContext.getStartLine(),
                        requestContext.getHeader(com.selrovel.protocol.headers.Transport.X_EVENT_ID.name()),
                        cause.getMessage(),
                        ((ServiceException) cause).getErrorCode());
            } else {
                // 内部异常，需要日志记录内容
                IDLCommonTools.formatException(requestContext,
                        requestContext.getCallerIp(),
                        requestContext.getHeader("real-ip"),
                        cause);
                // 记录请求参数errorLog
                byte[] body = requestContext.body();
                // The body is logged base64-encoded so that binary payloads stay printable; a null
                // body is skipped.
                if (body != null) {
                    logger.error("idl-001", "request_parameters",
                            BaseEncoding.base64().encode(body));
                }
            }

            RpcResultUtils.writeException(requestContext, responseContext, e1);
        }
    }

    /**
     * Subclasses do the real work here; any exception they throw is caught and written back by
     * handle().
     */
    protected abstract void handleInvoke() throws Exception;
}
