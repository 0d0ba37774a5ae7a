/*
 * Argument guards that throw at once: IllegalArgumentException with the caller's message for a
 * false condition, and a NullPointerException without a message for a null reference.
 */
package com.alibaba.buc.keycenter.common.util;

public class Preconditions {

    public static void checkArgument(boolean expression, String errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

    public static void checkNotNull(Object reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
    }
}
