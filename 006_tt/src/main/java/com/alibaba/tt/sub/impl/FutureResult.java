/*
 * A result filled in later: isReady turns true once setResult stores the inner result, and
 * getValue delegates to that result, so calling it before setResult throws a NullPointerException.
 */
package com.alibaba.tt.sub.impl;

import com.alibaba.tt.service.Result;

import java.util.concurrent.atomic.AtomicBoolean;

public class FutureResult implements Result {
    private Result result;
    private AtomicBoolean ready = new AtomicBoolean(false);

    public void setResult(Result result) {
        this.result = result;
        ready.set(true);
    }

    public Object getValue() {
        return result.getValue();
    }

    public boolean isReady() {
        return ready.get();
    }
}
