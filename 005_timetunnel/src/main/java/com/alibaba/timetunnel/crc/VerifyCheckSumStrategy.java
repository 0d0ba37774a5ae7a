/*
 * Chooses what CrcUtils.verifyCheckSum returns when a checksum is wrong, parsed from a text mode
 * by getVerifyCheckSumStrategy.
 */
package com.alibaba.timetunnel.crc;

import com.google.common.base.Strings;

/**
 * 校验checkSum时的策略
 */
public enum VerifyCheckSumStrategy {

    /**
     * 校验checksum有误时，仅打印warn日志
     */
    ignore,

    /**
     * 校验checksum有误时，报错
     */
    fail,

    /**
     * 不做校验
     */
    none;

    /**
     * Matching ignores case, and both "none" and "no" select none. Null, empty and unknown text
     * fall back to fail: for example "IGNORE" gives ignore while "off" gives fail.
     */
    public static VerifyCheckSumStrategy getVerifyCheckSumStrategy(String mode) {
        if (Strings.isNullOrEmpty(mode)) {
            return VerifyCheckSumStrategy.fail;
        }
        if ("ignore".equalsIgnoreCase(mode)) {
            return VerifyCheckSumStrategy.ignore;
        }

        if ("none".equalsIgnoreCase(mode) || "no".equalsIgnoreCase(mode)) {
            return VerifyCheckSumStrategy.none;
        }

        return VerifyCheckSumStrategy.fail;
    }
}
