/*
 * Read-only STS credential with no setters, filled by Gson inside the ProxyResult that
 * AkClient.getStsAccessKey returns.
 */
package com.aliyun.ak.sdk.core.model;

import java.io.Serializable;

/**
 * STS 临时凭证：AccessKeyId 以 "STS." 开头，expireTime 为过期的毫秒时间戳
 */
public class StsAccessKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String accessKeyId;
    private String accessKeySecret;
    private long expireTime;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
