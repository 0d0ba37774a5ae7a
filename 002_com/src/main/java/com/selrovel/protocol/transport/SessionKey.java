/*
 * Produces session identifiers from the local IP, the current epoch second and a process-wide
 * counter, kept as bytes and shown as a lowercase hex string. newSessionId builds a fresh key and
 * parse rebuilds one from received bytes. Both go through initBytes, so the layout matches:
 * address, then four bytes of seconds, then two bytes of sequence.
 */
package com.selrovel.protocol.transport;

import com.google.common.io.BaseEncoding;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class SessionKey {

    private String localIp;
    private String sid;
    private byte[] bytes;
    /**
     * Shared by every key in the process. Example: when incrementAndGet returns 31768, that key
     * keeps 31768, which still fits in a short, and the counter is reset so the next key gets 1.
     */
    private static AtomicInteger SEQ_COUNTER = new AtomicInteger();
    private static int MAX_SEQUENCE = 31767;

    private SessionKey(String localIp) {
        this.localIp = localIp;

        // Whole seconds since the epoch, truncated to int.
        int second = (int) (System.currentTimeMillis() / 1000);
        int seq = SEQ_COUNTER.incrementAndGet();
        if (seq > MAX_SEQUENCE) {
            SEQ_COUNTER.set(0);
        }
        initBytes(localIp, second, seq);
    }

    private SessionKey(String localIp, int second, int seq) {
        this.localIp = localIp;
        initBytes(localIp, second, seq);
    }

    /**
     * The order written here is the order parse reads back, so both must change together.
     */
    private void initBytes(String localIp, int second, int seq) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try{
            out.write(SocketAddressUtil.ipToBytes(localIp));
            out.write(SocketAddressUtil.intToBytes(second));
            out.write(SocketAddressUtil.shortToBytes((short) seq));
        }catch (Exception e){

        }
        bytes = out.toByteArray();
    }

    public static SessionKey newSessionId() {
        return new SessionKey(SocketAddressUtil.getLocalIp());
    }

    public String get() {
        if (sid != null) {
            return sid;
        }
        // Computed once and then cached; ten bytes give a 20-character string.
        sid = BaseEncoding.base16().lowerCase().encode(bytes);
        return sid;
    }

    public String getLocalIp() {
        return localIp;
    }

    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public String toString() {
        return "SessionKey{" +
                "localIp='" + localIp + '\'' +
                ", sid='" + get() + '\'' +
                '}';
    }

    /**
     * Reads the address as a four-byte int, then the second, then a signed short sequence, and
     * releases the buffer before building the key.
     */
    public static SessionKey parse(ByteBufAllocator allocator, byte[] bytes) throws Exception {
        ByteBuf buffer = allocator.buffer(10);
        buffer.writeBytes(bytes);
        int localIp = buffer.readInt();
        int second = buffer.readInt();
        int seq = buffer.readShort();
        buffer.release();
        return new SessionKey(SocketAddressUtil.intToIp(localIp), second, seq);
    }
}
