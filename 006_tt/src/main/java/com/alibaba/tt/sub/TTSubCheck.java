package com.alibaba.tt.sub;

import com.alibaba.tt.service.Result;

/**
 * Checks a Result that may still be pending, so the check can block.
 */
public interface TTSubCheck {
    // true 为校验通过
    // false 为校验失败
    public boolean check(Result result) throws InterruptedException;
}
