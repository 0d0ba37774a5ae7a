/*
 * Implemented by HmacSignature and Md5Signature; both sign a String's UTF-8 bytes.
 */
package com.aliyun.ak.sdk.signature;

/**
 * 签名算法接口：以 secret 对原串计算签名
 */
public interface ISignature {

    public String doSignature(String secret, String baseString);

    public String doSignature(String secret, byte[] baseContent);
}
