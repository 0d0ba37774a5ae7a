/*
 * A result known at construction: isReady is always true, and getValue returns the given value.
 */
package com.alibaba.tt.sub.impl;

import com.alibaba.tt.service.Result;

public class ResultImpl implements Result {

    private final Object value;

    public ResultImpl (Object value) {
        this.value = value;
    }

    public Object getValue() {
        return  this.value;
    }

    public boolean isReady() {
        return true;
    }

}
