package com.selrovel.idl.utils;

import com.selrovel.idl.LwpConstants;

/**
 * The global settings, read from system properties under the config's data id
 * (lwp.idl.global.config): ".logSwitch" (default on).
 */
public class LwpSecurityGlobalConfig {

    public static GlobalProperties getGlobalProperties() {
        return new GlobalProperties(Boolean.parseBoolean(
                System.getProperty(LwpConstants.LWP_GLOBAL_CONFIG_DATA_ID + ".logSwitch", "true")));
    }
}
