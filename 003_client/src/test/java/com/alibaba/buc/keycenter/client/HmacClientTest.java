/*
 * Runs a stub key center server on a free port with one key pair and a temporary store, and drives
 * HmacClient against it through GET, form POST, multipart upload and download. It then checks the
 * refusal cases, the exact string the encoder signs, and small helper enums and codecs. The server
 * is started once for the class, and the class-level temporary folder holds both the store and the
 * test files.
 */
package com.alibaba.buc.keycenter.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.buc.keycenter.client.encoder.RestRequestEncoder;
import com.alibaba.buc.keycenter.common.SignatureGenerator;
import com.alibaba.buc.keycenter.common.enums.ApiStatus;
import com.alibaba.buc.keycenter.common.enums.Version;
import com.alibaba.buc.keycenter.common.util.Base64Utils;
import com.alibaba.buc.keycenter.common.util.ClassCastUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.client.HttpResponseException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.keycenter.KeyCenterServer;

public class HmacClientTest {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    private static KeyCenterServer server;
    private static String base;
    /**
     * Uses the same key and secret the server was given; the refusal test shows a client with
     * another secret being turned away with 401.
     */
    private final HmacClient client = new HmacClient("key-1", "secret-1");

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the server pick a free port, which getPort then reports for base.
        server = new KeyCenterServer(0, Collections.singletonMap("key-1", "secret-1"), tmp.newFolder("store"));
        server.start();
        base = "http://127.0.0.1:" + server.getPort();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void getSignsTheDecodedQuery() throws Exception {
        // The query is percent-decoded before signing and echo: a%20b becomes "a b", and the
        // repeated n keeps its order 2, 1.
        assertEquals("{q=[a b], n=[2, 1]}", client.get(base + "/api/echo?q=a%20b&n=2&n=1"));
    }

    @Test
    public void postSignsTheForm() throws Exception {
        Map<String, List<String>> form = new LinkedHashMap<String, List<String>>();
        form.put("x", Arrays.asList("1", "2"));
        // A non-ASCII value must survive the form encoding and the signature unchanged.
        form.put("name", Arrays.asList("\u00fcber"));
        assertEquals("{x=[1, 2], name=[\u00fcber]}", client.post(base + "/api/echo", form));
    }

    @Test
    public void uploadedFileDownloadsEqual() throws Exception {
        // Seed 7 makes the 5000 random bytes the same on every run.
        byte[] data = new byte[5000];
        new Random(7).nextBytes(data);
        File file = tmp.newFile("report.bin");
        Files.write(file.toPath(), data);
        Map<String, List<String>> form = Collections.singletonMap("note", Arrays.asList("first"));

        assertEquals("{note=[first], file=[report.bin]}", client.upload(base + "/api/upload", "file", file, form));
        // dl/sub does not exist beforehand, so the test expects the download to create it and to
        // save under the server-given name report.bin.
        String saved = client.download(base + "/download/report.bin", new File(tmp.getRoot(), "dl/sub").getPath());
        assertEquals(new File(tmp.getRoot(), "dl/sub/report.bin").getPath(), saved);
        assertArrayEquals(data, Files.readAllBytes(new File(saved).toPath()));
    }

    @Test
    public void badRequestsAreRefused() throws Exception {
        try {
            // A wrong secret gives 401; the error body, which becomes the exception's reason
            // phrase, names SignatureDoesNotMatch.
            new HmacClient("key-1", "wrong").get(base + "/api/echo?a=1");
            fail("wrong secret accepted");
        } catch (HttpResponseException e) {
            assertEquals(401, e.getStatusCode());
            assertTrue(e.getReasonPhrase(), e.getReasonPhrase().contains("\"SignatureDoesNotMatch\""));
        }
        try {
            // A field name containing ';' is refused with IllegalArgumentException, and no upload
            // succeeds.
            client.upload(base + "/api/upload", "file;x", tmp.newFile("a.txt"), null);
            fail("field name with ';' accepted");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().startsWith("fieldName"));
        }
    }

    @Test
    public void encoderSignsTheStringToSign() throws Exception {
        // Names and values are inserted out of order (b, A, a; y before x) to show the signature
        // sorts them.
        Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        params.put("b", Arrays.asList("2"));
        params.put("A", Arrays.asList("y", "x"));
        params.put("a", Arrays.asList("z"));
        RestClientRequest request = new RestClientRequest();
        request.setPath("/p");
        request.setMethod("GET");
        request.setParamData(params);
        new RestRequestEncoder("key-1", "secret-1", Version.V2).encode(request);

        assertEquals("key-1", request.getApiKey());
        assertEquals(Version.V2, request.getVersion());
        assertTrue(Math.abs(Long.parseLong(request.getTimestamp()) - System.currentTimeMillis()) < 60000);
        String expected = SignatureGenerator.generate("secret-1", "GET", request.getTimestamp(), request.getNonce(),
                "/p", null, ClassCastUtils.castMapListToMapObj(params));
        assertEquals(expected, request.getSignature());
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("secret-1".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // Worked string to sign: method, timestamp, nonce and path on separate lines, then the
        // pairs sorted by name ("A" before "a" in code-point order) and by value (x before y),
        // joined with &.
        String stringToSign = "GET\n" + request.getTimestamp() + "\n" + request.getNonce() + "\n/p\nA=x&A=y&a=z&b=2";
        assertEquals(Base64.encodeBase64String(mac.doFinal(stringToSign.getBytes(StandardCharsets.UTF_8))), expected);
    }

    @Test
    public void vocabulary() throws Exception {
        // The encoding uses none of +, / or =, and decoding gives back the original text.
        String encoded = Base64Utils.encode("??>>~~\u00fc");
        assertFalse(encoded, encoded.matches(".*[+/=].*"));
        assertEquals("??>>~~\u00fc", Base64Utils.decode(encoded));
        assertEquals(Version.V09, Version.fromValue("0.9"));
        try {
            // fromValue matches the value text such as "0.9", not the constant name.
            Version.fromValue("V3");
            fail("constant name accepted");
        } catch (IllegalArgumentException expected) {
        }
        assertEquals(ApiStatus.PUBLISHED, ApiStatus.get(5));
        // An unknown status code gives null instead of throwing.
        assertNull(ApiStatus.get(42));
    }
}
