/*
 * Unlike HmacSignature it uses a plain digest: the secret's bytes are fed first and the content
 * second, and the 16-byte MD5 becomes 32 hex characters.
 */
package com.aliyun.ak.sdk.signature.md5;

import com.aliyun.ak.sdk.signature.ISignature;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * MD5 签名：对 secret 与其后的原串（均为 UTF-8）计算 MD5，结果为小写十六进制
 */
public class Md5Signature implements ISignature {

    @Override
    public String doSignature(String secret, String baseString) {
        return doSignature(secret, baseString.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String doSignature(String secret, byte[] baseContent) {
        // A new digest per call, so no state carries between signatures.
        MessageDigest md5 = DigestUtils.getMd5Digest();
        md5.update(secret.getBytes(StandardCharsets.UTF_8));
        return Hex.encodeHexString(md5.digest(baseContent));
    }
}
