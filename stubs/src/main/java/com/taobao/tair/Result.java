package com.taobao.tair;

/**
 * Stand-in for the Tair client's Result: the outcome of a read, with the value found (null when
 * there is none).
 */
public class Result<V> {

    private final V value;

    public Result(V value) {
        this.value = value;
    }

    public V getValue() {
        return value;
    }
}
