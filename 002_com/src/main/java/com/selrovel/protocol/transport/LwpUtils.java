/*
 * Holds process-wide values for the protocol: the local IPv4 address as text and as a number, the
 * process id, a shared wheel timer and a message-id generator. Each id joins a prefix fixed at
 * class load with a hex counter. The prefix is made of the hex ip, the hex pid and the hex start
 * time, so ids differ within one process.
 */
package com.selrovel.protocol.transport;

import com.google.common.base.Preconditions;

import io.netty.util.HashedWheelTimer;
import io.netty.util.concurrent.DefaultThreadFactory;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicLong;

/**
 * <pre>
 *
 * Utilities for lwp protocol
 *
 * </pre>
 */
public class LwpUtils {

    private final static String START_TIME = Long.toHexString(System.currentTimeMillis());

    private final static AtomicLong ID_GEN = new AtomicLong();

    private static String ip = null;

    private static long ipLong = 0L;

    private static String MID_PREFIX = null;

    static {
        // Any failure in this block, including getLocalIp rejecting a zero address, leaves the
        // prefix unset.
        try {
            ip = InetAddress.getLocalHost().getHostAddress();
            String[] atoms = ip.split("\\.");
            for (int i = 3; i>= 0; i--) {
                ipLong |= Long.parseLong(atoms[3 - i]) << (i * 8);
            }
            MID_PREFIX = Long.toHexString(getLocalIp()) + "_" + Long.toHexString(currentPid()) + "_" + START_TIME;
        } catch (Throwable ignored) {
            //ignored
        }
    }

    public static long getLocalIp() {
        Preconditions.checkArgument(ipLong > 0, "ip address less then 0");
        return ipLong;
    }

    public static String getLocalIpString() {
        return ip;
    }

    public static int currentPid() {
        RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
        String info = runtime.getName();
        int index = info.indexOf("@");
        // Reads the pid from the runtime name, conventionally pid@host, and returns -1 when there
        // is no @.
        if (index != -1) return Integer.parseInt(info.substring(0, index));
        return -1;
    }

    /**
     * generate a new message id from the local ip, pid, start time and a sequence
     * @return current message id String
     */
    public static String genMessageId() {
        // The counter starts at 1, so the 26th id ends in _1a.
        String seq = Long.toHexString(ID_GEN.incrementAndGet());
        return MID_PREFIX + "_" + seq;
    }

    public static final HashedWheelTimer HASHING_TIMER =
            new HashedWheelTimer(new DefaultThreadFactory("lwp-hash-timer"));

    public static void main(String[] args) {
        System.out.println(genMessageId());
    }

}
