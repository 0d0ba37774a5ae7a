/*
 * Keeps the latest offset of each subscription in static state and writes them out through a saver
 * per cluster: on a background timer, on demand, and at JVM exit. save only records a wrapper,
 * keyed by queue, extension and subscriber id; sync then writes every recorded wrapper through a
 * saver built lazily for the wrapper's queue cluster. Concurrent sync callers are batched so that
 * one pass can serve several waiters. The shutdown hook awaits each registered status before a
 * final sync, and unregister awaits a single status. Loading the class installs the hook and
 * starts the timer.
 */
package com.alibaba.tt.sub.impl;

import com.alibaba.tt.sub.Saver;
import com.alibaba.tt.util.Config;
import com.alibaba.tt.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckPoint {
    final private static Logger log = LoggerFactory.getLogger(CheckPoint.class);

    /**
     * Identity-keyed, so two distinct statuses that are equal stay separate entries. Values are
     * always true, so a non-null result from remove means the status was present.
     */
    final private static Map<TTSubStatus, Boolean> registers =
            Collections.synchronizedMap(new IdentityHashMap<TTSubStatus, Boolean>());

    /**
     * One semaphore per sync caller not yet drained by a pass; each starts with zero permits and
     * gets one when a pass covering it finishes.
     */
    final private static ConcurrentLinkedQueue<Semaphore> pendingSyncLocks = new ConcurrentLinkedQueue<Semaphore>();

    /**
     * A later save for the same key replaces the earlier wrapper, so a pass writes only the newest
     * offset of each subscription.
     */
    final private static ConcurrentHashMap<String, OffsetWrapper> checkpoint =
            new ConcurrentHashMap<String, OffsetWrapper>();

    /**
     * Milliseconds each status is awaited, both in unregister and in the shutdown hook.
     */
    private static long shutdown_timeout = 100;

    /**
     * One saver per cluster, created on first use by syncOne; registerSaverForTest can install one
     * beforehand.
     */
    private static ConcurrentHashMap<String, Saver> saverpool
            = new ConcurrentHashMap<String, com.alibaba.tt.sub.Saver>();

    final private static ScheduledExecutorService timer =
            Executors.newSingleThreadScheduledExecutor(Util.newThreadFactory("CheckPoint"));
    /**
     * Exceptions are caught because a task that throws from a fixed-delay schedule suppresses all
     * later runs.
     */
    final private static Runnable syncTask = new Runnable() {
        public void run() {
            try {
                CheckPoint.sync();
            } catch (Exception e) {
                log.warn("CheckPoint timer has exception:" + e.getMessage());
            }
        }
    };

    static {
        // Runs when the class is first loaded, so the first use of any static member installs the
        // hook and starts the timer.
        addShutdownHook();
        start();
    }

    /**
     * 定时器启动方法
     */
    public static void start() {
        // Interval comes from configuration, default 10000 ms, and is raised to at least 3000; for
        // example, a configured 500 becomes 3000. A non-numeric value throws
        // NumberFormatException.
        long interval = Long.parseLong(Config.getWithDefault("offset_save_interval", "10000"));
        if (interval < 3000) {
            interval = 3000;
        }
        // The first run comes after 1 ms; each later run starts interval ms after the previous one
        // ends. Every call to start adds another schedule.
        timer.scheduleWithFixedDelay(syncTask, 1, interval, TimeUnit.MILLISECONDS);
        log.info("timer started");
    }

    /**
     * 定时器注册方法
     */
    public static void register(TTSubStatus status) {
        // Registration matters only for shutdown, where each registered status is awaited before
        // the final sync.
        registers.put(status, true);
    }

    /**
     * The key joins queue, extension and subscriber id with no separator, and a null extension
     * inserts the text null. Nothing is written here; the next sync pass writes the wrapper.
     */
    public static void save(OffsetWrapper wrapper) {
        checkpoint.put(wrapper.getOffset().getQueue() +
                wrapper.getOffset().getExtension() +
                wrapper.getOffset().getSubID(), wrapper);
    }

    /**
     * Each caller queues its own semaphore, then takes the pass lock. A caller whose semaphore no
     * pass has released yet runs the pass itself. Every caller then blocks until some pass
     * releases its semaphore.
     */
    public static void sync() throws InterruptedException {
        Semaphore lock = new Semaphore(0);
        pendingSyncLocks.add(lock);

        synchronized (pendingSyncLocks) {
            // Zero permits means no pass has covered this caller yet. If a pass ran while this
            // caller waited for the monitor, it already released this semaphore, so the caller
            // skips running its own.
            if (lock.availablePermits() == 0) {
                syncInternal();
            }
        }

        // The caller that ran the pass had its own semaphore drained and released inside that
        // pass, so this returns at once for it.
        lock.acquire();
    }


    /**
     * Drains the queued semaphores and writes every recorded wrapper, then releases the drained
     * semaphores in finally so waiters wake even if a save throws. Runs only under the
     * pendingSyncLocks monitor.
     */
    private static void syncInternal() {
        while (true) {
            ArrayList<Semaphore> currentLocks = new ArrayList<Semaphore>();

            while (!pendingSyncLocks.isEmpty()) {
                currentLocks.add(pendingSyncLocks.remove());
            }

            try {
                for (OffsetWrapper offset : checkpoint.values()) {
                    syncOne(offset);
                }
            } finally {
                for (Semaphore lock : currentLocks) {
                    lock.release();
                }
            }

            // Semaphores queued during this pass get another pass here. Their callers then find
            // them released when they reach the monitor, and they skip running a pass.
            if (pendingSyncLocks.isEmpty()) {
                break;
            }
        }
    }


    /**
     * putIfAbsent keeps a single saver per cluster even if two threads miss at once, and the
     * cluster string becomes the base that HttpSaver puts in front of its request path. A wrapper
     * is marked saved only when the saver reports success.
     */
    private static void syncOne(OffsetWrapper offset) {
        String cluster = offset.getSatus().getQueue().getCluster();
        if (!saverpool.containsKey(cluster)) {
            saverpool.putIfAbsent(cluster, new HttpSaver(cluster));
        }
        Saver saver = saverpool.get(cluster);
        if (saver.save(offset)) {
            offset.setSaved();
        }
    }

    private static void addShutdownHook() {
        /** 增加JVM关闭时记录offset操作 */
        log.info("add timer shutdown hook");
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {

            // Statuses are awaited one after another, so the total wait grows with the number
            // registered; for example, 5 statuses can take up to 500 ms. A final sync then writes
            // pending offsets before the timer stops.
            public void run() {
                log.info("timetunnel client_ng timer stopping ...");
                for (TTSubStatus status : registers.keySet()) {
                    log.info(status.getQueue().getSubid() + "@" + status.getQueue().getName() + " stopping...");
                    try {
                        status.await(shutdown_timeout, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        // IGNORE
                    }
                    log.info(status.getQueue().getSubid() + "@" + status.getQueue().getName() + " stopped.");
                }
                try {
                    CheckPoint.sync();
                } catch (InterruptedException e) {
                    log.warn("shutdown sync interrupted ");
                }
                timer.shutdown();
                log.info("timetunnel client_ng timer stopped.");

            }
        }, "shutdown hook"
        ));
    }

    /**
     * Only a registered status is awaited; a repeated unregister returns at once. An interrupt
     * ends the wait silently.
     */
    public static void unregister(TTSubStatus status) {
        if (registers.remove(status) != null) {
            log.info(status.getQueue().getSubid() + "@" + status.getQueue().getName() + " stopping...");
            try {
                status.await(shutdown_timeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // IGNORE
            }
            log.info(status.getQueue().getSubid() + "@" + status.getQueue().getName() + " stopped.");
        }
    }

    public static void registerSaverForTest(String cluster, com.alibaba.tt.sub.Saver saver) {
        saverpool.put(cluster, saver);
    }

    /**
     * Number of callers queued and not yet drained by a pass.
     */
    public static int getPendingSyncLockCount () {
        return pendingSyncLocks.size();
    }
}
