/*
 * After each RPC call, builds a security log record and passes it to a security info manager, but
 * only when the global properties switch, the security log switch and a URL match all allow it.
 * The record carries the URL, request time, local and caller IPs, selected headers, a status code,
 * and the parameters and response body as JSON. The JSON goes through include and exclude lists
 * from an SInfoField annotation on the invoked method, cached per URL. Failures while building or
 * logging are swallowed and logged only when the error switch is on.
 */
package com.selrovel.rpc.server.filter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.selrovel.common.exception.ServiceException;
import com.selrovel.idl.LoggerManager;
import com.selrovel.idl.security.log.SInfoField;
import com.selrovel.idl.security.log.SecurityInfoManager;
import com.selrovel.idl.security.log.SecurityLog;
import com.selrovel.idl.security.log.SecurityLogConfig;
import com.selrovel.idl.security.log.SecurityLoggerFactory;
import com.selrovel.idl.utils.GlobalProperties;
import com.selrovel.idl.utils.LwpSecurityGlobalConfig;
import com.selrovel.idl.utils.NetUtils;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.selrovel.protocol.status.Transport;
import com.selrovel.rpc.server.RpcErrors;
import com.selrovel.rpc.server.RpcFilter;
import com.selrovel.rpc.server.RpcRequestContext;
import com.selrovel.rpc.server.RpcResponseContext;
import com.selrovel.rpc.server.invoke.MethodSignature;
import com.taobao.middleware.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

public class SecurityInfoLogFilter implements RpcFilter {

    private static final Logger LOGGER = LoggerManager.LOGGER;

    /**
     * Obtained once, when the filter is constructed.
     */
    private SecurityInfoManager securityInfoManager = SecurityLoggerFactory.getInstance();
    // SInfoField cached per request url
    private ConcurrentMap<String, SInfoField> serviceSInfoFields = Maps.newConcurrentMap();

    @Override
    public void beforeInvoke(RpcRequestContext requestContext) {
    }

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
     */
    private static ThreadLocal<SimpleDateFormat> DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };

    /**
     * Header names left out of the logged header map, matched by exact, case-sensitive key.
     */
    private static Set<String> REMOVE_SET = Sets.newHashSet(new String[]{"token", "eagleeye-user-data", "dt", "path",
            "eagleeye-rpc-id", "x-auth-uid", "x-auth-openid", "x-auth-ua"});

    @Override
    public void afterInvoke(RpcResponseContext responseContext, Object value) {
        GlobalProperties globalProperties = LwpSecurityGlobalConfig.getGlobalProperties();
        // Missing global properties count as switched off; these checks run before any record is
        // built.
        if (globalProperties == null || !globalProperties.isLogSwitch()) {
            return;
        }
        if (!SecurityLogConfig.isLogSwitch()) {
            return;
        }
        RpcRequestContext requestContext = responseContext.requestContext();
        String url = requestContext.getStartLine();
        if (!SecurityLogConfig.requestMatched(url)) {
            return;
        }
        // Throwable is caught, so even an Error from serializing or logging does not reach the
        // caller.
        try {
            SecurityLog securityLog = getSecurityLog(url, responseContext, value);
            securityInfoManager.log(securityLog);
        } catch (Throwable throwable) {
            if (SecurityLogConfig.isErrorLogSwitch()) {
                LOGGER.error("SecurityInfoLogFilter_log", "log_exception", throwable.getMessage(), throwable);
            }
        }
    }

    protected SecurityLog getSecurityLog(String url, RpcResponseContext responseContext, Object value) {
        RpcRequestContext requestContext = responseContext.requestContext();
        String[] includes = null;
        String[] excludes = null;
        // Only annotated methods get a cache entry; a URL whose method lacks the annotation is
        // checked again on every call.
        SInfoField sInfoField = serviceSInfoFields.get(url);
        MethodSignature methodSignature = requestContext.method();
        if (sInfoField == null && methodSignature != null && methodSignature.isAnnotationPresent(SInfoField.class)) {
            sInfoField = requestContext.method().getAnnotation(SInfoField.class);
            // When two first calls race, both read the annotation but only the first stored value
            // is kept.
            serviceSInfoFields.putIfAbsent(url, sInfoField);
        }
        // Without an annotation, includes and excludes stay null and reach the pre-filter as null.
        if (sInfoField != null) {
            includes = sInfoField.includes();
            excludes = sInfoField.excludes();
        }
        Map<String, List<String>> headerMapping = requestContext.getHeaders();
        SecurityLog securityLog = new SecurityLog();
        securityLog.setUrl(url);
        // Formatted as year-month-day hours:minutes:seconds in the JVM's default time zone.
        securityLog.setRequestDate(DATE_FORMAT.get().format(Long.valueOf(requestContext.timestamp())));
        securityLog.setLocalIp(NetUtils.getHostIp());
        securityLog.setCallerIp(requestContext.getCallerIp());
        Map<String, String> singleHeaders = new HashMap<String, String>(16);
        // Only the first value of each header is kept, and headers with no values are skipped.
        for (Map.Entry<String, List<String>> headerEntry : headerMapping.entrySet()) {
            String key = headerEntry.getKey();
            List<String> values = headerEntry.getValue();
            if (values.size() <= 0) {
                continue;
            }
            // ua, uid and real-ip go into their own fields and never into the header map; ua is
            // tested before the remove set.
            if ("ua".equals(key)) {
                securityLog.setUa(values.get(0));
                continue;
            }
            if (REMOVE_SET.contains(key)) {
                continue;
            }
            if ("uid".equals(key)) {
                securityLog.setUid(values.get(0));
                continue;
            }
            if ("real-ip".equals(key)) {
                securityLog.setRealIp(values.get(0));
                continue;
            }
            singleHeaders.put(key, values.get(0));
        }
        securityLog.setHeaders(singleHeaders);
        // Defaults to OK. A ServiceException, also one wrapped by the reflective call, supplies its
        // own type code, and any other exception maps to internal server error.
        securityLog.setStatus(Transport.OK.code());
        Exception exception = responseContext.getException();
        if (exception != null) {
            Throwable cause = RpcErrors.cause(exception);
            if (cause instanceof ServiceException) {
                securityLog.setStatus(((ServiceException) cause).getType().getCode());
            } else {
                securityLog.setStatus(Transport.INTERNAL_SERVER_ERROR.code());
            }
        }

        SecurityInfoLogPropertyPreFilter filter = new SecurityInfoLogPropertyPreFilter(includes, excludes);
        // The same include and exclude filter applies to both parameters and body; the empty
        // feature array adds no serializer options.
        securityLog.setRequestParas(JSON.toJSONString(requestContext.getParameters(), filter, new SerializerFeature[0]));
        securityLog.setResponseBody(JSON.toJSONString(value, filter, new SerializerFeature[0]));
        return securityLog;
    }

}
