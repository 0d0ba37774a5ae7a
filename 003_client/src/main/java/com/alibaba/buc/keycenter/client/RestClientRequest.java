/*
 * Mutable holder for one request to sign. The caller sets path, method, parameters and content,
 * and the encoder then fills in the api key, version, timestamp, nonce and signature, as the
 * encoder test checks.
 */
package com.alibaba.buc.keycenter.client;

import com.alibaba.buc.keycenter.common.enums.Version;

import java.util.List;
import java.util.Map;

/**
 * One request to sign: what HmacClient sets before encoding, and what RestRequestEncoder adds.
 */
public class RestClientRequest {
    private String path;
    private String method;
    /**
     * Each name maps to all of its values; the encoder test shows names and values signed in
     * sorted order.
     */
    private Map<String,List<String>> paramData;
    /**
     * Raw body bytes; left null for the GET in the encoder test.
     */
    private byte[] content;
    /**
     * Epoch milliseconds as text; the encoder test expects it within 60 seconds of the current
     * time.
     */
    private String timestamp;
    private String nonce;
    private String apiKey;
    /**
     * Base64 text of the HMAC, checked by the test against an HmacSHA256 it computes itself.
     */
    private String signature;
    private Version version;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Map<String,List<String>> getParamData() {
        return paramData;
    }

    public void setParamData(Map<String,List<String>> paramData) {
        this.paramData = paramData;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public Version getVersion() {
        return version;
    }

    public void setVersion(Version version) {
        this.version = version;
    }
}
