/*
 * Helpers that turn arbitrary values into bytes or Netty buffers. Null maps to an empty result,
 * and a byte[] is used as-is. Any other object is encoded from its toString() as UTF-8.
 */
package com.selrovel.protocol.transport;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.UnsupportedEncodingException;

    /**
     * 在这个组件内部使用的一些基本的encode/decode
     */
    public final class Bytes {

        public static final byte[] LF = new byte[] {'\n'};
        public static final byte[] COL = new byte[] {':'};
        public static final byte[] EMPTY = new byte[0];

        public static ByteBuf buf(Object value) {
            if (value == null) {
                return Unpooled.EMPTY_BUFFER;
            } else if (value instanceof byte[]) {
                // wrappedBuffer shares the array rather than copying it, so later writes to the
                // array show through the buffer.
                return Unpooled.wrappedBuffer((byte[]) value);
            }

            try {
                // Every Java runtime must support UTF-8, so the catch below only converts a
                // checked exception the call declares.
                return Unpooled.wrappedBuffer(value.toString().getBytes("UTF8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }

        public static byte[] getBytes(Object value) {
            if (value == null) {
                return EMPTY;
            } else if (value instanceof byte[]) {
                // Returns the caller's own array, not a copy.
                return (byte[]) value;
            }

            try {
                return value.toString().getBytes("UTF8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }

        }

        /**
         * Reads all readable bytes into a new array and advances the buffer's reader index by that
         * count. The buffer is not released here.
         */
        public static byte[] bytes(ByteBuf buf) {
            byte[] bytes = new byte[buf.readableBytes()];
            buf.readBytes(bytes);
            return bytes;
        }

        private Bytes(){
        }

}
