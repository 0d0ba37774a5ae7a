/*
 * Adapts Netty's internal logging to the middleware Logger. Each public overload builds a
 * FormattingTuple with of() and passes it to the private sink for its level. Trace calls go to the
 * debug sink, and trace is enabled exactly when debug is. Debug and info write one string, with
 * any throwable appended as text. Warn and error pass the code "netty" and hand the throwable over
 * separately.
 */
package com.selrovel.idl;

import com.taobao.middleware.logger.Logger;

import io.netty.util.internal.logging.AbstractInternalLogger;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

/**
 * Netty's logging handed on to the lwp logger, so its level applies to Netty too. Trace counts as
 * debug; warnings and errors carry the code "netty".
 */
public class LwpNettyLogger extends AbstractInternalLogger {

    private static final String CODE = "netty";

    private final Logger log;

    public LwpNettyLogger(Logger log) {
        // Passes "netty" as the name that Netty's base logger reports.
        super(CODE);
        this.log = log;
    }

    private static String text(FormattingTuple tuple) {
        // Only the throwable's toString is appended, not its stack trace, because the debug and
        // info calls here take a single string.
        return tuple.getThrowable() == null ? tuple.getMessage() : tuple.getMessage() + " " + tuple.getThrowable();
    }

    private void debug(FormattingTuple tuple) {
        // The level check saves only the concatenation in text, because of() has already filled
        // the placeholders by the time this runs.
        if (log.isDebugEnabled()) log.debug(text(tuple));
    }

    private void info(FormattingTuple tuple) {
        if (log.isInfoEnabled()) log.info(text(tuple));
    }

    private void warn(FormattingTuple tuple) {
        if (tuple.getThrowable() == null) log.warn(CODE, tuple.getMessage());
        else log.warn(CODE, "{}", tuple.getMessage(), tuple.getThrowable());
    }

    private void error(FormattingTuple tuple) {
        if (tuple.getThrowable() == null) log.error(CODE, tuple.getMessage());
        else log.error(CODE, tuple.getMessage(), tuple.getThrowable());
    }

    /**
     * Fills each {} from args in order. A Throwable left over as the last argument becomes the
     * tuple's throwable: of("id {}", 7, ex) gives the message "id 7" and the throwable ex. A call
     * with only a message comes here with an empty array.
     */
    private static FormattingTuple of(String msg, Object... args) {
        return MessageFormatter.arrayFormat(msg, args);
    }

    /**
     * The message is kept unformatted, so any {} in it stays literal, and the throwable is carried
     * alongside.
     */
    private static FormattingTuple of(String msg, Throwable t) {
        return new FormattingTuple(msg, null, t);
    }

    public boolean isTraceEnabled() { return log.isDebugEnabled(); }
    public void trace(String msg) { debug(of(msg)); }
    public void trace(String format, Object arg) { debug(of(format, arg)); }
    public void trace(String format, Object argA, Object argB) { debug(of(format, argA, argB)); }
    public void trace(String format, Object... arguments) { debug(of(format, arguments)); }
    public void trace(String msg, Throwable t) { debug(of(msg, t)); }

    public boolean isDebugEnabled() { return log.isDebugEnabled(); }
    public void debug(String msg) { debug(of(msg)); }
    public void debug(String format, Object arg) { debug(of(format, arg)); }
    public void debug(String format, Object argA, Object argB) { debug(of(format, argA, argB)); }
    public void debug(String format, Object... arguments) { debug(of(format, arguments)); }
    public void debug(String msg, Throwable t) { debug(of(msg, t)); }

    public boolean isInfoEnabled() { return log.isInfoEnabled(); }
    public void info(String msg) { info(of(msg)); }
    public void info(String format, Object arg) { info(of(format, arg)); }
    public void info(String format, Object argA, Object argB) { info(of(format, argA, argB)); }
    public void info(String format, Object... arguments) { info(of(format, arguments)); }
    public void info(String msg, Throwable t) { info(of(msg, t)); }

    public boolean isWarnEnabled() { return log.isWarnEnabled(); }
    public void warn(String msg) { warn(of(msg)); }
    public void warn(String format, Object arg) { warn(of(format, arg)); }
    public void warn(String format, Object argA, Object argB) { warn(of(format, argA, argB)); }
    public void warn(String format, Object... arguments) { warn(of(format, arguments)); }
    public void warn(String msg, Throwable t) { warn(of(msg, t)); }

    public boolean isErrorEnabled() { return log.isErrorEnabled(); }
    public void error(String msg) { error(of(msg)); }
    public void error(String format, Object arg) { error(of(format, arg)); }
    public void error(String format, Object argA, Object argB) { error(of(format, argA, argB)); }
    public void error(String format, Object... arguments) { error(of(format, arguments)); }
    public void error(String msg, Throwable t) { error(of(msg, t)); }
}
