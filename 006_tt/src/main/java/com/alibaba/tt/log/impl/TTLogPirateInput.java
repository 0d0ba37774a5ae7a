/*
 * Reads log blocks from a readable TTLog through a TTQueueClusterPirateInput and turns each
 * MessageWrapper into a TTLogBlock. It remembers the key of the last message it returned. When
 * autocommit is on, that key is acked at the start of the next read and again at close, so a
 * message is acked only once the caller comes back for more or closes the input.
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
import com.alibaba.tt.queue.impl.TTQueueClusterPirateInput;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * When TTLogPirateInput is fullfilled consuming messages from 1 or more corresponding queue(s), close it right away.
 */
public class TTLogPirateInput extends AbstractTTLogInput
{
    private static final Logger logger = LoggerFactory.getLogger(TTLogPirateInput.class);

    private final TTQueueClusterPirateInput in;

    /**
     * Key of the most recent non-null message; it is not cleared after ack.
     */
    private MessageKey lastkey = null;
    private TTLog ttLog;

    /**
     * Reads uncompressed data with payload by default.
     * 
     * @param log
     * @throws TTQueueException
     */
    public TTLogPirateInput(final TTLog log) throws TTQueueException
    {
        this(log, false, false);
    }

    /**
     * Constructor
     * 
     * @param needCompressedData
     *            need read raw compressed data for mirroring service
     * @param onlyMeta
     *            only contains prop in data block when true.
     * @throws TTQueueException
     */
    public TTLogPirateInput(TTLog log, boolean needCompressedData, boolean onlyMeta) throws TTQueueException
    {
        super(needCompressedData, onlyMeta);
        ttLog = log;

        // Write-only logs are rejected before any cluster input is created.
        if (ttLog.getType() != AccessType.R)
        {
            throw new TTQueueException("Permission denied,ttlog is write only");
        }
        try
        {
            in = new TTQueueClusterPirateInput(ttLog, this.needCompressedData.get(), this.onlyMeta.get());
        }
        catch (Exception e)
        {
            // Any construction failure, even a TTQueueException, is wrapped in a new
            // TTQueueException.
            throw new TTQueueException(e);
        }
    }

    @Override
    public TTLogBlock read() throws TTQueueException, TTQueueSafemodeException, IndexOutOfBoundsException, TTSubChangedException
    {
        // A plain read passes Integer.MIN_VALUE as its seq.
        return read(Integer.MIN_VALUE);
    }

    @Override
    public TTLogBlock read(int seq) throws TTQueueException, TTQueueSafemodeException, IndexOutOfBoundsException,
            TTSubChangedException
    {
        // commit last message 如果在一条新消息来的时候ack,是可能经过较长时间,下游会重复消费部分消息
        if (autocommit.get() && null != lastkey)
        {
            // The ack comes before the fetch, so the previous message is already acked even if get
            // throws or returns null.
            lastkey.ack();
        }
        MessageWrapper wrapper;
        try
        {
            wrapper = in.get(seq);
        }
        catch (InterruptedException e)
        {
            logger.warn("log {} is interrupted during read", ttLog);
            // Clears the interrupt flag so that close runs without an interrupt pending; the flag
            // is set again afterwards and null is returned.
            Thread.interrupted();
            this.close();
            //restore current thread's interrupted status
            Thread.currentThread().interrupt();
            return null;
        }
        if (wrapper != null)
        {
            // Only a non-null wrapper replaces lastkey; a null result leaves the previous key in
            // place.
            lastkey = wrapper.getMessageKey();
            return TTLogUtil.Message2Block(wrapper);
        }
        else
        {
            return null;
        }
    }

    @Override
    public int getQueueNumber()
    {
        return in.getQueueNumber();
    }

    @Override
    public void close()
    {
        logger.info("TTLogPirateInput {} {} is closing", ttLog.getName(), ttLog.getSubid());

        // commit the last message before closing
        if (autocommit.get() && null != lastkey)
        {
            lastkey.ack();
        }
        // The cluster input is closed whether or not autocommit is on.
        in.close();
    }
}
