/*
 * Exercises the star pipeline's log outputs, rowkey builders and subscribers. The first test
 * routes logs through MultiThreadLogOutput and LimitMemoryLogOutput into Gate. Gate's static
 * semaphore and list let the test release each output call and then inspect what arrived, while an
 * in-process AlertGateway captures the memory alert. The rowkey test rebuilds the expected keys
 * byte by byte with CRC32 and ByteBuffer. The two subscriber tests bind real loopback ports: one
 * counts this process's threads through /proc, and the other checks that two storm subscribers on
 * one port split a sender's logs while each share keeps time order.
 */
package com.cyrarex.lz.star;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyrarex.lz.star.StarLogProtos.BusinessStarLog;
import com.cyrarex.lz.star.StarLogProtos.FlowStarLog;
import com.cyrarex.lz.star.output.LimitMemoryLogOutput;
import com.cyrarex.lz.star.output.LogOutput;
import com.cyrarex.lz.star.output.MultiThreadLogOutput;
import com.cyrarex.lz.star.output.broadcast.SendDataThread;
import com.cyrarex.lz.star.output.broadcast.SubscriberInfo;
import com.cyrarex.lz.star.output.hbase.BusinessRowkeyBuilder;
import com.cyrarex.lz.star.output.hbase.FlowRowKeyBuilder;
import com.cyrarex.lz.star.output.hbase.PayOrderRowKeyBuilder;
import com.google.protobuf.GeneratedMessage;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.zip.CRC32;

import org.junit.Test;

import stubs.wangwang.AlertGateway;

public class StarOutputTest {
	/** A LogOutput that keeps what it is given, each call waiting for a permit. */
	public static class Gate implements LogOutput {
		private static final long serialVersionUID = 1L;
		/**
		 * Starts with no permits, so every output call blocks until the test releases one. Because
		 * it is static, leftover permits carry over to later uses.
		 */
		static final Semaphore PERMITS = new Semaphore(0);
		/**
		 * Static and copy-on-write, so output threads can add to it while the test thread polls
		 * its size.
		 */
		static final List<GeneratedMessage> LOGS = new CopyOnWriteArrayList<GeneratedMessage>();

		public void config(StarConfig config) {
		}

		public void open(int id) {
		}

		public void output(byte[] bytes, GeneratedMessage log) {
			PERMITS.acquireUninterruptibly();
			LOGS.add(log);
		}

		public void getStat(Map<String, String> map) {
		}
	}

	static FlowStarLog flow(long ts, String puid) {
		return FlowStarLog.newBuilder().setTs(ts).setPuid(puid).build();
	}

	static void await(int size, List<?> list) throws InterruptedException {
		// Polls every 20 ms for up to 5 s, then asserts the exact size, so a list that grows past
		// the size also fails.
		for (long end = System.currentTimeMillis() + 5000; list.size() < size && System.currentTimeMillis() < end;)
			Thread.sleep(20);
		assertEquals(size, list.size());
	}

	@Test
	public void multiThreadOutputSpreadsLogsAndLimitMemoryDropsThemWithAnAlert() throws Exception {
		// Gate's list is static and shared, so it is cleared before each use.
		Gate.LOGS.clear();
		StarConfig config = new StarConfig("topo");
		config.addAttribute("output_threads", "2");
		config.addAttribute("queue_size", "10");
		// Names Gate by class as the target the multi-thread output writes to.
		config.addAttribute("multithread_target", Gate.class.getName());
		MultiThreadLogOutput threads = new MultiThreadLogOutput();
		threads.config(config);
		threads.open(5);
		for (int i = 0; i < 4; i++)
			threads.output(null, flow(i, "p" + i));
		// Four permits, one for each log sent above, let the blocked Gate calls finish.
		Gate.PERMITS.release(4);
		await(4, Gate.LOGS);
		// Each of the two output threads must have written at least one log, and the two together
		// exactly four.
		assertTrue(threads.getWriteCount(0) > 0 && threads.getWriteCount(1) > 0);
		assertEquals(4, threads.getWriteCount(0) + threads.getWriteCount(1));

		Gate.LOGS.clear();
		// Plenty of permits, so Gate never blocks for the limited output.
		Gate.PERMITS.release(100);
		AlertGateway gateway = new AlertGateway(0);
		gateway.start();
		// Sends alert posts to the in-process gateway through a system property, which stays set
		// for later tests in this JVM.
		System.setProperty("wangwang.gateway", "http://127.0.0.1:" + gateway.getPort() + "/alert");
		// With these values the asserts below expect logs 1 and 2 to be dropped, ts 3 to be kept,
		// and a memory alert to be raised.
		String[][] attributes = { { "limitmemory_target", Gate.class.getName() }, { "ignore_count", "2" },
				{ "memory_limit", "1" }, { "mem_check_interval", "1000" }, { "alert_user", "ops" } };
		for (String[] attribute : attributes)
			config.addAttribute(attribute[0], attribute[1]);
		LimitMemoryLogOutput limited = new LimitMemoryLogOutput();
		limited.config(config);
		limited.open(1);
		// Sent before the wait for the alert, and expected to be LOGS[0].
		limited.output(null, flow(0, "kept"));
		// other tests' spouts may still be alerting through this gateway
		for (long end = System.currentTimeMillis() + 5000; !gateway.getAlerts().toString().contains(
				"title=WriteToHBaseProcessor Memory Alert") && System.currentTimeMillis() < end;)
			Thread.sleep(20);
		for (int i = 1; i <= 3; i++)
			limited.output(null, flow(i, "p" + i));
		await(2, Gate.LOGS);
		// There are only two logs, and index 1 holds ts 3, so logs 1 and 2 never reached Gate.
		assertEquals(3L, ((FlowStarLog) Gate.LOGS.get(1)).getTs());
		assertTrue(gateway.getAlerts().toString().contains("title=WriteToHBaseProcessor Memory Alert"));
		gateway.stop();
	}

	@Test
	public void rowKeys() {
		FlowRowKeyBuilder flowKeys = new FlowRowKeyBuilder();
		// Seven days plus 100 s, in milliseconds. The expected key holds 100 and 1, which equal
		// ts/1000 mod 604800 and ts/1000 / 604800.
		long ts = (7 * 24 * 3600 + 100) * 1000L;
		byte[] key = flowKeys.build(flow(ts, "u1:"), (short) 9);
		CRC32 crc = new CRC32();
		crc.update("u1:".getBytes());
		// The 12 bytes are: 1 byte for the CRC32 of the puid mod 32, 4 for the int 100, 3 for
		// "u1:", 2 for the short 9 and 2 for the trailing 1.
		ByteBuffer expected = ByteBuffer.allocate(12).put((byte) (crc.getValue() % 32)).putInt(100).put("u1:".getBytes())
				.putShort((short) 9).putShort((short) 1);
		assertArrayEquals(expected.array(), key);
		// A second build of the same log ends in 2 instead of 1, so the last short changes between
		// calls on one builder.
		assertEquals(2, ByteBuffer.wrap(flowKeys.build(flow(ts, "u1:"), (short) 9), 10, 2).getShort());
		// A puid that is only ":" or is empty yields null instead of a key.
		assertNull(flowKeys.build(flow(ts, ":"), (short) 9));
		assertNull(flowKeys.build(flow(ts, ""), (short) 9));
		// buildIndex returns null for flow logs.
		assertNull(flowKeys.buildIndex(flow(ts, "u1:"), (short) 9));

		BusinessStarLog order = BusinessStarLog.newBuilder().setOrderModifiedT(ts).setBuyerId("b1").setOrderId("o1").build();
		byte[] businessKey = new BusinessRowkeyBuilder().build(order, (short) 2);
		// Bytes 5 to 7, after the bucket byte and the 4-byte int, hold the buyer id plus a colon.
		assertEquals("b1:", new String(businessKey, 5, 3));
		// A buyer id of "0" yields no key.
		assertNull(new BusinessRowkeyBuilder().build(order.toBuilder().setBuyerId("0").build(), (short) 2));
		PayOrderRowKeyBuilder payKeys = new PayOrderRowKeyBuilder();
		// For the same order, the pay builder's main key equals the business key.
		assertArrayEquals(businessKey, payKeys.build(order, (short) 2));
		crc.reset();
		crc.update("o1".getBytes());
		// The pay index is the CRC32 of the order id mod 32, followed by the id's bytes.
		assertArrayEquals(new byte[] { (byte) (crc.getValue() % 32), 'o', '1' }, payKeys.buildIndex(order, (short) 2));
	}

	@Test
	public void subscriberReleasesEachFailedBind() throws Exception {
		int port = StarPipelineTest.freePort();
		StarLogSubscriber bound = new StarLogSubscriber("127.0.0.1:" + port);
		StarLogSubscriber refused = new StarLogSubscriber("127.0.0.1:" + port);
		assertNull(bound.receiveFlowLog(true));
		// Counts this process's threads from /proc/self/task, which is Linux-only, after the first
		// subscriber's receive.
		int threads = new File("/proc/self/task").list().length;
		for (int i = 0; i < 10; i++)
			assertNull(refused.receiveFlowLog(true));
		int grown = new File("/proc/self/task").list().length - threads;
		bound.stop();
		// The test fails if ten refused receive calls added ten or more threads; smaller growth
		// from unrelated threads is tolerated.
		assertTrue("threads grew by " + grown, grown < 10);
	}

	@Test
	public void stormSubscribersShareOnePort() throws Exception {
		int port = StarPipelineTest.freePort();
		StarLogStormSubscriber first = new StarLogStormSubscriber("127.0.0.1:" + port, "a");
		StarLogStormSubscriber second = new StarLogStormSubscriber("127.0.0.1:" + port, "b");
		first.start();
		second.start();
		SubscriberInfo info = new SubscriberInfo("topo", "storm");
		// parse takes key=value text, the same cluster= form the pipeline test stores in
		// ZooKeeper.
		info.parse("cluster=127.0.0.1:" + port);
		SendDataThread sender = new SendDataThread(info, null);
		new Thread(sender).start();
		for (int i = 0; i < 4; i++)
			sender.addData(flow(i, "p" + i).toByteArray(), null);
		// One list of received timestamps per subscriber, indexed like the subscribers array.
		List<List<Long>> received = Arrays.asList((List<Long>) new ArrayList<Long>(), new ArrayList<Long>());
		StarLogStormSubscriber[] subscribers = { first, second };
		// Every 20 ms, drains each subscriber until it returns null, stopping once four logs
		// arrive or 8 s pass.
		for (long end = System.currentTimeMillis() + 8000; received.get(0).size() + received.get(1).size() < 4
				&& System.currentTimeMillis() < end; Thread.sleep(20))
			for (int i = 0; i < 2; i++)
				for (FlowStarLog log = subscribers[i].receiveFlowLog(true); log != null; log = subscribers[i].receiveFlowLog(true))
					received.get(i).add(log.getTs());
		sender.close();
		first.stop();
		second.stop();
		// Deletes the files left under /tmp/subscribe_forward for this port, then the directory,
		// which has to be empty to be deleted.
		for (File file : new File("/tmp/subscribe_forward/" + port).listFiles())
			file.delete();
		new File("/tmp/subscribe_forward/" + port).delete();
		List<Long> all = new ArrayList<Long>(received.get(0));
		all.addAll(received.get(1));
		Collections.sort(all);
		assertEquals(Arrays.asList(0L, 1L, 2L, 3L), all);
		for (List<Long> times : received) {
			List<Long> sorted = new ArrayList<Long>(times);
			Collections.sort(sorted);
			// Each subscriber must get at least one log, in ascending time, so the logs are split
			// between them but each share keeps send order.
			assertTrue(received.toString(), !times.isEmpty() && sorted.equals(times));
		}
	}
}
