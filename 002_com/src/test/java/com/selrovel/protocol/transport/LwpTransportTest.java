/*
 * Exercises the LWP transport end to end over loopback. A Server is bound once before the tests,
 * and each test asks it through LWP.ask with a Capture, which sorts replies into queues and waits
 * up to 10 s for one. Static state is shared across tests: UNHANDLED holds requests no path
 * matched, and SERVER_CHANNELS records the server channel each /echo arrived on. Tests that assert
 * UNHANDLED is empty therefore rely on earlier tests draining it. Lower layers are driven in
 * EmbeddedChannels: the encoder with compression, TLS handshakes between two SslHandlers, and
 * MessageHandler behind a handler that holds writes open.
 */
package com.selrovel.protocol.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dingtalk.protocol.crypto.DefaultSslCertServiceImpl;
import com.selrovel.protocol.Content;
import com.selrovel.protocol.Context;
import com.selrovel.protocol.FilterResult;
import com.selrovel.protocol.LWP;
import com.selrovel.protocol.Listen;
import com.selrovel.protocol.ReplyOn;
import com.selrovel.protocol.Request;
import com.selrovel.protocol.RequestFilter;
import com.selrovel.protocol.ReplyOnDriver;
import com.selrovel.protocol.Response;
import com.selrovel.protocol.ResponseFilter;
import com.selrovel.protocol.headers.MessageId;
import com.selrovel.protocol.headers.Transport;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufAllocator;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.ssl.SslHandler;
import io.netty.util.concurrent.Future;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLHandshakeException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The LWP transport over loopback: a server bound with LWP.bind and clients asking it.
 */
public class LwpTransportTest {

    /**
     * Address of the server bound in bind, on a fresh free port each run.
     */
    static String uri;
    static final BlockingQueue<Request> UNHANDLED = new LinkedBlockingQueue<Request>();
    static final List<Channel> SERVER_CHANNELS = new CopyOnWriteArrayList<Channel>();

    /** Answers /echo with the request's body and the via it arrived with; /slow is never answered. */
    public static class Server implements Listen.Sharable {
        @Listen.Path("/echo")
        void echo(Request request, Context context) {
            // Records the channel so a test can check whether later requests reuse it; the cast
            // expects the server context to be a ListenedContext.
            SERVER_CHANNELS.add(((ListenedContext) context).channel());
            // Echoes the body and reports the via list and the tag header as text. peek returns
            // null for an absent tag, and String.valueOf turns that into "null".
            LWP.reply(context, LWP.response(com.selrovel.protocol.status.Transport.OK, request.body())
                    .set("seen-via", request.get(Transport.VIA).toString())
                    .set("seen-tag", String.valueOf(request.peek("tag"))));
        }

        /**
         * Never replies, so the asking side's ReplyOn timeout has to produce the 408.
         */
        @Listen.Path("/slow")
        void slow(Request request, Context context) {
        }

        /**
         * Records the request and answers 404, so the asker gets a reply instead of timing out.
         */
        public void unhandled(Request request, Context context) {
            UNHANDLED.add(request);
            LWP.reply(context, LWP.response(com.selrovel.protocol.status.Transport.NOT_FOUND));
        }

        public void caught(Throwable t, Context context) {
        }
    }

    /** A listen made through a constructor that takes an argument. */
    static class Tagged extends Server {
        /**
         * The argument is ignored; only the constructor's signature matters to connect.
         */
        Tagged(String tag) {
        }
    }

    /**
     * Routes a 200 reply to ok and any other reply to other. caught wraps a throwable into a 500
     * response, so failures also land in a queue.
     */
    static class Capture extends ReplyOn {
        final BlockingQueue<Response> ok = new LinkedBlockingQueue<Response>();
        final BlockingQueue<Response> other = new LinkedBlockingQueue<Response>();

        /**
         * The timeout is handed to ReplyOn; the tests expect a 408 when it passes without a reply.
         */
        Capture(long timeoutMillis) {
            super(timeoutMillis);
        }

        @ReplyOn.Status(200)
        void ok(Response response) {
            ok.add(response);
        }

        public void unhandled(Response response) {
            other.add(response);
        }

        public void caught(Throwable t) {
            other.add(LWP.response(com.selrovel.protocol.status.Transport.INTERNAL_SERVER_ERROR, Content.content(t.toString())));
        }

        /**
         * Waits up to 10 s. On failure the message shows the first non-200 reply, to explain why
         * none came.
         */
        Response ok() throws InterruptedException {
            Response response = ok.poll(10, TimeUnit.SECONDS);
            assertNotNull("no 200 reply; other: " + other.peek(), response);
            return response;
        }

        Response other() throws InterruptedException {
            Response response = other.poll(10, TimeUnit.SECONDS);
            assertNotNull("no reply", response);
            return response;
        }
    }

    /**
     * Binds an ephemeral port and releases it at once, then returns its number, which stays
     * readable after close. Another process could take the port before it is reused.
     */
    static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return socket.getLocalPort();
    }

    /** Carries the TLS records between the two handlers until the client's handshake ends. */
    static Future<Channel> handshake(SslHandler clientHandler, SslHandler serverHandler) {
        EmbeddedChannel client = new EmbeddedChannel(clientHandler);
        EmbeddedChannel server = new EmbeddedChannel(serverHandler);
        // Runs at most ten rounds. Each round drains everything one side wrote into the other's
        // pipeline, and the loop stops early once the client handshake has completed or failed.
        for (int i = 0; i < 10 && !clientHandler.handshakeFuture().isDone(); i++) {
            for (Object out; (out = client.readOutbound()) != null; ) {
                server.pipeline().fireChannelRead(out).fireChannelReadComplete();
            }
            for (Object out; (out = server.readOutbound()) != null; ) {
                client.pipeline().fireChannelRead(out).fireChannelReadComplete();
            }
        }
        return clientHandler.handshakeFuture();
    }

    static String body(Response response) {
        // Decodes with the platform default charset; the bodies compared here are ASCII.
        return new String(response.body().bytes());
    }

    @BeforeClass
    public static void bind() throws Exception {
        uri = "tcp://127.0.0.1:" + freePort();
        LWP.bind(uri, new Server());
    }

    @Test
    public void askGetsTheReplyWithBodyAndHeaders() throws Exception {
        Capture first = new Capture(5000);
        // The server sets no x-trace header, so the assertion below shows the transport carrying
        // that request header onto the reply.
        LWP.ask(uri, LWP.request("/echo/a", Content.content("hello")).set("x-trace", "t-1"), first);
        Response response = first.ok();
        assertEquals("hello", body(response));
        assertEquals("t-1", response.peek("x-trace"));
        assertNotNull(response.peek(Transport.MID));
        // The server prints the via list, so the value starts with a bracket followed by the
        // client-side tcp address.
        assertTrue(response.peek("seen-via"), response.peek("seen-via").startsWith("[tcp://127.0.0.1:"));
        assertNull("via is stripped from responses", response.peek(Transport.VIA));

        // A second ReplyOn of the same class gets its own reply.
        Capture second = new Capture(5000);
        LWP.ask(uri, LWP.request("/echo/b", Content.content("again")), second);
        assertEquals("again", body(second.ok()));
        // Nothing extra reached the first Capture, so replies are matched to their own ReplyOn
        // instance, not to its class.
        assertTrue(first.ok.isEmpty());

        Capture unmatched = new Capture(5000);
        LWP.ask(uri, LWP.request("/nowhere"), unmatched);
        assertEquals(404, unmatched.other().startLine().code());
        // The request reaches unhandled with its path as the start line.
        assertEquals("/nowhere", UNHANDLED.poll(5, TimeUnit.SECONDS).startLine().toString());
    }

    @Test
    public void lateReplyGives408AndNoServerGives503() throws Exception {
        // A 300 ms timeout on a path the server never answers gives 408.
        Capture slow = new Capture(300);
        LWP.ask(uri, LWP.request("/slow"), slow);
        assertEquals(408, slow.other().startLine().code());

        Capture refused = new Capture(5000);
        // A released port with nothing bound refuses the connection. This is reported as 503 with
        // a [503-01] body and the refused address in X_REASON_IP.
        int port = freePort();
        LWP.ask("tcp://127.0.0.1:" + port, LWP.request("/echo"), refused);
        Response response = refused.other();
        assertEquals(503, response.startLine().code());
        assertTrue(body(response).startsWith("[503-01]"));
        assertEquals("127.0.0.1:" + port, response.peek(Transport.X_REASON_IP));
    }

    @Test
    public void largeBodyCrossesZippedAndArrivesAsSent() throws Exception {
        char[] chars = new char[20000];
        for (int i = 0; i < chars.length; i++) {
            // The letters cycle with step 7 modulo 26, a repeating pattern that compresses well.
            // That lets the wire check below require less than a quarter of the size.
            chars[i] = (char) ('a' + i * 7 % 26);
        }
        String text = new String(chars);
        Capture capture = new Capture(5000);
        LWP.ask(uri, LWP.request("/echo/big", Content.content(text)), capture);
        assertEquals(text, body(capture.ok()));

        // On the wire the body is gzipped and flagged zip; read back it is the body sent.
        EmbeddedChannel out = new EmbeddedChannel(new MessageEncoder(), new CompressHandler(150));
        out.writeOutbound(LWP.request("/echo/big", Content.content(text)).set(Transport.MID, new MessageId("m1")));
        ByteBuf wire = out.readOutbound();
        String head = wire.toString(io.netty.util.CharsetUtil.ISO_8859_1);
        // After the start line, headers are name:value lines. The mid header prints as id and
        // sequence, here m1 0.
        assertTrue(head.startsWith("LWP /echo/big\nmid:m1 0\nzip:true\nlen:"));
        // The wire form must be under 20000 / 4 = 5000 bytes.
        assertTrue(wire.readableBytes() < text.length() / 4);
        EmbeddedChannel in = new EmbeddedChannel(new MessageDecoder(), new CompressHandler(150));
        // Inbound runs in added order: MessageDecoder frames the bytes, then CompressHandler
        // restores the body and drops the zip header.
        in.writeInbound(wire);
        Request request = in.readInbound();
        assertEquals(text, new String(request.body().bytes()));
        assertNull(request.peek(Transport.COMPRESS));
    }

    @Test
    public void filtersSeeAndAnswerRequestsAndPoolsRoundRobin() throws Exception {
        final List<Integer> seen = new CopyOnWriteArrayList<Integer>();
        // The filters are registered globally and stay for later tests. They act only on
        // /echo/filtered and /local and return null for anything else.
        LWP.requestFilter(new RequestFilter() {
            public FilterResult invoke(final Request request, Channel channel) {
                if (!request.startLine().matches("/echo/filtered") && !request.startLine().matches("/local")) {
                    return null;
                }
                return new FilterResult() {
                    public Response getResponse() {
                        // A non-null response answers /local inside the filter, and UNHANDLED
                        // staying empty shows it never reached Server. A null response lets the
                        // request through carrying the tag.
                        return request.startLine().matches("/local")
                                ? LWP.response(com.selrovel.protocol.status.Transport.OK, Content.content("local")) : null;
                    }

                    public Request getRequest() {
                        return request.set("tag", "filtered");
                    }
                };
            }
        });
        LWP.responseFilter(new ResponseFilter() {
            public void invoke(Response response, Channel channel) {
                seen.add(response.startLine().code());
            }
        });
        Capture filtered = new Capture(5000);
        LWP.ask(uri, LWP.request("/echo/filtered"), filtered);
        assertEquals("filtered", filtered.ok().peek("seen-tag"));
        assertTrue(seen.contains(200));

        Capture local = new Capture(5000);
        LWP.ask(uri, LWP.request("/local"), local);
        assertEquals("local", body(local.ok()));
        assertTrue(UNHANDLED.isEmpty());

        // With a pool size of 2, the first two borrows give distinct contexts and the third
        // returns the first again.
        Context a = LWP.borrowConnect(uri, new Server(), 2);
        Context b = LWP.borrowConnect(uri, new Server(), 2);
        assertNotSame(a, b);
        assertSame(a, LWP.borrowConnect(uri, new Server(), 2));
        Capture pooled = new Capture(5000);
        LWP.ask(b, LWP.request("/echo/pooled", Content.content("p")), pooled);
        assertEquals("p", body(pooled.ok()));
        Capture pooledAsk = new Capture(5000);
        // An ask given a trailing pool size of 2 also gets its reply.
        LWP.ask(uri, LWP.request("/echo/pool", Content.content("q")), pooledAsk, 2);
        assertEquals("q", body(pooledAsk.ok()));
    }

    @Test
    public void heartbeatIsAnsweredAndTheConnectionStays() throws Exception {
        String beating = "tcp://127.0.0.1:" + freePort();
        LWP.bind(beating, new Server());
        // Cleared in finally so the 1 s delay applies only around the first ask to beating.
        System.setProperty("lwp.trafficDelaySeconds", "1");
        try {
            Capture before = new Capture(5000);
            LWP.ask(beating, LWP.request("/echo/1"), before);
            before.ok();
        } finally {
            System.clearProperty("lwp.trafficDelaySeconds");
        }
        Channel first = SERVER_CHANNELS.get(SERVER_CHANNELS.size() - 1);
        // Idle after 1 s, the client sends /! and closes the connection unless answered within 3 s.
        Thread.sleep(5500);
        Capture after = new Capture(5000);
        LWP.ask(beating, LWP.request("/echo/2"), after);
        after.ok();
        // The same active server channel and an empty UNHANDLED show that /! was answered without
        // reaching Server's unhandled.
        assertSame(first, SERVER_CHANNELS.get(SERVER_CHANNELS.size() - 1));
        assertTrue(first.isActive());
        assertTrue(UNHANDLED.isEmpty());
    }

    @Test
    public void tlsInTestModeCarriesRequestAndReply() throws Exception {
        System.setProperty("tls.test", "true");
        // The cert service is set statically on NettyTransportSupport before the tls bind and ask.
        NettyTransportSupport.setSslCertService(new DefaultSslCertServiceImpl());
        String tls = "tls://127.0.0.1:" + freePort();
        LWP.bind(tls, new Server());
        Capture capture = new Capture(10000);
        LWP.ask(tls, LWP.request("/echo/tls", Content.content("secret")), capture);
        Response response = capture.ok();
        assertEquals("secret", body(response));
        assertTrue(response.peek("seen-via"), response.peek("seen-via").startsWith("[tls://127.0.0.1:"));
    }

    @Test
    public void clientWithoutCertServiceRefusesAnUntrustedServer() throws Exception {
        // With null in place of a cert service, the client side ends the handshake by failing with
        // SSLHandshakeException.
        Future<Channel> handshake = handshake(TlsUtils.buildSslContext(false, null).newHandler(ByteBufAllocator.DEFAULT),
                TlsUtils.buildSslContext(true, null).newHandler(ByteBufAllocator.DEFAULT));
        assertTrue(String.valueOf(handshake.cause()), handshake.cause() instanceof SSLHandshakeException);
    }

    @Test
    public void sslContextFactoryHandshakesTls12WithoutUnsafeRenegotiation() throws Exception {
        SSLEngine client = SSLContextFactory.client().createSSLEngine();
        client.setUseClientMode(true);
        SSLEngine server = SSLContextFactory.server().createSSLEngine();
        server.setUseClientMode(false);
        Future<Channel> handshake = handshake(new SslHandler(client), new SslHandler(server));
        assertTrue(String.valueOf(handshake.cause()), handshake.isSuccess());
        // Both factory contexts settle on TLSv1.2, and the JVM property that allows unsafe
        // renegotiation stays unset.
        assertEquals("TLSv1.2", client.getSession().getProtocol());
        assertFalse(Boolean.getBoolean("sun.security.ssl.allowUnsafeRenegotiation"));
    }

    @Test
    public void connectTakesANullArgumentAndForgetsAFailedConnection() throws Exception {
        String late = "tcp://127.0.0.1:" + freePort();
        // The (Object) cast passes one null argument for Tagged(String) instead of a null varargs
        // array.
        LWP.connect(late, Tagged.class, (Object) null);
        Capture refused = new Capture(5000);
        LWP.ask(late, LWP.request("/echo"), refused);
        // Nothing is bound on late yet, so the ask fails with 503.
        assertEquals(503, refused.other().startLine().code());

        // The next ask after binding succeeds, so the failed connection was not kept for that uri.
        LWP.bind(late, new Server());
        Capture capture = new Capture(5000);
        LWP.ask(late, LWP.request("/echo/late", Content.content("up")), capture);
        assertEquals("up", body(capture.ok()));
    }

    @Test
    public void timeoutBeforeTheWriteCompletesStillGives408() throws Exception {
        final List<ChannelPromise> writes = new CopyOnWriteArrayList<ChannelPromise>();
        // The outbound adapter swallows writes and keeps their promises, so the write stays
        // incomplete while the 1 ms timeout runs out.
        EmbeddedChannel channel = new EmbeddedChannel(new ChannelOutboundHandlerAdapter() {
            @Override
            public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) {
                writes.add(promise);
            }
        }, new MessageHandler());
        Capture capture = new Capture(1);
        channel.writeOutbound(new Ask(LWP.request("/slow"), new ReplyOnDriver(capture), 1, TimeUnit.MILLISECONDS));
        Thread.sleep(50);
        // EmbeddedChannel runs scheduled tasks only when asked; this fires the reply timeout.
        channel.runScheduledPendingTasks();
        // Completing the write after the timeout has fired must still leave the ReplyOn with a
        // 408.
        writes.get(0).setSuccess();
        assertEquals(408, capture.other().startLine().code());
    }
}
