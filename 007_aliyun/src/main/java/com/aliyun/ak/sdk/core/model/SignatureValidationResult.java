/*
 * Mutable outcome of a signature check: a failure sets code and message through initErrorInfo, a
 * success sets validated, owner and bid through setters; unset fields keep Java defaults (false,
 * 0, null).
 */
package com.aliyun.ak.sdk.core.model;

/**
 * 签名校验结果：通过时 validated 为 true，并带有 AccessKey 的 owner 和 bid；失败时带有错误码和错误信息
 */
public class SignatureValidationResult {

    private boolean validated;
    private int errorCode;
    private String errorMessage;
    private long accessKeyOwner;
    private String accessKeyBid;

    /**
     * Returns this for one-line chaining and leaves validated alone, so a fresh result carrying an
     * error still reads as not validated.
     */
    public SignatureValidationResult initErrorInfo(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        return this;
    }

    public boolean isValidated() {
        return validated;
    }

    public void setValidated(boolean validated) {
        this.validated = validated;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public long getAccessKeyOwner() {
        return accessKeyOwner;
    }

    public void setAccessKeyOwner(long accessKeyOwner) {
        this.accessKeyOwner = accessKeyOwner;
    }

    public String getAccessKeyBid() {
        return accessKeyBid;
    }

    public void setAccessKeyBid(String accessKeyBid) {
        this.accessKeyBid = accessKeyBid;
    }
}
