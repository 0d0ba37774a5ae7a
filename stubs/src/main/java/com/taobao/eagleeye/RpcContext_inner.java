/*
 * Stand-in for the tracing context of EagleEye (com.taobao.eagleeye.RpcContext_inner), which no public registry
 * serves: one call's trace id, rpc id, user data and local attributes.
 */
package com.taobao.eagleeye;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class RpcContext_inner {

    final RpcContext_inner parent;
    final String traceId;
    final String rpcId;
    final Map<String, String> userData;
    final Map<String, String> localAttributes = new ConcurrentHashMap<String, String>();
    final AtomicInteger children = new AtomicInteger();

    RpcContext_inner(RpcContext_inner parent, String traceId, String rpcId, Map<String, String> userData) {
        this.parent = parent;
        this.traceId = traceId;
        this.rpcId = rpcId;
        this.userData = userData;
    }

    /** The user data as "key=value" pairs joined by '&'. */
    public String exportPrintableUserData() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : userData.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    public Map<String, String> getLocalAttributeMap() {
        return localAttributes;
    }
}
