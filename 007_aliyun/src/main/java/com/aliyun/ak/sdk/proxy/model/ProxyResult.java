/*
 * Generic envelope Gson fills from the reply's data key; read-only.
 */
package com.aliyun.ak.sdk.proxy.model;

/**
 * 服务返回的结果包装，data 为空表示未找到
 */
public class ProxyResult<T> {

    private T data;

    public T getData() {
        return data;
    }
}
