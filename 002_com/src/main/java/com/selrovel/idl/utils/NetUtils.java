/*
 * Returns the local host's IP text by delegating to LwpUtils.
 */
package com.selrovel.idl.utils;

import com.selrovel.protocol.transport.LwpUtils;

public class NetUtils {

    public static String getHostIp() {
        return LwpUtils.getLocalIpString();
    }
}
