/*
 * Publishing contract: post entries, singly or as a list, to a given Partition or without one,
 * with props and a timeout, optionally adding parallel tag and key lists. transactionPost takes
 * entries per partition and returns a byte array. commit and rollback each take a byte[] txid and
 * a timeout. listUnCommitTransactions takes a timestamp range and maxNum, and getAutoPartition
 * returns a Partition for a given size.
 */
package com.taobao.timetunnel.client;

import com.taobao.timetunnel.thrift.common.Partition;

import java.util.List;
import java.util.Map;

public interface TimeTunnelPubClient {

    public void post(Partition partition, List<byte[]> entries, Map<String, String> props, int timeout);

    public void post(Partition partition, List<byte[]> entries, List<byte[]> tags, Map<String, String> props, int timeout);

    public void post(Partition partition, List<byte[]> entries, List<byte[]> tags, List<byte[]> keys, Map<String, String> props, int timeout);

    public void post(Partition partition, byte[] entry, Map<String, String> props, int timeout);

    public void post(List<byte[]> entries, Map<String, String> props, int timeout);

    public void post(byte[] entry, Map<String, String> props, int timeout);

    public byte[] transactionPost(Map<Partition, List<byte[]>> entriesMap, Map<Partition, Map<String, String>> props, int timeout);

    public byte[] transactionPost(Map<Partition, List<byte[]>> entriesMap, Map<Partition, List<byte[]>> keysMap, Map<Partition, Map<String, String>> props, int timeout);

    public void commit(byte[] txid, int timeout);

    public void rollback(byte[] txid, int timeout);

    public List<byte[]> listUnCommitTransactions(long startTimestamp, long endTimestamp ,int maxNum);
    
    public Partition getAutoPartition(int size);
}
