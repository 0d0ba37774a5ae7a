/*
 * Saves an acked offset to CheckPoint once its result is ready, and returns false until then so
 * the scheduler retries.
 */
package com.alibaba.tt.sub.impl;

import com.alibaba.tt.service.Result;
import com.alibaba.tt.sub.TTSubCheck;

public class TTSubCheckImpl implements TTSubCheck {
    @Override
    public boolean check(Result result) {
        if (!result.isReady()) {
            return false;
        }
        CheckPoint.save((OffsetWrapper) result.getValue());
        return true;
    }
}
