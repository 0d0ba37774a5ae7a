/*
 * Sets up the shared logger once, when the class loads, and lets its level be changed at runtime.
 * The static block configures the logger. It then routes Netty's internal logging and the common
 * logger interface to it, so errors from both end up in the same output. Both changeLogLevel
 * methods act on that one shared logger.
 */
package com.selrovel.idl;

import com.taobao.middleware.logger.Level;
import com.taobao.middleware.logger.Logger;
import com.taobao.middleware.logger.LoggerFactory;
import com.taobao.middleware.logger.support.LoggerHelper;

import io.netty.util.internal.logging.InternalLoggerFactory;

public class LoggerManager {

    public static final Logger LOGGER = LoggerFactory.getLogger("com.dingtalk.lwp");

    static {
        // The context class loader is switched to this class's loader during setup and restored in
        // finally, even if setup throws.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            Thread.currentThread().setContextClassLoader(LoggerManager.class.getClassLoader());
            LOGGER.setLevel(Level.INFO);
            LOGGER.activateAppenderWithSizeRolling("lwp", "lwp.log", "UTF-8", "300MB", 10);
            LOGGER.setAdditivity(false);
            try {
                // Async activation is optional; if it throws, setup continues with the remaining
                // steps.
                LOGGER.activateAsync(2048, 60);
            } catch (final Throwable throwable) {
                // ignore exception;
            }
            System.setProperty(LwpConstants.LWP_LOG_PATH, LoggerHelper.getLogpath() + "lwp");
            // Netty loggers created from now on all wrap this logger, so its level governs them
            // too.
            InternalLoggerFactory.setDefaultFactory(new LwpNettyLoggerFactory(LOGGER));
            com.selrovel.idl.common.LoggerFactory
                    .setLogger(new LoggerManager.InnerLogger());
        } finally {
            Thread.currentThread().setContextClassLoader(loader);
        }
    }


    /**
     * Codes 0 to 4 map to DEBUG, INFO, WARN, ERROR and OFF; any other code falls back to INFO, so
     * 7 gives INFO.
     */
    public static String changeLogLevel(int level) {
        switch (level) {
            case 0:
                LOGGER.setLevel(Level.DEBUG);
                return Level.DEBUG.toString();
            case 1:
                LOGGER.setLevel(Level.INFO);
                return Level.INFO.toString();
            case 2:
                LOGGER.setLevel(Level.WARN);
                return Level.WARN.toString();
            case 3:
                LOGGER.setLevel(Level.ERROR);
                return Level.ERROR.toString();
            case 4:
                LOGGER.setLevel(Level.OFF);
                return Level.OFF.toString();
            default:
                LOGGER.setLevel(Level.INFO);
                return Level.INFO.toString();
        }
    }

    public static void changeLogLevel(String levelString) {
        try {
            levelString = changeFatalToOff(levelString);
            Level level = Level.codeOf(levelString.toUpperCase());
            // WARN is set briefly so the change message is written even when the current level is
            // ERROR or OFF; the requested level is set right after.
            LOGGER.setLevel(Level.WARN);
            LOGGER.warn(
                    "change log level to " + level.toString());
            LOGGER.setLevel(level);
        } catch (Throwable t) {
            LOGGER.error("", "change log level failed", t);
        }
    }

    private static String changeFatalToOff(String levelString) {
        if ("FATAL".equalsIgnoreCase(levelString)) {
            return "OFF";
        }
        return levelString;
    }


    static class InnerLogger implements com.selrovel.idl.common.Logger {
        @Override
        public void error(String msg) {
            LoggerManager.LOGGER.error("InnerLogger",msg);
        }

        @Override
        public void error(String msg, Throwable t) {
            LoggerManager.LOGGER.error("InnerLogger",msg,t);
        }
    }

}
