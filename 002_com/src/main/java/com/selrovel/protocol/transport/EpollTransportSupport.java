/*
 * Variant of NettyTransportSupport that uses Netty's native epoll transport for both event loop
 * groups and channel types, so the native epoll library must be loadable. The server and client
 * groups are each created lazily on first request and then reused. Each is sized to the machine's
 * processor count.
 */
package com.selrovel.protocol.transport;

import io.netty.channel.Channel;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.ServerChannel;
import io.netty.channel.epoll.EpollEventLoopGroup;
import io.netty.channel.epoll.EpollServerSocketChannel;
import io.netty.channel.epoll.EpollSocketChannel;
import io.netty.util.concurrent.DefaultThreadFactory;

public class EpollTransportSupport extends NettyTransportSupport {

    @Override
    public EventLoopGroup getServerEventGroup() {
        // The thread count equals the available processors, so an 8-core machine gets 8 event loop
        // threads.
        int cpuCore = Runtime.getRuntime().availableProcessors();
        // The first null check skips the lock once the group exists. The second check, inside the
        // lock, makes concurrent first callers share one group.
        if (serverEventLoopGroup == null) {
            synchronized (this) {
                return serverEventLoopGroup == null ? (serverEventLoopGroup =
                        new EpollEventLoopGroup(cpuCore, new DefaultThreadFactory("lwp-epoll-server-core"))) : serverEventLoopGroup;
            }
        }
        return serverEventLoopGroup;
    }

    @Override
    public EventLoopGroup getClientEventGroup() {
        int cpuCore = Runtime.getRuntime().availableProcessors();
        if (clientEventLoopGroup == null) {
            synchronized (this) {
                return clientEventLoopGroup == null ? (clientEventLoopGroup =
                        new EpollEventLoopGroup(cpuCore, new DefaultThreadFactory("lwp-epoll-client-core"))) : clientEventLoopGroup;
            }
        }
        return clientEventLoopGroup;
    }

    /**
     * Channel classes must match the epoll groups, because Netty rejects registering an epoll
     * channel with a non-epoll event loop.
     */
    @Override
    protected Class<? extends Channel> channelClass() {
        return EpollSocketChannel.class;
    }

    @Override
    protected Class<? extends ServerChannel> serverChannelClass() {
        return EpollServerSocketChannel.class;
    }
}
