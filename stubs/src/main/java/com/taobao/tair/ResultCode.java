package com.taobao.tair;

/**
 * Stand-in for the Tair client's ResultCode: whether a call found and changed data.
 */
public enum ResultCode {
    SUCCESS, DATA_NOT_EXISTS
}
