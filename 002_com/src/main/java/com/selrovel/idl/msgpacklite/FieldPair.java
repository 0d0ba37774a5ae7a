/*
 * A plain immutable holder of two values, first and second.
 */
package com.selrovel.idl.msgpacklite;

public class FieldPair<A, B> {

    public final A first;
    public final B second;

    public FieldPair(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
