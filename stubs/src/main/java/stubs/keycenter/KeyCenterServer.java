/*
 * Stands in for the key-center HTTP server that HmacClient (003_client) calls. It holds a table of
 * API keys and secrets and checks each request's apiKey and X-Hmac-Auth-* headers by recomputing
 * the signature with 004_common's SignatureGenerator over what it received: method, timestamp,
 * nonce, decoded path, and the query (GET) or form / multipart text parameters (POST).
 * A good request is answered: GET /download/<name> serves a stored file, any other GET or a form
 * POST echoes its parameters, and a multipart POST stores its files and echoes its fields, each
 * file field naming the stored file. A bad one gets the ErrorInfo status and {"code","message"}.
 * Start: java stubs.keycenter.KeyCenterServer <port> <apiKey>=<secret> ...
 */
package stubs.keycenter;

import com.alibaba.buc.keycenter.common.SignatureGenerator;
import com.alibaba.buc.keycenter.common.enums.ErrorInfo;
import com.alibaba.buc.keycenter.common.util.ClassCastUtils;
import com.alibaba.buc.keycenter.common.util.UrlEncodedQueryString;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import stubs.HttpStandIn;

public class KeyCenterServer extends HttpStandIn {
    private static final Logger LOG = LoggerFactory.getLogger(KeyCenterServer.class);
    private static final String DOWNLOAD = "/download/";

    private final Map<String, String> secrets;
    private final File storeDir;
    private final Set<String> usedNonces = Collections.synchronizedSet(new HashSet<String>());

    /** Port 0 takes a free one; see getPort. Uploaded files are kept in storeDir. */
    public KeyCenterServer(int port, Map<String, String> secrets, File storeDir) throws IOException {
        super(port);
        this.secrets = secrets;
        this.storeDir = storeDir;
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> secrets = new HashMap<String, String>();
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            secrets.put(pair[0], pair[1]);
        }
        KeyCenterServer server = new KeyCenterServer(Integer.parseInt(args[0]), secrets,
                Files.createTempDirectory("keycenter").toFile());
        server.start();
        LOG.info("key center on 127.0.0.1:{}, keys {}", server.getPort(), secrets.keySet());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
            Map<String, List<String>> fileFields = new LinkedHashMap<String, List<String>>();
            Map<String, byte[]> files = new HashMap<String, byte[]>();
            if ("GET".equals(exchange.getRequestMethod())) {
                params = UrlEncodedQueryString.parse(exchange.getRequestURI()).getMap();
            } else if (contentType != null && contentType.startsWith("multipart/")) {
                FileItemIterator items = new FileUpload().getItemIterator(requestContext(exchange));
                while (items.hasNext()) {
                    FileItemStream item = items.next();
                    byte[] data = readAll(item.openStream());
                    if (item.isFormField()) {
                        add(params, item.getFieldName(), new String(data, StandardCharsets.UTF_8));
                    } else {
                        String name = new File(item.getName()).getName();
                        files.put(name, data);
                        add(fileFields, item.getFieldName(), name);
                    }
                }
            } else {
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                for (NameValuePair pair : URLEncodedUtils.parse(body, StandardCharsets.UTF_8)) {
                    add(params, pair.getName(), pair.getValue());
                }
            }
            if (!verify(exchange, path, params)) {
                return;
            }
            if ("GET".equals(exchange.getRequestMethod()) && path.startsWith(DOWNLOAD)) {
                File file = new File(storeDir, new File(path.substring(DOWNLOAD.length())).getName());
                if (!file.isFile()) {
                    refuse(exchange, ErrorInfo.DOWNLOAD_ERR);
                    return;
                }
                exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
                respond(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                return;
            }
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                Files.write(new File(storeDir, file.getKey()).toPath(), file.getValue());
            }
            params.putAll(fileFields);
            respond(exchange, 200, "text/plain; charset=UTF-8", params.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            LOG.warn("request failed", e);
            refuse(exchange, ErrorInfo.INTERNAL_ERROR);
        }
    }

    /** Answers a bad request and returns false; true when the signature holds. */
    private boolean verify(HttpExchange exchange, String path, Map<String, List<String>> params) throws IOException {
        Headers headers = exchange.getRequestHeaders();
        for (String name : new String[]{"apiKey", "X-Hmac-Auth-Signature", "X-Hmac-Auth-Timestamp", "X-Hmac-Auth-Nonce"}) {
            if (headers.getFirst(name) == null) {
                refuse(exchange, ErrorInfo.MISSING_PARAMETER, name);
                return false;
            }
        }
        String apiKey = headers.getFirst("apiKey");
        String timestamp = headers.getFirst("X-Hmac-Auth-Timestamp");
        String nonce = headers.getFirst("X-Hmac-Auth-Nonce");
        String secret = secrets.get(apiKey);
        if (secret == null) {
            refuse(exchange, ErrorInfo.API_KEY_INVALID, apiKey);
            return false;
        }
        if (!timestamp.matches("\\d+")) {
            refuse(exchange, ErrorInfo.TIMESTAMP_FORMAT_ERROR, timestamp);
            return false;
        }
        String expected = SignatureGenerator.generate(secret, exchange.getRequestMethod(), timestamp, nonce, path,
                null, ClassCastUtils.castMapListToMapObj(params));
        if (!expected.equals(headers.getFirst("X-Hmac-Auth-Signature"))) {
            LOG.info("signature mismatch for {} from {} ({})", apiKey, headers.getFirst("X-Hmac-Auth-IP"),
                    headers.getFirst("X-Hmac-Auth-MAC"));
            refuse(exchange, ErrorInfo.SIGNATURE_NOT_MATCH);
            return false;
        }
        if (!usedNonces.add(apiKey + " " + nonce)) {
            refuse(exchange, ErrorInfo.SIGNATURE_NONCE_USED);
            return false;
        }
        return true;
    }

    private static void refuse(HttpExchange exchange, ErrorInfo error, Object... args) throws IOException {
        String body = String.format("{\"code\":\"%s\",\"message\":\"%s\"}", error.getCode(), String.format(error.getMsg(), args));
        respond(exchange, error.getHttpResponseCode(), "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void add(Map<String, List<String>> params, String name, String value) {
        if (!params.containsKey(name)) {
            params.put(name, new ArrayList<String>());
        }
        params.get(name).add(value);
    }

    private static RequestContext requestContext(final HttpExchange exchange) {
        return new RequestContext() {
            public String getCharacterEncoding() {
                return "UTF-8";
            }

            public String getContentType() {
                return exchange.getRequestHeaders().getFirst("Content-Type");
            }

            public int getContentLength() {
                return -1;
            }

            public InputStream getInputStream() {
                return exchange.getRequestBody();
            }
        };
    }
}
