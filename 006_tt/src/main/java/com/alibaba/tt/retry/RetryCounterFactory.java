/*
 * Builds retry counters from configured limits and gives callers two ways to react to a failure.
 * Callers report each failed attempt through retryOrThrow or retryOrDiscard, and both log it and
 * then check the counter's shouldRetry. Once that reports false, retryOrThrow rethrows the
 * exception, while retryOrDiscard returns true so the caller can drop the work.
 */
package com.alibaba.tt.retry;

import com.alibaba.tt.util.Config;
import com.alibaba.tt.util.Constant;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory for create {@link RetryCounter} instances based on configuration.
 */
public class RetryCounterFactory {

    private static final Logger LOG = LoggerFactory.getLogger(RetryCounterFactory.class);
    /**
     * Read and trimmed once when the class loads, with defaults of 10 retries and 1000 ms; a
     * non-numeric value makes class initialization fail.
     */
    private static final int maxRetries = Integer.valueOf(
            Config.getWithDefault(Constant.CONF_RETRY_COUNT, "10").trim());
    private static final int retryIntervalMillis = Integer.valueOf(
            Config.getWithDefault(Constant.CONF_RETRY_INTERVAL_MILLS, "1000").trim());

    public static RetryCounter build() {
        // Returns a new counter on every call, so counters are never shared between callers.
        return new RetryCounter(maxRetries, retryIntervalMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Logs the failure and rethrows it once the retries are exhausted.
     *
     * @param opName       operation name. used for logging only.
     * @throws Exception
     */
    public static void retryOrThrow(RetryCounter retryCounter, Exception e, String opName)
            throws Exception {
        LOG.warn(String.format("retry[%s] %s for Exception(%s)", retryCounter.getAttemptTimes(), opName,
                e.getMessage()), e);

        if (!retryCounter.shouldRetry()) {
            LOG.error(String.format("Fatal! retry exausted! %s failed after [%s] retries for Exception(%s)",
                    opName, retryCounter.getMaxRetries(), e.getMessage()), e);
            // Rethrows the same exception object, keeping its type and stack trace; while retries
            // remain, the method returns normally and the caller tries again.
            throw e;
        }
    }

    /**
     * @return true if exceeds max retry times else false.
     */
    public static boolean retryOrDiscard(RetryCounter retryCounter, Exception e, String opName) {
        LOG.warn(String.format("retryOrDiscard retry[%s] %s for Exception(%s)",
                retryCounter.getAttemptTimes(), opName, e.getMessage()), e);

        // The warning above is logged on every call, including the one that ends retrying.
        if (!retryCounter.shouldRetry()) {
            LOG.error(String.format("retryOrDiscard retry exausted! %s failed after [%s] retries for Exception(%s)",
                    opName, retryCounter.getMaxRetries(), e.getMessage()), e);
            return true;
        }
        return false;
    }

}
