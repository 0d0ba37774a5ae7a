package com.selrovel.idl.spas;

import com.selrovel.idl.LwpConstants;

/**
 * Spas check settings, read from system properties under the config's data id.
 */
public class SpasAuthConfig {

    /**
     * -Dlwp.idl.security.spas.auth.config.oncePerConnection=true: a connection is checked on its
     * first request only.
     */
    public static boolean isOnlyAuthOncePerConnection() {
        return Boolean.getBoolean(LwpConstants.LWP_SECURITY_SPAS_AUTH_CONFIG_DATA_ID + ".oncePerConnection");
    }
}
