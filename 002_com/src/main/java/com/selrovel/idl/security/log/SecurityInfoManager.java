/*
 * Appends each SecurityLog as one JSON line to security.log, in the folder named by the LWP log
 * path property or else the working directory. The lock makes writes on one instance happen one at
 * a time. The file is opened in append mode and closed on every call.
 */
package com.selrovel.idl.security.log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.selrovel.idl.LwpConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes each audit record as one JSON line to security.log in the LWP log folder.
 */
public class SecurityInfoManager {

    public synchronized void log(SecurityLog securityLog) throws IOException {
        File dir = new File(System.getProperty(LwpConstants.LWP_LOG_PATH, "."));
        dir.mkdirs();
        OutputStream out = new FileOutputStream(new File(dir, "security.log"), true);
        try {
            out.write((JSON.toJSONString(securityLog, null, new SerializerFeature[0]) + "\n").getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }
}
