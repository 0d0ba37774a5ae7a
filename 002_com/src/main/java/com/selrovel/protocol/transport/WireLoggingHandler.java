/*
 * Sits in a Netty pipeline as a pass-through: each overridden inbound event is logged and then
 * fired to the next handler, and each write and flush is logged and then passed on, so traffic is
 * never consumed or altered. Messages go through the two-argument log, which sends ByteBufs to
 * formatByteBuf and anything else to formatNonByteBuf. CryptoLoggingHandler overrides
 * formatByteBuf to prefix its scheme.
 */
package com.selrovel.protocol.transport;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.util.internal.logging.InternalLogger;
import io.netty.util.internal.logging.InternalLoggerFactory;

/**
 * Logs, at debug level, the channel events and every message read or written. Subclasses choose how
 * a message is shown through formatByteBuf and formatNonByteBuf.
 */
public class WireLoggingHandler extends ChannelDuplexHandler {

    /**
     * getClass() names the logger after the runtime subclass, so CryptoLoggingHandler logs under
     * its own name.
     */
    protected final InternalLogger logger = InternalLoggerFactory.getInstance(getClass());

    private void log(ChannelHandlerContext ctx, String event) {
        // The isDebugEnabled check skips building the string, including any hex dump, when debug
        // is off.
        if (logger.isDebugEnabled()) {
            logger.debug(ctx.channel() + " " + event);
        }
    }

    private void log(ChannelHandlerContext ctx, String eventName, Object msg) {
        if (logger.isDebugEnabled()) {
            logger.debug(ctx.channel() + " " + (msg instanceof ByteBuf
                    ? formatByteBuf(eventName, (ByteBuf) msg) : formatNonByteBuf(eventName, msg)));
        }
    }

    protected String formatByteBuf(String eventName, ByteBuf buf) {
        // prettyHexDump reads from readerIndex without moving it, so the buffer reaches the next
        // handler unread; the byte count shown covers only the readable part.
        return eventName + "(" + buf.readableBytes() + "B)\n" + ByteBufUtil.prettyHexDump(buf);
    }

    protected String formatNonByteBuf(String eventName, Object msg) {
        return eventName + ": " + msg;
    }

    @Override
    public void channelRegistered(ChannelHandlerContext ctx) throws Exception {
        log(ctx, "REGISTERED");
        ctx.fireChannelRegistered();
    }

    @Override
    public void channelUnregistered(ChannelHandlerContext ctx) throws Exception {
        log(ctx, "UNREGISTERED");
        ctx.fireChannelUnregistered();
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        log(ctx, "ACTIVE");
        ctx.fireChannelActive();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        log(ctx, "INACTIVE");
        ctx.fireChannelInactive();
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        log(ctx, "EXCEPTION: " + cause);
        ctx.fireExceptionCaught(cause);
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        log(ctx, "USER_EVENT", evt);
        ctx.fireUserEventTriggered(evt);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        log(ctx, "RECEIVED", msg);
        ctx.fireChannelRead(msg);
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        log(ctx, "WRITE", msg);
        // The same promise is forwarded, so the writer still learns whether the write succeeded.
        ctx.write(msg, promise);
    }

    @Override
    public void flush(ChannelHandlerContext ctx) throws Exception {
        log(ctx, "FLUSH");
        ctx.flush();
    }
}
