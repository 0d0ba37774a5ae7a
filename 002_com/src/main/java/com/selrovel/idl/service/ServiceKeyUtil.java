package com.selrovel.idl.service;

import com.google.common.base.Strings;
import com.selrovel.rpc.server.conf.ServiceMeta;

/**
 * The service domain of an interface, and the registry key of a call's path. A client calls
 * PATH_START + ["Adaptor" + PATH_SEP] + (alias or domain) + PATH_SEP + (method alias or name); the
 * server registers (alias or domain) + ["_" + service.suffix] + "." + (method alias or name).
 */
public class ServiceKeyUtil {

    public static final String PATH_START = "/r/";

    public static final String PATH_SEP = "/";

    private static final String ADAPTOR = "Adaptor" + PATH_SEP;

    /**
     * The domain is the interface's simple name, e.g. "EchoService".
     */
    public static String getServiceDomainFromClass(String simpleName) {
        return simpleName;
    }

    /**
     * "/r/EchoService/echo" and "/r/Adaptor/EchoService/echo" give "EchoService.echo" (with the
     * server's suffix "s": "EchoService_s.echo"); a path that names no service and method gives null.
     */
    public static String getFull(String uri) {
        if (uri == null || !uri.startsWith(PATH_START)) {
            return null;
        }
        String path = uri.substring(PATH_START.length());
        if (path.startsWith(ADAPTOR)) {
            path = path.substring(ADAPTOR.length());
        }
        int sep = path.indexOf(PATH_SEP);
        if (sep <= 0 || sep != path.lastIndexOf(PATH_SEP) || sep == path.length() - 1) {
            return null;
        }
        String suffix = ServiceMeta.SERVICE_META.getServiceSuffix();
        return path.substring(0, sep) + (Strings.isNullOrEmpty(suffix) ? "" : "_" + suffix) + "." + path.substring(sep + 1);
    }
}
