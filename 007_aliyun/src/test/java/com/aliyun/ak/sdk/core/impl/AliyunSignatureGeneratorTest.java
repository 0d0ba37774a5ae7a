/*
 * Checks the legacy AliyunSignatureGenerator: the base string sorts parameters, drops empty values
 * and can replace named values with their MD5. It also checks signatures for each type against
 * fixed vectors and rejects an empty secret.
 */
package com.aliyun.ak.sdk.core.impl;

import static org.junit.Assert.assertEquals;

import com.aliyun.ak.sdk.signature.SignatureType;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.junit.Test;

public class AliyunSignatureGeneratorTest {

    private static final String FOX = "The quick brown fox jumps over the lazy dog";
    private static final String FOX_MD5 = "9e107d9d372bb6826bd81d3542a419d6";

    private final AliyunSignatureGenerator generator = new AliyunSignatureGenerator();

    @Test
    public void baseStringSortsSkipsEmptyValuesAndDigestsNamedOnes() {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("b", "2");
        parameters.put("a", "1");
        parameters.put("c", "");
        parameters.put("fox", FOX);

        // "c" is dropped for its empty value. The rest are joined in name order without any
        // encoding, so the spaces in FOX stay.
        assertEquals("a=1&b=2&fox=" + FOX, generator.generateBaseString(parameters));
        // A name in the given set has its value replaced by that value's MD5 hex.
        assertEquals("a=1&b=2&fox=" + FOX_MD5, generator.generateBaseString(parameters, Collections.singleton("fox")));
    }

    // Published HMAC and MD5 values of the same sentence
    @Test
    public void signsWithEachType() throws Exception {
        assertEquals(base64("80070713463e7749b90c2dc24911e275"),
                generator.generateSignature("key", SignatureType.HMAC_MD5, FOX));
        assertEquals(base64("de7c9b85b8b78aa6bc8a7a36f70a90701c9db4d9"), generator.generateSignature("key", null, FOX));
        assertEquals(base64("f7bc83f430538424b13298e6aa6fb143ef4d59a14946175997479dbc2d1a3cd8"),
                generator.generateSignature("key", SignatureType.HMAC_SHA256, FOX));
        // "The quick " is ten characters and FOX.substring(10) is the rest, so the expected digest
        // is that of all of FOX. MD5 signs the secret followed by the base string, with no
        // separator, and returns hex.
        assertEquals(FOX_MD5, generator.generateSignature("The quick ", SignatureType.MD5, FOX.substring(10)));

        Map<String, String> parameters = Collections.singletonMap("fox", FOX);
        // The map overload must equal signing "fox=" + FOX directly, so it builds the base string
        // and then signs it.
        assertEquals(generator.generateSignature("key", SignatureType.HMAC_SHA1, "fox=" + FOX),
                generator.generateSignature("key", SignatureType.HMAC_SHA1, parameters));
    }

    @Test(expected = IOException.class)
    public void refusesAnEmptySecret() throws Exception {
        generator.generateSignature("", SignatureType.HMAC_SHA1, FOX);
    }

    /**
     * HMAC results are compared as Base64 of the raw digest bytes, so the hex vectors are
     * converted first.
     */
    private static String base64(String hex) throws Exception {
        return Base64.encodeBase64String(Hex.decodeHex(hex.toCharArray()));
    }
}
