/*
 * Holds the log switch as an immutable flag fixed at construction; LwpSecurityGlobalConfig fills
 * it from a system property.
 */
package com.selrovel.idl.utils;

/**
 * Process-wide LWP settings.
 */
public class GlobalProperties {

    private final boolean logSwitch;

    public GlobalProperties(boolean logSwitch) {
        this.logSwitch = logSwitch;
    }

    public boolean isLogSwitch() {
        return logSwitch;
    }
}
