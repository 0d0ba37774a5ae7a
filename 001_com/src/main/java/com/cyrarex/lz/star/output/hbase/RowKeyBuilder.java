package com.cyrarex.lz.star.output.hbase;

import com.google.protobuf.GeneratedMessage;

/**
 * build returns null when a log has no usable puid; buildIndex may also return null.
 */
public interface RowKeyBuilder {
  /**
   * 生成rowkey,构成方式如下 packId(1) | ts(4) | puid | taskId(2) | seqId(2) 
   * puid的长度是变长的
   * @param log proto对象
   * @param taskId 任务id
   * @return rowkey
   */
  public byte[] build(GeneratedMessage log,short taskId);
  
  /**
   * 生成索引rowkey
   * @param minLog proto对象
   * @param taskId 任务索引
   * @return 索引rowkey
   */
  public byte[] buildIndex(GeneratedMessage minLog,short taskId);
  
}
