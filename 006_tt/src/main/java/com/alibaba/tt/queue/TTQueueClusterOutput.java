/*
 * Writing side of a cluster. Each put sends a string, byte array or Message and returns a boolean
 * status. Without an index the implementation picks the queue; with an index the message goes to
 * that member queue.
 */
package com.alibaba.tt.queue;

import com.alibaba.tt.client.Message;
import com.alibaba.tt.exception.TTQueueException;

/**
 * 支持多种顺序性策略：
 * 1. cluster级别的顺序性，单线程轮询多队列
 * 2. 单队列的顺序性，多线程
 */
public interface TTQueueClusterOutput {
    public boolean put(String msg) throws TTQueueException, InterruptedException;

    public boolean put(byte[] msg) throws TTQueueException, InterruptedException;

    public boolean put(Message message) throws TTQueueException, InterruptedException;

    /**
     * Indexed forms target one member queue; an index outside the cluster's queues is declared to
     * throw IndexOutOfBoundsException.
     */
    public boolean put(int index, String msg) throws IndexOutOfBoundsException, TTQueueException, InterruptedException;

    public boolean put(int index, byte[] msg) throws IndexOutOfBoundsException, TTQueueException, InterruptedException;

    public boolean put(int index, Message message) throws IndexOutOfBoundsException, TTQueueException,
            InterruptedException;

    public int getQueueNumber();

    public TTQueueCluster getQC();
    
    public void close();
}
