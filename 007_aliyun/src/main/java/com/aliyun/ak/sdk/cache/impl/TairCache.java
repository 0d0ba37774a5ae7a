/*
 * Stores objects and lists in a Tair namespace through an injected TairManager, wrapping each one
 * in the same expiry holders the memory cache uses. This class enforces expiry on read: a holder
 * whose timestamp has passed is reported as a miss, but the read does not delete it. Objects and
 * lists share one key space, since both are written under the same prefixed key. The manager,
 * namespace and optional prefix must be set before use.
 */
package com.aliyun.ak.sdk.cache.impl;

import com.aliyun.ak.sdk.cache.Cachable;
import com.aliyun.ak.sdk.cache.CachableList;
import com.aliyun.ak.sdk.cache.ICacheProvider;
import com.taobao.tair.DataEntry;
import com.taobao.tair.Result;
import com.taobao.tair.TairManager;

import java.util.List;

public class TairCache<T> implements ICacheProvider<T> {

    private TairManager tairManager;
    private int tairNamespace;
    private String keyPrefix;

    /**
     * Default lifetime in seconds for saves without an explicit one; the timestamp is computed
     * from this machine's clock at save time.
     */
    private long expireTimeInSecond = 600;

    @Override
    public void saveToCache(String key, T value) {
        long now = System.currentTimeMillis();
        Cachable<T> cachable = new Cachable<T>();
        cachable.setData(value);
        cachable.setExpireTimestamp(now + expireTimeInSecond * 1000);
        tairManager.put(tairNamespace, addKeyPrefix(key), cachable);
    }

    @Override
    public void saveToCache(String key, T value, long expireTimeInSecond) {
        long now = System.currentTimeMillis();
        Cachable<T> cachable = new Cachable<T>();
        cachable.setData(value);
        // The parameter shadows the field, so the configured default is not changed.
        cachable.setExpireTimestamp(now + expireTimeInSecond * 1000);
        tairManager.put(tairNamespace, addKeyPrefix(key), cachable);
    }

    @Override
    public void saveListToCache(String key, List<?> value) {
        long now = System.currentTimeMillis();
        CachableList<T> cachableList = new CachableList<T>();
        cachableList.setList((List<T>) value);
        cachableList.setExpireTimestamp(now + expireTimeInSecond * 1000);
        tairManager.put(tairNamespace, addKeyPrefix(key), cachableList);
    }

    @Override
    public void saveListToCache(String key, List<?> value, long expireTimeInSecond) {
        long now = System.currentTimeMillis();
        CachableList<T> cachableList = new CachableList<T>();
        cachableList.setList((List<T>) value);
        cachableList.setExpireTimestamp(now + expireTimeInSecond * 1000);
        tairManager.put(tairNamespace, addKeyPrefix(key), cachableList);
    }

    @Override
    public T getFromCache(String key) {
        Result<DataEntry> result = tairManager.get(tairNamespace, addKeyPrefix(key));

        // A missing result or a missing entry is treated as a miss.
        if (null != result && null != result.getValue()) {
            // If this key holds a list holder instead, the cast throws ClassCastException, so a
            // key must not be reused between object and list forms.
            Cachable<T> cachable = (Cachable) result.getValue().getValue();

            if (null == cachable) {
                return null;
            }

            long expireTime = cachable.getExpireTimestamp();
            long now = System.currentTimeMillis();

            // This read ignores the stale entry but does not delete it from Tair.
            if (now >= expireTime) {
                return null;
            }

            return cachable.getData();
        }

        return null;
    }

    @Override
    public List<T> getListFromCache(String key) {
        Result<DataEntry> result = tairManager.get(tairNamespace, addKeyPrefix(key));

        if (null != result && null != result.getValue()) {
            CachableList<T> cachableList = (CachableList<T>) result.getValue().getValue();

            if (null == cachableList) {
                return null;
            }

            long expireTime = cachableList.getExpireTimestamp();
            long now = System.currentTimeMillis();

            if (now >= expireTime) {
                return null;
            }

            return cachableList.getList();
        }

        return null;
    }

    @Override
    public void removeFromCache(String key) {
        tairManager.delete(tairNamespace, addKeyPrefix(key));
    }

    @Override
    public void removeListFromCache(String key) {
        // Deletes the same key as removeFromCache, because lists are not kept in a separate key
        // space.
        tairManager.delete(tairNamespace, addKeyPrefix(key));
    }

    @Override
    public void setExpireTimeInSecond(long expireTimeInSecond) {
        this.expireTimeInSecond = expireTimeInSecond;
    }

    @Override
    public void setExpireTimeInMinute(long expireTimeInMinute) {
        this.expireTimeInSecond = expireTimeInMinute * 60;
    }

    public void setTairManager(TairManager tairManager) {
        this.tairManager = tairManager;
    }

    public void setTairNamespace(int tairNamespace) {
        this.tairNamespace = tairNamespace;
    }

    public void setKeyPrefix(String keyPrefix) {
        this.keyPrefix = keyPrefix;
    }

    /**
     * With prefix "user" and key "42" the stored key is "user:42"; with no prefix the key is used
     * as it is.
     */
    private String addKeyPrefix(String key) {
        if (null == keyPrefix) {
            return key;
        } else {
            return keyPrefix + ":" + key;
        }
    }
}
