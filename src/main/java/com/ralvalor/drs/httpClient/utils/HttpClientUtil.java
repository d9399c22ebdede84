/*
 * Static shortcuts for posting JSON through the HttpClientOperate bean. postJson(url, body) and
 * httpsPost make the same doPostJson call and return only the response content. The three-argument
 * postJson also sends headers and returns the whole HttpResult.
 */
package com.ralvalor.drs.httpClient.utils;

import com.ralvalor.drs.httpClient.bean.HttpResult;
import com.ralvalor.drs.httpClient.iface.HttpClientOperate;
import com.ralvalor.drs.util.BeanUtils;
import com.ralvalor.drs.util.HttpRequestUtil;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP请求工具类，获取Client请求执行POST
 */
public class HttpClientUtil {
    private static Logger log = LoggerFactory.getLogger(HttpRequestUtil.class);
    /**
     * Looked up once when the class is initialized, so the bean must be obtainable at that moment.
     */
    private static final HttpClientOperate httpClientOperate = BeanUtils.getBean(HttpClientOperate.class);

    public static String postJson(String url, String body) {
        return httpClientOperate.doPostJson(url, body).getContent();
    }

    public static String httpsPost(String url, String body) {
        return httpClientOperate.doPostJson(url, body).getContent();
    }

    public static HttpResult postJson(String url, String json, Map<String, String> headerMap) {
        return httpClientOperate.doPostJson(url, json, headerMap);
    }

}
