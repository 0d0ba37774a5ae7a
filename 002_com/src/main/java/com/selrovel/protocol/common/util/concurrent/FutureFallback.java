package com.selrovel.protocol.common.util.concurrent;

import com.selrovel.protocol.common.annotations.Beta;

/**
 * Given a failure cause, create returns another future, or may throw.
 */
@Beta
public interface FutureFallback<V> {

    public ListenableFuture<V> create(Throwable t) throws Exception;
}
