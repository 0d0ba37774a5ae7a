package com.taobao.tair;

/**
 * Stand-in for the Tair client's DataEntry: one stored value as a read answers it.
 */
public class DataEntry {

    private final Object value;

    public DataEntry(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
