/*
 * Sends GET and POST requests through the shared pooled client and turns each response into an
 * HttpResult. Every call goes through execute, which reads the whole body, marks 2xx responses as
 * successful and closes the response. POST methods wrap execute in executeQuietly, so transport
 * errors and malformed URLs come back as failed results built by fail. doGet lets the IOException
 * reach its caller.
 */
package com.ralvalor.drs.httpClient.impl;

import com.ralvalor.drs.httpClient.bean.HttpResult;
import com.ralvalor.drs.httpClient.bean.ResDataType;
import com.ralvalor.drs.httpClient.iface.HttpClientOperate;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 基于连接池的 HTTP 客户端（客户端及连接池见 {@link com.ralvalor.drs.httpClient.config.HttpClientConfig}）。
 * 响应体按响应头声明的字符集解码，未声明时按 UTF-8。
 */
@Component
public class HttpClientOperateImpl implements HttpClientOperate {

    private static final Logger logger = LoggerFactory.getLogger(HttpClientOperateImpl.class);

    /**
     * ContentType.APPLICATION_JSON already carries UTF-8, but text/xml has no such constant, so
     * one is built here.
     */
    private static final ContentType TEXT_XML_UTF8 = ContentType.create("text/xml", StandardCharsets.UTF_8);

    // 非 2xx 响应写入 errMsg 的响应体最大长度
    private static final int ERR_BODY_MAX_LEN = 2000;

    @Autowired
    private CloseableHttpClient httpClient;

    @Override
    public HttpResult doGet(String url) throws IOException {
        HttpGet get = new HttpGet(url);
        // GET results are always tagged as plain text, whatever content type the server sends.
        return execute(get, ResDataType.DATATYPE_PLAINTEXT);
    }

    @Override
    public HttpResult doPostJson(String url, String json) {
        // Passing null headers means no extra headers are sent.
        return doPostJson(url, json, null);
    }

    @Override
    public HttpResult doPostJson(String url, String json, Map<String, String> headers) {
        HttpPost post;
        try {
            // The HttpPost constructor throws IllegalArgumentException for a malformed URI, such
            // as one containing a space. The exception is caught here so the caller receives a
            // failed result.
            post = new HttpPost(url);
        } catch (IllegalArgumentException e) {
            return fail("请求地址不正确:" + url, ResDataType.DATATYPE_JSON, e);
        }
        addHeaders(post, headers);
        // A null payload is sent as an empty body rather than causing an error.
        post.setEntity(new StringEntity(json == null ? "" : json, ContentType.APPLICATION_JSON));
        return executeQuietly(post, ResDataType.DATATYPE_JSON);
    }

    @Override
    public HttpResult doPostXML(String url, String xml) {
        HttpPost post;
        try {
            post = new HttpPost(url);
        } catch (IllegalArgumentException e) {
            return fail("请求地址不正确:" + url, ResDataType.DATATYPE_XML, e);
        }
        post.setEntity(new StringEntity(xml == null ? "" : xml, TEXT_XML_UTF8));
        return executeQuietly(post, ResDataType.DATATYPE_XML);
    }

    private static void addHeaders(HttpRequestBase request, Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.setHeader(header.getKey(), header.getValue());
        }
    }

    /**
     * 执行请求，传输异常转为失败结果
     */
    private HttpResult executeQuietly(HttpRequestBase request, int dataType) {
        try {
            return execute(request, dataType);
        } catch (IOException e) {
            return fail("请求" + request.getURI() + "失败:" + e.getMessage(), dataType, e);
        }
    }

    /**
     * 执行请求并读完响应体；响应随后关闭，结果中保留响应对象以便读取状态行和响应头。
     */
    private HttpResult execute(HttpRequestBase request, int dataType) throws IOException {
        if (logger.isDebugEnabled()) {
            logger.debug("HTTP {} {}", request.getMethod(), request.getURI());
        }
        // An IOException thrown here, such as a refused connection, escapes before any response
        // exists.
        CloseableHttpResponse response = httpClient.execute(request);
        try {
            int status = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            // Reading the entity to the end is what allows the connection to be reused. The
            // charset comes from the Content-Type header, and UTF-8 is used only when the header
            // names none.
            String body = entity == null ? null : EntityUtils.toString(entity, StandardCharsets.UTF_8);
            HttpResult result;
            // A 204 response succeeds with null content, while a 404 response fails.
            if (status >= 200 && status < 300) {
                result = new HttpResult(true, body, dataType);
            } else {
                result = new HttpResult(false, null, dataType);
                String errMsg = response.getStatusLine().toString();
                if (body != null && !body.isEmpty()) {
                    // Long bodies are cut to 2000 characters. A 5000-character error page, for
                    // example, keeps its first 2000 characters followed by "...".
                    errMsg = errMsg + " " + (body.length() > ERR_BODY_MAX_LEN
                            ? body.substring(0, ERR_BODY_MAX_LEN) + "..." : body);
                }
                result.setErrMsg(errMsg);
                logger.error("HTTP {} {} 返回 {}", request.getMethod(), request.getURI(), response.getStatusLine());
            }
            // The response is attached before it is closed in finally, so callers can read only
            // its status line and headers.
            result.setResponse(response);
            return result;
        } finally {
            // This runs even if reading the body fails, and that exception then propagates to
            // executeQuietly or to the caller of doGet.
            response.close();
        }
    }

    private static HttpResult fail(String errMsg, int dataType, Exception e) {
        // The error is logged with its stack trace. The result carries no response, because none
        // was received.
        logger.error(errMsg, e);
        HttpResult result = new HttpResult(false, null, dataType);
        result.setErrMsg(errMsg);
        return result;
    }
}
