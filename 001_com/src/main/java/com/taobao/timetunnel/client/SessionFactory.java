/*
 * Factory for message producers and consumers, each built from its own config type; creation
 * failures are thrown as TimeTunnelClientException.
 */
package com.taobao.timetunnel.client;

import com.taobao.timetunnel.client.conf.ConsumerConfig;
import com.taobao.timetunnel.client.conf.ProducerConfig;

public interface SessionFactory {

  /**
   * new one producer instance
   *
   * @return
   * @throws com.taobao.timetunnel.client.TimeTunnelClientException
   */
  public MessageProducer createProducer(ProducerConfig config)
      throws TimeTunnelClientException;

  public MessageConsumer createConsumer(ConsumerConfig config)
      throws TimeTunnelClientException;
}
