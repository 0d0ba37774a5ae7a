package com.selrovel.protocol;

/**
 * Minimal precondition checks. The methods here are implemented just according to the need,
 * so the implementation is NOT universal.
 */
public class Preconditions {

    /**
     * No trimming, so a whitespace-only string passes as non-empty.
     */
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static void checkArgument(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Throws NullPointerException and not IllegalArgumentException.
     */
    public static void checkNotNull(Object reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
    }

    public static void checkState(boolean expression, String message) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }
}
