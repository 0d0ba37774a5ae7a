/*
 * Runs queued requests one at a time on one daemon thread, in arrival order. It retries the head
 * request each second until that request reports success. Stop raises the shutdown flag and
 * interrupts the thread. The thread then gives each leftover request one try, calls
 * CheckPoint.sync, and counts down the latch that stop waits on. A positive stop time bounds the
 * first wait, after which the drain is asked to skip.
 */
package com.alibaba.tt.sub.impl;

import com.alibaba.tt.service.Request;
import com.alibaba.tt.service.Scheduler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TTSubCheckScheduler implements Scheduler {
    private static final Logger log = LoggerFactory.getLogger(TTSubCheckScheduler.class);

    private final LinkedBlockingQueue<Request> queue = new LinkedBlockingQueue<Request>();
    private AtomicBoolean shutdown = new AtomicBoolean(false);
    private AtomicBoolean shutdownImmediately = new AtomicBoolean(false);
    private final CountDownLatch count = new CountDownLatch(1);

    class SchedulerThread extends Thread {
        public void run() {
            while (!shutdown.get()) {
                try {
                    process();
                } catch (InterruptedException e) {
                    log.info("SchedulerThread#process is interrupted");
                    shutdown.set(true);
                    break;
                }
            }
            // Clears the interrupt left by stop, so the drain and the sync do not start out
            // interrupted.
            Thread.interrupted();
            try {
                process4stop();
                CheckPoint.sync();
            } catch (InterruptedException e) {
                log.info("SchedulerThread#process4stop&sync is interrupted");
            }
            count.countDown();
        }

        private void process() throws InterruptedException {
            Request request = queue.peek();
            if (request == null) {
                // Empty queue: idle for one second, then the outer loop checks shutdown again.
                Thread.sleep(1000);
                return;
            }
            while (!shutdown.get()) {
                // A false result leaves the request at the head and retries it every second, so
                // later requests wait behind it and order is kept.
                if (request.execute()) {
                    queue.remove();
                    break;
                }
                Thread.sleep(1000);
            }
        }

        /**
         * Each leftover request gets a single try. The first failure ends the drain, and the
         * requests still queued are never run.
         */
        private void process4stop() throws InterruptedException {
            if (shutdownImmediately.get()) {
                // Counting down here lets stop return early. CheckPoint.sync still runs afterwards
                // on this thread, and the second countDown in run does nothing.
                count.countDown();
                return;
            }
            Request request = null;
            while ((request = queue.poll()) != null) {
                if (!request.execute()) {
                    break;
                }
            }
        }
    }

    /**
     * The thread is built with the object, so start may be called only once; a second Thread.start
     * throws.
     */
    private Thread thread = new SchedulerThread();

    @Override
    public void start() {
        thread.setName("ack-checker");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public synchronized void stop() {
        stop(0);
    }

    @Override
    public synchronized void stop(long time) {
        shutdown.set(true);
        thread.interrupt();
        // With time <= 0 there is no limit: it waits for the full drain and sync. With a positive
        // time it waits at most that long for them, then asks the drain to skip.
        if (time > 0) {
            try {
                count.await(time, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.interrupted();
                log.info("TTSubCheckScheduler is interrupted");
            } finally {
                // time expire, to process4stop() fast... 
                shutdownImmediately.set(true);
            }
        }
        try {
            log.info("checker thread wait to stop...");
            // This wait has no bound. After a skip it returns as soon as process4stop counts down;
            // otherwise it returns after the sync.
            count.await();
        } catch (InterruptedException e) {
            log.error("{}", e);
        }
        log.info("checker thread stopped");
    }

    @Override
    public void invoke(Request request) throws InterruptedException {
        // The queue was built without a capacity, so put does not wait for space.
        queue.put(request);
    }
}
