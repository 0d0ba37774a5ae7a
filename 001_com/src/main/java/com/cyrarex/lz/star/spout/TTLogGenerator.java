/*
 * A LogGenerator that keeps its StarConfig from config, which runs before the topology is
 * submitted, and is serialized with the spout. On each task, open builds a TimeTunnel consumer
 * from that config and starts a TTLogReader thread that fills the given queue. getStat and
 * getLastTupleTime read from that reader, so they need open to have run first.
 */
package com.cyrarex.lz.star.spout;

import com.cyrarex.lz.star.StarConfig;
import com.taobao.timetunnel.client.TimeTunnelClientException;
import com.taobao.timetunnel.client.TimeTunnelSessionFactory;
import com.taobao.timetunnel.client.conf.ConsumerConfig;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;

/**
 * Reads the TimeTunnel topic "topic" as subscriber "subscriber" (through the router "router",
 * with "user" and "password") on a TTLogReader thread that fills the spout's queue.
 */
public class TTLogGenerator implements LogGenerator {
  private static final long serialVersionUID = 4727335137004914458L;
  private StarConfig config;
  /**
   * This is transient because the reader exists only on the task, after open.
   */
  private transient TTLogReader reader;

  @Override
  public void config(StarConfig config) {
    this.config = config;
  }

  @Override
  public void open(BlockingQueue<byte[]> logQueue, String name, int taskId) {
    ConsumerConfig consumerConfig = new ConsumerConfig(config.get("topic"));
    consumerConfig.setRouterURL(config.get("router"));
    consumerConfig.setUser(config.get("user"));
    consumerConfig.setPassword(config.get("password"));
    consumerConfig.setSubscriberId(config.get("subscriber"));
    try {
      reader = new TTLogReader(logQueue, TimeTunnelSessionFactory.getInstance().createConsumer(consumerConfig), config);
    } catch (TimeTunnelClientException e) {
      // Client errors become unchecked, so open fails outright.
      throw new IllegalStateException(e);
    }
    Thread thread = new Thread(reader, "tt_reader-" + name + "-" + taskId);
    // As a daemon thread, the reader does not keep the JVM alive.
    thread.setDaemon(true);
    thread.start();
  }

  @Override
  public void getStat(HashMap<String, String> stats) {
    stats.put("tt_reader", reader.getStatus());
  }

  @Override
  public long getLastTupleTime() {
    return reader.getLastTupleTime();
  }
}
