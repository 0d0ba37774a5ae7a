package com.cyrarex.lz.star;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyrarex.lz.star.StarLogProtos.FlowStarLog;
import com.cyrarex.lz.star.example.StarExample;
import com.cyrarex.lz.star.output.broadcast.SubscriberInfo;
import com.netflix.curator.framework.CuratorFramework;
import com.taobao.timetunnel.client.Message;
import com.taobao.timetunnel.client.MessageProducer;
import com.taobao.timetunnel.client.TimeTunnelSessionFactory;
import com.taobao.timetunnel.client.conf.ProducerConfig;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Scanner;

import org.apache.curator.test.TestingServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.timetunnel.TimeTunnelServer;
import stubs.wangwang.AlertGateway;

/**
 * The pipeline as the sample config builds it, against the TimeTunnel stand-in and a real
 * ZooKeeper.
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
		ttPort = timetunnel.start(0);
		gateway = new AlertGateway(0);
		gateway.start();
		System.setProperty("wangwang.gateway", "http://127.0.0.1:" + gateway.getPort() + "/alert");
		zk = ZKTools.startCuratorClient(zookeeper.getConnectString());
		dir = Files.createTempDirectory("star").toFile();
	}

	@AfterClass
	public static void stop() throws Exception {
		zk.close();
		timetunnel.stop();
		gateway.stop();
		zookeeper.close();
	}

	/** The sample config pointed at the test's servers, written to the classpath as name. */
	static String config(String name, String... replacements) throws Exception {
		InputStream in = StarPipelineTest.class.getResourceAsStream("/star-example.xml");
		String xml = new Scanner(in, "UTF-8").useDelimiter("\\A").next()
				.replace("127.0.0.1:2181", zookeeper.getConnectString()).replace("127.0.0.1:9090", "127.0.0.1:" + ttPort)
				.replace("/tmp/", dir.getPath() + "/").replace(">2000<", ">300<");
		for (int i = 0; i < replacements.length; i += 2)
			xml = xml.replace(replacements[i], replacements[i + 1]);
		Files.write(new File(new File(StarPipelineTest.class.getResource("/").toURI()), name).toPath(), xml.getBytes("UTF-8"));
		return "/" + name;
	}

	static void post(String topic, String tag, byte[]... messages) throws Exception {
		ProducerConfig config = new ProducerConfig(topic);
		config.setRouterURL("127.0.0.1:" + ttPort);
		config.setUser("star");
		config.setPassword("star");
		MessageProducer producer = TimeTunnelSessionFactory.getInstance().createProducer(config);
		for (byte[] message : messages)
			producer.send(new Message(message, tag, null));
	}

	/** The data of the ZooKeeper node once it contains all the texts (or fails after 10 s). */
	static String awaitNode(String path, String... texts) throws Exception {
		String data = null;
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			data = zk.checkExists().forPath(path) == null ? null : new String(zk.getData().forPath(path), "UTF-8");
			boolean all = data != null;
			for (String text : texts)
				all &= data != null && data.contains(text);
			if (all)
				return data;
		}
		throw new AssertionError(path + " does not hold all of the texts: " + data);
	}

	@Test
	public void flowLogsRunThroughSpoutBoltAndOutputs() throws Exception {
		StarTopology topology = new StarTopology(config("star-flow.xml"));
		String parent = SubscriberInfo.getZKParent("startopo");
		zk.create().creatingParentsIfNeeded().forPath(parent + "/on", "cluster=127.0.0.1:0".getBytes());
		int onPort = freePort();
		int offPort = freePort();
		StarLogSubscriber on = new StarLogSubscriber("127.0.0.1:" + onPort);
		StarLogSubscriber off = new StarLogSubscriber("127.0.0.1:" + offPort);
		assertNull(on.receiveFlowLog(true));
		assertNull(off.receiveFlowLog(true));
		zk.setData().forPath(parent + "/on", ("cluster=127.0.0.1:" + onPort).getBytes());
		zk.create().forPath(parent + "/off", ("cluster=127.0.0.1:" + offPort + "\nenable=false").getBytes());

		post("aplus", "aplus", StarExample.sampleLog(0).toByteArray(), "no aplus log".getBytes(),
				StarExample.sampleLog(1).toByteArray());
		List<List<Object>> out = StarExample.run(topology, 2);

		assertEquals(2, out.size());
		FlowStarLog user = FlowStarLog.parseFrom((byte[]) out.get(0).get(0));
		FlowStarLog guest = FlowStarLog.parseFrom((byte[]) out.get(1).get(0));
		assertEquals("s0", user.getSid());
		assertEquals("u0", user.getUidMid());
		assertEquals("u0:", user.getPuid());
		assertEquals("100", user.getShopId());
		assertEquals(1700000000000L, user.getTs());
		assertEquals("cna1", guest.getUidMid());
		assertEquals(":s1", guest.getPuid());
		assertEquals("http://www.example.com/", guest.getPre());

		awaitNode("/startopo/tt_spout/1", "EmitCount = 2");
		awaitNode("/startopo/tt_spout/1_tt_reader", "error_count = 1", "browse_count = 2");
		awaitNode("/startopo/filling_bolt/2_RegExprProcessor_shop_id", "unmatch=0", "Pattern_1_Count =2");
		awaitNode("/startopo/broadcast_output/4_on", "SendCount=2");
		assertEquals(user, receive(on));
		assertEquals(guest, receive(on));
		assertNull(off.receiveFlowLog(true));
		on.stop();
		off.stop();
		String written = "";
		for (long end = System.currentTimeMillis() + 5000; written.split("puid: ").length < 3 && System.currentTimeMillis() < end; Thread.sleep(50))
			written = read(new File(dir, "star-flow-0.log")) + read(new File(dir, "star-flow-1.log"));
		assertTrue(written, written.contains("puid: \"u0:\"") && written.contains("puid: \":s1\""));
	}

	static FlowStarLog receive(StarLogSubscriber subscriber) throws Exception {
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

	static int freePort() throws Exception {
		java.net.ServerSocket socket = new java.net.ServerSocket(0);
		socket.close();
		return socket.getLocalPort();
	}
}
