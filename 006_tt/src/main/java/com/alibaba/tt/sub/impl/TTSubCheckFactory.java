/*
 * Pairs a fresh scheduler with a checkpoint-saving checker behind a proxy; the caller must start
 * it.
 */
package com.alibaba.tt.sub.impl;

public class TTSubCheckFactory {
    public static TTSubCheckProxy createTTSubCheckProxy() {
        TTSubCheckImpl checker = new TTSubCheckImpl();
        TTSubCheckScheduler scheduler = new TTSubCheckScheduler();
        return new TTSubCheckProxy(scheduler, checker);
    }
}
