/*
 * Buffer for the messages of one cycle. put queues messages while the cycle is open, setDone
 * closes it, and from then on get hands the messages out in arrival order. get and put are
 * synchronized on the instance, and the done flag is atomic.
 */
package com.alibaba.tt.queue.impl;

import com.alibaba.tt.client.Message;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageQueue {
    private final static Logger log = LoggerFactory.getLogger(MessageQueue.class);
    private final Queue<Message> queue = new LinkedList<Message>();
    private final AtomicBoolean isDone = new AtomicBoolean(false);
    private final Cycle cycle;

    public MessageQueue(Cycle cycle) {
        this.cycle = cycle;
    }

    /**
     * A null result means either that the cycle is still open or that the closed buffer is empty.
     */
    public synchronized Message get() {
        if (isDone.get()) {
            return queue.poll();
        }
        return null;
    }

    /**
     * After setDone, messages are dropped with a warning instead of being queued.
     */
    public synchronized void put(Message msg) {
        if (!isDone.get()) {
            queue.add(msg);
        } else {
            log.warn(cycle.toString() + " is done,cann't put new message.");
        }
    }

    /**
     * The interval is half-open: for cycle 1100–1200, 1100 is inside and 1200 is not.
     */
    public boolean inCycle(long val) {
        return (val >= cycle.begin() && val < cycle.end());
    }
    
    public boolean hasNext() {
        return queue.size() > 0;
    }

    public boolean isDone() {
        return isDone.get();
    }

    /**
     * Nothing in this class clears the flag again.
     */
    public void setDone() {
        this.isDone.set(true);
    }

    public Cycle getCycle() {
        return this.cycle;
    }
}
