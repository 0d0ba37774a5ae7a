/*
 * Allows startup only when the enable.pandora.lwp system property is true, then defaults wire and
 * access logging to forbidden.
 */
package com.selrovel.protocol;

import com.google.common.base.Strings;
import com.taobao.pandora.api.service.Context;
import com.taobao.pandora.api.service.Initializer;

public class LwpInitializer implements Initializer {
    @Override
    public boolean permitStartup(Context context) {
        if (Boolean.getBoolean("enable.pandora.lwp")) {
            // Only unset or empty values are filled, so an explicit setting is kept.
            if (Strings.isNullOrEmpty(System.getProperty("wire.log.forbidden"))) {
                System.setProperty("wire.log.forbidden", "true");
            }
            if (Strings.isNullOrEmpty(System.getProperty("access.log.forbidden"))) {
                System.setProperty("access.log.forbidden", "true");
            }
            return true;
        }
        return false;
    }
}
