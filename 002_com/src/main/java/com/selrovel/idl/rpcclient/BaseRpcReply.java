/*
 * Base for typed RPC replies. It reads the reply's payload type from the subclass's generic
 * superclass and keeps an ordered list of invoke filters.
 */
package com.selrovel.idl.rpcclient;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseRpcReply<T> implements RpcReply<T> {

    private final Type type;

    private final List<RpcInvokeFilter> filterChain = new ArrayList<RpcInvokeFilter>();

    /**
     * The subclass must fix T, as in new BaseRpcReply<String>() {...}, which gives String; a raw
     * subclass throws ClassCastException here.
     */
    public BaseRpcReply() {
        ParameterizedType pt = (ParameterizedType) this.getClass().getGenericSuperclass();
        this.type = pt.getActualTypeArguments()[0];
    }

    @Override
    public Type getType() {
        return this.type;
    }

    @Override
    public void addFilter(RpcInvokeFilter invokeFilter) {
        this.filterChain.add(invokeFilter);
    }

    @Override
    public List<RpcInvokeFilter> getInvokerChain() {
        // Returns the live list, so filters added later show up in it.
        return this.filterChain;
    }

}
