/*
 * Checks the TimeTunnel client against Broker, an in-process TimeTunnelServer subclass started
 * once per class on a loopback port. Broker records probes and can fail one call per topic, chosen
 * through its sets and map: it can drop an ackAndGet reply after the server handled the call, fail
 * an offset read with code 10, or map partition 1 to a second broker. Helpers build tunnels,
 * publishers, and query or passive subscribers with fixed credentials. allTexts reads every
 * partition by time range into a sorted list, so tests can compare what was stored regardless of
 * partition.
 */
package com.taobao.timetunnel.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taobao.timetunnel.client.conf.ConsumerConfig;
import com.taobao.timetunnel.client.conf.ProducerConfig;
import com.taobao.timetunnel.client.conf.TimeTunnelConfig;
import com.taobao.timetunnel.client.impl.ClientPartitionBrokerMapping;
import com.taobao.timetunnel.client.impl.DefaultTimeTunnelPubClient;
import com.taobao.timetunnel.client.impl.DefaultTimeTunnelSubClient;
import com.taobao.timetunnel.client.impl.DeflateCompressionCodec;
import com.taobao.timetunnel.thrift.broker.Failure;
import com.taobao.timetunnel.thrift.common.Partition;
import com.taobao.timetunnel.thrift.common.PartitionBrokerMapping;

import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.thrift.TException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.timetunnel.TimeTunnelServer;

/**
 * The client's jobs against the TimeTunnel stand-in, started in-process on a free loopback port.
 * Each test uses its own topic.
 */
public class TimeTunnelClientTest {

	/**
	 * The timeout passed to every client call below.
	 */
	static final int T = 5000;
	static final Partition P0 = new Partition((short) 0);
	static final Partition P1 = new Partition((short) 1);

	/** The stand-in, recording probes and failing chosen calls once per topic. */
	static class Broker extends TimeTunnelServer {
		final List<String> probes = new CopyOnWriteArrayList<String>();
		/** topics whose next ackAndGet reply is lost (delivered, then a Failure) */
		final Set<String> loseReply = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
		/** topics whose next offset read fails with code 10 (retry elsewhere) */
		final Set<String> moved = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
		/** topics whose partition 1 another broker serves, by its address */
		final Map<String, String> partition1At = new ConcurrentHashMap<String, String>();

		Broker() {
			// Built with 2; the consumer test expects getQueuePartitionAmount to return 2.
			super(2);
		}

		@Override
		public void probe(String data) {
			// A copy-on-write list, because probes arrive on server threads while probed reads
			// them.
			probes.add(data);
		}

		@Override
		public ByteBuffer ackAndGet(String topic, String token, int num, Partition p, String filter) throws TException {
			// The server handles the call first, so its acknowledgement and fetch take effect even
			// when the client then sees a Failure.
			ByteBuffer reply = super.ackAndGet(topic, token, num, p, filter);
			// remove makes the failure happen once for each add.
			if (loseReply.remove(topic)) {
				throw new Failure(3, "reply lost", topic);
			}
			return reply;
		}

		@Override
		public ByteBuffer ackAndGet1(String topic, String token, int num, String filter) throws TException {
			ByteBuffer reply = super.ackAndGet1(topic, token, num, filter);
			if (loseReply.remove(topic)) {
				throw new Failure(3, "reply lost", topic);
			}
			return reply;
		}

		@Override
		public PartitionBrokerMapping getAllSubBroker(String user, String password, String topic, Map<String, String> props) {
			PartitionBrokerMapping mapping = super.getAllSubBroker(user, password, topic, props);
			if (partition1At.containsKey(topic)) {
				Map<String, List<Partition>> brokers = new HashMap<String, List<Partition>>();
				// router is the first broker's address: partition 0 stays there and partition 1
				// goes to the other address.
				brokers.put(router, Arrays.asList(P0));
				brokers.put(partition1At.get(topic), Arrays.asList(P1));
				mapping.setBrokerPartition(brokers);
			}
			return mapping;
		}

		@Override
		public ByteBuffer getMessagesByOffset(String topic, String token, String subId, ByteBuffer offset, int num,
				Partition p) throws TException {
			// Throws before reaching the server, so nothing is read on this call and the client
			// must retry.
			if (moved.remove(topic)) {
				throw new Failure(10, "partition moved", topic);
			}
			return super.getMessagesByOffset(topic, token, subId, offset, num, p);
		}
	}

	static Broker broker;
	static String router;
	@BeforeClass
	public static void startBroker() throws Exception {
		broker = new Broker();
		// start(0) lets the server pick a free port and returns it.
		router = "127.0.0.1:" + broker.start(0);
	}

	@AfterClass
	public static void stopBroker() {
		broker.stop();
	}

	static Tunnel tunnel(String topic) {
		Tunnel tunnel = new Tunnel(topic);
		tunnel.setRouter(router);
		return tunnel;
	}

	static Authentication auth() {
		Authentication auth = new Authentication();
		auth.setUsername("ads");
		auth.setPassword("secret");
		return auth;
	}

	static DefaultTimeTunnelPubClient pub(Tunnel tunnel) {
		DefaultTimeTunnelPubClient client = new DefaultTimeTunnelPubClient(tunnel);
		// Uses the same user and password that producerConfig sets.
		client.setAuthentication(auth());
		client.init();
		return client;
	}

	/** A query client (no subscriber id), or a passive one for a blank id. */
	static DefaultTimeTunnelSubClient sub(String topic, String subscriberId) {
		Tunnel tunnel = tunnel(topic);
		tunnel.setSubscriberId(subscriberId);
		DefaultTimeTunnelSubClient client = new DefaultTimeTunnelSubClient(tunnel);
		client.setAuthentication(auth());
		client.init();
		return client;
	}

	static List<String> texts(Iterator<Message> messages) {
		List<String> result = new ArrayList<String>();
		while (messages.hasNext()) {
			result.add(new String(messages.next().getData()));
		}
		return result;
	}

	/** Every message of a partition, read by time range. */
	static List<Message> all(DefaultTimeTunnelSubClient query, Partition p) {
		List<Message> result = new ArrayList<Message>();
		// A range from 0 to Long.MAX_VALUE covers every stored time, fetched 100 at a time.
		Iterator<Message> it = query.iterator(p, 100, 0, Long.MAX_VALUE, null, T);
		while (it.hasNext()) {
			result.add(it.next());
		}
		return result;
	}

	static List<String> allTexts(String topic) {
		DefaultTimeTunnelSubClient query = sub(topic, null);
		try {
			List<String> result = new ArrayList<String>();
			// Walks every partition the query client reports, so a message's partition does not
			// affect the result.
			for (short p = 0; p < query.getPartitionNumber(); p++) {
				for (Message m : all(query, new Partition(p))) {
					// The tag is appended after "@" so tests can check data and tag together; an
					// untagged message shows its data alone.
					result.add(new String(m.getData()) + (m.getTag() == null ? "" : "@" + m.getTag()));
				}
			}
			// Sorted because the order across partitions is not fixed.
			Collections.sort(result);
			return result;
		} finally {
			query.close();
		}
	}

	static ProducerConfig producerConfig(TimeTunnelConfig config) {
		// Mutates the passed config before wrapping it, so the caller's TimeTunnelConfig also
		// keeps the router and credentials.
		config.setRouterURL(router);
		config.setUser("ads");
		config.setPassword("secret");
		return new ProducerConfig(config);
	}

	/** Sends "to tag1" .. "to tag3", each under its tag, to the topic, and configures demo_sub01 on it. */
	static ConsumerConfig consumerOfThreeTags(String topic) throws Exception {
		TimeTunnelConfig config = new TimeTunnelConfig(topic);
		MessageProducer producer = TimeTunnelSessionFactory.getInstance().createProducer(producerConfig(config));
		for (String tag : new String[] { "tag1", "tag2", "tag3" }) {
			producer.send(new Message(("to " + tag).getBytes(), tag, null));
		}
		// Built from the same config, so it shares the topic, router and credentials that
		// producerConfig set.
		ConsumerConfig consumerConfig = new ConsumerConfig(config);
		consumerConfig.setSubscriberId("demo_sub01");
		return consumerConfig;
	}

	@Test
	public void producerFromFactorySendsTaggedMessages() throws Exception {
		// The queue name carries ".owner/pwd", yet the messages are read back under "job1".
		MessageProducer producer = TimeTunnelSessionFactory.getInstance()
				.createProducer(producerConfig(new TimeTunnelConfig("job1.owner/pwd")));
		producer.send(new Message("hello world".getBytes(), "tag1", null));
		Message toPartition = new Message("second".getBytes(), "tag2", null);
		// Sends to partition 1; allTexts reads both partitions anyway.
		toPartition.setPid(1);
		producer.send(toPartition);

		assertEquals(Arrays.asList("hello world@tag1", "second@tag2"), allTexts("job1"));
	}

	@Test
	public void consumerFromFactoryReadsSubscribedTagsBatchByBatch() throws Exception {
		ConsumerConfig consumerConfig = consumerOfThreeTags("job2");
		// A fetch size of 1 makes each iterator call return a single message, as the size asserts
		// show.
		consumerConfig.setFetchSize(1);
		MessageConsumer consumer = TimeTunnelSessionFactory.getInstance().createConsumer(consumerConfig);
		// A comma list of tags; tag3 was sent but is not subscribed, so it is expected never to
		// show up.
		consumer.subscribe("tag1,tag2");
		assertEquals(2, consumer.getQueuePartitionAmount());

		List<String> read = new ArrayList<String>();
		read.addAll(texts(consumer.iterator()));
		assertEquals(1, read.size());
		read.addAll(texts(consumer.iterator()));
		Collections.sort(read);
		assertEquals(Arrays.asList("to tag1", "to tag2"), read);
		// A third iterator comes back empty: neither earlier message is delivered again, and tag3
		// stays filtered out.
		assertTrue("both batches were acknowledged", texts(consumer.iterator()).isEmpty());
	}

	@Test
	public void consumerReadsTagsSubscribedInTwoCalls() throws Exception {
		ConsumerConfig consumerConfig = consumerOfThreeTags("job11");
		MessageConsumer consumer = TimeTunnelSessionFactory.getInstance().createConsumer(consumerConfig);
		consumer.subscribe("tag1");
		// The second subscribe adds to the first instead of replacing it.
		consumer.subscribe("tag3");
		List<String> read = texts(consumer.iterator());
		Collections.sort(read);
		assertEquals(Arrays.asList("to tag1", "to tag3"), read);
	}

	/** The deflate codec under another name. */
	public static class Renamed extends DeflateCompressionCodec {
		/**
		 * Only the name differs, so a reader needs this class registered under "renamed" to
		 * decode.
		 */
		public String getName() {
			return "renamed";
		}
	}

	@Test
	public void producerCompressesWithTheConfiguredCodec() throws Exception {
		ProducerConfig config = producerConfig(new TimeTunnelConfig("job9"));
		// A 16-byte size threshold and an unbounded load threshold make this 31-byte message
		// compressed with Renamed.
		config.setCompressionDefaultCodecName(Renamed.class.getName());
		config.setCompressionSizeThreshold(16);
		config.setCompressionLoadThreshold(Double.MAX_VALUE);
		Message message = new Message("a message of more than 16 bytes".getBytes());
		message.setPid(0);
		TimeTunnelSessionFactory.getInstance().createProducer(config).send(message);
		Tunnel tunnel = tunnel("job9");
		// The reading side registers the codec so it can decode data marked "renamed" in
		// compress1.
		tunnel.registerCompressionCodec(new Renamed());
		DefaultTimeTunnelSubClient query = new DefaultTimeTunnelSubClient(tunnel);
		query.setAuthentication(auth());
		query.init();
		try {
			Message read = all(query, P0).get(0);
			assertEquals("renamed", read.getPropValue("compress1"));
			assertArrayEquals(message.getData(), read.getData());
		} finally {
			query.close();
		}
	}

	@Test
	public void publisherPostsOrderedUnorderedAndInColumns() {
		DefaultTimeTunnelPubClient pub = pub(tunnel("job3"));
		try {
			// A list posted to P1 is read back in order, o1 then o2.
			pub.post(P1, Arrays.asList("o1".getBytes(), "o2".getBytes()), null, T);
			Map<String, String> props = new HashMap<String, String>();
			// The __subtopic__ property comes back as the message tag, giving u1@sub0 below.
			props.put("__subtopic__", "sub0");
			pub.post("u1".getBytes(), props, T);
			// Two- and three-column posts: only the first columns, a and x, appear as message data
			// in allTexts.
			pub.post(P0, Arrays.asList("a".getBytes()), Arrays.asList("b".getBytes()), null, T);
			pub.post(P0, Arrays.asList("x".getBytes()), Arrays.asList("y".getBytes()), Arrays.asList("z".getBytes()), null, T);
		} finally {
			pub.close();
		}
		DefaultTimeTunnelSubClient query = sub("job3", null);
		try {
			List<Message> p1 = all(query, P1);
			assertEquals("o1", new String(p1.get(0).getData()));
			assertEquals("o2", new String(p1.get(1).getData()));
		} finally {
			query.close();
		}
		assertEquals(Arrays.asList("a", "o1", "o2", "u1@sub0", "x"), allTexts("job3"));
	}

	@Test
	public void transactionsCommitRollbackAndList() {
		DefaultTimeTunnelPubClient pub = pub(tunnel("job4"));
		try {
			long start = System.currentTimeMillis();
			// transactionPost returns the transaction id, and its messages stay unreadable until
			// commit.
			byte[] kept = pub.transactionPost(Collections.singletonMap(P0, Arrays.asList("t1".getBytes(), "t2".getBytes())), null, T);
			byte[] dropped = pub.transactionPost(Collections.singletonMap(P1, Arrays.asList("r1".getBytes())), null, T);
			Set<String> open = new HashSet<String>();
			for (byte[] id : pub.listUnCommitTransactions(start, System.currentTimeMillis(), T)) {
				open.add(Arrays.toString(id));
			}
			// The ids are compared through Arrays.toString, because byte arrays use identity
			// equality.
			assertEquals(new HashSet<String>(Arrays.asList(Arrays.toString(kept), Arrays.toString(dropped))), open);
			// Nothing is readable before commit.
			assertTrue(allTexts("job4").isEmpty());

			pub.commit(kept, T);
			pub.rollback(dropped, T);
			// Only the committed transaction's messages appear; the rolled-back r1 never does.
			assertEquals(Arrays.asList("t1", "t2"), allTexts("job4"));
			assertTrue(pub.listUnCommitTransactions(start, System.currentTimeMillis(), T).isEmpty());
		} finally {
			pub.close();
		}
	}

	@Test
	public void queryFromTimeContinuesFromReadPosition() {
		// Taken before posting, so the time-based lookups below include all three messages.
		long before = System.currentTimeMillis();
		DefaultTimeTunnelPubClient pub = pub(tunnel("job5"));
		try {
			for (String m : new String[] { "q1", "q2", "q3" }) {
				pub.post(P0, m.getBytes(), null, T);
			}
		} finally {
			pub.close();
		}
		DefaultTimeTunnelSubClient query = sub("job5", null);
		try {
			ReadPosition position = new ReadPosition();
			// Two messages per call, with position carrying the read point across calls.
			assertEquals(Arrays.asList("q1", "q2"), texts(query.iterator(P0, position, before, 2, T)));
			// The first call has filled in the position.
			assertNotNull(position.current());
			assertEquals(Arrays.asList("q3"), texts(query.iterator(P0, position, before, 2, T)));
			assertTrue(texts(query.iterator(P0, position, before, 2, T)).isEmpty());

			// getOffset gives a new position at time before, so reading from it starts again at
			// q1.
			ReadPosition atTime = query.getOffset(P0, before, T);
			assertEquals(Arrays.asList("q1", "q2", "q3"), texts(query.iterator(P0, atTime, 10, T)));
			assertEquals(Arrays.asList("q1", "q2", "q3"),
					texts(query.iterator(P0, 10, before, System.currentTimeMillis(), null, T)));
			// A time range ending a second before posting holds nothing.
			assertTrue(texts(query.iterator(P0, 10, 0, before - 1000, null, T)).isEmpty());
		} finally {
			query.close();
		}
	}

	@Test
	public void passiveReadGetsTheBatchAgainAfterAFailedCall() {
		DefaultTimeTunnelPubClient pub = pub(tunnel("job6"));
		try {
			// m0 and m1 go in one list post and come back as one batch.
			pub.post(P1, Arrays.asList("m0".getBytes(), "m1".getBytes()), null, T);
			pub.post(P1, "m2".getBytes(), null, T);
			pub.post(P1, "m3".getBytes(), null, T);
			pub.post(P1, "m4".getBytes(), null, T);
		} finally {
			pub.close();
		}
		DefaultTimeTunnelSubClient passive = sub("job6", " ");
		try {
			// The first fetch returns the list batch m0, m1.
			assertEquals(Arrays.asList("m0", "m1"), texts(passive.iterator(P1, 1, T)));
			// The broker serves the next ackAndGet and then fails it, so the client loses that
			// reply.
			broker.loseReply.add("job6");
			try {
				passive.iterator(P1, 1, T);
				fail("the reply was lost");
			} catch (TimeTunnelException expected) {
			}
			// The next fetch gets m2, the batch whose reply was lost, followed by m3.
			assertEquals(Arrays.asList("m2"), texts(passive.iterator(P1, 1, T)));
			assertEquals(Arrays.asList("m3"), texts(passive.iterator(P1, 1, T)));
		} finally {
			passive.close();
		}
	}

	@Test
	public void passiveReadFromTwoBrokersGetsBothBatchesAgainAfterAFailedCall() throws Exception {
		Broker other = new Broker();
		// A second Broker on its own port, which will serve partition 1.
		String otherAddress = "127.0.0.1:" + other.start(0);
		Tunnel toOther = tunnel("job10");
		toOther.setRouter(otherAddress);
		// One publisher per broker, the first through router and the second through the other
		// address, each posting to its own partition.
		DefaultTimeTunnelPubClient[] pubs = { pub(tunnel("job10")), pub(toOther) };
		for (int i = 0; i < 2; i++) {
			pubs[i].post(new Partition((short) i), ("a" + i).getBytes(), null, T);
			pubs[i].post(new Partition((short) i), ("b" + i).getBytes(), null, T);
			pubs[i].close();
		}
		// From here on, router maps job10's partition 1 to the other broker.
		broker.partition1At.put("job10", otherAddress);
		DefaultTimeTunnelSubClient passive = sub("job10", "s");
		// Inside the try, whichever broker sits at index 1 of the mapping's broker list has its
		// next reply dropped.
		try {
			(passive.getMapping().getAllBrokers()[1].equals(router) ? broker : other).loseReply.add("job10");
			try {
				passive.iterator(1, null, T);
				fail("the second broker's reply was lost");
			} catch (TimeTunnelException expected) {
			}
			// Both first messages, a0 and a1, come again, so neither partition moved past the
			// batch whose call failed.
			List<String> again = texts(passive.iterator(1, null, T));
			Collections.sort(again);
			assertEquals(Arrays.asList("a0", "a1"), again);
		} finally {
			passive.close();
			other.stop();
		}
	}

	@Test
	public void compressedPostReadsBackAsSent() {
		Tunnel tunnel = tunnel("job7");
		// With a 16-byte threshold and an unbounded load threshold, the 27-byte messages get
		// compressed and the 5-byte "short" does not.
		tunnel.setCompressionSizeThreshold(16);
		tunnel.setCompressionLoadThreshold(Double.MAX_VALUE);
		DefaultTimeTunnelPubClient pub = pub(tunnel);
		List<byte[]> sent = new ArrayList<byte[]>();
		for (int i = 0; i < 3; i++) {
			sent.add(("compressed message number " + i).getBytes());
		}
		Map<String, String> props = new HashMap<String, String>();
		try {
			pub.post(P0, sent, props, T);
			pub.post(P0, "short".getBytes(), props, T);
		} finally {
			pub.close();
		}
		DefaultTimeTunnelSubClient query = sub("job7", null);
		try {
			List<Message> read = all(query, P0);
			assertEquals(4, read.size());
			for (int i = 0; i < 3; i++) {
				assertArrayEquals(sent.get(i), read.get(i).getData());
				// compress1 names the codec that was used.
				assertEquals("deflate", read.get(i).getPropValue("compress1"));
			}
			assertEquals("short", new String(read.get(3).getData()));
			assertFalse(read.get(3).getProps().containsKey("compress1"));
		} finally {
			query.close();
		}
	}

	@Test
	public void statisticsProbeReachesTheBroker() throws Exception {
		DefaultTimeTunnelPubClient pub = pub(tunnel("job8"));
		try {
			long end = System.currentTimeMillis() + 5000;
			// The probe is sent in the background, so this polls for up to 5 s.
			while (!probed("job8") && System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}
			assertTrue(broker.probes.toString(), probed("job8"));
			assertEquals("the router's connection is closed, the probe's kept", 1, pub.getNumberOfConnections());
		} finally {
			pub.close();
		}
	}

	@Test
	public void randomBrokerIsChosenByPartitionsHeld() {
		// Four partitions: a:1 holds three and b:1 holds one.
		ClientPartitionBrokerMapping mapping = new ClientPartitionBrokerMapping(4);
		mapping.change(new short[] { 0, 1, 2 }, "a:1");
		mapping.change(new short[] { 3 }, "b:1");
		Set<String> chosen = new HashSet<String>();
		// Draws 200 times, so both brokers almost surely appear even though a:1 holds three times
		// as many partitions.
		for (int i = 0; i < 200; i++) {
			chosen.add(mapping.getRandomBroker());
		}
		assertEquals(new HashSet<String>(Arrays.asList("a:1", "b:1")), chosen);
	}

	static boolean probed(String topic) {
		for (String p : broker.probes) {
			// Probe data is split on \\001, and the topic must match one whole field.
			if (Arrays.asList(p.split("\001")).contains(topic)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void queryRetriesWhenBrokerSaysPartitionMoved() {
		long before = System.currentTimeMillis();
		DefaultTimeTunnelPubClient pub = pub(tunnel("err"));
		try {
			pub.post(P0, "e1".getBytes(), null, T);
		} finally {
			pub.close();
		}
		DefaultTimeTunnelSubClient query = sub("err", null);
		try {
			// The next offset read fails with code 10, which the client has to retry.
			broker.moved.add("err");
			assertEquals(Arrays.asList("e1"), texts(query.iterator(P0, new ReadPosition(), before, 10, T)));
			// An empty moved set proves the failing call happened before the successful retry.
			assertTrue("the failing call was made", broker.moved.isEmpty());
		} finally {
			query.close();
		}
	}

	@Test
	public void unreachableRouterLeavesNoBrokerToSendTo() throws Exception {
		// Binding and then closing leaves a port with no listener.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		TimeTunnelConfig config = new TimeTunnelConfig("nowhere");
		config.setRouterURL("127.0.0.1:" + closed.getLocalPort());
		MessageProducer producer = TimeTunnelSessionFactory.getInstance().createProducer(new ProducerConfig(config));
		try {
			producer.send(new Message("lost".getBytes()));
			fail("no router answered");
		} catch (TimeTunnelException e) {
			// With no router reachable, the send fails because no broker is known.
			assertTrue(e.getMessage(), e.getMessage().contains("broker list is empty"));
		}
	}
}
