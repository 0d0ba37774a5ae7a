/*
 * Layers one injected provider, used as an in-memory cache, in front of a second, used as a
 * Tair-backed cache. Writes and removals go to the memory layer first, then the Tair layer. Reads
 * try memory and fall back to Tair, copying any Tair hit back into memory. Both providers must be
 * set through their setters before any call, because every method dereferences them directly.
 */
package com.aliyun.ak.sdk.cache.impl;

import com.aliyun.ak.sdk.cache.ICacheProvider;

import java.util.List;

public class EnhancedCache<T> implements ICacheProvider<T> {

    private ICacheProvider<T> memoryCache;
    private ICacheProvider<T> tairCache;

    @Override
    public void saveToCache(String key, T value) {
        memoryCache.saveToCache(key, value);
        tairCache.saveToCache(key, value);
    }

    @Override
    public void saveToCache(String key, T value, long expireTimeInSecond) {
        memoryCache.saveToCache(key, value, expireTimeInSecond);
        tairCache.saveToCache(key, value, expireTimeInSecond);
    }

    @Override
    public void saveListToCache(String key, List<?> value) {
        memoryCache.saveListToCache(key, value);
        tairCache.saveListToCache(key, value);
    }

    @Override
    public void saveListToCache(String key, List<?> value, long expireTimeInSecond) {
        memoryCache.saveListToCache(key, value, expireTimeInSecond);
        tairCache.saveListToCache(key, value, expireTimeInSecond);
    }

    @Override
    public T getFromCache(String key) {
        T result = memoryCache.getFromCache(key);

        if (null != result) {
            return result;
        }

        // On a memory miss, a Tair hit is saved into memory with the memory layer's default
        // lifetime rather than the Tair entry's remaining time, so the two copies can expire at
        // different moments.
        result = tairCache.getFromCache(key);

        if (null != result) {
            memoryCache.saveToCache(key, result);
        }

        return result;
    }

    @Override
    public List<T> getListFromCache(String key) {
        List<T> result = memoryCache.getListFromCache(key);

        if (null != result) {
            return result;
        }

        result = tairCache.getListFromCache(key);

        if (null != result) {
            // Lists are copied back the same way, also with the memory layer's default lifetime.
            memoryCache.saveListToCache(key, result);
        }

        return result;
    }

    @Override
    public void removeFromCache(String key) {
        memoryCache.removeFromCache(key);
        tairCache.removeFromCache(key);
    }

    @Override
    public void removeListFromCache(String key) {
        memoryCache.removeListFromCache(key);
        tairCache.removeListFromCache(key);
    }

    /**
     * Each layer keeps its own default lifetime, so the default has to be set on the injected
     * providers directly; this wrapper rejects it.
     */
    @Override
    public void setExpireTimeInSecond(long expireTime) {
        throw new RuntimeException("setExpireTimeInSecond() not supported");
    }

    @Override
    public void setExpireTimeInMinute(long expireTime) {
        throw new RuntimeException("setExpireTimeInMinute() not supported");
    }

    public ICacheProvider<T> getMemoryCache() {
        return memoryCache;
    }

    public void setMemoryCache(ICacheProvider<T> memoryCache) {
        this.memoryCache = memoryCache;
    }

    public ICacheProvider<T> getTairCache() {
        return tairCache;
    }

    public void setTairCache(ICacheProvider<T> tairCache) {
        this.tairCache = tairCache;
    }
}
