/*
 * Implements TTLog over a TTQueueClusterWithURIImpl, to which every getter delegates. The
 * constructors trim their arguments and build either a producer cluster from a query string, queue
 * name and token, or a subscriber cluster that also carries a subid and an optional filter. reInit
 * rebuilds the cluster from the current one's settings, at most once per 60 seconds across all
 * threads.
 */
package com.alibaba.tt.log.impl;

import com.alibaba.tt.exception.TTQueueException;
import com.alibaba.tt.log.TTLog;
import com.alibaba.tt.queue.TTQueueCluster;
import com.alibaba.tt.queue.impl.AccessType;
import com.alibaba.tt.queue.impl.TTQueueClusterWithURIImpl;
import com.alibaba.tt.sub.Filter;
import com.google.common.base.Objects;

import java.util.concurrent.atomic.AtomicLong;

/**
 * TTLog 存储对象实现
 * 
 * 
 */
public class TTLogWithURIImpl implements TTLog {

    private TTQueueCluster qc;

    /**
     * Time in milliseconds of the last successful reInit; starting at 0 lets the first call pass
     * the 60 second check.
     */
    private final AtomicLong lastReInit = new AtomicLong(0);

    public TTLogWithURIImpl(String querystring, String qname, String token) throws TTQueueException {
        try {
            this.qc = new TTQueueClusterWithURIImpl(querystring.trim(), qname.trim(), token.trim());
        }
        catch (Exception e) {
            // Any failure, including a NullPointerException from trimming a null argument, leaves
            // as a TTQueueException; one that already is a TTQueueException is rethrown unchanged.
            if (e instanceof TTQueueException) {
                throw (TTQueueException) e;
            }
            throw new TTQueueException(e);
        }
    }

    public TTLogWithURIImpl(String querystring, String qname, String subid, String token) throws TTQueueException {
        // Delegates with a null filter.
        this(querystring, qname, subid, null, token);
    }

    public TTLogWithURIImpl(String querystring, String qname, String subid, Filter filter, String token)
            throws TTQueueException {
        try {
            this.qc = new TTQueueClusterWithURIImpl(querystring.trim(), qname.trim(), subid.trim(), filter,
                    token.trim());
        }
        catch (Exception e) {
            if (e instanceof TTQueueException) {
                throw (TTQueueException) e;
            }
            throw new TTQueueException(e);
        }
    }

    @Override
    public String getName() {
        return this.qc.getName();
    }

    @Override
    public String getSubid() {
        return this.qc.getSubid();
    }

    @Override
    public String getAccesskey() {
        return this.qc.getAccesskey();
    }

    @Override
    public AccessType getType() {
        return this.qc.getType();
    }

    @Override
    public Filter getFilter() {
        return this.qc.getFilter();
    }

    @Override
    public TTQueueCluster getQC() {
        return this.qc;
    }

    @Override
    public boolean reInit() throws TTQueueException {
        final long last = this.lastReInit.get();
        final long now = System.currentTimeMillis();
        // Example: with last at 100000, a call at 150000 returns false and one at 160001 passes.
        // Among threads that pass the time check together, only the one whose compareAndSet wins
        // rebuilds; the others return false.
        if (now > (last + 60000) && this.lastReInit.compareAndSet(last, now)) {
            // The cast to TTQueueClusterWithURIImpl holds because both constructors create that
            // type. A null subid rebuilds the producer form; otherwise the subscriber form is
            // rebuilt with its filter.
            if (this.qc.getSubid() == null) {
                this.qc = new TTQueueClusterWithURIImpl(((TTQueueClusterWithURIImpl) this.qc).getCluster(),
                        this.qc.getName(), this.qc.getAccesskey());
                return true;
            }
            else {
                this.qc = new TTQueueClusterWithURIImpl(((TTQueueClusterWithURIImpl) this.qc).getCluster(),
                        this.qc.getName(), this.qc.getSubid(), this.qc.getFilter(), this.qc.getAccesskey());
                return true;
            }
        }
        return false;
    }

    @Override
    public int getQueueNumber() {
        // The queue count is the length of the cluster's queues array.
        return this.qc.getQueues().length;
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this).add("qc", qc).toString();
    }
}
