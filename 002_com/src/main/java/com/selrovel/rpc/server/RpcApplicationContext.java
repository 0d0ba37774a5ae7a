/*
 * Wires the LWP transport to the service registry and the worker pool through one shared instance.
 * The listener reads the registry and workers fields for every request, so start builds both from
 * the loaded ServiceMeta before it binds any port. For each request, the inner listener resolves
 * the method while building the LwpRequestContext. It then either queues an RpcServiceHandler on
 * the workers or writes the RpcException straight back. start, destroy and getHostName all lock
 * the instance, so none of them runs while another does.
 */
package com.selrovel.rpc.server;

import com.selrovel.idl.LoggerManager;
import com.selrovel.idl.service.SRemote;
import com.selrovel.protocol.Context;
import com.selrovel.protocol.LWP;
import com.selrovel.protocol.Listen;
import com.selrovel.protocol.Request;
import com.selrovel.protocol.transport.HeartbeatNgHandler;
import com.selrovel.protocol.transport.HttpStatusServerHandler;
import com.selrovel.protocol.transport.ListenedContext;
import com.selrovel.protocol.transport.LwpUtils;
import com.selrovel.rpc.server.conf.ProtocolMeta;
import com.selrovel.rpc.server.conf.ServiceMeta;
import com.selrovel.rpc.server.lwp.LwpRequestContext;
import com.selrovel.rpc.server.lwp.LwpResponseContext;
import com.selrovel.rpc.server.utils.RpcResultUtils;
import com.taobao.middleware.logger.Logger;
import com.typesafe.config.Config;
import com.typesafe.config.ConfigFactory;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.HttpServerCodec;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The RPC server of this process: start() reads application.conf (ServiceMeta), registers the
 * services and serves them over LWP on each "lwp" port, each call on the workers; destroy() takes
 * them off the registry and closes LWP. With service.status.port set, the HTTP status page
 * (GET /status.taobao, from HeartbeatNgHandler.statusFile()) is served on that port too. Filters
 * are added to getFilters() and getRpcRejectFilters().
 */
public class RpcApplicationContext {

    /**
     * One logger shared with the rest of the RPC server, used for the status-port line and
     * listener errors.
     */
    private static final Logger logger = LoggerManager.LOGGER;

    /**
     * The single instance that the server code goes through; RpcResultUtils.doFilterAfter reads
     * the filters from here.
     */
    public static final RpcApplicationContext CONTEXT = new RpcApplicationContext();

    public static final String STATUS_PORT_KEY = "service.status.port";

    /**
     * CopyOnWriteArrayList copies its array on each add, so a call iterating the filters never
     * sees a half-made change or gets a ConcurrentModificationException.
     */
    private final List<RpcFilter> filters = new CopyOnWriteArrayList<RpcFilter>();
    private final List<RpcRejectFilter> rpcRejectFilters = new CopyOnWriteArrayList<RpcRejectFilter>();
    /**
     * Volatile because start assigns these under the lock while LWP threads read them without it.
     */
    private volatile RpcServiceRegistry serviceRegistry;
    private volatile RpcWorkers workers;
    private volatile EventLoopGroup statusGroup;
    /**
     * Filled lazily by getHostName under the instance lock and kept for later calls.
     */
    private String hostName;

    public synchronized void start(SRemote... services) {
        ServiceMeta.initWithLocalFile();
        ServiceMeta meta = ServiceMeta.SERVICE_META;
        // The registry and workers exist before the first port is bound, so a request arriving
        // right after the bind finds neither field null.
        serviceRegistry = new RpcServiceRegistry(LwpUtils.getLocalIpString(), meta.getAppName(), meta.getZone(),
                meta.getAccessToken());
        workers = new RpcWorkers(meta);
        for (ProtocolMeta protocol : meta.getProtocolMeta()) {
            if (ProtocolMeta.DEFAULT_PROTOCOL.equalsIgnoreCase(protocol.getName())) {
                LWP.bind("tcp://0.0.0.0:" + protocol.getPort(), new RpcListen());
            }
        }
        serviceRegistry.setServices(Arrays.asList(services));
        // ConfigFactory.load reads the default application config, with JVM system properties
        // overriding it, so the status port can also be set as a system property.
        Config config = ConfigFactory.load();
        if (config.hasPath(STATUS_PORT_KEY)) {
            startStatusServer(config.getInt(STATUS_PORT_KEY));
        }
    }

    private void startStatusServer(int port) {
        // A one-thread group; passing a single group to the bootstrap makes it both accept
        // connections and serve them.
        statusGroup = new NioEventLoopGroup(1);
        new ServerBootstrap().group(statusGroup).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // Each connection gets its own codec and status handler; HttpServerCodec
                        // decodes the request and encodes the reply around the status handler.
                        ch.pipeline().addLast(new HttpServerCodec(), new HttpStatusServerHandler(HeartbeatNgHandler.statusFile()));
                    }
                }).bind(port).syncUninterruptibly();
        // Only reached once the bind succeeded; syncUninterruptibly rethrows a bind failure, such
        // as a port in use, out of start.
        logger.info("status page on port " + port);
    }

    /**
     * Takes the services off the registry first, then closes LWP, then the status loop. The null
     * checks let destroy run before start or without a status port.
     */
    public synchronized void destroy() {
        if (serviceRegistry != null) {
            serviceRegistry.unRegistry();
        }
        LWP.close();
        if (statusGroup != null) {
            statusGroup.shutdownGracefully();
        }
    }

    public RpcServiceRegistry getServiceRegistry() {
        return serviceRegistry;
    }

    public List<RpcFilter> getFilters() {
        return filters;
    }

    public List<RpcRejectFilter> getRpcRejectFilters() {
        return rpcRejectFilters;
    }

    /**
     * Resolves the local host name once; when the lookup throws, the local IP string is stored
     * instead, and later calls return the stored value without looking up again.
     */
    public synchronized String getHostName() {
        if (hostName == null) {
            try {
                hostName = InetAddress.getLocalHost().getHostName();
            } catch (Exception e) {
                hostName = LwpUtils.getLocalIpString();
            }
        }
        return hostName;
    }

    /**
     * Every request is a call: a path that names no registered method is answered 404, a call
     * the busy workers cannot take "server is busy".
     */
    private class RpcListen implements Listen.Sharable {

        @Override
        public void unhandled(Request request, Context context) {
            // The constructor resolves the method from the start line, so a null method() below
            // means the path matched no registered key.
            final LwpRequestContext requestContext = new LwpRequestContext(request, (ListenedContext) context, serviceRegistry);
            final LwpResponseContext responseContext = new LwpResponseContext((ListenedContext) context, requestContext);
            try {
                if (requestContext.method() == null) {
                    // Thrown here so the catch below answers it on the LWP thread, with code "404"
                    // and status 404.
                    throw new RpcException("404", "404 rpc service method not found", 404);
                }
                // The call runs on a worker thread, not on the LWP thread; an RpcException thrown
                // by accept is answered through the same catch.
                workers.accept(new Runnable() {
                    @Override
                    public void run() {
                        new RpcServiceHandler(requestContext, responseContext).handle();
                    }
                });
            } catch (RpcException e) {
                RpcResultUtils.writeException(requestContext, responseContext, e);
            }
        }

        @Override
        public void caught(Throwable t, Context context) {
            // Only logged; no reply is written for a failure reported here.
            logger.error("idl-010", "rpc_listen " + context, t);
        }
    }
}
