package com.selrovel.protocol;

import io.netty.channel.Channel;

import javax.annotation.Nullable;

/**
 * LWP RequestFilter Interface, using for filter request
 */
public interface RequestFilter {

    /**
     * invoker for filter request
     *
     * @param request request from remote
     * @param channel the channel the request arrived on
     * @return request will be consumed if filterResult is not null
     */
    @Nullable
    public FilterResult invoke(Request request, Channel channel);
}
