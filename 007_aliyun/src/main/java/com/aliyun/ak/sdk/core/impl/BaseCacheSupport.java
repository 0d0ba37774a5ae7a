/*
 * Shared cache state for the readers: caching is on by default, and cacheProvider stays null until
 * it is set or filled in by a subclass's init().
 */
package com.aliyun.ak.sdk.core.impl;

import com.aliyun.ak.sdk.cache.ICacheProvider;

public class BaseCacheSupport<T> {
    protected boolean cacheEnabled = true;
    protected ICacheProvider<T> cacheProvider;

    public ICacheProvider<T> getCacheProvider() {
        return cacheProvider;
    }

    public void setCacheProvider(ICacheProvider<T> cacheProvider) {
        this.cacheProvider = cacheProvider;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }
}
