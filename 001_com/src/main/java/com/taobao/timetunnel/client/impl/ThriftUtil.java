/*
 * Thrift binary-protocol serialization helpers that keep one TSerializer and one TDeserializer per
 * thread, because each instance holds its own buffer and protocol state. shutdown removes only the
 * calling thread's instances, and other threads keep theirs. The convertBytes overloads convert
 * between ByteBuffer and byte[], passing null through.
 */
package com.taobao.timetunnel.client.impl;

import java.nio.ByteBuffer;

import org.apache.thrift.TBase;
import org.apache.thrift.TDeserializer;
import org.apache.thrift.TException;
import org.apache.thrift.TSerializer;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TTransportException;

public class ThriftUtil {
    static final ThreadLocal<TSerializer> serializerThreadLocal = new ThreadLocal<TSerializer>() {
        protected TSerializer initialValue() {
            try {
                return new TSerializer(new TBinaryProtocol.Factory());
            } catch (TTransportException e) {
                // The constructor declares TTransportException; wrapping it lets initialValue,
                // which cannot throw checked exceptions, report the failure.
                throw new IllegalStateException(e);
            }
        }
    };

    static final ThreadLocal<TDeserializer> deserializerThreadLocal = new ThreadLocal<TDeserializer>() {
        protected TDeserializer initialValue() {
            try {
                return new TDeserializer(new TBinaryProtocol.Factory());
            } catch (TTransportException e) {
                throw new IllegalStateException(e);
            }
        }
    };

    public static void shutdown() {
        serializerThreadLocal.remove();
        deserializerThreadLocal.remove();
    }

    public static byte[] serialize(TBase base) throws TException {
        return serializerThreadLocal.get().serialize(base);
    }

    public static ByteBuffer serialize2(TBase base) throws TException {
        return ByteBuffer.wrap(serializerThreadLocal.get().serialize(base));
    }

    public static void deserialize(TBase base, ByteBuffer buffer) throws TException {
        deserializerThreadLocal.get().deserialize(base, convertBytes(buffer));
    }

    public static void deserialize(TBase base, byte[] buffer) throws TException {
        deserializerThreadLocal.get().deserialize(base, buffer);
    }

    public static byte[] convertBytes(ByteBuffer buffer) {
        if (buffer == null)
            return null;
        // Copies only the bytes between position and limit and moves position up to limit, so the
        // buffer reads as consumed afterward; position 4 and limit 10 give 6 bytes.
        byte[] bytes = new byte[buffer.limit() - buffer.position()];
        buffer.get(bytes, 0, bytes.length);
        return bytes;
    }

    public static ByteBuffer convertBytes(byte[] bytes) {
        if (bytes != null) {
            // Wraps the array without copying, so later changes to the array show through the
            // buffer.
            return ByteBuffer.wrap(bytes);
        } else {
            return null;
        }
    }
}
