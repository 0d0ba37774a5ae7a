/*
 * Supplies the JCA name HmacSHA1 to HmacSignature's shared signing code.
 */
package com.aliyun.ak.sdk.signature.hmac;

/**
 * HmacSHA1 签名
 */
public class HmacSha1Signature extends HmacSignature {

    public HmacSha1Signature() {
        super("HmacSHA1");
    }
}
