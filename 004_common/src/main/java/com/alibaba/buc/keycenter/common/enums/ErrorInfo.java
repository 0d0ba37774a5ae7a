/*
 * Catalog of error kinds, each with an HTTP status taken from Netty's HttpResponseStatus, a string
 * code and a message template. The templates carry between zero and three %s placeholders, and
 * getMsg returns them unfilled, so a caller must supply the matching number of arguments. Most
 * entries carry 400, some carry 401, 403 or 408, and one gets the constructor's default of 200.
 */
package com.alibaba.buc.keycenter.common.enums;

import io.netty.handler.codec.http.HttpResponseStatus;

public enum ErrorInfo {

    /**
     * One placeholder, where the parameter name sits.
     */
    INVALID_PARAMETER (
            HttpResponseStatus.BAD_REQUEST.code(),
            "InvalidParameter",
            "The specified parameter '%s' is not valid"),

    MISSING_PARAMETER(
            HttpResponseStatus.BAD_REQUEST.code(),
            "MissingParameter",
            "The input parameter '%s' that is mandatory for processing this request is not supplied."),

    API_KEY_INVALID(
            HttpResponseStatus.BAD_REQUEST.code(),
            "InvalidAPIKey",
            "The Api Key '%s' is invalid"),

    /**
     * No placeholder, unlike API_KEY_INVALID above.
     */
    API_KEY_NOT_FOUND(
            HttpResponseStatus.BAD_REQUEST.code(),
            "InvalidAPIKeyID.NotFound",
            "The API Key ID provided does not exist in our records."),

    API_NOT_FOUND(
            HttpResponseStatus.BAD_REQUEST.code(),
            "InvalidAPI.NotFound",
            "The Api  '%s' does not exist in our records."),

    FORBIDDEN(
            HttpResponseStatus.FORBIDDEN.code(),
            "Forbidden",
            "User not authorized to operate on the specified resource."),

    NO_SUCH_VERSION(
            HttpResponseStatus.BAD_REQUEST.code(),
            "NoSuchVersion",
            "The specified version does not exist."),

    /**
     * The only constant built with the two-argument constructor, so its HTTP code is 200.
     */
    THROTTLING (
            "Throttling",
            "Request was denied due to request throttling."),

    SIGNATURE_NONCE_USED(
            HttpResponseStatus.BAD_REQUEST.code(),
            "SignatureNonceUsed",
            "The request signature nonce has been used."),

    SERVICE_UNAVAILABLE(
            HttpResponseStatus.BAD_REQUEST.code(),
            "ServiceUnavailable",
            "The request has failed due to a temporary failure of the server."),

    UNSUPPORTED_OPERATION (
            HttpResponseStatus.BAD_REQUEST.code(),
            "UnsupportedOperation",
            "The specified action is not supported."),

    INTERNAL_ERROR (
            HttpResponseStatus.BAD_REQUEST.code(),
            "InternalError",
            "The request processing has failed due to some unknown error, exception or failure."),

    /**
     * The constant name and its code string are spelled differently, so lookups by name() and by
     * getCode() each need their own form.
     */
    IDEMOTENT_PARAMETER_MISMATCH (
            HttpResponseStatus.BAD_REQUEST.code(),
            "IdempotentParameterMismatch",
            "Request uses a client token in a previous request but is not identical to that request."),

    /**
     * Status 401, shared with the two flow-control entries below.
     */
    SIGNATURE_NOT_MATCH(
            HttpResponseStatus.UNAUTHORIZED.code(),
            "SignatureDoesNotMatch",
            "The signature we calculated does not match the one you provided. Please refer to the API reference about authentication for details."),

    /**
     * Two placeholders, begin then end, in that order.
     */
    FLOW_CTRL_BANNED(
            HttpResponseStatus.UNAUTHORIZED.code(),
            "FlowCtrlBanned",
            "request banned by flowctrl, begin:%s, end:%s"),

    FLOW_CTRL_HIT_MAX_COUNT(
            HttpResponseStatus.UNAUTHORIZED.code(),
            "FlowCtrlHitMaxCount",
            "request hit max by flowctrl, max count:%s"),

    /**
     * Two placeholders: the API ID first, then the SP ID.
     */
    SP_NOT_FOUND(
            HttpResponseStatus.BAD_REQUEST.code(),
            "InvalidSPKeyID.NotFound",
            "The Api ID '%s' config SpId '%s' does not exist in our records."),

    SP_PARAM_MISS(
            HttpResponseStatus.BAD_REQUEST.code(),
            "SPParamMiss",
            "The input parameter '%s' is miss to invoke sp %s."),

    /**
     * Three placeholders: service, method and error message.
     */
    SP_INVOKE_ERR(
            HttpResponseStatus.BAD_REQUEST.code(),
            "spInvokeErr",
            "sp invoke err, service:%s, method:%s, errMsg:%s"),

    SP_PROTO_TYPE_ERR(
            HttpResponseStatus.BAD_REQUEST.code(),
            "spProtoTypeErr",
            "sp proto type err, %s"),

    SECURITY_VALIDATE(
            HttpResponseStatus.FORBIDDEN.code(),
            "SecurityValidate",
            "The specified validate %s is no access granted, value %s"),

    IP_WHITELIST_VALIDATE(
            HttpResponseStatus.FORBIDDEN.code(),
            "IpWhiteListValidate",
            "no access granted, client ip %s"),

    CONFIG_ERROR(
            HttpResponseStatus.BAD_REQUEST.code(),
            "ConfigError",
            "config %s error,error info:%s"),

    /**
     * Status 408, the only timeout status here; the placeholders are the timeout, then the
     * message.
     */
    REQUEST_TIMEOUT_ERR(
            HttpResponseStatus.REQUEST_TIMEOUT.code(),
            "RequestTimeoutError",
            "request timeout[%s] error, error msg:%s"),

    TRANSCRIPT_EXECUTE_ERR(
            HttpResponseStatus.BAD_REQUEST.code(),
            "TranscriptExecuteError",
            "execute transcript[%s] error, error msg:%s"),

    DOWNLOAD_ERR(
            HttpResponseStatus.BAD_REQUEST.code(),
            "DownloadError",
            "download file error"),

    INVALID_TIMESTAMP(
            HttpResponseStatus.BAD_REQUEST.code(),
            "InvalidTimeStamp",
            "timestamp[%s] is not valid"),

    TIMESTAMP_FORMAT_ERROR(
            HttpResponseStatus.BAD_REQUEST.code(),
            "TimeStampFormatError",
            "timestamp[%s] format error");

    private String code;
    private String message;
    private int httpResponseCode;

    /**
     * Used only by THROTTLING.
     */
    ErrorInfo(String errorCode, String errorMessage) {
        this.code = errorCode;
        this.message = errorMessage;
        this.httpResponseCode = 200; //default code;
    }

    /**
     * Fields are assigned only here and in the other constructor, and nothing reassigns them
     * afterwards.
     */
    ErrorInfo(int httpResponseCode, String errorCode, String errorMessage) {
        this.code = errorCode;
        this.message = errorMessage;
        this.httpResponseCode = httpResponseCode;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns the raw template, %s markers included.
     */
    public String getMsg() {
        return this.message;
    }

    public int getHttpResponseCode() {
        return httpResponseCode;
    }
}
