/*
 * Converts strings to and from Base64 text with commons-codec, using UTF-8 unless a charset is
 * passed.
 */
package com.alibaba.buc.keycenter.common.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.commons.codec.binary.Base64;

public class Base64Utils {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String encode(String data) throws UnsupportedEncodingException {
        return encode(data, UTF_8);
    }

    /**
     * Uses the URL-safe alphabet ('-' and '_' in place of '+' and '/') with no '=' padding. The
     * same charset encodes the input and decodes the output text.
     */
    public static String encode(String data, Charset charset) throws UnsupportedEncodingException {
        return new String(Base64.encodeBase64URLSafe(data.getBytes(charset.name())), charset.name());
    }

    public static String decode(String base64String) throws UnsupportedEncodingException {
        return decode(base64String, UTF_8);
    }

    /**
     * commons-codec decoding accepts both the standard and the URL-safe alphabets, so encode's
     * output round-trips here.
     */
    public static String decode(String base64String, Charset charset) throws UnsupportedEncodingException {
        byte[] decodeBase64 = Base64.decodeBase64(base64String.getBytes(charset.name()));
        return new String(decodeBase64, charset.name());
    }

    /**
     * Same as the String variant, but it skips converting the input text to bytes.
     */
    public static String decode(byte[] base64Data, Charset charset) throws UnsupportedEncodingException {
        byte[] decodeBase64 = Base64.decodeBase64(base64Data);
        return new String(decodeBase64, charset.name());
    }
}
