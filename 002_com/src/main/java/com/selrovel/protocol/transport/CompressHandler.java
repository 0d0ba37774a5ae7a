/*
 * Netty duplex handler that gzips outbound message bodies above a size threshold and marks them
 * with the COMPRESS header. On the inbound side it strips that header and swaps in a body that
 * decompresses only when its bytes are asked for. Both directions key off COMPRESS, so a message
 * is compressed at most once on the way out and unwrapped once on the way in.
 */
package com.selrovel.protocol.transport;

import com.selrovel.protocol.Content;
import com.selrovel.protocol.Message;
import com.selrovel.protocol.headers.Transport;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * client->server, server->client都使用这个handler进行压缩/解压缩
 */
public class CompressHandler extends ChannelDuplexHandler {

    /**
     * Size in bytes that a body must strictly exceed to be compressed. The no-argument constructor
     * sets it to 150.
     */
    private final int COMPRESS_THRESHOLD;

    public CompressHandler(int compressThreshHold) {
        this.COMPRESS_THRESHOLD = compressThreshHold;
    }

    public CompressHandler() {
        this(150);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg)
            throws Exception {
        if (msg instanceof Message) {
            Message<?, ?> m = (Message<?, ?>) msg;
            // A missing COMPRESS header counts as false, so only messages explicitly marked
            // compressed are unwrapped.
            if (m.peek(Transport.COMPRESS, false)) {
                byte[] body = m.body().bytes();
                // An empty or null body is passed on unchanged, with the COMPRESS header still
                // set.
                if (body != null && body.length != 0) {
                    // Decompression is deferred until bytes() is called on the new content.
                    // Removing the header keeps later handlers from treating the body as
                    // compressed again.
                    super.channelRead(ctx, m.remove(Transport.COMPRESS).body(new DelayUnzipContent(m.body().bytes())));
                    return;
                }
            }
        }
        super.channelRead(ctx, msg);
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg,
                      ChannelPromise promise) throws Exception {
        if (msg instanceof Message) {
            Message<?, ?> m = (Message<?, ?>) msg;
            // Only bodies held as byte arrays are considered. A body that exposes a raw ByteBuf is
            // written as-is.
            if (m.body().rawByteBuf() == null) {
                byte[] in = m.body().bytes();
                // ENCODING defaults to true, so a sender has to set it to false explicitly to opt
                // out of compression.
                boolean encoding = m.peek(Transport.ENCODING, true);
                // With no headers set, a 200-byte body is compressed and a 150-byte body is not. A
                // message already marked COMPRESS is never compressed a second time.
                if (!m.peek(Transport.COMPRESS, false)
                        && in.length > COMPRESS_THRESHOLD && encoding) { // only zip if body larger than threshold
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    GZIPOutputStream gout = new GZIPOutputStream(out);
                    gout.write(in);
                    gout.flush();
                    // close() writes the gzip trailer, so the output must only be read after it.
                    // Otherwise the receiver would get a truncated stream.
                    gout.close();
                    byte[] zipOut = out.toByteArray();
                    super.write(ctx, m.set(Transport.COMPRESS, true).body(Content.content(zipOut)), promise);
                    return;
                }
            }

        }
        super.write(ctx, msg, promise);
    }

    protected static class DelayUnzipContent extends Content {
        /**
         * 10485760 is 10 × 1024 × 1024 bytes, the cap on one body's inflated size.
         */
        private final static int MAX_DECOMPRESSION_SIZE = 10485760; // 10mb
        private final static int BUF_SIZE = 4096; //4k
        private final byte[] origin;

        public DelayUnzipContent(byte[] bytes) {
            origin = bytes;
        }

        /**
         * Reports the compressed length, not the size bytes() returns.
         */
        @Override
        public int len() {
            return origin.length;
        }

        @Override
        public ByteBuf rawByteBuf() {
            return null;
        }

        /**
         * Inflates the data again on every call, with no caching, so repeated calls repeat the
         * work.
         */
        @Override
        public byte[] bytes() {
            try {
                final GZIPInputStream from = new GZIPInputStream(new ByteArrayInputStream(origin));
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[BUF_SIZE];
                int r;
                long total = 0;
                while (true) {
                    r = from.read(buf);
                    if (r == -1) {
                        break;
                    }
                    out.write(buf, 0, r);
                    total = total + r;
                    // The check runs after each chunk is written. Up to one extra 4096-byte chunk
                    // past the limit is buffered before the exception is thrown.
                    if (total > MAX_DECOMPRESSION_SIZE) {
                        throw new IllegalStateException("zip file size too large");
                    }
                }
                return out.toByteArray();
            } catch (IOException e) {
                // Input that is not valid gzip surfaces here as an IllegalStateException.
                throw new IllegalStateException(e);
            }

        }
    }

}
