/*
 * Builds a canonical base string from request parameters and signs it with the algorithm a
 * SignatureType maps to in the static SIGNATURE_MAP. Parameters are sorted by name, empty values
 * dropped, listed values replaced by their MD5 hex, and the rest joined as key=value pairs
 * separated by '&'. The map-based generateSignature overloads build that string and pass it to the
 * three-argument form, which falls back to defaultSignatureType when no type is given.
 * AliyunSignatureValidator inherits the same map and base-string logic, so signer and checker
 * produce identical strings.
 */
package com.aliyun.ak.sdk.core.impl;

import com.aliyun.ak.sdk.core.ISignatureGenerator;
import com.aliyun.ak.sdk.signature.ISignature;
import com.aliyun.ak.sdk.signature.SignatureType;
import com.aliyun.ak.sdk.signature.hmac.HmacMd5Signature;
import com.aliyun.ak.sdk.signature.hmac.HmacSha1Signature;
import com.aliyun.ak.sdk.signature.hmac.HmacSha256Signature;
import com.aliyun.ak.sdk.signature.md5.Md5Signature;
import com.aliyun.openapi.sdk.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 签名生成器的默认实现
 */
public class AliyunSignatureGenerator implements ISignatureGenerator {
    // 签名类型与签名实现的对应表
    protected static Map<SignatureType, ISignature> SIGNATURE_MAP = new HashMap<SignatureType, ISignature>();
    // 默认使用 HMAC_SHA1
    protected SignatureType defaultSignatureType = SignatureType.HMAC_SHA1;

    static {
        // Filled once at class load and shared by every instance; a type without an entry here is
        // rejected when signing.
        SIGNATURE_MAP.put(SignatureType.MD5, new Md5Signature());
        SIGNATURE_MAP.put(SignatureType.HMAC_MD5, new HmacMd5Signature());
        SIGNATURE_MAP.put(SignatureType.HMAC_SHA1, new HmacSha1Signature());
        SIGNATURE_MAP.put(SignatureType.HMAC_SHA256, new HmacSha256Signature());
    }

    public SignatureType getDefaultSignatureType() {
        return defaultSignatureType;
    }

    public void setDefaultSignatureType(SignatureType defaultSignatureType) {
        this.defaultSignatureType = defaultSignatureType;
    }

    @Override
    public String generateBaseString(Map<String, String> parameterMap) {
        return generateBaseString(parameterMap, null);
    }

    /**
     * 生成签名的原串 baseString。
     * <ul>
     * <li>给定的参数表中，所有非空字符串参数
     * <li>都经过 Key1=Value1&Key2=Value2... 的排序组合组成Base String（即 需签名串）
     * </ul>
     */
    @Override
    public String generateBaseString(Map<String, String> parameterMap, Set<String> needMd5ParameterNames) {
        // parameterMap must not be null. Sorting uses String natural order, so uppercase names
        // come before lowercase and the result does not depend on map iteration order.
        List<String> keyList = new ArrayList<String>(parameterMap.keySet());
        Collections.sort(keyList);
        StringBuilder builder = new StringBuilder();
        if (null == needMd5ParameterNames) {
            for (String key : keyList) {
                String value = parameterMap.get(key);

                // 如果value是空串或null，不参与签名过程
                if (StringUtil.isEmpty(value)) {
                    // Example: {b=2, a=1, c=""} gives "a=1&b=2"; values are joined without any
                    // escaping.
                    continue;
                }

                builder.append(key).append("=").append(value).append("&");
            }
        } else {
            for (String key : keyList) {
                String value = parameterMap.get(key);

                // 如果value是空串或null，不参与签名过程
                if (StringUtil.isEmpty(value)) {
                    continue;
                }

                if (needMd5ParameterNames.contains(key)) {
                    // Replaced by the 32-character lowercase hex MD5 of the value, so the signed
                    // string carries the digest rather than the raw value.
                    value = DigestUtils.md5Hex(value);
                }

                builder.append(key).append("=").append(value).append("&");
            }
        }
        // 去掉最后一个无效的&
        if (builder.length() > 0) {
            // When every value was empty nothing was appended, and the result is the empty string.
            builder.setLength(builder.length() - 1);
        }

        return builder.toString();
    }

    /**
     * 生成指定签名类型的签名
     */
    @Override
    public String generateSignature(String secret, SignatureType signatureType
            , Map<String, String> parameterMap) throws IOException {
        return generateSignature(secret, signatureType, parameterMap, null);
    }

    /**
     * 生成指定签名类型的签名
     */
    @Override
    public String generateSignature(String secret, SignatureType signatureType
            , Map<String, String> parameterMap, Set<String> needMd5ParameterNames) throws IOException {
        // 整理出需要签名的记录形成baseString
        String baseString = this.generateBaseString(parameterMap, needMd5ParameterNames);
        // 执行签名过程
        return this.generateSignature(secret, signatureType, baseString);
    }

    /**
     * 依据给出的secret和baseString来生成signature
     */
    @Override
    public String generateSignature(String secret, SignatureType signatureType, String baseString) throws IOException {
        // secret不可为空
        if (StringUtil.isEmpty(secret)) {
            throw new IOException("secret can not be empty");
        }

        // 若未给出签名类型时，使用默认签名类型
        if (null == signatureType) {
            // If defaultSignatureType was set to null, the lookup below returns null and the type
            // is rejected.
            signatureType = defaultSignatureType;
        }

        ISignature targetSignatureUtil = SIGNATURE_MAP.get(signatureType);

        if (null == targetSignatureUtil) {
            throw new IOException("signatureType not supported: " + signatureType);
        }

        // baseString is passed on unchanged; an empty one is still signed here.
        return targetSignatureUtil.doSignature(secret, baseString);
    }

}
