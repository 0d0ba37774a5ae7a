/*
 * Resolves the local host's IP address and the hardware address of the interface bound to it
 * during class initialisation and keeps both as constants. The getters therefore never repeat the
 * lookup, and any exception during a lookup becomes an empty string.
 */
package com.alibaba.buc.keycenter.common.util;

import java.net.InetAddress;
import java.net.NetworkInterface;

/**
 * This host's address and hardware address, looked up once and sent along with each request;
 * "" where unknown.
 */
public class NetworkUtils {

    private static final String IP = ip();
    private static final String MAC = mac();

    public static String getIp() {
        return IP;
    }

    public static String getMac() {
        return MAC;
    }

    private static String ip() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            return "";
        }
    }

    private static String mac() {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(InetAddress.getLocalHost());
            // getByInetAddress gives null when no interface carries the address, and
            // getHardwareAddress may itself return null; either case ends as an empty string.
            byte[] mac = networkInterface == null ? null : networkInterface.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mac.length; i++) {
                // Each byte becomes two upper-case hex digits, with a dash before every byte after
                // the first: bytes 0x0A, 0x1B give "0A-1B".
                sb.append(String.format(i == 0 ? "%02X" : "-%02X", mac[i]));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
