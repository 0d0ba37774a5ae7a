package com.selrovel.protocol;

import io.netty.buffer.ByteBuf;

import java.nio.charset.Charset;

/**
 * Message body.
 */
public abstract class Content {

    public static final Content NO_CONTENT = content(new byte[0]);

    public static Content content(final byte[] bytes) {
        return new Content() {
            @Override
            public int len() {
                return bytes.length;
            }

            @Override
            public ByteBuf rawByteBuf() {
                return null;
            }

            @Override
            public byte[] bytes() {
                return bytes;
            }
        };
    }

    public static Content content(String text) {
        return content(text.getBytes(Charset.forName("UTF-8")));
    }

    public abstract int len();

    /**
     * The body as a raw buffer, or null for a byte-array body.
     */
    public abstract ByteBuf rawByteBuf();

    public abstract byte[] bytes();

    /**
     * Turns a value into body bytes.
     */
    public interface Encoder<T> {
        byte[] encode(T value);
    }
}
