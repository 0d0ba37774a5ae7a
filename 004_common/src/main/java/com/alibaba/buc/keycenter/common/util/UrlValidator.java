/*
 * Decides whether a string is an absolute web address, returning false instead of throwing for
 * null or unparseable input.
 */
package com.alibaba.buc.keycenter.common.util;

import java.net.URI;
import java.net.URISyntaxException;

public class UrlValidator {

    /**
     * An absolute http or https URL with a host.
     */
    public static boolean isValidate(String url) {
        if (url == null) {
            return false;
        }
        try {
            URI uri = new URI(url);
            return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                    && uri.getHost() != null;
        } catch (URISyntaxException e) {
            return false;
        }
    }
}
