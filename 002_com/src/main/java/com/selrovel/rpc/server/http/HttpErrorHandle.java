/*
 * Turns an exception into an error reply. RpcErrors.convertError fills a ResultError and supplies
 * the HTTP status. The error is then encoded with the cast for the requested data type and written
 * as the whole body. Failures while writing are only logged, and the output stream is closed in
 * every case.
 */
package com.selrovel.rpc.server.http;

import com.selrovel.idl.service.ResultError;
import com.selrovel.pack.common.CastFactory;
import com.selrovel.rpc.server.RpcErrors;

import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpErrorHandle {

    protected static final Logger logger = LoggerFactory.getLogger(HttpErrorHandle.class);

    public static void write(HttpServletRequest request, HttpServletResponse response,
                             String dtype, Exception e) {
        // A missing data type falls back to "j"; any other value is passed to CastFactory
        // unchanged.
        if (dtype == null) {
            dtype = "j";
        }
        ResultError error = new ResultError();
        int status = RpcErrors.convertError(e, error);
        OutputStream out = null;
        try {
            response.setStatus(status);
            response.setContentType("application/octet-stream");
            response.addHeader("dt", dtype);
            byte[] bytes = CastFactory.getCast(dtype).cast(error, true);
            response.setContentLength(bytes.length);
            out = response.getOutputStream();
            out.write(bytes);
        } catch (Exception ex) {
            logger.error(request.getRequestURI(), ex);
        } finally {
            try {
                response.getOutputStream().close();
            } catch (Exception ex2) {
            }
        }
    }



}
