/*
 * Answers the ping request, whose start line is /!, directly in this handler, echoing the
 * request's message id. It replies OK while a marker file named by the lwp.online.file system
 * property exists and NOT_FOUND otherwise. Every other message goes on down the pipeline, and
 * pings do too when lwp.ping.fallthrough is set.
 */
package com.selrovel.protocol.transport;

import com.selrovel.protocol.LWP;
import com.selrovel.protocol.Request;
import com.selrovel.protocol.Response;
import com.selrovel.protocol.status.Transport;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;

import java.io.File;

/**
 * <pre>
 *
 * graceful offline
 *
 * when offline, responds 404 not found to ping
 *
 * </pre>
 */
public class GracefulOfflineHandler extends ChannelDuplexHandler {

    private static File file = null;

    private static boolean fallThrough;

    static {
        String onlineFile = System.getProperty("lwp.online.file");
        if (onlineFile != null) {
            file = new File(onlineFile);
        }
        // Only the property's presence counts; any value, even an empty one, turns the direct ping
        // answer off.
        fallThrough = (System.getProperty("lwp.ping.fallthrough") != null);
    }

    public static boolean isOffline() {
        // With no lwp.online.file property set, the node always reports offline.
        return (file == null) || (!file.exists());
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        if (msg instanceof Request) {
            Request request = (Request) msg;
            if ("/!".equals(request.startLine().toString()) && !fallThrough) {
                Response.Status status = isOffline() ? Transport.NOT_FOUND : Transport.OK;
                ctx.channel().writeAndFlush(
                        LWP.response(status).set(com.selrovel.protocol.headers.Transport.MID,
                                request.peek(com.selrovel.protocol.headers.Transport.MID)));
                return;
            }
        }
        super.channelRead(ctx, msg);
    }
}
