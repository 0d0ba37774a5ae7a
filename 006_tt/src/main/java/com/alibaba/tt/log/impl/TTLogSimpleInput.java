/*
 * Reads log blocks from a TTLog opened for reading, one message at a time, through a
 * TTQueueClusterSimpleInput built in the constructor from an optional start time and the rindex
 * array. Each read turns the returned MessageWrapper into a TTLogBlock with
 * TTLogUtil.Message2Block and remembers its key. With autocommit on, that key is acked only at the
 * start of the next read or in close, so a block is acknowledged after the caller has moved past
 * it. The setOffset overloads reposition the same input.
 */
package com.alibaba.tt.log.impl;

import com.alibaba.tt.exception.TTQueueException;
import com.alibaba.tt.exception.TTQueueSafemodeException;
import com.alibaba.tt.exception.TTSubChangedException;
import com.alibaba.tt.log.AbstractTTLogInput;
import com.alibaba.tt.log.TTLog;
import com.alibaba.tt.queue.impl.AccessType;
import com.alibaba.tt.queue.impl.MessageKey;
import com.alibaba.tt.queue.impl.MessageWrapper;
import com.alibaba.tt.queue.impl.TTQueueClusterSimpleInput;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 非线程安全的 TTLogInput 实现 支持 AT_LEAST_ONCE 消息到达
 * 
 * 
 */
public class TTLogSimpleInput extends AbstractTTLogInput {

    private static final Logger logger = LoggerFactory.getLogger(TTLogSimpleInput.class);

    private final TTLog ttlog;
    private TTQueueClusterSimpleInput in;

    /**
     * Key of the last block handed out and not yet acked; it is cleared right after it is acked,
     * so this class does not ack the same key twice.
     */
    private MessageKey lastkey = null;

    public TTLogSimpleInput(TTLog ttlog, long starttime, int[] rindex) throws TTQueueException {
        this(ttlog, starttime, rindex, false, false);
    }

    public TTLogSimpleInput(TTLog ttlog, long starttime, int[] rindex, boolean isNeedCompressedData)
            throws TTQueueException {
        this(ttlog, starttime, rindex, isNeedCompressedData, false);
    }

    public TTLogSimpleInput(TTLog ttlog, Date date, int[] rindex) throws TTQueueException {
        this(ttlog, date, rindex, false, false);
    }

    public TTLogSimpleInput(TTLog ttlog, Date date, int[] rindex, boolean isNeedCompressedData) throws TTQueueException {
        this(ttlog, date, rindex, isNeedCompressedData, false);
    }

    public TTLogSimpleInput(TTLog ttlog, int[] rindex) throws TTQueueException {
        this(ttlog, rindex, false);
    }

    public TTLogSimpleInput(TTLog ttlog, int[] rindex, boolean isNeedCompressedData) throws TTQueueException {
        this(ttlog, null, rindex, isNeedCompressedData, false);
    }

    public TTLogSimpleInput(TTLog ttlog, long starttime, int[] rindex, boolean isNeedCompressedData, boolean isMetaOnly)
            throws TTQueueException {
        // starttime is taken as seconds and scaled to milliseconds for Date, so 60 becomes 60000
        // ms after the epoch.
        this(ttlog, new Date(starttime * 1000), rindex, isNeedCompressedData, isMetaOnly);
    }

    public TTLogSimpleInput(TTLog ttlog, Date date, int[] rindex, boolean isNeedCompressedData, boolean isMetaOnly)
            throws TTQueueException {
        super(isNeedCompressedData, isMetaOnly);
        this.ttlog = ttlog;
        // The access type is checked before any queue input is created, so a write-type log fails
        // here without opening anything.
        if (ttlog.getType() != AccessType.R) {
            throw new TTQueueException("Permission denied,ttlog is write only");
        }
        // A null date, as passed by the constructors without a start time, selects the input
        // constructor that takes no start position.
        if (date == null) {
            this.in =
                    new TTQueueClusterSimpleInput(ttlog, rindex, this.needCompressedData.get(), this.onlyMeta.get());
        }
        else {
            this.in =
                    new TTQueueClusterSimpleInput(ttlog, date, rindex, this.needCompressedData.get(), this.onlyMeta
                            .get());
        }
    }

    public TTLogSimpleInput(TTLog ttlog, int[] rindex, boolean isNeedCompressedData, boolean isMetaOnly)
            throws TTQueueException {
        this(ttlog, null, rindex, isNeedCompressedData, isMetaOnly);
    }

    @Override
    public TTLogBlock read() throws TTQueueException, TTQueueSafemodeException, IndexOutOfBoundsException,
            TTSubChangedException {
        // The previous key is acked here rather than when it was returned, so a block whose
        // processing never reaches the next read stays unacknowledged.
        if (this.autocommit.get() && this.lastkey != null) {
            this.lastkey.ack();
            this.lastkey = null;
        }

        MessageWrapper mw;
        try {
            mw = this.in.get();
        }
        catch (InterruptedException e) {
            logger.warn("log {} is interrupted during read", this.ttlog);
            // The interrupt status is cleared before close() and set again afterwards, so the
            // caller still sees the interrupt when null comes back.
            Thread.interrupted();
            close();
            Thread.currentThread().interrupt();
            return null;
        }
        // A null wrapper returns null without replacing lastkey.
        if (mw != null) {
            this.lastkey = mw.getMessageKey();
            return TTLogUtil.Message2Block(mw);
        }
        else {
            return null;
        }
    }

    @Override
    public TTLogBlock read(int index) throws TTQueueException, TTQueueSafemodeException, IndexOutOfBoundsException,
            TTSubChangedException {
        if (this.autocommit.get() && this.lastkey != null) {
            this.lastkey.ack();
            this.lastkey = null;
        }

        // Reads from the queue at the given index; unlike read(), this path has no interrupt
        // handling of its own.
        MessageWrapper mw = this.in.get(index);
        if (mw != null) {
            this.lastkey = mw.getMessageKey();
            return TTLogUtil.Message2Block(mw);
        }
        return null;
    }

    /**
     * Each setOffset overload forwards to the underlying input, naming the queue by key, index or
     * queue name.
     */
    public void setOffset(MessageKey key) throws TTQueueException {
        this.in.setOffset(key);
    }

    public void setOffset(int index, String offset) throws TTQueueException {
        this.in.setOffset(index, offset);
    }

    public void setOffset(String qname, String offset) throws TTQueueException {
        this.in.setOffset(qname, offset);
    }

    public void setOffset(String qname, byte[] offset) throws TTQueueException {
        this.in.setOffset(qname, offset);
    }

    @Override
    public int getQueueNumber() {
        return this.in.getQueueNumber();
    }

    @Override
    public void close() {
        // The outstanding key is acked before the input closes, so with autocommit the last block
        // read is committed.
        if (this.autocommit.get() && this.lastkey != null) {
            this.lastkey.ack();
            this.lastkey = null;
        }
        this.in.close();
    }
}
