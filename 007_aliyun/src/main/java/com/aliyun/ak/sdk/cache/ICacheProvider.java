/*
 * Contract shared by the in-memory, Tair-backed and layered caches: single objects and lists are
 * stored under string keys, each with either an explicit lifetime in seconds or the provider's
 * default.
 */
package com.aliyun.ak.sdk.cache;

import java.util.List;

public interface ICacheProvider<T> {

    public void saveToCache(String key, T value);

    public void saveToCache(String key, T value, long expireTimeInSecond);

    public void saveListToCache(String key, List<?> value);

    public void saveListToCache(String key, List<?> value, long expireTimeInSecond);

    public T getFromCache(String key);

    public List<T> getListFromCache(String key);

    public void removeFromCache(String key);

    public void removeListFromCache(String key);

    public void setExpireTimeInSecond(long expireTimeInSecond);

    public void setExpireTimeInMinute(long expireTimeInMinute);
}
