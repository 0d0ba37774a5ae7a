/*
 * Reading side of a cluster. get returns the next wrapped message from the cluster, and get(index)
 * reads from one member queue. The close variants shut reading down, optionally within a timeout.
 */
package com.alibaba.tt.queue;

import com.alibaba.tt.exception.TTQueueException;
import com.alibaba.tt.exception.TTQueueSafemodeException;
import com.alibaba.tt.exception.TTSubChangedException;
import com.alibaba.tt.queue.impl.MessageWrapper;

/**
 * 支持多种顺序性策略：
 * 1. cluster级别的顺序性，单线程轮询多队列
 * 2. 单队列的顺序性，多线程
 */
public interface TTQueueClusterInput {
    public MessageWrapper get() throws TTQueueException, TTQueueSafemodeException, TTSubChangedException,
            InterruptedException;

    /**
     * The index picks one member queue; an index outside the cluster's queues is declared to throw
     * IndexOutOfBoundsException.
     */
    public MessageWrapper get(int index) throws IndexOutOfBoundsException, TTQueueException,
            TTQueueSafemodeException, TTSubChangedException, InterruptedException;

    public int getQueueNumber();

    public TTQueueCluster getQC();

    public void close();

    public void close(long timeout);
    
    public void closeStream(long timeout);
    
    public void closeStream();
}
