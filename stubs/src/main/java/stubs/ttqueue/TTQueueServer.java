/*
 * Stands in for the TT queue-info and subscription-offset HTTP service that 006_tt's log readers and
 * writers call at the `router` setting (com.alibaba.tt.queue.impl.TTQueueBeanFactory, HttpSaver).
 * GET /tt/queue?queueCluster=&accessKey=[&subId=] answers the queues defined for the cluster.
 * GET /tt/suboffset?queue=&extention=&subId=&accessKey=&info= opens a new session on the
 * subscription and answers its version, session and offset: the row key last posted, or for a new
 * subscription the time of that first request (offsetType "time"). POST /tt/suboffset with
 * sessionId, version and rowKey stores the row key when both still hold; a changed version answers
 * -10 and a session replaced by a later GET answers -9. changeSubscription(subId) is the
 * administrator's edit of a subscription: it bumps the version of each of its queues.
 * Every answer is {"result","message","data"} with result 1 for success.
 * Start: java stubs.ttqueue.TTQueueServer <port> <cluster>,<queue>,<topic>,<partition>,<router>,<user>,<password>[,<extention>] ...
 */
package stubs.ttqueue;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import stubs.HttpStandIn;

public class TTQueueServer extends HttpStandIn {
    private static final Logger LOG = LoggerFactory.getLogger(TTQueueServer.class);

    private final Map<String, List<Map<String, Object>>> clusters = new HashMap<String, List<Map<String, Object>>>();
    private final Map<String, Subscription> subscriptions = new HashMap<String, Subscription>();
    private final AtomicLong sessions = new AtomicLong();
    private final Gson gson = new Gson();

    private static class Subscription {
        String subId;
        String offset;
        String offsetType;
        int version = 1;
        String sessionId;
    }

    /** Port 0 takes a free one; see getPort. */
    public TTQueueServer(int port) throws IOException {
        super(port);
        server.createContext("/tt/queue", this::queue);
        server.createContext("/tt/suboffset", this::suboffset);
    }

    public static void main(String[] args) throws IOException {
        TTQueueServer server = new TTQueueServer(Integer.parseInt(args[0]));
        for (int i = 1; i < args.length; i++) {
            server.addQueue(args[i]);
        }
        server.start();
        LOG.info("queue service on http://127.0.0.1:{}, clusters {}", server.getPort(), server.clusters.keySet());
    }

    /** Adds a queue: cluster,queue,topic,partition,router,user,password[,extention]. */
    public synchronized void addQueue(String definition) {
        String[] f = definition.split(",", -1);
        Map<String, Object> bean = new LinkedHashMap<String, Object>();
        bean.put("queueName", f[1]);
        bean.put("extention", f.length > 7 ? f[7] : "");
        bean.put("highway", f[2]);
        bean.put("partition", Short.parseShort(f[3]));
        bean.put("router", f[4]);
        bean.put("ttUser", f[5]);
        bean.put("ttPwd", f[6]);
        bean.put("createTime", System.currentTimeMillis());
        if (!clusters.containsKey(f[0])) {
            clusters.put(f[0], new ArrayList<Map<String, Object>>());
        }
        clusters.get(f[0]).add(bean);
    }

    /** The subscription was edited: offsets posted under its old version are refused. */
    public synchronized void changeSubscription(String subId) {
        for (Subscription sub : subscriptions.values()) {
            if (sub.subId.equals(subId)) {
                sub.version++;
            }
        }
    }

    private synchronized void queue(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        List<Map<String, Object>> queues = clusters.get(q.get("queueCluster"));
        if (isEmpty(q.get("accessKey"))) {
            reply(exchange, -8, "accessKey missing", null);
        } else if (queues == null) {
            reply(exchange, -1, "no queue cluster " + q.get("queueCluster"), null);
        } else {
            reply(exchange, 1, "ok", queues);
        }
    }

    private synchronized void suboffset(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        if (isEmpty(q.get("queue")) || isEmpty(q.get("subId")) || isEmpty(q.get("accessKey"))) {
            reply(exchange, -1, "queue, subId and accessKey are required", null);
            return;
        }
        String key = q.get("queue") + "\n" + q.get("extention") + "\n" + q.get("subId");
        Subscription sub = subscriptions.get(key);
        if ("GET".equals(exchange.getRequestMethod())) {
            if (sub == null) {
                sub = new Subscription();
                sub.subId = q.get("subId");
                sub.offset = String.valueOf(System.currentTimeMillis() / 1000);
                sub.offsetType = "time";
                subscriptions.put(key, sub);
            }
            sub.sessionId = q.get("info") + "-" + sessions.incrementAndGet();
            Map<String, String> data = new LinkedHashMap<String, String>();
            data.put("version", String.valueOf(sub.version));
            data.put("sessionId", sub.sessionId);
            data.put("offset", sub.offset);
            data.put("offsetType", sub.offsetType);
            reply(exchange, 1, "ok", data);
        } else if (sub == null) {
            reply(exchange, -6, "no subscription " + q.get("subId") + " on " + q.get("queue"), null);
        } else if (!String.valueOf(sub.version).equals(q.get("version"))) {
            reply(exchange, -10, "version " + q.get("version") + " is gone, now " + sub.version, null);
        } else if (!sub.sessionId.equals(q.get("sessionId"))) {
            reply(exchange, -9, "session " + q.get("sessionId") + " is no longer valid", null);
        } else if (isEmpty(q.get("rowKey"))) {
            reply(exchange, -1, "rowKey missing", null);
        } else {
            sub.offset = q.get("rowKey");
            sub.offsetType = "rowkey";
            reply(exchange, 1, "ok", null);
        }
    }

    private void reply(HttpExchange exchange, int result, String message, Object data) throws IOException {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("result", result);
        body.put("message", message);
        body.put("data", data);
        respond(exchange, 200, "application/json; charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(HttpExchange exchange) {
        return decodeForm(exchange.getRequestURI().getRawQuery());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
