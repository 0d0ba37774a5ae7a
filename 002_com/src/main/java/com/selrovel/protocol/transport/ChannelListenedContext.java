/*
 * Context backed by a Netty channel. It exposes the channel and whether the channel will currently
 * accept writes without exceeding its outbound buffer limit.
 */
package com.selrovel.protocol.transport;

import com.selrovel.protocol.Context;

import io.netty.channel.Channel;

public class ChannelListenedContext implements Context {

    private final Channel channel;

    public ChannelListenedContext(Channel channel) {
        this.channel = channel;
    }

    public boolean isWritable() {
        return channel.isWritable();
    }

    public Channel getChannel() {
        return channel;
    }

}
