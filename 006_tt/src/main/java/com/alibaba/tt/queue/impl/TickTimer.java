/*
 * Keeps a shared cached millisecond timestamp that callers read without calling the system clock.
 * Loading the class registers a JVM shutdown hook and starts a refresher thread. The hook sets the
 * shutdown flag, and the thread leaves its loop at its next check. Because the thread is a daemon,
 * it never keeps the JVM alive.
 */
package com.alibaba.tt.queue.impl;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Coarse clock: a daemon thread refreshes the cached current time about once per second.
 */

public class TickTimer {
    private static final Logger log = LoggerFactory.getLogger(TickTimer.class);
    /**
     * Seeded when the class loads, so reads return a valid time before the first tick.
     */
    private static AtomicLong time = new AtomicLong(System.currentTimeMillis());
    private static AtomicBoolean shutdown = new AtomicBoolean(false);
    static {
        addShutdownHook();
        Thread timer = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!shutdown.get()) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        log.info("TickTimer is interrupted");
                        break;
                    } finally {
                        // Placed in finally so the time is still refreshed when the sleep is
                        // interrupted, just before the loop breaks.
                        time.set(System.currentTimeMillis());
                    }
                }
                log.info("TickTimer stopped.");
            }
        });
        timer.setDaemon(true);
        timer.start();
    }

    public static long currentTimeMillis() {
        return time.get();
    }

    private static void addShutdownHook() {
        log.info("add TickTimer shutdown hook");
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                shutdown.set(true);
            }
        }, "shutdown hook"));
    }
}
