/*
 * Holds a queue cluster built from a log name, an access key and, for reading, a subscription id
 * and an optional filter. The two-argument constructor makes a writer and the others a reader. The
 * identity getters ask the cluster, while the fields keep the trimmed arguments so reInit can
 * build a fresh cluster of the same kind. reInit is limited to once a minute by a compare-and-set
 * on lastReInit, and it replaces qc, so a cluster obtained earlier from getQC stays the old one.
 */
package com.alibaba.tt.log.impl;

import com.alibaba.tt.exception.TTQueueException;
import com.alibaba.tt.log.TTLog;
import com.alibaba.tt.queue.TTQueueCluster;
import com.alibaba.tt.queue.impl.AccessType;
import com.alibaba.tt.queue.impl.TTQueueClusterImpl;
import com.alibaba.tt.sub.Filter;
import com.google.common.base.Objects;

import java.util.concurrent.atomic.AtomicLong;

public class TTLogImpl implements TTLog
{
    private TTQueueCluster qc;
    /**
     * Millis of the last successful reInit; starting at 0 lets the first call through at once.
     */
    private final AtomicLong lastReInit = new AtomicLong(0);
    private String name = null;
    private String accessKey = null;
    private String subId = null;
    private Filter filter = null;

    /**
     * @param name
     *            for only write
     * @param accessKey
     *            for only write
     * @throws TTQueueException
     */
    public TTLogImpl(String name, String accessKey) throws TTQueueException
    {
        // trim throws NullPointerException on a null name or accessKey, before any cluster is
        // made.
        this.name = name.trim();
        this.accessKey = accessKey.trim();
        try
        {
            qc = new TTQueueClusterImpl(this.name, this.accessKey);
        }
        catch (Exception e)
        {
            // Any exception other than TTQueueException from the cluster constructor is wrapped,
            // so callers only see this one checked type.
            if (e instanceof TTQueueException)
            {
                throw (TTQueueException) e;
            }
            else
            {
                throw new TTQueueException(e);
            }
        }
    }

    /**
     * @param name
     *            for read
     * @param subId
     *            for read
     * @param accessKey
     *            for read
     * @throws TTQueueException
     */
    public TTLogImpl(String name, String subId, String accessKey) throws TTQueueException
    {
        // Delegates to the four-argument constructor with a null filter.
        this(name, subId, null, accessKey);
    }

    /**
     * @param name
     *            for read
     * @param subId
     *            for read
     * @param filter
     *            for read
     * @param accessKey
     *            for read
     * @throws TTQueueException
     */
    public TTLogImpl(String name, String subId, Filter filter, String accessKey) throws TTQueueException
    {
        this.name = name.trim();
        // subId is non-null from here on; reInit relies on that to rebuild a reader rather than a
        // writer.
        this.subId = subId.trim();
        this.accessKey = accessKey.trim();
        this.filter = filter;

        try
        {
            qc = new TTQueueClusterImpl(this.name, this.subId, this.filter, this.accessKey);
        }
        catch (Exception e)
        {
            if (e instanceof TTQueueException)
            {
                throw (TTQueueException) e;
            }
            else
            {
                throw new TTQueueException(e);
            }
        }
    }

    @Override
    public String getName()
    {
        return qc.getName();
    }

    @Override
    public String getSubid()
    {
        return qc.getSubid();
    }

    @Override
    public String getAccesskey()
    {
        return qc.getAccesskey();
    }

    @Override
    public AccessType getType()
    {
        return qc.getType();
    }

    @Override
    public Filter getFilter()
    {
        return qc.getFilter();
    }

    @Override
    public TTQueueCluster getQC()
    {
        return qc;
    }

    @Override
    public boolean reInit() throws TTQueueException
    {
        // 1 minutes = 60,000 milliseconds
        long old = lastReInit.get();
        // The time check and the compareAndSet together let one caller through per minute. With
        // old = 100000, a call at 150000 gets false; of two calls at 170000, only the one whose
        // CAS succeeds rebuilds.
        long now = System.currentTimeMillis();

        //务必注意：当TTQueueClusterImplWriter被close后，不能被reInit，因此reInit必须支持自己的读写模式
        if ((now > (old + 60000L)) && (lastReInit.compareAndSet(old, now)))
        {
            // A null subId means the writer constructor was used. lastReInit is already updated by
            // this point, so if the new cluster's constructor throws, the next attempt still waits
            // a minute.
            if (subId == null)
            {   //write
                qc = new TTQueueClusterImpl(name, accessKey);
                return true;
            }
            else
            {   //read
                qc = new TTQueueClusterImpl(name, subId, filter, accessKey);
                return true;
            }
        }
        else
        {
            // Returned within a minute of the last rebuild or when another thread won the
            // compareAndSet; qc is left unchanged.
            return false;
        }
    }

    @Override
    public int getQueueNumber()
    {
        // The queue count is the length of the cluster's current queue array, so it follows the
        // latest reInit.
        return qc.getQueues().length;
    }

    @Override
    public String toString()
    {
        return Objects
                .toStringHelper(this)
                .add("qc", qc)
                .add("name", name)
                .add("accessKey", accessKey)
                .add("subId", subId)
                .add("filter", filter)
                .toString();
    }

}
