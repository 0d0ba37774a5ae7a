/*
 * Describes one exposed service method at registration time. It holds the reflected Method and the
 * service instance it is called on, the parameter and return types used for decoding and encoding,
 * whether the call is async or streaming, and the keys the method can be found by. All of this is
 * worked out once in the constructor from reflection, from the method's Alias and Listen.Path
 * annotations and from the service suffix in ServiceMeta, and is then logged. For async methods
 * the trailing observer parameter is removed from parameterTypes, so whoever invokes the method
 * must append an observer.
 */
package com.selrovel.rpc.server.invoke;

import com.selrovel.idl.Alias;
import com.selrovel.idl.LoggerManager;
import com.selrovel.idl.service.SRemote;
import com.selrovel.idl.service.ServiceKeyUtil;
import com.selrovel.protocol.Listen;
import com.google.common.base.Strings;
import com.selrovel.rpc.server.AsyncRpcObserver;
import com.selrovel.rpc.server.StreamObserver;
import com.selrovel.rpc.server.conf.ServiceMeta;
import com.taobao.middleware.logger.Logger;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class MethodSignature {

    private static final Logger logger = LoggerManager.LOGGER;

    /**
     * Primary key: the service domain, an optional "_suffix", then "." and the method name.
     */
    private final String key;
    private final String aliasKey;
    private final String stickyKey;
    private final SRemote service;
    private final Class serviceClass;
    public final Method method;
    /**
     * parameterTypes and returnType are public and are reassigned in the constructor for async
     * methods, so they can differ from the reflected Method's own types.
     */
    public Type[] parameterTypes; //参数类型
    public Type returnType; //返回值类型
    //异步类型的rpc调用
    private final boolean isAsyncRpc;
    private final boolean isStreamRpc;

    public MethodSignature(SRemote service, Class<?> clazz, String serviceAlias, Method method) {
        this.method = method;
        this.service = service;
        this.serviceClass = clazz;
        this.parameterTypes = method.getGenericParameterTypes();
        this.returnType = method.getGenericReturnType();
        if (parameterTypes != null && parameterTypes.length > 0) {
            //last parameter is async rpc or stream type?
            Class lastType;
            // The last parameter's class decides the call style; a parameterized type such as X<Y>
            // is reduced to its raw class X first.
            Type type = parameterTypes[parameterTypes.length - 1];
            if (type instanceof ParameterizedType) {
                Type rawType = ((ParameterizedType)parameterTypes[parameterTypes.length - 1]).getRawType();
                lastType = (Class) rawType;
            } else {
                lastType = (Class) type;
            }
            this.isAsyncRpc = AsyncRpcObserver.class.isAssignableFrom(lastType);
            // For a method (String, int, SomeAsyncObserver) this leaves parameterTypes as [String,
            // int], and returnType becomes the observer class's generic superclass instead of the
            // method's declared return type.
            if (this.isAsyncRpc) {
                Type []newParameterTypes = new Type[parameterTypes.length - 1];
                System.arraycopy(this.parameterTypes, 0, newParameterTypes, 0, parameterTypes.length - 1);
                this.parameterTypes = newParameterTypes;
                this.returnType = lastType.getGenericSuperclass();
            }
            // Checked separately from the async case, so a last parameter may be both; an observer
            // that is only a stream observer stays in parameterTypes.
            this.isStreamRpc = StreamObserver.class.isAssignableFrom(lastType);
        } else {
            this.isAsyncRpc = false;
            this.isStreamRpc = false;
        }

        //key = serviceDomainFromClass.method
        String suffix = ServiceMeta.SERVICE_META.getServiceSuffix();
        String domainName;
        if (Strings.isNullOrEmpty(suffix)) {
            // With domain d, suffix s and method m the key is d_s.m; with no suffix it is d.m.
            domainName = ServiceKeyUtil.getServiceDomainFromClass(clazz.getSimpleName());
        } else {
            domainName = ServiceKeyUtil.getServiceDomainFromClass(clazz.getSimpleName()) + "_" + suffix;
        }
        this.key = domainName + "." + method.getName();
        //alias key
        //alias.method or name.method or domainFromClass.method
        Alias alias = method.getAnnotation(Alias.class);
        // Alias key order: service alias plus @Alias value, service alias plus method name, domain
        // plus @Alias value, otherwise null. The domain and the service alias carry the suffix.
        if (serviceAlias != null) {
            // The alias carries the suffix as the domain does, since the client's path names either.
            String aliasDomain = Strings.isNullOrEmpty(suffix) ? serviceAlias : serviceAlias + "_" + suffix;
            if (alias != null) {
                this.aliasKey = aliasDomain + "." + alias.value();
            } else {
                this.aliasKey = aliasDomain + "." + method.getName();
            }
        } else if (alias != null) {
            this.aliasKey = domainName + "." + alias.value();
        } else {
            this.aliasKey = null;
        }
        //parse sticky
        Listen.Path stickyPath = method.getAnnotation(Listen.Path.class);
        // stickyKey is the Listen.Path value, or null when the method has no such annotation.
        if (stickyPath == null) {
            this.stickyKey = null;
        } else {
            this.stickyKey = stickyPath.value();
        }
        logger.info("[idl_service] " + this.key + " registry, alias_key " + this.aliasKey + ", sticky_key " + this.stickyKey);
    }

    public boolean needReturn() {
        // Because the async branch replaces returnType, async methods give true here even when
        // declared void; the comparison is by identity with void.class.
        return returnType != void.class;
    }

    public <T extends Annotation> T getAnnotation(Class<T> annotationClass) {
        return method.getAnnotation(annotationClass);
    }

    public boolean isAnnotationPresent(Class<? extends Annotation> annotationClass) {
        return method.isAnnotationPresent(annotationClass);
    }

    public String getKey() {
        return key;
    }

    public String getAliasKey() {
        return aliasKey;
    }

    public String getStickyKey() {
        return stickyKey;
    }

    public SRemote getService() {
        return service;
    }

    public Class getServiceClass() {
        return serviceClass;
    }

    public Method getMethod() {
        return method;
    }

    public Type[] getParameterTypes() {
        return parameterTypes;
    }

    public Type getReturnType() {
        return returnType;
    }

    public boolean isAsyncRpc() {
        return isAsyncRpc;
    }

    public boolean isStreamRpc() {
        return isStreamRpc;
    }

}
