/*
 * Sends messages through a DefaultTimeTunnelPubClient. It stores the message's tag as the subtopic
 * property and either leaves the partition choice to the pub client or posts to an explicit
 * partition. Sends fail with IllegalStateException once the shutdown flag is set.
 */
package com.taobao.timetunnel.client.impl;

import com.taobao.timetunnel.client.Message;
import com.taobao.timetunnel.client.MessageProducer;
import com.taobao.timetunnel.client.TimeTunnelClientException;
import com.taobao.timetunnel.thrift.common.Partition;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class MessageProducerImpl implements MessageProducer {

    private DefaultTimeTunnelPubClient pubClient;
    private volatile boolean shutdown = false;


    public MessageProducerImpl (DefaultTimeTunnelPubClient pubClient) {
        this.pubClient = pubClient;
    }

    @Override
    public void send(Message message)
            throws TimeTunnelClientException {
        // Default timeout of 10000 ms.
        send(message, 10000, TimeUnit.MILLISECONDS);
    }

    @Override
    public void send(Message message, long timeout, TimeUnit timeoutUnit)
            throws TimeTunnelClientException {
        checkState(); //检查当前状态
        long timeoutInMS = timeoutUnit.toMillis(timeout);
        Map<String, String> props = message.getProps();
        // The tag is stored under the subtopic key, which consumer subscribe filters match on; a
        // message without props gets a new map.
        if (message.getTag() != null) {
            if (props == null) {
                props = new HashMap<String,String>();
            }
            props.put(PropConstants.SUBTOPIC, message.getTag());
        }
        // A pid of -1 posts without a partition; any other pid is narrowed to short, and the
        // timeout is narrowed to int in both cases.
        if (message.getPid() == -1) {
            pubClient.post(message.getData(), props, (int)timeoutInMS);
        }
        else {
            pubClient.post(new Partition((short)message.getPid()), message.getData(), props, (int)timeoutInMS);
        }
    }

    private void checkState() {
        if (shutdown) {
            throw new IllegalStateException("Producer has been shutdown");
        }
    }
}
