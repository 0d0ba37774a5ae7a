package com.cyrarex.lz.star.spout;

import com.cyrarex.lz.star.StarLogProtos;
import com.google.protobuf.GeneratedMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a FlowStarLog from each message, which holds one AplusLog: ts is the AplusLog time in
 * ms, the other fields come through the mapping of the message tag ("@aplus_bytes url").
 */
public class AplusLogBuilder extends FieldsLogBuilder {
  @Override
  public List<GeneratedMessage> build(String tag, byte[] bytes) {
    List<GeneratedMessage> logs = new ArrayList<GeneratedMessage>();
    try {
      Aplus.AplusLog aplus = Aplus.AplusLog.parseFrom(bytes);
      StarLogProtos.FlowStarLog.Builder builder = StarLogProtos.FlowStarLog.newBuilder();
      builder.setTs((aplus.getTime() & 0xFFFFFFFFL) * 1000);
      mappingManager.setAplus(aplus);
      mappingManager.doFieldMapping(tag, builder);
      logs.add(builder.build());
    } catch (Exception e) {
      error(e);
    }
    return logs;
  }
}
