package com.selrovel.protocol.common.util.concurrent;

import com.google.common.annotations.Beta;

/**
 * Given a failure cause, create returns another future, or may throw.
 */
@Beta
public interface FutureFallback<V> {

    public ListenableFuture<V> create(Throwable t) throws Exception;
}
