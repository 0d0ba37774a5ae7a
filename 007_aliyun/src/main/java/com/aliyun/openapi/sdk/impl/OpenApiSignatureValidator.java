/*
 * Checks that a signed OpenAPI request was signed with the secret of its access key.
 * validateParameters reads the request parameters case-insensitively through OpenApiParameterUtil
 * and rejects a missing or malformed AccessKeyId, Signature, SignatureVersion, Timestamp or
 * SignatureMethod with negative codes. It then rebuilds the base string through the inherited
 * generateBaseString and passes it to doValidateBaseString. That method picks the STS reader or
 * the regular reader by the key id prefix, recomputes the signature with the inherited
 * generateSignature and compares it with the one sent. The readers and the timestamp settings are
 * injected through setters and read on every call.
 */
package com.aliyun.openapi.sdk.impl;

import com.aliyun.ak.sdk.core.IAccessKeyReader;
import com.aliyun.ak.sdk.core.IStsAccessKeyReader;
import com.aliyun.ak.sdk.core.model.AccessKeyInfo;
import com.aliyun.ak.sdk.core.model.AccessKeyStatus;
import com.aliyun.ak.sdk.core.model.SignatureValidationResult;
import com.aliyun.ak.sdk.core.model.StsAccessKey;
import com.aliyun.ak.sdk.signature.ISignature;
import com.aliyun.ak.sdk.signature.SignatureType;
import com.aliyun.openapi.sdk.IOpenApiSignatureValidator;
import com.aliyun.openapi.sdk.util.OpenApiConstant;
import com.aliyun.openapi.sdk.util.OpenApiParameterUtil;
import com.aliyun.openapi.sdk.util.StringUtil;
import com.aliyun.openapi.sdk.util.TimestampUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description
 *             <p>
 *             OpenAPI签名验证器实现类
 *             </p>
 */
public class OpenApiSignatureValidator extends OpenApiSignatureGenerator
		implements IOpenApiSignatureValidator {

    private static final Logger LOGGER = LoggerFactory.getLogger(OpenApiSignatureValidator.class);

    /**
     * Supplies secret and status for key ids that do not start with STS.; it is dereferenced
     * without a null check, so it has to be set before such keys are validated.
     */
    private IAccessKeyReader accessKeyReader;

    /**
     * Supplies secrets for key ids starting with STS.; it likewise has to be set before those keys
     * are validated.
     */
    private IStsAccessKeyReader stsAccessKeyReader;

    /**
     * 是否对时间戳进行检查
     */
    private boolean timestampCheck = true;

    /**
     * 时间戳有效期时长，单位：秒
     */
    private long timestampExpireSecond = 5 * 60;

    /**
     * Returns the first failing check as an error result, in the order key id (-1), signature
     * (-2), version (-3), timestamp (-4), method (-5); the signature itself is checked only when
     * all of these pass.
     */
    @Override
    public SignatureValidationResult validateParameters(final String httpMethod,
            final Map<String, String> parameterMap) throws IOException {

        final SignatureValidationResult result = new SignatureValidationResult();

        // Lookups below use upper-cased names, so AccessKeyId, accesskeyid and ACCESSKEYID all
        // match; the second map keeps the caller's spelling so the signature entry can be removed
        // later.
        final List<Map<String, String>> parameterNameToUpperCase = OpenApiParameterUtil
				.parameterNameToUpperCase(parameterMap);
        final Map<String, String> valueMapInUpperCase = parameterNameToUpperCase.get(0);
        final Map<String, String> keyMapInUpperCase = parameterNameToUpperCase.get(1);

        // 0、检查AccessKeyId，签名验证在后面doValidateBaseString()中进行
        final String accessKeyId = valueMapInUpperCase
                .get(OpenApiConstant.ACCESS_KEY_ID_UPPERCASE);
        if (StringUtil.isEmpty(accessKeyId)) {
            return result.initErrorInfo(-1,
                    "no AccessKeyId found");
        }

        // 获取安全令牌
        final String securityToken = valueMapInUpperCase
                .get(OpenApiConstant.SECURITY_TOKEN_UPPERCASE);

        // 1、检查Signature非空
        final String signature = valueMapInUpperCase.get(OpenApiConstant.SIGNATURE_UPPERCASE);
        if (StringUtil.isEmpty(signature)) {
            return result.initErrorInfo(-2,
                    "no Signature found");
        }

        // 2、检查SignatureVersion，确定使用哪个版本
        final String signatureVersion = valueMapInUpperCase
                .get(OpenApiConstant.SIGNATURE_VERSION_UPPERCASE);
        // Only the exact strings 1.0 and 2.0 pass; a missing version arrives as null and also
        // fails here.
        if (!"1.0".equals(signatureVersion)
        		&& !"2.0".equals(signatureVersion)) {
            return result
                    .initErrorInfo(
                    		-3,
                            "invalid SignatureVersion:" + signatureVersion);
        }

        // 3、检查Timestamp非空、合法性、不过期
        if (timestampCheck & timestampExpireSecond > 0) {
            try {
                final String timestampString = valueMapInUpperCase
                        .get(OpenApiConstant.TIMESTAMP_UPPERCASE);
                if (StringUtil.isEmpty(timestampString)) {
                    return result.initErrorInfo(
                            -4,
                            "no Timestamp found");
                }
                else {
                    final long now = System.currentTimeMillis();
                    final Date timestamp = TimestampUtil.parseTimestamp(timestampString);
                    // The lag is made absolute, so timestamps in the future are held to the same
                    // window; with the default 300 seconds, a timestamp six minutes off gives
                    // 360000 ms, which is above 300000, so it is rejected.
                    long lag = now - timestamp.getTime();
                    if (lag < 0) { // 时间戳晚于当前时间时取绝对值
                        lag = -lag;
                    }
                    if (lag > timestampExpireSecond * 1000L) {
                        return result.initErrorInfo(-4,
                                "Timestamp expired");
                    }
                }
            }
            catch (final Exception e) {
                // Any failure while parsing or comparing the timestamp is reported as the same -4
                // code instead of being propagated.
                return result.initErrorInfo(-4,
                        "Timestamp can't be validated");
            }
        }

        // 4、根据是否指定SignatureMethod参数值，确定使用哪种签名方式
        SignatureType signatureType = null;
        final String signatureTypeParameter = valueMapInUpperCase
                .get(OpenApiConstant.SIGNATURE_METHOD_UPPERCASE);
        // With no SignatureMethod the inherited defaultSignatureType is used; a name that cannot
        // be parsed is rejected with -5.
        if (StringUtil.isEmpty(signatureTypeParameter)) {
            signatureType = defaultSignatureType;
        }
        else {
            try {
                signatureType = SignatureType.parseSignatureType(signatureTypeParameter);
            }
            catch (final Exception e) {
                return result.initErrorInfo(-5,
                        "invalid SignatureMethod:" + signatureTypeParameter);
            }
        }

        // 5、重新生成请求串，并验证签名
        final Map<String, String> parameterMapForSignature = new HashMap<String, String>(parameterMap);
        parameterMapForSignature
                .remove(keyMapInUpperCase.get(OpenApiConstant.SIGNATURE_UPPERCASE));
        final String baseString = generateBaseString(httpMethod, parameterMapForSignature, signatureVersion);

        // securityToken may be null here; it is only passed on to the regular key reader.
        return doValidateBaseString(accessKeyId, securityToken, baseString, signature, signatureType, signatureVersion);

    }

    /**
     * Entry point for callers that already have a base string: it skips the parameter and
     * timestamp checks and validates without a security token.
     */
    @Override
	public SignatureValidationResult validateBaseString(final String accessKeyId, final String baseString,
            final String signature, final SignatureType signatureType, final String signatureVersion) throws IOException {
		return doValidateBaseString(accessKeyId, null, baseString, signature, signatureType,
				signatureVersion);
	}

    /**
     * 对baseString验证签名
     * @param securityToken 安全令牌
     * @param signatureType 使用的签名方式
     * @param signatureVersion 签名版本
     */
    public SignatureValidationResult doValidateBaseString(final String accessKeyId,
            final String securityToken,
            final String baseString,
            final String signature,
            final SignatureType signatureType,
            final String signatureVersion) throws IOException {

        // Re-checks its inputs because validateBaseString calls it directly; -5 covers both a null
        // method and a method with no entry in the inherited SIGNATURE_MAP.
        final SignatureValidationResult result = new SignatureValidationResult();

        if (StringUtil.isEmpty(accessKeyId)) {
            return result.initErrorInfo(-1,
                    "AccessKeyId can not be empty");
        }

        if (StringUtil.isEmpty(signature)) {
            return result.initErrorInfo(-2,
                    "Signature can not be empty");
        }

        if (null == signatureType) {
            return result.initErrorInfo(-5,
                    "SignatureMethod can not be null");
        }

        final ISignature targetSignatureUtil = SIGNATURE_MAP.get(signatureType);
        if (null == targetSignatureUtil) {
            return result.initErrorInfo(-5,
                    "SignatureMethod not supported: " + signatureType);
        }

        if (StringUtil.isEmpty(baseString)) {
            return result.initErrorInfo(-21,
                    "baseString can not be empty");
        }

        // 6.1、AccessKeyId以STS.开头时，从stsAccessKeyReader中获取STS AccessKey并校验
        if (accessKeyId.startsWith("STS.")) {
            StsAccessKey stsAccessKey = null;
            try {
                stsAccessKey = stsAccessKeyReader.getAccessKeyInfo(accessKeyId);
            }
            catch (final Exception e) {
                LOGGER.error("exception when stsAccessKeyReader.getAccessKeyInfo(), AccessKeyId="
                        + accessKeyId, e);
                return result.initErrorInfo(-11,
                        "AccessKeyId unknown");
            }
            // 使用STS AccessKey的Secret生成期望的签名
            final String expectedSignature = generateSignature(stsAccessKey.getAccessKeySecret(),
                    signatureType, baseString, signatureVersion);
            if (!signatureEquals(signature, expectedSignature)) {
                return result.initErrorInfo(-13,
                        "Signature not match!");
            }
            result.setValidated(true);
        }
        // 6.2、否则从accessKeyReader中获取AccessKeyInfo并校验
        else {
            AccessKeyInfo accessKeyInfo = null;
            try {
                accessKeyInfo = accessKeyReader.getAccessKeyInfo(accessKeyId, securityToken);
            }
            catch (final Exception e) {
                LOGGER.error("exception when accessKeyReader.getAccessKeyInfo(), AccessKeyId="
                        + accessKeyId, e);
                return result.initErrorInfo(-11,
                        "AccessKeyId unknown");
            }
            // A key in any status other than ENABLED is refused before its secret is used.
            if (AccessKeyStatus.ENABLED != accessKeyInfo.getStatus()) {
                return result
                        .initErrorInfo(-12,
                                "AccessKeyId not enabled");
            }

            final String expectedSignature = generateSignature(accessKeyInfo.getSecret(),
                    signatureType, baseString, signatureVersion);
            if (!signatureEquals(signature, expectedSignature)) {
                return result.initErrorInfo(-13,
                        "Signature not match!");
            }
            // On success the result also carries the key's owner and bid for the caller.
            result.setValidated(true);
            result.setAccessKeyOwner(accessKeyInfo.getOwner());
            result.setAccessKeyBid(accessKeyInfo.getBid());
        }

        return result;
    }

    /**
     * Compares the UTF-8 bytes with MessageDigest.isEqual, which does not stop at the first
     * differing byte; two nulls count as equal, and a single null counts as unequal.
     */
    private static boolean signatureEquals(final String actual, final String expected) {
        if (actual == null || expected == null) {
            return actual == expected;
        }
        return MessageDigest.isEqual(actual.getBytes(StandardCharsets.UTF_8),
                expected.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 设置 accessKeyReader.
     *
     * @param accessKeyReader
     *            accessKeyReader
     */
    public void setAccessKeyReader(final IAccessKeyReader accessKeyReader) {
        this.accessKeyReader = accessKeyReader;
    }

    /**
     * 设置 stsAccessKeyReader
     * @param stsAccessKeyReader the stsAccessKeyReader to set
     */
    public void setStsAccessKeyReader(final IStsAccessKeyReader stsAccessKeyReader) {
        this.stsAccessKeyReader = stsAccessKeyReader;
    }

    /**
     * 设置 timestampCheck.
     *
     * @param timestampCheck
     *            timestampCheck
     */
    public void setTimestampCheck(final boolean timestampCheck) {
        this.timestampCheck = timestampCheck;
    }

    /**
     * 设置 timestampExpireSecond.
     *
     * @param timestampExpireSecond
     *            timestampExpireSecond
     */
    public void setTimestampExpireSecond(final long timestampExpireSecond) {
        // The window in seconds, applied on both sides of the current time; zero or a negative
        // value disables the timestamp check.
        this.timestampExpireSecond = timestampExpireSecond;
    }

}
