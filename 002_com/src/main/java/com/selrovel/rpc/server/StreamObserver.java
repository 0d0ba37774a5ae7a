/*
 * Extends AsyncRpcObserver with onPartFinished, which handles one chunk and returns a boolean.
 */
package com.selrovel.rpc.server;

public interface StreamObserver<T> extends AsyncRpcObserver<T> {

    boolean onPartFinished(T data);

}
