/*
 * Declares one callback that receives a row key with the protobuf log it belongs to.
 */
package com.cyrarex.lz.star.output.broadcast;

import com.google.protobuf.GeneratedMessage;

public interface BroadcastState {
  public void addData(byte[] rowkey, GeneratedMessage log);
}
