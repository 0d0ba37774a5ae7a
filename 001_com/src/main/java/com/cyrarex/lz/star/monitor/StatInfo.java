/*
 * Holds an event counter and the time of the last received log. reset clears only the counter and
 * leaves the log time as it was.
 */
package com.cyrarex.lz.star.monitor;

public class StatInfo {
    private long lastReceivedLogTime;
    private long count;

    /**
     * Starts at 0; update() counts each event, reset() starts again from 0.
     */
    public StatInfo() {
        count = 0;
        lastReceivedLogTime = 0;
    }

    public void update() {
        count++;
    }

    public void setLastReceivedLogTime(long lastReceivedLogTime) {
        this.lastReceivedLogTime = lastReceivedLogTime;
    }

    public long getLastReceivedLogTime() {
        return lastReceivedLogTime;
    }

    public long getCount() {
        return count;
    }

    public void reset() {
        count = 0;
    }
}
