/*
 * Sends messages for one topic through a publish client. send folds the message tag into its
 * properties under the subtopic key, which is the key consumer tag filters match. It then checks
 * that no property value is null and that keys and values total at most 10240 characters before it
 * posts to the message's partition. close follows the same reference-count rule as the consumer
 * and removes this producer from the factory once the count reaches zero.
 */
package com.alibaba.tt.client.impl;

import com.alibaba.tt.client.Message;
import com.alibaba.tt.client.MessageProducer;
import com.alibaba.tt.client.TimeTunnelClientException;
import com.alibaba.tt.client.TimeTunnelException;
import com.alibaba.tt.client.TimeTunnelInvalidParamException;
import com.alibaba.tt.queue.impl.TTClientFactory;
import com.taobao.timetunnel.thrift.common.Partition;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageProducerImpl implements MessageProducer {
    private static final Logger LOGGER = LoggerFactory
            .getLogger(MessageProducerImpl.class);

    private String topic;
    private DefaultTimeTunnelPubClient pubClient;
    /**
     * Starts at 0. addReferenceCount raises it, and close lowers it.
     */
    private final AtomicInteger referenceCount = new AtomicInteger(0);

    public MessageProducerImpl(String topic,
                                   DefaultTimeTunnelPubClient pubClient) {
        this.topic = topic;
        this.pubClient = pubClient;
    }

    @Override
    public void send(Message message) throws TimeTunnelClientException,
            TimeTunnelInvalidParamException, TimeTunnelException {
        // Passes a timeout of 0 milliseconds through to post unchanged.
        send(message, 0, TimeUnit.MILLISECONDS);
    }

    @Override
    public void send(Message message, long timeout, TimeUnit timeoutUnit)
            throws TimeTunnelClientException, TimeTunnelInvalidParamException,
            TimeTunnelException {
        long timeoutInMS = timeoutUnit.toMillis(timeout);
        LOGGER.debug("make prop start timeoutInMillis={}", timeoutInMS);
        // The tag is put into the map that getProps returned. A new map is created only when that
        // map is null.
        Map<String, String> props = message.getProps();
        if (message.getTag() != null) {
            if (props == null) {
                props = new HashMap<String, String>();
            }
            // Any value already stored under the subtopic key is overwritten by the tag.
            props.put(PropConstants.SUBTOPIC, message.getTag());
        }
        if (props != null) {
            // Counts characters, not bytes. 103 entries of a 40-char key and a 60-char value give
            // 10300, which is over 10240 and rejected. 102 such entries give 10200 and pass.
            int propSize = 0;
            for (Map.Entry<String, String> e : props.entrySet()) {
                // One null value rejects the whole message before anything is posted.
                if (e.getValue() == null) {
                    throw new TimeTunnelInvalidParamException(
                            "Property value of message can not be NULL: "
                                    + e.getKey());
                }
                propSize += e.getKey().length();
                propSize += e.getValue().length();
            }
            final int PROP_LIMIT = 10 * 1024;
            if (propSize > PROP_LIMIT) {
                throw new TimeTunnelInvalidParamException(
                        "Property total size exceeded limit: " + propSize
                                + " v.s. " + PROP_LIMIT);
            }
        }
        LOGGER.debug("make prop end, post message start");
        // The partition id is narrowed to short, and the millisecond timeout to int.
        pubClient.post(new Partition((short) message.getPid()),
                message.getData(), props, (int) timeoutInMS);
        LOGGER.debug("post message end");
    }

    @Override
    public int getQueuePartitionAmount() {
        return pubClient.getPartitionNumber();
    }

    @Override
    public void close() {
        // At zero or below, the producer is removed from the factory by instance and its client is
        // closed. Otherwise the producer stays open and the call is only logged.
        if (referenceCount.decrementAndGet() <= 0) {
            TTClientFactory.removeProducer(this);
            pubClient.close();
            LOGGER.info(String.format("close MessageProducer(%s) success.",
                    topic));
        } else {
            LOGGER.info(String
                    .format("close MessageProducer(%s), but still has %s reference. ignore close.",
                            topic, referenceCount.get()));
        }
    }

    @Override
    public void addReferenceCount() {
        referenceCount.incrementAndGet();
    }

}
