/*
 * Checks request signatures by recomputing them with the secret that accessKeyReader returns for
 * the caller's access key and comparing the two. validateParameters takes accesskey, signature,
 * timestamp and signature_type from the map, rejects a missing field, a stale timestamp or an
 * unknown type, rebuilds the base string with the inherited generator logic and hands off to
 * validateBaseString; validateBaseContent performs the same comparison over raw bytes. Failures
 * found by these checks come back as a SignatureValidationResult with a negative code and message,
 * not as an exception, and accessKeyReader must be set before use.
 */
package com.aliyun.ak.sdk.core.impl;

import com.aliyun.ak.sdk.core.IAccessKeyReader;
import com.aliyun.ak.sdk.core.ISignatureValidator;
import com.aliyun.ak.sdk.core.model.AccessKeyInfo;
import com.aliyun.ak.sdk.core.model.SignatureValidationResult;
import com.aliyun.ak.sdk.signature.ISignature;
import com.aliyun.ak.sdk.signature.SignatureType;
import com.aliyun.openapi.sdk.util.ArrayUtil;
import com.aliyun.openapi.sdk.util.StringUtil;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 签名校验器的默认实现
 */
public class AliyunSignatureValidator extends AliyunSignatureGenerator implements ISignatureValidator {
    private static final Logger LOGGER = LoggerFactory.getLogger(AliyunSignatureValidator.class);

    // accessKeyInfo 的获取会通过 accessKeyReader 进行代理，在 accessKeyReader 中会根据要求进行本地的缓存
    private IAccessKeyReader accessKeyReader;
    
    private boolean timestampCheck = true;
    /**
     * Allowed clock difference in seconds, default 300; zero or less disables the timestamp check
     * even when timestampCheck is true.
     */
    private long timestampExpireSecond = 300L;

    /**
     * 验证请求签名的正确性<br>
     * 
     * 从参数表中取出 accesskey、signature、timestamp 和 signature_type，校验时间戳后，
     * 由其余参数生成 baseString，再通过 validateBaseString 进行验证
     */
    @Override
    public SignatureValidationResult validateParameters(Map<String, String> parameterMap) {
        return validateParameters(parameterMap, null);
    }

    @Override
    public SignatureValidationResult validateParameters(Map<String, String> parameterMap
            , Set<String> needMd5ParameterNames) {
        // Codes used: -1 access key, -2 signature, -3 signature type, -4 timestamp, -11 empty base
        // input.
        SignatureValidationResult result = new SignatureValidationResult();

        // 检验accessKey是否存在
        String accessKey = parameterMap.get("accesskey");
        if (StringUtil.isEmpty(accessKey)) {
            return result.initErrorInfo(-1, "no accesskey found");
        }

        // 检验signature是否存在
        String signature = parameterMap.get("signature");
        if (StringUtil.isEmpty(signature)) {
            return result.initErrorInfo(-2, "no signature found");
        }

        // 检验时间戳
        if (timestampCheck & timestampExpireSecond > 0) {
            // Runs only when timestampCheck is true and the window is positive; a non-numeric
            // timestamp makes parseLong throw and ends in the catch with -4.
            try {
                String timestampString = parameterMap.get("timestamp");
                if (StringUtil.isEmpty(timestampString)) {
                    return result.initErrorInfo(-4, "no timestamp found");
                }
                long now = System.currentTimeMillis();
                long timestamp = Long.parseLong(timestampString);
                // timestamp is epoch milliseconds and the difference is taken as absolute, so
                // clients ahead of or behind local time are treated alike; with 300 s, a lag of
                // 300,000 ms passes and 300,001 ms fails.
                long lag = now - timestamp;
                if (lag < 0) {
                    lag = -lag;
                }
                if (lag > (timestampExpireSecond * 1000)) {
                    return result.initErrorInfo(-4, "timestamp expired");
                }
            } catch (Exception e) {
                return result.initErrorInfo(-4, "timestamp can't be validated");
            }

        }

        SignatureType signatureType = null;
        String signatureTypeParameter = parameterMap.get("signature_type");
        // A missing or empty signature_type means defaultSignatureType, HMAC_SHA1 unless changed.
        if (StringUtil.isEmpty(signatureTypeParameter)) {
            signatureType = defaultSignatureType;
        } else {
            try {
                // An exception here gives -3; a null result would be rejected with -3 by
                // validateBaseString.
                signatureType = SignatureType.parseSignatureType(signatureTypeParameter);
            } catch (Exception e) {
                return result.initErrorInfo(-3, "invalid signature_type:" + signatureTypeParameter);
            }
        }

        // 用于签名创建的参数Map，需要去除signature
        Map<String, String> parameterMapForSignature = new HashMap<String, String>(parameterMap);
        // Only signature is left out; accesskey, timestamp and signature_type stay in and are
        // signed, so the client must include them the same way. The copy leaves the caller's map
        // unchanged.
        parameterMapForSignature.remove("signature");

        // 整理出需要签名的记录形成baseString
        String baseString = generateBaseString(parameterMapForSignature, needMd5ParameterNames);

        // 验证签名正确性
        return validateBaseString(accessKey, baseString, signature, signatureType);
    }

    /**
     * 验证请求签名的正确性<br>
     * 
     * 通过 accesskey 获取 accessKeyInfo 中的 secret，使用指定签名类型对 baseString 计算签名，
     * 并与给出的 signature 比较
     * 
     * @param accessKey
     * @param baseString
     * @param signature
     * @param signatureType
     * @return
     */
    @Override
    public SignatureValidationResult validateBaseString(String accessKey, String baseString, String signature
            , SignatureType signatureType) {
        // Checks run in a fixed order, so the first failing one decides the code: key, signature,
        // type, base string, then the key lookup.
        SignatureValidationResult result = new SignatureValidationResult();

        // 检验accessKeyId是否存在
        if (StringUtil.isEmpty(accessKey)) {
            return result.initErrorInfo(-1, "accesskey can not be empty");
        }

        // 检验signature是否存在
        if (StringUtil.isEmpty(signature)) {
            return result.initErrorInfo(-2, "signature can not be empty");
        }

        // 检验 signatureType 是否存在
        if (null == signatureType) {
            return result.initErrorInfo(-3, "signatureType can not be null");
        }

        // A type with no entry in SIGNATURE_MAP is rejected here with -3 before any key lookup.
        ISignature targetSignatureUtil = SIGNATURE_MAP.get(signatureType);
        if (null == targetSignatureUtil) {
            return result.initErrorInfo(-3, "signatureType not supported: " + signatureType);
        }

        // From validateParameters the base string always holds at least the accesskey pair, so
        // this case comes from direct callers.
        if (StringUtil.isEmpty(baseString)) {
            return result.initErrorInfo(-11, "baseString can not be empty");
        }

		AccessKeyInfo accessKeyInfo = null;
		try {
			// Any reader exception, including one for an unknown or expired key, is logged and
			// reported as -1.
			accessKeyInfo = accessKeyReader.getAccessKeyInfo(accessKey);
		} catch (Exception e) {

			LOGGER.error("exception when accessKeyReader.getAccessKeyInfo(), accessKey=" + accessKey, e);

			return result.initErrorInfo(-1, "accesskey can not be validated");
		}

		// AccessKeyReader throws rather than returning null, so with that reader accessKeyInfo is
		// non-null here.
		String expectedSignature = targetSignatureUtil.doSignature(accessKeyInfo.getSecret(), baseString);

		/**
		 * 比较签名正确性
		 */
		if (signatureMatches(signature, expectedSignature) == false) {
			// The same -2 code covers a missing and a mismatched signature; only the message
			// differs.
			return result.initErrorInfo(-2, "signature not match!");
		}

        /**
         * 签名校验通过
         */
        result.setValidated(true);
        // Owner and bid are copied only on success; validateBaseContent sets neither.
        result.setAccessKeyOwner(accessKeyInfo.getOwner());
        result.setAccessKeyBid(accessKeyInfo.getBid());
		return result;
	}

    /**
     * 验证请求签名的正确性<br>
     * 
     * 通过 accesskey 获取 accessKeyInfo 中的 secret，使用指定签名类型对 baseContent 计算签名，
     * 并与给出的 signature 比较
     * 
     * @param accessKey
     * @param baseContent
     * @param signature
     * @param signatureType
     * @return
     */
    @Override
    public SignatureValidationResult validateBaseContent(String accessKey, byte[] baseContent, String signature
            , SignatureType signatureType) {
        SignatureValidationResult result = new SignatureValidationResult();

        // 检验accessKeyId是否存在
        if (StringUtil.isEmpty(accessKey)) {
            return result.initErrorInfo(-1, "accesskey can not be empty");
        }

        // 检验signature是否存在
        if (StringUtil.isEmpty(signature)) {
            return result.initErrorInfo(-2, "signature can not be empty");
        }

        // 检验 signatureType 是否存在
        if (null == signatureType) {
            return result.initErrorInfo(-3, "signatureType can not be null");
        }

        ISignature targetSignatureUtil = SIGNATURE_MAP.get(signatureType);
        if (null == targetSignatureUtil) {
            return result.initErrorInfo(-3, "signatureType not supported: " + signatureType);
        }

        // Mirrors the -11 check of the string path, applied to the byte array.
        if (ArrayUtil.isEmpty(baseContent)) {
            return result.initErrorInfo(-11, "baseContent can not be empty");
        }

        String secret = null;
        try {
            AccessKeyInfo accessKeyInfo = this.accessKeyReader.getAccessKeyInfo(accessKey);
            secret = accessKeyInfo.getSecret();

        } catch (Exception e) {
            LOGGER.error("exception when accessKeyReader.getAccessKeyInfo(), accessKey=" + accessKey, e);
            return result.initErrorInfo(-1, "accesskey can not be validated");
        }

		// The byte[] overload of doSignature signs the content as given, with no base-string
		// building.
		String expectedSignature = targetSignatureUtil.doSignature(secret, baseContent);

		/**
		 * 比较签名正确性
		 */
		if (signatureMatches(signature, expectedSignature) == false) {
			return result.initErrorInfo(-2, "signature not match!");
		}

        result.setValidated(true);
		return result;
	}

    /**
     * MessageDigest.isEqual checks every byte regardless of where they first differ, so comparison
     * time does not depend on how much of the signature matches; arrays of different length are
     * unequal.
     */
    private static boolean signatureMatches(String signature, String expectedSignature) {
        if (signature == null || expectedSignature == null) {
            // Two nulls match and one null does not; callers have already rejected an empty
            // signature.
            return signature == expectedSignature;
        }
        Charset utf8 = Charset.forName("UTF-8");
        return MessageDigest.isEqual(signature.getBytes(utf8), expectedSignature.getBytes(utf8));
    }

    /**
     * Required before any validation; a null reader makes the key lookup throw, which is caught
     * and reported as -1.
     */
    public void setAccessKeyReader(IAccessKeyReader accessKeyReader) {
        this.accessKeyReader = accessKeyReader;
    }
    
    public void setTimestampCheck(boolean timestampCheck) {
        this.timestampCheck = timestampCheck;
    }

    public void setTimestampExpireSecond(long timestampExpireSecond) {
        this.timestampExpireSecond = timestampExpireSecond;
    }
}
