/*
 * Keeps objects and lists in two concurrent maps, wrapping each entry with an absolute expiry time
 * in milliseconds. Expired entries are dropped lazily when a read finds them, and also by a
 * periodic sweep. The class is itself a TimerTask, and init() registers it on one daemon Timer
 * shared by every instance. init() must be called after the check interval is configured, and only
 * once per instance, because a TimerTask cannot be scheduled twice.
 */
package com.aliyun.ak.sdk.cache.impl;

import com.aliyun.ak.sdk.cache.Cachable;
import com.aliyun.ak.sdk.cache.CachableList;
import com.aliyun.ak.sdk.cache.ICacheProvider;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MemoryCache<T> extends TimerTask implements ICacheProvider<T> {

    private static final Logger logger = LoggerFactory.getLogger(MemoryCache.class);

    /**
     * One daemon thread serves all instances, so it never keeps the JVM alive at shutdown.
     */
    private static final Timer timer = new Timer(true);

    // Periodic sweep that evicts null or expired entries from both maps
    @Override
    public void run() {
        // Catching everything keeps the shared Timer thread alive; an exception escaping run()
        // would cancel the Timer for every instance.
        try {
            long now = System.currentTimeMillis();

            for (Map.Entry<String, Cachable> entry : cacheMap.entrySet()) {
                Cachable cachable = entry.getValue();
                // Uses the same boundary as the reads, so an entry that expires exactly now is
                // removed. ConcurrentHashMap iterators tolerate removal during the loop.
                if (null == cachable || cachable.getExpireTimestamp() <= now) {
                    cacheMap.remove(entry.getKey());
                }
            }

            for (Map.Entry<String, CachableList> entry : listCacheMap.entrySet()) {
                CachableList cachableList = entry.getValue();
                if (null == cachableList || cachableList.getExpireTimestamp() <= now) {
                    listCacheMap.remove(entry.getKey());
                }
            }
        } catch (Exception e) {
            logger.error("error when clearing expired data", e);
        }
    }

    private Map<String, Cachable> cacheMap = new ConcurrentHashMap<String, Cachable>();
    private Map<String, CachableList> listCacheMap = new ConcurrentHashMap<String, CachableList>();

    /**
     * Default lifetime for saves without an explicit one; 600 seconds gives an expiry of now plus
     * 600000 ms.
     */
    private long expireTimeInSecond = 600;

    /**
     * Sweep interval; zero or a negative value disables the sweep in init().
     */
    private long checkTimeInSecond = 600;

    public int objectSize() {
        return cacheMap.size();
    }

    public int listSize() {
        return listCacheMap.size();
    }

    @Override
    public void saveToCache(String key, T value) {
        long now = System.currentTimeMillis();
        Cachable<T> cachable = new Cachable<T>();
        cachable.setData(value);
        cachable.setExpireTimestamp(now + expireTimeInSecond * 1000);
        cacheMap.put(key, cachable);
    }

    @Override
    public void saveToCache(String key, T value, long expireTimeInSecond) {
        long now = System.currentTimeMillis();
        Cachable<T> cachable = new Cachable<T>();
        cachable.setData(value);
        // The parameter shadows the field, so the configured default stays unchanged. A lifetime
        // of zero or less yields an entry that reads already treat as expired.
        cachable.setExpireTimestamp(now + expireTimeInSecond * 1000);
        cacheMap.put(key, cachable);
    }

    @Override
    public void saveListToCache(String key, List<?> value) {
        long now = System.currentTimeMillis();
        CachableList<T> cachableList = new CachableList<T>();
        // Unchecked cast: element types are not verified here.
        cachableList.setList((List<T>) value);
        cachableList.setExpireTimestamp(now + expireTimeInSecond * 1000);
        listCacheMap.put(key, cachableList);
    }

    @Override
    public void saveListToCache(String key, List<?> value, long expireTimeInSecond) {
        long now = System.currentTimeMillis();
        CachableList<T> cachableList = new CachableList<T>();
        cachableList.setList((List<T>) value);
        cachableList.setExpireTimestamp(now + expireTimeInSecond * 1000);
        listCacheMap.put(key, cachableList);
    }

    @Override
    public T getFromCache(String key) {
        Cachable<T> cachable = cacheMap.get(key);

        if (null != cachable) {
            long expireTime = cachable.getExpireTimestamp();
            long now = System.currentTimeMillis();

            // Removing on read means an expired entry is gone without waiting for the next sweep.
            if (now >= expireTime) {
                cacheMap.remove(key);
                return null;
            }

            return cachable.getData();
        }

        return null;
    }

    @Override
    public List<T> getListFromCache(String key) {
        CachableList<T> value = listCacheMap.get(key);

        if (null != value) {
            long expireTime = value.getExpireTimestamp();
            long now = System.currentTimeMillis();

            if (now >= expireTime) {
                listCacheMap.remove(key);
                return null;
            }

            return value.getList();
        }

        return null;
    }

    @Override
    public void removeFromCache(String key) {
        cacheMap.remove(key);
    }

    @Override
    public void removeListFromCache(String key) {
        listCacheMap.remove(key);
    }

    @Override
    public void setExpireTimeInSecond(long expireTimeInSecond) {
        this.expireTimeInSecond = expireTimeInSecond;
    }

    @Override
    public void setExpireTimeInMinute(long expireTimeInMinute) {
        // For example, 5 minutes becomes 300 seconds.
        this.expireTimeInSecond = expireTimeInMinute * 60;
    }

    public void setCheckTimeInSecond(long checkTimeInSecond) {
        this.checkTimeInSecond = checkTimeInSecond;
    }

    public void setCheckTimeInMinute(long checkTimeInMinute) {
        this.checkTimeInSecond = checkTimeInMinute * 60;
    }

    public void init() throws Exception {
        if (checkTimeInSecond > 0) {
            // The first run comes after one interval, then repeats every interval; for 600 seconds
            // both delays are 600000 ms.
            timer.schedule(this, checkTimeInSecond * 1000, checkTimeInSecond * 1000);
        }
    }
}
