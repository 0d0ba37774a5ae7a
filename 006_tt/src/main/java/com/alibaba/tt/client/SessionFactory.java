package com.alibaba.tt.client;

import com.alibaba.tt.client.conf.ConsumerConfig;
import com.alibaba.tt.client.conf.ProducerConfig;

/**
 * Builds producers and consumers from their configs. Setup failures surface as
 * TimeTunnelClientException.
 */
public interface SessionFactory {

    /**
     * 根据指定的{@link ProducerConfig}创建一个{@link MessageProducer}
     * 
     * @throws TimeTunnelClientException 如果创建过程中发生错误
     */
    public MessageProducer createProducer(ProducerConfig config) throws TimeTunnelClientException;

    /**
     * 根据指定的{@link ConsumerConfig}创建一个{@link MessageConsumer}
     * 
     * @throws TimeTunnelClientException 如果创建过程中发生错误
     */
    public MessageConsumer createConsumer(ConsumerConfig config) throws TimeTunnelClientException;
}
