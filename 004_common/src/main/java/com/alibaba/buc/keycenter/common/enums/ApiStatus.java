/*
 * Lists the states an API can be in, each with a fixed integer code; the codes do not follow
 * declaration order, so lookups go by value.
 */
package com.alibaba.buc.keycenter.common.enums;

public enum ApiStatus {
    CREATED(0),
    MODIFING(6),
    DELETE(7),
    AUDITING(1),
    AUDIT_SUCCESS(2),
    AUDIT_FAILED(3),
    PRE_PUBLISHING(8),
    PRE_PUBLISHED(4),
    PRE_PUBLISH_FAILED(10),
    PUBLISHING(11),
    PUBLISH_FAILED(12),
    PUBLISHED(5),
    PAUSE(13),

    FROZEN(99);

    private int value;

    ApiStatus(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    /**
     * Scans every constant; a code with no match, such as 9, returns null.
     */
    public static ApiStatus get(int statusCode) {
        for (ApiStatus as : ApiStatus.values()) {
            if (as.value() == statusCode) {
                return as;
            }
        }
        return null;
    }
}
