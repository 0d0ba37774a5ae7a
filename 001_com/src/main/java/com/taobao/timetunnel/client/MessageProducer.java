package com.taobao.timetunnel.client;

import java.util.concurrent.TimeUnit;

/**
 * Both send variants report failure through TimeTunnelClientException. The second bounds the wait
 * by timeout, expressed in unit.
 */
public interface MessageProducer {

    /**
     * send message to pos only once
     *
     * @param message
     * @throws com.taobao.timetunnel.client.TimeTunnelClientException
     *
     */
    void send(Message message)
            throws TimeTunnelClientException;

    /**
     * only once with timeout
     *
     * @param message needing send
     * @param timeout waiting for producer ok
     * @param unit    the unit of timeout
     * @throws com.taobao.timetunnel.client.TimeTunnelClientException
     *
     */
    void send(Message message, long timeout, TimeUnit unit)
            throws TimeTunnelClientException;


}
