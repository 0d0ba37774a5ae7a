package com.cyrarex.lz.star.output.hbase;

import com.cyrarex.lz.star.StarLogProtos;
import com.google.protobuf.GeneratedMessage;

public class FlowRowKeyBuilder extends AbstractRowkeyBuilder {
  private static final long serialVersionUID = 9078372264626967891L;

  @Override
  public byte[] buildIndex(GeneratedMessage glog,short taskId) {
    return null;
  }

  @Override
  protected String getPuid(GeneratedMessage glog) {
      StarLogProtos.FlowStarLog log = (StarLogProtos.FlowStarLog)glog;
      String psuid = log.getPuid();
    // An empty puid (a log AtPanelFillProcessor did not fill), ":-" or ":" yields null, so build
    // returns no row key.
    if (psuid.length()==0||psuid.equals(":-")||psuid.equals(":"))
        return null;
    return psuid;
  }

  @Override
  protected final int getTime(GeneratedMessage glog) {
    StarLogProtos.FlowStarLog log = (StarLogProtos.FlowStarLog)glog;
    int ts = (int)(log.getTs() / 1000);
    // Seconds within one week, 0..604799 for non-negative times.
    ts = (ts % (3600 * 24 * 7));
    return ts;
  }
}
