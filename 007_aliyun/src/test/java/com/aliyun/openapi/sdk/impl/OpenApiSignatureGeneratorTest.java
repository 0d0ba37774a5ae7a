/*
 * Checks the OpenAPI base string format and OpenApiParameterUtil's split of a parameter map into
 * upper-cased lookups.
 */
package com.aliyun.openapi.sdk.impl;

import static org.junit.Assert.assertEquals;

import com.aliyun.openapi.sdk.util.OpenApiParameterUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class OpenApiSignatureGeneratorTest {

    @Test
    public void baseStringIsMethodPathAndEncodedSortedParameters() throws Exception {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("Name", "a b*~");
        parameters.put("AccessKeyId", "k1");
        parameters.put("Empty", "");

        // Names sort as AccessKeyId, Empty, Name. "Empty" is kept as "Empty=", unlike the legacy
        // generator. "a b*~" encodes first to a%20b%2A~ and then, on the second pass, to
        // a%2520b%252A~.
        assertEquals("POST&%2F&AccessKeyId%3Dk1%26Empty%3D%26Name%3Da%2520b%252A~",
                new OpenApiSignatureGenerator().generateBaseString("POST", parameters, "1.0"));
    }

    @Test
    public void parameterNamesToUpperCase() {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("AccessKeyId", "k1");
        parameters.put("signature", "s");

        // Two maps come back: upper-cased name to value, and upper-cased name to the original
        // name.
        List<Map<String, String>> maps = OpenApiParameterUtil.parameterNameToUpperCase(parameters);

        Map<String, String> values = new TreeMap<String, String>();
        values.put("ACCESSKEYID", "k1");
        values.put("SIGNATURE", "s");
        Map<String, String> names = new TreeMap<String, String>();
        names.put("ACCESSKEYID", "AccessKeyId");
        names.put("SIGNATURE", "signature");
        assertEquals(Arrays.asList(values, names), maps);
    }
}
