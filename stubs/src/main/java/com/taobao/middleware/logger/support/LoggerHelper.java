/*
 * Stand-in for the middleware logger's LoggerHelper (com.taobao.middleware.logger.support).
 */
package com.taobao.middleware.logger.support;

import java.io.File;

public class LoggerHelper {

    /** The folder logs go to, ending with a separator: -Dlogger.path, else ~/logs/. */
    public static String getLogpath() {
        String path = System.getProperty("logger.path", System.getProperty("user.home") + File.separator + "logs");
        return path.endsWith(File.separator) ? path : path + File.separator;
    }
}
