/*
 * Value object holding what a request is signed over, filled through a fluent Builder. Each
 * with-method writes into one Credentials instance inside the builder and returns the builder, and
 * build hands out that same instance. So calling a with-method after build changes a Credentials
 * already returned.
 */
package com.alibaba.buc.keycenter.common;

import java.util.Map;

/**
 * The values a request is signed over, gathered by its builder.
 */
public class Credentials {
    private String path;
    /**
     * Values are Objects; ClassCastUtils hands over each parameter's list of values unchanged.
     */
    private Map<String, Object> reqParams;
    private String timestamp;
    private String nonce;
    /**
     * Raw request body; may be null when a request has none.
     */
    private byte[] content;
    private String method;
    /**
     * Set by withVersion; it has no getter here.
     */
    private String version;

    public static Builder builder() {
        return new Builder();
    }

    public String getPath() {
        return path;
    }

    public Map<String, Object> getReqParams() {
        return reqParams;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getNonce() {
        return nonce;
    }

    public byte[] getContent() {
        return content;
    }

    public String getMethod() {
        return method;
    }

    public static class Builder {
        /**
         * The single instance every with-method mutates and build returns.
         */
        private final Credentials credentials = new Credentials();

        public Builder withPath(String path) {
            credentials.path = path;
            return this;
        }

        public Builder withReqParams(Map<String, Object> reqParams) {
            credentials.reqParams = reqParams;
            return this;
        }

        public Builder withTimestamp(String timestamp) {
            credentials.timestamp = timestamp;
            return this;
        }

        public Builder withNonce(String nonce) {
            credentials.nonce = nonce;
            return this;
        }

        public Builder withContent(byte[] content) {
            credentials.content = content;
            return this;
        }

        public Builder withMethod(String method) {
            credentials.method = method;
            return this;
        }

        public Builder withVersion(String version) {
            credentials.version = version;
            return this;
        }

        public Credentials build() {
            return credentials;
        }
    }
}
