/*
 * Builds one Apache HttpClient request per call (a GET, a URL-encoded POST, a multipart POST, or a
 * GET for download) and sends it through execute with the caller's headers. execute creates a
 * fresh client for every call and closes it when done. It returns the body as UTF-8 text, or
 * writes it to a file when a download directory is given. Any status outside 2xx throws
 * HttpResponseException carrying the response body. The headers map must not be null, because
 * execute iterates over it.
 */
package com.alibaba.buc.keycenter.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Sends a request with the given headers and returns the response body as text, or for a download
 * the path of the saved file. A status other than 2xx throws HttpResponseException carrying the
 * status code and the response body.
 */
public class HttpClientUtils {
    /**
     * Text parts are declared UTF-8 so that non-ASCII form values keep their bytes.
     */
    private static final ContentType TEXT_UTF_8 = ContentType.create("text/plain", Consts.UTF_8);

    public static String get(String url, Map<String, String> headers) throws IOException {
        return execute(new HttpGet(url), headers, null);
    }

    /**
     * application/x-www-form-urlencoded POST, one pair per value.
     */
    public static String post(String url, Map<String, List<String>> formData, Map<String, String> headers) throws IOException {
        // Each value of a multi-valued field becomes its own pair, so x=[1, 2] is sent as x=1&x=2;
        // a null formData sends an empty form.
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        if (formData != null) {
            for (Map.Entry<String, List<String>> entry : formData.entrySet()) {
                for (String value : entry.getValue()) {
                    pairs.add(new BasicNameValuePair(entry.getKey(), value));
                }
            }
        }
        HttpPost post = new HttpPost(url);
        post.setEntity(new UrlEncodedFormEntity(pairs, Consts.UTF_8));
        return execute(post, headers, null);
    }

    /**
     * multipart/form-data POST: the file as part fieldName, then formData as text parts.
     */
    public static String upload(String url, String fieldName, File file, Map<String, List<String>> formData,
                                Map<String, String> headers) throws IOException {
        // The file part comes first, followed by the text parts in the map's iteration order.
        MultipartEntityBuilder builder = MultipartEntityBuilder.create().setCharset(Consts.UTF_8)
                .addBinaryBody(fieldName, file);
        if (formData != null) {
            for (Map.Entry<String, List<String>> entry : formData.entrySet()) {
                for (String value : entry.getValue()) {
                    builder.addTextBody(entry.getKey(), value, TEXT_UTF_8);
                }
            }
        }
        HttpPost post = new HttpPost(url);
        post.setEntity(builder.build());
        return execute(post, headers, null);
    }

    /**
     * Saves the body in downloadDir under the name the Content-Disposition header gives, else
     * under the last segment of the URL path.
     */
    public static String download(String url, String downloadDir, Map<String, String> headers) throws IOException {
        return execute(new HttpGet(url), headers, new File(downloadDir));
    }

    private static String execute(HttpUriRequest request, Map<String, String> headers, File downloadDir) throws IOException {
        // setHeader replaces any header of the same name already on the request.
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.setHeader(header.getKey(), header.getValue());
        }
        CloseableHttpClient client = HttpClients.createDefault();
        try {
            CloseableHttpResponse response = client.execute(request);
            int status = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            // Only 200 to 299 counts as success, so redirects or 304 are reported as failures.
            boolean success = status >= 200 && status < 300;
            if (!success || downloadDir == null) {
                // A missing entity reads as "". On failure the body becomes the exception's reason
                // phrase, which is where HmacClientTest finds the error code.
                String body = entity == null ? "" : EntityUtils.toString(entity, Consts.UTF_8);
                if (!success) {
                    throw new HttpResponseException(status, body);
                }
                return body;
            }
            // The default name is the last segment of the URL path: /download/report.bin saves as
            // report.bin.
            String fileName = new File(request.getURI().getPath()).getName();
            Header disposition = response.getFirstHeader("Content-Disposition");
            if (disposition != null && disposition.getElements().length > 0) {
                // Takes the filename parameter of the header's first element.
                NameValuePair name = disposition.getElements()[0].getParameterByName("filename");
                if (name != null && name.getValue() != null) {
                    // getName keeps only the last segment, so a filename such as a/b.txt is saved
                    // as b.txt directly in downloadDir.
                    fileName = new File(name.getValue()).getName();
                }
            }
            File target = new File(downloadDir, fileName);
            // downloadDir must already exist, or FileOutputStream throws; an existing file with
            // the same name is overwritten.
            OutputStream out = new FileOutputStream(target);
            try {
                if (entity != null) {
                    entity.writeTo(out);
                }
            } finally {
                // The file stream is closed even when writing the body fails.
                out.close();
            }
            return target.getPath();
        } finally {
            // The per-call client is closed on every path, including when the status check or the
            // file write throws.
            client.close();
        }
    }
}
