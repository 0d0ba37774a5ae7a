/*
 * Runs the access-key operator, both signature validators and the STS reader against a stub key
 * service started once per class on a free port. Each test gets a freshly initialised
 * AccessKeyOperator on the shared client. The validator tests sign a request, check that it
 * passes, then change one parameter at a time and assert the error code each change yields.
 */
package com.aliyun.ak.sdk.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.aliyun.ak.sdk.core.model.AccessKeyInfo;
import com.aliyun.ak.sdk.core.model.AccessKeyStatus;
import com.aliyun.ak.sdk.core.model.StsAccessKey;
import com.aliyun.ak.sdk.proxy.AkClient;
import com.aliyun.ak.sdk.signature.SignatureType;
import com.aliyun.openapi.sdk.impl.OpenApiSignatureValidator;
import com.aliyun.openapi.sdk.util.OpenApiConstant;
import com.google.gson.Gson;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.akservice.AkServiceServer;

public class AccessKeyServiceTest {

    /**
     * Shared by all tests. Started before the first test and stopped after the last.
     */
    private static AkServiceServer server;
    private static AkClient akClient;

    /**
     * Replaced before every test so no cached state carries over between tests.
     */
    private AccessKeyOperator operator;

    @BeforeClass
    public static void startService() throws IOException {
        // Port 0 lets the OS pick a free port, which getPort() then reports to the client.
        server = new AkServiceServer(0);
        server.start();
        akClient = new AkClient("http://127.0.0.1:" + server.getPort());
    }

    @AfterClass
    public static void stopService() {
        server.stop();
    }

    @Before
    public void newOperator() throws Exception {
        // The client must be set before init().
        operator = new AccessKeyOperator();
        operator.setAkClient(akClient);
        operator.init();
    }

    @Test
    public void operatorCreatesReadsListsDisablesAndDeletes() throws Exception {
        AccessKeyInfo created = operator.createAccessKey(1, "demo");
        assertEquals(created.getSecret(), operator.getAccessKeyInfo(created.getAccessKeyId()).getSecret());
        List<AccessKeyInfo> list = operator.getAccessKeyList(1, "demo");
        assertEquals(created.getAccessKeyId(), list.get(0).getAccessKeyId());
        // A second listing must equal the first.
        assertEquals(list, operator.getAccessKeyList(1, "demo"));

        operator.updateAccessKeyStatus(1, created.getAccessKeyId(), AccessKeyStatus.DISABLED);
        assertEquals(AccessKeyStatus.DISABLED, operator.getAccessKeyInfo(created.getAccessKeyId()).getStatus());
        operator.deleteAccessKey(1, created.getAccessKeyId());
        // After deletion, reading the key must fail with IOException.
        try {
            operator.getAccessKeyInfo(created.getAccessKeyId());
            fail("deleted key read");
        } catch (IOException expected) {
        }
    }

    @Test
    public void legacyValidatorChecksSignatureKeyAndTimestamp() throws Exception {
        // Owner 2 is later expected back from getAccessKeyOwner().
        AccessKeyInfo key = operator.createAccessKey(2, "demo");
        AliyunSignatureValidator validator = new AliyunSignatureValidator();
        validator.setAccessKeyReader(operator);
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("accesskey", key.getAccessKeyId());
        // Milliseconds since the epoch, in the format the legacy validator compares with its
        // clock.
        parameters.put("timestamp", String.valueOf(System.currentTimeMillis()));
        parameters.put("signature_type", "hmac-sha256");
        parameters.put("item", "42");
        // The signature is computed over the map before "signature" itself is added, so the
        // signature is not part of what it signs.
        parameters.put("signature", validator.generateSignature(key.getSecret(), SignatureType.HMAC_SHA256, parameters));

        assertTrue(validator.validateParameters(parameters).isValidated());
        assertEquals(2, validator.validateParameters(parameters).getAccessKeyOwner());
        // A changed value ("item" 42 to 43) gives -2, a missing or unknown key gives -1, an
        // unsupported type gives -3.
        assertEquals(-2, validator.validateParameters(with(parameters, "item", "43")).getErrorCode());
        assertEquals(-1, validator.validateParameters(with(parameters, "accesskey", null)).getErrorCode());
        assertEquals(-1, validator.validateParameters(with(parameters, "accesskey", "unknown")).getErrorCode());
        assertEquals(-3, validator.validateParameters(with(parameters, "signature_type", "sha512")).getErrorCode());
        // 301000 ms is 301 seconds in the past, which is expected to be refused as stale with -4.
        String old = String.valueOf(System.currentTimeMillis() - 301000);
        assertEquals(-4, validator.validateParameters(with(parameters, "timestamp", old)).getErrorCode());
    }

    @Test
    public void openApiValidatorAcceptsEnabledAndStsKeysOnly() throws Exception {
        // An STS reader is wired in as well, so keys that start with "STS." can be checked.
        StsAccessKeyReader stsReader = new StsAccessKeyReader();
        stsReader.setAkClient(akClient);
        stsReader.init();
        OpenApiSignatureValidator validator = new OpenApiSignatureValidator();
        validator.setAccessKeyReader(operator);
        validator.setStsAccessKeyReader(stsReader);

        AccessKeyInfo key = operator.createAccessKey(3, "demo");
        Map<String, String> parameters = signedOpenApiRequest(validator, key.getAccessKeyId(), key.getSecret());
        assertTrue(validator.validateParameters("GET", parameters).isValidated());
        // The result carries the bid given when the key was created.
        assertEquals("demo", validator.validateParameters("GET", parameters).getAccessKeyBid());
        // The same parameters under POST fail with -13, because they were signed for GET.
        assertEquals(-13, validator.validateParameters("POST", parameters).getErrorCode());
        // An unsupported SignatureVersion gives -3, and a timestamp far in the past gives -4.
        assertEquals(-3, validator.validateParameters("GET", with(parameters, "SignatureVersion", "3.0")).getErrorCode());
        assertEquals(-4, validator.validateParameters("GET", with(parameters, "Timestamp", "2000-01-01T00:00:00Z"))
                .getErrorCode());

        // A temporary key valid for 60 seconds. Its secret comes from the service, as a real
        // caller would get it.
        String stsId = server.createStsKey(60);
        String stsSecret = akClient.getStsAccessKey(stsId).getData().getAccessKeySecret();
        assertTrue(validator.validateParameters("GET", signedOpenApiRequest(validator, stsId, stsSecret)).isValidated());
        // An "STS." id the service does not know gives -11.
        assertEquals(-11, validator.validateParameters("GET", signedOpenApiRequest(validator, "STS.unknown", "s"))
                .getErrorCode());

        operator.updateAccessKeyStatus(3, key.getAccessKeyId(), AccessKeyStatus.DISABLED);
        // After the key is disabled, the very same request that passed earlier gives -12.
        assertEquals(-12, validator.validateParameters("GET", parameters).getErrorCode());
    }

    @Test
    public void stsReaderReadsATemporaryKeyUntilItExpires() throws Exception {
        StsAccessKeyReader reader = new StsAccessKeyReader();
        reader.setAkClient(akClient);
        reader.init();
        // Expires two seconds after creation.
        String id = server.createStsKey(2);

        StsAccessKey key = reader.getAccessKeyInfo(id);
        assertEquals(id, key.getAccessKeyId());
        // The first read leaves the key cached under "sts:" plus its id.
        assertNotNull(reader.getCacheProvider().getFromCache("sts:" + id));
        // Sleeps until 100 ms past the expiry. The read must then fail even though the key was
        // cached.
        Thread.sleep(key.getExpireTime() - System.currentTimeMillis() + 100);
        try {
            reader.getAccessKeyInfo(id);
            fail("expired key read");
        } catch (IOException expected) {
        }
    }

    @Test
    public void readersRefuseExpiredKeysWithTheCacheOff() throws Exception {
        AccessKeyReader reader = new AccessKeyReader();
        reader.setCacheEnabled(false);
        // The stub client always returns a key whose expireTime is 1, i.e. 1 ms after the epoch
        // and long past.
        reader.setAkClient(new AkClient(null) {
            @Override
            public AccessKeyInfo getAccessKeyInfo(String accessKeyId, String securityToken) {
                return new Gson().fromJson("{\"expireTime\":1}", AccessKeyInfo.class);
            }
        });
        // init() is not called on either reader here. Only setCacheEnabled(false) and the client
        // are set.
        StsAccessKeyReader stsReader = new StsAccessKeyReader();
        stsReader.setCacheEnabled(false);
        stsReader.setAkClient(akClient);
        try {
            reader.getAccessKeyInfo("old");
            fail("expired key read");
        } catch (IOException expected) {
        }
        try {
            // createStsKey(-1) makes a key that has already expired when it is read.
            stsReader.getAccessKeyInfo(server.createStsKey(-1));
            fail("expired temporary key read");
        } catch (IOException expected) {
        }
    }

    /**
     * Builds a GET request signed with HMAC-SHA1 under version 1.0. "signature" is added after the
     * base string is made, so it is not covered. The Action value has a space to exercise
     * encoding.
     */
    private static Map<String, String> signedOpenApiRequest(OpenApiSignatureValidator generator, String id,
            String secret) throws IOException {
        SimpleDateFormat format = new SimpleDateFormat(OpenApiConstant.DATE_FORMAT_ISO8601);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("AccessKeyId", id);
        parameters.put("Action", "Describe Things");
        parameters.put("Timestamp", format.format(new Date()));
        parameters.put("SignatureVersion", "1.0");
        parameters.put("SignatureMethod", "HMAC-SHA1");
        String baseString = generator.generateBaseString("GET", parameters, "1.0");
        parameters.put("signature", generator.generateSignature(secret, SignatureType.HMAC_SHA1, baseString, "1.0"));
        return parameters;
    }

    /**
     * Copies before changing, so the signed map stays intact for later asserts. A null value stays
     * as a null entry rather than a removal.
     */
    private static Map<String, String> with(Map<String, String> parameters, String name, String value) {
        Map<String, String> changed = new HashMap<String, String>(parameters);
        changed.put(name, value);
        return changed;
    }
}
