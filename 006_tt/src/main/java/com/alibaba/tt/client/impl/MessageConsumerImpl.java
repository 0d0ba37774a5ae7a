/*
 * Wraps a subscribe client as a message consumer whose fetch settings are read once from the
 * config. subscribe can narrow the fetch filter by tags, and every later fetch uses that filter.
 * Both iterator variants hand fetchSize, the filter and a millisecond timeout to the sub client.
 * On any failure they sleep for a configured delay and then rethrow the error wrapped. close uses
 * a reference count, and the client is released and removed from the factory only when the count
 * drops to zero or below.
 */
package com.alibaba.tt.client.impl;

import com.alibaba.tt.client.Message;
import com.alibaba.tt.client.MessageConsumer;
import com.alibaba.tt.client.ReadPosition;
import com.alibaba.tt.client.TimeTunnelClientException;
import com.alibaba.tt.client.TimeTunnelException;
import com.alibaba.tt.client.conf.ConsumerConfig;
import com.alibaba.tt.queue.impl.TTClientFactory;
import com.google.common.base.Strings;
import com.taobao.timetunnel.thrift.common.Partition;

import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageConsumerImpl implements MessageConsumer {
    private static final Logger LOGGER = LoggerFactory
            .getLogger(MessageConsumerImpl.class);

    private final DefaultTimeTunnelSubClient subClient;
    private long defaultFetchTimeout;
    private int fetchSize;
    /**
     * Holds the trimmed configured filter, or null when it was null or blank. A successful
     * subscribe may replace it with a combined expression.
     */
    private String fetchFilter;
    /**
     * Milliseconds to sleep after a failed fetch before the wrapped exception is thrown.
     */
    private long maxDelayFetchTimeWhenException;
    private ConsumerConfig config;
    /**
     * Becomes non-empty only after a subscribe call that yields at least one tag, and then blocks
     * any further subscribe.
     */
    private String tagsJoinerFilter = null;

    /**
     * Starts at 0 and is raised by addReferenceCount. close lowers it.
     */
    private final AtomicInteger referenceCount = new AtomicInteger(0);

    public MessageConsumerImpl(DefaultTimeTunnelSubClient subClient,
                                   ConsumerConfig config) {
        this.subClient = subClient;

        String configFilter = config.getFetchFilter();
        // A whitespace-only filter such as "  " becomes null, so subscribe later treats it as no
        // filter.
        fetchFilter = (configFilter != null && !"".equals(configFilter.trim())) ? configFilter
                .trim()
                : null;

        defaultFetchTimeout = config.getFetchTimeout();
        fetchSize = config.getFetchSize();
        maxDelayFetchTimeWhenException = config
                .getMaxDelayFetchTimeWhenException();
        this.config = config;
    }

    @Override
    public synchronized void subscribe(String tags) throws TimeTunnelException {
        if (!Strings.isNullOrEmpty(tagsJoinerFilter)) {
            throw new TimeTunnelException("一个消费者不能重复调用subscribe方法，订阅多个tag请使用逗号分隔");
        }
        // A null or empty argument leaves the state unchanged, so subscribe may still be called
        // afterwards.
        if (Strings.isNullOrEmpty(tags)) {
            return;
        }
        // Example: "a,,b" splits into "a", "" and "b". The empty piece is skipped, which gives
        // "__subtopic__=a or __subtopic__=b".
        String tagList[] = tags.split(",");
        StringBuilder tagsJoiner = new StringBuilder();
        boolean isFirst = true;
        for (String tag : tagList) {
            if (!Strings.isNullOrEmpty(tag)) {
                if (isFirst) {
                    tagsJoiner.append(PropConstants.SUBTOPIC).append("=")
                            .append(tag);
                    isFirst = false;
                } else {
                    tagsJoiner.append(" or ").append(PropConstants.SUBTOPIC)
                            .append("=").append(tag);
                }
            }
        }
        // Input made only of commas, such as ",,", produces no tags. Nothing is recorded, and
        // subscribe stays callable.
        if (tagsJoiner.length() == 0) {
            return;
        }

        tagsJoinerFilter = tagsJoiner.toString();
        if (Strings.isNullOrEmpty(fetchFilter)) {
            fetchFilter = tagsJoinerFilter;
        } else {
            // The parentheses keep both or-chains under the and, e.g. "(x or y) and
            // (__subtopic__=a or __subtopic__=b)".
            fetchFilter = "(" + fetchFilter + ") and (" + tagsJoinerFilter + ")";
        }
    }

    @Override
    public Iterator<Message> iterator() throws TimeTunnelClientException {
        // The configured fetch timeout is taken as milliseconds.
        return iterator(defaultFetchTimeout, TimeUnit.MILLISECONDS);
    }

    @Override
    public Iterator<Message> iterator(long timeout, TimeUnit timeUnit)
            throws TimeTunnelClientException {
        Iterator<Message> messages = null;
        try {
            // The timeout is converted to milliseconds and narrowed to int before it is passed on.
            messages = subClient.iterator(fetchSize, fetchFilter,
                    (int) timeUnit.toMillis(timeout));
        } catch (Exception e) {
            try {
                // The pause slows callers that retry in a tight loop. An interrupt only ends the
                // sleep early, and the original error is still thrown.
                Thread.sleep(maxDelayFetchTimeWhenException);
            } catch (InterruptedException e1) {
            }
            throw new TimeTunnelClientException(e);
        }
        return messages;
    }

    @Override
    public Iterator<Message> iterator(int pid, Date timestamp, ReadPosition offset, long timeout,
                               TimeUnit timeUnit, boolean needCompressedData, boolean onlyMeta) throws TimeTunnelClientException {
        Iterator<Message> messages = null;
        try {
            // pid is narrowed to short. A null timestamp raises a NullPointerException inside the
            // try, so it is also wrapped after the delay.
            messages = subClient.iterator(new Partition((short) pid), offset, timestamp.getTime(), fetchSize, fetchFilter,
                    (int) timeUnit.toMillis(timeout), needCompressedData, onlyMeta);
        } catch (Exception e) {
            try {
                Thread.sleep(maxDelayFetchTimeWhenException);
            } catch (InterruptedException e1) {
            }
            throw new TimeTunnelClientException(e);
        }
        return messages;
    }

    @Override
    public int getQueuePartitionAmount() {
        return subClient.getPartitionNumber();
    }

    @Override
    public void close() {
        // With no addReferenceCount calls, the first close drops the count to -1 and closes. After
        // two increments, the first close leaves 1 and only logs, and the second one closes.
        if (referenceCount.decrementAndGet() <= 0) {
            TTClientFactory.removeConsumer(config.getTopicName(),
                    config.getSubscriberId());
            subClient.close();
            LOGGER.info(String.format(
                    "close MessageConsumer(log=%s,subid=%s) success.",
                    config.getTopicName(), config.getSubscriberId()));
        } else {
            LOGGER.info(String
                    .format("close MessageConsumer(log=%s,subid=%s), but still has %s reference. ignore close.",
                            config.getTopicName(), config.getSubscriberId(),
                            referenceCount.get()));
        }
    }

    @Override
    public void addReferenceCount() {
        referenceCount.incrementAndGet();
    }

}
