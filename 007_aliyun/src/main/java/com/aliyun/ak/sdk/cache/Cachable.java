/*
 * Serializable holder that pairs a cached value with the epoch-millisecond time at which it
 * expires; the cache providers store it and compare that time on read.
 */
package com.aliyun.ak.sdk.cache;

import java.io.Serializable;

public class Cachable<T> implements Serializable {

    private static final long serialVersionUID = 1L;
    private long expireTimestamp = 0;
    private T data;

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public void setExpireTimestamp(long expireTimestamp) {
        this.expireTimestamp = expireTimestamp;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
