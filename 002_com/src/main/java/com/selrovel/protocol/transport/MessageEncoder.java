/*
 * Serialises each outgoing protocol message into one freshly allocated buffer. MessageWriter walks
 * the message and calls back into a Writable, which appends strings, chars, byte arrays and raw
 * buffers to that buffer; the buffer is then emitted as the encoded output.
 */
package com.selrovel.protocol.transport;

import com.selrovel.protocol.Message;
import com.selrovel.protocol.MessageWriter;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageEncoder;

import java.io.IOException;
import java.util.List;

/**
 * <pre>
 *
 * LWP message encoder for Netty pipeline.
 *
 * </pre>
 */
public class MessageEncoder extends MessageToMessageEncoder<Message<?, ?>> {

    private final MessageWriter writer = new MessageWriter();

    @Override
    protected void encode(ChannelHandlerContext ctx, Message<?, ?> msg, final List<Object> out) throws Exception {

        final ByteBuf buffer = ctx.alloc().buffer();

        writer.write(msg, new MessageWriter.Writable() {
            @Override
            public void write(String value) {
                buffer.writeBytes(Bytes.buf(value));
            }

            @Override
            public void write(char value) {
                // writeByte keeps only the low 8 bits of the char.
                buffer.writeByte(value);
            }

            @Override
            public void write(byte[] value) {
                buffer.writeBytes(value);
            }

            @Override
            public void write(ByteBuf rawValue) throws IOException {
                // Copies the source's readable bytes and advances its reader index.
                buffer.writeBytes(rawValue);
            }
        });

        out.add(buffer);

    }
}
