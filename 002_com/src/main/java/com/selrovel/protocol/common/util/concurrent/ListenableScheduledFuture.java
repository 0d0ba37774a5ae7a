package com.selrovel.protocol.common.util.concurrent;

import com.google.common.annotations.Beta;

import java.util.concurrent.ScheduledFuture;

/**
 * A scheduled future that also accepts listeners, as ListenableFuture does.
 */
@Beta
public interface ListenableScheduledFuture<V> extends ScheduledFuture<V>, ListenableFuture<V> {
}
