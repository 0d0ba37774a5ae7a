/*
 * Reads messages for a subscription by pairing a TTQueueIOInput, which fetches raw messages, with
 * a TTSubSimple that every fetched message passes through before it is returned as a
 * MessageWrapper. The start can be given in seconds, as a Date, as an Offset, or left out; when it
 * is left out, the subscription's own start offset is used. A fair read-write lock guards the sub
 * field: get works under the read lock and close takes the write lock to close the sub and clear
 * it. So close waits for a running get, and any get after close fails. setOffset goes straight to
 * the reader without touching the sub.
 */
package com.alibaba.tt.queue.impl;

import com.alibaba.tt.client.Message;
import com.alibaba.tt.exception.TTQueueException;
import com.alibaba.tt.exception.TTQueueSafemodeException;
import com.alibaba.tt.exception.TTRouterException;
import com.alibaba.tt.exception.TTSubChangedException;
import com.alibaba.tt.log.TTLog;
import com.alibaba.tt.queue.TTQueue;
import com.alibaba.tt.queue.TTQueueInput;
import com.alibaba.tt.sub.Offset;
import com.alibaba.tt.sub.TTSub;
import com.alibaba.tt.sub.impl.OffsetImpl;
import com.alibaba.tt.sub.impl.TTSubSimple;
import com.alibaba.tt.util.RowkeyUtil;

import java.text.ParseException;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class TTQueueSimpleInput implements TTQueueInput {

    private final TTQueueIOInput ioin;

    /**
     * Fair ordering means that a waiting close is not starved by a stream of get calls.
     */
    private final ReadWriteLock subRWLock = new ReentrantReadWriteLock(true);
    private TTSub sub;

    /**
     * A message fetched but not yet handed to the sub. If sub.sub throws, the message stays here
     * and is offered again on the next get instead of being lost.
     */
    private Message message = null;

    /**
     * A null date gives a null offset, which makes the main constructor fall back to the
     * subscription's start.
     */
    private static Offset genStartOffset(TTQueue queue, Date start) {
        if (start == null) {
            return null;
        }
        // Builds the rowkey for this partition at the given time, then wraps it with the queue
        // name, extension and subid.
        String offset = RowkeyUtil.toStringRowkey(RowkeyUtil.getRowkeyByTime(queue.getQueueBean().getPartition(), start));
        return new OffsetImpl(queue.getName(), queue.getQueueBean().getExtention(), queue.getSubid(), offset);
    }

    public TTQueueSimpleInput(TTLog ttLog, TTQueue queue, long start, boolean needCompressedData)
            throws TTQueueException {
        this(ttLog, queue, start, needCompressedData, false);
    }

    public TTQueueSimpleInput(TTLog ttLog, TTQueue queue, Date start, boolean needCompressedData)
            throws TTQueueException {
        this(ttLog, queue, start, needCompressedData, false);
    }

    public TTQueueSimpleInput(TTLog ttLog, TTQueue queue, Offset start, boolean needCompressedData)
            throws TTQueueException {
        this(ttLog, queue, start, needCompressedData, false);
    }

    public TTQueueSimpleInput(TTLog ttLog, TTQueue queue, boolean needCompressedData)
            throws TTQueueException {
        this(ttLog, queue, (Offset) null, needCompressedData, false);
    }

    public TTQueueSimpleInput(TTLog ttLog, TTQueue queue, long start, boolean needCompressedData,
                              boolean onlyMeta) throws TTQueueException {
        // Seconds become milliseconds, e.g. 1700000000 becomes new Date(1700000000000). A start of
        // 0 becomes Date(0), not null, so it does not fall back to the sub's start.
        this(ttLog, queue, new Date(start * 1000), needCompressedData, onlyMeta);
    }

    public TTQueueSimpleInput(TTLog ttLog, TTQueue queue, Date start, boolean needCompressedData,
                              boolean onlyMeta) throws TTQueueException {
        this(ttLog, queue, genStartOffset(queue, start), needCompressedData, onlyMeta);
    }

    public TTQueueSimpleInput(TTLog ttLog, TTQueue queue, Offset start, boolean needCompressedData,
                              boolean onlyMeta) throws TTQueueException {
        try {
            // The sub is opened first because, when no start is given, its start offset seeds the
            // reader.
            sub = new TTSubSimple(queue, queue.getSubid(), queue.getFilter(), queue.getAccesskey());
            if (start != null) {
                ioin = new TTQueueIOInput(ttLog, queue, start, needCompressedData, onlyMeta);
            } else {
                ioin = new TTQueueIOInput(ttLog, queue, RowkeyUtil.toBytesRowkey(sub.getStart().getValue()), needCompressedData, onlyMeta);
            }
        } catch (ParseException e) {
            throw new TTQueueException(e);
        } catch (TTRouterException e) {
            throw new TTQueueException(e);
        } catch (TTQueueException | RuntimeException e) {
            // The reader failed after the sub was opened, so the sub is closed before giving up.
            if (sub != null) {
                // sub is still null here if the TTSubSimple constructor itself threw.
                sub.close(0);
            }
            throw e;
        }
    }

    public TTQueueSimpleInput(TTLog ttLog, TTQueue queue, boolean needCompressedData, boolean onlyMeta)
            throws TTQueueException {
        this(ttLog, queue, (Offset) null, needCompressedData, onlyMeta);
    }

    @Override
    public synchronized MessageWrapper get() throws TTQueueException, TTQueueSafemodeException,
            TTSubChangedException, InterruptedException {
        MessageWrapper wrapper = null;
        final Lock readLock = subRWLock.readLock();
        // lockInterruptibly lets a get that is waiting behind close be interrupted with
        // InterruptedException.
        readLock.lockInterruptibly();
        try {
            // A null sub means close has already run.
            if (sub == null) {
                throw new TTQueueException("TTQueueSimpleInput has been closed");
            }
            // Safemode is checked before fetching, so no message is pulled from the reader while
            // the sub cannot take it.
            if (sub.isSafemode()) {
                throw new TTQueueSafemodeException("sub is safemode,maybe checkpoint save failed.");
            }
            if (message == null) {
                // A new message is fetched only when none is pending from an earlier failed
                // sub.sub call.
                message = ioin.get();
            }
            if (message != null) {
                // When the reader returns null, nothing is passed to the sub and get returns null.
                wrapper = sub.sub(message);
                message = null;
            }
        } finally {
            readLock.unlock();
        }
        return wrapper;
    }

    @Override
    public void setOffset(MessageKey key) throws TTQueueException {
        // The key's string offset is converted to a byte rowkey; the reader then checks it and
        // rebuilds its iterator.
        ioin.setOffset(RowkeyUtil.toBytesRowkey(key.getOffset().getValue()));
    }

    @Override
    public void setOffset(String offset) throws TTQueueException {
        ioin.setOffset(RowkeyUtil.toBytesRowkey(offset));
    }

    @Override
    public void setOffset(byte[] offset) throws TTQueueException {
        ioin.setOffset(offset);
    }

    @Override
    public TTQueue getQueue() {
        return ioin.getQueue();
    }

    @Override
    public void close() {
        // Same as close(0).
        close(0);
    }

    @Override
    public void close(long time) {
        // The reader is closed before the write lock is taken. The lock then waits for any get
        // that holds the read lock to finish before the sub is closed with the given time.
        ioin.close();

        final Lock writeLock = subRWLock.writeLock();
        writeLock.lock();
        try {
            if (sub != null) {
                sub.close(time);
                sub = null;
            }
        } finally {
            writeLock.unlock();
        }
    }

}
