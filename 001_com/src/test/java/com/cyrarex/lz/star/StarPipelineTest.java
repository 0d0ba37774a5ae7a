/*
 * Runs the star pipeline end to end. A class-level setup starts a ZooKeeper TestingServer, a
 * TimeTunnelServer and an AlertGateway, with a Curator client for reading the stats nodes the
 * topology writes. config copies the bundled sample XML with its addresses and /tmp paths
 * rewritten, writes it to the classpath root, and returns its resource name for StarExample.run.
 * post feeds raw messages through a TimeTunnel producer, and awaitNode and receive poll ZooKeeper
 * and subscribers with deadlines. The second test drives TTLogGenerator directly and decodes what
 * it puts on its queue.
 */
package com.cyrarex.lz.star;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyrarex.lz.star.StarLogProtos.BusinessStarLog;
import com.cyrarex.lz.star.StarLogProtos.FlowStarLog;
import com.cyrarex.lz.star.example.StarExample;
import com.cyrarex.lz.star.output.broadcast.SubscriberInfo;
import com.cyrarex.lz.star.spout.TTLogGenerator;
import com.netflix.curator.framework.CuratorFramework;
import com.taobao.timetunnel.client.Message;
import com.taobao.timetunnel.client.MessageProducer;
import com.taobao.timetunnel.client.TimeTunnelSessionFactory;
import com.taobao.timetunnel.client.conf.ProducerConfig;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Scanner;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.curator.test.TestingServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.timetunnel.TimeTunnelServer;
import stubs.wangwang.AlertGateway;

/**
 * The pipeline as the sample config builds it, in a Storm LocalCluster against the TimeTunnel
 * stand-in and a real ZooKeeper.
 */
public class StarPipelineTest {
	static TestingServer zookeeper;
	static TimeTunnelServer timetunnel;
	static int ttPort;
	static AlertGateway gateway;
	static CuratorFramework zk;
	static File dir;

	@BeforeClass
	public static void start() throws Exception {
		zookeeper = new TestingServer();
		timetunnel = new TimeTunnelServer(1);
		// start(0) lets the server pick a free port and returns it; both config and post rely on
		// ttPort.
		ttPort = timetunnel.start(0);
		gateway = new AlertGateway(0);
		gateway.start();
		// Alert posts go to the in-process gateway through this system property, set before any
		// topology starts.
		System.setProperty("wangwang.gateway", "http://127.0.0.1:" + gateway.getPort() + "/alert");
		zk = ZKTools.startCuratorClient(zookeeper.getConnectString());
		// Replaces /tmp/ in the sample config, so the output log files land where the test reads
		// them.
		dir = Files.createTempDirectory("star").toFile();
	}

	@AfterClass
	public static void stop() throws Exception {
		// The Curator client is closed before the ZooKeeper server it talks to.
		zk.close();
		timetunnel.stop();
		gateway.stop();
		zookeeper.close();
	}

	/** The sample config pointed at the test's servers, written to the classpath as name. */
	static String config(String name, String... replacements) throws Exception {
		InputStream in = StarPipelineTest.class.getResourceAsStream("/star-example.xml");
		// With the \\A delimiter, Scanner returns the whole stream as one token.
		String xml = new Scanner(in, "UTF-8").useDelimiter("\\A").next()
				.replace("127.0.0.1:2181", zookeeper.getConnectString()).replace("127.0.0.1:9090", "127.0.0.1:" + ttPort)
				.replace("/tmp/", dir.getPath() + "/");
		// replacements must come in pairs: an even index holds the text to find and the next index
		// its replacement.
		for (int i = 0; i < replacements.length; i += 2)
			xml = xml.replace(replacements[i], replacements[i + 1]);
		// Writes into the directory the classpath root resolves to, so the file loads as "/" +
		// name; this requires that root to be a plain directory.
		Files.write(new File(new File(StarPipelineTest.class.getResource("/").toURI()), name).toPath(), xml.getBytes("UTF-8"));
		return "/" + name;
	}

	static void post(String topic, String tag, byte[]... messages) throws Exception {
		ProducerConfig config = new ProducerConfig(topic);
		config.setRouterURL("127.0.0.1:" + ttPort);
		config.setUser("star");
		config.setPassword("star");
		// Each call gets a new producer from the shared factory and sends every message under the
		// given tag.
		MessageProducer producer = TimeTunnelSessionFactory.getInstance().createProducer(config);
		for (byte[] message : messages)
			producer.send(new Message(message, tag, null));
	}

	/**
	 * The data of the ZooKeeper node under parent whose name is the task id followed by suffix, once
	 * it contains all the texts (or fails after 10 s).
	 */
	static String awaitNode(String parent, String suffix, String... texts) throws Exception {
		// data stays null until a matching child is read, so the loop keeps retrying until then.
		String data = null;
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			// A child name must be digits followed by suffix; if several match, the last one read
			// wins.
			for (String child : zk.getChildren().forPath(parent))
				if (child.matches("\\d+" + suffix))
					data = new String(zk.getData().forPath(parent + "/" + child), "UTF-8");
			// When no texts are required, an existing matching node is enough to pass.
			boolean all = data != null;
			for (String text : texts)
				all &= data != null && data.contains(text);
			if (all)
				return data;
		}
		// The message shows the last data read, or null if no child ever matched.
		throw new AssertionError(parent + "/*" + suffix + " does not hold all of the texts: " + data);
	}

	@Test
	public void sampleTopologyRunsInALocalCluster() throws Exception {
		// The ZooKeeper parent that SubscriberInfo uses for topology startopo, under which the off
		// subscriber is registered.
		String parent = SubscriberInfo.getZKParent("startopo");
		int onPort = freePort();
		int offPort = freePort();
		StarLogSubscriber on = new StarLogSubscriber("127.0.0.1:" + onPort);
		StarLogSubscriber off = new StarLogSubscriber("127.0.0.1:" + offPort);
		// enable=false should keep broadcasts away from off, which the null receive below checks.
		zk.create().creatingParentsIfNeeded().forPath(parent + "/off", ("cluster=127.0.0.1:" + offPort + "\nenable=false").getBytes());
		// Posted to aplus; the final asserts expect a "No Log Emit On aplus" alert to star_admin.
		post("aplus", "aplus", "no aplus log".getBytes());

		// Shortens a 60000 value in the sample config to 2000 and registers the on subscriber by
		// address.
		StarExample.run(config("star-flow.xml", ">60000<", ">2000<"), 2, "on=127.0.0.1:" + onPort);

		// The asserts expect the u0 log to arrive before the guest log.
		FlowStarLog user = receive(on);
		FlowStarLog guest = receive(on);
		assertEquals("s0", user.getSid());
		assertEquals("u0", user.getUidMid());
		assertEquals("u0:", user.getPuid());
		assertEquals("100", user.getShopId());
		assertEquals(1700000000000L, user.getTs());
		assertEquals("cna1", guest.getUidMid());
		assertEquals(":s1", guest.getPuid());
		assertEquals("http://www.example.com/", guest.getPre());
		// The disabled subscriber has received nothing.
		assertNull(off.receiveFlowLog(true));
		on.stop();
		off.stop();
		// The written logs are split over the files for index 0 and 1, so both are read together.
		String written = read(new File(dir, "star-flow-0.log")) + read(new File(dir, "star-flow-1.log"));
		assertTrue(written, written.contains("puid: \"u0:\"") && written.contains("puid: \":s1\""));

		// Each check waits up to 10 s for the stats node named by task id plus suffix under the
		// component's path.
		awaitNode("/startopo/tt_spout", "", "EmitCount = 2");
		awaitNode("/startopo/tt_spout", "_tt_reader", "error_count = 1", "browse_count = 2");
		awaitNode("/startopo/filling_bolt", "_RegExprProcessor_shop_id", "unmatch=0", "Pattern_1_Count =2");
		awaitNode("/startopo/broadcast_output", "_on", "SendCount=2");
		assertEquals("star_admin", gateway.getAlerts().get(0).get("user"));
		assertEquals("No Log Emit On aplus", gateway.getAlerts().get(0).get("title"));
	}

	@Test
	public void businessLinesBecomeLogs() throws Exception {
		StarConfig config = new StarConfig("biztopo");
		// The separators are percent-encoded tab, semicolon and colon. The mapping pulls fields 6
		// to 11 of a tab-split line, and total_fee is the price in cents times field 11.
		String[][] attributes = { { "LogType", "business" }, { "router", "127.0.0.1:" + ttPort }, { "topic", "orders" },
				{ "subscriber", "star" }, { "user", "star" }, { "password", "star" },
				{ "log_builder", "com.cyrarex.lz.star.spout.MySQLLogBuilder" }, { "seperators", "%09 %3B %3A" },
				{ "mapping", "dest_type = pay\norder_id = @field 6\nbuyer_id = @field 7\nitem_id = @bigint @field 8\n"
						+ "title = @unescape @field 9\nprice = @price_cent @field 10\nquantity = @int @field 11\n"
						+ "total_fee = @mul @price_cent @field 10 @field 11" } };
		for (String[] attribute : attributes)
			config.addAttribute(attribute[0], attribute[1]);
		TTLogGenerator generator = new TTLogGenerator();
		generator.config(config);
		BlockingQueue<byte[]> queue = new ArrayBlockingQueue<byte[]>(10);
		generator.open(queue, "orders_spout", 7);
		// Field 1 holds a millisecond time before the colon; field 9 holds %u escapes that decode
		// to two characters.
		String line = "1700000000123:7\tshop\torders\t0\tINSERT\to1\tb1\t42\t%u4E2D%u6587\t12.34\t3";
		// The first message has three lines: an INSERT, a DELETE and a broken line. The second
		// message has \\N as its price. Only the INSERT and the \\N line are expected on the
		// queue.
		post("orders", "orders", (line + "\n" + line.replace("INSERT", "DELETE") + "\nbroken line").getBytes("UTF-8"),
				line.replace("o1", "o2").replace("12.34", "\\N").getBytes("UTF-8"));

		BusinessStarLog order = BusinessStarLog.parseFrom(queue.poll(10, TimeUnit.SECONDS));
		assertEquals(1700000000123L, order.getOrderModifiedT());
		assertEquals("insert", order.getDbAction());
		assertEquals("pay", order.getDestType());
		assertEquals("b1", order.getBuyerId());
		assertEquals(42L, order.getItemId());
		assertEquals("\u4E2D\u6587", order.getTitle());
		assertEquals(1234L, order.getPrice());
		assertEquals(3, order.getQuantity());
		// 12.34 becomes 1234 cents, and 1234 times quantity 3 is 3702.
		assertEquals(3702L, order.getTotalFee());
		BusinessStarLog free = BusinessStarLog.parseFrom(queue.poll(10, TimeUnit.SECONDS));
		assertEquals("o2", free.getOrderId());
		// A \\N price maps to 0.
		assertEquals(0L, free.getPrice());
		HashMap<String, String> stat = new HashMap<String, String>();
		generator.getStat(stat);
		// The broken line counts as one error, and the two emitted logs give a pay_count of 2.
		assertTrue(stat.toString(), stat.get("tt_reader").contains("error_count = 1\n") && stat.get("tt_reader").contains("pay_count = 2\n"));
	}

	static FlowStarLog receive(StarLogSubscriber subscriber) throws Exception {
		// Polls every 50 ms for up to 5 s; receiveFlowLog(true) returns null while nothing is
		// waiting.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			FlowStarLog log = subscriber.receiveFlowLog(true);
			if (log != null)
				return log;
		}
		throw new AssertionError("nothing received");
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	/**
	 * Port 0 makes the OS pick a free port; the socket is closed again before the caller binds
	 * that port.
	 */
	static int freePort() throws Exception {
		java.net.ServerSocket socket = new java.net.ServerSocket(0);
		socket.close();
		return socket.getLocalPort();
	}
}
