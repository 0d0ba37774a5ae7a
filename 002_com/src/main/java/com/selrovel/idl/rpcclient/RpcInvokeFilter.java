/*
 * Takes an outgoing Request and returns the Request to use in its place.
 */
package com.selrovel.idl.rpcclient;

import com.selrovel.protocol.Request;

public interface RpcInvokeFilter {

    Request doFilter(Request request);
}
