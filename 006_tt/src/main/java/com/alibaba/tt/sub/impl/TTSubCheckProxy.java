/*
 * Presents a checker and a scheduler as one object. check wraps the result in a request, puts it
 * on the scheduler's queue and returns. start and stop drive the scheduler's worker thread.
 */
package com.alibaba.tt.sub.impl;

import com.alibaba.tt.service.Result;
import com.alibaba.tt.service.Scheduler;
import com.alibaba.tt.service.Service;
import com.alibaba.tt.sub.TTSubCheck;

public class TTSubCheckProxy implements TTSubCheck, Service {
    private final TTSubCheck checker;
    private final Scheduler scheduler;

    public TTSubCheckProxy(Scheduler scheduler, TTSubCheck checker) {
        this.checker = checker;
        this.scheduler = scheduler;
    }

    /**
     * Returns true whether or not the queued check later succeeds; the real check runs on the
     * scheduler thread.
     */
    @Override
    public boolean check(Result result) throws InterruptedException {
        TTSubCheckRequest request = new TTSubCheckRequest(result, checker);
        scheduler.invoke(request);
        return true;
    }

    @Override
    public void start() {
        scheduler.start();
    }

    @Override
    public void stop() {
        scheduler.stop();
    }

    @Override
    public void stop(long time) {
        scheduler.stop(time);
    }
}
