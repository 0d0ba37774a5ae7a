package com.selrovel.protocol.common.util.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * A future that also takes listeners, each run on its own executor.
 */
public interface ListenableFuture<V> extends Future<V> {

    public void addListener(Runnable listener, Executor executor);
}
