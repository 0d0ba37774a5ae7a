/*
 * Factory for the list of channel handlers to install for a URI, on either the client side or the
 * server side.
 */
package com.selrovel.protocol.transport;

import io.netty.channel.ChannelHandler;

import java.net.URI;
import java.util.List;

public interface CryptoCodec {

    public List<ChannelHandler> newCodecHandlers(URI uri, boolean client);

}
