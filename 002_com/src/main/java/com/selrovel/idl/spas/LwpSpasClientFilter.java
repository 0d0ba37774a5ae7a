/*
 * Replaces each outgoing request with the copy that LwpSpasManager signs, wrapped in a
 * FilterResult with no response. When no signed request comes back, the filter returns null
 * instead.
 */
package com.selrovel.idl.spas;

import com.selrovel.protocol.FilterResult;
import com.selrovel.protocol.Request;
import com.selrovel.protocol.RequestFilter;
import com.selrovel.protocol.Response;

import io.netty.channel.Channel;

/**
 * Signs every outgoing request with the spas headers (spas-ak, spas-ver, spas-sign).
 */
public class LwpSpasClientFilter implements RequestFilter {

    @Override
    public FilterResult invoke(Request request, Channel channel) {
        final Request signed = LwpSpasManager.signed(request);
        // signed gives null when either the access key or the secret key is unset.
        if (signed == null) {
            return null;
        }
        return new FilterResult() {
            @Override
            public Response getResponse() {
                return null;
            }

            @Override
            public Request getRequest() {
                return signed;
            }
        };
    }
}
