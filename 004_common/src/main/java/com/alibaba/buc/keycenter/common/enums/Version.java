/*
 * Maps version strings such as "2.0" to constants; toString returns that string, so printing V2
 * gives "2.0".
 */
package com.alibaba.buc.keycenter.common.enums;

import com.alibaba.buc.keycenter.common.util.Preconditions;

public enum Version {
    V3("3.0"),
    V2("2.0"),
    V1("1.0"),
    V09("0.9");

    private String value;

    Version(String value) {
        this.value = value;
    }

    /**
     * Null goes to Preconditions.checkNotNull first. Matching is case-insensitive but otherwise
     * exact, so "2" throws IllegalArgumentException rather than matching "2.0".
     */
    public static Version fromValue(String value) {
        Preconditions.checkNotNull(value);
        for (Version version : Version.values()) {
            if (value.equalsIgnoreCase(version.value)) {
                return version;
            }
        }

        throw new IllegalArgumentException(
                value + " does not have a valid mapping in Version");
    }


    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
