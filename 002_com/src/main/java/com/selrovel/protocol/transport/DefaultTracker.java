/*
 * Counts connections, hello exchanges and data messages for the whole process in atomic counters.
 * A daemon thread started by the constructor logs them every 60 seconds. The log shows a running
 * total of open connections, plus per-interval counts that are reset each time they are logged.
 * The client address passed to each callback is not used, so all counts are global to this
 * tracker. logTracker neither prints nor resets the two byte counters.
 */
package com.selrovel.protocol.transport;

import io.netty.util.concurrent.DefaultThreadFactory;
import io.netty.util.internal.logging.InternalLogger;
import io.netty.util.internal.logging.InternalLoggerFactory;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DefaultTracker implements Tracker {

    private final InternalLogger logger = InternalLoggerFactory.getInstance(getClass());

    /**
     * Accumulates from creation, since logTracker never resets it.
     */
    protected AtomicInteger bytesReceivedFromClient = new AtomicInteger();
    protected AtomicInteger bytesSentToClient = new AtomicInteger();
    /**
     * A gauge: it goes up on connect and down on disconnect, and is never reset.
     */
    protected AtomicInteger clientTotalConnections = new AtomicInteger();
    /**
     * Per-interval count, zeroed by logTracker.
     */
    protected AtomicInteger clientConnect = new AtomicInteger();
    protected AtomicInteger clientDisConnect = new AtomicInteger();
    protected AtomicInteger clientLwsHello = new AtomicInteger();
    protected AtomicInteger clientLwsHelloResponse = new AtomicInteger();
    protected AtomicInteger receiveLwsData = new AtomicInteger();
    protected AtomicInteger sentLwsData = new AtomicInteger();
    /**
     * Seconds between log lines.
     */
    public static final int INTERVAL = 60;
    
    public DefaultTracker() {
        // Each instance starts its own single-thread scheduler. The thread is a daemon, so it does
        // not keep the JVM alive. The first log comes after 1 second, then one every 60.
        ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor(new DefaultThreadFactory("lwp-tracker", true));
        service.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                logTracker();
            }
        }, 1, INTERVAL, TimeUnit.SECONDS);
    }

    @Override
    public void clientConnected(InetSocketAddress clientAddress) {
        clientConnect.incrementAndGet();
        clientTotalConnections.incrementAndGet();
    }

    @Override
    public void clientDisconnected(InetSocketAddress clientAddress) {
        clientDisConnect.incrementAndGet();
        clientTotalConnections.decrementAndGet();
    }

    @Override
    public void bytesReceivedFromClient(InetSocketAddress clientAddress,
                                        int numberOfBytes) {
        bytesReceivedFromClient.addAndGet(numberOfBytes);
    }

    @Override
    public void lwsDataReceivedFromClient(InetSocketAddress clientAddress, int numberOfLws) {
        receiveLwsData.addAndGet(numberOfLws);
    }

    @Override
    public void bytesSentToClient(InetSocketAddress clientAddress,
                                  int numberOfBytes) {
        bytesSentToClient.addAndGet(numberOfBytes);
    }

    @Override
    public void lwsDataSentToClient(InetSocketAddress clientAddress, int numberOfLws) {
        sentLwsData.addAndGet(numberOfLws);
    }

    @Override
    public void lwsHelloReceived(InetSocketAddress clientAddress, int numberOfHello) {
        clientLwsHello.addAndGet(numberOfHello);
    }

    @Override
    public void lwsHelloRepsoneSent(InetSocketAddress clientAddress, int numberOfHelloResponse) {
        clientLwsHelloResponse.addAndGet(numberOfHelloResponse);
    }

    public void logTracker() {
        // getAndSet(0) reads and clears each counter in one step, so an increment between two log
        // lines is counted exactly once. For example, from 10 open connections, 5 connects and 2
        // disconnects log as tcp 13 conn 5 disConn 2, and the next interval's conn starts again
        // from 0.
        logger.info("{} {} tcp {} conn {} disConn {} lwsHello {} lwsHelloResp {} dataReceive {} dataSent {}",
            CLUSTER_NAME,
            hostname,
            clientTotalConnections.get(),
            clientConnect.getAndSet(0),
            clientDisConnect.getAndSet(0),
            clientLwsHello.getAndSet(0),
            clientLwsHelloResponse.getAndSet(0),
            receiveLwsData.getAndSet(0),
            sentLwsData.getAndSet(0)
        );
    }

    /**
     * Volatile so that a name set from another thread is seen by the logging thread.
     */
    public static volatile String CLUSTER_NAME = "default";
    private static String hostname = "default";

    static {
        try {
            // Runs once at class load. If the lookup fails, the hostname stays "default".
            hostname = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException ignore) {}
    }
}
