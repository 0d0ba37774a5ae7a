/*
 * Lists the four algorithms; parse maps " hmac-sha256 " to HMAC_SHA256.
 */
package com.aliyun.ak.sdk.signature;

/**
 * 签名类型
 */
public enum SignatureType {
    MD5, HMAC_MD5, HMAC_SHA1, HMAC_SHA256;

    /**
     * 解析签名类型，不区分大小写，接受枚举名（HMAC_SHA1）和连字符形式（HMAC-SHA1）；无法识别时抛出 IllegalArgumentException
     */
    public static SignatureType parseSignatureType(String signatureType) {
        // A null argument fails at trim with NullPointerException.
        return valueOf(signatureType.trim().toUpperCase().replace('-', '_'));
    }
}
