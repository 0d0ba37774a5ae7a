/*
 * Gives the shared row key layout a buyer id with ':' appended and seconds within a week, taken
 * from business logs; no index key is built.
 */
package com.cyrarex.lz.star.output.hbase;

import com.cyrarex.lz.star.StarLogProtos;
import com.google.protobuf.GeneratedMessage;

public class BusinessRowkeyBuilder extends AbstractRowkeyBuilder {

  private static final long serialVersionUID = 3599645036178226290L;

  @Override
  protected String getPuid(GeneratedMessage glog) {
    StarLogProtos.BusinessStarLog log = (StarLogProtos.BusinessStarLog) glog;
    String psuid = log.getBuyerId();
    // A buyer id of "0" or "-" yields null, so build returns no key.
    if (psuid.equals("0")||psuid.equals("-"))
      return null;
    StringBuilder sb = new StringBuilder(256);
    sb.append(psuid);
    sb.append(':');
    return sb.toString();
  }

  @Override
  protected final int getTime(GeneratedMessage glog) {
    StarLogProtos.BusinessStarLog log = (StarLogProtos.BusinessStarLog)glog;
    int ts = (int)(log.getOrderModifiedT() / 1000);
    // Seconds are reduced modulo 604800, so 604801 becomes 1.
    ts = (ts % (3600 * 24 * 7));
    return ts;
  }

  @Override
  public byte[] buildIndex(GeneratedMessage glog,short taskId) {
    return null;
  }
}
