/*
 * Enums written by MessageWriter must implement this; valueOf supplies the integer written.
 */
package com.selrovel.idl.msgpacklite;

public interface PackEnum {
    public int valueOf();
}
