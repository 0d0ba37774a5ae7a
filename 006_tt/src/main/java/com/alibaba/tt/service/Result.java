/*
 * A value that may not be available yet, with a readiness check.
 */
package com.alibaba.tt.service;

public interface Result {
    boolean isReady ();
    Object getValue ();
}
