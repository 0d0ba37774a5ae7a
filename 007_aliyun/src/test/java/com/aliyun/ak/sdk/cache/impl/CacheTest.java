/*
 * Checks three caches. MemoryCache drops entries saved with 0 once its run() sweep runs. TairCache
 * instances built on one TairManager, namespace and prefix see each other's entries.
 * EnhancedCache, on a memory miss, reads Tair and copies the value back into memory.
 */
package com.aliyun.ak.sdk.cache.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.taobao.tair.TairManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CacheTest {

    private static final List<String> LIST = Arrays.asList("p", "q");

    @Test
    public void memoryCacheDropsExpiredEntries() {
        MemoryCache<String> cache = new MemoryCache<String>();
        cache.saveToCache("a", "x");
        // Entries given 0 as the third argument are the ones expected to be gone after run(). "a",
        // saved with no third argument, and "l", saved with 60, are expected to remain.
        cache.saveToCache("b", "y", 0);
        cache.saveListToCache("l", LIST, 60);
        cache.saveListToCache("m", LIST, 0);

        assertEquals("x", cache.getFromCache("a"));
        assertEquals(LIST, cache.getListFromCache("l"));
        cache.run();
        // One object and one list are left: "a" and "l".
        assertEquals(1, cache.objectSize());
        assertEquals(1, cache.listSize());
        assertNull(cache.getFromCache("b"));
        assertNull(cache.getListFromCache("m"));
    }

    @Test
    public void tairCacheKeepsValuesAndListsInTair() {
        TairManager tairManager = new TairManager();
        TairCache<String> cache = tairCache(tairManager);
        cache.saveToCache("a", "x");
        // Saved with 0, "b" is expected to be unreadable from the second instance.
        cache.saveToCache("b", "y", 0);
        cache.saveListToCache("l", LIST, 60);

        // A second instance on the same TairManager reads what the first one wrote, so entries
        // live in Tair and not in the instance.
        TairCache<String> other = tairCache(tairManager);
        assertEquals("x", other.getFromCache("a"));
        assertNull(other.getFromCache("b"));
        assertEquals(LIST, other.getListFromCache("l"));
        other.removeListFromCache("l");
        // A list removed through one instance is gone for the other as well.
        assertNull(cache.getListFromCache("l"));
    }

    @Test
    public void enhancedCacheReadsTairOnAMemoryMiss() {
        MemoryCache<String> memory = new MemoryCache<String>();
        EnhancedCache<String> cache = new EnhancedCache<String>();
        cache.setMemoryCache(memory);
        cache.setTairCache(tairCache(new TairManager()));
        cache.saveToCache("a", "x");
        cache.saveListToCache("l", LIST);
        // Removing from memory alone forces the EnhancedCache reads below to fall through to Tair.
        memory.removeFromCache("a");
        memory.removeListFromCache("l");

        assertEquals("x", cache.getFromCache("a"));
        assertEquals(LIST, cache.getListFromCache("l"));
        // The Tair hits have been written back into the memory cache.
        assertEquals("x", memory.getFromCache("a"));
        assertEquals(LIST, memory.getListFromCache("l"));
        cache.removeFromCache("a");
        assertNull(cache.getFromCache("a"));
    }

    /**
     * Fixes namespace 3 and prefix "ak", so every cache built here addresses the same Tair
     * entries.
     */
    private static TairCache<String> tairCache(TairManager tairManager) {
        TairCache<String> cache = new TairCache<String>();
        cache.setTairManager(tairManager);
        cache.setTairNamespace(3);
        cache.setKeyPrefix("ak");
        return cache;
    }
}
