/*
 * Starts EchoServerMain in this JVM with free ports and a temporary home, all set through system
 * properties. Tests then call EchoService over HTTP with each encoding and check the status codes
 * and error bodies of failing calls. Creating and deleting the status file in the home switches
 * the status page between 200 and 404.
 */
package com.selrovel.protocol.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selrovel.idl.service.ResultError;
import com.selrovel.pack.common.CastFactory;
import com.google.common.io.ByteStreams;
import com.typesafe.config.ConfigFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The example started in this process: EchoService over HTTP (HttpServiceFilter in Jetty) and
 * the status page.
 */
public class EchoServerMainTest {

    /**
     * Set once in start() and shared by all tests. The server is shut down after the last test.
     */
    private static EchoServerMain server;
    private static File home;
    private static int httpPort;
    private static int statusPort;

    /**
     * Binds port 0, reads the port the OS chose and closes the socket, so another process could
     * still take that port before it is used.
     */
    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * All properties are set before invalidateCaches(), so the configuration loaded afterwards
     * sees them and not an earlier cached load.
     */
    @BeforeClass
    public static void start() throws Exception {
        home = Files.createTempDirectory("lwp-home").toFile();
        httpPort = freePort();
        statusPort = freePort();
        System.setProperty("enable.pandora.lwp", "true");
        // The status file is looked for under this home, which the status test relies on.
        System.setProperty("project.home", home.getPath());
        System.setProperty("lwp.port", String.valueOf(freePort()));
        System.setProperty("http.port", String.valueOf(httpPort));
        System.setProperty("service.status.port", String.valueOf(statusPort));
        ConfigFactory.invalidateCaches();
        server = new EchoServerMain();
        // Calls start() directly rather than main, so no "init" or "start" argument is parsed.
        server.start();
    }

    @AfterClass
    public static void stop() {
        server.shutdown();
    }

    /**
     * Sends nothing until the caller reads the response. A body sets doOutput and is written at
     * once. The "dt" header picks the encoding.
     */
    static HttpURLConnection call(int port, String method, String path, String dt, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        c.setRequestMethod(method);
        if (dt != null) {
            c.setRequestProperty("dt", dt);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body);
        }
        return c;
    }

    static byte[] read(HttpURLConnection c) throws IOException {
        // Uses the error stream for codes 400 and above, and an empty array when no stream exists,
        // so error bodies can still be decoded.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return in == null ? new byte[0] : ByteStreams.toByteArray(in);
    }

    @Test
    public void httpPostCallsTheService() throws Exception {
        // Runs the same call with both encodings. The response must echo the request's dt header
        // and decode in that encoding.
        for (String dt : new String[] {"p", "j"}) {
            byte[] args = CastFactory.getCast(dt).cast(new Object[] {"hi " + dt}, false);
            HttpURLConnection c = call(httpPort, "POST", "/r/EchoService/echo", dt, args);
            assertEquals(200, c.getResponseCode());
            assertEquals(dt, c.getHeaderField("dt"));
            assertEquals("echo: hi " + dt, CastFactory.getCast(dt).cast(read(c), String.class));
        }
    }

    @Test
    public void httpErrorsComeBackWithTheirStatus() throws Exception {
        // HEAD is not served as a call, so it gets 500, yet the dt header is still returned.
        HttpURLConnection head = call(httpPort, "HEAD", "/r/EchoService/echo", "j", null);
        assertEquals(500, head.getResponseCode());
        assertEquals("j", head.getHeaderField("dt"));

        byte[] args = CastFactory.getCast("p").cast(new Object[] {"x"}, false);
        // An unknown method name gives 404, with a ResultError whose code is "404".
        HttpURLConnection unknown = call(httpPort, "POST", "/r/EchoService/nosuch", "p", args);
        assertEquals(404, unknown.getResponseCode());
        ResultError error = (ResultError) CastFactory.getCast("p").cast(read(unknown), ResultError.class);
        assertEquals("404", error.code);

        // An empty argument is refused with 400 and code "400001".
        args = CastFactory.getCast("j").cast(new Object[] {""}, false);
        HttpURLConnection refused = call(httpPort, "POST", "/r/EchoService/echo", "j", args);
        assertEquals(400, refused.getResponseCode());
        error = (ResultError) CastFactory.getCast("j").cast(read(refused), ResultError.class);
        assertEquals("400001", error.code);
    }

    @Test
    public void statusPageFollowsTheStatusFile() throws Exception {
        // Present, the file yields 200 with body "ok". Deleted, the same page gives 404.
        File status = new File(home, "status.taobao");
        assertTrue(status.createNewFile());
        HttpURLConnection ok = call(statusPort, "GET", "/status.taobao", null, null);
        assertEquals(200, ok.getResponseCode());
        assertEquals("ok", new String(read(ok), "UTF-8"));
        assertTrue(status.delete());
        assertEquals(404, call(statusPort, "GET", "/status.taobao", null, null).getResponseCode());
    }
}
