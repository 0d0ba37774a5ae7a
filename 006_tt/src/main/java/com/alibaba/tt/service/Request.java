/*
 * A unit of work whose execute reports success and may be interrupted.
 */
package com.alibaba.tt.service;

public interface Request {
    boolean execute () throws InterruptedException;
}
