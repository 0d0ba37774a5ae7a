/*
 * Spring factory that builds a client proxy for an RPC interface. setInterfaceName checks the
 * interface and records its metadata and annotations, and setServiceContext supplies the context.
 * afterPropertiesSet then indexes the methods, resolves the service domain and gets the proxy from
 * RpcProxyFactory, which getObject returns. Both setters must run before afterPropertiesSet; a
 * missing context makes init fail with a NullPointerException at getDomain.
 */
package com.selrovel.idl.rpcclient;

import com.selrovel.idl.Alias;
import com.selrovel.idl.AppName;
import com.selrovel.idl.service.SClient;
import com.selrovel.idl.service.SRemote;
import com.selrovel.idl.service.ServiceKeyUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

public class RpcClientService implements FactoryBean, InitializingBean {

    @Override
    public Object getObject() throws Exception {
        return serviceMeta.targetObject;
    }

    @Override
    public Class<?> getObjectType() {
        // Before setInterfaceName has run the interface is unknown, so the factory's own class is
        // reported.
        if (null == serviceMeta.interfaceClazz) {
            return RpcClientService.class;
        }
        return serviceMeta.interfaceClazz;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        init();
    }

    private RpcServiceMeta serviceMeta = new RpcServiceMeta();

    private RpcServiceContext serviceContext;

    public void setInterfaceName(String interfaceName) {
        setInterfaceName(interfaceName, null);
    }

    /**
     * A given class takes the place of the name lookup; the name is resolved only when the class
     * is null, but it is stored as given either way. Only interfaces extending SRemote or SClient
     * are accepted.
     */
    public void setInterfaceName(String interfaceName, Class<?> interfaceClazz) {
        try {
            Class<?> clazz = interfaceClazz;
            if (clazz == null) {
                clazz = Class.forName(interfaceName);
            }
            if (!clazz.isInterface()) {
                throw new IllegalArgumentException("Not a interface: " + clazz);
            }
            if (!SRemote.class.isAssignableFrom(clazz) && !SClient.class.isAssignableFrom(clazz)) {
                throw new IllegalArgumentException("Not a RPC client interface: " + clazz);
            }
            serviceMeta.interfaceClazz = clazz;
            serviceMeta.interfaceName = interfaceName;
            serviceMeta.serviceKey = ServiceKeyUtil.getServiceDomainFromClass(clazz.getSimpleName());
            // A missing @AppName or @Alias leaves the field null, which getRpcUrl reads as no
            // Adaptor prefix and as using the service key.
            AppName appNameAnnotation = clazz.getAnnotation(AppName.class);
            String appName = null;
            if (appNameAnnotation != null) {
                appName = appNameAnnotation.value();
            }
            serviceMeta.appName = appName;

            Alias alias = clazz.getAnnotation(Alias.class);
            String serviceAlias = null;
            if (alias != null) {
                serviceAlias = alias.value();
            }
            serviceMeta.serviceAlias = serviceAlias;
        } catch (ClassNotFoundException e) {
            // The checked lookup failure becomes an unchecked IllegalArgumentException that
            // carries the name.
            throw new IllegalArgumentException("class not found: " + interfaceName);
        }
    }

    public void setServiceContext(RpcServiceContext serviceContext) {
        this.serviceContext = serviceContext;
    }

    private void init() {
        serviceMeta.serviceContext = serviceContext;
        // getDeclaredMethods returns only methods declared on this interface, not inherited ones.
        Method[] methods = serviceMeta.interfaceClazz.getDeclaredMethods();
        for (Method m : methods) {
            int mdf = m.getModifiers();
            if (Modifier.isPublic(mdf) && !Modifier.isStatic(mdf)) {
                RpcServiceMethod serviceMethod = new RpcServiceMethod();
                serviceMethod.name = m.getName();
                Alias alias = m.getAnnotation(Alias.class);
                String methodAlias = null;
                if (alias != null) {
                    methodAlias = alias.value();
                }
                serviceMethod.alias = methodAlias;
                serviceMethod.method = m;

                serviceMethod.returnType = m.getGenericReturnType();
                // Keyed by name, so with overloads the last method enumerated replaces the earlier
                // ones.
                serviceMeta.methods.put(serviceMethod.name, serviceMethod);
            }
        }
        serviceMeta.serviceDomain = serviceContext.getDomain(serviceMeta.serviceKey);
        serviceMeta.targetObject = RpcProxyFactory.get(serviceMeta);
    }
}
