/*
 * Writing side of a single queue. put sends a string, byte array or Message and reports a boolean
 * status, and getAccessTime exposes a time value kept by the implementation.
 */
package com.alibaba.tt.queue;

import com.alibaba.tt.client.Message;
import com.alibaba.tt.client.TimeTunnelException;
import com.alibaba.tt.exception.TTQueueException;

/**
 * 对于ttqueue的抽象。
 */
public interface TTQueueOutput {
    public boolean put(String msg) throws TTQueueException, InterruptedException, TimeTunnelException;

    public boolean put(byte[] msg) throws TTQueueException, InterruptedException, TimeTunnelException;
    
    public boolean put(Message message) throws TTQueueException, InterruptedException, TimeTunnelException;

    public long getAccessTime();

    public TTQueue getQueue();

    public void close();
}
