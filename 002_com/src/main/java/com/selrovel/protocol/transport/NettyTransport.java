/*
 * Implements the protocol transport over Netty. It keeps one shared connection per URI, optional
 * fixed-size connection pools per URI, and the set of URIs bound for listening. Connections are
 * created lazily as promise contexts: putIfAbsent decides which caller starts the connect, and
 * every caller then asks on the stored context. Listeners on each promise drop its map entry when
 * the connect fails or the channel later closes, so the next ask for that URI starts a new
 * connection. Socket work goes to an NIO or epoll support object chosen at construction.
 */
package com.selrovel.protocol.transport;

import com.selrovel.protocol.Context;
import com.selrovel.protocol.Listen;
import com.selrovel.protocol.ReplyOn;
import com.selrovel.protocol.Request;
import com.selrovel.protocol.Response;
import com.selrovel.protocol.Transport;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;
import io.netty.util.internal.logging.InternalLogger;
import io.netty.util.internal.logging.InternalLoggerFactory;

import java.net.URI;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.concurrent.GuardedBy;

public class NettyTransport implements Transport {

    /**
     * Read only when an instance is constructed, so changing it affects transports created
     * afterwards, not existing ones.
     */
    public static volatile boolean USE_NATIVE_EVENT_LOOP = false;
    /**
     * Bound URIs, held in a plain HashSet; the shown code writes it only inside the synchronized
     * bind and close.
     */
    @GuardedBy("this")
    private final Set<URI> listened;

    /**
     * One shared connection per URI, stored as a promise context from the moment its connect
     * starts.
     */
    private final ConcurrentMap<URI, ConnectedContext> connected;

    /**
     * Round-robin pools per URI for the poolSize variants. The pool size is fixed by whichever
     * call creates the pool.
     */
    private final ConcurrentMap<URI, SimpleClientPool> connectedPool;

    protected final NettyTransportSupport transportSupport;

    final InternalLogger logger = InternalLoggerFactory.getInstance(getClass());


    public NettyTransport() {
        this.transportSupport = transportSupport();
        this.listened = Sets.newHashSet();
        this.connected = Maps.newConcurrentMap();
        this.connectedPool = Maps.newConcurrentMap();
    }

    /**
     * Called from the constructor; the flag selects epoll when true and NIO otherwise.
     */
    protected NettyTransportSupport transportSupport() {
        if (USE_NATIVE_EVENT_LOOP) {
            return new EpollTransportSupport();
        } else {
            return new NioTransportSupport();
        }
    }

    @Override
    public synchronized void close() {
        this.listened.clear();
        this.connected.clear();
        transportSupport.close();
    }

    @Override
    public void ask(URI uri, Request request, ReplyOn callback) {
        // Fast path: an existing context, whether connected or still connecting, takes the ask
        // directly.
        ConnectedContext promise = connected.get(uri);
        if (promise != null) {
            promise.ask(request, callback);
            return;
        }
        promise = ConnectedContext.promise();
        {
            // Only the caller whose promise wins putIfAbsent starts the connect and attaches the
            // removal listener. A losing caller drops its promise and asks on the winner's, so
            // concurrent first asks open a single connection.
            final ConnectedContext pre = connected.putIfAbsent(uri, promise);
            if (pre == null) {
                final ConnectedContext.Promise p = (ConnectedContext.Promise) promise;
                transportSupport.connect(uri, p);

                p.addListener(new RemoveItWhenConnectFailedOrChannelClosed(uri));
                logger.warn("[ConnectedContext] " + "Connecting to " + uri);
                promise.ask(request, callback);
            } else {
                promise = pre;
                promise.ask(request, callback);
            }
        }
    }

    @Override
    public void ask(URI uri, Request request, ReplyOn callback,int poolSize){
        SimpleClientPool context = connectedPool.get(uri);
        if(context !=null){
            ConnectedContext promise = context.borrowClient();
            promise.ask(request,callback);
            return;
        }
        // A pool is built on each miss, but only the one stored by putIfAbsent is used. Later
        // calls for the same URI reuse it whatever poolSize they pass.
        SimpleClientPool client = new SimpleClientPool(uri,poolSize);
        {
            final SimpleClientPool pre = connectedPool.putIfAbsent(uri, client);
            if(pre  == null){
                client.borrowClient().ask(request, callback);
            }
            else{
                pre.borrowClient().ask(request,callback);
            }

        }
    }

    @Override
    public void ask(Context context, Request request, ReplyOn callback) {
        // Any failure, including a context that is not a ConnectedContext, goes to callback.caught
        // instead of being thrown. Listened and borrowed (pooled) contexts both ask on their channel.
        try {
            ConnectedContext hctx = (ConnectedContext) context;
            hctx.ask(request, callback);
        } catch (Throwable t) {
            callback.caught(t);
        }
    }

    /**
     * Only listened contexts can reply; any other context type fails the cast with a
     * ClassCastException thrown to the caller.
     */
    @Override
    public void reply(Context context, Response response) {
        ((ListenedContext) context).reply(response);
    }

    @Override
    public void connect(Iterable<URI> uris, Callable<? extends Listen> listenCreator) {
        for (URI uri : uris) {
            // A URI already in the connected map throws IllegalStateException and stops the loop,
            // leaving the earlier URIs connecting.
            connect(uri, listenCreator);
        }
    }

    @Override
    public synchronized void bind(Iterable<URI> uris, Callable<? extends Listen> listenCreator) {
        // An already-listened URI throws IllegalStateException and aborts the URIs after it; the
        // lock also guards the HashSet that listen writes.
        for (URI uri : uris) {
            listen(uri, listenCreator);
        }
    }

    protected void listen(URI uri, Callable<? extends Listen> listenCreator) {
        Preconditions.checkState(!listened.contains(uri), "Already listened [%s]", uri);
        listened.add(uri);
        transportSupport.listen(uri, listenCreator);
    }

    protected void connect(URI uri, Callable<? extends Listen> listenCreator) {
        // Unlike ask, any existing entry is an error here, including one created lazily by an
        // earlier ask.
        ConnectedContext promise = ConnectedContext.promise();
        {
            final ConnectedContext pre = connected.putIfAbsent(uri, promise);
            Preconditions.checkState(pre == null, "%s already connected", uri);
        }
        transportSupport.connect(uri, (ConnectedContext.Promise) promise, listenCreator);
        ((ConnectedContext.Promise) promise).addListener(new RemoveItWhenConnectFailedOrChannelClosed(uri));
    }

    @Override
    public Context borrowConnect(URI uri, Callable<? extends Listen> listenCreator,int poolSize) {
        // Returns the pool's next round-robin slot; listenCreator is used only when that slot has
        // no context yet and a connect must start.
        SimpleClientPool context = connectedPool.get(uri);
        if(context != null ){
            return context.borrowClient(listenCreator);
        }
        SimpleClientPool client = new SimpleClientPool(uri, poolSize);
        {
            final SimpleClientPool pre = connectedPool.putIfAbsent(uri, client);
            if(pre == null){
                return client.borrowClient(listenCreator);
            }
            else{
                return pre.borrowClient(listenCreator);
            }
        }
    }

    private class RemoveItWhenConnectFailedOrChannelClosed implements GenericFutureListener<Future<ConnectedContext>> {

        private final URI uri;

        public RemoveItWhenConnectFailedOrChannelClosed(URI uri) {
            this.uri = uri;
        }

        @Override
        public void operationComplete(Future<ConnectedContext> future) throws Exception {
            // On success the entry stays until the channel's close future completes; on a failed
            // connect it is removed at once.
            if (future.isSuccess()) {
                ConnectedContext connectedContext = future.getNow();
                connectedContext.channel().closeFuture().addListener(new ChannelFutureListener() {
                    @Override
                    public void operationComplete(ChannelFuture future) throws Exception {
                        connected.remove(uri);
                        logger.warn("[RemoveItWhenConnectFailedOrChannelClosed] {} closed", uri, future.cause());
                    }
                });
            } else {
                connected.remove(uri);
            }
        }
    }

    private class RemoveObjectFailedFromPool implements GenericFutureListener<Future<ConnectedContext>> {

        private final URI uri;
        private final int idx;

        public RemoveObjectFailedFromPool(URI uri, int idx) {
            this.uri = uri;
            this.idx = idx;
        }

        @Override
        public void operationComplete(Future<ConnectedContext> future) throws Exception {
            // Empties slot idx when its connect fails or its channel closes, so the next borrow
            // that lands on it reconnects. The whole pool is dropped once no slot holds a context.
            if (future.isSuccess()) {
                ConnectedContext connectedContext = future.getNow();
                connectedContext.channel().closeFuture().addListener(new ChannelFutureListener() {
                    @Override
                    public void operationComplete(ChannelFuture future) throws Exception {
                        SimpleClientPool pool = connectedPool.get(uri);
                        if(pool !=null){
                            pool.removeClient(idx);
                            logger.warn("[RemoveObjectFailedFromPool] {} closed", uri, future.cause());
                            if(pool.size()<=0){
                                connectedPool.remove(uri);
                                logger.warn("[RemoveObjectFailedFromPool] {} remove out the pool", uri, future.cause());
                            }
                        }
                    }
                });
            } else {
                SimpleClientPool pool = connectedPool.get(uri);
                if(pool !=null){
                    pool.removeClient(idx);
                    if(pool.size()<=0){
                        connectedPool.remove(uri);
                        logger.warn("[RemoveObjectFailedFromPool] {} remove out the pool", uri);
                    }
                }
            }
        }
    }


    private class SimpleClientPool {

        private AtomicLong counter = new AtomicLong(0);
        private final URI uri;
        private final int maxSize;

        private final ConcurrentMap<Integer, ConnectedContext> pool;

        public SimpleClientPool(URI uri, int maxSize) {
            this.uri = uri;
            this.maxSize = maxSize;
            this.pool = Maps.newConcurrentMap();
        }

        public ConnectedContext borrowClient() {
           return borrowClient(null);
        }

        public ConnectedContext borrowClient(Callable<? extends Listen> listenCreator){
            // The counter is incremented before use, so with maxSize 3 the first borrows get slots
            // 1, 2, 0, 1. maxSize must be positive: zero makes the modulo throw
            // ArithmeticException.
            int idx = (int)(counter.incrementAndGet() % maxSize);
            ConnectedContext promise = pool.get(idx);
            if(promise !=null){
                return promise;
            }
            promise = ConnectedContext.promise();
            {
                // Same race as for shared connections: only the putIfAbsent winner starts the
                // connect and registers the slot-removal listener.
                final ConnectedContext pre = pool.putIfAbsent(idx, promise);
                if(pre == null){
                    final ConnectedContext.Promise p = (ConnectedContext.Promise) promise;
                    if(listenCreator != null){
                        transportSupport.connect(uri, p, listenCreator);
                    }
                    else{
                        transportSupport.connect(uri, p);
                    }
                    p.addListener(new RemoveObjectFailedFromPool(uri,idx));
                    logger.warn("[ConnectedContext] " + "Connecting to " + uri);
                }
                else{
                    promise = pre;
                }
                return promise;
            }
        }

        public ConnectedContext removeClient(int idx){
            return pool.remove(idx);
        }

        public int size(){
            return pool.size();
        }

    }

    public ConnectedContext getContext(String uri){
        // URI.create throws IllegalArgumentException on malformed input. The result is null when
        // no shared connection exists for the URI, and pooled connections are not consulted.
        ConnectedContext.Promise promise = (ConnectedContext.Promise) connected.get(URI.create(uri));
        return promise == null ? null : promise.getContext();
    }

}
