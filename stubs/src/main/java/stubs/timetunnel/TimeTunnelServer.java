package stubs.timetunnel;

import com.alibaba.timetunnel.crc.TTCrcException;
import com.alibaba.timetunnel.crc.VerifyCheckSumStrategy;
import com.alibaba.timetunnel.utils.CrcUtils;
import com.taobao.timetunnel.thrift.broker.BrokerGetService;
import com.taobao.timetunnel.thrift.broker.BrokerPostService;
import com.taobao.timetunnel.thrift.broker.Failure;
import com.taobao.timetunnel.thrift.common.Content;
import com.taobao.timetunnel.thrift.common.ContentList;
import com.taobao.timetunnel.thrift.common.Partition;
import com.taobao.timetunnel.thrift.common.PartitionBrokerMapping;
import com.taobao.timetunnel.thrift.common.PropertiesList;
import com.taobao.timetunnel.thrift.common.TTMessages;
import com.taobao.timetunnel.thrift.router.RouterService;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.thrift.ProcessFunction;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseProcessor;
import org.apache.thrift.TDeserializer;
import org.apache.thrift.TException;
import org.apache.thrift.TSerializer;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransportException;
import org.apache.thrift.transport.layered.TFramedTransport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stands in for the TimeTunnel router and broker: one framed, binary-protocol thrift port on
 * 127.0.0.1 that serves RouterService, BrokerPostService and BrokerGetService. The router maps
 * every partition of a topic to this same port. Per topic and partition the broker keeps an
 * ordered log of rows in memory; a row key is 16 bytes (partition short, time in seconds long,
 * sequence int, short 0), strictly increasing.
 * <p>
 * Start: {@code java stubs.timetunnel.TimeTunnelServer <port> [partitions]}; in-process:
 * {@code new TimeTunnelServer(partitions).start(port)} (port 0 picks a free one and start returns
 * it), then {@link #stop()}.
 */
public class TimeTunnelServer implements RouterService.Iface, BrokerPostService.Iface,
        BrokerGetService.Iface {

    private static final Logger log = LoggerFactory.getLogger(TimeTunnelServer.class);

    /** Failure codes: 21 is the payload checksum failure the clients know; 3 a bad request. */
    public static final int BAD_REQUEST = 3;
    public static final int CHECKSUM_FAILED = 21;
    static final String CHECKSUM = "__TT_R_PL_CHKS";
    static final String ROWKEY = "__rowkey__";
    private static final String NOT_ACK = "#F";

    private final int partitions;
    private final Map<String, Log[]> topics = new ConcurrentHashMap<String, Log[]>();
    private final Map<Long, Transaction> transactions = new ConcurrentHashMap<Long, Transaction>();
    private final Map<String, int[]> cursors = new HashMap<String, int[]>();
    private final Map<String, List<Row>> pending = new HashMap<String, List<Row>>();
    private final AtomicLong counter = new AtomicLong();
    private final Set<TSocket> connections = Collections.newSetFromMap(new ConcurrentHashMap<TSocket, Boolean>());
    private String address;
    private TServer server;

    public TimeTunnelServer(int partitions) {
        this.partitions = partitions;
    }

    /** Serves on 127.0.0.1:port (0 for a free port) in a background thread; returns the port. */
    public synchronized int start(int port) throws TTransportException {
        TServerSocket socket = new TServerSocket(new InetSocketAddress("127.0.0.1", port)) {
            @Override
            public TSocket accept() throws TTransportException {
                TSocket accepted = super.accept();
                for (Iterator<TSocket> i = connections.iterator(); i.hasNext();) {
                    if (!i.next().isOpen()) {
                        i.remove();
                    }
                }
                connections.add(accepted);
                return accepted;
            }
        };
        int bound = socket.getServerSocket().getLocalPort();
        address = "127.0.0.1:" + bound;
        Map<String, ProcessFunction<TimeTunnelServer, ? extends TBase>> functions =
                new HashMap<String, ProcessFunction<TimeTunnelServer, ? extends TBase>>();
        functions.putAll(new RouterService.Processor<TimeTunnelServer>(this).getProcessMapView());
        functions.putAll(new BrokerPostService.Processor<TimeTunnelServer>(this).getProcessMapView());
        functions.putAll(new BrokerGetService.Processor<TimeTunnelServer>(this).getProcessMapView());
        final TServer serving = server = new TThreadPoolServer(new TThreadPoolServer.Args(socket)
                .processor(new TBaseProcessor<TimeTunnelServer>(this, functions) { })
                .transportFactory(new TFramedTransport.Factory(20 * 1024 * 1024))
                .protocolFactory(new TBinaryProtocol.Factory()));
        Thread thread = new Thread(new Runnable() {
            public void run() {
                serving.serve();
            }
        }, "timetunnel-stand-in");
        thread.setDaemon(true);
        thread.start();
        log.info("TimeTunnel router and broker on {} with {} partitions", address, partitions);
        return bound;
    }

    /** Stops accepting and closes the open connections. */
    public synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
        for (TSocket socket : connections) {
            socket.close();
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: TimeTunnelServer <port> [partitions]");
            System.exit(2);
        }
        int port = new TimeTunnelServer(args.length > 1 ? Integer.parseInt(args[1]) : 4)
                .start(Integer.parseInt(args[0]));
        System.out.println("TimeTunnel router and broker stand-in on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    // ---------- router ----------

    public PartitionBrokerMapping getAllPubBroker(String user, String password, String topic,
            Map<String, String> props) {
        return mapping(user, null);
    }

    public PartitionBrokerMapping getAllSubBroker(String user, String password, String topic,
            Map<String, String> props) {
        return mapping(user, props == null ? null : props.get("subscriber"));
    }

    public PartitionBrokerMapping getAllQryBroker(String user, String password, String topic,
            String subId, Map<String, String> props) {
        return mapping(user, subId);
    }

    /** The token names the user and subscriber; passive cursors are kept per token. */
    private PartitionBrokerMapping mapping(String user, String subscriber) {
        List<Partition> all = new ArrayList<Partition>();
        for (int i = 0; i < partitions; i++) {
            all.add(new Partition((short) i));
        }
        PartitionBrokerMapping mapping = new PartitionBrokerMapping(
                Collections.singletonMap(address, all), partitions,
                user + ":" + (subscriber == null ? "" : subscriber));
        mapping.setSubPartitions(all);
        return mapping;
    }

    // ---------- broker: posts and transactions ----------

    public void probe(String data) {
        log.debug("probe {}", data);
    }

    public void post(String topic, String token, ByteBuffer content, Map<String, String> props,
            Partition partition) throws TException {
        log(topic, partition).append(bytes(content), props);
    }

    /** Readers take column 1 only, so the later columns are not kept. */
    public void post1(String topic, String token, ByteBuffer content1, ByteBuffer content2,
            Map<String, String> props, Partition partition) throws TException {
        post(topic, token, content1, props, partition);
    }

    public void post2(String topic, String token, ByteBuffer content1, ByteBuffer content2,
            ByteBuffer content3, Map<String, String> props, Partition partition) throws TException {
        post(topic, token, content1, props, partition);
    }

    public void unOrderPost(String topic, String token, ByteBuffer content, Map<String, String> props)
            throws TException {
        post(topic, token, content, props, nextPartition());
    }

    public Partition getACanPostPartition(String topic, String hostname) {
        return nextPartition();
    }

    public ByteBuffer transactionPost(String topic, String token, ByteBuffer contents,
            ByteBuffer properties) throws TException {
        Transaction t = new Transaction(topic);
        deserialize(t.contents, contents);
        deserialize(t.properties, properties);
        long id = counter.incrementAndGet();
        transactions.put(id, t);
        return transactionId(id);
    }

    /** Appends column 1 of each partition as one row, with that partition's properties. */
    public void commit(String topic, String token, ByteBuffer transactionId) throws TException {
        Transaction t = transactions.remove(transactionId(transactionId));
        if (t == null) {
            throw new Failure(BAD_REQUEST, "no open transaction", topic);
        }
        if (!t.contents.isSetContents() || t.contents.getContents().isEmpty()) {
            return;
        }
        for (Map.Entry<Partition, List<ByteBuffer>> e : t.contents.getContents().get(0).entrySet()) {
            Map<String, String> props = t.properties.isSetProperties()
                    ? t.properties.getProperties().get(e.getKey()) : null;
            log(t.topic, e.getKey()).append(serialize(new Content(e.getValue())), props);
        }
    }

    public void rollback(String topic, String token, ByteBuffer transactionId) throws TException {
        if (transactions.remove(transactionId(transactionId)) == null) {
            throw new Failure(BAD_REQUEST, "no open transaction", topic);
        }
    }

    public List<ByteBuffer> listUncommitTranIds(String topic, String token, long startTime,
            long endTime) {
        List<ByteBuffer> ids = new ArrayList<ByteBuffer>();
        for (Map.Entry<Long, Transaction> e : transactions.entrySet()) {
            Transaction t = e.getValue();
            if (t.topic.equals(topic) && t.time >= startTime && t.time <= endTime) {
                ids.add(transactionId(e.getKey()));
            }
        }
        return ids;
    }

    // ---------- broker: reads ----------

    public ByteBuffer getMessagesByOffset(String topic, String token, String subId, ByteBuffer offset,
            int num, Partition partition) throws TException {
        return getMessagesByOffsetWithFilter(topic, token, subId, offset, num, partition, null);
    }

    public ByteBuffer getMessagesByOffsetWithFilter(String topic, String token, String subId,
            ByteBuffer offset, int num, Partition partition, String filter) throws TException {
        return read(topic, partition, bytes(offset), Long.MIN_VALUE, Long.MAX_VALUE, num, filter, false);
    }

    public ByteBuffer getMessagesMetaByOffset(String topic, String token, String subId,
            ByteBuffer offset, int num, Partition partition) throws TException {
        return read(topic, partition, bytes(offset), Long.MIN_VALUE, Long.MAX_VALUE, num, null, true);
    }

    /** The key just before the first row of the given second (timestamp in milliseconds). */
    public ByteBuffer getOffsetByTime(String topic, String token, long timestamp, Partition partition)
            throws TException {
        log(topic, partition);
        return ByteBuffer.wrap(key(partition.getPid(), timestamp / 1000, 0));
    }

    public ByteBuffer getMessagesByTimestamp(String topic, String token, long startTimestamp,
            long endTimestamp, int num, Partition partition) throws TException {
        return getMessagesByTimestampWithFilter(topic, token, startTimestamp, endTimestamp, num,
                partition, null);
    }

    public ByteBuffer getMessagesByTimestampWithFilter(String topic, String token,
            long startTimestamp, long endTimestamp, int num, Partition partition, String filter)
            throws TException {
        return read(topic, partition, key(partition.getPid(), startTimestamp / 1000, 0),
                startTimestamp / 1000, endTimestamp / 1000, num, filter, false);
    }

    public ByteBuffer ackAndGet(String topic, String token, int num, Partition partition, String filter)
            throws TException {
        log(topic, partition);
        return passive(topic, token, num, partition.getPid(), filter);
    }

    public ByteBuffer ackAndGet1(String topic, String token, int num, String filter) throws TException {
        return passive(topic, token, num, -1, filter);
    }

    /**
     * Passive reads: one cursor per partition for the router token (the part before the first
     * '#'), advanced on delivery; the batch last delivered to token#thread stays pending until
     * that key calls again. A token ending in #F gets its pending batch again instead.
     */
    private ByteBuffer passive(String topic, String token, int num, int pid, String filter)
            throws TException {
        Matcher matcher = Matcher.parse(filter);
        boolean again = token.endsWith(NOT_ACK);
        String session = topic + "|" + (again ? token.substring(0, token.length() - 2) : token);
        String group = topic + "|" + token.split("#", 2)[0];
        Log[] logs = logs(topic);
        List<Row> batch = new ArrayList<Row>();
        synchronized (cursors) {
            List<Row> last = pending.remove(session);
            if (again && last != null && !last.isEmpty()) {
                batch = last;
            } else {
                int[] cursor = cursors.get(group);
                if (cursor == null) {
                    cursors.put(group, cursor = new int[logs.length]);
                }
                int start = pid >= 0 ? pid : (int) (counter.incrementAndGet() % logs.length);
                for (int i = 0; i < logs.length && batch.size() < num; i++) {
                    int p = (start + i) % logs.length;
                    if (pid >= 0 && p != pid) {
                        break;
                    }
                    cursor[p] = logs[p].collect(cursor[p], num - batch.size(), matcher, batch);
                }
            }
            pending.put(session, batch);
        }
        byte[] offset = batch.isEmpty() ? key((short) Math.max(pid, 0), 0, 0) : batch.get(batch.size() - 1).key;
        return reply(batch, offset, false);
    }

    /** Up to num matching rows after offset whose second lies in [from, to]. */
    private ByteBuffer read(String topic, Partition partition, byte[] offset, long from, long to,
            int num, String filter, boolean metaOnly) throws TException {
        Matcher matcher = Matcher.parse(filter);
        Log log = log(topic, partition);
        List<Row> rows = new ArrayList<Row>();
        synchronized (log) {
            for (int i = log.after(offset); i < log.rows.size() && rows.size() < num; i++) {
                Row row = log.rows.get(i);
                if (row.second > to) {
                    break;
                }
                if (row.second >= from && matcher.matches(row.props)) {
                    rows.add(row);
                }
            }
        }
        if (offset == null || offset.length != 16) {
            offset = key(partition.getPid(), 0, 0);
        }
        return reply(rows, rows.isEmpty() ? offset : rows.get(rows.size() - 1).key, metaOnly);
    }

    private ByteBuffer reply(List<Row> rows, byte[] offset, boolean metaOnly) throws TException {
        TTMessages messages = new TTMessages(new ArrayList<ByteBuffer>(),
                new ArrayList<Map<String, String>>(), ByteBuffer.wrap(offset));
        for (Row row : rows) {
            if (!metaOnly) {
                messages.addToMessages(ByteBuffer.wrap(row.content));
            }
            messages.addToProperties(row.props);
        }
        return ByteBuffer.wrap(serialize(messages));
    }

    // ---------- state ----------

    private Log[] logs(String topic) {
        Log[] logs = topics.get(topic);
        if (logs == null) {
            synchronized (topics) {
                logs = topics.get(topic);
                if (logs == null) {
                    logs = new Log[partitions];
                    for (int i = 0; i < partitions; i++) {
                        logs[i] = new Log((short) i);
                    }
                    topics.put(topic, logs);
                }
            }
        }
        return logs;
    }

    private Log log(String topic, Partition partition) throws Failure {
        if (topic == null || partition == null || partition.getPid() < 0 || partition.getPid() >= partitions) {
            throw new Failure(BAD_REQUEST, "no such partition", topic + " " + partition);
        }
        return logs(topic)[partition.getPid()];
    }

    private Partition nextPartition() {
        return new Partition((short) (counter.incrementAndGet() % partitions));
    }

    private static ByteBuffer transactionId(long id) {
        return ByteBuffer.wrap(ByteBuffer.allocate(8).putLong(id).array());
    }

    private static long transactionId(ByteBuffer id) throws Failure {
        byte[] b = bytes(id);
        if (b == null || b.length != 8) {
            throw new Failure(BAD_REQUEST, "bad transaction id", null);
        }
        return ByteBuffer.wrap(b).getLong();
    }

    static byte[] key(short pid, long second, int sequence) {
        return ByteBuffer.allocate(16).putShort(pid).putLong(second).putInt(sequence).putShort((short) 0).array();
    }

    private static byte[] bytes(ByteBuffer buffer) {
        if (buffer == null) {
            return null;
        }
        byte[] b = new byte[buffer.remaining()];
        buffer.duplicate().get(b);
        return b;
    }

    private static byte[] serialize(TBase<?, ?> base) throws TException {
        return new TSerializer(new TBinaryProtocol.Factory()).serialize(base);
    }

    private static void deserialize(TBase<?, ?> base, ByteBuffer buffer) throws TException {
        try {
            new TDeserializer(new TBinaryProtocol.Factory()).deserialize(base, bytes(buffer));
        } catch (TException e) {
            throw new Failure(BAD_REQUEST, "malformed " + base.getClass().getSimpleName(), e.getMessage());
        }
    }

    /** One partition's rows, in key order. */
    static final class Log {
        final short pid;
        final List<Row> rows = new ArrayList<Row>();
        private long second;
        private int sequence;

        Log(short pid) {
            this.pid = pid;
        }

        /** Stores the serialized Content as posted, after checking its payload checksum. */
        void append(byte[] content, Map<String, String> props) throws TException {
            Content c = new Content();
            deserialize(c, ByteBuffer.wrap(content));
            Map<String, String> copy = props == null ? new HashMap<String, String>()
                    : new HashMap<String, String>(props);
            String checksum = copy.get(CHECKSUM);
            if (checksum != null) {
                try {
                    if (c.getContents() == null || c.getContents().isEmpty() || !CrcUtils.verifyCheckSum(
                            bytes(c.getContents().get(0)), checksum, VerifyCheckSumStrategy.fail)) {
                        throw new Failure(CHECKSUM_FAILED, "payload checksum mismatch", checksum);
                    }
                } catch (TTCrcException e) {
                    throw new Failure(CHECKSUM_FAILED, "payload checksum", e.getMessage());
                }
            }
            synchronized (this) {
                long now = System.currentTimeMillis() / 1000;
                if (now > second) {
                    second = now;
                    sequence = 0;
                }
                byte[] key = key(pid, second, ++sequence);
                copy.put(ROWKEY, pid + " " + second + " " + sequence + " 0");
                rows.add(new Row(key, second, sequence, content, copy));
            }
        }

        /** Index of the first row whose key is greater than offset (all rows when none given). */
        synchronized int after(byte[] offset) {
            if (offset == null || offset.length != 16) {
                return 0;
            }
            ByteBuffer b = ByteBuffer.wrap(offset);
            b.getShort();
            long s = b.getLong();
            long q = ((long) b.getInt() << 16) | (b.getShort() & 0xffff);
            int lo = 0;
            int hi = rows.size();
            while (lo < hi) {
                int mid = (lo + hi) >>> 1;
                Row r = rows.get(mid);
                if (r.second < s || (r.second == s && ((long) r.sequence << 16) <= q)) {
                    lo = mid + 1;
                } else {
                    hi = mid;
                }
            }
            return lo;
        }

        /** Adds up to max matching rows from index from on; returns the index to go on from. */
        synchronized int collect(int from, int max, Matcher matcher, List<Row> into) {
            int i = from;
            for (int taken = 0; i < rows.size() && taken < max; i++) {
                if (matcher.matches(rows.get(i).props)) {
                    into.add(rows.get(i));
                    taken++;
                }
            }
            return i;
        }
    }

    static final class Row {
        final byte[] key;
        final long second;
        final int sequence;
        final byte[] content;
        final Map<String, String> props;

        Row(byte[] key, long second, int sequence, byte[] content, Map<String, String> props) {
            this.key = key;
            this.second = second;
            this.sequence = sequence;
            this.content = content;
            this.props = props;
        }
    }

    static final class Transaction {
        final String topic;
        final long time = System.currentTimeMillis();
        final ContentList contents = new ContentList();
        final PropertiesList properties = new PropertiesList();

        Transaction(String topic) {
            this.topic = topic;
        }
    }

    /**
     * A filter over a row's properties: {@code k=v} terms joined by {@code and} / {@code or}
     * ({@code and} binding tighter), with parentheses. A null or blank filter matches all rows.
     */
    abstract static class Matcher {
        abstract boolean matches(Map<String, String> props);

        static Matcher parse(String filter) throws Failure {
            if (filter == null || filter.trim().isEmpty()) {
                return new Matcher() {
                    boolean matches(Map<String, String> props) {
                        return true;
                    }
                };
            }
            LinkedList<String> tokens = new LinkedList<String>();
            for (String t : filter.replace("(", " ( ").replace(")", " ) ").trim().split("\\s+")) {
                tokens.add(t);
            }
            Matcher m = join(tokens, filter, "or");
            if (!tokens.isEmpty()) {
                throw new Failure(BAD_REQUEST, "bad filter", filter);
            }
            return m;
        }

        /** Terms joined by "and", or such groups joined by "or". */
        private static Matcher join(LinkedList<String> tokens, String filter, String word) throws Failure {
            final boolean any = "or".equals(word);
            final List<Matcher> parts = new ArrayList<Matcher>();
            do {
                parts.add(any ? join(tokens, filter, "and") : term(tokens, filter));
            } while (word.equalsIgnoreCase(tokens.peek()) && tokens.poll() != null);
            return new Matcher() {
                boolean matches(Map<String, String> props) {
                    for (Matcher m : parts) {
                        if (m.matches(props) == any) {
                            return any;
                        }
                    }
                    return !any;
                }
            };
        }

        private static Matcher term(LinkedList<String> tokens, String filter) throws Failure {
            String t = tokens.poll();
            if ("(".equals(t)) {
                Matcher m = join(tokens, filter, "or");
                if (!")".equals(tokens.poll())) {
                    throw new Failure(BAD_REQUEST, "bad filter", filter);
                }
                return m;
            }
            final int eq = t == null ? -1 : t.indexOf('=');
            if (eq <= 0) {
                throw new Failure(BAD_REQUEST, "bad filter", filter);
            }
            final String key = t.substring(0, eq);
            final String value = t.substring(eq + 1);
            return new Matcher() {
                boolean matches(Map<String, String> props) {
                    return props != null && value.equals(props.get(key));
                }
            };
        }
    }
}
