/*
 * Builds the byte sequence a request is signed over and hands it, with the secret key, to
 * Signer.createSignature. createSignature only unpacks a Credentials object into generate.
 * generate writes method, timestamp, nonce and path as UTF-8, separated by newlines, then adds the
 * body and the serialized parameters, each after its own newline and only when non-empty.
 * serializeParams turns the parameter map into key=value pairs joined by '&'. Keys are ordered
 * case-insensitively, and a list value becomes one pair per sorted element.
 */
package com.alibaba.buc.keycenter.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Consts;

public class SignatureGenerator {
    private static final char DELIMITER = '\n';
    private static final byte[] EMPTY_BYTES = new byte[0];

    public static String createSignature(Credentials credentials, String secretKey) {
        return generate(secretKey, credentials.getMethod(),
                credentials.getTimestamp(), credentials.getNonce(),
                credentials.getPath(), credentials.getContent(), credentials.getReqParams());
    }

    public static String generate(String secretKey, String method, String timestamp,
                                  String nonce, String path, byte[] content,
                                  Map<String, Object> reqParams) {
        try {
            // Serialized up front; a null or empty map gives an empty array that is never written.
            byte[] reqParamsBytes = serializeParams(reqParams);

            ByteArrayOutputStream out = new ByteArrayOutputStream();

            // UTF-8, as for the params, so signer and verifier agree whatever their default charset.
            out.write(method.getBytes(Consts.UTF_8));
            out.write(DELIMITER);

            out.write(timestamp.getBytes(Consts.UTF_8));
            out.write(DELIMITER);

            out.write(nonce.getBytes(Consts.UTF_8));
            out.write(DELIMITER);

            out.write(path.getBytes(Consts.UTF_8));
            // A null body and an empty body both leave out the delimiter as well, so they sign the
            // same. For example, GET, t, n and /a with no body or params give "GET\nt\nn\n/a".
            if (null != content && content.length > 0) {
                out.write(DELIMITER);
                out.write(content);
            }

            // The test is on the map, not on the serialized bytes, so {x=null} still appends a
            // newline followed by nothing.
            if (null != reqParams && reqParams.size() > 0) {
                out.write(DELIMITER);
                out.write(reqParamsBytes);
            }

            return Signer.createSignature(out.toByteArray(), secretKey);
        } catch (IOException e) {
            // OutputStream.write(byte[]) declares IOException, so the catch is needed to compile;
            // anything caught is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    private static byte[] serializeParams(Map<String, Object> reqParams) {
        if (null == reqParams || reqParams.size() <= 0) {
            return EMPTY_BYTES;
        }

        StringBuilder sb = new StringBuilder();
        // Keys differing only in case stay apart, ordered case-sensitively among themselves.
        SortedMap<String, Object> sorted = new TreeMap<String, Object>(
                String.CASE_INSENSITIVE_ORDER.thenComparing(Comparator.<String>naturalOrder()));
        // A null key makes the comparator throw NullPointerException.
        sorted.putAll(reqParams);
        for (Map.Entry<String, Object> paramEntry : sorted.entrySet()) {
            final Object value = paramEntry.getValue();
            if (null == value) {
                continue;
            }
            // Null elements are dropped, and the rest are compared as strings, so [10, 9] yields
            // "ids=10&ids=9". An empty list, or one holding only nulls, adds nothing.
            if (value instanceof List) {
                List<?> valueArray = (List<?>) value;
                if (valueArray.size() <= 0) {
                    continue;
                }
                List<String> paramList = new ArrayList<String>(valueArray.size());
                for (Object valueObj : valueArray) {
                    if (null == valueObj) {
                        continue;
                    }
                    paramList.add(valueObj.toString());
                }
                Collections.sort(paramList);
                for (String paramValue : paramList) {
                    sb.append(String.format("%s=%s", paramEntry.getKey(), paramValue));
                    sb.append('&');
                }
            } else {
                // Other values go in via toString through %s, with no escaping of '=' or '&'.
                sb.append(String.format("%s=%s", paramEntry.getKey(), value));
                sb.append('&');
            }
        }
        // drop the trailing '&'; nothing may have been appended if every value was skipped
        String content = sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";

        try {
            // UTF-8 is a charset every Java platform must support, so the fallback below is not
            // reached in practice.
            return content.getBytes(Consts.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            // never invoke here.
        }
        return EMPTY_BYTES;
    }

    /**
     * Returns an empty array for null or "", while a whitespace-only string is still encoded as it
     * is.
     */
    public static byte[] getContent(String content) {
        if (StringUtils.isEmpty(content)) {
            return EMPTY_BYTES;
        }
        try {
            return content.getBytes(Consts.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            // nerver exec
        }
        return EMPTY_BYTES;
    }
}
