package com.alibaba.tt.queue.impl;

import com.alibaba.tt.exception.TTQueueException;

import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bounded FIFO of per-cycle MessageQueues; writers open cycles ahead, readers take the oldest once
 * done.
 */
public class MessageQueuePool {
    private final static Logger log = LoggerFactory.getLogger(MessageQueuePool.class);
    private final LinkedBlockingQueue<MessageQueue> pool;
    private final long step;
    private long done;
    private Cycle cycleStart;
    private Cycle cycleEnd;

    public final static String PRECISE_KEY = "host_ip";
    public final static String MESSAGE_TIME = "file_ctime";

    public MessageQueuePool(long step, int size) {
        this.pool = new LinkedBlockingQueue<MessageQueue>(size);
        this.step = step;
    }
    
    public synchronized Cycle getFirst() {
        return cycleStart;
    }
    
    public synchronized Cycle getDone() {
        // The cycle just before the newest one, the latest complete cycle; none before the first
        // write.
        return cycleEnd == null ? null : cycleEnd.pre();
    }

    public synchronized MessageQueue getRMessageQueue() {
        if (isDone()) {
            try {
                // cycleStart moves to the cycle after the one being taken; a writer waiting for
                // room is woken.
                cycleStart = cycleStart.next();
                notifyAll();
                return pool.take();
            } catch (InterruptedException e) {
                log.warn("{}", e);
                return null;
            }
        }
        return null;
    }
    
    public synchronized MessageQueue getWMessageQueue(long val) throws TTQueueException {
        Cycle c = null;
        MessageQueue q = null;
        // The first value seeds both ends of the window.
        if(pool.isEmpty()) {
            c = new Cycle(val, step);
            q = new MessageQueue(c);
            pool.add(q);
            cycleEnd = c;
            cycleStart = c;
        }
        // 对于老数据，不开cycle
        if (val < cycleEnd.begin()) {
            throw new TTQueueException("old data received.");
        }
        // Opens every cycle up to the one holding val; while the pool holds size queues it waits,
        // releasing the lock, so readers can take the done ones, then looks at cycleEnd again.
        while (val >= cycleEnd.end()) {
            c = cycleEnd.next();
            q = new MessageQueue(c);
            try {
                if (pool.remainingCapacity() == 0) {
                    wait();
                    continue;
                }
                pool.put(q);
            } catch (InterruptedException e) {
                log.warn("{}", e);
                return null;
            }
            cycleEnd = c;
            done = cycleEnd.pre().end();
        }
        // Everything before the newest cycle counts as done: cycleEnd 1200-1300 gives done 1200.
        done = cycleEnd.pre().end();
        // Returns the queue whose cycle holds val, which is the newest one.
        for (MessageQueue m : pool) {
            if (m.inCycle(val)) {
                q = m;
            }
        }
        return q;
    }

    public synchronized boolean isDone() {
        // cycleStart is complete once a value at or beyond its end has been written; before the
        // first write there is none.
        if (cycleStart != null && done >= cycleStart.end()) {
            return true;
        }
        return false;
    }

    public static void main(String[] args) {

    }

}
