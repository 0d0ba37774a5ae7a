/*
 * Describes a named log: its name, subscription id, access key, access type and filter, its queue
 * cluster and queue count, and a reInit that may rebuild the cluster.
 */
package com.alibaba.tt.log;

import com.alibaba.tt.exception.TTQueueException;
import com.alibaba.tt.queue.TTQueueCluster;
import com.alibaba.tt.queue.impl.AccessType;
import com.alibaba.tt.sub.Filter;

public interface TTLog
{
    String getName();

    String getSubid();

    String getAccesskey();

    AccessType getType();

    Filter getFilter();

    int getQueueNumber();

    /**
     * Get the corresponding QueueCluster.
     * 
     */
    TTQueueCluster getQC();

    boolean reInit() throws TTQueueException;
}
