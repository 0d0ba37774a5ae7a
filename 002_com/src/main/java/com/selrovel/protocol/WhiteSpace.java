package com.selrovel.protocol;

import java.util.Arrays;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * Joins header value parts with a space and splits them back at any run of whitespace.
 */
public final class WhiteSpace {

    private static final Pattern SPACES = Pattern.compile("\\s+");

    public static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(part);
        }
        return sb.toString();
    }

    public static Iterator<String> split(String value) {
        String trimmed = value.trim();
        return Arrays.asList(trimmed.isEmpty() ? new String[0] : SPACES.split(trimmed)).iterator();
    }

    private WhiteSpace() {
    }
}
