/*
 * Points the test JVM's client configuration at these servers. The router setting goes to the
 * queue service, heartbeats are turned off and empty reads return at once. Every test class that
 * reads a StandIns field therefore shares the same five clusters.
 */
package com.alibaba.tt;

import com.alibaba.tt.util.Config;

import stubs.timetunnel.TimeTunnelServer;
import stubs.ttqueue.TTQueueServer;

/** The TimeTunnel and queue-service stand-ins, started once per test JVM on free loopback ports. */
public final class StandIns {
    public static final TimeTunnelServer TT = new TimeTunnelServer(4);
    public static final TTQueueServer QUEUES;
    public static final String URL;

    static {
        try {
            // Port 0 lets the server pick a free port; start returns the port it bound.
            String router = "127.0.0.1:" + TT.start(0);
            QUEUES = new TTQueueServer(0);
            // Each cluster gets three queues, cluster_q0 to cluster_q2, and each line names its
            // topic, its index, the TimeTunnel router and a user and password.
            for (String cluster : new String[] {"weblog", "applog", "sublog", "grouplog", "urilog"}) {
                for (int q = 0; q < 3; q++) {
                    QUEUES.addQueue(cluster + "," + cluster + "_q" + q + ",topic_" + cluster + "," + q + "," + router
                            + ",user,pwd");
                }
            }
            QUEUES.start();
            URL = "http://127.0.0.1:" + QUEUES.getPort();
            Config.set("router", URL);
            Config.set("heartbeat", "0");
            Config.set("p_return_immediately_if_empty", "true");
        } catch (Exception e) {
            // A failed start becomes a class-initialisation error in the first test that touches
            // StandIns.
            throw new ExceptionInInitializerError(e);
        }
    }

    private StandIns() {
    }
}
