package com.ralvalor.drs.util;

import java.io.IOException;

/**
 * HTTPS 请求工具。
 * 证书和主机名按 JVM 默认信任库校验（可用 javax.net.ssl.trustStore 等系统属性指定），不信任未知证书。
 */
public class HttpClientNewUtil {

    private HttpClientNewUtil() {
    }

    /**
     * POST JSON 报文（application/json;charset=UTF-8），地址可为 https 或 http
     * @return 响应体
     * @throws IOException 连接、证书校验失败，或响应不是 2xx
     */
    public static String httpsPostJson(String url, String json) throws IOException {
        return HttpRequestUtil.execute(HttpRequestUtil.jsonPost(url, json));
    }
}
