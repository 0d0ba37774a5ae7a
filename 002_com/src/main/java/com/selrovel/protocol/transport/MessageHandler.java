/*
 * Matches outgoing LWP requests to their responses on one Netty channel, and passes incoming
 * requests to a listen driver. An outbound Ask gets a fresh message id and goes through the global
 * request filters. It may open or cancel a stream, and a reply timeout is scheduled before it is
 * written. The ask enters the pending map under that id only once the write succeeds. Inbound
 * responses are matched against that map: final ones retire the entry and its timeout, and
 * stream-processing ones restart the timeout. A reply timeout, a stream cancel or the channel
 * closing each ends a pending entry with a synthetic status response.
 */
package com.selrovel.protocol.transport;

import com.selrovel.protocol.Content;
import com.selrovel.protocol.FilterResult;
import com.selrovel.protocol.LWP;
import com.selrovel.protocol.ListenDriver;
import com.selrovel.protocol.ReplyOn;
import com.selrovel.protocol.ReplyOnDriver;
import com.selrovel.protocol.Request;
import com.selrovel.protocol.RequestFilter;
import com.selrovel.protocol.Response;
import com.selrovel.protocol.ResponseFilter;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.selrovel.protocol.headers.MessageId;
import com.selrovel.protocol.headers.Transport;

import io.netty.channel.Channel;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.util.concurrent.Future;
import io.netty.util.internal.logging.InternalLogger;
import io.netty.util.internal.logging.InternalLoggerFactory;

import java.util.List;
import java.util.Map;

import javax.annotation.concurrent.GuardedBy;

/**
 * LWP AckMessage handler
 *
 * 此handler为Unsharable类型，所以将这个对象和channel绑定时，这个对象只能在这个channel上使用
 */
public class MessageHandler extends ChannelDuplexHandler {

    /**
     * Pending replies keyed by message id. An entry exists only from a successful write until a
     * final response, timeout, stream cancel or channel close removes it.
     */
    @GuardedBy("Unsharable channel handler was bound to only one thread")
    private final Map<String, ReplyOnDriverEx> pendings = Maps.newConcurrentMap();

    /**
     * Open streams keyed by stream id. Each records the channel and message id of the request that
     * opened the stream, so a later cancel can find that request.
     */
    private final Map<String, StreamContext> streamPendings = Maps.newConcurrentMap();

    /**
     * Receives inbound requests and channel lifecycle events; the no-argument constructor installs
     * a driver that ignores them.
     */
    @GuardedBy("Unsharable channel handler was bound to only one thread")
    private final ListenDriver driver;

    public MessageHandler() {
        this.driver = ListenDriver.ignoreListen();
    }

    public MessageHandler(ListenDriver driver) {
        this.driver = driver;
    }

    final InternalLogger logger = InternalLoggerFactory.getInstance(getClass());

    @Override
    public void channelRead(final ChannelHandlerContext ctx, Object msg) {

        if (msg instanceof Response) {
            final Response response = (Response) msg;
            final String mid = response.peek(Transport.MID).getId();
            final ReplyOnDriverEx replyOnDriverEx = pendings.get(mid);
            // no pending request for this message id
            if (replyOnDriverEx == null) {
                return;
            }

            // Filters run only for matched responses, before the status code is inspected, and the
            // loop keeps nothing they return. Responses with an unknown or already retired id,
            // such as one arriving after its timeout, were dropped above without reaching any
            // filter.
            List<ResponseFilter> responseFilters = LWP.responseFilters();
            for (ResponseFilter responseFilter : responseFilters) {
                responseFilter.invoke(response, ctx.channel());
            }

            int code = response.startLine().code();
            // A final response (200, 404 and so on) ends the exchange: the pending and stream
            // entries go and the timeout is cancelled, so ReplyTimeout cannot report a second
            // outcome. A code below 200 other than STREAM_PROCESSING leaves both the entry and its
            // running timeout as they are.
            if (code >= 200) {
                pendings.remove(mid);
                String streamId = replyOnDriverEx.getStreamId();
                if (!Strings.isNullOrEmpty(streamId)) {
                    streamPendings.remove(streamId);
                }
                Future<?> future = replyOnDriverEx.getTimeoutFuture();
                if (future != null) {
                    future.cancel(true);
                }
            } else if (code == com.selrovel.protocol.status.Transport.Code.STREAM_PROCESSING) {
                // Each stream-processing response restarts the timeout window, using the ReplyOn's
                // timeout and unit rather than the Ask's. A stream therefore stays pending as long
                // as progress responses keep arriving within that window.
                Future<?> future = replyOnDriverEx.getTimeoutFuture();
                if (future != null) {
                    future.cancel(true);
                }
                ReplyOn replyOn = replyOnDriverEx.getReplyOnDriver().getReplyOn();
                Future<?> newFuture = ctx.channel().eventLoop().schedule(new ReplyTimeout(mid,
                        replyOnDriverEx.getStreamId()), replyOn.timeout(), replyOn.timeunit());
                replyOnDriverEx.setTimeoutFuture(newFuture);
            }

            // Every matched response, interim or final, reaches the caller's driver only after the
            // bookkeeping above.
            replyOnDriverEx.getReplyOnDriver().received(response);
        } else if (msg instanceof Request) {
            final Request request = (Request) msg;
            // The context binds this channel and request, so the driver can reply on the same
            // connection.
            driver.received(request, new ListenedContext(ctx, request));
        }
    }

    @Override
    public void write(final ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        // Only Ask messages are tracked; any other message is written through unchanged.
        if (msg instanceof Ask) {
            final Ask ask = (Ask) msg;
            // Every ask gets a new id, which overwrites any MID the caller set, and responses are
            // later matched on it.
            final String mid = LwpUtils.genMessageId();
            Request request = ask.getRequest()
                    .set(Transport.MID, new MessageId(mid));

            List<RequestFilter> requestFilters = LWP.requestFilters();
            for (RequestFilter requestFilter : requestFilters) {
                // Filters run in order. A null result changes nothing. A result carrying a
                // response short-circuits the ask: the caller receives that response at once, and
                // nothing is written, scheduled or registered. A result carrying a request
                // replaces the request that later filters see.
                FilterResult filterResult = requestFilter.invoke(request, ctx.channel());
                if (filterResult == null) {
                    continue;
                }
                Response response = filterResult.getResponse();
                if (response != null) {
                    ask.getReplyOnDriver().received(response);
                    return;
                }
                Request tmpRequest = filterResult.getRequest();
                if (tmpRequest != null) {
                    request = tmpRequest;
                }
            }

            String stream = request.peek(Transport.STREAM, null);
            String streamId = request.peek(Transport.STREAM_ID, null);
            String sessionId = request.peek(Transport.SID, null);
            // stream=new opens a stream. If the request carries no stream id, one is built from
            // the session id and the message id and written back into the request: session s1 and
            // mid m7 give s1#m7.
            if ("new".equals(stream)) {
                if (Strings.isNullOrEmpty(streamId)) {
                    streamId = sessionId + "#" + mid;
                    request = request.set(Transport.STREAM_ID, streamId);
                }
                StreamContext streamProcessor = new StreamContext(streamId, ctx.channel(), mid);
                streamPendings.put(streamId, streamProcessor);
                logger.info("[lwp-stream] stream id {} created, stream mid {}", streamId, mid);
            } else if ("cancel".equals(stream)) {
                // stream=cancel ends the stream named by the request's stream id; the cancel
                // request itself is still sent as an ordinary ask below.
                cancelStream(request);
            }

            // Scheduled on this channel's event loop before the write, using the MID and stream id
            // of the request as it stands after filtering.
            final Future<?> timeoutFuture = ctx.channel().eventLoop().
                    schedule(new ReplyTimeout(request.peek(Transport.MID).getId(), request.peek(Transport.STREAM_ID, null)),
                            ask.getTimeout(), ask.getTimeunit());

            ChannelFutureListenerImp futureListenerImp = new ChannelFutureListenerImp(timeoutFuture, ask.getReplyOnDriver(), request);
            // Registration in pendings waits for the write promise, so a failed write never leaves
            // an entry behind.
            promise.addListener(futureListenerImp);

            // The filtered, id-stamped request goes downstream in place of the Ask wrapper.
            super.write(ctx, request, promise);
        } else {
            super.write(ctx, msg, promise);
        }
    }

    /**
     * Removing the stream entry first makes a repeated cancel for the same id only log. The
     * opening request is looked up in the MessageHandler of the channel that opened the stream,
     * which need not be the channel carrying the cancel.
     */
    private void cancelStream(final Request request) {
        String streamId = request.peek(Transport.STREAM_ID, null);
        if (Strings.isNullOrEmpty(streamId)) {
            return;
        }

        StreamContext processor = streamPendings.remove(streamId);
        if (processor == null) {
            logger.info("[lwp-stream] {} stream processor empty", streamId);
            return;
        }

        Channel channel = processor.getChannel();
        MessageHandler messageHandler = channel.pipeline().get(MessageHandler.class);
        if (messageHandler == null) {
            logger.info("[lwp-stream] {} message handler empty", streamId);
            return;
        }

        String oriMid = processor.getMid();
        // If the opening request has already finished or timed out, its caller hears nothing more;
        // otherwise it receives REQUEST_CANCELLED and its timeout is cancelled.
        ReplyOnDriverEx oriDriver = messageHandler.pendings.remove(oriMid);
        if (oriDriver != null) {
            logger.info("[lwp-stream] {} stream message cancelled, origin message {}", streamId, oriMid);
            oriDriver.getReplyOnDriver().received(LWP.response(com.selrovel.protocol.status.Transport.REQUEST_CANCELLED));
            Future<?> future = oriDriver.getTimeoutFuture();
            if (future != null) {
                future.cancel(true);
            }
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        // Every outstanding ask fails with NETWORK_BROKEN and loses its stream entry. Asks whose
        // write is still completing are not in the map yet, so their write listener settles them.
        for (ReplyOnDriverEx driverEx : pendings.values()) {
            ReplyOnDriver driver = driverEx.getReplyOnDriver();
            driver.received(LWP.response(com.selrovel.protocol.status.Transport.NETWORK_BROKEN));
            // cancel all current timeout
            Future<?> future = driverEx.getTimeoutFuture();
            if (future != null) {
                //cancel all the scheduled timeouts
                future.cancel(true);
            }
            String streamId = driverEx.getStreamId();
            if (!Strings.isNullOrEmpty(streamId)) {
                streamPendings.remove(streamId);
            }
        }
        pendings.clear();

        Channel channel = ctx.channel();
        logger.debug("[channelInactive] {} closed", channel);
        // The listen driver learns of the close only after every pending caller has been answered.
        driver.channelInactive(new ChannelListenedContext(channel));

        super.channelInactive(ctx);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        logger.error("[MessageHandler_error] {} {}", ctx.channel(), cause.getMessage(), cause);
        // Closing the channel leads Netty to fire channelInactive, which fails the pending asks.
        ctx.close();
    }

    @Override
    public void channelWritabilityChanged(ChannelHandlerContext ctx) throws Exception {
        Channel channel = ctx.channel();
        logger.debug("[channelWritabilityChanged] {} isWritable {}", channel, channel.isWritable());
        driver.channelWritabilityChanged(new ChannelListenedContext(channel));
        super.channelWritabilityChanged(ctx);
    }

    /**
     * Runs when no final response arrived in time. The task removes the pending entry itself, so
     * it ends silently if a final response, cancel or close removed it first; the stream entry is
     * dropped in every case.
     */
    private class ReplyTimeout implements Runnable {

        private final String id;
        private final String streamId;

        public ReplyTimeout(String id, String streamId) {
            this.id = id;
            this.streamId = streamId;
        }

        @Override
        public void run() {
            ReplyOnDriverEx replyOnDriver = pendings.remove(id);
            if (!Strings.isNullOrEmpty(streamId)) {
                streamPendings.remove(streamId);
            }
            if (replyOnDriver == null) {
                return;
            }
            replyOnDriver.getReplyOnDriver().received(LWP.response(com.selrovel.protocol.status.Transport.REQUEST_TIMEOUT));
        }
    }

    /**
     * Per-request pending state: the caller's driver, the timeout currently scheduled (replaced on
     * each stream-processing response) and the stream id, which may be null.
     */
    private class ReplyOnDriverEx {

        private ReplyOnDriver replyOnDriver;

        private Future<?> timeoutFuture;

        private String streamId;

        public ReplyOnDriver getReplyOnDriver() {
            return replyOnDriver;
        }

        public void setReplyOnDriver(ReplyOnDriver replyOnDriver) {
            this.replyOnDriver = replyOnDriver;
        }

        public Future<?> getTimeoutFuture() {
            return timeoutFuture;
        }

        public void setTimeoutFuture(Future<?> timeoutFuture) {
            this.timeoutFuture = timeoutFuture;
        }

        public String getStreamId() {
            return streamId;
        }

        public void setStreamId(String streamId) {
            this.streamId = streamId;
        }
    }

    /**
     * Turns the write outcome into either a pending entry that awaits a reply or an immediate
     * SERVICE_UNAVAILABLE, or REQUEST_TIMEOUT when the reply timeout fired first.
     */
    private class ChannelFutureListenerImp implements ChannelFutureListener {

        /**
         * Scheduled before the write; when it has already succeeded, the timeout ran while the
         * write was still in flight.
         */
        private final Future<?> timeoutFuture;

        private final Request request;

        private final ReplyOnDriver replyOnDriver;

        public ChannelFutureListenerImp(Future<?> timeoutFuture, ReplyOnDriver driver, Request request) {
            this.timeoutFuture = timeoutFuture;
            this.request = request;
            this.replyOnDriver = driver;
        }

        @Override
        public void operationComplete(ChannelFuture f) {

            // the reply timeout fired before the write completed and found no entry: the caller gets it here
            if (timeoutFuture.isSuccess()) {
                replyOnDriver.received(LWP.response(com.selrovel.protocol.status.Transport.REQUEST_TIMEOUT));
            } else {

                // On a successful write, the entry is keyed by the MID stamped in write() and
                // keeps this same timeout future, which a final response or ReplyTimeout later
                // ends.
                if (f.isSuccess()) {
                    ReplyOnDriverEx replyOnDriverEx = new ReplyOnDriverEx();
                    replyOnDriverEx.setReplyOnDriver(replyOnDriver);
                    replyOnDriverEx.setTimeoutFuture(timeoutFuture);
                    replyOnDriverEx.setStreamId(request.peek(Transport.STREAM_ID, null));
                    pendings.put(request.peek(Transport.MID).getId(), replyOnDriverEx);
                    return;
                }

                // A failed write yields SERVICE_UNAVAILABLE with a body naming the case: 503-04 if
                // the promise was cancelled, 503-03 otherwise. The scheduled timeout keeps running
                // and finds no entry when it fires.
                String msg = "[503-03] " + "ConnectedContext service unavailable";
                if (f.isCancelled()) {
                    msg = "[503-04] " + "ConnectedContext promise cancelled";
                }
                replyOnDriver.received(LWP.response(com.selrovel.protocol.status.Transport.SERVICE_UNAVAILABLE).body(Content.content(msg)));
            }
        }
    }

}
