/*
 * Builds row keys from a log. Subclasses supply an id string and a time value. build then joins a
 * one-byte CRC32 bucket of the id, the four-byte time, the id bytes, the two-byte task id and a
 * per-instance counter.
 */
package com.cyrarex.lz.star.output.hbase;

import com.google.protobuf.GeneratedMessage;

import java.util.zip.CRC32;

import org.apache.hadoop.hbase.util.Bytes;

public abstract class AbstractRowkeyBuilder implements RowKeyBuilder {
  private static final long serialVersionUID = -4853176003304980713L;
  /**
   * Counts the keys this instance builds; as a short it wraps from 32767 to -32768.
   */
  private short sequenceNo = 0;
  
  @Override
  public byte[] build(GeneratedMessage glog, short taskId) {
    String puid = getPuid(glog);
    // A null id means the log gets no key, and the counter is left unchanged.
    if (puid==null)
      return null;
    int _ts = getTime(glog);
    sequenceNo ++;
    CRC32 crc32 = new CRC32();
    crc32.update(Bytes.toBytes(puid));
    // getValue is never negative, so the bucket byte ranges from 0 to 31.
    byte t = (byte)(crc32.getValue() % 32);
    byte[] _t = new byte[] { t };
    byte[] _bts = Bytes.toBytes(_ts);
    byte[] _bpuid = Bytes.toBytes(puid);
    byte[] _btaskid = Bytes.toBytes(taskId);
    byte[] _bseq = Bytes.toBytes(sequenceNo);
    byte[] r1 = Bytes.add(_t, _bts, _bpuid);
    byte[] rowkey = Bytes.add(r1, _btaskid, _bseq);
    return rowkey;
  }

  protected abstract String getPuid(GeneratedMessage glog);
  protected abstract int getTime(GeneratedMessage glog);
}
