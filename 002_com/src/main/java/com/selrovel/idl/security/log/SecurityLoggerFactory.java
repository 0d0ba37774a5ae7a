/*
 * Hands out a single SecurityInfoManager, created when this class loads, to every caller.
 */
package com.selrovel.idl.security.log;

public class SecurityLoggerFactory {

    private static final SecurityInfoManager INSTANCE = new SecurityInfoManager();

    public static SecurityInfoManager getInstance() {
        return INSTANCE;
    }
}
