/*
 * Serves a single HTTP health-check URI. A request for it gets 200 with body ok when the
 * configured status file exists and 404 otherwise, and the connection closes once the response is
 * written. Any other URI is logged and the connection is closed with no reply. Responses are
 * written in channelRead and flushed in channelReadComplete, so a reply needs both callbacks to
 * leave. Exceptions are logged by kind and always close the channel.
 */
package com.selrovel.protocol.transport;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * Http server handler
 * </pre>
 */
public class HttpStatusServerHandler extends ChannelInboundHandlerAdapter {

    private final Logger logger = LoggerFactory.getLogger(HttpStatusServerHandler.class);

    private static final byte[] CONTENT = "ok".getBytes();

    /**
     * The file is checked on every request, so creating or deleting it switches the answer without
     * a restart.
     */
    private String statusFile;

    public HttpStatusServerHandler(String statusFile) {
        this.statusFile = statusFile;
    }

    @Override
    public void channelReadComplete(ChannelHandlerContext ctx) {
        ctx.flush();
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        // Only the request head is acted on; other decoded HTTP parts, such as body content, reach
        // no branch and are not passed on.
        if (msg instanceof HttpRequest) {
            HttpRequest req = (HttpRequest) msg;
            String uri = req.getUri();
            if (!"/status.taobao".equals(uri)) {
                logger.warn("only healthy check uri supported: " + uri);
                ctx.close();
                return;
            }
            File file = new File(statusFile);
            if (file.exists()) {
                // This is a write without a flush; the close listener fires after
                // channelReadComplete flushes and the write completes.
                ctx.write(getOKResponse()).addListener(ChannelFutureListener.CLOSE);
                logger.info("/status.taobao healthy checked ok");

            } else {
                ctx.write(getNotFundResponse()).addListener(ChannelFutureListener.CLOSE);
                logger.info("/status.taobao healthy checked failed");
            }
        }
    }

    private FullHttpResponse getOKResponse() {
        FullHttpResponse response = new DefaultFullHttpResponse(
                HttpVersion.HTTP_1_1, HttpResponseStatus.OK,
                Unpooled.wrappedBuffer(CONTENT));
        response.headers().set("Content-Type", "text/plain");
        // The length equals the wrapped body's readable bytes, which is 2 for ok.
        response.headers().set("Content-Length",
                response.content().readableBytes());
        return response;
    }

    private FullHttpResponse getNotFundResponse() {
        FullHttpResponse response = new DefaultFullHttpResponse(
                HttpVersion.HTTP_1_1, HttpResponseStatus.NOT_FOUND,
                Unpooled.wrappedBuffer("Not fund".getBytes()));
        response.headers().set("Content-Type", "text/plain");
        response.headers().set("Content-Length",
                response.content().readableBytes());
        return response;
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        // An IOException with a message is sorted by its text, and one without a message is logged
        // with only the channel. Any other cause, apart from the known decoder error, gets no log
        // line but still closes the channel.
        if (cause != null) {
            String causeMsg = cause.getMessage();
            if (cause instanceof IOException && causeMsg != null) {
                if (causeMsg.contains("Connection reset by peer")) {
                    logger.warn("[client_reset] {}", causeMsg);
                } else if (causeMsg.contains("Connection timed out")) {
                    logger.warn("[read_timeout] {}", causeMsg);
                } else {
                    logger.error("[io_error] {} {}", ctx.channel(), causeMsg);
                }
            } else if (cause instanceof DecoderException && causeMsg != null && causeMsg.contains("lws packet length or type error")) {
                logger.warn("[lws_decoder] {}", causeMsg);
            } else if (cause instanceof IOException) {
                logger.error("[io_error] {}", ctx.channel());
            }
        } else {
            logger.error("[other_error_null] {} ", ctx.channel());
        }
        ctx.close();
    }

}
