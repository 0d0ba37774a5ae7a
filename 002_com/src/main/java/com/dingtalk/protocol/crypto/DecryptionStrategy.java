package com.dingtalk.protocol.crypto;

import java.io.IOException;
import java.io.InputStream;

/**
 * 解密策略，不同的解密策略加解密私钥的方式不同
 */
public interface DecryptionStrategy {

    /**
     * 解密私钥
     *
     * @param privateKeyEncryptPath 加密私钥的路径
     * @param client 是否为客户端私钥
     * @return 解密后的私钥输入流
     * @throws IOException
     */
    InputStream decryptPrivateKey(String privateKeyEncryptPath, boolean client) throws IOException;
}
