/*
 * Base for log inputs that keeps three flags as AtomicBooleans: autocommit, changed later through
 * setAutoCommit, and needCompressedData and onlyMeta, fixed by the constructor. Subclasses supply
 * reading, the queue count and closing. TTLogPirateInput reads the two constructor flags when it
 * builds its cluster input and checks autocommit on each read and on close.
 */
package com.alibaba.tt.log;

import com.alibaba.tt.exception.TTQueueException;
import com.alibaba.tt.exception.TTQueueSafemodeException;
import com.alibaba.tt.exception.TTSubChangedException;
import com.alibaba.tt.log.impl.TTLogBlock;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractTTLogInput implements TTLogInput
{
    /**
     * Starts false, so until setAutoCommit(true) is called the pirate input acks no key itself.
     */
    protected AtomicBoolean autocommit = new AtomicBoolean(false);
    protected AtomicBoolean needCompressedData = new AtomicBoolean(false);
    protected AtomicBoolean onlyMeta = new AtomicBoolean(false);

    protected AbstractTTLogInput(boolean needCompressedData, boolean onlyMeta)
    {
        this.needCompressedData.set(needCompressedData);
        this.onlyMeta.set(onlyMeta);
    }

    @Override
    public abstract TTLogBlock read() throws TTQueueException, TTQueueSafemodeException, IndexOutOfBoundsException, TTSubChangedException;

    @Override
    public abstract TTLogBlock read(int seq) throws TTQueueException, TTQueueSafemodeException, IndexOutOfBoundsException, TTSubChangedException;

    @Override
    public abstract int getQueueNumber();

    @Override
    public void setAutoCommit(boolean auto)
    {
        this.autocommit.set(auto);
    }

    @Override
    public abstract void close();
}
