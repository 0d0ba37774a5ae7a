package com.cyrarex.lz.star.example;

import backtype.storm.Config;
import backtype.storm.LocalCluster;

import com.cyrarex.lz.star.StarTopology;
import com.cyrarex.lz.star.XMLParser;
import com.cyrarex.lz.star.ZKTools;
import com.cyrarex.lz.star.bolt.OutputBolt;
import com.cyrarex.lz.star.output.broadcast.SubscriberInfo;
import com.cyrarex.lz.star.spout.Aplus;
import com.google.protobuf.ByteString;
import com.netflix.curator.framework.CuratorFramework;
import com.taobao.timetunnel.client.Message;
import com.taobao.timetunnel.client.MessageProducer;
import com.taobao.timetunnel.client.TimeTunnelSessionFactory;
import com.taobao.timetunnel.client.conf.ProducerConfig;

import java.util.Arrays;

import org.apache.zookeeper.data.Stat;

/**
 * Runs a StarTopology in a Storm LocalCluster on the ZooKeeper of its config.
 * <p>
 * Usage: StarExample /star-example.xml count [id=host:port ...]. It registers the given broadcast
 * subscribers in ZooKeeper, submits the topology, posts count sample page views to the spout's
 * TimeTunnel topic once every output bolt is open, lets them run through the pipeline to its
 * outputs and shuts the cluster down.
 */
public class StarExample {
	/** How long the posted logs are given to reach the outputs. */
	private static final long RUN_MILLIS = 10000;

	/** A page view of the sample shop 100 + i. */
	public static Aplus.AplusLog sampleLog(int i) {
		return Aplus.AplusLog.newBuilder().setVersion(ByteString.copyFromUtf8("1.0")).setIp(0x7f000001)
				.setTime(1700000000 + i)
				.setUrl(ByteString.copyFromUtf8("http://www.example.com/item.htm?id=" + i + "&shop_id=" + (100 + i)))
				.setUserAgent(ByteString.copyFromUtf8("Mozilla/5.0")).setSid(ByteString.copyFromUtf8("s" + i + "_1"))
				.setUid(ByteString.copyFromUtf8(i % 2 == 0 ? "u" + i : "")).setCna(ByteString.copyFromUtf8("cna" + i))
				.setPre(ByteString.copyFromUtf8("http://www.example.com/")).build();
	}

	/**
	 * Waits until each output bolt has reported its status to ZooKeeper since the given time: it
	 * is open, and a BroadcastLogOutput has looked for its subscribers.
	 */
	private static void awaitOutputs(CuratorFramework zk, StarTopology topology, long since) throws Exception {
		for (OutputBolt output : topology.getOutputs()) {
			String path = "/" + topology.getName() + "/" + output.getName();
			for (long end = System.currentTimeMillis() + 60000; !reported(zk, path, since); Thread.sleep(200))
				if (System.currentTimeMillis() > end)
					throw new IllegalStateException(path + " has not reported");
		}
	}

	private static boolean reported(CuratorFramework zk, String path, long since) throws Exception {
		if (zk.checkExists().forPath(path) == null)
			return false;
		for (String task : zk.getChildren().forPath(path)) {
			Stat stat = zk.checkExists().forPath(path + "/" + task);
			if (stat != null && stat.getMtime() >= since)
				return true;
		}
		return false;
	}

	/**
	 * Registers the subscribers ("id=host:port"), runs the topology of the config in a LocalCluster,
	 * posts count sample page views and shuts the cluster down RUN_MILLIS later.
	 */
	public static void run(String xmlPath, int count, String... subscribers) throws Exception {
		StarTopology topology = new StarTopology(xmlPath);
		XMLParser parser = new XMLParser(xmlPath);
		String zkCluster = parser.getString(null, "/topology/attr[@name='StormZookeeperCluster']");
		CuratorFramework zk = ZKTools.startCuratorClient(zkCluster);
		for (String subscriber : subscribers) {
			String path = SubscriberInfo.getZKPath(topology.getName(), subscriber.substring(0, subscriber.indexOf('=')));
			if (zk.checkExists().forPath(path) == null)
				zk.create().creatingParentsIfNeeded().forPath(path);
			zk.setData().forPath(path, ("cluster=" + subscriber.substring(subscriber.indexOf('=') + 1)).getBytes("UTF-8"));
		}
		if (zk.checkExists().forPath(SubscriberInfo.getZKParent(topology.getName())) == null)
			zk.create().creatingParentsIfNeeded().forPath(SubscriberInfo.getZKParent(topology.getName()));

		String[] zkHost = zkCluster.split(",")[0].split(":");
		LocalCluster cluster = new LocalCluster(zkHost[0], Long.valueOf(zkHost[1]));
		long since = System.currentTimeMillis();
		cluster.submitTopology(topology.getName(), new Config(), topology.createTopology());
		awaitOutputs(zk, topology, since);

		ProducerConfig producerConfig = new ProducerConfig(parser.getString(null, "/topology/spout/attr[@name='topic']"));
		producerConfig.setRouterURL(parser.getString(null, "/topology/spout/attr[@name='router']"));
		producerConfig.setUser(parser.getString(null, "/topology/spout/attr[@name='user']"));
		producerConfig.setPassword(parser.getString(null, "/topology/spout/attr[@name='password']"));
		MessageProducer producer = TimeTunnelSessionFactory.getInstance().createProducer(producerConfig);
		for (int i = 0; i < count; i++)
			producer.send(new Message(sampleLog(i).toByteArray(), "aplus", null));
		Thread.sleep(RUN_MILLIS);
		cluster.shutdown();
		zk.close();
	}

	public static void main(String[] args) throws Exception {
		run(args[0], Integer.parseInt(args[1]), Arrays.copyOfRange(args, 2, args.length));
		// the pipeline's timers and threads are not daemons
		System.exit(0);
	}
}
