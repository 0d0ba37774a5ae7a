package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * What the HTTP stand-ins in stubs/ share: a JDK HttpServer on the loopback address (port 0 takes a
 * free one; see getPort), started and stopped by its owner, the reading of request bodies and
 * url-encoded parameters, and the writing of replies.
 */
public abstract class HttpStandIn {
    protected final HttpServer server;

    protected HttpStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The parameters of a query or url-encoded form, decoded; a name without '=' has the value "". */
    protected static Map<String, String> decodeForm(String text) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (text != null) {
            for (NameValuePair pair : URLEncodedUtils.parse(text, StandardCharsets.UTF_8, '&')) {
                params.put(pair.getName(), pair.getValue() == null ? "" : pair.getValue());
            }
        }
        return params;
    }

    protected static void respond(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    protected static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
