/*
 * Computes the HmacSHA256 of the string to sign, keyed by the UTF-8 bytes of the secret, and
 * returns it as standard Base64 text.
 */
package com.alibaba.buc.keycenter.common;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.Consts;

/**
 * HmacSHA256 of the string to sign, keyed by the secret, as standard Base64 text.
 */
public class Signer {
    private static final String ALGORITHM = "HmacSHA256";

    public static String createSignature(byte[] stringToSign, String secretKey) throws IOException {
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(secretKey.getBytes(Consts.UTF_8), ALGORITHM));
            return Base64.encodeBase64String(mac.doFinal(stringToSign));
        } catch (GeneralSecurityException e) {
            // A missing algorithm or an unusable key is rethrown as IOException, so callers handle
            // a single checked exception.
            throw new IOException(e);
        }
    }
}
