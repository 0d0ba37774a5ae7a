/*
 * Writes a log with its row key and index row key, and flushes buffered writes.
 */
package com.cyrarex.lz.star.output.hbase;

import com.google.protobuf.GeneratedMessage;

import java.io.IOException;

public interface OutputHelper {
  public void write(byte[] rowKey, byte[] indexRowKey, GeneratedMessage gmsg) throws IOException;
  
  public void flush() throws IOException;
}
