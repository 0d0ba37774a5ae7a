/*
 * Runs request tasks on a bounded thread pool whose queue type and size come from ServiceMeta.
 * When the pool cannot take a task, the first rejection in the process starts a background thread
 * dump and an optional heap dump. Every rejection reaches the caller as an RpcException with code
 * "10004".
 */
package com.selrovel.rpc.server;

import com.selrovel.idl.LoggerManager;
import com.google.common.base.Strings;
import com.selrovel.rpc.server.conf.ServiceMeta;
import com.selrovel.rpc.server.utils.IDLCommonTools;
import com.taobao.middleware.logger.Logger;

import io.netty.util.concurrent.DefaultThreadFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class RpcWorkers {

    private static final Logger logger = LoggerManager.LOGGER;

    //workers keep alive time
    private static final long KEEP_ALIVE_TIME = 300;

    private ExecutorService executorPools = null;
    private final BlockingQueue<Runnable> queue;

    public RpcWorkers(ServiceMeta serviceMeta) {
        int maxWorkers = serviceMeta.getMaxPoolSize();

        // For example, a max pool of 50 gives a queue of 5000 unless a positive configured size
        // replaces it. The synchronous queue ignores this size, though it is still logged.
        int queueSize = maxWorkers * 100;
        if (serviceMeta.getQuequeSize() > 0) {
            queueSize = serviceMeta.getQuequeSize();
        }

        if (serviceMeta.isUseSynchronousQueue()) {
            this.queue = new SynchronousQueue<Runnable>();
        } else {
            // default use blockingQueue
            this.queue = new ArrayBlockingQueue<Runnable>(queueSize);
        }

        // For example, 50 workers give 11 core threads, and extra threads up to 50 start only when
        // the queue cannot take a task. Idle extra threads die after 300 seconds. The max pool
        // size must be positive, or the executor constructor throws IllegalArgumentException.
        executorPools = new ThreadPoolExecutor(maxWorkers / 5 + 1, maxWorkers, KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                this.queue,
                new DefaultThreadFactory("idl-worker", Thread.MAX_PRIORITY),
                new AbortPolicy());
        logger.info("[RpcWorks] queue " + queue.getClass().getName() + ", queueSize " + queueSize + ", max work threads " + maxWorkers);
    }

    /**
     * get worker queue size
     *
     * @return
     */
    public int getWorkerQueueSize() {
        // Counts tasks waiting, not those running. It is always 0 with a synchronous queue.
        return queue.size();
    }

    /**
     * exec rpc runnable task
     *
     * @param task
     */
    public void accept(Runnable task) {
        // The rejection handler below throws, so a full pool surfaces here as a busy error for the
        // caller.
        try {
            executorPools.execute(task);
        } catch (RejectedExecutionException rejectexec) {
            logger.error("idl_reject", rejectexec.getMessage(), rejectexec);
            throw new RpcException("10004", "server is busy");
        }
    }


    /**
     * A handler for rejected tasks that throws a
     * {@link RejectedExecutionException}.
     */
    private static class AbortPolicy implements RejectedExecutionHandler {

        /**
         * The flag is static, so it is shared by every pool in the JVM. It is never reset, so at
         * most one dump is attempted per process.
         */
        private static AtomicBoolean hasDump = new AtomicBoolean(false);

        /**
         * Creates an {@code AbortPolicy}.
         */
        public AbortPolicy() {
        }

        /**
         * Always throws RejectedExecutionException.
         *
         * @param r the runnable task requested to be executed
         * @param e the executor attempting to execute this task
         * @throws RejectedExecutionException always
         */
        public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
            // The dump runs on its own thread, so the rejected caller gets its exception without
            // waiting for it.
            dumpJVMInfo();
            throw new RejectedExecutionException("Task " + r.toString() +
                    " rejected from " +
                    e.toString());
        }

        private void dumpJVMInfo() {
            // compareAndSet lets only the first of several concurrent rejections start a dump.
            if (!hasDump.compareAndSet(false, true)) {
                return;
            }
            // dump JVM及内存
            ExecutorService dumper = Executors.newSingleThreadExecutor();
            dumper.execute(new Runnable() {
                @Override
                public void run() {

                    String logPath = System.getProperty("LWP.LOG.PATH");
                    FileOutputStream jstackStream = null;
                    try {
                        // With no log path set, the file is resolved against the working
                        // directory.
                        jstackStream = new FileOutputStream(new File(logPath, "lwp_jstack.log"));
                        IDLCommonTools.jstack(jstackStream);

                        // 如果强制dump或者内存超过90均dump
                        String dumpHeapAnyway = System.getProperty("LWP.HEAP.DUMP.FORCE", "n");
                        // A heap dump is taken when forced with "y" or when memoryUsed reports
                        // more than 0.9.
                        boolean needDump = "y".equals(dumpHeapAnyway) || IDLCommonTools.memoryUsed(jstackStream) > 0.9;
                        if (needDump) {
                            if (Strings.isNullOrEmpty(logPath)) {
                                IDLCommonTools.jmap("lwp_jmap.bin", false);
                            } else {
                                IDLCommonTools.jmap(logPath + File.separator + "lwp_jmap.bin", false);
                            }
                        }
                    } catch (Throwable e) {
                        logger.error("dumpJVMInfo", "dump JVM cache Error!", e);
                    } finally {
                        if (jstackStream != null) {
                            try {
                                jstackStream.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }
            });
            // its thread ends once the dump is done
            dumper.shutdown();
        }
    }

}
