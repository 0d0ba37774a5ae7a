/*
 * Serializes Thrift objects with the binary protocol and converts between ByteBuffer and byte
 * arrays. Each thread lazily gets its own serializer and deserializer, because neither Thrift
 * class is thread-safe. shutdown drops them for the calling thread only. Empty input to
 * deserialize leaves the target object untouched.
 */
package com.alibaba.tt.client.impl;

import com.google.common.collect.Lists;

import java.nio.ByteBuffer;
import java.util.List;

import org.apache.thrift.TBase;
import org.apache.thrift.TDeserializer;
import org.apache.thrift.TException;
import org.apache.thrift.TSerializer;
import org.apache.thrift.protocol.TBinaryProtocol;

public class ThriftUtil {

    /**
     * initialValue cannot throw checked exceptions, so a construction TException is rethrown
     * unchecked.
     */
    static final ThreadLocal<TSerializer> serializerThreadLocal = new ThreadLocal<TSerializer>() {
        @Override
        protected TSerializer initialValue() {
            try {
                return new TSerializer(new TBinaryProtocol.Factory());
            } catch (TException e) {
                throw new IllegalStateException(e);
            }
        }
    };
    static final ThreadLocal<TDeserializer> deserializerThreadLocal = new ThreadLocal<TDeserializer>() {
        @Override
        protected TDeserializer initialValue() {
            try {
                return new TDeserializer(new TBinaryProtocol.Factory());
            } catch (TException e) {
                throw new IllegalStateException(e);
            }
        }
    };

    public static void shutdown() {
        // Affects only the current thread. Other threads keep their instances.
        serializerThreadLocal.remove();
        deserializerThreadLocal.remove();
    }

    public static byte[] serialize(TBase object) throws TException {
        return serializerThreadLocal.get().serialize(object);
    }

    public static ByteBuffer serialize2(TBase object) throws TException {
        // Wraps a new array with position 0 and limit equal to its length.
        return ByteBuffer.wrap(serializerThreadLocal.get().serialize(object));
    }

    public static void deserialize(TBase base, ByteBuffer buffer)
            throws TException {
        // Consumes the buffer, so its position is left at its limit afterwards.
        byte[] t = convertBytes(buffer);
        if (t.length == 0)
            return;
        deserializerThreadLocal.get().deserialize(base, t);
    }

    public static void deserialize(TBase base, byte[] buffer) throws TException {
        if (buffer.length == 0)
            return;
        deserializerThreadLocal.get().deserialize(base, buffer);
    }

    public static byte[] convertBytes(ByteBuffer buffer) {
        if (buffer == null) {
            return null;
        }
        // Copies only the remaining bytes. Position 4 with limit 10 yields 6 bytes and leaves the
        // position at 10.
        byte[] bytes = new byte[buffer.limit() - buffer.position()];
        buffer.get(bytes, 0, bytes.length);
        return bytes;
    }

    public static List<byte[]> convertToByteArrayList(
            List<ByteBuffer> byteBufferList) {
        // A null buffer in the input list becomes a null entry in the result.
        List<byte[]> bytes = Lists.newArrayList();
        for (ByteBuffer buffer : byteBufferList) {
            bytes.add(convertBytes(buffer));
        }
        return bytes;
    }

    public static ByteBuffer convertBytes(byte[] bytes) {
        if (bytes != null) {
            return ByteBuffer.wrap(bytes);
        }
        return null;
    }
}
