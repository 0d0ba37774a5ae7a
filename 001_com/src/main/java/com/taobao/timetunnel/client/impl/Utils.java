/*
 * Small helpers: an MD5 hex digest, a random UUID without dashes, a thread id label and a fixed
 * marker string.
 */
package com.taobao.timetunnel.client.impl;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class Utils {
    
    public static String getMD5Code(byte[] seq) {
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            algorithm.update(seq);
            byte[] messageDigest = algorithm.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Bytes below 0x10 get a leading zero so each byte gives two hex digits and the
                // 16-byte digest gives 32 characters; for example, 0x0a becomes "0a".
                if (Integer.toHexString(0xFF & messageDigest[i]).length() == 1) {
                    hexString.append("0").append(Integer.toHexString(0xFF & messageDigest[i]));
                } else {
                    hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
                }
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
    
    public static String getUUIDCode() {
        // Removing the four dashes leaves 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }
    
    public static String getThreadId() {
        return "#" + Thread.currentThread().getId();
    }
    
    public static String getNotAckMark() {
        return "#F";
    }
}
