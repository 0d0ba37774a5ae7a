/*
 * Descriptor for one method; alias, when set, replaces the name in the call path.
 */
package com.selrovel.idl.rpcclient;

import java.lang.reflect.Method;
import java.lang.reflect.Type;

public class RpcServiceMethod {
    public String name;
    public String alias;
    public Method method;
    public Type returnType;
}
