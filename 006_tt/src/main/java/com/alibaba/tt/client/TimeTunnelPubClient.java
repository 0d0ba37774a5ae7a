package com.alibaba.tt.client;

import com.taobao.timetunnel.thrift.common.Partition;

import java.util.List;
import java.util.Map;

/**
 * Posts to one partition, either a batch or one payload. The props and timeout apply to the whole
 * call.
 */
public interface TimeTunnelPubClient {
    public void post(Partition partition, List<byte[]> datas, Map<String, String> props, int rpcTimeout) throws TimeTunnelException;

    public void post(Partition partition, byte[] data, Map<String, String> props, int rpcTimeout) throws TimeTunnelException;
}
