/*
 * Two-valued access type reported by the getType methods of TTQueue and TTQueueCluster.
 */
package com.alibaba.tt.queue.impl;

public enum AccessType {
    W,
    R;
}
