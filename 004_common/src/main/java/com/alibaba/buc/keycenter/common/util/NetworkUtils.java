package com.alibaba.buc.keycenter.common.util;

import java.net.InetAddress;
import java.net.NetworkInterface;

/**
 * This host's address and hardware address, sent along with each request; "" where unknown.
 */
public class NetworkUtils {

    public static String getIp() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getMac() {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(InetAddress.getLocalHost());
            byte[] mac = networkInterface == null ? null : networkInterface.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mac.length; i++) {
                sb.append(String.format(i == 0 ? "%02X" : "-%02X", mac[i]));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
