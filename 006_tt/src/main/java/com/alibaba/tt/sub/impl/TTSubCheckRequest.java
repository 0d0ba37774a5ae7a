/*
 * Defers one check by holding a result and the checker to apply to it. The boolean from execute
 * tells the scheduler whether the request is done.
 */
package com.alibaba.tt.sub.impl;

import com.alibaba.tt.service.Request;
import com.alibaba.tt.service.Result;
import com.alibaba.tt.sub.TTSubCheck;

public class TTSubCheckRequest implements Request {
    private final Result result;
    private final TTSubCheck checker;

    public TTSubCheckRequest(Result result, TTSubCheck checker) {
        this.result = result;
        this.checker = checker;
    }

    @Override
    public boolean execute() throws InterruptedException {
        return checker.check(result);
    }
}
