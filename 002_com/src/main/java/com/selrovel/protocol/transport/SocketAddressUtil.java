/*
 * Static helpers built on Guava. getAddress and getLocalIp give text, ipToBytes and intToIp
 * convert between dotted text and numbers, and the two to-bytes methods write values most
 * significant byte first.
 */
package com.selrovel.protocol.transport;

import com.google.common.net.InetAddresses;
import com.google.common.primitives.Ints;
import com.google.common.primitives.Shorts;

import java.net.InetSocketAddress;
import java.net.SocketAddress;

/**
 * Addresses as text and as big-endian bytes.
 */
public final class SocketAddressUtil {

    /**
     * The IP of an inet socket address, else the address as text.
     */
    public static String getAddress(SocketAddress address) {
        if (address instanceof InetSocketAddress) {
            return ((InetSocketAddress) address).getAddress().getHostAddress();
        }
        return String.valueOf(address);
    }

    public static String getLocalIp() {
        return LwpUtils.getLocalIpString();
    }

    public static byte[] ipToBytes(String ip) {
        // InetAddresses.forString accepts only IP literals and throws IllegalArgumentException for
        // host names, so no DNS lookup happens.
        return InetAddresses.forString(ip).getAddress();
    }

    public static String intToIp(int ip) {
        // For example, 0x0A000001 becomes 10.0.0.1.
        return InetAddresses.fromInteger(ip).getHostAddress();
    }

    public static byte[] intToBytes(int value) {
        return Ints.toByteArray(value);
    }

    public static byte[] shortToBytes(short value) {
        return Shorts.toByteArray(value);
    }

    private SocketAddressUtil() {
    }
}
