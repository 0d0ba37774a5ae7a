/*
 * Mutable request bean; createAccessKey sends its userId always and its bid only when not null.
 */
package com.aliyun.ak.sdk.proxy.model;

/**
 * 创建 AccessKey 的请求：用户 userId 与业务（或平台）bid
 */
public class CreateAccessKeyRequest {

    private long userId;
    private String bid;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }
}
