/*
 * Keeps a connection alive and answers health checks. As an idle-state handler it watches reads
 * only: when nothing is read within the timeout, it sends a heartbeat request and arms a timer.
 * Any incoming response disarms the timer; if the timer fires first, the channel is closed once.
 * Incoming requests whose start line is one of the heartbeat URLs are answered here with OK or
 * NOT_FOUND, depending on whether the status file exists, and are not passed on.
 */
package com.selrovel.protocol.transport;

import com.selrovel.protocol.LWP;
import com.selrovel.protocol.Request;
import com.selrovel.protocol.Response;
import com.google.common.base.Strings;
import com.selrovel.protocol.headers.MessageId;
import com.selrovel.protocol.status.Transport;
import com.selrovel.protocol.utils.AppNameUtils;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.Timeout;
import io.netty.util.TimerTask;
import io.netty.util.internal.logging.InternalLogger;
import io.netty.util.internal.logging.InternalLoggerFactory;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * <pre>
 *
 * heart beat handler for netty
 *
 * </pre>
 */
public class HeartbeatNgHandler extends IdleStateHandler {
    private final static InternalLogger LOGGER = InternalLoggerFactory.getInstance(HeartbeatNgHandler.class);

    /**
     * Pending probe timer, null while no heartbeat awaits a reply; it is set in channelIdle and
     * cleared only when a response arrives.
     */
    private Timeout heartbeatTimeout;

    /**
     * Set once a timeout has closed the channel, so a later firing neither closes nor logs again.
     */
    private boolean closed;

    public HeartbeatNgHandler(int timeoutSeconds) {
        this(timeoutSeconds, TimeUnit.SECONDS);
    }

    public HeartbeatNgHandler(final long timeout, final TimeUnit unit) {
        // Passing 0 disables the writer-idle and all-idle checks, so only read silence triggers
        // channelIdle.
        super(timeout, 0, 0, unit);
    }


    @Override
    public void channelRead(final ChannelHandlerContext ctx, Object msg) throws Exception {
        if (msg instanceof Request) {
            String startLine = ((Request) msg).startLine().toString();
            if (!TransportConstants.DEFAULT_HEARTBEAT_URL_SETS.contains(startLine)) {
                super.channelRead(ctx, msg);
                return;
            }

            Response.Status status = status() ? Transport.OK : Transport.NOT_FOUND;
            LOGGER.info("{} receive healthy status {}, checked code: {}", ctx.channel(), startLine, status.code());
            ctx.channel().writeAndFlush(LWP.response(status).set(com.selrovel.protocol.headers.Transport.MID,
                    ((Request) msg).peek(com.selrovel.protocol.headers.Transport.MID)));
        } else {
            // Any response counts as proof the peer is alive, not just the reply to the heartbeat.
            if (msg instanceof Response && heartbeatTimeout != null) {
                Timeout tmpHeartbeatTimeout = heartbeatTimeout;
                heartbeatTimeout = null;
                tmpHeartbeatTimeout.cancel();
            }
            super.channelRead(ctx, msg);
        }
    }

    @Override
    protected final void channelIdle(final ChannelHandlerContext ctx, IdleStateEvent evt) {
        // A probe is already outstanding, and another idle event must not stack a second timer and
        // request.
        if (heartbeatTimeout != null) {
            return;
        }

        if (evt.state() == IdleState.READER_IDLE) {
            //check heartbeat timeout after 3 seconds.
            heartbeatTimeout = LwpUtils.HASHING_TIMER.newTimeout(new TimerTask() {
                @Override
                public void run(Timeout timeout) {
                    // Runs on the timer's worker thread, not on the channel's event loop.
                    readTimedOut(ctx);
                }
            }, TransportConstants.HEARTBEAT_REQ_TIMEOUT, TimeUnit.SECONDS);

            // send heartbeat request to server.
            Request request = TransportConstants.DEFAULT_HEARTBEAT_REQ
                    .set(com.selrovel.protocol.headers.Transport.MID, new MessageId(LwpUtils.genMessageId()));

            ctx.channel().writeAndFlush(request);
        }
    }

    protected void readTimedOut(final ChannelHandlerContext ctx) {

        if (!closed) {
            LOGGER.info("{} read idl timeout", ctx.channel());
            ctx.close();
            closed = true;
        }
    }

    public static boolean status() {
        return new File(statusFile()).exists();
    }

    /**
     * The status file that status() and the HTTP status page check.
     */
    public static String statusFile() {
        String projectHome = System.getProperty("project.home");
        // Without project.home, the path is built from the app name: for app demo it is
        // /home/admin/demo/target/demo.war, then the separator and the status file name.
        if (Strings.isNullOrEmpty(projectHome)) {
            String appName = AppNameUtils.getAppName();
            projectHome = "/home/admin/" + appName + "/target/" + appName + ".war";
            return projectHome + File.separator + "status.taobao";
        } else {
            return projectHome + File.separator + "status.taobao";
        }
    }
}
