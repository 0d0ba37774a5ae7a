/*
 * Subclasses pass a JCA Mac name; the String overload funnels into the byte[] one, which builds a
 * new Mac per call, keys it and encodes the result. A missing algorithm or rejected key surfaces
 * as an unchecked IllegalStateException.
 */
package com.aliyun.ak.sdk.signature.hmac;

import com.aliyun.ak.sdk.signature.ISignature;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * HMAC 签名：以 UTF-8 编码的 secret 为密钥，对原串计算 HMAC，结果为标准 Base64
 */
public abstract class HmacSignature implements ISignature {

    private final String algorithm;

    protected HmacSignature(String algorithm) {
        this.algorithm = algorithm;
    }

    @Override
    public String doSignature(String secret, String baseString) {
        return doSignature(secret, baseString.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String doSignature(String secret, byte[] baseContent) {
        try {
            // A Mac per call keeps no Mac in the object, so concurrent calls on one signer never
            // share one.
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), algorithm));
            return Base64.encodeBase64String(mac.doFinal(baseContent));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(algorithm + " not available", e);
        }
    }
}
