/*
 * Fetches temporary access keys through akClient and, while caching is on, keeps each under
 * "sts:<id>" until the credential's own expireTime. Both the cached and uncached loads reject a
 * key with under one second left, and a missing key also throws IOException. init() must run
 * before cached reads so a provider exists when none was set.
 */
package com.aliyun.ak.sdk.core.impl;

import com.aliyun.ak.sdk.cache.impl.MemoryCache;
import com.aliyun.ak.sdk.core.IStsAccessKeyReader;
import com.aliyun.ak.sdk.core.model.StsAccessKey;
import com.aliyun.ak.sdk.proxy.AkClient;

import java.io.IOException;

/**
 * StsAccessKeyReader 可以通过 init() 方法进行初始化，如果调用者未设置缓存容器，则设置默认缓存容器。
 * 该容器对请求的 accessKeyId 进行缓存，缓存时间截止到临时凭证的过期时间。
 * 
 *
 */
public class StsAccessKeyReader extends BaseCacheSupport<StsAccessKey> implements IStsAccessKeyReader {

	// akClient 用于与签名的后台服务进行通讯
	protected AkClient akClient = null;

	public void setAkClient(AkClient akClient) {
		this.akClient = akClient;
	}

	// --- 生成签名时获取 Secret 相关的方法 ---

	/**
	 * 根据 accessKeyId 获取 StsAccessKey
	 */
	@Override
	public StsAccessKey getAccessKeyInfo(String accessKeyId) throws Exception {

		if (cacheEnabled) {
			String cacheKey = buildCacheKey(accessKeyId);
			// A hit is returned without rechecking expiry; this relies on the TTL set below.
			StsAccessKey stsAccessKey = cacheProvider.getFromCache(cacheKey);
			if (null == stsAccessKey) {
				stsAccessKey = loadStsAccessKey(accessKeyId);
				if (null != stsAccessKey) {
					// expireTime is epoch milliseconds: 45,900 ms left gives a 45 s TTL, while 900
					// ms left gives 0 and is rejected.
					long cachedSeconds = (stsAccessKey.getExpireTime() - System.currentTimeMillis()) / 1000;
					if (cachedSeconds <= 0) {
						// 已过期!不允许签名调用!
						throw new IOException("expired stsAccessKeyId: " + accessKeyId);
					}
					cacheProvider.saveToCache(cacheKey, stsAccessKey, cachedSeconds);
				}
			}
			return stsAccessKey;
		}
		StsAccessKey stsAccessKey = loadStsAccessKey(accessKeyId);
		if ((stsAccessKey.getExpireTime() - System.currentTimeMillis()) / 1000 <= 0) {
			// 已过期!不允许签名调用!
			throw new IOException("expired stsAccessKeyId: " + accessKeyId);
		}
		return stsAccessKey;
	}

	public String buildCacheKey(String accessKeyId) {
		StringBuilder keyBuilder = new StringBuilder();
		keyBuilder.append("sts:").append(accessKeyId);
		return keyBuilder.toString();
	}

	// --- 以下方法为从服务中获取对应的数据 ---

	// 从后台服务获取accessKeyId对应的信息
	private StsAccessKey loadStsAccessKey(String accessKeyId) throws Exception {
		// The backend response's getData() is cast to StsAccessKey; a null payload becomes
		// IOException.
		StsAccessKey stsAccessKey = (StsAccessKey) akClient.getStsAccessKey(accessKeyId).getData();
		if (null != stsAccessKey) {
			return stsAccessKey;
		}
		throw new IOException("not existing accessKeyId :" + accessKeyId);
	}

	public void init() throws Exception {
		if (false == cacheEnabled) {
			return;
		}
		// 如果没有指定缓存容器，使用默认的缓存容器
		if (cacheProvider == null) {
			MemoryCache<StsAccessKey> memoryCache = new MemoryCache<StsAccessKey>();
			memoryCache.init();
			cacheProvider = memoryCache;
		}
	}
}
