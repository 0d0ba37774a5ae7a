package com.aliyun.ak.sdk.core.model;

/**
 * 用户在某业务下的服务状态，由 IUserServiceStatusReader 返回
 */
public class UserServiceStatusInfo {
}
