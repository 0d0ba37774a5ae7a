/*
 * Supplies the JCA name HmacMD5 to HmacSignature's shared signing code.
 */
package com.aliyun.ak.sdk.signature.hmac;

/**
 * HmacMD5 签名
 */
public class HmacMd5Signature extends HmacSignature {

    public HmacMd5Signature() {
        super("HmacMD5");
    }
}
