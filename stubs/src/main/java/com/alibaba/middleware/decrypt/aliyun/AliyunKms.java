/*
 * Stand-in for the cloud key service's private-key decryption (com.alibaba.middleware.decrypt.aliyun.AliyunKms),
 * which no public registry serves and no server here offers: the key file is read as it is (a plain PEM key).
 */
package com.alibaba.middleware.decrypt.aliyun;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AliyunKms {

    public static InputStream decryptPrivateKey(String encryptedKeyPath) throws IOException {
        return new FileInputStream(encryptedKeyPath);
    }
}
