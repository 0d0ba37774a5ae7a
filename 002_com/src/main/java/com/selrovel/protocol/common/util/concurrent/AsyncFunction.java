package com.selrovel.protocol.common.util.concurrent;

/**
 * Maps an input to a future result; apply may also throw directly.
 */
public interface AsyncFunction<I, O> {

    public ListenableFuture<O> apply(I input) throws Exception;
}
