/*
 * CyclicDone whose done mark is driven by a Timer. start schedules a task that stores a fixed
 * value into the shared AtomicLong after 100 ms and again every 3000 ms, and getDone reads that
 * value. Both stop variants cancel the timer. reportDone records nothing and returns false.
 */
package com.alibaba.tt.queue.impl;

import com.alibaba.tt.queue.CyclicDone;
import com.alibaba.tt.queue.TTQueue;
import com.alibaba.tt.queue.TTQueueCluster;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

public class CyclicDoneHttpImpl implements CyclicDone {
    private TTQueueCluster qc;
    private AtomicLong done = new AtomicLong(0);

    /**
     * Cancelled by stop; a java.util.Timer cannot schedule again after cancel, so calling start
     * after stop throws IllegalStateException.
     */
    private Timer checkdone = new Timer();

    public CyclicDoneHttpImpl(TTQueueCluster qc) {
        this.qc = qc;
    }

    @Override
    public boolean reportDone(TTQueue queue, long done) {
        return false;
    }

    @Override
    public long getDone() {
        return done.get();
    }

    class CheckDoneTask extends TimerTask {

        @Override
        public void run() {
            done.set(10000);
        }

    }

    @Override
    public void start() {
        checkdone.schedule(new CheckDoneTask(), 100, 3000);
    }

    @Override
    public void stop() {
        checkdone.cancel();
    }

    @Override
    public void stop(long timeout) {
        checkdone.cancel();
    }
}
