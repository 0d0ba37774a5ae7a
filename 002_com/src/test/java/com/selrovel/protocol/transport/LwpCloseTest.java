/*
 * Checks two global LWP actions. LwpUtils.main prints a fresh message id on each call, and
 * LWP.close ends both outbound connections and the bound server. The close test binds a server and
 * opens a client connection to a plain ServerSocket that never replies. After close it expects
 * that socket to reach end of stream and the bound port to refuse connections within ten seconds.
 */
package com.selrovel.protocol.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selrovel.protocol.Context;
import com.selrovel.protocol.LWP;
import com.selrovel.protocol.Listen;
import com.selrovel.protocol.ReplyOn;
import com.selrovel.protocol.Request;
import com.selrovel.protocol.Response;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/**
 * Runs in a JVM of its own (surefire reuseForks=false): LWP.close() ends the one transport for good.
 */
public class LwpCloseTest {

    @Test
    public void mainPrintsAMessageId() throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Stdout is captured with autoflush so both printed ids reach the buffer; the finally
        // block restores the real stream even if main throws.
        System.setOut(new PrintStream(out, true));
        try {
            LwpUtils.main(new String[0]);
            LwpUtils.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        String[] ids = out.toString().trim().split("\\s+");
        assertEquals(2, ids.length);
        // An id is four lowercase hex groups joined by underscores, and the two calls must differ.
        assertTrue(ids[0], ids[0].matches("[0-9a-f]+_[0-9a-f]+_[0-9a-f]+_[0-9a-f]+"));
        assertTrue(!ids[0].equals(ids[1]));
    }

    @Test
    public void closeEndsClientAndServer() throws Exception {
        int port = LwpTransportTest.freePort();
        LWP.bind("tcp://127.0.0.1:" + port, new Listen.Sharable() {
            public void unhandled(Request request, Context context) {
            }

            public void caught(Throwable t, Context context) {
            }
        });
        // A peer that accepts and never answers: the client connection stays open until close.
        ServerSocket peer = new ServerSocket(0);
        peer.setSoTimeout(10000);
        // The 60 s ReplyOn timeout outlasts the test, so only close can end this connection.
        LWP.ask("tcp://127.0.0.1:" + peer.getLocalPort(), LWP.request("/x"), new ReplyOn(60000) {
            public void unhandled(Response response) {
            }

            public void caught(Throwable t) {
            }
        });
        // Waits for the client connection; the 10 s socket timeout makes accept throw instead of
        // hanging.
        Socket accepted = peer.accept();
        accepted.setSoTimeout(10000);

        LWP.close();

        InputStream in = accepted.getInputStream();
        while (in.read() != -1) {
            // the request, then the end of the stream once the client is closed
        }
        accepted.close();
        peer.close();
        long deadline = System.currentTimeMillis() + 10000;
        // Connects until one attempt is refused, polling every 200 ms up to the 10 s deadline,
        // since the server may stop accepting only some time after close returns.
        while (true) {
            try {
                new Socket("127.0.0.1", port).close();
            } catch (ConnectException refused) {
                break;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("server still accepts after close");
            }
            Thread.sleep(200);
        }
    }
}
