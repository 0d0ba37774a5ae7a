/*
 * Publishes batches of byte-array messages to tunnel brokers over Thrift. Brokers are picked by
 * partition id, by id -1 for transactional calls, at random for probes and partition lookup, or as
 * the head broker for unordered posts. Each public call wraps its RPC in a ThriftCallback passed
 * to the inherited execute, which supplies a broker client and a timeout. Inside the callback,
 * convertToContent turns each message list into a Content and fills the property map sent with it.
 * Multi-column and transactional posts thread one property map through successive convertToContent
 * calls, so per-column compression flags accumulate in it.
 */
package com.taobao.timetunnel.client.impl;

import com.taobao.timetunnel.client.PerfsDataCollector;
import com.taobao.timetunnel.client.TimeTunnelPubClient;
import com.taobao.timetunnel.client.Tunnel;
import com.taobao.timetunnel.thrift.broker.BrokerPostService;
import com.taobao.timetunnel.thrift.broker.Failure;
import com.taobao.timetunnel.thrift.common.Content;
import com.taobao.timetunnel.thrift.common.ContentList;
import com.taobao.timetunnel.thrift.common.Partition;
import com.taobao.timetunnel.thrift.common.PropertiesList;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;

public class DefaultTimeTunnelPubClient extends BaseTimeTunnelClient implements TimeTunnelPubClient {
    public DefaultTimeTunnelPubClient(Tunnel tunnel) {
        super(tunnel);

        // initialize perfs collector
        perfs = new PerfsDataCollector(tunnel.getTopic(), tunnel.getProbeInterval()) {
            // Probe data from the collector goes to a randomly chosen broker, using the tunnel's
            // connect timeout rather than a caller-supplied RPC timeout.
            public void probe(final String data) {
                DefaultTimeTunnelPubClient.this.execute(getMapping().getRandomBroker(), tunnel.getConnectTimeout(), new ThriftCallback<BrokerPostService.Client>() {
                    public Object execute (BrokerPostService.Client c) throws Failure, TException {
                        c.probe(data);
                        return null;
                    }
                });
            }
        };
    }

    public void init() {
        super.init();
        // The collector is started only after base initialization returns, so no probe is sent
        // before it.
        perfs.start();
    }

    /**
     * Compression is skipped whenever system load exceeds the number of CPUs times the load
     * threshold, whatever the size. Otherwise lengths are summed and true is returned as soon as
     * the running total passes the size threshold. For example, with a threshold of 1000, messages
     * of 600 and 500 bytes give true at the second message, while an empty list gives false.
     */
    private boolean shouldCompress(List<byte[]> messages) {
        if (PerfsDataCollector.getLoad() > PerfsDataCollector.getNumOfCPUs() * tunnel.getCompressionLoadThreshold())
            return false;

        int s = 0;
        for (int i = 0; i < messages.size(); i ++) {
            s += messages.get(i).length;
            if (s > tunnel.getCompressionSizeThreshold())
                return true;
        }

        return false;
    }

    // [content_0, content_1, ...]
    public Map<String, String> convertToContent(Content content, List<byte[]> messages, Map<String, String> prop, int columnIndex) {
        if (prop == null)
            prop = new HashMap<String, String>(2);

        // Hostname and timestamp are put on every call and replace any values the caller supplied
        // under those keys.
        prop.put("hostname", PerfsDataCollector.getHostname());
        prop.put("timestamp", Long.toString(System.currentTimeMillis()));

        if (shouldCompress(messages)) {
            prop.put("compress" + columnIndex, tunnel.getCompressionCodec().getName());
            List<ByteBuffer> byteList = new ArrayList<ByteBuffer>(1);
            // All messages of the column are compressed together into a single buffer, so the
            // receiver sees one ByteBuffer and must use the codec named in the flag to split it
            // back.
            byte[] bytes = tunnel.getCompressionCodec().compress(messages.iterator());
            byteList.add(ByteBuffer.wrap(bytes));
            content.setContents(byteList);
            // Bytes logged are the compressed size here, but the raw summed size in the
            // uncompressed branch.
            getPerfs().logBytes(bytes.length);
        } else {
            // A reused map may still carry this column's flag from a compressed batch.
            prop.remove("compress" + columnIndex);
            // Each message is wrapped as its own ByteBuffer, keeping one buffer per message in
            // order.
            List<ByteBuffer> byteList = new ArrayList<ByteBuffer>(messages.size());
            int len = 0;
            for (byte[] bytes : messages) {
                len += bytes.length;
                byteList.add(ByteBuffer.wrap(bytes));
            }
            content.setContents(byteList);
            getPerfs().logBytes(len);
        }

        return prop;
    }

    /**
     * Post content through partition given.
     *
     * @param partition
     * @param messages
     * @param prop
     * @param rpc_timeout RPC timeout.
     */
    public void post(final Partition partition, final List<byte[]> messages, final Map<String, String> prop, int rpc_timeout) {
        // The broker is chosen from the partition's pid, and the single column is converted with
        // index 1 before being serialized and posted.
        execute(getBroker(partition.getPid()), rpc_timeout, new ThriftCallback<BrokerPostService.Client>() {
			public Object execute(BrokerPostService.Client c) throws Failure, TException {
                Content content = new Content();
                Map<String, String> propUpdated = convertToContent(content, messages, prop, 1);
                c.post(tunnel.getTopic(), getToken(), ThriftUtil.serialize2(content), propUpdated, partition);
                return null;
			}}
        );
         
    }

    /**
     * Both columns are converted into one shared property map, column 1 first and then column 2,
     * so both compression flags reach the broker through post1.
     */
    public void post(final Partition partition, final List<byte[]> content1, final List<byte[]> content2, final Map<String, String> prop, int rpc_timeout) {
        execute(getBroker(partition.getPid()), rpc_timeout, new ThriftCallback<BrokerPostService.Client>() {
            public Object execute(BrokerPostService.Client c) throws Failure, TException {
                Content list = new Content();
                Map<String, String> propUpdated = convertToContent(list, content1, prop, 1);

                Content list2 = new Content();
                propUpdated = convertToContent(list2, content2, propUpdated, 2);

                c.post1(tunnel.getTopic(), getToken(), ThriftUtil.serialize2(list), ThriftUtil.serialize2(list2), propUpdated, partition);
                return null;
            }}
        );
    }

    /**
     * Same as the two-column post, with a third column added as index 3 and sent through post2.
     */
    public void post(final Partition partition, final List<byte[]> content1, final List<byte[]> content2, final List<byte[]> content3, final Map<String, String> prop, int rpc_timeout) {
        execute(getBroker(partition.getPid()), rpc_timeout, new ThriftCallback<BrokerPostService.Client>() {
            public Object execute(BrokerPostService.Client c) throws Failure, TException {
                Content list = new Content();
                Map<String, String> propUpdated = convertToContent(list, content1, prop, 1);

                Content list2 = new Content();
                propUpdated = convertToContent(list2, content2, propUpdated, 2);

                Content list3 = new Content();
                propUpdated = convertToContent(list3, content3, propUpdated, 3);

                c.post2(tunnel.getTopic(), getToken(), ThriftUtil.serialize2(list), ThriftUtil.serialize2(list2), ThriftUtil.serialize2(list3), propUpdated, partition);
                return null;
            }}
        );
    }

    public void post(final Partition partition, final byte[] content, final Map<String, String> prop, int rpc_timeout) {
        // A single message is wrapped in a one-element list and sent through the list-based
        // partition post.
        List<byte[]> list = new ArrayList<byte[]>(1);
        list.add(content);
        post(partition, list, prop, rpc_timeout);
    }

    /**
     * Post content.
     * @param content1 - partition-info map
     * @param prop1 - property info map
     * @param rpc_timeout - RPC timeout
     * @return transaction id
     */
    public byte[] transactionPost(final Map<Partition, List<byte[]>> content1, final Map<Partition, Map<String, String>> prop1, int rpc_timeout) {
        // Every partition's messages are converted as column 1 and placed in one map, which
        // becomes a single entry of the ContentList. Each partition's property map comes from
        // prop1, or is fresh when prop1 is null or has no entry for it. The returned bytes are the
        // transaction id that commit and rollback expect.
        return (byte[]) execute(getBroker((short) -1), rpc_timeout, new ThriftCallback<BrokerPostService.Client>() {
            public Object execute(BrokerPostService.Client c) throws Failure, TException {
                ContentList list = new ContentList();
                PropertiesList props = new PropertiesList();

                Map<Partition, List<ByteBuffer>> map = new HashMap<Partition, List<ByteBuffer>>(content1.size());
                for(Map.Entry<Partition, List<byte[]>> entry : content1.entrySet()) {
                    Partition p = entry.getKey();
                    Content content = new Content();
                    Map<String, String> propUpdated = convertToContent(content, entry.getValue(), prop1 == null ? null : prop1.get(p), 1);
                    map.put(p, content.getContents());
                    if (propUpdated != null)
                        props.putToProperties(p, propUpdated);
                }
                list.addToContents(map);

                return ThriftUtil.convertBytes(c.transactionPost(tunnel.getTopic(), getToken(), ThriftUtil.serialize2(list), ThriftUtil.serialize2(props)));
            }}
        );
    }

    /**
     * Column 1 maps are built first, and their property maps are stored per partition in props.
     */
    public byte[] transactionPost(final Map<Partition, List<byte[]>> content1, final Map<Partition, List<byte[]>> content2, final Map<Partition, Map<String, String>> prop, int rpc_timeout) {
        return (byte[])execute(getBroker((short) -1), rpc_timeout, new ThriftCallback<BrokerPostService.Client>() {
            public Object execute(BrokerPostService.Client c) throws Failure, TException {
                // store to broker
                ContentList list = new ContentList();
                Map<Partition, List<ByteBuffer>> map = new HashMap<Partition, List<ByteBuffer>>(content1.size());
                PropertiesList props = new PropertiesList();

                for(Map.Entry<Partition, List<byte[]>> entry : content1.entrySet()) {
                    Partition p = entry.getKey();
                    Content content = new Content();
                    Map<String, String> propUpdated = convertToContent(content, entry.getValue(), prop == null ? null : prop.get(p), 1);
                    props.putToProperties(p, propUpdated);
                    map.put(p, content.getContents());
                }
                list.addToContents(map);

                // A fresh map holds column 2, which is added as a second ContentList entry after
                // column 1.
                map = new HashMap<Partition, List<ByteBuffer>>(content2.size());
                for(Map.Entry<Partition, List<byte[]>> entry : content2.entrySet()) {
                    Partition p = entry.getKey();
                    Content content = new Content();
                    // The property map stored for this partition by the first loop is reused, so
                    // its compress2 flag joins compress1. A partition present only in content2
                    // gets a new map.
                    Map<String, String> propUpdated = convertToContent(content, entry.getValue(), props.getProperties().get(p), 2);
                    props.putToProperties(p, propUpdated);
                    map.put(p, content.getContents());
                }
                list.addToContents(map);

                return ThriftUtil.convertBytes(c.transactionPost(tunnel.getTopic(), getToken(), ThriftUtil.serialize2(list), ThriftUtil.serialize2(props)));

            }}
        );
    }

    /**
     * Finalizes the transaction whose id was returned by transactionPost, using the same broker id
     * -1.
     */
    public void commit(final byte[] transactionId, int rpc_timeout) {
        execute(getBroker((short) -1), rpc_timeout, new ThriftCallback<BrokerPostService.Client>() {
            public Object execute(BrokerPostService.Client c) throws Failure, TException {
                c.commit(tunnel.getTopic(), getToken(), ThriftUtil.convertBytes(transactionId));
                return null;
            }}
        );
    }

    /**
     * Discards the transaction whose id was returned by transactionPost, again through broker id
     * -1.
     */
    public void rollback(final byte[] transactionId, int rpc_timeout) {
        execute(getBroker((short) -1), rpc_timeout, new ThriftCallback<BrokerPostService.Client>() {
            public Object execute(BrokerPostService.Client c) throws Failure, TException {
                c.rollback(tunnel.getTopic(), getToken(), ThriftUtil.convertBytes(transactionId));
                return null;
            }}
        );
    }

    public Partition getAutoPartition(int rpc_timeout) {
        // Asks a randomly chosen broker which partition of the topic this host may post to.
        return (Partition) execute(getMapping().getRandomBroker(), rpc_timeout, new ThriftCallback<BrokerPostService.Client>() {
            public Object execute(BrokerPostService.Client c) throws Failure, TException {
                return c.getACanPostPartition(tunnel.getTopic(), PerfsDataCollector.getHostname());
            }}
        );

    }

    /**
     * Fetches the ids of transactions still uncommitted between startTime and endTime, copying
     * each ByteBuffer into a byte array so callers can pass them to commit or rollback.
     */
    public List<byte[]> listUnCommitTransactions(final long startTime, final long endTime, int rpc_timeout) {
        return (List<byte[]>)execute(getBroker((short) -1), rpc_timeout, new ThriftCallback<BrokerPostService.Client>() {
            public Object execute(BrokerPostService.Client c) throws Failure, TException {
                List<ByteBuffer> unCommitTrans = c.listUncommitTranIds(tunnel.getTopic(), getToken(), startTime, endTime);
                List<byte[]> transIds = new ArrayList<byte[]>();
                for (ByteBuffer item : unCommitTrans)
                    transIds.add(ThriftUtil.convertBytes(item));
                return transIds;
            }}
        );
    }

    /**
     * Post content.
     * @param messages given message
     * @param prop property info map
     * @param rpc_timeout RPC timeout
     */
   public void post(final List<byte[]> messages, final Map<String, String> prop, int rpc_timeout) {
       // Unordered post: no partition is given, the head broker receives the batch, and
       // unOrderPost carries only topic, token, content and properties.
       execute(getMapping().getHeadBroker(), rpc_timeout, new ThriftCallback<BrokerPostService.Client>() {
            public Object execute(BrokerPostService.Client c) throws Failure, TException {
                // store to broker
                Content content = new Content();
                Map<String, String> propUpdated = convertToContent(content, messages, prop, 1);
                c.unOrderPost(tunnel.getTopic(), getToken(), ThriftUtil.serialize2(content), propUpdated);
                return null;
            }}
      );
    }

    /**
     * Builds a one-element list inside the callback, then follows the same unordered path as the
     * list version.
     */
    public void post(final byte[] message, final Map<String, String> prop, int rpc_timeout) {
        execute(getMapping().getHeadBroker(), rpc_timeout, new ThriftCallback<BrokerPostService.Client>() {
            public Object execute(BrokerPostService.Client c) throws Failure, TException {
                // store to broker
                Content content = new Content();
                List<byte[]> messages = new ArrayList<byte[]>();
                messages.add(message);
                Map<String, String> propUpdated = convertToContent(content, messages, prop, 1);
                c.unOrderPost(tunnel.getTopic(), getToken(), ThriftUtil.serialize2(content), propUpdated);
                return null;
            }}
      );
    }

    public void post(byte[] message, Map<String, String> prop) {
        // Passes 0 as the RPC timeout, leaving its meaning to execute.
        post(message, prop, 0);
    }
}
