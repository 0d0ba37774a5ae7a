/*
 * Builds a client proxy without Spring by running RpcClientService through the container's steps:
 * set the context and the interface, call afterPropertiesSet, then return getObject.
 */
package com.selrovel.idl.rpcclient;

public class RpcClientServiceBuilder {

    public static Object build(String interfaceName, RpcServiceContext serviceContext) throws Exception {
        return build(interfaceName, null, serviceContext);
    }

    public static Object build(String interfaceName, Class<?> interfaceClazz, RpcServiceContext serviceContext)
            throws Exception {
        RpcClientService rpcClientService = new RpcClientService();
        rpcClientService.setServiceContext(serviceContext);
        rpcClientService.setInterfaceName(interfaceName, interfaceClazz);
        rpcClientService.afterPropertiesSet();
        return rpcClientService.getObject();
    }

}
