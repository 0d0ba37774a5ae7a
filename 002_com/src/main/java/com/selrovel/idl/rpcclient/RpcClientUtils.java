/*
 * Static helpers for one RPC call. They build the call path for a method, pack the arguments into
 * the request body with the p cast, and decode an LWP response into a ResultValue by status code.
 * They also turn that ResultValue into a return value or a thrown exception. processLwpResp does
 * not throw: a decoding failure is logged and recorded as the cause with code 500.
 */
package com.selrovel.idl.rpcclient;

import com.selrovel.common.exception.ServiceException;
import com.selrovel.common.model.ExceptionType;
import com.selrovel.idl.LoggerManager;
import com.selrovel.idl.service.ResultError;
import com.selrovel.idl.service.ServiceKeyUtil;
import com.selrovel.pack.common.CastFactory;
import com.selrovel.protocol.Content;
import com.selrovel.protocol.Request;
import com.selrovel.protocol.Response;
import com.google.common.base.Strings;
import com.google.common.io.BaseEncoding;
import com.selrovel.protocol.status.Transport;
import com.taobao.middleware.logger.Logger;

import java.lang.reflect.Type;

public class RpcClientUtils {

    private static final Logger  LOGGER     = LoggerManager.LOGGER;

    private static final String  ADAPTOR_ID = "Adaptor";

    /**
     * Builds PATH_START, then Adaptor and PATH_SEP if an app name is set, then the service alias
     * or key, PATH_SEP, and the method alias or name. For key svc, no app name and method foo
     * without an alias, that is PATH_START + svc + PATH_SEP + foo.
     */
    public static String getRpcUrl(String methodName, RpcServiceMeta serviceMeta) {
        StringBuilder sb = new StringBuilder(ServiceKeyUtil.PATH_START);
        if (serviceMeta.appName != null) {
            sb.append(ADAPTOR_ID).append(ServiceKeyUtil.PATH_SEP);
        }
        if (serviceMeta.serviceAlias != null) {
            sb.append(serviceMeta.serviceAlias);
        } else {
            sb.append(serviceMeta.serviceKey);
        }
        sb.append(ServiceKeyUtil.PATH_SEP);
        RpcServiceMethod methodDesc = serviceMeta.methods.get(methodName);
        // An unknown method name, or one with no alias, is used as given.
        if (methodDesc != null && methodDesc.alias != null) {
            sb.append(methodDesc.alias);
        } else {
            sb.append(methodName);
        }
        return sb.toString();
    }

    public static Request writePack(Request request, Object[] args) throws Exception {
        // Null args leave the request without a body; otherwise all arguments are packed together
        // as one array.
        if (args == null) {
            return request;
        } else {
            return request.body(Content.content(CastFactory.getCast("p").cast(args, false)));
        }
    }

    /**
     * Checks in order: a null result throws NullPointerException, a success returns its value, and
     * an error throws a ServiceException with its code, reason and any exception type. Otherwise
     * the cause is rethrown.
     */
    public static Object processResponseValue(ResultValue resultValue) throws Throwable {
        if (resultValue == null) {
            throw new NullPointerException("result empty");
        } else {
            if (resultValue.isSucc()) {
                return resultValue.getSuccessValue();
            } else {
                if (resultValue.getError() != null) {
                    ServiceException serviceException = new ServiceException(resultValue.getError().code, resultValue
                        .getError().reason);
                    if (resultValue.getExceptionType() != null) {
                        serviceException.setType(resultValue.getExceptionType());
                    }
                    throw serviceException;
                } else {
                    if (resultValue.getCause() != null) {
                        throw resultValue.getCause();
                    } else {
                        // A failure with neither an error nor a cause returns null, just like a
                        // successful null value.
                        return null;
                    }
                }

            }
        }
    }

    /**
     * 使用默认的p打包格式
     */
    public static ResultValue processLwpResp(Response response, Type rpcResponseType) {
        return processLwpResp(response, rpcResponseType, null);
    }

    /**
     * A null or empty packType falls back to p.
     */
    public static ResultValue processLwpResp(Response response, Type rpcResponseType, String packType) {
        String inPackType = packType;
        if (Strings.isNullOrEmpty(inPackType)) {
            inPackType = "p";
        }
        ResultValue resultValue = new ResultValue();
        try {
            Response.Status status = response.startLine();
            int code = status.code();
            byte[] bytes = response.body().bytes();
            resultValue.setRespSize((bytes == null ? 0 : bytes.length));
            resultValue.setRespCode(status.code());
            if (Transport.OK.code() == code) {
                // A Void return type skips decoding, so an OK response succeeds with a null value
                // whatever its body.
                if (rpcResponseType != Void.class) {
                    resultValue.setSuccessValue(CastFactory.getCast(inPackType).cast(bytes, rpcResponseType));
                }
                resultValue.setSucc(true);
            } else if (Transport.INTERNAL_SERVER_ERROR.code() == code) {
                // For 500 and 400, the body is decoded as a ResultError and tagged with an
                // exception type; if that decoding throws, the outer catch records it instead.
                resultValue.setExceptionType(ExceptionType.INTERNAL_ERROR);
                resultValue.setError((ResultError) CastFactory.getCast(inPackType).cast(bytes, ResultError.class));
            } else if (Transport.BAD_REQUEST.code() == code) {
                resultValue.setExceptionType(ExceptionType.CLIENT_ERROR);
                resultValue.setError((ResultError) CastFactory.getCast(inPackType).cast(bytes, ResultError.class));
            } else if (Transport.REQUEST_TIMEOUT.code() == code) {
                // A 408 is not decoded and gets no exception type.
                resultValue.setError(new ResultError("408", "request timeout"));
            } else {
                // For any other code, a body that cannot be cast to ResultError becomes one built
                // from the code and the body as UTF-8 text; for example, code 503 with body busy
                // gives error 503 / busy.
                try {
                    resultValue.setError((ResultError) CastFactory.getCast(inPackType).cast(bytes, ResultError.class));
                } catch (Throwable e) {
                    resultValue.setError(new ResultError(status.code() + "", (bytes != null ? new String(bytes, "utf-8")
                            : "")));
                }
                // The cast may also return null, which is replaced by a generic unknown error.
                if (resultValue.getError() == null) {
                    resultValue.setError(new ResultError(String.valueOf(status.code()), "unknown error"));
                }

            }
        } catch (Throwable t) {
            // Every failure above ends here, including a failed decode of an OK body. The body is
            // logged as Base64 together with the mid header, and the result gets code 500 and the
            // throwable as its cause.
            Content content = response.body();
            byte[] bytes = content == null ? new byte[] {} : content.bytes();
            LOGGER.error("idl_processLwpResp", "mid=" + response.peek("mid") + ", content="
                                               + BaseEncoding.base64().encode(bytes), t.getMessage(), t);
            resultValue.setRespCode(500);
            resultValue.setSucc(false);
            resultValue.setCause(t);
        }

        return resultValue;
    }
}
