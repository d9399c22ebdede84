/*
 * Builds the pooled Apache HttpClient. It combines a pooling connection manager sized from
 * properties with a default RequestConfig that sets three timeouts. When a property is absent, the
 * value after its colon is used.
 */
package com.ralvalor.drs.httpClient.config;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * HTTP 连接池配置
 * <p>
 * 连接池（{@link org.apache.http.conn.HttpClientConnectionManager}）由
 * {@link com.ralvalor.drs.httpClient.clearThread.ClearConnectionsHandler} 定时清理过期和空闲连接，
 * 客户端由 {@link com.ralvalor.drs.httpClient.impl.HttpClientOperateImpl} 使用。
 * 配置项（毫秒）均有默认值：
 * http.maxTotal、http.defaultMaxPerRoute、http.connectTimeout、http.connectionRequestTimeout、http.socketTimeout。
 */
@Configuration
public class HttpClientConfig {

    // 连接池最大连接数
    @Value("${http.maxTotal:200}")
    private int maxTotal;
    // 每个路由（目标主机）的最大连接数
    @Value("${http.defaultMaxPerRoute:50}")
    private int defaultMaxPerRoute;
    // 建立连接超时
    @Value("${http.connectTimeout:10000}")
    private int connectTimeout;
    // 从连接池获取连接超时
    @Value("${http.connectionRequestTimeout:10000}")
    private int connectionRequestTimeout;
    // 读取数据超时
    @Value("${http.socketTimeout:60000}")
    private int socketTimeout;

    @Bean(destroyMethod = "close")
    public PoolingHttpClientConnectionManager httpClientConnectionManager() {
        PoolingHttpClientConnectionManager connMgr = new PoolingHttpClientConnectionManager();
        // Up to 200 connections are open in total and 50 per target host, so a single slow host
        // can hold at most a quarter of the pool.
        connMgr.setMaxTotal(maxTotal);
        connMgr.setDefaultMaxPerRoute(defaultMaxPerRoute);
        return connMgr;
    }

    @Bean
    public RequestConfig httpRequestConfig() {
        // Every request made through the client inherits these timeouts unless it sets its own
        // RequestConfig.
        return RequestConfig.custom()
                .setConnectTimeout(connectTimeout)
                .setConnectionRequestTimeout(connectionRequestTimeout)
                .setSocketTimeout(socketTimeout)
                .build();
    }

    @Bean(destroyMethod = "close")
    public CloseableHttpClient httpClient() {
        // Inside a @Configuration class these method calls return the container's singletons. The
        // client therefore shares the same pool and request settings that other beans receive,
        // rather than creating new ones.
        return HttpClients.custom()
                .setConnectionManager(httpClientConnectionManager())
                .setDefaultRequestConfig(httpRequestConfig())
                .build();
    }
}
