package com.alibaba.tt.client;

import com.taobao.timetunnel.thrift.common.Partition;

import java.util.Iterator;

/**
 * One form gives full control of position, size limits and direction. The other needs only a
 * partition, a tag and a wait time.
 */
public interface TimeTunnelSubClient {
    public Iterator<Message> iterator(Partition partition, ReadPosition pos, long timeout, int maxTotalMessages, String tag,
                                      int maxGetMsgSizeInMegaBytes, boolean backward, boolean debug) throws TimeTunnelException;

    public Iterator<Message> iterator(int partition, String tag, int maxWaitInMilliSeconds);
}
