/*
 * Declares checks that recompute a signature and compare it with the one supplied, returning a
 * SignatureValidationResult instead of throwing.
 */
package com.aliyun.ak.sdk.core;

import com.aliyun.ak.sdk.core.model.SignatureValidationResult;
import com.aliyun.ak.sdk.signature.SignatureType;

import java.util.Map;
import java.util.Set;

/**
 * 签名校验器接口
 * 
 *
 */
public interface ISignatureValidator {
	public SignatureValidationResult validateParameters(Map<String, String> parameterMap);
	
	public SignatureValidationResult validateParameters(Map<String, String> parameterMap, Set<String> needMd5ParameterNames);

	public SignatureValidationResult validateBaseString(String accessKey, String baseString, String signature, SignatureType signatureType);
	
	/**
	 * Same check as validateBaseString, but over raw bytes signed as given.
	 */
	public SignatureValidationResult validateBaseContent(String accessKey, byte[] baseContent, String signature, SignatureType signatureType);

}
