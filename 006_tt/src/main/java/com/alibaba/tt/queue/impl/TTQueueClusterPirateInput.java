/*
 * A read-only cluster input whose set of queues is chosen by a Pirate coordinator rather than by
 * the caller. The constructor rejects write clusters and creates a Pirate whose boat is keyed by
 * the subscription id and the cluster's queue count. Each get first checks that the ZooKeeper
 * session version is unchanged, that the input is not closed and that the pirate is running. It
 * then builds a TTQueueClusterSimpleInput from the pirate's current task, a comma-separated list
 * of queue indexes, if none exists, and delegates to it. closeStream drops that inner stream so
 * the next get rebuilds it from the current task; close also marks the input closed and makes the
 * pirate get off first.
 */
package com.alibaba.tt.queue.impl;

import com.alibaba.tt.exception.TTQueueException;
import com.alibaba.tt.exception.TTQueueSafemodeException;
import com.alibaba.tt.exception.TTSubChangedException;
import com.alibaba.tt.log.TTLog;
import com.alibaba.tt.pirate.Pirate;
import com.alibaba.tt.pirate.impl.BoatImpl;
import com.alibaba.tt.pirate.impl.PirateImpl;
import com.alibaba.tt.queue.TTQueueCluster;
import com.alibaba.tt.queue.TTQueueClusterInput;
import com.alibaba.tt.zk.ZookeeperWrapper;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.concurrent.ThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 支持Pirate的输入流
 * 
 * isClosed用来标记该输入流是否已经关闭
 * 
 */
@ThreadSafe
public class TTQueueClusterPirateInput implements TTQueueClusterInput {
    private static final Logger logger = LoggerFactory.getLogger(TTQueueClusterPirateInput.class);

    private final TTLog ttlog;
    private volatile TTQueueClusterSimpleInput in;
    private final Pirate pirate;
    private final boolean needCompressedData;
    private final boolean onlyMeta;
    private final AtomicBoolean isClosed = new AtomicBoolean(false);
    private final static ZookeeperWrapper zk = ZookeeperWrapper.INSTANCE;
    /**
     * Captured once per instance. Any later version means the session was replaced, and every get
     * fails from then on, so the caller must build a new input.
     */
    private final long curZkVersion = zk.getZkVersion();

    public TTQueueClusterPirateInput(TTLog ttlog, boolean needCompressedData, boolean onlyMeta) throws Exception {
        if (ttlog.getQC().getType() != AccessType.R) throw new TTQueueException(
                "Permission denied,queue cluster is write only");
        this.needCompressedData = needCompressedData;
        this.onlyMeta = onlyMeta;
        this.ttlog = ttlog;

        try {
            pirate = new PirateImpl(new BoatImpl(this.ttlog.getSubid(), this.ttlog.getQueueNumber()), this);
        } catch (Exception e) {
            throw new TTQueueException(e);
        }
    }

    @Override
    public MessageWrapper get() throws TTQueueException, TTQueueSafemodeException, IndexOutOfBoundsException,
            TTSubChangedException, InterruptedException {
        // Integer.MIN_VALUE is the sentinel that lets the inner input pick the queue itself.
        return get(Integer.MIN_VALUE);
    }

    @Override
    public MessageWrapper get(int qseq) throws IndexOutOfBoundsException, TTQueueException, TTQueueSafemodeException,
            TTSubChangedException, InterruptedException {
        if (zk.getZkVersion() != curZkVersion)
            throw new TTQueueException(ttlog.getSubid() + " zookeeper session expired, please reinstate");
        if (isClosed.get()) throw new TTQueueException(ttlog.getSubid() + " has been stopped, please reinstate");
        if (pirate.isStopped()) throw new TTQueueSafemodeException("pirate " + pirate.getName()
                + " is not started (pirate changed).");
        // Built lazily from the pirate's current task. After closeStream, the next get rebuilds it
        // with whatever task is assigned then. Read once, as closeStream may clear it meanwhile.
        initStream();
        TTQueueClusterSimpleInput in = this.in;
        if (in != null) {
            return in.get(qseq);
        } else {
            return null;
        }
    }

    @Override
    public int getQueueNumber() {
        // Read into a local once, because closeStream may null the field; returns 0 before the
        // first get or after a closeStream.
        TTQueueClusterSimpleInput in = this.in;
        if (in != null) {
            return in.getQueueNumber();
        } else {
            return 0;
        }
    }

    @Override
    public TTQueueCluster getQC() {
        return ttlog.getQC();
    }

    @Override
    public void close() {
        close(0);
    }

    @Override
    public void close(long time) {
        logger.info("close {} {}", ttlog.getName(), ttlog.getSubid());
        // Set before the pirate is released, so a get that starts after this point fails on the
        // closed check instead of rebuilding a stream.
        isClosed.set(true);
        synchronized (pirate) {
            try {
                pirate.getOff();
            } catch (InterruptedException ignored) {
                // Clears the thread's interrupt flag and only logs it, so close still goes on to
                // close the stream.
                Thread.interrupted();
                logger.info("{} {} is interrupted during pirate {} getOff", ttlog.getName(), ttlog.getSubid(),
                        pirate.getName());
            } catch (Exception e) {
                logger.error("{}", e);
            }
        }
        closeStream(time);
    }

    @Override
    public synchronized void closeStream(long time) {
        if (in != null) {
            in.close(time);
            in = null;
        }
    }

    @Override
    public void closeStream() {
        closeStream(0);
    }

    private synchronized void initStream() throws TTQueueException {
        if (in == null) {
            try {
                // The task is read only when no stream exists, so a change of task takes effect
                // only after closeStream.
                String task = pirate.getTask();
                logger.info("{} init {} {} with tasks {}",
                        new Object[] {pirate.getName(), ttlog.getName(), ttlog.getSubid(), task});
                in = new TTQueueClusterSimpleInput(ttlog, task2index(task), needCompressedData, onlyMeta);
            } catch (Exception e) {
                throw new TTQueueException(e);
            }
        }
    }

    private static int[] task2index(String task) {
        // An empty task yields no indexes, so the inner input returns null from every automatic
        // get. For example, "0,3,5" becomes {0,3,5}; a non-numeric entry throws
        // NumberFormatException, which initStream wraps in TTQueueException.
        if (task.length() == 0) return new int[0];
        String[] sindex = task.split(",");

        int[] index = new int[sindex.length];
        for (int i = 0; i < sindex.length; i++) {
            index[i] = Integer.parseInt(sindex[i]);
        }
        return index;
    }
}
