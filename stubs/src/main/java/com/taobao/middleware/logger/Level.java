/*
 * Stand-in for the middleware logger's Level (com.taobao.middleware.logger), which no public registry serves.
 */
package com.taobao.middleware.logger;

public enum Level {
    DEBUG, INFO, WARN, ERROR, OFF;

    public static Level codeOf(String code) {
        return valueOf(code);
    }
}
