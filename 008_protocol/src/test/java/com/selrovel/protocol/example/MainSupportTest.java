/*
 * Runs EchoServerMain through its launcher. "init" must write start.sh, stop.sh and the two
 * resources into the working directory. stop.sh is run against fake jps and kill commands to see
 * which pids it passes. "start" is run in a child JVM, polled until EchoService answers over HTTP,
 * then ended and checked to have closed its port.
 */
package com.selrovel.protocol.example;

import static com.selrovel.protocol.example.EchoServerMainTest.call;
import static com.selrovel.protocol.example.EchoServerMainTest.freePort;
import static com.selrovel.protocol.example.EchoServerMainTest.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selrovel.pack.common.CastFactory;
import com.selrovel.protocol.transport.MainSupport;
import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The example through its launcher: init writes the scripts and resources; start serves, in a
 * JVM of its own, until that JVM is told to end.
 */
public class MainSupportTest {

    @Test
    public void initWritesScriptsAndResources() throws Exception {
        // Files are written relative to the working directory, which is where they are read back.
        EchoServerMain.main(new String[] {"init"});
        String start = new String(Files.readAllBytes(new File("start.sh").toPath()), StandardCharsets.UTF_8);
        assertTrue(start.contains("-Dconfig.file=./application.conf -jar " + MainSupport.JAR + " start"));
        String stop = new String(Files.readAllBytes(new File("stop.sh").toPath()), StandardCharsets.UTF_8);
        assertTrue(stop.startsWith("#! /bin/bash\njps | grep "));
        for (String name : new String[] {"logback.xml", "application.conf"}) {
            // Both resources must match the packaged copies byte for byte.
            byte[] shipped = ByteStreams.toByteArray(ClassLoader.getSystemResourceAsStream(name));
            assertArrayEquals(shipped, Files.readAllBytes(new File(name).toPath()));
        }
    }

    @Test
    public void stopScriptKillsTheWholePidThatJpsLists() throws Exception {
        EchoServerMain.main(new String[] {"init"});
        // Fake jps and kill are placed first on PATH. jps prints two entries for the jar, and kill
        // echoes its arguments instead of killing anything.
        File bin = Files.createDirectories(new File("stop-test-bin").toPath()).toFile();
        // Only the name after the last "/", since jps lists the jar that way.
        String jar = MainSupport.JAR.substring(MainSupport.JAR.lastIndexOf('/') + 1);
        Files.write(new File(bin, "jps").toPath(), ("#!/bin/sh\necho '1234567 " + jar + "'\necho '42 " + jar + "'\n").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(bin, "kill").toPath(), "#!/bin/sh\necho \"$@\"\n".getBytes(StandardCharsets.UTF_8));
        assertTrue(new File(bin, "jps").setExecutable(true) && new File(bin, "kill").setExecutable(true));
        ProcessBuilder stop = new ProcessBuilder("bash", "stop.sh");
        stop.environment().put("PATH", bin.getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
        Process process = stop.start();
        // Both pids must reach kill in full, the seven-digit one included, so the script does not
        // cut pids short.
        assertEquals("1234567 42", new String(ByteStreams.toByteArray(process.getInputStream()), StandardCharsets.UTF_8).trim());
    }

    @Test
    public void startServesUntilShutDown() throws Exception {
        // The child uses this JVM's java and classpath, with start-up enabled and both ports free.
        // Its stdout and stderr go to one log file.
        int httpPort = freePort();
        File log = new File("start-test.log");
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "-Denable.pandora.lwp=true",
                "-Dlwp.port=" + freePort(), "-Dhttp.port=" + httpPort,
                EchoServerMain.class.getName(), "start").redirectErrorStream(true).redirectOutput(log).start();
        try {
            byte[] args = CastFactory.getCast("j").cast(new Object[] {"up"}, false);
            // Tries up to 151 times, 100 ms apart (about 15 seconds). It fails at once with the
            // log if the child has died.
            for (int i = 0; ; i++) {
                try {
                    HttpURLConnection c = call(httpPort, "POST", "/r/EchoService/echo", "j", args);
                    assertEquals("echo: up", CastFactory.getCast("j").cast(read(c), String.class));
                    break;
                } catch (IOException notYet) {
                    if (i == 150 || !process.isAlive()) {
                        fail("not served: " + new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
                    }
                    Thread.sleep(100);
                }
            }
            // A normal termination request, not a forced kill, so shutdown() runs. The log must
            // then show Jetty's "Stopped ServerConnector" and the port must refuse connections.
            process.destroy();
            assertTrue(process.waitFor(20, TimeUnit.SECONDS));
            assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("Stopped ServerConnector"));
            try (Socket socket = new Socket("127.0.0.1", httpPort)) {
                fail("still served after shutdown");
            } catch (IOException expected) {
            }
        } finally {
            // Runs whether or not the test passed, so no child JVM outlives the test.
            process.destroyForcibly();
        }
    }
}
