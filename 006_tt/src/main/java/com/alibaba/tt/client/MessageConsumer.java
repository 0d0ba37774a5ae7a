package com.alibaba.tt.client;

import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/**
 * Reads one topic. The per-partition iterator takes an explicit start date, position, timeout and
 * the compressed-data and meta-only flags.
 */
public interface MessageConsumer {

    public void subscribe(String tag) throws TimeTunnelException;

    public int getQueuePartitionAmount();

    public Iterator<Message> iterator() throws TimeTunnelClientException;

    public Iterator<Message> iterator(long timeout, TimeUnit timeUnit) throws TimeTunnelClientException;

    public Iterator<Message> iterator(int partition, Date start, ReadPosition pos, long timeout, TimeUnit timeUnit,
                                      boolean needCompressedData, boolean onlyMeta) throws TimeTunnelClientException;

    public void close();

    public void addReferenceCount();
}
