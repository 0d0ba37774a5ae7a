/*
 * Turns any exception that reaches this handler into one tagged log line and picks the level from
 * the cause. Connection resets, connection timeouts, read timeouts and one known decoder error go
 * to warn. Other I/O errors and anything unrecognised go to error. The handler neither closes the
 * channel nor passes the exception on, so nothing after it in the pipeline sees the exception.
 */
package com.selrovel.protocol.transport;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.timeout.ReadTimeoutException;
import io.netty.util.internal.logging.InternalLogger;
import io.netty.util.internal.logging.InternalLoggerFactory;

import java.io.IOException;

public class ErrorLoggingHandler extends ChannelInboundHandlerAdapter {
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        if (cause == null) {
            logger.error("[error_message_null] {} {} ", ctx.channel(), ctx.channel());
            return;
        }
        String causeMsg = cause.getMessage();
        // Message text is only matched for I/O errors that carry a message; an IOException with a
        // null message skips every test and ends in the unknown branch.
        if (cause instanceof IOException && causeMsg != null) {
            if (causeMsg.contains("Connection reset by peer")) {
                logger.warn("[client_reset] {} {} ", ctx.channel(), causeMsg);
            } else if (causeMsg.contains("Connection timed out")) {
                logger.warn("[connection_timeout] {} {}", ctx.channel(), causeMsg);
            } else {
                logger.error("[io_error] {} {}", ctx.channel(), causeMsg);
            }
        } else if (cause instanceof ReadTimeoutException) {
            logger.warn("[reader_timeout] {} {}", ctx.channel(), causeMsg);
        } else if (cause instanceof DecoderException && causeMsg != null && causeMsg.contains("lws packet length or type error")) {
            logger.warn("[lws_decoder] {} {}", ctx.channel(), causeMsg);
        } else {
            logger.error("[unknown] {} {} {} {}", ctx.channel(), ctx.channel(), cause.getMessage(), cause);
        }
    }

    private final InternalLogger logger = InternalLoggerFactory.getInstance(ErrorLoggingHandler.class);
}
