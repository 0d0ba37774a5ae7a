package com.aliyun.ak.sdk.core;

import com.aliyun.ak.sdk.core.model.AccessKeyInfo;
import com.aliyun.ak.sdk.core.model.AccessKeyStatus;

/**
 * 对 AccessKey 中的可变信息执行修改操作，如状态等
 * 
 *
 */
public interface IAccessKeyOperator {

	/**
	 * 为用户在指定业务（或平台）下创建 AccessKey
	 * 
	 * @param uid
	 * @param bid
	 * @return
	 * @throws Exception
	 */
	public AccessKeyInfo createAccessKey(long uid, String bid) throws Exception;

	/**
	 * 更新用户的 AccessKey 的状态
	 * 
	 * @param uid
	 * @param accessKeyId
	 * @param accessKeyStatus
	 * @throws Exception
	 */
	public void updateAccessKeyStatus(long uid, String accessKeyId,
			AccessKeyStatus accessKeyStatus) throws Exception;

	/**
	 * 删除用户的 AccessKey
	 * 
	 * @param uid
	 * @param accessKeyId
	 * @throws Exception
	 */
	public void deleteAccessKey(long uid, String accessKeyId) throws Exception;

}
