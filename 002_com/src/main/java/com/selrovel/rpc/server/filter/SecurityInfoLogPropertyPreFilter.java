/*
 * Decides each property by its name alone: an excluded name is always dropped, even when it is
 * also included. A null or empty include list lets every name that is not excluded through.
 */
package com.selrovel.rpc.server.filter;

import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.PropertyPreFilter;

import java.util.Arrays;
import java.util.List;

/**
 * Writes a property only when it is not excluded and, if includes are given, included.
 */
public class SecurityInfoLogPropertyPreFilter implements PropertyPreFilter {

    private final List<String> includes;
    private final List<String> excludes;

    public SecurityInfoLogPropertyPreFilter(String[] includes, String[] excludes) {
        this.includes = includes == null ? null : Arrays.asList(includes);
        this.excludes = excludes == null ? null : Arrays.asList(excludes);
    }

    @Override
    public boolean apply(JSONSerializer serializer, Object object, String name) {
        if (excludes != null && excludes.contains(name)) {
            return false;
        }
        // With includes null and excludes ["pwd"], "pwd" is dropped and "name" is written.
        return includes == null || includes.isEmpty() || includes.contains(name);
    }
}
