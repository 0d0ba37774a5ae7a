/*
 * Supplies the JCA name HmacSHA256 to HmacSignature's shared signing code.
 */
package com.aliyun.ak.sdk.signature.hmac;

/**
 * HmacSHA256 签名
 */
public class HmacSha256Signature extends HmacSignature {

    public HmacSha256Signature() {
        super("HmacSHA256");
    }
}
