/*
 * Adds an index key to business row keys: one bucket byte from the CRC32 of the order id, followed
 * by the order id bytes.
 */
package com.cyrarex.lz.star.output.hbase;

import com.cyrarex.lz.star.StarLogProtos;
import com.google.protobuf.GeneratedMessage;

import java.util.zip.CRC32;

import org.apache.hadoop.hbase.util.Bytes;

public class PayOrderRowKeyBuilder extends BusinessRowkeyBuilder {

  private static final long serialVersionUID = 9078372264626967891L;

  @Override
  public byte[] buildIndex(GeneratedMessage glog,short taskId) {
    StarLogProtos.BusinessStarLog log = (StarLogProtos.BusinessStarLog)glog;
    String bizOrderId = log.getOrderId();
    byte[] _bizOrderId = Bytes.toBytes(bizOrderId);
    CRC32 crc32 = new CRC32();
    crc32.update(Bytes.toBytes(bizOrderId));
    // Same bucket rule as the main key: a value from 0 to 31.
    byte t = (byte)(crc32.getValue() % 32);
    byte[] _t = new byte[] { t };
    byte[] rowkey = Bytes.add(_t, _bizOrderId);
    return rowkey;
  }
}
