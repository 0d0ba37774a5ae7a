package com.cyrarex.lz.star.output.broadcast;

import com.cyrarex.lz.star.StarConfig;
import com.cyrarex.lz.star.Tools;
import com.google.protobuf.GeneratedMessage;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.zeromq.ZMQ;

/**
 * Pushes the logs queued for one subscriber to tcp://<cluster> over ZeroMQ. The queue holds at
 * most the subscriber's queue size (no limit when 0); logs that do not fit are ignored and
 * counted. After close, logs are no longer queued.
 */
public class SendDataThread implements Runnable {
  private static Log LOG = LogFactory.getLog(SendDataThread.class);
  private SubscriberInfo info;
  private BlockingQueue<byte[]> queue;
  private volatile BroadcastState state;
  private volatile boolean running = true;
  private volatile long sendCount;
  private volatile long ignoreCount;

  public SendDataThread(SubscriberInfo info, StarConfig config) {
    this.info = info;
    queue = new LinkedBlockingQueue<byte[]>(info.getMaxQueueSize() > 0 ? info.getMaxQueueSize() : Integer.MAX_VALUE);
    state = new BroadcastState() {
      @Override
      public void addData(byte[] data, GeneratedMessage log) {
        if (!queue.offer(data))
          ignoreCount++;
      }
    };
  }

  @Override
  public void run() {
    ZMQ.Context context = ZMQ.context(1);
    ZMQ.Socket socket = context.socket(ZMQ.PUSH);
    socket.setLinger(0);
    String address = "tcp://" + info.getCluster();
    socket.connect(address);
    LOG.info(String.format("%s broadcast to %s", info.getId(), address));
    try {
      while (running) {
        byte[] data = queue.poll(100, TimeUnit.MILLISECONDS);
        // a full ZeroMQ pipe is waited out, but close still ends the thread
        while (data != null && running && !socket.send(data, ZMQ.NOBLOCK))
          Thread.sleep(10);
        if (data != null && running)
          sendCount++;
      }
    } catch (InterruptedException e) {
      LOG.error(Tools.formatError("SendDataThread " + info.getId(), e));
    }
    socket.close();
    context.term();
  }

  public void addData(byte[] data, GeneratedMessage log) {
    state.addData(data, log);
  }

  public void close() {
    state = new DisableState();
    running = false;
  }

  public BlockingQueue<byte[]> getQueue() {
    return queue;
  }

  public long getSendCount() {
    return sendCount;
  }

  public long getIgnoreCount() {
    return ignoreCount;
  }

  public String getId() {
    return info.getId();
  }
}
