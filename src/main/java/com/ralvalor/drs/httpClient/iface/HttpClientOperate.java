package com.ralvalor.drs.httpClient.iface;

import com.ralvalor.drs.httpClient.bean.HttpResult;

import java.io.IOException;
import java.util.Map;

/**
 * HTTP 客户端操作（基于连接池），由 Spring 管理的单例实现。
 * POST 方法不抛出异常：传输失败或非 2xx 响应都以 {@link HttpResult#isSucc()} 为 false 返回，原因见
 * {@link HttpResult#getErrMsg()}。
 */
public interface HttpClientOperate {

    /**
     * GET 请求
     * @param url 请求地址
     * @return 请求结果；非 2xx 响应时 succ 为 false
     * @throws IOException 连接或读取失败
     */
    HttpResult doGet(String url) throws IOException;

    /**
     * POST JSON 报文（application/json;charset=UTF-8）
     */
    HttpResult doPostJson(String url, String json);

    /**
     * POST JSON 报文，并附加请求头
     * @param headers 请求头，可为 null
     */
    HttpResult doPostJson(String url, String json, Map<String, String> headers);

    /**
     * POST XML 报文（text/xml;charset=UTF-8），如 SOAP 请求
     */
    HttpResult doPostXML(String url, String xml);
}
