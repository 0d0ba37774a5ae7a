/*
 * Reads one read-only cluster through a fixed subset of its queues, given as cluster indexes in
 * rindex, with one TTQueueSimpleInput per selected queue. get with an explicit qseq reads the
 * input at that position in rindex. With the Integer.MIN_VALUE sentinel, SeqGenerator picks the
 * queue whose last returned message is oldest by rowkey time, and the result's time is fed back
 * into it. setOffset moves matching inputs to a new position and resets the generator. get and
 * setOffset hold the read lock, while close takes the write lock so it waits for reads already
 * running.
 */
package com.alibaba.tt.queue.impl;

import com.alibaba.tt.exception.TTQueueException;
import com.alibaba.tt.exception.TTQueueSafemodeException;
import com.alibaba.tt.exception.TTSubChangedException;
import com.alibaba.tt.log.TTLog;
import com.alibaba.tt.queue.TTQueue;
import com.alibaba.tt.queue.TTQueueCluster;
import com.alibaba.tt.queue.TTQueueClusterInput;
import com.alibaba.tt.queue.TTQueueInput;
import com.alibaba.tt.util.RowkeyUtil;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TTQueueClusterSimpleInput implements TTQueueClusterInput {
    private static final Logger log = LoggerFactory.getLogger(TTQueueClusterSimpleInput.class);

    private final TTQueueCluster qc;
    // readed queue index
    private final int[] rindex;
    private final SeqGenerator seqGen;
    private final TTQueueInput[] ins;
    /**
     * Fair mode, so a waiting close is not held off indefinitely by a stream of new readers.
     */
    private final ReadWriteLock insRwLock = new ReentrantReadWriteLock(true);

    public TTQueueClusterSimpleInput(TTLog ttlog, int[] rindex, boolean needCompressedData) throws TTQueueException {
        this(ttlog, rindex, needCompressedData, false);
    }

    public TTQueueClusterSimpleInput(TTLog ttlog, Date start, int[] rindex, boolean needCompressedData)
            throws TTQueueException {
        this(ttlog, start, rindex, needCompressedData, false);
    }

    public TTQueueClusterSimpleInput(TTLog ttlog, int[] rindex, boolean needCompressedData, boolean onlyMeta)
            throws TTQueueException {
        this(ttlog, null, rindex, needCompressedData, onlyMeta);
    }

    public TTQueueClusterSimpleInput(TTLog ttlog, Date start, int[] rindex, boolean needCompressedData,
            boolean onlyMeta) throws TTQueueException {
        this.qc = ttlog.getQC();
        this.rindex = rindex;
        // One time slot per selected queue, indexed by position in rindex, not by cluster index.
        this.seqGen = new SeqGenerator(rindex.length);
        if (qc.getType() != AccessType.R) throw new TTQueueException("Permission denied,queue cluster is write only");
        TTQueue[] queues = qc.getQueues();
        ins = new TTQueueInput[this.rindex.length];
        for (int i = 0; i < this.rindex.length; i++) {
            // Each rindex value must be a valid index into the cluster's queues array, or this
            // throws ArrayIndexOutOfBoundsException.
            ins[i] = new TTQueueSimpleInput(ttlog, queues[this.rindex[i]], start, needCompressedData, onlyMeta);
        }
    }

    @Override
    public MessageWrapper get() throws TTQueueException, TTQueueSafemodeException, IndexOutOfBoundsException,
            TTSubChangedException, InterruptedException {
        return get(Integer.MIN_VALUE);
    }

    @Override
    public MessageWrapper get(int qseq) throws IndexOutOfBoundsException, TTQueueException, TTQueueSafemodeException,
            TTSubChangedException {
        insRwLock.readLock().lock();
        try {
            MessageWrapper wrapper;
            boolean seqGenerated = false;
            if (qseq == Integer.MIN_VALUE) {
                // With no selected queues the automatic path returns null before the generator,
                // which cannot scan an empty array.
                if (ins.length == 0) return null;
                qseq = seqGen.genSeq();
                seqGenerated = true;
            }
            // An explicit qseq is a position in rindex. For example, with rindex {2,5}, qseq 1
            // reads cluster queue 5 and qseq 2 is rejected.
            if (qseq < 0 || qseq >= rindex.length) {
                throw new IndexOutOfBoundsException("rqueues.length = " + rindex.length + ",qseq = " + qseq);
            }
            wrapper = ins[qseq].get();
            if (seqGenerated) {
                if (wrapper != null) {
                    // The offset's rowkey carries a time; recording it lets later picks favour
                    // queues whose data is older.
                    long time = RowkeyUtil.getTimeFromRowkey(wrapper.getMessageKey().getOffset().getValue());
                    seqGen.setOffset(qseq, time);
                } else {
                    log.debug("get(" + qseq + ") returned null, reset seqGen");
                    // Passing 0 makes the generator copy a neighbour's time instead.
                    seqGen.setOffset(qseq, 0);
                }
            }
            return wrapper;
        } catch (InterruptedException e) {
            // An interrupted read is reported as no message rather than rethrown.
            return null;
        } finally {
            insRwLock.readLock().unlock();
        }
    }

    /**
     * set the offset for specified {@linkplain MessageKey offset}
     * 
     * @param key - {@link MessageKey offset} to set
     * @throws TTQueueException
     */
    public void setOffset(MessageKey key) throws TTQueueException {
        // key.getQueue() is treated as an index into the whole cluster's queues, as in the
        // overload below, not as a position in rindex.
        setOffset(key.getQueue(), RowkeyUtil.toBytesRowkey(key.getOffset().getValue()));
    }

    /**
     * set the offset for specified Queue
     * 
     * @param index - Queue index to set in Queue Cluster
     * @param offset - the offset field
     * @throws TTQueueException
     */
    public void setOffset(int index, String offset) throws TTQueueException {
        this.setOffset(qc.getQueues()[index].getName(), offset);
    }

    /**
     * set the offset for specified Queue
     * 
     * @param queueName - Queue name
     * @param offset - a String representation of the offset field
     * @throws TTQueueException
     * @see {@link #setOffset(String, byte[])}
     */
    public void setOffset(String queueName, String offset) throws TTQueueException {
        setOffset(queueName, RowkeyUtil.toBytesRowkey(offset));
    }

    /**
     * set the offset for specified Queue
     * 
     * @param queueName - Queue name
     * @param offset - a byte array representation of the offset field
     * @throws TTQueueException
     */
    public void setOffset(String queueName, byte[] offset) throws TTQueueException {
        insRwLock.readLock().lock();
        try {
            // Matched by queue name; a name outside this input's subset changes nothing, but the
            // generator is still reset.
            for (TTQueueInput in : ins) {
                if (queueName.equals(in.getQueue().getName())) {
                    in.setOffset(offset);
                }
            }
        } finally {
            // In finally, so every slot goes back to 0 even when an input's setOffset throws. The
            // next automatic picks then start over from equal times.
            seqGen.reset();
            insRwLock.readLock().unlock();
        }
    }

    @Override
    public void close() {
        close(0);
    }

    @Override
    public void close(long time) {
        // Blocks until every in-progress get and setOffset releases its read lock, then closes
        // each input with the same time argument.
        insRwLock.writeLock().lock();
        try {
            for (TTQueueInput in : ins) {
                in.close(time);
            }
        } finally {
            insRwLock.writeLock().unlock();
        }
    }

    @Override
    public void closeStream(long time) {
        // do nothing
    }

    @Override
    public void closeStream() {
        // do nothing
    }

    @Override
    public int getQueueNumber() {
        return rindex.length;
    }

    @Override
    public TTQueueCluster getQC() {
        return qc;
    }

    private class SeqGenerator {
        private final AtomicLong[] offsets;
        /**
         * Slot chosen by the previous genSeq; the next scan starts just after it.
         */
        private AtomicInteger lastseq = new AtomicInteger(0);

        public SeqGenerator(int length) {
            offsets = new AtomicLong[length];
            reset();
        }

        public void reset() {
            for (int i = 0; i < offsets.length; i++) {
                offsets[i] = new AtomicLong(0);
            }
        }

        public void setOffset(int seq, long offset) throws IndexOutOfBoundsException {
            if (seq > offsets.length) throw new IndexOutOfBoundsException("length of offsets=" + offsets.length
                    + ",seq=" + seq);
            // Storing 0 would make an empty queue the oldest and win every pick. Copying the next
            // slot's time ranks it with that neighbour instead: with slots {5,0,9}, a null from
            // slot 1 stores 9 there.
            if (offset == 0) {
                offset = offsets[(seq + 1) % offsets.length].get();
            }
            offsets[seq].set(offset);
        }

        /**
         * Scans the other slots in ring order starting after lastseq and keeps the smallest time.
         * Because the comparison is <=, ties go to the slot scanned later. With three slots all 0
         * and lastseq 0, it picks 2, then 1, then 0, so queues with equal times take turns.
         */
        public int genSeq() {
            long oldest = offsets[lastseq.get()].get();
            int seqAnchor = lastseq.get();
            int seqFinal = lastseq.get();
            for (int i = 1; i < offsets.length; i++) {
                if (offsets[(seqAnchor + i) % offsets.length].get() <= oldest) {
                    oldest = offsets[(seqAnchor + i) % offsets.length].get();
                    seqFinal = (seqAnchor + i) % offsets.length;
                }
            }
            lastseq.set(seqFinal);
            return seqFinal;
        }
    }
}
