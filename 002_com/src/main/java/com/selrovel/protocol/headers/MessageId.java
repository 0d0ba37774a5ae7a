/*
 * Value type for the mid header. Equality and hash cover both id and seq, so the same id with seq
 * 0 and with seq 1 are distinct keys. toString joins them with a space, and the single-argument
 * constructor uses seq 0.
 */
package com.selrovel.protocol.headers;

/**
 * The mid header: a message id and a sequence number.
 */
public final class MessageId {

    private final String id;
    private final int seq;

    public MessageId(String id) {
        this(id, 0);
    }

    public MessageId(String id, int seq) {
        this.id = id;
        this.seq = seq;
    }

    public String getId() {
        return id;
    }

    public int getSeq() {
        return seq;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MessageId)) return false;
        MessageId that = (MessageId) o;
        return seq == that.seq && id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode() * 31 + seq;
    }

    @Override
    public String toString() {
        return id + " " + seq;
    }
}
