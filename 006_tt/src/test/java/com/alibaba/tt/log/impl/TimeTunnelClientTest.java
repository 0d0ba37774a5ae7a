/*
 * Drives the producer and consumer API and the lower-level publish client against a
 * three-partition TimeTunnel server started for this class. The tests cover sending a block to one
 * partition and reading it back compressed or decompressed, metadata-only reads, and tag
 * subscriptions combined with a configured filter. They also cover broker-side checksum refusal,
 * null property refusal, concurrent decompression of batched records, the partition-to-broker
 * mapping, posting during a stalled mapping refresh, and closing a connection after a call. Each
 * test uses its own topic, so its reads see only its own messages.
 */
package com.alibaba.tt.log.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.alibaba.timetunnel.compress.CodecLoader;
import com.alibaba.timetunnel.compress.CompressionCodec;
import com.alibaba.timetunnel.utils.CrcUtils;
import com.alibaba.tt.client.Message;
import com.alibaba.tt.client.MessageConsumer;
import com.alibaba.tt.client.MessageProducer;
import com.alibaba.tt.client.ReadPosition;
import com.alibaba.tt.client.RemoteChecksumFailException;
import com.alibaba.tt.client.TimeTunnelException;
import com.alibaba.tt.client.TimeTunnelInvalidParamException;
import com.alibaba.tt.client.TimeTunnelSessionFactory;
import com.alibaba.tt.client.Tunnel;
import com.alibaba.tt.client.conf.ConsumerConfig;
import com.alibaba.tt.client.conf.ProducerConfig;
import com.alibaba.tt.client.impl.ClientPartitionBrokerMapping;
import com.alibaba.tt.client.impl.DefaultTimeTunnelPubClient;
import com.alibaba.tt.client.impl.InvalidPartitionBrokerMappingException;
import com.alibaba.tt.client.impl.ThriftCallback;
import com.alibaba.tt.util.Config;
import com.alibaba.tt.util.RowkeyUtil;
import com.taobao.timetunnel.thrift.broker.BrokerPostService;
import com.taobao.timetunnel.thrift.common.Partition;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.thrift.transport.TTransport;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.timetunnel.TimeTunnelServer;

/**
 * The second-generation client against the TimeTunnel stand-in. It sits in TTLogBlock's package
 * so that payloads are built as the log writer builds them (compression and payload checksum).
 */
public class TimeTunnelClientTest {
    private static TimeTunnelServer server;
    private static String router;
    private static final TimeTunnelSessionFactory factory = TimeTunnelSessionFactory.getInstance();

    @BeforeClass
    public static void start() throws Exception {
        server = new TimeTunnelServer(3);
        // Port 0 lets the server pick a free port, and the router address is built from the port
        // it returns.
        router = "127.0.0.1:" + server.start(0);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /**
     * Every producer and consumer reaches this class's server by router address with the same
     * credentials.
     */
    private static MessageProducer producer(String topic) throws Exception {
        ProducerConfig config = new ProducerConfig(topic);
        config.setRouterURL(router);
        config.setUser("u");
        config.setPassword("p");
        return factory.createProducer(config);
    }

    private static MessageConsumer consumer(String topic) throws Exception {
        return consumer(topic, null);
    }

    private static MessageConsumer consumer(String topic, String filter) throws Exception {
        ConsumerConfig config = new ConsumerConfig(topic);
        config.setFetchFilter(filter);
        config.setRouterURL(router);
        config.setUser("u");
        config.setPassword("p");
        // All consumers share subscriber sub1; where a read starts is set by the ReadPosition it
        // passes.
        config.setSubscriberId("sub1");
        return factory.createConsumer(config);
    }

    private static Tunnel tunnel(String topic) {
        Tunnel tunnel = new Tunnel(topic);
        tunnel.setRouter(router);
        return tunnel;
    }

    /** A block's message as TTLogSimpleOutput makes it: deflated above 100 bytes, with its checksum. */
    private static Message blockMessage(byte[] payload, String tag, int pid) throws Exception {
        TTLogBlock block = new TTLogBlock().setBuffer(payload);
        // The message carries the block's bytes compressed with the default codec and takes its
        // properties from the block, such as compress1 and the payload checksum checked in the
        // first test.
        Message message = new Message(block.getCompressedBuffer(TTLogUtil.DEFAULT_COMPRESSION_CODEC), block);
        message.setTag(tag);
        message.setPid(pid);
        return message;
    }

    private static List<Message> read(MessageConsumer consumer, int pid, ReadPosition position,
            boolean needCompressedData, boolean onlyMeta) throws Exception {
        List<Message> list = new ArrayList<Message>();
        // Each call waits up to 5 s. The reads advance the ReadPosition passed in, so a second
        // call with the same position continues after them.
        Iterator<Message> it = consumer.iterator(pid, new Date(), position, 5, TimeUnit.SECONDS,
                needCompressedData, onlyMeta);
        while (it.hasNext()) {
            list.add(it.next());
        }
        return list;
    }

    /**
     * Every call makes a new position, so each read that passes start(pid) begins from the start
     * of the partition again.
     */
    private static ReadPosition start(int pid) {
        // one second past the epoch: an empty read from a midnight position yields a day-change marker
        return new ReadPosition(RowkeyUtil.getRowkeyByTime(pid, 1L));
    }

    /**
     * Builds numbered words with a trailing space each: text("line", 2) is "line0 line1 ".
     */
    private static byte[] text(String word, int times) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < times; i++) {
            b.append(word).append(i).append(' ');
        }
        return b.toString().getBytes();
    }

    @Test
    public void producerSendsBlockToItsPartition() throws Exception {
        MessageProducer producer = producer("send");
        // One hundred words put the payload far above 100 bytes, so it is deflated, and pid 1
        // sends it to partition 1 only.
        Message sent = blockMessage(text("line", 100), "log1", 1);
        producer.send(sent, 5, TimeUnit.SECONDS);

        MessageConsumer consumer = consumer("send");
        // With needCompressedData true the data comes back as sent, so it equals the deflated
        // bytes.
        List<Message> got = read(consumer, 1, start(1), true, false);
        assertEquals(1, got.size());
        assertArrayEquals(sent.getData(), got.get(0).getData());
        // The checksum property is computed over the sent, compressed bytes.
        assertEquals("deflate", got.get(0).getPropValue("compress1"));
        assertEquals(CrcUtils.getCrcAsString(sent.getData()), got.get(0).getPropValue("__TT_R_PL_CHKS"));
        assertEquals("log1", got.get(0).getTag());
        // Partition 0 stays empty, so the message went only to pid 1.
        assertEquals(0, read(consumer, 0, start(0), true, false).size());
        producer.close();
        consumer.close();
    }

    @Test
    public void consumerReadsChecksDecompressesAndFilters() throws Exception {
        MessageProducer producer = producer("read");
        byte[] big = text("word", 200);
        producer.send(blockMessage(big, "a", 2), 5, TimeUnit.SECONDS);
        producer.send(blockMessage("small".getBytes(), "b", 2), 5, TimeUnit.SECONDS);

        MessageConsumer consumer = consumer("read");
        ReadPosition position = start(2);
        // With needCompressedData false the client decompresses, so the big payload comes back as
        // written.
        List<Message> got = read(consumer, 2, position, false, false);
        assertEquals(2, got.size());
        assertArrayEquals(big, got.get(0).getData());
        assertEquals("a", got.get(0).getTag());
        assertArrayEquals("small".getBytes(), got.get(1).getData());
        // __rowkey__ is the last message's rowkey, and the position now points at it, so the
        // repeat read below returns nothing.
        assertEquals(got.get(1).getPropValue("__rowkey__"), RowkeyUtil.toStringRowkey(position.current()));
        assertEquals(0, read(consumer, 2, position, false, false).size());

        // Starting over from start(2) with compressed data asked for, the first message is the
        // deflated one.
        Message compressed = read(consumer, 2, start(2), true, false).get(0);
        assertFalse(Arrays.equals(big, compressed.getData()));
        // __decompress_before_using__ marks data the caller must still decompress, and
        // DecompressUtil takes that flag and the codec name from compress1.
        assertEquals("true", compressed.getPropValue("__decompress_before_using__"));
        assertArrayEquals(big, com.alibaba.tt.util.DecompressUtil.decompress(compressed.getData(),
                compressed.getPropValue("__decompress_before_using__"), compressed.getPropValue("compress1")));

        // onlyMeta returns properties without data, so getData is null and the tag shows up as
        // __subtopic__.
        List<Message> meta = read(consumer, 2, start(2), false, true);
        assertEquals(2, meta.size());
        assertNull(meta.get(0).getData());
        assertEquals("b", meta.get(1).getPropValue("__subtopic__"));

        MessageConsumer tagged = consumer("read");
        // Tags are a comma-separated list; only b matches one of the two messages.
        tagged.subscribe("b,c");
        List<Message> only = read(tagged, 2, start(2), false, false);
        assertEquals(1, only.size());
        assertEquals("b", only.get(0).getTag());
        try {
            // A second subscribe on the same consumer is refused.
            tagged.subscribe("a");
            fail("subscribed twice");
        } catch (TimeTunnelException expected) {
        }

        // the configured filter is kept beside the tags: "(compress1=deflate) and (a or b)"
        MessageConsumer filtered = consumer("read", "compress1=deflate");
        filtered.subscribe("a,b");
        only = read(filtered, 2, start(2), false, false);
        // Only a is both deflated and tagged a or b; the small b block has no compress1, so the
        // filter drops it.
        assertEquals(1, only.size());
        assertEquals("a", only.get(0).getTag());

        // an or in the configured filter stays apart from the tags: "(a or b) and (b)"
        MessageConsumer either = consumer("read", "__subtopic__=a or __subtopic__=b");
        either.subscribe("b");
        only = read(either, 2, start(2), false, false);
        assertEquals(1, only.size());
        // The configured or keeps both a and b, and the tag b then narrows the result to one.
        assertEquals("b", only.get(0).getTag());
        producer.close();
        consumer.close();
        tagged.close();
        filtered.close();
        either.close();
    }

    @Test
    public void badChecksumAndNullPropertyAreRefused() throws Exception {
        MessageProducer producer = producer("refuse");
        Map<String, String> props = new HashMap<String, String>();
        // The checksum is taken over other bytes, so the broker's check of "payload" fails and the
        // producer raises RemoteChecksumFailException.
        props.put("__TT_R_PL_CHKS", CrcUtils.getCrcAsString("other".getBytes()));
        Message wrong = new Message("payload".getBytes(), props);
        wrong.setPid(0);
        try {
            producer.send(wrong, 5, TimeUnit.SECONDS);
            fail("broker took a payload whose checksum does not match");
        } catch (RemoteChecksumFailException expected) {
        }

        Map<String, String> nulls = new HashMap<String, String>();
        // A null property value is rejected with TimeTunnelInvalidParamException.
        nulls.put("k", null);
        Message empty = new Message("payload".getBytes(), nulls);
        empty.setPid(0);
        try {
            producer.send(empty, 5, TimeUnit.SECONDS);
            fail("a null property value was sent");
        } catch (TimeTunnelInvalidParamException expected) {
        }
        MessageConsumer consumer = consumer("refuse");
        // Neither refused message reached partition 0.
        assertEquals(0, read(consumer, 0, start(0), false, false).size());
        producer.close();
        consumer.close();
    }

    @Test
    public void partitionAmountComesFromTheRouter() throws Exception {
        MessageProducer producer = producer("count");
        MessageConsumer consumer = consumer("count");
        assertEquals(3, producer.getQueuePartitionAmount());
        assertEquals(3, consumer.getQueuePartitionAmount());
        producer.close();
        consumer.close();
    }

    @Test
    public void concurrentDecompressionReturnsEveryRecord() throws Exception {
        CompressionCodec deflate = CodecLoader.load("deflate");
        // The publish client posts raw payloads to a partition: first two deflated batches, one of
        // them empty, then a plain list of two records.
        DefaultTimeTunnelPubClient pub = new DefaultTimeTunnelPubClient(tunnel("batch"));
        pub.init();
        pub.post(new Partition((short) 0), deflate.compress(Arrays.asList("r1".getBytes(), "r2".getBytes()).iterator()),
                new HashMap<String, String>(Collections.singletonMap("compress1", "deflate")), 5000);
        // The empty batch, though compressed, must add no records.
        pub.post(new Partition((short) 0), deflate.compress(Collections.<byte[]>emptyIterator()),
                new HashMap<String, String>(Collections.singletonMap("compress1", "deflate")), 5000);
        // Without compress1 the two arrays arrive as separate records, p1 and p2.
        pub.post(new Partition((short) 0), Arrays.asList("p1".getBytes(), "p2".getBytes()), new HashMap<String, String>(), 5000);
        pub.close();

        // The setting is changed only around building the consumer and reset to 0 right after, so
        // other tests keep the default.
        Config.set("tt_decompress_concurrent_num", "2");
        MessageConsumer consumer;
        try {
            consumer = consumer("batch");
        } finally {
            Config.set("tt_decompress_concurrent_num", "0");
        }
        List<String> got = new ArrayList<String>();
        for (Message message : read(consumer, 0, start(0), false, false)) {
            got.add(new String(message.getData()));
        }
        // Records come back in post order despite decompression on two threads, and the empty
        // batch adds nothing.
        assertEquals(Arrays.asList("r1", "r2", "p1", "p2"), got);
        consumer.close();
    }

    @Test
    public void brokerMappingRefusesAnUnmappedTransitPartitionAndOutlastsItsCounter() throws Exception {
        // Two brokers, with partitions 0 and 1 mapped to one each; -1 is the transit partition.
        ClientPartitionBrokerMapping mapping = new ClientPartitionBrokerMapping(2);
        mapping.change(new short[] {0}, "b0");
        mapping.change(new short[] {1}, "b1");
        for (int round = 0; round < 2; round++) { // unset, then changed to no broker
            try {
                // Asking for -1 must throw, not return null, both while it is unset and after it
                // is mapped to no broker.
                mapping.getBroker((short) -1);
                fail("transit partition without a broker");
            } catch (InvalidPartitionBrokerMappingException expected) {
            }
            mapping.change(new short[] {-1}, null);
        }

        // Reflection reaches the private brokerCounter inside the mapping's private field, to push
        // the round-robin counter to Integer.MAX_VALUE.
        Field field = ClientPartitionBrokerMapping.class.getDeclaredField("mapping");
        field.setAccessible(true);
        Object brokers = field.get(mapping);
        field = brokers.getClass().getDeclaredField("brokerCounter");
        field.setAccessible(true);
        ((AtomicLong) field.get(brokers)).set(Integer.MAX_VALUE);
        // Once the counter passes the int range, the next two calls must still give b0 and then
        // b1.
        assertEquals("b0", mapping.getNextBroker());
        assertEquals("b1", mapping.getNextBroker());
    }

    @Test
    public void postsGoOnWithTheOldMappingWhileItIsRefreshed() throws Exception {
        Tunnel tunnel = tunnel("refresh");
        // A 2 s router timeout bounds the refresh that stalls below.
        tunnel.setRouterTimeout(2000);
        final DefaultTimeTunnelPubClient pub = new DefaultTimeTunnelPubClient(tunnel);
        pub.init();
        // A socket that accepts connections but never replies, with a backlog of 1, acts as a
        // router that hangs.
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        tunnel.setRouter("127.0.0.1:" + silent.getLocalPort());
        Thread.sleep(Config.getRouterMapFlushInterval());
        Thread refresh = new Thread() {
            @Override
            public void run() {
                // onBrokerError runs on its own thread because the refresh blocks on the silent
                // router.
                pub.onBrokerError();
            }
        };
        refresh.start();
        Socket asked = silent.accept(); // the refresh now waits for a router that does not answer
        // A post made while the refresh is stalled must succeed with the mapping fetched at init.
        pub.post(new Partition((short) 0), "kept".getBytes(), null, 5000);
        // join waits for the refresh to end after the router timeout, before the socket is closed.
        refresh.join();
        asked.close();
        silent.close();
        pub.close();
        MessageConsumer consumer = consumer("refresh");
        // The one post reached partition 0.
        assertEquals(1, read(consumer, 0, start(0), false, false).size());
        consumer.close();
    }

    /** Calls the broker through a connection that is closed after the call. */
    private static class ClosingPubClient extends DefaultTimeTunnelPubClient {
        ClosingPubClient(Tunnel tunnel) {
            super(tunnel);
        }

        /**
         * Passing true as the last argument asks execute to close the connection after the
         * callback, and the callback returns the transport so its state can be checked afterwards.
         */
        TTransport callAndClose() throws Exception {
            return execute(getBroker((short) 0), 5000, new ThriftCallback<BrokerPostService.Client, TTransport>() {
                @Override
                public TTransport execute(BrokerPostService.Client client) {
                    return client.getOutputProtocol().getTransport();
                }
            }, true);
        }
    }

    @Test
    public void connectionIsClosedAfterACallThatAsksForIt() throws Exception {
        ClosingPubClient pub = new ClosingPubClient(tunnel("close"));
        pub.init();
        // isOpen false shows that execute closed the transport once the call returned.
        assertFalse(pub.callAndClose().isOpen());
        pub.close();
    }
}
