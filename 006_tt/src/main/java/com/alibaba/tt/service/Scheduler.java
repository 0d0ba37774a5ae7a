/*
 * A startable, stoppable service that runs submitted requests; invoking may block interruptibly.
 */
package com.alibaba.tt.service;

public interface Scheduler extends Service {
    void invoke (Request req) throws InterruptedException;
}
