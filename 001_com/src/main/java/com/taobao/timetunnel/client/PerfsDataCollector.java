/*
 * Background thread that gathers call, byte and latency counters into a PerfsData window. Every
 * interval seconds it swaps in a fresh window and passes the old window's delimited text to the
 * subclass's probe. Callers record through logBytes, logRouterCalls and logRpcCall while the
 * thread runs. Hostname, CPU count and load average are static and shared by all instances.
 * setRun(false) ends the loop once the current sleep finishes.
 */
package com.taobao.timetunnel.client;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public abstract class PerfsDataCollector extends Thread {
    static Logger logger = Logger.getLogger("perfs");

    /**
     * volatile so a setRun call from another thread is seen by the loop.
     */
    volatile boolean run = true;
    int interval = 15;
    OperatingSystemMXBean osbean = null;
    /**
     * Static, so each new collector overwrites it with the processor count from its MXBean.
     */
    static int numOfCPUs = 1;
    /**
     * Refreshed at the start of every cycle from getSystemLoadAverage, which returns a negative
     * value where no load average is available.
     */
    static double load = 0.0;
    /**
     * Resolved once at class load; stays "UNKNOWN" if the local host name cannot be resolved.
     */
    static String hostname = "UNKNOWN";
    /**
     * Current window; run replaces it each cycle, so log calls made after the swap count toward
     * the next report.
     */
    PerfsData data;

    static {
        try {
            InetAddress addr = InetAddress.getLocalHost();
            hostname = addr.getHostName();
        } catch (UnknownHostException e) {
            logger.error("Can't find out hostname", e);
        }
    }

    /**
     * Receives one window's text per cycle; an exception it throws is logged and the loop
     * continues.
     */
    public abstract void probe(String data);

    public PerfsDataCollector(String name, int interval) {
        super(name);
        this.interval = interval;
        data = new PerfsData();
        osbean = ManagementFactory.getOperatingSystemMXBean();
        numOfCPUs = osbean.getAvailableProcessors();
    }

    public static String getHostname() {
        return hostname;
    }

    public void logBytes(int bytes) {
        data._bytes.addAndGet(bytes);
    }

    public void logRouterCalls() {
        data._router_calls.incrementAndGet();
    }

    public void logRpcCall(int timeCost, boolean fail) {
        data._calls.incrementAndGet();
        data._timeCost.addAndGet(timeCost);
        if (fail) {
            data._fails.incrementAndGet();
        }
        data._maxTimeCost = Math.max(data._maxTimeCost, timeCost);
        data._minTimeCost = Math.min(data._minTimeCost, timeCost);
    }


    public void run() {
        while (run) {
            // Swapping before probing means each report covers only the counters gathered since
            // the previous swap.
            PerfsData last = data;
            data = new PerfsData();
            load = osbean.getSystemLoadAverage();
            try {
                probe(last.toString());
            } catch (Exception e) {
                logger.error("Failed to send perfs data:" + data + "," + e.getMessage());
            }

            try {
                // interval is in seconds, so the default of 15 sleeps 15000 ms.
                sleep(interval * 1000);
            } catch (InterruptedException e) {
                logger.error("interrupted", e);
            }
        }
    }

    public void setRun(boolean run) {
        this.run = run;
    }

    public static double getLoad() {
        return load;
    }

    public static int getNumOfCPUs() {
        return numOfCPUs;
    }

    class PerfsData {
        final static String VERSION = "1";
        final static char DELIMITER = '\001';
        long startTime;

        AtomicInteger _calls = new AtomicInteger();
        AtomicInteger _fails = new AtomicInteger();
        AtomicInteger _bytes = new AtomicInteger();
        AtomicInteger _timeCost = new AtomicInteger();
        AtomicInteger _router_calls = new AtomicInteger();

        /**
         * Starts at Integer.MAX_VALUE so the first recorded cost always becomes the minimum.
         */
        int _minTimeCost = Integer.MAX_VALUE;
        int _maxTimeCost = 0;

        PerfsData() {
            startTime = System.currentTimeMillis();
        }

        /**
         * Fields are joined by \001: version, hostname, thread name, average cost, max cost, min
         * cost, calls, bytes and router calls. For example, three calls costing 10, 20 and 30 give
         * an average of 20, min 10 and max 30. With no calls the average, min and calls print 0.
         */
        public String toString() {
            return VERSION + DELIMITER + PerfsDataCollector.hostname
                    + DELIMITER + getName()
                    + DELIMITER + (_timeCost.intValue() / Math.max(1, _calls.intValue()))
                    + DELIMITER + _maxTimeCost
                    + DELIMITER + (_calls.intValue() == 0 ? 0 : _minTimeCost)
                    + DELIMITER + _calls.intValue()
                    + DELIMITER + _bytes.intValue()
                    + DELIMITER + _router_calls.intValue();
        }

    }
}
