/*
 * Reads AccessKey records from the backend through akClient and, while cacheEnabled is true,
 * memoizes them in the inherited cacheProvider under keys from the buildCacheKey overloads.
 * Single-key reads are cached until the key's own expireTime and reject keys already expired;
 * token reads use securityTokenExpireSecond; user lists get no TTL. akClient must be set before
 * any load, and init() must run before cached reads so a provider exists.
 */
package com.aliyun.ak.sdk.core.impl;

import com.aliyun.ak.sdk.cache.impl.MemoryCache;
import com.aliyun.ak.sdk.core.IAccessKeyReader;
import com.aliyun.ak.sdk.core.model.AccessKeyInfo;
import com.aliyun.ak.sdk.core.model.AccessKeyStatus;
import com.aliyun.ak.sdk.proxy.AkClient;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * AccessKeyReader 可以通过 init() 方法进行初始化，如果调用者未设置缓存容器，则设置默认缓存容器。
 * 该容器对请求的 accessKeyId 进行缓存，分有限时间缓存和永久缓存两种策略。
 * 
 *
 */
public class AccessKeyReader extends BaseCacheSupport<AccessKeyInfo> implements IAccessKeyReader {

	// akClient 用于与签名的后台服务进行通讯
	protected AkClient akClient = null;

	/**
	 * Token cache lifetime in seconds; the default 0, or any negative value, caches token entries
	 * with no TTL.
	 */
	protected long securityTokenExpireSecond;

	public void setAkClient(AkClient akClient) {
		this.akClient = akClient;
	}

	// --- 生成签名时获取 Secret 相关的方法 ---

	/**
	 * 根据 accessKeyId 获取 AccessKeyInfo
	 */
	@Override
	public AccessKeyInfo getAccessKeyInfo(String accessKeyId) throws Exception {

		// A hit is returned without rechecking expireTime; the TTL passed to saveToCache is what
		// removes an expired key.
		if (cacheEnabled) {
			String cacheKey = buildCacheKey(accessKeyId);
			AccessKeyInfo accessKeyInfo = cacheProvider.getFromCache(cacheKey);
			if (null == accessKeyInfo) {
				accessKeyInfo = loadAccessKeyInfo(accessKeyId);
				if (null != accessKeyInfo) {
					if (accessKeyInfo.getExpireTime() > 0) {
						// expireTime is epoch milliseconds and the division truncates: 90,500 ms
						// left gives a 90 s TTL, while 800 ms left gives 0 and the key is
						// rejected.
						long cacheSecond = (accessKeyInfo.getExpireTime() - System.currentTimeMillis()) / 1000;
						if (cacheSecond <= 0) {
							// 已过期!不允许签名调用!
							throw new IOException("expired accessKeyId: " + accessKeyId);
						}
						cacheProvider.saveToCache(cacheKey, accessKeyInfo, cacheSecond);

					} else {
						// A non-positive expireTime means no expiry, so the entry is stored with
						// no TTL.
						cacheProvider.saveToCache(cacheKey, accessKeyInfo);
					}
				}
			}
			return accessKeyInfo;
		}
		AccessKeyInfo accessKeyInfo = loadAccessKeyInfo(accessKeyId);
		// loadAccessKeyInfo throws instead of returning null, so accessKeyInfo is non-null here.
		if (accessKeyInfo.getExpireTime() > 0 && (accessKeyInfo.getExpireTime() - System.currentTimeMillis()) / 1000 <= 0) {
			// 已过期!不允许签名调用!
			throw new IOException("expired accessKeyId: " + accessKeyId);
		}
		return accessKeyInfo;
	}

	/**
	 * 根据给予的 accessKeyId 和 securityToken 获取 AccessKeyInfo，如果未发现 securityToken 或者 没有设置上述
	 * securityTokenExpireSecond，则缓存不设过期时间，否则按 securityTokenExpireSecond 缓存。
	 */
	@Override
	public AccessKeyInfo getAccessKeyInfo(String accessKeyId, String securityToken) throws Exception {

		if (cacheEnabled) {
			// With an empty token this is the same "k:<id>" entry the single-argument read uses;
			// this path applies no expireTime check.
			String cacheKey = buildCacheKey(accessKeyId, securityToken);
			AccessKeyInfo accessKeyInfo = cacheProvider.getFromCache(cacheKey);
			if (null == accessKeyInfo) {
				accessKeyInfo = loadAccessKeyInfo(accessKeyId, securityToken);
				if (null != accessKeyInfo) {
					// A TTL applies only when a token is given and the setting is positive, e.g.
					// setSecurityTokenExpireMinute(10) gives 600 s.
					if (StringUtils.isEmpty(securityToken) || securityTokenExpireSecond <= 0) {
						cacheProvider.saveToCache(cacheKey, accessKeyInfo);

					} else {

						cacheProvider.saveToCache(cacheKey, accessKeyInfo, securityTokenExpireSecond);
					}
				}
			}
			return accessKeyInfo;
		}
		return loadAccessKeyInfo(accessKeyId, securityToken);
	}

	/**
	 * 获取uid在平台bid的全部accesskey信息
	 */
	@Override
	public List<AccessKeyInfo> getAccessKeyList(long uid, String bid) throws Exception {

		if (cacheEnabled) {
			String cacheKey = buildCacheKey(uid, bid);
			List<AccessKeyInfo> accessKeyList = cacheProvider.getListFromCache(cacheKey);
			if (null == accessKeyList) {
				accessKeyList = loadUserAccessKeyList(uid, bid);
				if (null != accessKeyList) {
					cacheProvider.saveListToCache(cacheKey, accessKeyList);
				}
			}
			return accessKeyList;
		}
		return loadUserAccessKeyList(uid, bid);
	}

	/**
	 * 获取uid在平台bid的可用accesskey信息
	 */
	@Override
	public AccessKeyInfo getAvailableAccessKeyInfo(long uid, String bid) throws Exception {
		// The first ENABLED key is taken as current, so the result follows the order in which
		// akClient returns them.
		List<AccessKeyInfo> userAccessKeyList = getAccessKeyList(uid, bid);
		if (null != userAccessKeyList && userAccessKeyList.size() > 0) {
			// 取第一个为当前可用
			return userAccessKeyList.get(0);
		}
		throw new IOException("no active accessKey found for user: " + uid);
	}

	@Override
	public void setSecurityTokenExpireSecond(long expireSecond) {
		this.securityTokenExpireSecond = expireSecond;
	}

	@Override
	public void setSecurityTokenExpireMinute(long expireMinute) {
		this.securityTokenExpireSecond = expireMinute * 60;
	}

	public String buildCacheKey(String accessKeyId) {
		return buildCacheKey(accessKeyId, null);
	}

	/**
	 * An empty or null token yields "k:abc", otherwise "k:abc_st:t1" for token t1, so token-less
	 * lookups share one entry per id.
	 */
	public String buildCacheKey(String accessKeyId, String securityToken) {
		if (StringUtils.isEmpty(securityToken)) {
			StringBuilder keyBuilder = new StringBuilder();
			keyBuilder.append("k:").append(accessKeyId);
			return keyBuilder.toString();
		}
		StringBuilder keyBuilder = new StringBuilder();
		keyBuilder.append("k:").append(accessKeyId).append("_st:").append(securityToken);
		return keyBuilder.toString();

	}

	/**
	 * uid 42 with bid "b1" gives "u:42_b:b1"; the prefix keeps list keys apart from "k:" keys.
	 */
	public String buildCacheKey(long uid, String bid) {
		StringBuilder keyBuilder = new StringBuilder();
		keyBuilder.append("u:").append(uid).append("_b:").append(bid);
		return keyBuilder.toString();
	}

	// --- 以下方法为从服务中获取对应的数据 ---

	// 从后台服务获取accessKeyId对应的信息
	private AccessKeyInfo loadAccessKeyInfo(String accessKeyId) throws Exception {
		return loadAccessKeyInfo(accessKeyId, null);
	}

	// 从后台服务获取accessKeyId对应的信息
	private AccessKeyInfo loadAccessKeyInfo(String accessKeyId, String securityToken) throws Exception {
		// A null result is turned into an IOException, so callers never get null from here.
		final AccessKeyInfo accessKeyInfo = akClient.getAccessKeyInfo(accessKeyId, securityToken);
		if (null != accessKeyInfo) {
			return accessKeyInfo;
		}
		throw new IOException("not existing accessKeyId: " + accessKeyId);
	}

	// 从后台服务获取uid用户在业务bid的全部的accessKey信息
	private List<AccessKeyInfo> loadUserAccessKeyList(long uid, String bid) throws Exception {
		// Only ENABLED keys are requested; a null or empty result throws, so an empty list is
		// never cached from this load.
		List<AccessKeyInfo> userAccessKeyList = akClient.getUserAccessKeyList(uid, bid, AccessKeyStatus.ENABLED);
		if (null != userAccessKeyList && userAccessKeyList.size() > 0) {
			return userAccessKeyList;
		}
		throw new IOException("no accessKey found for user: " + uid);
	}

	// --- 以下为缓存方法 ---

	public void init() throws Exception {
		if (false == cacheEnabled) {
			return;
		}
		// 如果没有指定缓存容器，使用默认的缓存容器
		if (cacheProvider == null) {
			// A provider set through setCacheProvider before init() is kept; the default
			// MemoryCache only fills a gap.
			MemoryCache<AccessKeyInfo> memoryCache = new MemoryCache<AccessKeyInfo>();
			memoryCache.init();
			cacheProvider = memoryCache;
		}
	}
}
