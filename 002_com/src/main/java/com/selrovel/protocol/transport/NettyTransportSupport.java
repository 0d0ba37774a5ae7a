/*
 * Sets up Netty servers and clients that share one pipeline layout. listen binds a server and
 * connect opens a client channel, and both hand initialize a URI, a mode flag and a factory for
 * the Listen that ends the pipeline. initialize builds each new channel's handlers in order: TLS
 * when the scheme is tls, crypto codecs from a class named by a system property, framing, logging,
 * compression, heartbeat and message dispatch. Subclasses supply the channel classes and the two
 * event loop groups, and close shuts down whichever groups were stored in the protected fields.
 * The TLS certificate service is static and is read at every channel setup.
 */
package com.selrovel.protocol.transport;

import com.selrovel.protocol.Context;
import com.selrovel.protocol.Listen;
import com.selrovel.protocol.ListenDriver;
import com.selrovel.protocol.Request;
import com.google.common.base.Strings;
import com.google.common.primitives.Ints;
import com.google.common.util.concurrent.Callables;

import io.netty.bootstrap.Bootstrap;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.ServerChannel;
import io.netty.handler.ssl.SslContext;
import io.netty.util.internal.logging.InternalLogger;
import io.netty.util.internal.logging.InternalLoggerFactory;

import java.lang.reflect.Constructor;
import java.net.URI;
import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Nullable;

public abstract class NettyTransportSupport {
    /**
     * No-op listener handed to every connection made through the two-argument connect, so
     * unhandled requests and errors on those channels are dropped silently.
     */
    private final static Listen IGNORE_LISTEN = new Listen() {
        public void unhandled(Request request, Context context) {}
        public void caught(Throwable t, Context context) {}
    };

    /**
     * Created with getClass(), so log lines carry the name of the concrete subclass.
     */
    final InternalLogger logger = InternalLoggerFactory.getInstance(getClass());

    /**
     * Set once in the static block below; null means no crypto handlers are added to any pipeline.
     */
    private static CryptoCodec CRYPTO_CODEC;

    /**
     * Stays null until the subclass group getter creates it; close skips a null group.
     */
    protected EventLoopGroup serverEventLoopGroup;
    protected EventLoopGroup clientEventLoopGroup;

    /**
     * Static, so one service serves every instance; it must be set through setSslCertService
     * before a tls server sets up a channel, or that setup throws.
     */
    private static SslCertService sslCertService;

    protected NettyTransportSupport() {
    }

    static {
        // The class named here needs a no-argument constructor, which may be private because it is
        // made accessible. Any loading failure throws an Error out of the static initializer, so
        // this class fails to initialize instead of running without the codec.
        String className = System.getProperty("lwp.transport.crypto.codec");
        if (Strings.isNullOrEmpty(className)) {
            CRYPTO_CODEC = null;
        } else {
            try {
                Constructor c = Class.forName(className).getDeclaredConstructor();
                c.setAccessible(true);
                CRYPTO_CODEC = (CryptoCodec) c.newInstance();
            } catch (Exception e) {
                throw new Error("Failed to load crypto codec class", e);
            }
        }
    }

    public void close() {
        // A process that only connected, or only listened, has made one of the two groups.
        if (serverEventLoopGroup != null) {
            serverEventLoopGroup.shutdownGracefully();
        }
        if (clientEventLoopGroup != null) {
            clientEventLoopGroup.shutdownGracefully();
        }
        // Also stops the shared hashing timer in LwpUtils, so close affects every user of that
        // timer in the process.
        LwpUtils.HASHING_TIMER.stop();
    }

    /**
     * Blocks until the bind finishes and rethrows a bind failure. Unlike connect, the port is
     * passed as given, with no default when the URI omits it.
     */
    public void listen(URI uri, Callable<? extends Listen> listenCreator) {
        newServerBootStrap()
                .group(getServerEventGroup())
                .channel(serverChannelClass())
                .childHandler(initialize(uri, false, listenCreator))
                .bind(uri.getHost(), uri.getPort())
                .syncUninterruptibly();
    }

    /**
     * Connects with the no-op listener, for callers that only send and need no handling of inbound
     * requests.
     */
    public void connect(final URI uri, final ConnectedContext.Promise promise) {
        connect(uri, promise, Callables.returning(IGNORE_LISTEN));
    }
    public void connect(final URI uri, final ConnectedContext.Promise promise, Callable<? extends Listen> listenCreator) {
        ChannelFuture channelFuture = newBootstrap()
                .group(getClientEventGroup())
                .channel(channelClass())
                .handler(initialize(uri, true, listenCreator))
                .remoteAddress(uri.getHost(), uri.getPort() == -1 ? 80 : uri.getPort())
                .connect();
        channelFuture.addListener(new ChannelFutureListener() {
            public void operationComplete(ChannelFuture future) {
                // Every outcome records the same host:port string on the promise before completing
                // it, so failure reports can name the target.
                final String uriString = uri.getHost() + ":" + (uri.getPort() == -1 ? 80 : uri.getPort());
                if (future.isSuccess()) {
                    logger.info("[NettyTransportSupport] Connect {} was success.", uri);
                    promise.setReasonIp(uriString);
                    promise.setSuccess(ConnectedContext.reality(future.channel()));
                } else if (future.isCancelled()) {
                    logger.warn("[NettyTransportSupport] Connect {} was cancelled.", uri);
                    promise.setReasonIp(uriString);
                    promise.cancel();
                } else {
                    logger.warn("[NettyTransportSupport] Connect {} was failure", uri, future.cause());
                    promise.setReasonIp(uriString);
                    promise.setFailure(future.cause());
                }
            }
        });
    }

    /**
     * Buffer sizes come from system properties read on each call, falling back to
     * TransportConstants; a value that is not an integer also falls back, since Integer.getInteger
     * returns the default then.
     */
    protected ServerBootstrap newServerBootStrap() {
        int tcpReceiveBufferSize = Integer.getInteger("lwp.tcp.receive.buffer", TransportConstants.LWP_RECEIVER_BUFFER_SIZE);
        int tcpSendBufferSize = Integer.getInteger("lwp.tcp.send.buffer", TransportConstants.LWP_SEND_BUFFER_SIZE);
        logger.info("[NettyTransportSupport] lwp server receive buffer size {}bytes, send buffer size {}bytes",
                tcpReceiveBufferSize, tcpSendBufferSize);
        return new ServerBootstrap()
                .option(ChannelOption.SO_REUSEADDR, true)
                .option(ChannelOption.SO_BACKLOG, 300000)
                .childOption(ChannelOption.SO_KEEPALIVE, true)
                .childOption(ChannelOption.SO_LINGER, -1)
                .childOption(ChannelOption.TCP_NODELAY, true)
                .childOption(ChannelOption.WRITE_BUFFER_HIGH_WATER_MARK, 32 * 1024)// 32k
                .childOption(ChannelOption.WRITE_BUFFER_HIGH_WATER_MARK, 64 * 1024)// 64k
                .childOption(ChannelOption.SO_SNDBUF, tcpSendBufferSize)
                .childOption(ChannelOption.SO_RCVBUF, tcpReceiveBufferSize);
    }

    /**
     * Same property lookup as the server side; the 1000 ms connect timeout means an unreachable
     * host ends in the failure branch of connect after about one second.
     */
    protected Bootstrap newBootstrap() {
        int tcpReceiveBufferSize = Integer.getInteger("lwp.tcp.receive.buffer", TransportConstants.LWP_RECEIVER_BUFFER_SIZE);
        int tcpSendBufferSize = Integer.getInteger("lwp.tcp.send.buffer", TransportConstants.LWP_SEND_BUFFER_SIZE);
        logger.info("[NettyTransportSupport] lwp client receive buffer size {}bytes, send buffer size {}bytes",
                tcpReceiveBufferSize, tcpSendBufferSize);
        return new Bootstrap()
                .option(ChannelOption.SO_LINGER, -1)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 1000)
                .option(ChannelOption.SO_KEEPALIVE, true)
                .option(ChannelOption.TCP_NODELAY, true)
                .option(ChannelOption.SO_SNDBUF, tcpSendBufferSize)
                .option(ChannelOption.WRITE_BUFFER_HIGH_WATER_MARK, 32 * 1024)
                .option(ChannelOption.WRITE_BUFFER_HIGH_WATER_MARK, 64 * 1024)
                .option(ChannelOption.SO_RCVBUF, tcpReceiveBufferSize);
    }

    /**
     * Runs once per accepted or opened channel, so every channel gets fresh handler instances, a
     * freshly built SslContext on tls, and its own Listen from listenCreator. Inbound bytes pass
     * TLS, then crypto, then the message decoder before logging, compression, heartbeat and
     * dispatch; outbound data takes the reverse path.
     */
    protected ChannelHandler initialize(final URI uri, final boolean isClientMode, final Callable<? extends Listen> listenCreator) {
        return new ChannelInitializer<Channel>() {
            @SuppressWarnings({"unchecked"})
            @Override
            protected void initChannel(Channel ch) throws Exception {
                ChannelPipeline pipeline = ch.pipeline();
                // Error logging sits at both ends of the pipeline, so an exception is logged
                // before any other handler sees it and again after all have passed it on.
                pipeline.addLast(new ErrorLoggingHandler());

                String scheme = getScheme(uri);
                // The scheme is lowercased first, so "TLS" also matches; the server side fails
                // here when no certificate service has been set, while a client proceeds with a
                // null service.
                if ("tls".equals(scheme)) {
                    if (!isClientMode && sslCertService == null) {
                        throw new IllegalArgumentException("tls SslCertService empty");
                    }
                    SslContext sslCtx;
                    // TlsUtils takes isServer, so the flag is inverted: client mode builds a
                    // client context and server mode a server context.
                    if(isClientMode) {
                        sslCtx = TlsUtils.buildSslContext(false, sslCertService);
                    } else {
                        sslCtx = TlsUtils.buildSslContext(true, sslCertService);
                    }
                    pipeline.addLast("ssl", sslCtx.newHandler(ch.alloc()));
                }

                List<ChannelHandler> cryptoCodeHandlerList = null;
                if(CRYPTO_CODEC != null) {
                    cryptoCodeHandlerList = CRYPTO_CODEC.newCodecHandlers(uri, isClientMode);
                }

                // A codec that returns null or an empty list leaves the pipeline without crypto
                // and without the crypto logging handler.
                if (cryptoCodeHandlerList != null && cryptoCodeHandlerList.size() > 0) {
                    pipeline.addLast(new CryptoLoggingHandler(scheme));
                    for(ChannelHandler cryptoCodeHandler : cryptoCodeHandlerList) {
                        pipeline.addLast(cryptoCodeHandler);
                    }
                }

                pipeline.addLast(new MessageDecoder());
                pipeline.addLast(new MessageEncoder());

                ChannelHandler accessHandler = accessLogHandler();
                if (accessHandler != null) {
                    pipeline.addLast(accessHandler);
                }
                ChannelHandler logging = loggingHandler();
                if (logging != null) {
                    pipeline.addLast(logging);
                }

                // A threshold that does not parse as an int, such as "abc", falls back to 150, the
                // same as the property's default.
                String compressThreshold = System.getProperty("lwp.compress.threshold", "150");
                Integer compressThresholdSize = Ints.tryParse(compressThreshold);
                CompressHandler compress = newCompressHandler(compressThresholdSize == null ? 150 : compressThresholdSize);
                if (compress != null) {
                    pipeline.addLast(compress);
                }
                // Gets the scheme as written in the URI, not the lowercased one used for the TLS
                // check.
                pipeline.addLast(new ViaHandler(uri.getScheme()));

                // heartbeat handlers
                String heartbeatSecString = System.getProperty("lwp.trafficDelaySeconds", "60");
                Integer heartbeatSecondsInteger = Ints.tryParse(heartbeatSecString);
                int heartbeatSeconds = heartbeatSecondsInteger == null ? 60 : heartbeatSecondsInteger;
                // True only when the property equals "true", ignoring case; then the graceful
                // offline handler replaces heartbeats on both sides.
                boolean disableHeartbeat = Boolean.getBoolean("lwp.disableHeartbeat");
                if (disableHeartbeat) {
                    pipeline.addLast(new GracefulOfflineHandler());
                } else {
                    // The server side answers the client's heartbeats and sends none itself.
                    pipeline.addLast(new HeartbeatNgHandler(isClientMode ? heartbeatSeconds : 0));
                }

                // Calls listenCreator here, so an exception from the factory propagates out of
                // initChannel for this channel.
                pipeline.addLast(newMessageHandler(listenCreator));
                pipeline.addLast(new ErrorLoggingHandler());
            }
        };
    }

    /**
     * The lowercased result decides the TLS branch and is handed to CryptoLoggingHandler.
     */
    protected String getScheme(final URI uri) {
        return uri.getScheme().toLowerCase();
    }

    /**
     * A subclass may return null to leave compression out, since initialize adds the handler only
     * when it is non-null.
     */
    protected CompressHandler newCompressHandler(int compressThreshold) {
        return new CompressHandler(compressThreshold);
    }

    /**
     * Any non-empty value of wire.log.forbidden disables message logging, including "false"; the
     * null return leaves the handler out of the pipeline.
     */
    @Nullable
    protected ChannelHandler loggingHandler() {
        if (Strings.isNullOrEmpty(System.getProperty("wire.log.forbidden"))) {
            return new MessageLoggingHandler();
        }
        return null;
    }

    /**
     * Same rule with access.log.forbidden: any non-empty value drops the access log handler.
     */
    @Nullable
    protected ChannelHandler accessLogHandler() {
        if (Strings.isNullOrEmpty(System.getProperty("access.log.forbidden"))) {
            return new LogAccessHandler();
        }
        return null;
    }

    /**
     * Each call creates a new Listen unless the callable returns a shared one, as it does for
     * IGNORE_LISTEN, and wraps it with ListenDriver.drive in the final message handler.
     */
    protected ChannelHandler newMessageHandler(Callable<? extends Listen> listenCreator) throws Exception {
        return new MessageHandler(ListenDriver.drive(listenCreator.call()));
    }

    /**
     * Subclasses choose the transport here; the channel classes have to match the type of event
     * loop group they return, as Netty requires.
     */
    protected abstract Class<? extends Channel> channelClass();
    protected abstract Class<? extends ServerChannel> serverChannelClass();
    /**
     * close shuts down only groups stored in serverEventLoopGroup and clientEventLoopGroup; a
     * group kept anywhere else is left running.
     */
    protected abstract EventLoopGroup getServerEventGroup();
    protected abstract EventLoopGroup getClientEventGroup();

    /**
     * Replaces the service for all instances; channels set up afterwards use the new one, while
     * existing channels keep the contexts already built.
     */
    public static void setSslCertService(SslCertService sslCertService) {
        NettyTransportSupport.sslCertService = sslCertService;
    }
}
