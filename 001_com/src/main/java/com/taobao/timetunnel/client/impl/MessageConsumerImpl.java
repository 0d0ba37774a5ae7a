/*
 * Adapts the consumer interface to a DefaultTimeTunnelSubClient. Each iterator call passes the
 * fetch size, the current filter expression and a timeout in milliseconds through to the sub
 * client, either for any partition or for a chosen partition from a given time and read position.
 * The filter starts as the trimmed configured filter, or null when that is blank, and subscribe
 * widens it with subtopic tags, so iterators opened after a subscribe use the new filter. On a
 * fetch failure the thread pauses for the configured delay before the error is rethrown wrapped,
 * which slows callers that retry in a loop.
 */
package com.taobao.timetunnel.client.impl;

import com.taobao.timetunnel.client.Message;
import com.taobao.timetunnel.client.MessageConsumer;
import com.taobao.timetunnel.client.ReadPosition;
import com.taobao.timetunnel.client.TimeTunnelClientException;
import com.taobao.timetunnel.client.conf.ConsumerConfig;
import com.taobao.timetunnel.thrift.common.Partition;

import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class MessageConsumerImpl implements MessageConsumer {

    private final DefaultTimeTunnelSubClient subClient;
    /**
     * Filter sent with each fetch, where null means none; subscribe rewrites it, while baseFilter
     * keeps the configured part so each rewrite starts from that.
     */
    private String fetchFilter;
    private final String baseFilter;
    /**
     * Accumulated OR group of subtopic terms, null until a subscribe adds at least one tag.
     */
    private String subscribedTags;
    /**
     * Used by the overloads without a timeout argument, read as milliseconds.
     */
    private long defaultFetchTimeout;
    private int fetchSize;
    /**
     * Milliseconds to sleep after a failed fetch before the exception is thrown.
     */
    private long maxDelayFetchTimeWhenException;

    public MessageConsumerImpl(DefaultTimeTunnelSubClient subClient, ConsumerConfig config) {
        this.subClient = subClient;
        String configFilter = config.getFetchFilter();
        // A blank or whitespace-only configured filter becomes null, so subscribe produces a bare
        // tag group rather than one joined with " and (...)".
        fetchFilter = baseFilter = (configFilter != null && !"".equals(configFilter.trim())) ? configFilter.trim() : null;
        defaultFetchTimeout = config.getFetchTimeout();
        fetchSize = config.getFetchSize();
        maxDelayFetchTimeWhenException = config.getMaxDelayFetchTimeWhenException();
    }


    /**
     * The non-blank comma-separated tags are ORed, and the group is ANDed onto the filter. For
     * example, "a,b" with no base filter gives "__subtopic__=a or __subtopic__=b", and with base
     * filter f gives "f and (__subtopic__=a or __subtopic__=b)". Repeated calls add their tags to
     * the same group.
     */
    @Override
    public synchronized void subscribe(String tags) {
        if (tags == null || "".equals(tags.trim())) return;
        String[] tagList = tags.split(",");
        String tagFilter = subscribedTags;
        for (String tag :tagList) {
            // Blank entries, as in "a,,b", are skipped; other entries are appended as split, so
            // "a, b" keeps the leading space of " b".
            if (tag.trim().equals("")) continue;
            if (tagFilter != null) {
                tagFilter = tagFilter + " or " + PropConstants.SUBTOPIC + "=" + tag;
            } else {
                tagFilter = PropConstants.SUBTOPIC + "=" + tag;
            }
        }
        // Only blank entries were given, so the filter is left as it was.
        if (tagFilter == null) return;
        subscribedTags = tagFilter;
        fetchFilter = baseFilter == null ? tagFilter : baseFilter + " and (" + tagFilter + ")";
    }

    @Override
    public Iterator<Message> iterator() throws TimeTunnelClientException {
        return iterator(defaultFetchTimeout, TimeUnit.MILLISECONDS);
    }

    @Override
    public Iterator<Message> iterator(long timeout, TimeUnit timeUnit) throws TimeTunnelClientException {
        try {
            // The timeout is narrowed to int milliseconds; for example, 3 seconds becomes 3000.
            return subClient.iterator(fetchSize, fetchFilter, (int)timeUnit.toMillis(timeout));
        } catch (Exception e) {
            try {
                // An interrupt during this pause is swallowed and the wrapped exception is still
                // thrown.
                Thread.sleep(maxDelayFetchTimeWhenException);
            } catch (InterruptedException e1) {}
            throw new TimeTunnelClientException(e);
        }
    }


    @Override
    public Iterator<Message> iterator(int pid, Date timestamp, ReadPosition offset)
            throws TimeTunnelClientException {
        return iterator(pid, timestamp, offset, defaultFetchTimeout, TimeUnit.MILLISECONDS);
    }

    @Override
    public Iterator<Message> iterator(int pid, Date date, ReadPosition offset, long timeout, TimeUnit timeUnit)
            throws TimeTunnelClientException {
        try {
            // The partition id is narrowed to short, and the start time is sent as epoch
            // milliseconds taken from the date.
            return subClient.iterator(new Partition((short)pid), offset,  date.getTime(),
                fetchSize, fetchFilter, (int)timeUnit.toMillis(timeout));
        } catch (Exception e) {
            try {
                Thread.sleep(maxDelayFetchTimeWhenException);
            } catch (InterruptedException e1) {}
            throw new TimeTunnelClientException(e);
        }
    }

    @Override
    public int getQueuePartitionAmount() {
        return subClient.getPartitionNumber();
    }
    
}
