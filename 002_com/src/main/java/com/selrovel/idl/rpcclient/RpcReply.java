/*
 * Callback for an RPC result: getType names the type to decode into, onSuccess takes the value,
 * caught takes the error or cause, and filters adjust the request.
 */
package com.selrovel.idl.rpcclient;

import com.selrovel.idl.service.ResultError;

import java.lang.reflect.Type;
import java.util.List;

public interface RpcReply<T> {

    Type getType();

    void onSuccess(T v);

    void caught(ResultError resultError, Throwable cause);

    void addFilter(RpcInvokeFilter invokeFilter);

    List<RpcInvokeFilter> getInvokerChain();

}
