/*
 * A plain bean holding one call's audit data, which fastjson turns into JSON through its getters.
 * Fastjson leaves null fields out by default, so unset strings and headers do not appear in the
 * written line.
 */
package com.selrovel.idl.security.log;

import java.util.Map;

/**
 * One audit record of a call.
 */
public class SecurityLog {

    private String url;
    /**
     * Kept as text, so its format is whatever the caller puts in.
     */
    private String requestDate;
    private String localIp;
    private String callerIp;
    private String ua;
    private String uid;
    private String realIp;
    /**
     * The setter keeps the caller's map itself, so later changes to that map show up when the
     * record is written.
     */
    private Map<String, String> headers;
    /**
     * A primitive, so it is 0 when never set and, unlike the other fields, always appears in the
     * JSON.
     */
    private int status;
    /**
     * Parameters and response body are held as already-rendered strings.
     */
    private String requestParas;
    private String responseBody;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(String requestDate) {
        this.requestDate = requestDate;
    }

    public String getLocalIp() {
        return localIp;
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    public String getCallerIp() {
        return callerIp;
    }

    public void setCallerIp(String callerIp) {
        this.callerIp = callerIp;
    }

    public String getUa() {
        return ua;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRealIp() {
        return realIp;
    }

    public void setRealIp(String realIp) {
        this.realIp = realIp;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRequestParas() {
        return requestParas;
    }

    public void setRequestParas(String requestParas) {
        this.requestParas = requestParas;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }
}
