/*
 * Represents a peer that a driver can send requests to, in two forms. Reality wraps a connected
 * channel and writes Ask objects to it. Promise stands in while the connection is still being set
 * up, and forwards each call to the context it is later completed with. Whoever creates a Promise
 * must finish it with setSuccess, setFailure or cancel. Until then, channel() blocks and ask()
 * queues a listener. If the promise fails or is cancelled, each queued ask is answered locally
 * with a 503 response that carries the reason IP.
 */
package com.selrovel.protocol.transport;

import com.selrovel.protocol.Content;
import com.selrovel.protocol.Context;
import com.selrovel.protocol.LWP;
import com.selrovel.protocol.ReplyOn;
import com.selrovel.protocol.ReplyOnDriver;
import com.selrovel.protocol.Request;
import com.selrovel.protocol.Response;
import com.selrovel.protocol.headers.Transport;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.util.concurrent.DefaultPromise;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;
import io.netty.util.concurrent.GlobalEventExecutor;

/**
 * 当只有ReplyOn的情况下, 在driver内部一般要把context保持到ConnectedContext, 这样才便于主动请求
 * 但如果状态是异步的(刚建立长连接), 那么ReplyOn对应的context应该是promise状态的
 */
public abstract class ConnectedContext implements Context {

    public static ConnectedContext promise() {
        return new Promise();
    }

    public static ConnectedContext reality(Channel channel) {
        return new Reality(channel);
    }

    public abstract Channel channel();

    public abstract String reasonIp();

    public abstract void ask(Request request, ReplyOn callback);

    static class Reality extends ConnectedContext {

        private final Channel channel;

        @Override
        public Channel channel() {
            return channel;
        }

        Reality(Channel channel) {
            this.channel = channel;
        }

        /**
         * A live channel carries no reason IP, so only Promise supplies one for error replies.
         */
        @Override
        public String reasonIp() {
            return null;
        }

        @Override
        public void ask(Request request, ReplyOn callback) {
            // The Ask carries the callback's timeout and unit. If the write fails,
            // CLOSE_ON_FAILURE closes the channel.
            channel.writeAndFlush(new Ask(request, new ReplyOnDriver(callback), callback.timeout(), callback.timeunit()))
                    .addListener(ChannelFutureListener.CLOSE_ON_FAILURE);
        }

        @Override
        public String toString() {
            return channel.remoteAddress().toString();
        }

        /**
         * Two Reality objects are equal exactly when they wrap the same channel, matching
         * hashCode. This lets them act as per-connection keys in maps and sets.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final Reality that = (Reality) o;

            if (!channel.equals(that.channel)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return channel.hashCode();
        }
    }


    public static class Promise extends ConnectedContext {

        /**
         * Backed by GlobalEventExecutor, so listener callbacks may run on its thread rather than
         * on a channel event loop.
         */
        final DefaultPromise<ConnectedContext> promise =
                new DefaultPromise<ConnectedContext>(GlobalEventExecutor.INSTANCE);
        Promise() {}

        private ConnectedContext context;

        /**
         * syncUninterruptibly blocks until the promise completes and rethrows its failure cause.
         * The context it yields may itself be a Promise, so this call can block a second time.
         */
        @Override
        public Channel channel() {
            //再进一步的context继续获取到的也可能是promise类型的
            return promise.syncUninterruptibly().getNow().channel();
        }

        /**
         * Should be set before the promise fails, so that the 503 message and X_REASON_IP header
         * name the peer.
         */
        private String reasonIp;

        @Override
        public String reasonIp() {
            return reasonIp;
        }

        public void setReasonIp(String reasonIp) {
            this.reasonIp = reasonIp;
        }

        @Override
        public void ask(final Request request, final ReplyOn callback) {
            // Fast path when the promise has already succeeded: the call is forwarded directly.
            if (promise.isSuccess()) {
                promise.getNow().ask(request, callback);
            } else {
                promise.addListener(new GenericFutureListener<Future<? super ConnectedContext>>() {
                    @Override
                    public void operationComplete(Future<? super ConnectedContext> future) throws Exception {
                        // The listener detaches itself after its one run, so the promise does not
                        // keep holding it.
                        promise.removeListener(this);
                        if (future.isSuccess()) {
                            promise.getNow().ask(request, callback);
                        } else {
                            // 503-01 reports a failed setup and 503-02 a cancellation. A cancelled
                            // future is also unsuccessful, so the cancelled check must override
                            // the failure message.
                            String msg = "[503-01] ConnectedContext service unavailable, ip=" + reasonIp();
                            //有可能暂时不可用有可能初始化的时候失败了
                            if (future.isCancelled()) {
                                msg = "[503-02] ConnectedContext promise cancelled, ip=" + reasonIp();
                            }
                            // The status class is fully qualified because the header Transport is
                            // imported under the same simple name.
                            final Response response = LWP.response(com.selrovel.protocol.status.Transport.SERVICE_UNAVAILABLE)
                                    .body(Content.content(msg))
                                    .set(Transport.X_REASON_IP, reasonIp());
                            new ReplyOnDriver(callback).received(response);
                        }
                    }
                });
            }
        }

        /**
         * The field is stored before the promise completes, so getContext already returns it by
         * the time listeners run. A second call throws from DefaultPromise.
         */
        public void setSuccess(ConnectedContext context) {
            this.context = context;
            promise.setSuccess(context);
        }

        public void setFailure(Throwable throwable) {
            promise.setFailure(throwable);
        }

        public io.netty.util.concurrent.Promise<ConnectedContext> addListener(GenericFutureListener<? extends Future<ConnectedContext>> listener) {
            return promise.addListener(listener);
        }

        /**
         * Succeeds only while the promise is still pending. Any asks waiting on it are then
         * answered with 503-02.
         */
        public boolean cancel() {
            return promise.cancel(true);
        }

        /**
         * Null until setSuccess is called, and stays null on failure or cancellation.
         */
        public ConnectedContext getContext() {
            return context;
        }

    }


}
