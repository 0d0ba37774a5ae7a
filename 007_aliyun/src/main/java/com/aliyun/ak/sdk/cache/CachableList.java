package com.aliyun.ak.sdk.cache;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable wrapper pairing a list with its absolute expiry time in epoch milliseconds; the
 * list counterpart of Cachable.
 */
public class CachableList<T> implements Serializable {

    private static final long serialVersionUID = 1L;
    private long expireTimestamp = 0;
    private List<T> list;

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public void setExpireTimestamp(long expireTimestamp) {
        this.expireTimestamp = expireTimestamp;
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
