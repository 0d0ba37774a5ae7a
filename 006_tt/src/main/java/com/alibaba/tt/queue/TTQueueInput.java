/*
 * Reading side of a single queue. get returns the next message wrapped with its MessageKey, and
 * setOffset moves the read position, given as a MessageKey, a string or raw bytes.
 */
package com.alibaba.tt.queue;

import com.alibaba.tt.exception.TTQueueException;
import com.alibaba.tt.exception.TTQueueSafemodeException;
import com.alibaba.tt.exception.TTSubChangedException;
import com.alibaba.tt.queue.impl.MessageKey;
import com.alibaba.tt.queue.impl.MessageWrapper;

/**
 * 对于TTQueue的抽象。
 */
public interface TTQueueInput {
    public MessageWrapper get() throws TTQueueException, TTQueueSafemodeException, TTSubChangedException,
            InterruptedException;

    public void setOffset(MessageKey offset) throws TTQueueException;
    
    public void setOffset(String offset) throws TTQueueException;

    public void setOffset(byte[] offset) throws TTQueueException;

    public TTQueue getQueue();

    public void close();

    public void close(long timeout);
}
