/*
 * Lifecycle contract: start, stop now, or stop within a given timeout.
 */
package com.alibaba.tt.service;

public interface Service {
    void start ();
    void stop ();
    void stop (long timeout);
}
