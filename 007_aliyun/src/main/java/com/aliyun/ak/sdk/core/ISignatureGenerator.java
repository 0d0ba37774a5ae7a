/*
 * Declares the signing contract: build a base string from a parameter map, then sign it with a
 * secret under a SignatureType; the set-taking overloads name parameters whose values are
 * MD5-hashed before joining.
 */
package com.aliyun.ak.sdk.core;

import com.aliyun.ak.sdk.signature.SignatureType;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

/**
 * 签名生成器接口
 * 
 *
 */
public interface ISignatureGenerator {
	public String generateBaseString(Map<String, String> parameterMap);
	
	public String generateBaseString(Map<String, String> parameterMap, Set<String> needMd5ParameterNames);

	public String generateSignature(String secret, SignatureType signatureType, Map<String, String> parameterMap) throws IOException;
	
	public String generateSignature(String secret, SignatureType signatureType, Map<String, String> parameterMap, Set<String> needMd5ParameterNames) throws IOException;

	/**
	 * Signs a prebuilt base string directly, skipping the map step.
	 */
	public String generateSignature(String secret, SignatureType signatureType, String baseString) throws IOException;
}
