package com.cyrarex.lz.star.output.broadcast;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * A subscriber of a topology's broadcast, registered as the ZooKeeper node
 * /<topo>/subscribers/<id> with "key=value" lines: cluster (the host:port its StarLogSubscriber
 * listens on), enable (true unless "false") and queue_size (the most logs held for it).
 */
public class SubscriberInfo {
  private String topo;
  private String id;
  private String cluster;
  private boolean enable = true;
  private int maxQueueSize;

  public static String getZKParent(String topo) {
    return String.format("/%s/subscribers", topo);
  }

  public static String getZKPath(String topo, String id) {
    return getZKParent(topo) + "/" + id;
  }

  public SubscriberInfo(String topo, String id) {
    this.topo = topo;
    this.id = id;
  }

  public void parse(String data) throws IOException {
    Properties p = new Properties();
    p.load(new StringReader(data));
    cluster = p.getProperty("cluster");
    enable = !"false".equalsIgnoreCase(p.getProperty("enable", "true").trim());
    if (p.getProperty("queue_size") != null)
      maxQueueSize = Integer.parseInt(p.getProperty("queue_size").trim());
  }

  public void setMaxQueueSize(int maxQueueSize) {
    this.maxQueueSize = maxQueueSize;
  }

  public int getMaxQueueSize() {
    return maxQueueSize;
  }

  public String getCluster() {
    return cluster;
  }

  public boolean isEnable() {
    return enable;
  }

  public String getId() {
    return id;
  }

  public String getTopo() {
    return topo;
  }
}
