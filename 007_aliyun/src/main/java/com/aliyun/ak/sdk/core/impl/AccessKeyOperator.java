/*
 * Adds write operations to AccessKeyReader: each change goes to the backend through the inherited
 * akClient, and status updates and deletes then evict the cached entry for that key id so the next
 * read reloads it.
 */
package com.aliyun.ak.sdk.core.impl;

import com.aliyun.ak.sdk.core.IAccessKeyOperator;
import com.aliyun.ak.sdk.core.model.AccessKeyInfo;
import com.aliyun.ak.sdk.core.model.AccessKeyStatus;
import com.aliyun.ak.sdk.proxy.model.CreateAccessKeyRequest;

/**
 * AccessKeyOperator 的修改操作通过 akClient 代理到相应的服务执行，修改后清除本地对应的缓存
 * 
 *
 */
public class AccessKeyOperator extends AccessKeyReader implements IAccessKeyOperator {

    /**
     * 通过服务代理创建 AccessKey
     */
    @Override
    public AccessKeyInfo createAccessKey(long uid, String bid) throws Exception {
        CreateAccessKeyRequest request = new CreateAccessKeyRequest();
        request.setUserId(uid);
        request.setBid(bid);
        return akClient.createAccessKey(request);
    }

    @Override
    public void updateAccessKeyStatus(long uid, String accessKeyId, AccessKeyStatus accessKeyStatus)
            throws Exception {
        akClient.updateAccessKeyStatus(uid, accessKeyId, accessKeyStatus);

		// Runs only after the backend call returns, so a failed call leaves the cache alone; only
		// the token-less key "k:<id>" is evicted.
		if (cacheEnabled) {
			cacheProvider.removeFromCache(buildCacheKey(accessKeyId));
		}
    }

    @Override
    public void deleteAccessKey(long uid, String accessKeyId) throws Exception {
        akClient.deleteAccessKey(uid, accessKeyId);

		if (cacheEnabled) {
			cacheProvider.removeFromCache(buildCacheKey(accessKeyId));
		}
    }

}
