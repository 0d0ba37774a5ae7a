package com.aliyun.ak.sdk.core;

import com.aliyun.ak.sdk.core.model.StsAccessKey;

/**
 * 对服务器提供的临时凭证信息进行获取操作，如有缓存，在内部实现
 * 
 *
 */
public interface IStsAccessKeyReader {

    /**
     * 获取 AccessKeyId 对应的信息
     * 
     * @param accessKeyId
     * @return
     * @throws Exception
     */
    public StsAccessKey getAccessKeyInfo(String accessKeyId) throws Exception;
}
