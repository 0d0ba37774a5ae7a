/*
 * Pins CrcUtils to CRC-32C: "123456789" is the standard check input, and its CRC-32C is e3069283.
 * An empty array gives 0. Under the fail strategy, verifyCheckSum rejects a mismatching checksum.
 * Under ignore and none, it accepts a mismatch.
 */
package com.alibaba.timetunnel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.timetunnel.crc.TTCrcException;
import com.alibaba.timetunnel.crc.VerifyCheckSumStrategy;

import org.junit.Test;

public class CrcUtilsTest {

    private static final byte[] DIGITS = "123456789".getBytes();

    @Test
    public void crc32cOfKnownInput() throws Exception {
        // The string form is lower-case hex with no prefix.
        assertEquals("e3069283", CrcUtils.getCrcAsString(DIGITS));
        assertEquals(0xe3069283L, CrcUtils.getCrcAsLong(DIGITS));
        assertEquals(0L, CrcUtils.getCrcAsLong(new byte[0]));
    }

    @Test(expected = TTCrcException.class)
    public void nullPayloadFails() throws Exception {
        // A null payload surfaces as TTCrcException rather than a NullPointerException.
        CrcUtils.getCrcAsLong(null);
    }

    @Test
    public void verifyWithEachStrategy() throws Exception {
        assertTrue(CrcUtils.verifyCheckSum(DIGITS, "e3069283", VerifyCheckSumStrategy.fail));
        assertFalse(CrcUtils.verifyCheckSum(DIGITS, "e3069284", VerifyCheckSumStrategy.fail));
        assertTrue(CrcUtils.verifyCheckSum(DIGITS, "e3069284", VerifyCheckSumStrategy.ignore));
        assertTrue(CrcUtils.verifyCheckSum(DIGITS, "e3069284", VerifyCheckSumStrategy.none));
        // a value that is not hexadecimal is let through
        assertTrue(CrcUtils.verifyCheckSum(DIGITS, "xyz", VerifyCheckSumStrategy.fail));
    }
}
