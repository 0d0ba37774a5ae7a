/*
 * A daemon thread samples the system load average every interval seconds into a static field,
 * which the static getters read from any thread. The CPU count is read once in the constructor.
 * Both fields are static, so they hold the values from whichever instance wrote last.
 */
package com.alibaba.tt.client;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PerfsDataCollector extends Thread {

    static Logger logger = LoggerFactory.getLogger("perfs");

    boolean run = true;
    int interval = 15;

    OperatingSystemMXBean osbean = null;

    static int numOfCPUs = 1;
    /**
     * Stays 0 until the first sample; getSystemLoadAverage returns a negative value where the
     * platform cannot supply one.
     */
    static double load = 0;

    public PerfsDataCollector(String threadName, int interval) {
        super(threadName);
        this.interval = interval;
        setDaemon(true);
        osbean = ManagementFactory.getOperatingSystemMXBean();
        numOfCPUs = osbean.getAvailableProcessors();
    }

    public void run() {
        while (run) {
            load = osbean.getSystemLoadAverage();
            try {
                // interval is in seconds, so 15 gives a 15000 ms sleep. An interrupt is logged and
                // the loop goes on, so setRun(false) takes effect only after the current sleep
                // ends.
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
}
