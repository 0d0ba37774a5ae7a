/*
 * Sends HMAC-signed HTTP requests. Each public call validates the URL and builds a
 * RestClientRequest from the URL path, method and parameters. The shared RequestEncoder then
 * stamps it with timestamp, nonce, key, version and signature, and those fields are copied into
 * headers for HttpClientUtils. POST and upload drop any query string and sign the given form data,
 * while GET and download sign the parsed query string and send the full URL. The encoder is the
 * only state and is fixed at construction, so one client signs every request with the same key
 * pair and version.
 */
package com.alibaba.buc.keycenter.client;

import com.alibaba.buc.keycenter.client.encoder.RequestEncoder;
import com.alibaba.buc.keycenter.client.encoder.RestRequestEncoder;
import com.alibaba.buc.keycenter.common.SignatureGenerator;
import com.alibaba.buc.keycenter.common.enums.Version;
import com.alibaba.buc.keycenter.common.util.HttpClientUtils;
import com.alibaba.buc.keycenter.common.util.NetworkUtils;
import com.alibaba.buc.keycenter.common.util.Preconditions;
import com.alibaba.buc.keycenter.common.util.UrlEncodedQueryString;
import com.alibaba.buc.keycenter.common.util.UrlValidator;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class HmacClient {

    /**
     * Set once by a constructor; encode writes the signing fields into each new request, and
     * addHeader reads them back.
     */
    private RequestEncoder<RestClientRequest> requestEncoder;

    public HmacClient(String apiKey,String secretKey){
        this.requestEncoder = new RestRequestEncoder(apiKey,secretKey);
    }

    /**
     * Passes the chosen signing version through; the two-argument constructor leaves the default
     * to RestRequestEncoder.
     */
    public HmacClient(String apiKey,String secretKey,Version version){
        this.requestEncoder = new RestRequestEncoder(apiKey,secretKey,version);
    }

    /**
     * 文件上传
     */
    public String upload(String url,String fieldName,File uploadFile,Map<String,List<String>> formData) throws Exception {
        if(!UrlValidator.isValidate(url)){
            throw new MalformedURLException(String.format("url[%s] format invalid",url));
        }
        //若存在get参数，则取"?"前面部分作为desUrl
        if(url.contains("?")){
            url = url.split("\\?")[0];
        }

        Preconditions.checkArgument(fieldName!=null,"fieldName can not null");
        Preconditions.checkArgument(uploadFile!=null,"uploadFile can not null");
        // Both names are rejected before anything is signed, so an invalid name never produces a
        // signed request.
        boolean isContains = isContainsUnAllowChar(fieldName);
        if(isContains){
            throw new IllegalArgumentException("fieldName contains unallow character[=:;,\" ]");
        }
        isContains = isContainsUnAllowChar(uploadFile.getName());
        if(isContains){
            throw new IllegalArgumentException("uploadFile filename contains unallow character[=:;,\" ]");
        }
        URI uri = URI.create(url);
        RestClientRequest request = new RestClientRequest();
        request.setPath(uri.getPath());
        request.setMethod("POST");
        request.setParamData(formData);
        // The signed body bytes come from an empty string whatever formData or the file hold, so
        // form fields enter the signature only as parameters and the file not at all.
        byte[] content = SignatureGenerator.getContent("");
        request.setContent(content);
        // Must run before addHeader, which reads the timestamp, nonce, key, version and signature
        // that encode sets on the request.
        requestEncoder.encode(request);
        Map<String,String> headerMap = addHeader(request);
        // The headers belong to this request's nonce and timestamp, so each call builds and signs
        // a fresh request.
        return HttpClientUtils.upload(url,fieldName,uploadFile,formData,headerMap);
    }

    /**
     * post
     */
    public String post(String url,Map<String,List<String>> formData) throws Exception{
        if(!UrlValidator.isValidate(url)){
            throw new MalformedURLException(String.format("url[%s] format invalid",url));
        }
        //若存在get参数，则取"?"前面部分作为desUrl
        if(url.contains("?")){
            // Same stripping as upload; the URL sent below is the stripped one, matching the path
            // that was signed.
            url = url.split("\\?")[0];
        }
        URI uri = URI.create(url);
        RestClientRequest request = new RestClientRequest();
        request.setPath(uri.getPath());
        request.setMethod("POST");
        request.setParamData(formData);
        byte[] content = SignatureGenerator.getContent("");
        request.setContent(content);
        requestEncoder.encode(request);
        Map<String,String> headerMap = addHeader(request);
        return HttpClientUtils.post(url,formData,headerMap);
    }

    /**
     * get
     */
    public String get(String url) throws Exception {
        if(!UrlValidator.isValidate(url)){
            throw new IllegalArgumentException("url format invalid");
        }

        // Stays empty when the URL has no query, so no parameters are signed.
        Map<String,List<String>> formData = new HashMap<String,List<String>>(0);
        URI uri = URI.create(url);
        if(url.contains("?")){
            UrlEncodedQueryString queryString = UrlEncodedQueryString.parse(uri);
            formData = queryString.getMap();
        }

        RestClientRequest request = new RestClientRequest();
        request.setPath(uri.getPath());
        request.setMethod("GET");
        request.setParamData(formData);
        // No content is set for GET, unlike post and upload.
        requestEncoder.encode(request);
        Map<String,String> headerMap = addHeader(request);
        return HttpClientUtils.get(url,headerMap);
    }

    /**
     * download
     */
    public String download(String url,String downloadDir) throws Exception {
        if(!UrlValidator.isValidate(url)){
            throw new IllegalArgumentException("url format invalid");
        }
        if(StringUtils.isBlank(downloadDir)){
            throw new IllegalArgumentException("downloadDir is not empty");
        }
        // Missing directories, including parents, are created before the request is signed.
        if(!new File(downloadDir).exists()){
            new File(downloadDir).mkdirs();
        }

        URI uri = URI.create(url);
        Map<String,List<String>> formData = new HashMap<String,List<String>>(0);
        if(url.contains("?")){
            UrlEncodedQueryString queryString = UrlEncodedQueryString.parse(uri);
            formData = queryString.getMap();
        }
        RestClientRequest request = new RestClientRequest();
        request.setPath(uri.getPath());
        request.setMethod("GET");
        request.setParamData(formData);
        requestEncoder.encode(request);
        Map<String,String> headerMap = addHeader(request);
        // The download call receives the full URL, query included, as it was signed.
        return HttpClientUtils.download(url,downloadDir,headerMap);
    }

    /**
     * add header
     */
    private Map<String,String> addHeader(RestClientRequest request){
        Map<String,String> headerMap = new HashMap<String,String>(3);
        headerMap.put("apiKey",request.getApiKey());
        headerMap.put("X-Hmac-Auth-Signature",request.getSignature());
        headerMap.put("X-Hmac-Auth-Timestamp",request.getTimestamp());
        headerMap.put("X-Hmac-Auth-Version",request.getVersion().getValue());
        headerMap.put("X-Hmac-Auth-Nonce",request.getNonce());
        // IP and MAC of this host are sent as headers but are not among the fields the encoder
        // puts into the signature.
        headerMap.put("X-Hmac-Auth-IP",NetworkUtils.getIp());
        headerMap.put("X-Hmac-Auth-MAC",NetworkUtils.getMac());
        return headerMap;
    }

    /**
     * Returns true at the first colon, comma, equals sign, semicolon, tab or double quote; an
     * empty string returns false. Callers check for null first, since a null field would throw on
     * length().
     */
    private boolean isContainsUnAllowChar(String field){
        for (int i = 0; i < field.length(); i++)
        {
            char nextChar = field.charAt(i);
            if(nextChar==':')
            {
                return true;
            }
            if(nextChar==',')
            {
                return true;
            }
            if(nextChar=='=')
            {
                return true;
            }
            if(nextChar==';')
            {
                return true;
            }
            if(nextChar=='\t')
            {
                return true;
            }

            if(nextChar=='\"')
            {
                return true;
            }

        }

        return false;
    }

}
