package stubs.akservice;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;

import stubs.HttpStandIn;

/**
 * Stand-in for the access-key and STS service behind com.aliyun.ak.sdk.proxy.AkClient. It holds in
 * memory the keys it creates, changes and deletes, and answers JSON over HTTP on a loopback port;
 * parameters come as a query (GET) or a form (POST):
 * <ul>
 * <li>POST /ak/create userId, bid: a new ENABLED key of that user and business;
 * <li>GET /ak/info accessKeyId: the key, or null;
 * <li>GET /ak/list userId, bid, status: the user's keys of that business and status, oldest first;
 * <li>POST /ak/status userId, accessKeyId, status: the changed key;
 * <li>POST /ak/delete userId, accessKeyId: the deleted key;
 * <li>POST /sts/create durationSeconds: a new temporary key that expires after that time;
 * <li>GET /sts/info accessKeyId: {"data": the temporary key}, data absent when unknown.
 * </ul>
 * A key the user does not hold answers 404, a bad parameter 400.
 * Start: {@code java stubs.akservice.AkServiceServer <port>}.
 */
public class AkServiceServer extends HttpStandIn {

    static class Key {
        String accessKeyId;
        String secret;
        String status;
        long owner;
        String bid;
        long expireTime;
    }

    static class StsKey {
        String accessKeyId;
        String accessKeySecret;
        long expireTime;
    }

    static class StsResult {
        StsKey data;
    }

    private static final Gson GSON = new Gson();

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Key> keys = new LinkedHashMap<String, Key>();
    private final Map<String, StsKey> stsKeys = new HashMap<String, StsKey>();

    public AkServiceServer(int port) throws IOException {
        super(port);
        server.createContext("/", this::handle);
    }

    /** Issues a temporary key, as POST /sts/create does, and answers its id. */
    public synchronized String createStsKey(long durationSeconds) {
        StsKey key = new StsKey();
        key.accessKeyId = "STS." + randomText();
        key.accessKeySecret = randomText();
        key.expireTime = System.currentTimeMillis() + durationSeconds * 1000;
        stsKeys.put(key.accessKeyId, key);
        return key.accessKeyId;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            boolean get = "GET".equals(exchange.getRequestMethod());
            String query = get ? exchange.getRequestURI().getRawQuery()
                    : new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            body = GSON.toJson(answer(exchange.getRequestURI().getPath(), decodeForm(query)));
        } catch (NoSuchElementException e) {
            status = 404;
            body = String.valueOf(e.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            body = String.valueOf(e.getMessage());
        }
        respond(exchange, status, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private synchronized Object answer(String path, Map<String, String> p) {
        switch (path) {
            case "/ak/create":
                Key key = new Key();
                key.accessKeyId = randomText();
                key.secret = randomText();
                key.status = "ENABLED";
                key.owner = Long.parseLong(p.get("userId"));
                key.bid = p.get("bid");
                keys.put(key.accessKeyId, key);
                return key;
            case "/ak/info":
                return keys.get(p.get("accessKeyId"));
            case "/ak/list":
                List<Key> list = new ArrayList<Key>();
                for (Key each : keys.values()) {
                    if (each.owner == Long.parseLong(p.get("userId")) && Objects.equals(each.bid, p.get("bid"))
                            && each.status.equals(p.get("status"))) {
                        list.add(each);
                    }
                }
                return list;
            case "/ak/status":
                Key changed = userKey(p);
                changed.status = p.get("status");
                return changed;
            case "/ak/delete":
                return keys.remove(userKey(p).accessKeyId);
            case "/sts/create":
                return stsKeys.get(createStsKey(Long.parseLong(p.get("durationSeconds"))));
            case "/sts/info":
                StsResult result = new StsResult();
                result.data = stsKeys.get(p.get("accessKeyId"));
                return result;
            default:
                throw new NoSuchElementException("no such path: " + path);
        }
    }

    private Key userKey(Map<String, String> p) {
        Key key = keys.get(p.get("accessKeyId"));
        if (null == key || key.owner != Long.parseLong(p.get("userId"))) {
            throw new NoSuchElementException("user " + p.get("userId") + " holds no key " + p.get("accessKeyId"));
        }
        return key;
    }

    private String randomText() {
        return new BigInteger(120, random).toString(36);
    }

    public static void main(String[] args) throws IOException {
        AkServiceServer server = new AkServiceServer(Integer.parseInt(args[0]));
        server.start();
        System.out.println("access-key and STS service stand-in on 127.0.0.1:" + server.getPort());
    }
}
