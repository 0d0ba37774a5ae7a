package com.selrovel.protocol.common.util.concurrent;

import javax.annotation.Nullable;

/**
 * Receives a future's outcome; a successful result may be null.
 */
public interface FutureCallback<V> {

    public void onSuccess(@Nullable V result);

    public void onFailure(Throwable t);
}
