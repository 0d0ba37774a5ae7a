/*
 * Holds a stream id, a mid string and the Netty channel for one stream; only mid and channel can
 * be read back.
 */
package com.selrovel.protocol.transport;

import io.netty.channel.Channel;

public class StreamContext {
    private String streamId;
    private String mid;
    private Channel channel;

    public StreamContext(String streamId, Channel channel, String mid) {
        this.streamId = streamId;
        this.channel = channel;
        this.mid = mid;
    }

    public String getMid() {
        return mid;
    }

    public Channel getChannel() {
        return channel;
    }
}//end StreamContext
