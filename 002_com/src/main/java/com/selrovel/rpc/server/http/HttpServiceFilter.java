/*
 * Serves HTTP RPC calls as a servlet filter that never passes requests on down the chain. Each
 * non-HEAD request becomes an HttpRequestContext, which RpcServiceHandler runs together with an
 * HttpResponseContext over the same response. HEAD requests, and any exception from building the
 * context or handling the call, are logged and answered through HttpErrorHandle. Destroying the
 * filter also destroys the shared RpcApplicationContext.
 */
package com.selrovel.rpc.server.http;

import com.selrovel.rpc.server.RpcApplicationContext;
import com.selrovel.rpc.server.RpcException;
import com.selrovel.rpc.server.RpcRequestContext;
import com.selrovel.rpc.server.RpcServiceHandler;
import com.selrovel.rpc.server.utils.TextConstant;
import com.taobao.eagleeye.EagleEye;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpServiceFilter implements Filter {

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public void init(FilterConfig config) throws ServletException {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) {
        HttpServletRequest httpRequest = ((HttpServletRequest)request);
        HttpServletResponse httpResponse = (HttpServletResponse)response;
        // Read before the try so that the error reply uses the caller's dt header even when
        // building the request context fails.
        String dataType = httpRequest.getHeader("dt");
        try {
            String method = httpRequest.getMethod();
            if ("HEAD".equalsIgnoreCase(method)) {
                // The rejection text is localized by a language value taken from request-scoped
                // tracing user data.
                String lang = EagleEye.getUserData(TextConstant.EAGLE_EYE_LANG);
                throw new RpcException(TextConstant.ILLEGAL_REQUEST.getCode(), TextConstant.ILLEGAL_REQUEST.getText(lang));
            } else {
                RpcRequestContext requestContext = new HttpRequestContext(httpRequest);
                new RpcServiceHandler(requestContext, new HttpResponseContext(httpResponse, requestContext)).handle();
            }
        } catch (Exception e) {
            logger.error(httpRequest.getRequestURI(), e);
            HttpErrorHandle.write(httpRequest, httpResponse, dataType, e);
        }
    }

    @Override
    public void destroy() {
        RpcApplicationContext.CONTEXT.destroy();
    }

}
