/*
 * Sends GET, form POST and JSON POST requests through one pooled Apache HttpClient that every call
 * shares, built when the class loads, so nothing has to be set up first. The public methods build
 * a request, pass it to execute, and turn any exception into an error log and a null result.
 * execute is also used by other classes in the package, and it throws instead. It reads the whole
 * body and checks the status, so callers get text only for 2xx replies.
 */
package com.ralvalor.drs.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 简单 HTTP 请求工具（静态方法，不依赖 Spring 容器），供各地市业务接口使用。
 * <p>
 * 请求成功（2xx）返回响应体文本；连接失败、超时或非 2xx 响应记录错误日志并返回 null。
 * 响应体按响应头声明的字符集解码，未声明时按 UTF-8。
 */
public class HttpRequestUtil {

    private static final Logger log = LoggerFactory.getLogger(HttpRequestUtil.class);

    // 建立连接超时（毫秒）
    private static final int CONNECT_TIMEOUT = 10000;
    // 从连接池获取连接超时（毫秒）
    private static final int CONNECTION_REQUEST_TIMEOUT = 10000;
    // 读取数据超时（毫秒）
    private static final int SOCKET_TIMEOUT = 60000;
    /**
     * Caps the pool at 100 connections in total and 20 to any one route; a 21st concurrent request
     * to the same host waits up to CONNECTION_REQUEST_TIMEOUT for a free connection, then fails.
     */
    private static final int MAX_TOTAL = 100;
    private static final int MAX_PER_ROUTE = 20;

    /**
     * Gives form bodies the header application/x-www-form-urlencoded; charset=UTF-8, so non-ASCII
     * characters go out as UTF-8 bytes.
     */
    private static final ContentType FORM_UTF8 =
            ContentType.create("application/x-www-form-urlencoded", StandardCharsets.UTF_8);

    /**
     * 共享的连接池客户端，使用 JVM 默认的证书信任库校验 HTTPS 证书和主机名
     */
    static final CloseableHttpClient HTTP_CLIENT = HttpClients.custom()
            .setDefaultRequestConfig(RequestConfig.custom()
                    .setConnectTimeout(CONNECT_TIMEOUT)
                    .setConnectionRequestTimeout(CONNECTION_REQUEST_TIMEOUT)
                    .setSocketTimeout(SOCKET_TIMEOUT)
                    .build())
            .setMaxConnTotal(MAX_TOTAL)
            .setMaxConnPerRoute(MAX_PER_ROUTE)
            .build();

    private HttpRequestUtil() {
    }

    /**
     * GET 请求
     * @param url 完整地址（含查询参数，参数值需调用方自行编码）
     * @return 响应体，失败返回 null
     */
    public static String get(String url) {
        try {
            // An invalid URL makes the HttpGet constructor throw IllegalArgumentException, which
            // the catch below also turns into null.
            return execute(new HttpGet(url));
        } catch (Exception e) {
            log.error("GET请求{}失败:{}", url, e.getMessage(), e);
            return null;
        }
    }

    /**
     * POST 表单（application/x-www-form-urlencoded）
     * <p>
     * 参数按 key=value 以“&amp;”拼接后原样发送，不再做 URL 编码：调用方需要时自行用 URLEncoder 编码参数值。
     * @param url    请求地址
     * @param params 表单参数，为 null 或空时发送空请求体
     * @return 响应体，失败返回 null
     */
    public static String post(String url, Map<String, String> params) {
        // Example: entries a=1 and b=x y give the body a=1&b=x y, in the map's iteration order; a
        // null or empty map gives an empty body.
        StringBuilder body = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        try {
            HttpPost post = new HttpPost(url);
            post.setEntity(new StringEntity(body.toString(), FORM_UTF8));
            return execute(post);
        } catch (Exception e) {
            log.error("POST请求{}失败:{}", url, e.getMessage(), e);
            return null;
        }
    }

    /**
     * POST JSON 报文（application/json;charset=UTF-8）
     * @return 响应体，失败返回 null
     */
    public static String postJson(String url, String json) {
        try {
            return execute(jsonPost(url, json));
        } catch (Exception e) {
            log.error("POST JSON请求{}失败:{}", url, e.getMessage(), e);
            return null;
        }
    }

    /**
     * Package-private so HttpClientNewUtil can reuse it; a null json is sent as an empty body, and
     * ContentType.APPLICATION_JSON sends application/json with UTF-8.
     */
    static HttpPost jsonPost(String url, String json) {
        HttpPost post = new HttpPost(url);
        post.setEntity(new StringEntity(json == null ? "" : json, ContentType.APPLICATION_JSON));
        return post;
    }

    /**
     * 执行请求并读完响应体
     * @return 2xx 响应的响应体
     * @throws IOException 传输失败，或响应不是 2xx（异常信息含状态行）
     */
    static String execute(HttpRequestBase request) throws IOException {
        // The guard skips building the URI text when debug logging is off.
        if (log.isDebugEnabled()) {
            log.debug("HTTP {} {}", request.getMethod(), request.getURI());
        }
        CloseableHttpResponse response = HTTP_CLIENT.execute(request);
        try {
            HttpEntity entity = response.getEntity();
            // The body is read before the status check so that error responses are also fully
            // consumed; with close() in finally this lets the connection go back to the pool for
            // reuse. A body with no declared charset is decoded as UTF-8, and a response with no
            // entity yields null.
            String body = entity == null ? null : EntityUtils.toString(entity, StandardCharsets.UTF_8);
            int status = response.getStatusLine().getStatusCode();
            // Example: a 204 reply passes and returns its empty or null body, while a 404 or 500
            // reply throws with the status line, such as HTTP/1.1 404 Not Found, in the message.
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP响应状态异常: " + response.getStatusLine());
            }
            return body;
        } finally {
            response.close();
        }
    }
}
