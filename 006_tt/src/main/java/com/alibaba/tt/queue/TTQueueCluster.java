/*
 * Read-only view of a cluster: its member queues, plus cluster-level name, access type, subscriber
 * id, filter and access key.
 */
package com.alibaba.tt.queue;

import com.alibaba.tt.queue.impl.AccessType;
import com.alibaba.tt.sub.Filter;

/**
 * 集群级别统一概念
 */
public interface TTQueueCluster {
    public String getName();

    public AccessType getType();

    public TTQueue[] getQueues();

    public String getSubid();

    public Filter getFilter();

    public String getAccesskey();
}
