package com.selrovel.protocol;

import io.netty.channel.Channel;

/**
 * Sees every response that matches a pending request, before its ReplyOn does.
 */
public interface ResponseFilter {

    void invoke(Response response, Channel channel);
}
