/*
 * Checks the pirate reader against an in-process ZooKeeper and the shared TimeTunnel servers. Two
 * readers of the grouplog cluster must split its three queues with no overlap. Once one reader is
 * closed, it must refuse reads, and the other must come to hold all three queues. A separate test
 * has the ZooKeeper wrapper create a node directly below the root and read its data back.
 */
package com.alibaba.tt.log.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.tt.StandIns;
import com.alibaba.tt.exception.TTQueueException;
import com.alibaba.tt.exception.TTQueueSafemodeException;
import com.alibaba.tt.log.TTLog;
import com.alibaba.tt.util.Config;
import com.alibaba.tt.zk.ZookeeperWrapper;

import java.util.HashSet;
import java.util.Set;

import org.apache.curator.test.TestingServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class TTLogPirateInputTest {
    private static TestingServer zookeeper;

    @BeforeClass
    public static void startZookeeper() throws Exception {
        zookeeper = new TestingServer();
        // Set before any reader is built, so the wrapper and the readers connect to this server.
        Config.set("zookeeper_address", zookeeper.getConnectString());
    }

    @AfterClass
    public static void stopZookeeper() throws Exception {
        zookeeper.close();
    }

    @Test
    public void aNodeRightUnderTheRootIsCreated() throws Exception {
        assertEquals("/top", ZookeeperWrapper.INSTANCE.createPersistentNode("/top", "x".getBytes()));
        assertEquals("x", ZookeeperWrapper.INSTANCE.getData("/top"));
    }

    @Test
    public void twoReadersShareTheQueuesAndTheLastOneTakesThemAll() throws Exception {
        // Reading StandIns.URL also starts the shared servers, and the router is set again in case
        // another test changed it.
        Config.set("router", StandIns.URL);
        TTLog log = new TTLogImpl("grouplog", "s-group", "ak");
        TTLogPirateInput a = new TTLogPirateInput(log);
        TTLogPirateInput b = new TTLogPirateInput(log);
        try {
            awaitQueues(a, b);
            assertTrue(a.getQueueNumber() > 0 && b.getQueueNumber() > 0);
            // One block per queue, so each reader must see as many distinct queues as it holds,
            // and the two together must see all three.
            writeOnePerQueue("x");
            Set<String> fromA = queues(a, "x", a.getQueueNumber());
            Set<String> fromB = queues(b, "x", b.getQueueNumber());
            assertEquals(a.getQueueNumber(), fromA.size());
            assertEquals(b.getQueueNumber(), fromB.size());
            fromA.addAll(fromB);
            assertEquals(3, fromA.size());

            // A closed reader must throw on read, and its queues must move to b, so b is polled
            // again until it holds all three.
            a.close();
            try {
                a.read();
                fail();
            } catch (TTQueueException closed) {
            }
            awaitQueues(b);
            assertEquals(3, b.getQueueNumber());
            writeOnePerQueue("y");
            assertEquals(3, queues(b, "y", 3).size());
        } finally {
            b.close();
        }
    }

    private static void writeOnePerQueue(String text) throws Exception {
        TTLogSimpleOutput out = new TTLogSimpleOutput(new TTLogImpl("grouplog", "ak"));
        for (int q = 0; q < 3; q++) {
            assertTrue(out.write(TTLogTest.block(text), q));
        }
        out.close();
    }

    /** Reads until each reader has a started stream and together they hold the 3 queues. */
    private static void awaitQueues(TTLogPirateInput... inputs) throws Exception {
        // Polls every 200 ms for up to 30 s. A safemode exception from read is swallowed so the
        // polling goes on.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(200)) {
            int total = 0;
            for (TTLogPirateInput in : inputs) {
                try {
                    in.read();
                } catch (TTQueueSafemodeException stopped) {
                }
                // A reader with no queues adds 100, so the sum is 3 only when every reader holds
                // at least one queue: 2 + 1 passes, while 3 + 0 gives 103.
                total += in.getQueueNumber() > 0 ? in.getQueueNumber() : 100;
            }
            // On timeout the method returns without failing, and the caller's assertions report
            // the problem.
            if (total == 3) {
                return;
            }
        }
    }

    /** The queues that the next n blocks with this text came from; other blocks (read again) are passed over. */
    private static Set<String> queues(TTLogPirateInput in, String text, int n) throws Exception {
        Set<String> queues = new HashSet<String>();
        int found = 0;
        // Gives up after 10 s; the assertion below then reports how many blocks were found.
        for (long end = System.currentTimeMillis() + 10000; found < n && System.currentTimeMillis() < end; ) {
            TTLogBlock block = in.read();
            if (block == null) {
                Thread.sleep(50);
            } else if (text.equals(TTLogTest.text(block))) {
                // Being a set, a queue read twice counts once in the returned size but twice in
                // found.
                queues.add(block.getKey().getQueue());
                found++;
            }
        }
        assertEquals(n, found);
        return queues;
    }
}
