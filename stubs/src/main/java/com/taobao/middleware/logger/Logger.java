/*
 * Stand-in for the middleware logger (com.taobao.middleware.logger.Logger), which no public registry serves.
 * It hands every line on to slf4j, an error code in front of the message; its own level filters first.
 * Appenders, additivity and asynchronous writing are left to the slf4j binding.
 */
package com.taobao.middleware.logger;

public class Logger {

    private final org.slf4j.Logger delegate;
    private volatile Level level = Level.INFO;

    public Logger(org.slf4j.Logger delegate) {
        this.delegate = delegate;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public boolean isDebugEnabled() {
        return level.compareTo(Level.DEBUG) <= 0 && delegate.isDebugEnabled();
    }

    public boolean isInfoEnabled() {
        return level.compareTo(Level.INFO) <= 0 && delegate.isInfoEnabled();
    }

    public boolean isWarnEnabled() {
        return level.compareTo(Level.WARN) <= 0 && delegate.isWarnEnabled();
    }

    public boolean isErrorEnabled() {
        return level.compareTo(Level.ERROR) <= 0 && delegate.isErrorEnabled();
    }

    public void debug(String msg) {
        if (isDebugEnabled()) delegate.debug(msg);
    }

    public void info(String msg) {
        if (isInfoEnabled()) delegate.info(msg);
    }

    public void warn(String msg) {
        if (isWarnEnabled()) delegate.warn(msg);
    }

    public void warn(String code, String msg) {
        if (isWarnEnabled()) delegate.warn("[{}] {}", code, msg);
    }

    public void warn(String code, String format, Object... args) {
        if (isWarnEnabled()) delegate.warn("[" + code + "] " + format, args);
    }

    public void error(String code, String msg) {
        if (isErrorEnabled()) delegate.error("[{}] {}", code, msg);
    }

    public void error(String code, String msg, Throwable t) {
        if (isErrorEnabled()) delegate.error("[" + code + "] " + msg, t);
    }

    public void error(String code, String format, Object... args) {
        if (isErrorEnabled()) delegate.error("[" + code + "] " + format, args);
    }

    public void activateAppenderWithSizeRolling(String project, String file, String encoding, String size, int backups) {
    }

    public void setAdditivity(boolean additivity) {
    }

    public void activateAsync(int queueSize, int discardingThreshold) {
    }
}
