package com.alibaba.tt.client;

import com.taobao.timetunnel.thrift.common.Partition;

import java.util.Iterator;

/**
 * One form reads one partition from an offset, with a message count, filter, timeout and the
 * compressed-data and meta-only flags. The other needs only a size, a filter and a timeout.
 */
public interface TimeTunnelSubClient {
    public Iterator<Message> iterator(Partition partition, ReadPosition offset, long timestamp, int num, String filter,
                                      int rpcTimeout, boolean needCompressedData, boolean onlyMeta) throws TimeTunnelException;

    public Iterator<Message> iterator(int size, String filter, int rpcTimeout);
}
