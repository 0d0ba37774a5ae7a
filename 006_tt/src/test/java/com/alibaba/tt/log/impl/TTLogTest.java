/*
 * Runs the log writer and readers end to end against the shared servers from StandIns, with tests
 * kept apart by cluster and subscriber id. The tests cover where writes land (round robin, by
 * index, to every queue) and plain and deflated blocks. They also cover reserved property keys,
 * logs used in the wrong direction, auto-commit and explicit offsets, and readers stopped by a
 * subscription change or a lost session. The static helpers block, text and read are shared with
 * TTLogPirateInputTest.
 */
package com.alibaba.tt.log.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.tt.StandIns;
import com.alibaba.tt.client.MessageProducer;
import com.alibaba.tt.exception.TTInvalidKeyException;
import com.alibaba.tt.exception.TTQueueException;
import com.alibaba.tt.exception.TTQueueSafemodeException;
import com.alibaba.tt.exception.TTSubChangedException;
import com.alibaba.tt.log.TTLog;
import com.alibaba.tt.log.TTLogInput;
import com.alibaba.tt.queue.impl.TTClientFactory;
import com.alibaba.tt.queue.impl.TTQueueBean;
import com.alibaba.tt.sub.impl.CheckPoint;
import com.alibaba.tt.util.Config;
import com.alibaba.tt.util.DecompressUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class TTLogTest {
    /**
     * Queue indexes of every cluster; StandIns gives each cluster three queues.
     */
    private static final int[] ALL = {0, 1, 2};
    private static final String URL = StandIns.URL;

    static TTLogBlock block(String text) throws TTInvalidKeyException {
        // The text is also stored as a property, so byQueue can check that properties survive the
        // round trip.
        TTLogBlock block = new TTLogBlock().setBuffer(text.getBytes(StandardCharsets.UTF_8));
        block.setProp("text", text);
        return block;
    }

    static String text(TTLogBlock block) {
        return new String(block.getBuffer(), StandardCharsets.UTF_8);
    }

    /** Reads until n blocks came or 10 s passed. */
    static List<TTLogBlock> read(TTLogInput in, int n) throws Exception {
        List<TTLogBlock> blocks = new ArrayList<TTLogBlock>();
        // Stops at n blocks or at the deadline, so missing data shows up as a short list instead
        // of a hang.
        for (long end = System.currentTimeMillis() + 10000; blocks.size() < n && System.currentTimeMillis() < end; ) {
            TTLogBlock block = in.read();
            if (block != null) {
                blocks.add(block);
            } else {
                Thread.sleep(50);
            }
        }
        return blocks;
    }

    /** Queue name to the texts read from it. */
    static Map<String, List<String>> byQueue(List<TTLogBlock> blocks) {
        Map<String, List<String>> map = new HashMap<String, List<String>>();
        for (TTLogBlock block : blocks) {
            if (!map.containsKey(block.getKey().getQueue())) {
                map.put(block.getKey().getQueue(), new ArrayList<String>());
            }
            map.get(block.getKey().getQueue()).add(text(block));
            // Every block's text property must equal its payload, which proves that properties
            // travel with the block, the deflated one included.
            assertEquals(text(block), block.getProp("text"));
        }
        return map;
    }

    @Test
    public void writesRoundRobinByHashAndToAllQueuesAndReadsThemBack() throws Exception {
        // Readers below start from this time, not from a saved offset.
        Date start = new Date();
        // blocks under compress_size_threshold (100 bytes) go uncompressed
        String big = "packed" + new String(new char[200]).replace('\0', 'x');
        TTLog log = new TTLogImpl("weblog", "ak");
        TTLogSimpleOutput out = new TTLogSimpleOutput(log);
        // Without a queue index the blocks go round robin, and three writes must land in three
        // different queues.
        for (int i = 0; i < 3; i++) {
            assertTrue(out.write(block("rr" + i)));
        }
        // Index 4 lands in weblog_q1, as checked below (4 mod 3 = 1).
        assertTrue(out.write(block("hash"), 4));
        // broadcast puts a copy in every queue.
        assertTrue(out.broadcast(block("all")));
        out.close();
        out = new TTLogSimpleOutput(log);
        // setCompression returns the output itself, so the setting and the write chain on one
        // line.
        assertTrue(out.setCompression("none").write(block("plain"), 0));
        assertTrue(out.setCompression("deflate").write(block(big), 0));
        out.close();

        TTLogSimpleInput in = new TTLogSimpleInput(new TTLogImpl("weblog", "s-write", "ak"), start, ALL);
        // Nine blocks: three round robin, one by index, three broadcast copies, plus the plain one
        // and the deflated one.
        Map<String, List<String>> queues = byQueue(read(in, 9));
        Set<String> roundRobin = new HashSet<String>();
        for (String q : new String[] {"weblog_q0", "weblog_q1", "weblog_q2"}) {
            assertTrue(queues.get(q).contains("all"));
            for (String text : queues.get(q)) {
                if (text.startsWith("rr")) {
                    // add returning false would mean two round-robin blocks landed in the same
                    // queue.
                    assertTrue(roundRobin.add(q));
                }
            }
        }
        assertEquals(3, roundRobin.size());
        assertTrue(queues.get("weblog_q1").contains("hash"));
        assertEquals(9, queues.get("weblog_q0").size() + queues.get("weblog_q1").size() + queues.get("weblog_q2").size());
        in.close();

        // with compressed data asked for, the deflated block is decompressed by DecompressUtil
        in = new TTLogSimpleInput(new TTLogImpl("weblog", "s-write2", "ak"), start, new int[] {0}, true);
        // Queue 0 holds one round-robin block, its broadcast copy, then plain and the deflated
        // block, in write order, so the last two are the ones of interest.
        List<TTLogBlock> q0 = read(in, 4);
        TTLogBlock plain = q0.get(q0.size() - 2);
        TTLogBlock packed = q0.get(q0.size() - 1);
        assertEquals("plain", text(plain));
        assertEquals("plain", new String(DecompressUtil.decompress(plain), StandardCharsets.UTF_8));
        // Read with compressed data asked for, the deflated block is still packed. DecompressUtil
        // also accepts the plain block and returns it unchanged.
        assertFalse(big.equals(text(packed)));
        assertEquals(big, new String(DecompressUtil.decompress(packed), StandardCharsets.UTF_8));
        in.close();
    }

    @Test
    public void aClosedProducerIsNotHandedOutAgain() throws Exception {
        TTLog log = new TTLogImpl("weblog", "ak");
        // The first queue's bean supplies the highway and router that the producer is asked for.
        TTQueueBean bean = log.getQC().getQueues()[0].getQueueBean();
        MessageProducer closed = TTClientFactory.getProducer(bean.getHighway(), bean.getRouter(), "u", "p", log);
        closed.close();
        MessageProducer producer = TTClientFactory.getProducer(bean.getHighway(), bean.getRouter(), "u", "p", log);
        assertNotSame(closed, producer);
        producer.close();
    }

    @Test
    public void refusesReservedKeysUnknownClustersAndTheWrongDirection() throws Exception {
        // Reserved keys are refused as soon as setProp is called, before anything is written.
        for (String key : new String[] {TTLogBlock.FILE_NAME, TTLogBlock.COMPRESS, "__TT_R_own"}) {
            try {
                new TTLogBlock().setProp(key, "x");
                fail(key);
            } catch (TTInvalidKeyException expected) {
            }
        }
        try {
            // An unknown cluster fails when the log is built, and the message names the cluster.
            new TTLogImpl("nolog", "ak");
            fail();
        } catch (TTQueueException expected) {
            assertTrue(expected.getMessage().contains("no queue cluster nolog"));
        }
        try {
            // A log built without a subscriber id cannot be read, and one built with an id cannot
            // be written.
            new TTLogSimpleInput(new TTLogImpl("weblog", "ak"), ALL);
            fail();
        } catch (TTQueueException expected) {
        }
        try {
            new TTLogSimpleOutput(new TTLogImpl("weblog", "s-write", "ak"));
            fail();
        } catch (TTQueueException expected) {
        }
    }

    @Test
    public void autoCommitSavesTheOffsetAndANewReaderGoesOnAfterIt() throws Exception {
        Date start = new Date();
        // Indexes 0 to 5 put two blocks in each queue: m0 and m3 go to queue 0, as the offset
        // checks below rely on.
        TTLogSimpleOutput out = new TTLogSimpleOutput(new TTLogImpl("applog", "ak"));
        for (int i = 0; i < 6; i++) {
            out.write(block("m" + i), i);
        }
        out.close();
        TTLog log = new TTLogImpl("applog", "s-commit", "ak");
        TTLogSimpleInput in = new TTLogSimpleInput(log, start, ALL);
        // Auto-commit stores offsets as blocks are read, so the reader built below resumes after
        // the four read here.
        in.setAutoCommit(true);
        Set<String> first = new HashSet<String>(flatten(byQueue(read(in, 4))));
        in.close();

        in = new TTLogSimpleInput(log, ALL);
        Set<String> rest = new HashSet<String>(flatten(byQueue(read(in, 2))));
        rest.addAll(first);
        // Six distinct texts from 4 + 2 reads prove that no block was skipped or read twice across
        // the two readers.
        assertEquals(6, rest.size());

        // setOffset goes back to just after a given block of one queue
        TTLogBlock again = null;
        // The second field is the start time in seconds minus one, so the re-read begins before m0
        // was written.
        in.setOffset("applog_q0", "0 " + (start.getTime() / 1000 - 1) + " 0 0");
        for (long end = System.currentTimeMillis() + 5000; again == null && System.currentTimeMillis() < end; ) {
            again = in.read(0);
        }
        assertEquals("m0", text(again));
        // Setting the offset to m0's own key resumes just after it, so the next block from queue 0
        // is m3.
        in.setOffset(again.getKey());
        assertEquals("m3", text(read(in, 1).get(0)));
        in.close();
    }

    private static List<String> flatten(Map<String, List<String>> queues) {
        List<String> all = new ArrayList<String>();
        for (List<String> texts : queues.values()) {
            all.addAll(texts);
        }
        return all;
    }

    @Test
    public void aChangedSubscriptionOrALostSessionStopsTheReader() throws Exception {
        Date start = new Date();
        TTLogSimpleOutput out = new TTLogSimpleOutput(new TTLogImpl("sublog", "ak"));
        // All forty blocks go to queue 1, the only queue the readers below open.
        for (int i = 0; i < 40; i++) {
            out.write(block("c" + i), 1);
        }
        out.close();
        TTLog log = new TTLogImpl("sublog", "s-change", "ak");
        TTLogSimpleInput in = new TTLogSimpleInput(log, start, new int[] {1});
        read(in, 1).get(0).getKey().ack();
        // The queue service changes the subscription behind the reader, so its next reads must
        // fail with TTSubChangedException.
        StandIns.QUEUES.changeSubscription("s-change");
        assertFails(in, TTSubChangedException.class);
        in.close();

        in = new TTLogSimpleInput(log, start, new int[] {1});
        read(in, 1).get(0).getKey().ack();
        // a second reader of the same queue takes the session over
        TTLogSimpleInput other = new TTLogSimpleInput(log, new int[] {1});
        assertFails(in, TTQueueSafemodeException.class);
        in.close();
        other.close();
    }

    private static void assertFails(TTLogInput in, Class<? extends Exception> expected) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            // CheckPoint.sync runs before every read attempt, and the expected exception may come
            // from any attempt within 10 s.
            CheckPoint.sync();
            try {
                in.read();
            } catch (Exception e) {
                // Any other exception class fails at once instead of being tried again.
                assertEquals(expected, e.getClass());
                return;
            }
            Thread.sleep(300);
        }
        fail("no " + expected.getSimpleName());
    }

    @Test
    public void aLogAtAnExplicitClusterUrlWritesAndReads() throws Exception {
        Date start = new Date();
        // Nothing is expected to answer on port 1, so only the URL given to TTLogWithURIImpl can
        // reach the queue service.
        Config.set("router", "http://127.0.0.1:1");
        try {
            TTLogSimpleOutput out = new TTLogSimpleOutput(new TTLogWithURIImpl(URL, "urilog", "ak"));
            // Both blocks go to queue 2 so that, after auto-commit, the second reader must find u1
            // after u0.
            assertTrue(out.write(block("u0"), 2));
            assertTrue(out.write(block("u1"), 2));
            out.close();
            TTLog log = new TTLogWithURIImpl(URL, "urilog", "s-uri", "ak");
            TTLogSimpleInput in = new TTLogSimpleInput(log, start, ALL);
            in.setAutoCommit(true);
            assertEquals("u0", text(read(in, 1).get(0)));
            in.close();
            in = new TTLogSimpleInput(log, ALL);
            assertEquals("u1", text(read(in, 1).get(0)));
            in.close();
        } finally {
            // Restored so later tests reach the queue service through the router setting again.
            Config.set("router", URL);
        }
    }
}
