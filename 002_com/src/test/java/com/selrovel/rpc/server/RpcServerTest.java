/*
 * Starts one RPC server for the whole class on a free port, with system properties set first, then
 * calls it through client proxies and through raw LWP requests. The static latches HELD and
 * RELEASE tie DashboardImpl.hold to the busy-worker test and to stop, which counts RELEASE down so
 * held calls finish before the context is destroyed. A global LWP request filter, installed after
 * the clients are built, spoils the signature of any request marked x-tamper. ask and json make up
 * the raw-request path, and Observer collects async results. All tests share the server and its
 * log directory, so audit checks find their record by a uid no other test uses.
 */
package com.selrovel.rpc.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selrovel.common.exception.ServiceException;
import com.selrovel.common.model.ExceptionType;
import com.selrovel.idl.Alias;
import com.selrovel.idl.AppName;
import com.selrovel.idl.rpcclient.ResultValue;
import com.selrovel.idl.rpcclient.RpcClientServiceBuilder;
import com.selrovel.idl.rpcclient.RpcClientUtils;
import com.selrovel.idl.rpcclient.RpcServiceContext;
import com.selrovel.idl.rpcclient.VipServerRoundRobin;
import com.selrovel.idl.service.SRemote;
import com.selrovel.protocol.Content;
import com.selrovel.protocol.FilterResult;
import com.selrovel.protocol.LWP;
import com.selrovel.protocol.ReplyOn;
import com.selrovel.protocol.Request;
import com.selrovel.protocol.RequestFilter;
import com.selrovel.protocol.Response;
import com.selrovel.pack.common.CastFactory;
import com.selrovel.protocol.transport.LwpUtils;
import com.selrovel.rpc.example.EchoService;
import com.selrovel.rpc.example.EchoServiceImpl;
import com.selrovel.rpc.server.filter.RpcLogFilter;
import com.selrovel.rpc.server.filter.SecurityInfoLogFilter;
import com.selrovel.rpc.server.filter.TraceFilter;
import com.selrovel.rpc.server.invoke.MethodSignature;
import com.selrovel.rpc.server.invoke.RpcServiceInvoker;
import com.taobao.vipserver.client.core.VIPClient;

import io.netty.channel.Channel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The example EchoService and an aliased Dashboard served by RpcApplicationContext (two workers,
 * spas check on, filters on), called through client proxies found by the server's own VIP
 * registration, and by plain LWP requests.
 */
public class RpcServerTest {

    /**
     * The alias and app name set both the raw route (/r/Adaptor/dash/...) and the registered
     * domain (LWP.demo.dash plus the zone), as the alias test checks.
     */
    @Alias("dash")
    @AppName("demo")
    public interface Dashboard extends SRemote {
        /**
         * Served at /r/Adaptor/dash/who; the route under the interface's own name,
         * /r/Dashboard/who, does not answer 200.
         */
        @Alias("who")
        String name(String prefix);

        /**
         * Used by the busy-worker test to keep a worker thread occupied until RELEASE opens.
         */
        void hold(AsyncRpcObserver<String> observer);

        /**
         * Takes a stream observer but returns its value at once; the stream test checks that the
         * after-filters see that value exactly once.
         */
        String first(StreamObserver<String> observer);
    }

    public static class DashboardImpl implements Dashboard {
        public String name(String prefix) {
            return prefix + "dashboard";
        }

        /**
         * Counts HELD down and then blocks its worker thread on RELEASE, so two concurrent calls
         * occupy both workers (service.worker.threads is 2).
         */
        public void hold(AsyncRpcObserver<String> observer) {
            HELD.countDown();
            try {
                // If RELEASE never opens, the wait ends after 10 seconds and the observer still
                // receives "released", so a stuck test cannot hold a worker forever.
                RELEASE.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            observer.onFinished("released");
        }

        public String first(StreamObserver<String> observer) {
            return "first";
        }
    }

    /**
     * The count of 2 matches the two worker threads: HELD reaches zero only when both are inside
     * hold.
     */
    static final CountDownLatch HELD = new CountDownLatch(2);
    /**
     * Opened by the busy-worker test and again by stop; counting down a latch that is already at
     * zero has no effect.
     */
    static final CountDownLatch RELEASE = new CountDownLatch(1);
    static File logDir;
    static String uri;
    static EchoService echo;
    static Dashboard dashboard;

    @BeforeClass
    public static void start() throws Exception {
        logDir = Files.createTempDirectory("lwp-rpc").toFile();
        // Port 0 makes the OS pick a free port, and the probe socket is closed so the server can
        // bind that port itself.
        ServerSocket probe = new ServerSocket(0);
        int port = probe.getLocalPort();
        probe.close();
        // All of these are set before RpcApplicationContext.CONTEXT is first used below. The audit
        // log the tests read lands under logDir, two worker threads match HELD, and needAuth with
        // the spas keys makes the signature check apply.
        System.setProperty("logger.path", logDir.getPath());
        System.setProperty("lwp.port", String.valueOf(port));
        System.setProperty("service.worker.threads", "2");
        System.setProperty("lwp.needAuth", "true");
        System.setProperty("spas.accessKey", "test-ak");
        System.setProperty("spas.secretKey", "test-sk");
        System.setProperty("lwp.idl.security.log.config.logSwitch", "true");
        RpcApplicationContext context = RpcApplicationContext.CONTEXT;
        context.getFilters().add(new RpcLogFilter());
        context.getFilters().add(new TraceFilter());
        context.getFilters().add(new SecurityInfoLogFilter());
        // Lets a request through only when it has no x-reject header; a request carrying one gets
        // 400 with reason "request reject" in the filter test.
        context.getRpcRejectFilters().add(new RpcRejectFilter() {
            public boolean filter(RpcRequestContext requestContext) {
                return requestContext.getHeader("x-reject") == null;
            }
        });
        // Both implementations are served by one context, so they share its two workers.
        context.start(new EchoServiceImpl(), new DashboardImpl());
        uri = "tcp://127.0.0.1:" + port;

        // The client finds servers by app name demo and zone z1 through VIP round robin; the alias
        // test shows the domain LWP.demo.dash.z1 resolving to this server.
        RpcServiceContext client = new RpcServiceContext();
        client.setAppName("demo");
        client.setZone("z1");
        client.setRoundRobin(new VipServerRoundRobin());
        // EchoService is built from its name alone, and Dashboard also from its class.
        echo = (EchoService) RpcClientServiceBuilder.build(EchoService.class.getName(), client);
        dashboard = (Dashboard) RpcClientServiceBuilder.build(Dashboard.class.getName(), Dashboard.class, client);
        // After the spas signer: spoils the signature of requests marked x-tamper.
        LWP.requestFilter(new RequestFilter() {
            public FilterResult invoke(Request request, Channel channel) {
                if (request.peek("x-tamper") == null) {
                    return null;
                }
                // Overwrites spas-sign with a fixed value, so the server refuses the request with
                // code 400003 while unmarked requests still get 200.
                final Request spoiled = request.set("spas-sign", "AAAA");
                return new FilterResult() {
                    public Response getResponse() {
                        return null;
                    }

                    public Request getRequest() {
                        return spoiled;
                    }
                };
            }
        });
    }

    @AfterClass
    public static void stop() {
        // Frees any hold calls still blocked before the context is destroyed, so no worker is left
        // waiting at shutdown.
        RELEASE.countDown();
        RpcApplicationContext.CONTEXT.destroy();
        // The files in lwp go first, because only an empty directory can be deleted; when logDir
        // is listed next, the emptied lwp directory is removed with the other files.
        for (File dir : new File[]{new File(logDir, "lwp"), logDir}) {
            for (File f : dir.listFiles()) {
                f.delete();
            }
        }
        logDir.delete();
    }

    /**
     * Sends one raw request and waits up to 10 seconds for the reply. A Throwable passed to
     * caught, or a timeout (poll returns null), turns into an AssertionError that shows what
     * arrived.
     */
    static Response ask(Request request) throws Exception {
        final BlockingQueue<Object> replies = new LinkedBlockingQueue<Object>();
        LWP.ask(uri, request, new ReplyOn(5000) {
            public void unhandled(Response response) {
                replies.add(response);
            }

            public void caught(Throwable t) {
                replies.add(t);
            }
        });
        Object reply = replies.poll(10, TimeUnit.SECONDS);
        if (!(reply instanceof Response)) {
            throw new AssertionError("no response: " + reply);
        }
        return (Response) reply;
    }

    /**
     * The body is UTF-8 JSON, and dt=j asks for JSON; the server echoes dt back, and the same "j"
     * tells RpcClientUtils how to decode the reply.
     */
    static Request json(String path, String body) {
        return LWP.request(path, Content.content(body.getBytes(StandardCharsets.UTF_8))).set("dt", "j");
    }

    /**
     * Queues each result or ServiceError in arrival order; next waits up to 10 seconds and returns
     * null if nothing arrives.
     */
    static class Observer implements AsyncRpcObserver<String> {
        final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();

        public void onFinished(String result) {
            results.add(result);
        }

        public void onError(ServiceError serviceError) {
            results.add(serviceError);
        }

        Object next() throws InterruptedException {
            return results.poll(10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void syncCallsReturnTheResultPackedAndAsJson() throws Exception {
        assertEquals("echo: hi", echo.echo("hi"));
        // Object's methods stay local: the server has no such methods to call.
        assertEquals(EchoService.class.getName(), echo.toString());
        assertTrue(echo.equals(echo));
        // The proxy's hashCode is its identity hash, so no call reaches the server.
        assertEquals(System.identityHashCode(echo), echo.hashCode());

        // The raw route is /r/<service>/<method> with a JSON array of arguments; an unknown method
        // name gives 404.
        Response response = ask(json("/r/EchoService/echo", "[\"hi\"]"));
        assertEquals(200, response.startLine().code());
        assertEquals("j", response.peek("dt"));
        assertEquals("echo: hi", RpcClientUtils.processLwpResp(response, String.class, "j").getSuccessValue());
        assertEquals(404, ask(json("/r/EchoService/nothing", "[]")).startLine().code());
    }

    @Test
    public void asyncCallsReportResultAndServiceError() throws Exception {
        Observer observer = new Observer();
        echo.echoAsync("hi", observer);
        assertEquals("echo: hi", observer.next());
        // Empty text makes echoAsync report a ServiceError (status 400, biz code 400001) through
        // onError instead of a result.
        echo.echoAsync("", observer);
        ServiceError error = (ServiceError) observer.next();
        assertEquals(400, error.getStatus());
        assertEquals("400001", error.getBizCode());
        assertEquals("empty text", error.getReason());
    }

    @Test
    public void asyncInvokeOfAnEmptyBodyPassesNullArguments() throws Exception {
        final MethodSignature signature = new MethodSignature(new EchoServiceImpl(), EchoService.class, null,
                EchoService.class.getMethod("echoAsync", String.class, AsyncRpcObserver.class));
        final Observer observer = new Observer();
        // request and response context in one: the method, the packed cast, the observer, no body or headers
        Object contexts = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{RpcRequestContext.class, RpcResponseContext.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        String name = method.getName();
                        // Every other method on either interface returns null, which stands for an
                        // absent body and headers.
                        return name.equals("method") ? signature : name.equals("cast") ? CastFactory.getCast("p")
                                : name.equals("getAyncObserver") ? observer : null;
                    }
                });
        try {
            // The invoke must throw: with no body, echoAsync receives null text and fails, and the
            // failure arrives wrapped in InvocationTargetException.
            RpcServiceInvoker.asyncInvoke((RpcRequestContext) contexts, (RpcResponseContext) contexts);
            fail();
        } catch (InvocationTargetException e) {
            // echoAsync ran with a null text
            assertEquals("empty text", e.getTargetException().getMessage());
        } finally {
            // Clears any per-thread RpcContext that asyncInvoke left on the test thread, so it
            // cannot leak into later tests run on the same thread.
            RpcContext.remove();
        }
    }

    @Test
    public void serviceExceptionReachesTheCallerWithItsCode() {
        try {
            // Over the sync path, the service's ServiceException reaches the caller with its code,
            // message and CLIENT_ERROR type intact.
            echo.echo("");
            fail();
        } catch (ServiceException e) {
            assertEquals("400001", e.getErrorCode());
            assertEquals("empty text", e.getMessage());
            assertEquals(ExceptionType.CLIENT_ERROR, e.getType());
        }
    }

    @Test
    public void requestWithoutValidSignatureIsRefused() throws Exception {
        // A spoiled signature gives HTTP 500 with error code 400003; the unmarked request that
        // follows still gets 200.
        ResultValue refused = RpcClientUtils.processLwpResp(
                ask(json("/r/EchoService/echo", "[\"hi\"]").set("x-tamper", "1")), String.class, "j");
        assertEquals(500, refused.getRespCode());
        assertEquals("400003", refused.getError().code);
        assertEquals(200, ask(json("/r/EchoService/echo", "[\"hi\"]")).startLine().code());
    }

    @Test
    public void filtersRunAroundEachCall() throws Exception {
        // System.err is captured to check the log filter output and is restored in finally even
        // when ask fails.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        Response response;
        try {
            response = ask(json("/r/EchoService/echo", "[\"audit-me\"]").set("uid", "u42"));
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString(), log.toString().contains("/r/EchoService/echo"));
        // The spaces around u42 make the check match the uid as a separate field of the log line.
        assertTrue(log.toString(), log.toString().contains(" u42 "));
        // The x-reason-host header of the reply carries the context's host name.
        assertEquals(RpcApplicationContext.CONTEXT.getHostName(), response.peek("x-reason-host"));
        // The security audit log sits under logDir/lwp; its JSON record holds the uid header and
        // the call argument.
        String audit = new String(Files.readAllBytes(new File(logDir, "lwp/security.log").toPath()), StandardCharsets.UTF_8);
        assertTrue(audit, audit.contains("\"uid\":\"u42\"") && audit.contains("audit-me"));

        ResultValue rejected = RpcClientUtils.processLwpResp(
                ask(json("/r/EchoService/echo", "[\"hi\"]").set("x-reject", "1")), String.class, "j");
        assertEquals(400, rejected.getRespCode());
        assertEquals("request reject", rejected.getError().reason);
    }

    @Test
    public void auditRecordOfServiceExceptionCarriesItsTypeCode() throws Exception {
        // An empty text over the raw path answers 400, and its audit record should carry that
        // status.
        assertEquals(400, ask(json("/r/EchoService/echo", "[\"\"]").set("uid", "u400")).startLine().code());
        String audit = new String(Files.readAllBytes(new File(logDir, "lwp/security.log").toPath()), StandardCharsets.UTF_8);
        int at = audit.indexOf("\"uid\":\"u400\"");
        assertTrue(audit, at >= 0);
        // Cuts out the single line that holds the uid: from just after the previous newline (or
        // from 0 on the first line, since -1 + 1 = 0) up to the next newline.
        String record = audit.substring(audit.lastIndexOf('\n', at) + 1, audit.indexOf('\n', at));
        assertTrue(record, record.contains("\"status\":400"));
    }

    @Test
    public void streamResultReturnedAtOnceRunsTheAfterFiltersOnce() throws Exception {
        final List<Object> values = new CopyOnWriteArrayList<Object>();
        // Records every value passed to afterInvoke. It is added to the shared filter list and
        // removed in finally so other tests never see it.
        RpcFilter filter = new RpcFilter() {
            public void beforeInvoke(RpcRequestContext requestContext) {
            }

            public void afterInvoke(RpcResponseContext responseContext, Object value) {
                values.add(value);
            }
        };
        RpcApplicationContext.CONTEXT.getFilters().add(filter);
        try {
            // stream-id and stream=new turn the call into a stream call; first still returns
            // "first" directly.
            Response response = ask(json("/r/Adaptor/dash/first", "[]").set("stream-id", "s1").set("stream", "new"));
            assertEquals(200, response.startLine().code());
            // the handler's finally block runs right after the write: give it time to add a second call
            for (int i = 0; i < 50 && values.size() < 2; i++) {
                Thread.sleep(20);
            }
        } finally {
            RpcApplicationContext.CONTEXT.getFilters().remove(filter);
        }
        assertEquals(Arrays.asList((Object) "first"), values);
    }

    @Test
    public void busyWorkersAnswerServerIsBusy() throws Exception {
        Observer first = new Observer();
        Observer second = new Observer();
        // Each hold occupies one of the two workers, and HELD reaching zero proves both are
        // running before echo is tried.
        dashboard.hold(first);
        dashboard.hold(second);
        assertTrue(HELD.await(10, TimeUnit.SECONDS));
        try {
            echo.echo("hi");
            fail();
        } catch (ServiceException e) {
            // With both workers blocked, the server refuses the sync call with code 10004 instead
            // of queuing it.
            assertEquals("10004", e.getErrorCode());
            assertEquals("server is busy", e.getMessage());
        }
        // After release, each observer receives its own "released" result.
        RELEASE.countDown();
        assertEquals("released", first.next());
        assertEquals("released", second.next());
    }

    @Test
    public void aliasAndAppNameAreHonouredByBothEnds() throws Exception {
        assertEquals("my dashboard", dashboard.name("my "));
        assertEquals(200, ask(json("/r/Adaptor/dash/who", "[\"x\"]")).startLine().code());
        assertFalse(ask(json("/r/Dashboard/who", "[\"x\"]")).startLine().code() == 200);
        // The registered address is the local IP plus the server port, taken from uri after its
        // last colon.
        assertEquals(LwpUtils.getLocalIpString() + ":" + uri.substring(uri.lastIndexOf(':') + 1),
                VIPClient.srvIP("LWP.demo.dash.z1"));
    }

    @Test
    public void unRegistryWithdrawsTheAliasDomainToo() {
        // A separate registry in zone zu publishes LWP.demo.dash.zu with its own address; after
        // unRegistry, looking the domain up throws IllegalStateException.
        RpcServiceRegistry registry = new RpcServiceRegistry("192.0.2.1", "demo", "zu", "t");
        registry.register(new DashboardImpl());
        assertTrue(VIPClient.srvIP("LWP.demo.dash.zu").startsWith("192.0.2.1:"));
        registry.unRegistry();
        try {
            VIPClient.srvIP("LWP.demo.dash.zu");
            fail("alias domain still registered");
        } catch (IllegalStateException expected) {
        }
    }
}
