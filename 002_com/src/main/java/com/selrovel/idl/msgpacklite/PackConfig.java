/*
 * Global switch read by MessageWriter; when false, dates go out as epoch milliseconds.
 */
package com.selrovel.idl.msgpacklite;

public final class PackConfig {
    public static boolean SupportWriteDate = false;
}
