/*
 * Read-only AccessKey record with no setters or constructor arguments, filled by Gson from
 * AkClient's JSON replies; each field is set only when a JSON key of the same name is present, and
 * otherwise keeps its default.
 */
package com.aliyun.ak.sdk.core.model;

import java.io.Serializable;

/**
 * AccessKey 信息：所属用户 owner 与业务 bid、secret、状态，以及过期时间（毫秒时间戳，不大于 0 表示永不过期）
 */
public class AccessKeyInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String accessKeyId;
    private String secret;
    private AccessKeyStatus status;
    private long owner;
    private String bid;
    private long expireTime;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getSecret() {
        return secret;
    }

    public AccessKeyStatus getStatus() {
        return status;
    }

    public long getOwner() {
        return owner;
    }

    public String getBid() {
        return bid;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
