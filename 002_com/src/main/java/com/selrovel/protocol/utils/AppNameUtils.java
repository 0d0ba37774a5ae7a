package com.selrovel.protocol.utils;

/**
 * The name of this application, from -Dproject.name.
 */
public class AppNameUtils {

    public static String getAppName() {
        return System.getProperty("project.name");
    }
}
