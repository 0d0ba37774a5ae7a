/*
 * Tracks how many retries one operation has left. A caller checks shouldRetry, spends a retry with
 * useRetry and waits with sleepUntilNextRetry before trying again. getAttemptTimes counts the
 * first attempt as well.
 */
package com.alibaba.tt.retry;

import java.util.concurrent.TimeUnit;

/**
 * Counts the retries left for one operation and sleeps a fixed interval between them.
 */
public class RetryCounter {
    private final int maxRetries;
    private int retriesRemaining;
    private final int retryIntervalMillis;
    private final TimeUnit timeUnit;

    public RetryCounter(int maxRetries, int retryIntervalMillis, TimeUnit timeUnit) {
        this.maxRetries = maxRetries;
        this.retriesRemaining = maxRetries;
        this.retryIntervalMillis = retryIntervalMillis;
        this.timeUnit = timeUnit;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public void sleepUntilNextRetry() throws InterruptedException {
        // The interval is counted in timeUnit, so a value of 2 with TimeUnit.SECONDS sleeps two
        // seconds.
        timeUnit.sleep(retryIntervalMillis);
    }

    public boolean shouldRetry() {
        return retriesRemaining > 0;
    }

    public void useRetry() {
        retriesRemaining--;
    }

    public int getAttemptTimes() {
        // With 3 retries and one used, this gives 3 - 2 + 1 = 2: the first try plus one retry.
        return maxRetries - retriesRemaining + 1;
    }
}
