/*
 * Decrypts a private key file through AliyunKms.decryptPrivateKey; the client flag is ignored, so
 * both key kinds take the same call.
 */
package com.dingtalk.protocol.crypto;

import com.alibaba.middleware.decrypt.aliyun.AliyunKms;

import java.io.IOException;
import java.io.InputStream;

/**
 * 面向Edas
 */
public class EdasDecryptionStrategy implements DecryptionStrategy {
    @Override
    public InputStream decryptPrivateKey(String privateKeyEncryptPath, boolean forClient) throws IOException {
        return AliyunKms.decryptPrivateKey(privateKeyEncryptPath);
    }
}
