/*
 * Computes CRC32C checksums of byte arrays and checks them against hexadecimal strings under a
 * VerifyCheckSumStrategy. Each thread reuses one PureJavaCrc32C from a ThreadLocal, reset before
 * every use, so threads never share checksum state. verifyCheckSum parses the expected value,
 * computes the actual one through getCrcAsLong, and lets the strategy decide the result.
 */
package com.alibaba.timetunnel.utils;

import com.alibaba.timetunnel.crc.PureJavaCrc32C;
import com.alibaba.timetunnel.crc.TTCrcException;
import com.alibaba.timetunnel.crc.VerifyCheckSumStrategy;

import java.util.zip.Checksum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrcUtils {

    private static final Logger log = LoggerFactory.getLogger(CrcUtils.class);

    /************************
     * class define
     ************************/
    /** A CRC32C checksum */
    final static ThreadLocal<Checksum> checksumThreadLocal = new ThreadLocal<Checksum>() {
        // Runs once per thread, on that thread's first get.
        protected Checksum initialValue() {
            return new PureJavaCrc32C();
        }
    };

    /************************
     * static method part
     ************************/

    /**
     * Compute the CRC value for this entity.
     * 
     * @return The CRC32C value for the content of the entity as a hexadecimal string.
     */
    public static String getCrcAsString(byte[] payload) throws TTCrcException {
        // Gives lowercase hex without leading zeros, so 0x0000abcd becomes "abcd"; verifyCheckSum
        // reads such strings back with Long.parseLong in base 16.
        return Long.toHexString(getCrcAsLong(payload));
    }

    public static long getCrcAsLong(byte[] payload) throws TTCrcException {
        if (payload == null) {
            throw new TTCrcException("bytes is null. can't cal crc value");
        }
        Checksum checksum = checksumThreadLocal.get();
        // The instance is reused, so without reset the previous payload would carry into this
        // value.
        checksum.reset();
        checksum.update(payload, 0, payload.length);
        return checksum.getValue();
    }

    public static boolean verifyCheckSum(byte[] payload, String checksumValue, VerifyCheckSumStrategy mode)
                                                                                                           throws TTCrcException {
        return verifyCheckSum(payload, checksumValue, mode, "");
    }

    public static boolean verifyCheckSum(byte[] payload, String checksumValue, VerifyCheckSumStrategy mode,
                                         String rowDetail) throws TTCrcException {
        if (mode == VerifyCheckSumStrategy.none) {
            return true;
        }

        boolean success = false;
        long value;
        try {
            value = Long.parseLong(checksumValue, 16);
        } catch (Exception e) {
            // An unparsable or null checksum string is only logged and counts as a pass, even
            // under fail.
            log.warn(String.format("checkSumValue(%s) is not valid. %s", checksumValue, rowDetail));
            return true;
        }
        try {
            long calculated = getCrcAsLong(payload);
            if (calculated == value) {
                success = true;
            } else {
                if (mode == VerifyCheckSumStrategy.ignore) {
                    log.warn("verifyCheckSum ignore fail; " + rowDetail + " calculated=" + calculated + " => value="
                             + value);
                }
            }
        } catch (TTCrcException e) {
            // A null payload ends up here: it is logged, success stays false, and only fail turns
            // that into false.
            log.error("verifyCheckSum " + rowDetail + " has Exception:" + e.getMessage(), e);
        }

        // Under fail the result is whether the values matched; under ignore it is always true,
        // with a warning logged on mismatch.
        return !(mode == VerifyCheckSumStrategy.fail) || success;
    }
}
