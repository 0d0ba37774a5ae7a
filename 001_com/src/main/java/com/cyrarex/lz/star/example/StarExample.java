package com.cyrarex.lz.star.example;

import backtype.storm.spout.ISpoutOutputCollector;
import backtype.storm.spout.SpoutOutputCollector;
import backtype.storm.task.IOutputCollector;
import backtype.storm.task.OutputCollector;
import backtype.storm.task.TopologyContext;
import backtype.storm.tuple.Fields;
import backtype.storm.tuple.Tuple;

import com.cyrarex.lz.star.StarLogProtos;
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

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays Storm's part for a StarTopology, as Storm cannot run here: opens the spout, prepares the
 * bolts with recording collectors, and passes each log from nextTuple through the StarBolt to
 * every output bolt.
 * <p>
 * Usage: StarExample /star-example.xml count [id=host:port ...]. It registers the given broadcast
 * subscribers in ZooKeeper, posts count sample page views to the spout's TimeTunnel topic, runs
 * them through the pipeline and prints what the StarBolt emits.
 */
public class StarExample {
	private static final Fields FIELDS = new Fields("log", "info");

	public static TopologyContext context(int taskId) {
		return new TopologyContext(null, new HashMap<Object, Object>(), new HashMap<Integer, String>(),
				new HashMap<String, List<Integer>>(), new HashMap<String, Map<String, Fields>>(), "star-example",
				null, null, taskId, 6700, new ArrayList<Integer>(), new HashMap<String, Object>(),
				new HashMap<String, Object>(), new HashMap<String, Object>(), new HashMap<Object, Object>(), null);
	}

	/** A spout collector that keeps the emitted tuples. */
	public static SpoutOutputCollector spoutCollector(final List<List<Object>> emitted) {
		return new SpoutOutputCollector(new ISpoutOutputCollector() {
			public List<Integer> emit(String stream, List<Object> tuple, Object messageId) {
				emitted.add(tuple);
				return null;
			}

			public void emitDirect(int task, String stream, List<Object> tuple, Object messageId) {
				emitted.add(tuple);
			}

			public void reportError(Throwable error) {
				error.printStackTrace();
			}
		});
	}

	/** A bolt collector that keeps the emitted and the acknowledged tuples. */
	public static OutputCollector boltCollector(final List<List<Object>> emitted, final List<Tuple> acked) {
		return new OutputCollector(new IOutputCollector() {
			public List<Integer> emit(String stream, Collection<Tuple> anchors, List<Object> tuple) {
				emitted.add(tuple);
				return null;
			}

			public void emitDirect(int task, String stream, Collection<Tuple> anchors, List<Object> tuple) {
				emitted.add(tuple);
			}

			public void ack(Tuple input) {
				acked.add(input);
			}

			public void fail(Tuple input) {
			}

			public void reportError(Throwable error) {
				error.printStackTrace();
			}
		});
	}

	/** A tuple of the fields ("log", "info") with the given values. */
	public static Tuple tuple(final List<Object> values) {
		return (Tuple) Proxy.newProxyInstance(Tuple.class.getClassLoader(), new Class<?>[] { Tuple.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("getValueByField"))
							return values.get(FIELDS.fieldIndex((String) args[0]));
						if (method.getName().equals("getValue"))
							return values.get((Integer) args[0]);
						if (method.getName().equals("getValues"))
							return values;
						return method.getName().equals("toString") ? values.toString() : null;
					}
				});
	}

	/**
	 * Opens the topology's components and runs count logs through them; returns what the StarBolt
	 * emitted, and adds the tuples the bolts acknowledge to acked.
	 */
	public static List<List<Object>> run(StarTopology topology, int count, List<Tuple> acked) {
		List<List<Object>> spoutOut = new ArrayList<List<Object>>();
		List<List<Object>> boltOut = new ArrayList<List<Object>>();
		topology.getSpout().open(new HashMap<Object, Object>(), context(1), spoutCollector(spoutOut));
		topology.getBolt().prepare(new HashMap<Object, Object>(), context(2), boltCollector(boltOut, acked));
		int task = 3;
		for (OutputBolt output : topology.getOutputs())
			output.prepare(new HashMap<Object, Object>(), context(task++), boltCollector(null, acked));
		try {
			// as a starting topology, give the outputs a moment to find their subscribers
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		for (int i = 0; i < count; i++) {
			topology.getSpout().nextTuple();
			int emitted = boltOut.size();
			topology.getBolt().execute(tuple(spoutOut.get(i)));
			for (List<Object> log : boltOut.subList(emitted, boltOut.size()))
				for (OutputBolt output : topology.getOutputs())
					output.execute(tuple(log));
		}
		return boltOut;
	}

	/** A page view of the sample shop 100 + i. */
	public static Aplus.AplusLog sampleLog(int i) {
		return Aplus.AplusLog.newBuilder().setVersion(ByteString.copyFromUtf8("1.0")).setIp(0x7f000001)
				.setTime(1700000000 + i)
				.setUrl(ByteString.copyFromUtf8("http://www.example.com/item.htm?id=" + i + "&shop_id=" + (100 + i)))
				.setUserAgent(ByteString.copyFromUtf8("Mozilla/5.0")).setSid(ByteString.copyFromUtf8("s" + i + "_1"))
				.setUid(ByteString.copyFromUtf8(i % 2 == 0 ? "u" + i : "")).setCna(ByteString.copyFromUtf8("cna" + i))
				.setPre(ByteString.copyFromUtf8("http://www.example.com/")).build();
	}

	public static void main(String[] args) throws Exception {
		StarTopology topology = new StarTopology(args[0]);
		int count = Integer.parseInt(args[1]);
		XMLParser parser = new XMLParser(args[0]);
		CuratorFramework zk = ZKTools.startCuratorClient(parser.getString(null, "/topology/attr[@name='StormZookeeperCluster']"));
		for (int i = 2; i < args.length; i++) {
			String path = SubscriberInfo.getZKPath(topology.getName(), args[i].substring(0, args[i].indexOf('=')));
			if (zk.checkExists().forPath(path) == null)
				zk.create().creatingParentsIfNeeded().forPath(path);
			zk.setData().forPath(path, ("cluster=" + args[i].substring(args[i].indexOf('=') + 1)).getBytes("UTF-8"));
		}
		if (zk.checkExists().forPath(SubscriberInfo.getZKParent(topology.getName())) == null)
			zk.create().creatingParentsIfNeeded().forPath(SubscriberInfo.getZKParent(topology.getName()));

		ProducerConfig producerConfig = new ProducerConfig(parser.getString(null, "/topology/spout/attr[@name='topic']"));
		producerConfig.setRouterURL(parser.getString(null, "/topology/spout/attr[@name='router']"));
		producerConfig.setUser(parser.getString(null, "/topology/spout/attr[@name='user']"));
		producerConfig.setPassword(parser.getString(null, "/topology/spout/attr[@name='password']"));
		MessageProducer producer = TimeTunnelSessionFactory.getInstance().createProducer(producerConfig);
		for (int i = 0; i < count; i++)
			producer.send(new Message(sampleLog(i).toByteArray(), "aplus", null));

		for (List<Object> log : run(topology, count, new ArrayList<Tuple>()))
			System.out.println(StarLogProtos.FlowStarLog.parseFrom((byte[]) log.get(0)));
		// let the broadcast reach the subscribers and the monitors report once
		Thread.sleep(3000);
		System.exit(0);
	}
}
