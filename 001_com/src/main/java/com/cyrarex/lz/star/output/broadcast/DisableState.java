/*
 * Broadcast state that ignores every row key and log it receives.
 */
package com.cyrarex.lz.star.output.broadcast;

import com.google.protobuf.GeneratedMessage;

public class DisableState implements BroadcastState {
  @Override
  public void addData(byte[] rowkey, GeneratedMessage log) {

  }
}
