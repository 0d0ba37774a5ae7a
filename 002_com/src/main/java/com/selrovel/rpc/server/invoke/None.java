/*
 * A marker type whose private constructor leaves NONE as its only instance.
 */
package com.selrovel.rpc.server.invoke;

public class None {

    private None() {

    }

    public static final None NONE = new None();


}
