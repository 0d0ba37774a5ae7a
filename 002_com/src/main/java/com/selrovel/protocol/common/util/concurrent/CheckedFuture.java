package com.selrovel.protocol.common.util.concurrent;

import com.google.common.annotations.Beta;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * checkedGet waits for the value and reports failure as the exception type X.
 */
@Beta
public interface CheckedFuture<V, X extends Exception> extends ListenableFuture<V> {

    public V checkedGet() throws X;

    public V checkedGet(long timeout, TimeUnit unit) throws TimeoutException, X;
}
