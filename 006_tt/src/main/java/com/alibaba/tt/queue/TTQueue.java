/*
 * Read-only view of one queue: its name, subscriber id, access key, cluster, access type, bean
 * descriptor and filter.
 */
package com.alibaba.tt.queue;

import com.alibaba.tt.queue.impl.AccessType;
import com.alibaba.tt.queue.impl.TTQueueBean;
import com.alibaba.tt.sub.Filter;

/**
 * ttqueue的统一语义层
 */
public interface TTQueue {
    public String getName();

    public String getSubid();

    public String getAccesskey();

    public String getCluster();

    public AccessType getType();

    public TTQueueBean getQueueBean();

    public Filter getFilter();
}
