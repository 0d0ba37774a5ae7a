/*
 * Declares one lookup returning a user's service status for a uid and bid.
 */
package com.aliyun.ak.sdk.core;

import com.aliyun.ak.sdk.core.model.UserServiceStatusInfo;

/**
 * 对用户相关信息进行获取，如为业务提供方，服务状态等
 * 
 *
 */
public interface IUserServiceStatusReader {
	
	public UserServiceStatusInfo getUserServiceStatus(long uid, String bid) throws Exception;

}
