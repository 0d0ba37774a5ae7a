package com.aliyun.ak.sdk.core;

import com.aliyun.ak.sdk.core.model.AccessKeyInfo;

import java.util.List;

/**
 * 对 AccessKey 中的信息进行读取的抽象接口，相应的实现可能在内部提供缓存机制来提高查询效率
 * 
 * 参见 {@link com.aliyun.ak.sdk.core.impl.AccessKeyReader}
 * 
 *
 */
public interface IAccessKeyReader {

    /**
     * 获取 AccessKeyId 对应的信息
     * 
     * @param accessKeyId
     * @return
     * @throws Exception
     */
    public AccessKeyInfo getAccessKeyInfo(String accessKeyId) throws Exception;

    /**
     * 获取 AccessKeyId 和 securityToken 对应的信息，securityToken 将被作为缓存获取的目标key，如为空时，
     * 使用key进行获取，行为等同于 {@link #getAccessKeyInfo(String)}
     * 
     * @param accessKeyId
     * @param securityToken
     * @return
     * @throws Exception
     */
    public AccessKeyInfo getAccessKeyInfo(String accessKeyId, String securityToken) throws Exception;

	/**
	 * 获取用户指定业务（或平台）的所有有效 AccessKey 信息
	 * 
	 * @param uid
	 * @param bid
	 * @return
	 * @throws Exception
	 */
	public List<AccessKeyInfo> getAccessKeyList(long uid, String bid) throws Exception;

	/**
	 * 获取用户指定业务（或平台）的当前指定的有效 AccessKey 信息
	 * 
	 * @param uid
	 * @param bid
	 * @return
	 * @throws Exception
	 */
	public AccessKeyInfo getAvailableAccessKeyInfo(long uid, String bid) throws Exception;
	
	/**
	 * 设置 securityToken 的缓存时间到秒级
	 * 
	 * @param expireSecond
	 */
	public void setSecurityTokenExpireSecond(long expireSecond);

	/**
	 * 设置 securityToken 的缓存时间到分钟级
	 * 
	 * @param expireMinute
	 */
	public void setSecurityTokenExpireMinute(long expireMinute);
}
