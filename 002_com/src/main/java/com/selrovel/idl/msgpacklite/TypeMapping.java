/*
 * Shared type-marker values; NIL matches the MessagePack nil format byte.
 */
package com.selrovel.idl.msgpacklite;

public interface TypeMapping {

    public static final int NIL = 0xc0;

    public static final int DATE = 0xc1;

}
