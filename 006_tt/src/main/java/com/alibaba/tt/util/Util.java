package com.alibaba.tt.util;

import com.google.gson.Gson;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Process-wide values and helpers: host name and IP, process id, the shared Gson and thread
 * factories for the module's background threads.
 */
public class Util {
    public static final String HOSTNAME;
    public static final String IP;
    public static final Gson gson = new Gson();
    public static final byte[] emptyByteArray = new byte[0];

    static {
        String host = "localhost";
        String ip = "127.0.0.1";
        try {
            InetAddress local = InetAddress.getLocalHost();
            host = local.getHostName();
            ip = local.getHostAddress();
        } catch (Exception ignored) {
        }
        HOSTNAME = host;
        IP = ip;
    }

    /**
     * The pid part of the runtime name "pid@host".
     */
    public static String getProcessID() {
        String name = ManagementFactory.getRuntimeMXBean().getName();
        int at = name.indexOf('@');
        return at > 0 ? name.substring(0, at) : name;
    }

    /**
     * Daemon threads named "name-N", so they never keep the JVM alive.
     */
    public static ThreadFactory newThreadFactory(final String name) {
        final AtomicInteger seq = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name + "-" + seq.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        };
    }
}
