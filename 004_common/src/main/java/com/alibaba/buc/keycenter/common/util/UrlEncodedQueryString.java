/*
 * Splits a URI's query with the HTTP client library's UTF-8 parser and groups the decoded values
 * under their parameter names.
 */
package com.alibaba.buc.keycenter.common.util;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * The decoded query parameters of a URI, one list of values per name, in order.
 */
public class UrlEncodedQueryString {
    /**
     * A LinkedHashMap keeps names in the order they first appear in the query.
     */
    private final Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();

    public static UrlEncodedQueryString parse(URI uri) {
        UrlEncodedQueryString queryString = new UrlEncodedQueryString();
        for (NameValuePair pair : URLEncodedUtils.parse(uri, Consts.UTF_8)) {
            // A repeated name appends to its existing list, so "a=1&a=2" maps a to [1, 2].
            List<String> values = queryString.map.get(pair.getName());
            if (values == null) {
                values = new ArrayList<String>();
                queryString.map.put(pair.getName(), values);
            }
            // A name without "=" arrives with a null value and is stored as "", so no list holds
            // null.
            values.add(pair.getValue() == null ? "" : pair.getValue());
        }
        return queryString;
    }

    /**
     * The live map is returned, so a caller's changes alter this object.
     */
    public Map<String, List<String>> getMap() {
        return map;
    }
}
