/*
 * Reads raw messages from one partition of a read-type queue and tracks the read position in a
 * ReadPosition. The constructor rejects filter-plus-meta-only and write-only queues. It then opens
 * a consumer through TTClientFactory, using the bean's connection details with the queue's subid
 * and filter, and seeds the position with the start offset. get serves messages from a cached
 * iterator, and hasNext asks the consumer for a fresh iterator from the current position once the
 * old one runs out. Empty reads are throttled to about one poll per second. get, setOffset and
 * close are synchronized on the instance, so a position change never interleaves with a read.
 */
package com.alibaba.tt.queue.impl;

import com.alibaba.tt.client.Message;
import com.alibaba.tt.client.MessageConsumer;
import com.alibaba.tt.client.ReadPosition;
import com.alibaba.tt.client.TimeTunnelClientException;
import com.alibaba.tt.exception.TTQueueException;
import com.alibaba.tt.exception.TTQueueSafemodeException;
import com.alibaba.tt.log.TTLog;
import com.alibaba.tt.queue.TTQueue;
import com.alibaba.tt.sub.Offset;
import com.alibaba.tt.util.Config;
import com.alibaba.tt.util.RowkeyUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TTQueueIOInput {

    private static final Logger log = LoggerFactory.getLogger(TTQueueIOInput.class);

    private final TTLog ttlog;

    private final TTQueue queue;

    private MessageConsumer reader;

    private ReadPosition rp;

    /**
     * Fixed when the instance is created and passed unchanged to every iterator request.
     */
    private Date startDate = new Date();

    /**
     * The current batch. It is null before the first read and after close, and it is replaced
     * whenever it runs dry or the offset is set.
     */
    protected Iterator<Message> it = null;

    /**
     * The RPC timeout in milliseconds, read once in the constructor and used for every iterator
     * request.
     */
    private final long timeout;

    private final boolean needCompressedData;

    private final boolean onlyMeta;

    /**
     * 0 means no pause is pending. Otherwise it holds the time of the last empty read in
     * return-immediately mode.
     */
    private volatile long lastNullTimestamp = 0;


    public TTQueueIOInput(TTLog ttLog, TTQueue queue, byte[] start, boolean needCompressedData)
            throws TTQueueException {
        this(ttLog, queue, start, needCompressedData, false);
    }

    public TTQueueIOInput(TTLog ttLog, TTQueue queue, Offset start, boolean needCompressedData)
            throws TTQueueException {
        this(ttLog, queue, start, needCompressedData, false);
    }

    public TTQueueIOInput(TTLog ttLog, TTQueue queue, byte[] start,
                          boolean needCompressedData,
                          boolean onlyMeta) throws TTQueueException {
        // This check comes first, so a rejected combination never opens a consumer.
        if (onlyMeta && (queue.getFilter() != null)) {
            throw new TTQueueException("not support filter when only get meta info");
        }
        // start goes through RowkeyUtil.checkOffsetDate before any field is set or any consumer is
        // opened.
        RowkeyUtil.checkOffsetDate(start);
        this.ttlog = ttLog;
        this.queue = queue;
        this.needCompressedData = needCompressedData;
        this.onlyMeta = onlyMeta;
        try {
            timeout = Config.getRPCTimeout();
            initRead(start);
        } catch (TimeTunnelClientException e) {
            throw new TTQueueException(e);
        }
    }

    public TTQueueIOInput(TTLog ttLog, TTQueue queue, Offset start,
                          boolean needCompressedData,
                          boolean onlyMeta) throws TTQueueException {
        // The Offset holds a string rowkey, which is converted to bytes for the byte[]
        // constructor.
        this(ttLog, queue, RowkeyUtil.toBytesRowkey(start.getValue()), needCompressedData, onlyMeta);
    }

    public synchronized Message get() throws TTQueueException, TTQueueSafemodeException, InterruptedException {
        // after an empty read in return-immediately mode, skip polling for one second
        if (lastNullTimestamp > 0) {
            // Example: an empty read at t=10000 ms makes every call up to t=11000 return null
            // without touching the consumer. The first call after that clears the flag and polls
            // again.
            if (System.currentTimeMillis() <= lastNullTimestamp + 1000L) {
                return null;
            } else {
                lastNullTimestamp = 0;
            }
        }
        try {
            // The position is captured before hasNext because the consumer receives rp and may
            // move it. If it moved without yielding a message, get returns null at once and skips
            // the pause.
            byte[] lastOffset = rp.current();
            if (hasNext()) {
                return it.next();
            } else {
                byte[] currOffset = rp.current();
                if (Arrays.equals(currOffset, lastOffset)) {
                    // Read on every empty poll and compared case-insensitively. The default ""
                    // selects the sleeping branch.
                    if ("true".equalsIgnoreCase(Config.getWithDefault("p_return_immediately_if_empty", ""))) {
                        lastNullTimestamp = System.currentTimeMillis();
                    } else {
                        // The sleep holds the instance lock, so setOffset and close wait for up to
                        // a second.
                        Thread.sleep(1000);
                    }
                }
                return null;
            }
        } catch (TimeTunnelClientException e) {
            // The pause before rethrowing limits a caller that retries in a loop to about one
            // failing request per second.
            Thread.sleep(1000);
            throw new TTQueueException(e);
        }
    }

    public synchronized void setOffset(byte[] offset) throws TTQueueException {
        TTQueueBean bean = queue.getQueueBean();
        short pid = bean.getPartition();
        // The offset is checked against this queue's partition before rp is changed, so a rejected
        // offset leaves the position as it was.
        RowkeyUtil.checkOffset(pid, offset);
        rp.update(offset);
        try {
            // The iterator is rebuilt immediately so that the next get reads from the new
            // position, not from the rest of the old batch.
            it = reader.iterator(pid, startDate, rp, timeout, TimeUnit.MILLISECONDS, needCompressedData, onlyMeta);
        } catch (TimeTunnelClientException e) {
            throw new TTQueueException(e);
        }
    }

    public TTQueue getQueue() {
        return queue;
    }

    protected boolean hasNext() throws TimeTunnelClientException {
        // A new iterator is requested only when there is none or the current one is exhausted; a
        // batch that still has messages is drained first.
        if (it == null || !it.hasNext()) {
            TTQueueBean bean = queue.getQueueBean();
            short pid = bean.getPartition();
            it = reader.iterator(pid, startDate, rp, timeout, TimeUnit.MILLISECONDS, needCompressedData, onlyMeta);
            if (!it.hasNext()) {
                return false;
            }
        }
        return true;
    }

    public synchronized void close() {
        // A second close does nothing because reader is already null.
        if (reader != null) {
            reader.close();
            reader = null;
            it = null;
        }
    }

    private void initRead(byte[] start) throws TTQueueException, TimeTunnelClientException {
        // Write-only queues are rejected before any consumer is created.
        if (queue.getType() != AccessType.R) {
            throw new TTQueueException("Permission denied,queue is write only");
        }
        TTQueueBean bean;
        bean = queue.getQueueBean();
        reader = TTClientFactory.getConsumer(bean.getHighway(), bean.getRouter(),
                bean.getTtUser(), bean.getTtPwd(), queue.getSubid(), queue.getFilter(), ttlog);
        rp = new ReadPosition();
        log.info(queue.getSubid() + "@" + bean.getQueueName()
                + " inited by " + RowkeyUtil.toStringRowkey(start)
                + ",filter=" + (queue.getFilter() == null ? "null" : queue.getFilter().getValue()));
        // The start position is stored last, after the consumer exists, and the first hasNext call
        // reads from it.
        rp.update(start);
    }
}
