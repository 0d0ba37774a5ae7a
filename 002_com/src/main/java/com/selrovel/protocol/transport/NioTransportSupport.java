/*
 * Supplies the NIO transport for NettyTransportSupport: NIO socket channel classes and two lazily
 * created NioEventLoopGroups, one for servers and one for clients. Each group has one thread per
 * available processor and is stored in the inherited field so close can shut it down.
 */
package com.selrovel.protocol.transport;

import io.netty.channel.Channel;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.ServerChannel;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.util.concurrent.DefaultThreadFactory;

public class NioTransportSupport extends NettyTransportSupport {

    @Override
    public EventLoopGroup getServerEventGroup() {
        // The check, lock, check sequence means concurrent first callers create only one group,
        // and later calls return it without locking. listen passes this single group to
        // ServerBootstrap.group, so it both accepts connections and serves them.
        final int cpuCore = Runtime.getRuntime().availableProcessors();
        if(serverEventLoopGroup == null){
            synchronized (this){
                if(serverEventLoopGroup == null){
                    serverEventLoopGroup =
                            new NioEventLoopGroup(cpuCore, new DefaultThreadFactory("lwp-nio-server-core"));
                }
            }
            return serverEventLoopGroup;
        }else{
            return serverEventLoopGroup;
        }
    }

    @Override
    public EventLoopGroup getClientEventGroup() {
        // Same pattern for the client group, with its own thread name prefix.
        final int cpuCore = Runtime.getRuntime().availableProcessors();
        if(clientEventLoopGroup == null){
            synchronized (this){
                if(clientEventLoopGroup == null){
                    clientEventLoopGroup = new NioEventLoopGroup(cpuCore, new DefaultThreadFactory("lwp-nio-client-core"));
                }
            }
            return clientEventLoopGroup;
        }else{
            return clientEventLoopGroup;
        }
    }

    protected Class<? extends Channel> channelClass() {
        return NioSocketChannel.class;
    }

    protected Class<? extends ServerChannel> serverChannelClass() {
        return NioServerSocketChannel.class;
    }
}
