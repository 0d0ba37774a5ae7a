package com.aliyun.ak.sdk.core.model;

/**
 * AccessKey 的状态，只有 ENABLED 的 AccessKey 可通过 OpenAPI 签名校验
 */
public enum AccessKeyStatus {
    ENABLED, DISABLED
}
