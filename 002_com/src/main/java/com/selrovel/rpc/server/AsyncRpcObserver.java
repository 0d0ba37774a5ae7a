/*
 * Callback for an async RPC: onFinished receives the result, and onError receives a ServiceError.
 */
package com.selrovel.rpc.server;

public interface AsyncRpcObserver<T> {
    public void onFinished(T result);
    public void onError(ServiceError serviceError);
}
