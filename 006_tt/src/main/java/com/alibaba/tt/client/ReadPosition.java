/*
 * Wraps the row id bytes that mark a read position; a null row id means no position is set.
 * Equality and hash use the array contents, so two positions with the same bytes are equal.
 * toString decodes with the platform default charset and returns null when unset.
 */
package com.alibaba.tt.client;

import java.io.Serializable;
import java.util.Arrays;

public class ReadPosition implements Serializable {

    private byte[] rowid;

    public ReadPosition() {
        rowid = null;
    }

    public ReadPosition(byte[] rowid) {
        this.rowid = rowid;
    }

    public void update(byte[] rowid) {
        this.rowid = rowid;
    }

    public byte[] current() {
        return rowid;
    }

    public String toString() {
        if (rowid == null) {
            return null;
        }

        return new String(rowid);
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ReadPosition that = (ReadPosition) o;

        if (!Arrays.equals(rowid, that.rowid)) return false;

        return true;
    }

    public int hashCode() {
        return (rowid != null ? Arrays.hashCode(rowid) : 0);
    }
}
