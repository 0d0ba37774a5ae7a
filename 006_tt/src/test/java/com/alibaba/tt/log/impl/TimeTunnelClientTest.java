package com.alibaba.tt.log.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.alibaba.timetunnel.utils.CrcUtils;
import com.alibaba.tt.client.Message;
import com.alibaba.tt.client.MessageConsumer;
import com.alibaba.tt.client.MessageProducer;
import com.alibaba.tt.client.ReadPosition;
import com.alibaba.tt.client.RemoteChecksumFailException;
import com.alibaba.tt.client.TimeTunnelException;
import com.alibaba.tt.client.TimeTunnelInvalidParamException;
import com.alibaba.tt.client.TimeTunnelSessionFactory;
import com.alibaba.tt.client.conf.ConsumerConfig;
import com.alibaba.tt.client.conf.ProducerConfig;
import com.alibaba.tt.util.RowkeyUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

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
        router = "127.0.0.1:" + server.start(0);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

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
        config.setSubscriberId("sub1");
        return factory.createConsumer(config);
    }

    /** A block's message as TTLogSimpleOutput makes it: deflated above 100 bytes, with its checksum. */
    private static Message blockMessage(byte[] payload, String tag, int pid) throws Exception {
        TTLogBlock block = new TTLogBlock().setBuffer(payload);
        Message message = new Message(block.getCompressedBuffer(TTLogUtil.DEFAULT_COMPRESSION_CODEC), block);
        message.setTag(tag);
        message.setPid(pid);
        return message;
    }

    private static List<Message> read(MessageConsumer consumer, int pid, ReadPosition position,
            boolean needCompressedData, boolean onlyMeta) throws Exception {
        List<Message> list = new ArrayList<Message>();
        Iterator<Message> it = consumer.iterator(pid, new Date(), position, 5, TimeUnit.SECONDS,
                needCompressedData, onlyMeta);
        while (it.hasNext()) {
            list.add(it.next());
        }
        return list;
    }

    private static ReadPosition start(int pid) {
        // one second past the epoch: an empty read from a midnight position yields a day-change marker
        return new ReadPosition(RowkeyUtil.getRowkeyByTime(pid, 1L));
    }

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
        Message sent = blockMessage(text("line", 100), "log1", 1);
        producer.send(sent, 5, TimeUnit.SECONDS);

        MessageConsumer consumer = consumer("send");
        List<Message> got = read(consumer, 1, start(1), true, false);
        assertEquals(1, got.size());
        assertArrayEquals(sent.getData(), got.get(0).getData());
        assertEquals("deflate", got.get(0).getPropValue("compress1"));
        assertEquals(CrcUtils.getCrcAsString(sent.getData()), got.get(0).getPropValue("__TT_R_PL_CHKS"));
        assertEquals("log1", got.get(0).getTag());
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
        List<Message> got = read(consumer, 2, position, false, false);
        assertEquals(2, got.size());
        assertArrayEquals(big, got.get(0).getData());
        assertEquals("a", got.get(0).getTag());
        assertArrayEquals("small".getBytes(), got.get(1).getData());
        assertEquals(got.get(1).getPropValue("__rowkey__"), RowkeyUtil.toStringRowkey(position.current()));
        assertEquals(0, read(consumer, 2, position, false, false).size());

        Message compressed = read(consumer, 2, start(2), true, false).get(0);
        assertFalse(Arrays.equals(big, compressed.getData()));
        assertEquals("true", compressed.getPropValue("__decompress_before_using__"));
        assertArrayEquals(big, com.alibaba.tt.util.DecompressUtil.decompress(compressed.getData(),
                compressed.getPropValue("__decompress_before_using__"), compressed.getPropValue("compress1")));

        List<Message> meta = read(consumer, 2, start(2), false, true);
        assertEquals(2, meta.size());
        assertNull(meta.get(0).getData());
        assertEquals("b", meta.get(1).getPropValue("__subtopic__"));

        MessageConsumer tagged = consumer("read");
        tagged.subscribe("b,c");
        List<Message> only = read(tagged, 2, start(2), false, false);
        assertEquals(1, only.size());
        assertEquals("b", only.get(0).getTag());
        try {
            tagged.subscribe("a");
            fail("subscribed twice");
        } catch (TimeTunnelException expected) {
        }

        // the configured filter is kept beside the tags: "compress1=deflate and (a or b)"
        MessageConsumer filtered = consumer("read", "compress1=deflate");
        filtered.subscribe("a,b");
        only = read(filtered, 2, start(2), false, false);
        assertEquals(1, only.size());
        assertEquals("a", only.get(0).getTag());
        producer.close();
        consumer.close();
        tagged.close();
        filtered.close();
    }

    @Test
    public void badChecksumAndNullPropertyAreRefused() throws Exception {
        MessageProducer producer = producer("refuse");
        Map<String, String> props = new HashMap<String, String>();
        props.put("__TT_R_PL_CHKS", CrcUtils.getCrcAsString("other".getBytes()));
        Message wrong = new Message("payload".getBytes(), props);
        wrong.setPid(0);
        try {
            producer.send(wrong, 5, TimeUnit.SECONDS);
            fail("broker took a payload whose checksum does not match");
        } catch (RemoteChecksumFailException expected) {
        }

        Map<String, String> nulls = new HashMap<String, String>();
        nulls.put("k", null);
        Message empty = new Message("payload".getBytes(), nulls);
        empty.setPid(0);
        try {
            producer.send(empty, 5, TimeUnit.SECONDS);
            fail("a null property value was sent");
        } catch (TimeTunnelInvalidParamException expected) {
        }
        MessageConsumer consumer = consumer("refuse");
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
}
