package com.selrovel.idl.security.log;

import com.selrovel.idl.LwpConstants;

/**
 * Security log switches, read from system properties under the config's data id
 * (lwp.idl.security.log.config): ".logSwitch" (default off), ".urls" (comma-separated path
 * prefixes; unset logs every path), ".errorLogSwitch" (default on).
 */
public class SecurityLogConfig {

    private static final String PREFIX = LwpConstants.LWP_SECURITY_LOG_CONFIG_DATA_ID;

    public static boolean isLogSwitch() {
        return Boolean.getBoolean(PREFIX + ".logSwitch");
    }

    public static boolean isErrorLogSwitch() {
        return Boolean.parseBoolean(System.getProperty(PREFIX + ".errorLogSwitch", "true"));
    }

    public static boolean requestMatched(String url) {
        String urls = System.getProperty(PREFIX + ".urls");
        if (urls == null) {
            return true;
        }
        for (String prefix : urls.split(",")) {
            if (url != null && !prefix.trim().isEmpty() && url.startsWith(prefix.trim())) {
                return true;
            }
        }
        return false;
    }
}
