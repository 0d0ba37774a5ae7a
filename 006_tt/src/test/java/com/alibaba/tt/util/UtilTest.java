/*
 * Exercises tt helpers: Config lookups, overrides and checksum modes; a FileSaver offset round
 * trip in a temporary folder; RowkeyUtil between text, 16-byte and time forms; MessageQueuePool's
 * hand-off between a blocked writer and a polling reader; and TTQueueBean ordering. Several tests
 * also run a class's main through printed, which captures standard output as lines. Config is
 * static, so values set here stay set for tests that run later in the same JVM.
 */
package com.alibaba.tt.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.tt.client.TimeTunnelConfigException;
import com.alibaba.tt.queue.impl.Cycle;
import com.alibaba.tt.queue.impl.MessageQueue;
import com.alibaba.tt.queue.impl.MessageQueuePool;
import com.alibaba.tt.queue.impl.TTQueueBean;
import com.alibaba.tt.queue.impl.TTQueueImpl;
import com.alibaba.tt.sub.impl.FileSaver;
import com.alibaba.tt.sub.impl.OffsetBean;
import com.alibaba.tt.sub.impl.OffsetBeanFactory;
import com.alibaba.tt.sub.impl.OffsetImpl;
import com.alibaba.tt.sub.impl.OffsetWrapper;
import com.alibaba.tt.sub.impl.TTSubStatus;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilTest {
    private static final String[] NO_ARGS = new String[0];

    /**
     * JUnit creates this folder before each test and deletes it after, so saved offsets do not
     * carry over between tests.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Unlike Runnable, run may throw checked exceptions, so a lambda calling a main declared to
     * throw can be passed to printed.
     */
    interface Main {
        void run() throws Exception;
    }

    /** What main prints, one entry a line. */
    private static String[] printed(Main main) throws Exception {
        // The old stream is restored in finally, so a main that throws does not leave System.out
        // captured for later tests.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            main.run();
        } finally {
            System.setOut(old);
        }
        String text = out.toString("UTF-8");
        // Splitting an empty string gives one empty entry, so silent output maps to a zero-length
        // array, as mainsRunAsWritten expects; the pattern also splits CRLF endings.
        return text.isEmpty() ? new String[0] : text.split("\\r?\\n");
    }

    @Test
    public void configTakesTheFileAndSettingsInCode() throws Exception {
        assertEquals("10000", Config.get("offset_save_interval"));
        assertEquals("fallback", Config.getWithDefault("no_such_key", "fallback"));
        // The stored value is trimmed: " value " reads back as "value".
        Config.set("own_key", " value ");
        assertEquals("value", Config.get("own_key"));
        Config.setChecksumMode("none");
        assertFalse(Config.isPayloadChecksumOn());
        Config.setChecksumMode("payload");
        assertTrue(Config.isPayloadChecksumOn());
        try {
            Config.setChecksumMode("crc");
            fail();
        } catch (TimeTunnelConfigException expected) {
        }
        // Config.main's first line must be the current entry count, which includes the keys set
        // above.
        assertEquals(String.valueOf(Config.entrySet().size()), printed(() -> Config.main(NO_ARGS))[0]);
    }

    @Test
    public void fileSaverSavesAndLoadsAnOffset() throws Exception {
        String sub = "B7F44C2C6E094261ABADF173B8B6562C";
        TTQueueBean bean = new TTQueueBean();
        bean.setQueueName("id1");
        TTSubStatus status = new TTSubStatus(new TTQueueImpl(bean, sub, "ak"), "7", "s1", new CountDownLatch(1));
        FileSaver saver = new FileSaver(dir.getRoot().getPath());
        assertTrue(saver.save(new OffsetWrapper(status, new OffsetImpl("id1", "", sub, "3 1700000000 5 0"))));
        // The loaded VERSION is the 7 given to TTSubStatus, not part of the offset text; id2 was
        // never saved and loads as null.
        OffsetBean loaded = saver.load("id1", null, sub, "ak");
        assertEquals("3 1700000000 5 0", loaded.getData().get(OffsetBean.OFFSET));
        assertEquals("7", loaded.getData().get(OffsetBean.VERSION));
        assertNull(saver.load("id2", null, sub, "ak"));

        // FileSaver.main reads its folder from checkpoint_dir, set here to this test's folder; its
        // first printed line must be the text null.
        Config.set("checkpoint_dir", dir.getRoot().getPath());
        assertEquals("null", printed(() -> FileSaver.main(NO_ARGS))[0]);
    }

    @Test
    public void rowKeysTurnBetweenStringBytesAndTime() throws Exception {
        // The four space-separated fields pack into 16 bytes, with 3, 5 and 2 at indexes 1, 13 and
        // 15, and unpack unchanged.
        byte[] key = RowkeyUtil.toBytesRowkey("3 1700000000 5 2");
        assertEquals(16, key.length);
        assertEquals(3, key[1]);
        assertEquals(5, key[13]);
        assertEquals(2, key[15]);
        assertEquals("3 1700000000 5 2", RowkeyUtil.toStringRowkey(key));
        assertEquals("3 1700000000 5 3", RowkeyUtil.getNextRowkey("3 1700000000 5 2"));
        // Time 1700000000999 ms keeps whole seconds, 1700000000, with the last two fields zeroed;
        // getTimeFromRowkey reads that second field back.
        assertEquals("3 1700000000 0 0", RowkeyUtil.toStringRowkey(RowkeyUtil.getRowkeyByTime(3, new Date(1700000000999L))));
        assertEquals(1700000000L, RowkeyUtil.getTimeFromRowkey("3 1700000000 5 2"));
        try {
            RowkeyUtil.toBytesRowkey("3 1700000000");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        assertEquals("1123412341", printed(() -> RowkeyUtil.main(NO_ARGS))[0]);
    }

    @Test
    public void mainsRunAsWritten() throws Exception {
        // Ten windows 100 wide, begins 1100 through 2000, one per line.
        String[] windows = printed(() -> Cycle.main(NO_ARGS));
        assertEquals(10, windows.length);
        assertEquals("begin = 1100,end=1200", windows[0]);
        assertEquals("begin = 2000,end=2100", windows[9]);
        assertEquals(0, printed(() -> MessageQueuePool.main(NO_ARGS)).length);
        assertEquals(0, printed(() -> OffsetBeanFactory.main(NO_ARGS)).length);
    }

    @Test
    public void messageQueuePoolGivesEachValueItsCycleAndAFullPoolWaitsForReaders() throws Exception {
        // The asserted windows show cycles 100 wide: 1150 lands in the one beginning at 1100, 1250
        // in the one at 1200.
        final MessageQueuePool pool = new MessageQueuePool(100, 2);
        assertNull(pool.getRMessageQueue());
        assertNull(pool.getDone());
        assertTrue(pool.getWMessageQueue(1150).inCycle(1150));
        assertTrue(pool.getWMessageQueue(1250).inCycle(1250));
        // 1450 needs two cycles more than the full pool holds; the reader takes the done ones meanwhile
        FutureTask<MessageQueue> writer = new FutureTask<MessageQueue>(() -> pool.getWMessageQueue(1450));
        FutureTask<List<Long>> reader = new FutureTask<List<Long>>(() -> {
            List<Long> begins = new ArrayList<Long>();
            // Busy-polls, since getRMessageQueue returns null while no queue is ready.
            while (begins.size() < 2) {
                MessageQueue q = pool.getRMessageQueue();
                if (q != null) {
                    begins.add(q.getCycle().begin());
                }
            }
            return begins;
        });
        // Daemon threads keep a still-blocked writer from holding the JVM open after the test.
        for (Runnable task : new Runnable[] {writer, reader}) {
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            thread.start();
        }
        // The ten-second limits turn a stalled hand-off into a TimeoutException rather than a hung
        // test; the reader must get begins 1100 then 1200.
        assertEquals(Arrays.asList(1100L, 1200L), reader.get(10, TimeUnit.SECONDS));
        assertTrue(writer.get(10, TimeUnit.SECONDS).inCycle(1450));
    }

    @Test
    public void queueBeansWithoutExtensionSortByName() {
        TTQueueBean q1 = new TTQueueBean();
        q1.setQueueName("q1");
        TTQueueBean q10 = new TTQueueBean();
        q10.setQueueName("q10");
        // With only names set, q1 must sort before q10 and the reverse comparison must be
        // positive.
        assertTrue(q1.compareTo(q10) < 0);
        assertTrue(q10.compareTo(q1) > 0);
    }
}
