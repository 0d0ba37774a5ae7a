/*
 * Stand-in for the middleware logger's LoggerFactory (com.taobao.middleware.logger): loggers over slf4j.
 */
package com.taobao.middleware.logger;

public class LoggerFactory {

    public static Logger getLogger(String name) {
        return new Logger(org.slf4j.LoggerFactory.getLogger(name));
    }
}
