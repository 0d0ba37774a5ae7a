/*
 * Mutable metadata for one client interface. RpcClientService fills it, passes it to
 * RpcServiceProxy, and getRpcUrl reads it; methods maps each public method name to its descriptor.
 */
package com.selrovel.idl.rpcclient;

import java.util.HashMap;
import java.util.Map;

class RpcServiceMeta {
    public String interfaceName;
    public Class<?> interfaceClazz;
    public RpcServiceContext serviceContext;
    public Object targetObject;
    public String serviceKey;
    public String serviceDomain;
    public String appName;
    public String serviceAlias;
    public final Map<String,RpcServiceMethod> methods = new HashMap<String, RpcServiceMethod>();
}
